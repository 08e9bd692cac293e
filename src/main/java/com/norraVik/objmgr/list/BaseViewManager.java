/*
 * Keeps named list listeners so that data managers can signal their views by key without holding
 * the views. Subclasses call checkItem, setItemText, setItemValue or setItemValues with a key such
 * as "1/". Each looks up the listener and forwards to onToggle or onEvent, doing nothing when no
 * listener is registered under that key.
 */
package com.norraVik.objmgr.list;

import android.support.annotation.CallSuper;

import com.norraVik.misc.HashList;
import com.norraVik.widget.list.JsEventListener;

public abstract class BaseViewManager {

    private HashList<String, JsEventListener> itemMap = null;

    public void putItem(String key, JsEventListener listener) {
        if (itemMap == null) {
            itemMap = new HashList<>();
        }

        itemMap.append(key, listener);
    }

    private JsEventListener findItem(String key) {
        return itemMap != null ? itemMap.get(key) : null;
    }

    public JsEventListener getItemByKey(String key) {
        // Returns the listener and also removes it, so later signals for this key are dropped.
        return itemMap != null ? itemMap.remove(key) : null;
    }

    protected void setItemFlag(String key, boolean enable) {
        JsEventListener item = findItem(key);
        if (item != null) {
            item.onToggle(enable);
        }
    }

    protected void checkItem(String key) {
        setItemFlag(key, true);
    }

    private void updateItem(String key, int attr, int value, String keyword) {
        JsEventListener item = findItem(key);
        if (item != null) {
            item.onEvent(attr, value, keyword);
        }
    }

    protected void setItemText(String key, String keyword) {
        updateItem(key, -1, -1, keyword);
    }

    protected void setItemValue(String key, int value) {
        updateItem(key, -1, value, null);
    }

    protected void setItemValues(String key, int inc, int total) {
        updateItem(key, inc, total, null);
    }

    @CallSuper
    public void reset() {
        if (itemMap != null) {
            itemMap.clear();
        }
    }
}
