/*
 * Abstract per-cell holder that binds one PageItem; the base constructor keeps nothing.
 */
package com.norraVik.widget;

import android.view.View;

abstract public class GridItemHolder {

    abstract public void bind(PageItem arg_item);

    protected GridItemHolder(View arg_view) {

    }
}
