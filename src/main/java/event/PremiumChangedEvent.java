/*
 * Carries no data: its type alone signals that premium status changed.
 */
package event;

public class PremiumChangedEvent {
}
