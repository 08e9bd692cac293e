package com.norraVik.widget.emoticon.listener;

/**
 * Long press on an emoticon: isShow is true when its preview should show at (posX, posY), false
 * when the press ends.
 */
public interface OnEmoticonLongClickListener {
    void onEmoticonLongClick(String path, int posX, int posY, boolean isShow);
}
