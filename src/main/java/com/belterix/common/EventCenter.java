package com.belterix.common;

import java.util.ArrayList;
import java.util.List;

/** Process-wide registry of event listeners (EventBus objects). */
public final class EventCenter {

    /** A listener that screens register while they are shown. */
    public static class EventBus {
    }

    private static final EventCenter INSTANCE = new EventCenter();

    private final List<EventBus> listeners = new ArrayList<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EventBus listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(EventBus listener) {
        listeners.remove(listener);
    }
}
