/*
 * Callback that receives the id of the row whose action button was clicked.
 */
package com.norraVik.adapter.cogroup;

public interface OnOperateListener {
    void onOperate(int id);
}
