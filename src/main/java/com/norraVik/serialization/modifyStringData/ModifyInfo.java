/*
 * Base for single-text edit screens that are passed around as serializable objects. Subclasses
 * fill the EditText in initEditText, may register a reply handler, and act on the typed text in
 * submit.
 */
package com.norraVik.serialization.modifyStringData;

import android.widget.EditText;

import com.norraVik.activity.BaseActivity;

import java.io.Serializable;

public abstract class ModifyInfo implements Serializable
{
    String mOldContent = null;
    /**
     * Never changed here, so isAbleConfirmNone returns true for every subclass that does not
     * override it.
     */
    private boolean mIsAbleSubmitNone = true;

    ModifyInfo(String oldContent)
    {
        mOldContent = oldContent;
    }

    public void registerBackgroundMsgHandler(BaseActivity activity)
    {

    }

    public abstract void initEditText(EditText editText);
    public abstract void submit(BaseActivity activity, String newContent);

    public String getOldContent()
    {
        return mOldContent;
    }

    public String getTitle()
    {
        return "";
    }

    public int getTitleRes()
    {
        return 0;
    }

    public int getHintRes()
    {
        return 0;
    }

    public boolean isAbleConfirmNone()
    {
        return mIsAbleSubmitNone;
    }
}
