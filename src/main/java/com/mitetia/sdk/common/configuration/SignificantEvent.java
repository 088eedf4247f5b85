package com.mitetia.sdk.common.configuration;

/**
 * How many times a named significant event has occurred; persisted with the tracker state.
 */
public class SignificantEvent {

    private String type;
    /**
     * Starts at 0, and only incrementCount changes it.
     */
    private int count;

    public SignificantEvent(String type) {
        this.type = type;
    }

    public void incrementCount() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
