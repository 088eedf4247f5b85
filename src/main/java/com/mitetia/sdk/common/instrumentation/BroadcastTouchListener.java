/*
 * Fans out touch events to several weakly referenced View.OnTouchListener instances and never
 * consumes the event itself. Every access to the listener list, whether notifying, adding or
 * removing, runs as a TouchListenerOperation inside executeTouchListenerOperation. That method
 * holds one ReentrantLock for the whole operation, so changes from other threads cannot interleave
 * with a notification pass. Listeners that have been garbage-collected are skipped but left in the
 * list.
 */
package com.mitetia.sdk.common.instrumentation;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class BroadcastTouchListener implements View.OnTouchListener {

    private interface TouchListenerOperation {
        boolean exec(List<WeakReference<View.OnTouchListener>> listeners);
    }

    private List<WeakReference<View.OnTouchListener>> listeners;
    private ReentrantLock listenersLock;

    public BroadcastTouchListener() {
        this.listeners = new ArrayList<WeakReference<View.OnTouchListener>>();
        listenersLock = new ReentrantLock();
    }

    /**
     * Returns whatever the operation returns; the finally block releases the lock even if a
     * listener or list call throws.
     */
    private boolean executeTouchListenerOperation(TouchListenerOperation op) {
        boolean result = false;
        listenersLock.lock();
        try {
            result = op.exec(listeners);
        } finally {
            listenersLock.unlock();
        }
        return result;
    }

    private void notifyListeners(final View v, final MotionEvent event) {
         executeTouchListenerOperation(new TouchListenerOperation() {
            @Override
            public boolean exec(List<WeakReference<View.OnTouchListener>> listeners) {
                for (WeakReference<View.OnTouchListener> listenerHolder : listeners) {
                    // One get, so a listener collected after the check can't be called as null;
                    // the lock is held while each listener runs.
                    View.OnTouchListener listener = listenerHolder.get();
                    if (listener != null) {
                        listener.onTouch(v, event);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The list stores only the weak reference, so the caller must keep the listener alive.
     */
    public void addOnTouchListener(final WeakReference<View.OnTouchListener> touchListener) {
        executeTouchListenerOperation(new TouchListenerOperation() {
            @Override
            public boolean exec(List<WeakReference<View.OnTouchListener>> listeners) {
                listeners.add(touchListener);
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        notifyListeners(v, event);
        // Explicitly return false to keep subsequent listeners
        // in the dispatch chain from being consumed
        return false;
    }

    /**
     * Compares by identity and removes only the first match, returning the list's remove result; a
     * null argument or an unregistered listener yields false.
     */
    public boolean removeOnTouchListener(final View.OnTouchListener touchListener) {
        return executeTouchListenerOperation(new TouchListenerOperation() {
            @Override
            public boolean exec(List<WeakReference<View.OnTouchListener>> listeners) {
                for (WeakReference<View.OnTouchListener> listenerHolder : listeners) {
                    if (listenerHolder.get() != null) {
                        if (listenerHolder.get() == touchListener) {
                            return listeners.remove(listenerHolder);
                        }
                    }
                }
                return false;
            }
        });
    }
}
