/*
 * Base for business detail editors. It listens on channel 47 for sub-command 58 replies, shows any
 * non-empty result hint, and on success calls the subclass's openDetailEditor with the reply's
 * flag 27. detailType holds whatever ID the subclass passed to setDetailType.
 */
package com.norraVik.view.crm.creatOrEdit;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.CRMFilterMessage;

public abstract class CRMBusinessDetailCreateOrEditBaseView extends CRMCreateOrEditBaseView {
    /**
     * Holds -1 until setDetailType is called; the contract view fills it with the contract's
     * business ID.
     */
    int detailType = -1;

    void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage cfMsg = CRMFilterMessage.fromBundle(msg.getData());
                switch (cfMsg.getSubCMD()) {
                    case 58:
                        // The loading indicator is dismissed whatever the outcome.
                        dismissLoading();
                        String resultHint = cfMsg.getResultHint();
                        if (!TextUtils.isEmpty(resultHint)) {
                            CRMBusinessDetailCreateOrEditBaseView.this.activity.showToast(resultHint);
                        }
                        boolean add = cfMsg.isSuccess();
                        if (add) {
                            openDetailEditor(cfMsg.isFlag27());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    protected abstract void openDetailEditor(boolean isAdd);
}
