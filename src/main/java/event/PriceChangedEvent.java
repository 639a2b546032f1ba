/*
 * Carries no data: its type alone signals that a price changed.
 */
package event;

public class PriceChangedEvent {
}
