package app.event.item;

/**
 * Marker event B
 */
public class ItemEventB {
}
