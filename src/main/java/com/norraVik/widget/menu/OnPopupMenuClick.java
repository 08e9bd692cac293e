/*
 * Callback that receives the view clicked in a popup menu.
 */
package com.norraVik.widget.menu;

import android.view.View;

public interface OnPopupMenuClick {
    void onClick(View v);
}
