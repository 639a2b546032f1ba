/*
 * Carries no data: its type alone signals a screen size change.
 */
package event;

public class ScreenSizeEvent {
}
