package app.event;

/**
 * Posted when no purchase, subscription or ad usage is active any more; activities answer it by
 * opening the purchase screen.
 */
public class PurchaseEvent {
}
