/*
 * Edit screen for the working telephone within one enterprise. initEditText limits input to 20
 * characters, sets a number input type and shows the old number. submit sends sub-command 5 with
 * the new number and closes the screen immediately. There is no reply handler and no empty check.
 */
package com.norraVik.serialization.modifyStringData;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.UserInfoMessage;

public class ModifyPhone extends ModifyInfo
{
    private static final int MAX_WORKING_MAIL_LENGTH = 20;

    private int mEnterpriseId = -1;

    public ModifyPhone(int enterpriseId, String oldContent)
    {
        super(oldContent);

        mEnterpriseId = enterpriseId;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.working_telephone;
    }

    @Override
    public void initEditText(EditText editText)
    {
        InputFilter[] filters = TextFilters.maxLengthFilter(MAX_WORKING_MAIL_LENGTH);
        editText.setFilters(filters);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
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

        UserInfoMessage createUserMsg = UserInfoMessage.createSubCmd(5);
        createUserMsg.setEnterpriseId(0, mEnterpriseId);
        createUserMsg.setNewCellphone(newContent);
        // Sent whenever the network state is not 0, even if the field is empty; the screen closes
        // before any reply arrives.
        activity.sendMessage(createUserMsg);

        activity.backAndRelease();
    }

}
