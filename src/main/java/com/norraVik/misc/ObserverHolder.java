/*
 * Keeps a service reference, an empty HashList of values and an optional listener; the Listener
 * interface declares no methods.
 */
package com.norraVik.misc;

import com.norraVik.core.CoService;

public class ObserverHolder {
    private CoService service = null;
    private HashList<String, Object> values = null;
    private Listener listener = null;

    public ObserverHolder(CoService service) {
        this.service = service;
        this.values = new HashList<>();

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public interface Listener {

    }
}
