/*
 * Edit screen for a new CRM product name. submit checks the network and a non-blank name, then
 * sends a create request for the stored enterprise id. The screen stays open until the handler set
 * by registerBackgroundMsgHandler sees a successful reply. registerBackgroundMsgHandler therefore
 * has to run before submit for the screen to close.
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
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.CRMFilterMessage;

public class CreateCRMProduct extends ModifyInfo
{

    private int mEnterpriseId = -1;

    public CreateCRMProduct(int enterpriseId)
    {
        // No old content: mOldContent is null, and initEditText never reads it.
        super(null);
        mEnterpriseId = enterpriseId;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.create_product;
    }

    @Override
    public void initEditText(EditText editText)
    {
        InputFilter[] filters = TextFilters.maxLengthFilter(15);
        editText.setFilters(filters);
    }

    @Override
    public void registerBackgroundMsgHandler(final BaseActivity activity)
    {
        activity.addMessageHandler(47, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                CRMFilterMessage crmMsg = CRMFilterMessage.fromBundle(msg.getData());
                // Only replies with sub-command 46, the one submit sends, are handled. The hint is
                // shown for success and failure alike, but the screen closes only on success.
                switch (crmMsg.getSubCMD())
                {
                    case 46:
                    {
                        String failReason = crmMsg.getResultHint();
                        if (!TextUtils.isEmpty(failReason))
                        {
                            activity.showToast(failReason);
                        }
                        if (crmMsg.isSuccess())
                        {
                            activity.backAndRelease();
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
            // A name of only spaces is refused, but a valid name is sent untrimmed; newContent
            // must be non-null.
            if (TextUtils.isEmpty(newContent.trim()))
            {
                activity.showToastRes(R.string.input_product_name_please);
                return;
            }
        }
        Logger2.wtf("crm~", "CreateCRMProduct,submit, " + newContent);
        CRMFilterMessage crmMsg = CRMFilterMessage.create(46);
        crmMsg.setInt("company_id", mEnterpriseId);
        crmMsg.setString("product_name", newContent);
        activity.sendMessage(crmMsg);

    }

}
