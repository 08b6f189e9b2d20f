package com.ixnovel.appcore.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. Events are delivered on the sender's thread, which may be a background
 * thread.
 */
public class EventManager {
    private static EventManager eventManager;

    /**
     * Delivery walks a snapshot of this list, so a listener may unregister itself (or others)
     * while it handles an event.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Created on first use; synchronized so two threads can't each create their own bus.
     */
    public static synchronized EventManager getInstance() {
        if (eventManager == null)
            eventManager = new EventManager();
        return eventManager;
    }

    private EventManager() {
    }

    /**
     * A listener that is already registered is not added again, so it gets each event once.
     */
    public void registerListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run one after another on the caller's thread. One that throws stops delivery to
     * the rest, and the exception reaches the sender.
     */
    public void sendEvent(Event event) {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
