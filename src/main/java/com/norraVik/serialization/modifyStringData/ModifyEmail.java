/*
 * Edit screen for the working email within one enterprise. initEditText limits the field to 50
 * characters and shows the old address. submit sends the new address with sub-command 4 and closes
 * the screen at once. It does not wait for a reply, since no reply handler is registered.
 */
package com.norraVik.serialization.modifyStringData;

import android.text.InputFilter;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.UserInfoMessage;

public class ModifyEmail extends ModifyInfo
{
    private static final int MAX_WORKING_MAIL_LENGTH = 50;

    private int mEnterpriseId = -1;

    public ModifyEmail(int enterpriseId, String oldContent)
    {
        super(oldContent);
        mEnterpriseId = enterpriseId;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.working_email;
    }

    @Override
    public void initEditText(EditText editText)
    {
        InputFilter[] filters = TextFilters.maxLengthFilter(MAX_WORKING_MAIL_LENGTH);
        editText.setFilters(filters);
        editText.setText(mOldContent);
        // oldContent must be non-null. The cursor goes after the text the filter kept.
        editText.setSelection(editText.length());
    }

    @Override
    public void submit(BaseActivity activity, String newContent)
    {
        if (activity.getMainApp().getNetworkState().getState() == 0)
        {
            activity.showToastRes(R.string.net_error_please_check);
            return;
        }

        // No empty or format check: a blank address is sent as typed, as long as the network state
        // is not 0.
        UserInfoMessage createUserMsg = UserInfoMessage.createSubCmd(4);
        createUserMsg.setEnterpriseId(0, mEnterpriseId);
        createUserMsg.setNewWorkingMail(newContent);
        activity.sendMessage(createUserMsg);

        activity.backAndRelease();
    }
}
