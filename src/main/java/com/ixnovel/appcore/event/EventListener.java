package com.ixnovel.appcore.event;

// Generic Event Listener
public interface EventListener{
    /**
     * Called once for each event that is delivered to this listener.
     */
    public void onEvent(Event event);
}
