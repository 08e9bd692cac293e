/*
 * Clickable span that, on click, asks the app's misc cache to play audio for its text, using the
 * type given at construction and the target name set through setTargetName; a span with null text
 * ignores clicks.
 */
package com.norraVik.chatMsg.span;

import android.view.View;

import com.norraVik.core.MainApp;

public class ForwardSpan extends BaseClickSpan {

    private String targetName = null;

    private String text;

    public ForwardSpan(MainApp app, String text, final int type) {
        super(app);
        this.text = text;
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View widget) {
                // targetName is read at click time, so setTargetName only has to be called before
                // the click.
                app.getMiscCache().clickPlayAudio(targetName, text, type, null);
            }

        });
    }


    @Override
    public void onClick(View widget) {
        if (text != null) {
            super.onClick(widget);
        }
    }


    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
