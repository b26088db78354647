package app.event.item;

/**
 * Marker event C
 */
public class ItemEventC {
}
