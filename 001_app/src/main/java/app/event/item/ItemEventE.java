package app.event.item;

/**
 * Marker event E
 */
public class ItemEventE {
}
