package com.ixnovel.appcore.event;

/**
 * An event sent through EventManager: a name, a type (callers use 1 for success and 2 for
 * failure) and optional data.
 */
public class Event {
    private final String eventName;
    private final int eventType;
    private final Object data;

    public Event(String eventName, int eventType) {
        this(eventName, eventType, null);
    }

    /**
     * Data may be null; each listener casts it to the type its event name implies, as MainActivity
     * does with a promotion id.
     */
    public Event(String eventName, int eventType, Object data) {
        this.eventName = eventName;
        this.eventType = eventType;
        this.data = data;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getData() {
        return data;
    }
}
