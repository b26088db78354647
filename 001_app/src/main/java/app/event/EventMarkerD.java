package app.event;

/**
 * Marker event D
 */
public class EventMarkerD {
}
