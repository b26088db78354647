package app.event;

/**
 * Posted once an app was sent to be cloned into the work profile
 */
public class AppClonedEvent {
}
