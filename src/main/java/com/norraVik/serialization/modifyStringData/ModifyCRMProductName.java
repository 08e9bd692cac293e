/*
 * Edit screen that renames an existing CRM product. initEditText fills the field with the current
 * name, and submit sends a rename request carrying the product id. The handler from
 * registerBackgroundMsgHandler closes the screen when a reply with sub-command 47 reports success;
 * submit itself does not close it.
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
import com.norraVik.objects.crm.ProductData;
import com.norraVik.processPM.CRMFilterMessage;

public class ModifyCRMProductName extends ModifyInfo
{

    private int mEnterpriseId = -1;
    private String newContent;
    private ProductData productData;

    public ModifyCRMProductName(int enterpriseId, ProductData productData)
    {
        // productData and its name must be non-null, since initEditText calls
        // mOldContent.length().
        super(productData.getName());
        mEnterpriseId = enterpriseId;
        this.productData = productData;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.product_name;
    }

    @Override
    public void initEditText(EditText editText)
    {
        InputFilter[] filters = TextFilters.maxLengthFilter(15);
        editText.setFilters(filters);
        editText.setText(mOldContent);
        // The filter cuts the text set above to 15 characters, so the cursor index is capped to
        // match: a 20-character name shows 15 characters with the cursor at 15.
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
        activity.addMessageHandler(47, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                CRMFilterMessage crmMsg = CRMFilterMessage.fromBundle(msg.getData());
                switch (crmMsg.getSubCMD())
                {
                    case 47:
                    {
                        String failReason = crmMsg.getResultHint();
                        if (!TextUtils.isEmpty(failReason))
                        {
                            activity.showToast(failReason);
                        }
                        // The hint is shown for both outcomes, but only success closes the screen.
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
            if (TextUtils.isEmpty(newContent.trim()))
            {
                activity.showToastRes(R.string.input_product_name_please);
                return;
            }
        }
        this.newContent = newContent;

        CRMFilterMessage crmMsg = CRMFilterMessage.create(47);
        crmMsg.setInt("company_id", mEnterpriseId);
        crmMsg.setInt("product_id", productData.getProductId());
        // The name goes out untrimmed and is not compared with the old one, so an unchanged name
        // is still sent.
        crmMsg.setString("product_name", newContent);
        activity.sendMessage(crmMsg);
    }

}
