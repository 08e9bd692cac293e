/*
 * Clickable span for a short video in a chat message. updateDrawState is left empty, so
 * ClickableSpan's default link color and underline are not applied. A click logs the key id and
 * opens the video player from the top activity, passing along the video id, title, session id and
 * key id.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;

public class ShortVideoSpan extends BaseClickSpan {

    private int keyId = -1;
    private long sessionId = -1;
    private String videoId = "";
    private String videoTitle = "";

    public ShortVideoSpan(MainApp app, int keyId, String videoId, String videoTitle, long sessionId) {
        super(app);
        this.keyId = keyId;
        this.sessionId = sessionId;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
        Logger2.info("shortVideo", "ShortVideoClickSpan onClick keyId=" + this.keyId);

        BaseActivity activity = app.getActivityTracker().getTopActivity();
        // With no top activity, a click does only the base handling and the log.
        if (activity != null) {
            ActivitySwitcher.openShortVideoPlayWithTransition(activity, videoId, videoTitle, sessionId, keyId, false, widget);
        }
    }
}
