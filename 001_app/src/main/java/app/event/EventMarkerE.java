package app.event;

/**
 * Marker event E
 */
public class EventMarkerE {
}
