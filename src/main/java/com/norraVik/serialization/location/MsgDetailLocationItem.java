/*
 * Location detail opened from a chat message; it can be forwarded and returns to the chat on back.
 * The setters store the chat's hash key and name, the message fingerprint and whether the view
 * came from a chat. They must be called before onBackActivity or clickTransLocation, which pass
 * these values on as they are, null included.
 */
package com.norraVik.serialization.location;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.objects.AddressData;
import com.norraVik.widget.menu.TransmitMenu;

public class MsgDetailLocationItem extends DetailLocationItemBase
{
    private boolean mIsFromChat = false;
    private String mChatActivityHashKey = null;
    private String mChatActivityName = null;
    private String mMsgFingerprint = null;

    public MsgDetailLocationItem(AddressData addressData)
    {
        super(addressData);
    }

    public void setFromChat(boolean isFromChat)
    {
        mIsFromChat = isFromChat;
    }

    public void setChatActivityHashKey(String chatActivityHashKey)
    {
        mChatActivityHashKey = chatActivityHashKey;
    }

    public void setChatActivityName(String chatActivityName)
    {
        mChatActivityName = chatActivityName;
    }

    public void setMsgFingerprint(String msgFingerprint)
    {
        mMsgFingerprint = msgFingerprint;
    }

    @Override
    public void onBackActivity(BaseActivity activity)
    {
        // Chat handling applies only when the tracker's second name is ChatActivity; any other
        // name, or null, falls back to switchToLastActivity.
        String className = activity.getMainApp().getActivityTracker().getSecondName();
        if(className != null && className.equals(ChatActivity.class.getName()))
        {
            if(mIsFromChat)
            {
                activity.getMainApp().getChatMsgMgr().setForwardMode(true);
            }
            ActivitySwitcher.switchToChat(activity, mChatActivityHashKey , mChatActivityName);
            activity.onBackPressed();
        }
        else
        {
            super.onBackActivity(activity);
        }

    }

    @Override
    public boolean transLocation()
    {
        return true;
    }

    @Override
    public void clickTransLocation(BaseActivity activity)
    {
        // Uses the stored fingerprint and chat hash key; both stay null until their setters run.
        TransmitMenu.create(activity, mMsgFingerprint, mChatActivityHashKey);
    }
}
