package com.norraVik.widget.emoticon.listener;

import android.view.View;

/**
 * Click on one emoticon of the emoticon panel.
 */
public interface OnEmoticonClickListener {
    /**
     * @param posInList position of the emoticon in its page
     * @param type      emoticon type of the page
     * @param param     tag of the emoticon, the text that stands for it in a message
     */
    void onEmoticonClick(View view, int posInList, int type, String param);
}
