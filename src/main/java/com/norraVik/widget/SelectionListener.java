/*
 * Callback for a change in check state that carries the new count of checked items.
 */
package com.norraVik.widget;

public interface SelectionListener {

    /**
     * 当条目被点中或取消选取
     */
    void onItemChecked(boolean isChecked, int checkedCount);
}
