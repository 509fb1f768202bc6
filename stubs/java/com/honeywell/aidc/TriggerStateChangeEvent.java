// Stands in for the Honeywell AIDC SDK's TriggerStateChangeEvent (com.honeywell.aidc).
package com.honeywell.aidc;

import java.util.EventObject;

public final class TriggerStateChangeEvent extends EventObject {
    private final boolean state;

    public TriggerStateChangeEvent(Object source, boolean state) {
        super(source);
        this.state = state;
    }

    public boolean getState() { return state; }
}
