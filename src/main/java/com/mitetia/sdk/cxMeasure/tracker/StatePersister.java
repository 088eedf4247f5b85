package com.mitetia.sdk.cxMeasure.tracker;

/**
 * Stores the tracker's state so that it survives a restart.
 */
public interface StatePersister {
    /**
     * Receives the whole state to keep; the TrackingContext's implementation replaces the stored
     * copy with it.
     */
    void persistState(PersistedState state);
}
