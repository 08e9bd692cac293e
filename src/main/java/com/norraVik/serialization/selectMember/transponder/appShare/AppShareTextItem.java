/*
 * Shares plain text received from another app. share passes the selected members and the stored
 * text to notifyBGSendTextMsg, and the confirmation dialog shows that same text.
 */
package com.norraVik.serialization.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.norraVik.misc.HashList;
import com.norraVik.viewData.ImageViewData;

class AppShareTextItem extends AppShareItemBase
{
    private String mText;


    AppShareTextItem(@NonNull String text)
    {
        mText = text;
    }

    @Override
    void share(final HashList<String, ImageViewData> hashList)
    {
        notifyBGSendTextMsg(hashList, mText);
    }

    @Override
    protected void initDialog()
    {
        super.initDialog();
        mDialogStr = mText;
    }
}
