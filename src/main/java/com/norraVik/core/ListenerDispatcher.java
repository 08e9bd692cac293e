/*
 * Fans a Message out to every callback registered for its integer type, in registration order, so
 * several listeners can share one type. close turns dispatch off and drops the registry; after
 * that dispatch does nothing, and register must not be called.
 */
package com.norraVik.core;

import android.os.Message;

import java.util.ArrayList;
import java.util.Hashtable;

public class ListenerDispatcher extends BaseDispatcher {

    public interface ListenerCallback {
        public void onMessage(Message msg);
    }

    private Hashtable<Integer, ArrayList<ListenerCallback>> listeners = null;
    private boolean active = false;

    public ListenerDispatcher() {
        super();
        this.listeners = new Hashtable<Integer, ArrayList<ListenerCallback>>();
        this.active = true;
    }

    public void register(int type, ListenerCallback listener) {
        ArrayList<ListenerCallback> list = this.listeners.get(type);
        if (list == null) {
            list = new ArrayList<ListenerCallback>();
            this.listeners.put(type, list);
        }

        // Duplicates are kept: a callback registered twice runs twice per dispatch.
        list.add(listener);
    }

    public void dispatch(int type, Message msg) {

        if (listeners != null) {
            ArrayList<ListenerCallback> list = this.listeners.get(type);
            if (null != list) {
                for (ListenerCallback listener : list) {
                    // Checked for each listener, so a callback that calls close stops the rest of
                    // the loop; clearing the map does not empty the list being iterated.
                    if (this.active) {
                        listener.onMessage(msg);
                    }
                }
            }
        }
    }

    public void close() {
        this.active = false;

        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
    }

}
