/*
 * Fans out list scroll callbacks to any number of listeners held through weak references, so one
 * AbsListView.OnScrollListener slot can serve several observers. Each callback walks the list in
 * insertion order and skips listeners that have been garbage-collected, whose empty references
 * stay in the list. Callers must keep their own strong reference to a listener, or it may stop
 * receiving events.
 */
package com.mitetia.sdk.common.instrumentation;

import android.widget.AbsListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BroadcastScrollListener implements AbsListView.OnScrollListener {
    private List<WeakReference<AbsListView.OnScrollListener>> listeners;

    public BroadcastScrollListener() {
        this.listeners = new ArrayList<WeakReference<AbsListView.OnScrollListener>>();
    }

    private void notifyListenersOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (WeakReference<AbsListView.OnScrollListener> listenerHolder : this.listeners) {
            AbsListView.OnScrollListener listener = listenerHolder.get();
            if (listener != null) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    private void notifyListenersOnScrollStateChanged(AbsListView view, int scrollState) {
        for (WeakReference<AbsListView.OnScrollListener> listenerHolder : this.listeners) {
            AbsListView.OnScrollListener listener = listenerHolder.get();
            if (listener != null) {
                listener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    public void addOnScrollListener(WeakReference<AbsListView.OnScrollListener> listener) {
        this.listeners.add(listener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        notifyListenersOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        notifyListenersOnScrollStateChanged(view, scrollState);
    }

    /**
     * Matches by identity and removes only the first matching entry. Returning right after the
     * removal ends the loop, so the list is not iterated again once changed. A null argument, or a
     * listener that is no longer registered, returns false.
     */
    public boolean removeOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        for (WeakReference<AbsListView.OnScrollListener> listenerHolder : this.listeners) {
            if (listenerHolder.get() != null) {
                if (listenerHolder.get() == scrollListener) {
                    return this.listeners.remove(listenerHolder);
                }
            }
        }
        return false;
    }
}
