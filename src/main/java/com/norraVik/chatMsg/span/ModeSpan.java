/*
 * Span drawn in white without underline that, when clicked while the chat screen is on top,
 * creates or enters a real-time voice channel for the current session, with the channel argument
 * chosen by mode.
 */
package com.norraVik.chatMsg.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.core.MainApp;

public class ModeSpan extends BaseClickSpan {
	private int mode = -1;

	public ModeSpan(MainApp app, int mode) {
		super(app);
		this.mode = mode;
		
		setListener(new OnSpanClickListener() {
			public void onSpanClick(View widget) {
				BaseActivity act = app.getActivityTracker().getTopActivity();
				// The exact class is compared, so a subclass of ChatActivity does not qualify.
				if (act != null && act.getClass() == ChatActivity.class) {
					String chatId = app.getChatMsgMgr().getSessionKey();
					// Modes -1 to 5 and 16 to 18 pass 0, modes 19 to 29 pass 2, and any other mode
					// does nothing.
					if ((mode >= -1 && mode < 6) || mode == 16 || mode == 17 || mode == 18){
						app.getRealTimeVoice().createOrEnterRtvChannel(act, chatId, 0);
					}
					if(mode >= 19 && mode <= 29){
                        app.getRealTimeVoice().createOrEnterRtvChannel(act, chatId, 2);
                    }
				}
			}
		});
	}

	@Override
	public void onClick(View widget) {
		// Only modes above -1 pass the click on to the listener.
		if (mode > -1) {
			super.onClick(widget);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.WHITE);
		ds.setUnderlineText(false);
	}
}
