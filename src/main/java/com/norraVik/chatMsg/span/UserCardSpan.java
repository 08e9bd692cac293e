/*
 * Span that opens a user profile on click. The current user's own information page opens when the
 * id equals the enterprise data index; otherwise a friend detail page opens on the top activity,
 * built from an item keyed "0&" plus the id and carrying the current chat id.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.core.MainApp;
import com.norraVik.serialization.ItemData;

public class UserCardSpan extends BaseClickSpan {
    public UserCardSpan(final MainApp app, final int userId) {
        super(app);
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View v) {
                // For user 42 the key is "0&42".
                String id = "0&" + userId;
                String currentChatId = app.getChatMsgMgr().getSessionKey();
                String currentChatName = app.getChatMsgMgr().getCurrentName();
                if (app.getEnterpriseData().getIndex() == userId) {

                    ActivitySwitcher.openMyInformationFromApp(app, currentChatId, currentChatName);
                } else if (app.getActivityTracker().getTopActivity() != null) {
                    ItemData item = new ItemData(id);
                    // The item is marked selected only when a chat session key exists; the title
                    // carries that key, even when it is empty.
                    item.setSelected(!TextUtils.isEmpty(currentChatId));
                    item.setTitle(currentChatId);
                    ActivitySwitcher.openFriendDetail(app.getActivityTracker().getTopActivity(), item);
                }
            }
        });
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // do not need to set the color and underline
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
