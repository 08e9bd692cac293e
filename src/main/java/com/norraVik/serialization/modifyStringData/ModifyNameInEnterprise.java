/*
 * Edit screen for the user's name within one enterprise. submit checks the network and rejects a
 * blank name. If the trimmed text equals the old name, it closes without sending; otherwise it
 * sends sub-command 9 and waits. The handler on message 8 closes the screen when a sub-command 37
 * reply succeeds, and shows the fail reason when it does not.
 */
package com.norraVik.serialization.modifyStringData;

import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.UserInfoMessage;

public class ModifyNameInEnterprise extends ModifyInfo
{

    private int mEnterpriseId = -1;

    public ModifyNameInEnterprise(int enterpriseId, String oldContent)
    {
        super(oldContent);

        mEnterpriseId = enterpriseId;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.staff_name;
    }

    @Override
    public void initEditText(EditText editText)
    {
        InputFilter[] filters = TextFilters.maxLengthFilter(15);
        editText.setFilters(filters);
        editText.setText(mOldContent);
        // Capped at 15 to match the filter, which cuts the text set above; mOldContent must be
        // non-null here.
        int selectNum = mOldContent.length();
        if (selectNum > 15)
        {
            selectNum = 15;
        }
        editText.setSelection(selectNum);
    }

    @Override
    public void registerBackgroundMsgHandler(final BaseActivity activity)
    {
        activity.addMessageHandler(8, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                UserInfoMessage userMsg = UserInfoMessage.fromBundle(msg.getData());
                switch (userMsg.getSubCMD())
                {
                    case 37:
                    {
                        if (userMsg.getResult())
                        {
                            activity.backAndRelease();
                        } else
                        {
                            String failReason = userMsg.getFailReason();
                            // The screen stays open on failure.
                            activity.showToast(failReason);
                        }

                    }
                    break;

                }
            }
        });
    }

    @Override
    public void submit(BaseActivity activity, String newContent)
    {
        if (activity.getMainApp().getNetworkState().getState() == 0)
        {
            activity.showToastRes(R.string.net_error_please_check);
            return;
        } else
        {
            String trimmedContent = newContent.trim();
            if (TextUtils.isEmpty(trimmedContent))
            {
                activity.showToastRes(R.string.input_enterprise_name_please);
                return;
            } else if (trimmedContent.equals(mOldContent))
            {
                activity.backAndRelease();
                return;
            }
        }

        UserInfoMessage createUserMsg = UserInfoMessage.createSubCmd(9);
        createUserMsg.setEnterpriseId(0, mEnterpriseId);
        // A changed name is sent untrimmed, surrounding spaces included.
        createUserMsg.setNewNameInEnterprise(newContent);
        activity.sendMessage(createUserMsg);
    }

}
