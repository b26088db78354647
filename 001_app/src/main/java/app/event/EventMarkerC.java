package app.event;

/**
 * Marker event C
 */
public class EventMarkerC {
}
