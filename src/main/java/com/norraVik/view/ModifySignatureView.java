/*
 * Edits a single signature string. The value passed to setSignature fills an EditText that is
 * capped at 75 characters and shows a live "n of 75" counter. On confirm, unchanged text just
 * closes the screen, and a network state of 0 only shows a toast. Otherwise the new text goes out
 * in a UserInfoMessage with sub-command 2. The listener on channel 8 closes the screen when a
 * reply with sub-command 37 succeeds, and otherwise toasts the fail reason. setSignature must run
 * before onCreateView, because the field is read only there.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifySignatureActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.UserInfoMessage;

public class ModifySignatureView extends BaseView
{
    /**
     * Typed copy of the attached activity, set in attachActivity and used for navigation, toasts
     * and sending.
     */
    private ModifySignatureActivity modifySignatureActivity = null;

    private EditText signatureEdit = null;
    private TextView remindNumView = null;

    /**
     * Starts as an empty string, so length() in onCreateView and equals() in the confirm handler
     * work even if setSignature was never called.
     */
    private String signature = "";

    public ModifySignatureView()
    {
        this.setLayoutResId(R.layout.modify_signature);
    }

    /**
     * Attaches the activity right away, so the typed field is set before any lifecycle callback
     * can use it.
     */
    public static ModifySignatureView create(ModifySignatureActivity activity)
    {
        ModifySignatureView view = new ModifySignatureView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // An identity check skips re-attaching the same activity. The cast throws
        // ClassCastException for any activity that is not a ModifySignatureActivity.
        if (this.modifySignatureActivity != activity)
        {
            super.attachActivity(activity);
            this.modifySignatureActivity = (ModifySignatureActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.signatureEdit = (EditText) this.rootView.findViewById(R.id.et_signature);
        this.signatureEdit.setText(this.getSignature());
        // Puts the caret after the last character. For a signature "hi" the selection is 2.
        this.signatureEdit.setSelection(this.getSignature().length());
        this.signatureEdit.requestFocus();

        this.remindNumView = (TextView) this.rootView.findViewById(R.id.tv_remind_num);
        // The arguments are the current length and the limit 75. For "hi" they are (2, 75). The 75
        // must match the filter limit in initInputWatcher.
        this.remindNumView.setText(String.format(this.activity.getStringRes(R.string.n_of_all), this.getSignature().length(),
                75));

        this.initListeners();

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                this.modifySignatureActivity.backAndRelease();
                break;
            }
            case R.id.item_first:
            {
                String newSignature = this.signatureEdit.getText().toString();

                // Text equal to the starting signature needs no request, so the screen simply
                // closes.
                if (newSignature.equals(this.signature))
                {
                    this.modifySignatureActivity.backAndRelease();
                }
                else if (this.modifySignatureActivity.getMainApp().getNetworkState().getState() == 0)
                {
                    // The screen stays open so the user can retry once the network is back.
                    this.modifySignatureActivity.showToast(this.modifySignatureActivity.getStringRes(R.string.net_error_please_check));
                }
                else
                {
                    // Sub-command 2 carries the new signature. Its reply is handled in
                    // registerMessageHandler as sub-command 37, which is what closes the screen.
                    UserInfoMessage outMsg = UserInfoMessage.createSubCmd(2);
                    outMsg.setNewSignature(newSignature);
                    this.modifySignatureActivity.sendMessage(outMsg);
                }
                break;
            }
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    protected void registerMessageHandler()
    {
        // Only sub-command 37 on channel 8 is acted on. Any other sub-command is ignored.
        this.registerListener(8, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message inMsg)
            {
                UserInfoMessage msg = UserInfoMessage.fromBundle(inMsg.getData());
                switch (msg.getSubCMD())
                {
                    case 37:
                    {
                        // On success the screen closes. On failure it stays open with the typed
                        // text kept, so the user can edit and confirm again.
                        if (msg.getResult())
                        {
                            ModifySignatureView.this.activity.backAndRelease();
                        }
                        else
                        {
                            String reason = msg.getFailReason();
                            ModifySignatureView.this.activity.showToast(reason);
                        }
                        break;
                    }
                }
            }
        });
    }

    private void initListeners()
    {
        this.initInputWatcher();
    }

    private void initInputWatcher()
    {
        this.signatureEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Recomputes from the field's current length on every change. Deleting down to an
                // empty field gives (0, 75).
                ModifySignatureView.this.remindNumView.setText(
                        String.format(ModifySignatureView.this.activity.getStringRes(R.string.n_of_all),
                                ModifySignatureView.this.signatureEdit.getText().length(), 75));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Uses the same 75 as the counter's denominator, so the two limits must be changed
        // together.
        InputFilter[] filter = TextFilters.maxLengthFilter(75);
        this.signatureEdit.setFilters(filter);
    }

    /**
     * Also serves as the baseline the confirm handler compares against to decide whether anything
     * changed.
     */
    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    private String getSignature()
    {
        return this.signature;
    }
}
