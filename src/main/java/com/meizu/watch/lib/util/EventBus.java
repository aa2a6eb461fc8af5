package com.meizu.watch.lib.util;

/**
 * The app's one static facade over greenrobot's default bus: every poster and every subscriber
 * meet here, sticky events included.
 */
public final class EventBus {

    private EventBus() {
    }

    private static de.greenrobot.event.EventBus bus() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    public static void post(Object event) {
        bus().post(event);
    }

    public static void postSticky(Object event) {
        bus().postSticky(event);
    }

    /** Posts to every subscriber of the app; same as post. */
    public static void postToApp(Object event) {
        bus().post(event);
    }

    /** Same as post. */
    public static void send(Object event) {
        bus().post(event);
    }

    /**
     * Registers with sticky delivery, so a subscriber gets the last sticky event of each type it
     * handles. A second call for the same subscriber is ignored.
     */
    public static void register(Object subscriber) {
        de.greenrobot.event.EventBus bus = bus();
        if (!bus.isRegistered(subscriber)) {
            bus.registerSticky(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    /** Removes the given sticky event; same as removeStickyEvent. */
    public static boolean remove(Object event) {
        return bus().removeStickyEvent(event);
    }

    /** Same as removeStickyEvent. */
    public static boolean removeSticky(Object event) {
        return bus().removeStickyEvent(event);
    }

    public static boolean removeStickyEvent(Object event) {
        return bus().removeStickyEvent(event);
    }

    /** Removes the sticky event of this type, if any; same as removeStickyEvents. */
    public static <T> T removeStickyEventType(Class<T> eventType) {
        return bus().removeStickyEvent(eventType);
    }

    public static <T> T removeStickyEvents(Class<T> eventType) {
        return bus().removeStickyEvent(eventType);
    }
}
