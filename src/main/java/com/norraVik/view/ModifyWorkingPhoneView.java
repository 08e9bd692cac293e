/*
 * Lets the user edit a working phone number in one field and send it as a ModifyInfoMsg. The
 * starting number comes from setInitialPhone, which must be called before onCreateView for it to
 * appear in the field. Creation fills the field, puts the cursor at its end and binds a clear
 * button, a text watcher and input filters. Confirming checks the network, sends the new value for
 * the current user and leaves the screen at once.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyWorkingPhoneActivity;
import com.norraVik.misc.EditTextFilters;
import com.norraVik.processPM.ModifyInfoMsg;

public class ModifyWorkingPhoneView extends BaseView {
    ModifyWorkingPhoneActivity activity = null;

    EditText editText;
    ImageView clearButton;

    /**
     * Defaults to an empty string so the field starts empty and the cursor lands at position 0;
     * setting it to null would make onCreateView throw when it reads the length.
     */
    private String initialPhone = "";
    private String placeholderText = "";

    public ModifyWorkingPhoneView() {
        super();
        setLayoutResId(R.layout.modify_working_phone);
    }

    public static ModifyWorkingPhoneView create(ModifyWorkingPhoneActivity activity) {
        ModifyWorkingPhoneView modifyWorkingPhoneView = new ModifyWorkingPhoneView();
        modifyWorkingPhoneView.setActivity(activity);

        return modifyWorkingPhoneView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        editText = (EditText) rootView.findViewById(R.id.et_new_phone);

        editText.setText(getInitialPhone());
        // Placing the selection at the text length puts the cursor after the last character, e.g.
        // index 8 for an eight-digit number.
        editText.setSelection(getInitialPhone().length());
        editText.requestFocus();

        clearButton = (ImageView) rootView.findViewById(R.id.imageView_del_new_phone);

        bindListeners();

        return rootView;
    }

    private void bindListeners() {
        clearButton.setOnClickListener(new ClearPhoneClickListener(this));
        setupInputFilter();
    }

    private void setupInputFilter() {
        editText.addTextChangedListener(new PhoneTextWatcher(this));
        // setFilters replaces any filters the layout already put on this field with the ones built
        // here.
        InputFilter[] phoneFilter = EditTextFilters.createFilters(20);
        editText.setFilters(phoneFilter);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity is skipped; any other activity must be a
        // ModifyWorkingPhoneActivity or the cast throws ClassCastException.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (ModifyWorkingPhoneActivity) activity;
        }
    }

    @Override
    protected void registerMessageHandler() {
    }

    public void setInitialPhone(String phoneNum) {
        this.initialPhone = phoneNum;
    }

    public String getInitialPhone() {
        return initialPhone;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackAction();
                break;

            case R.id.item_first:
                // When the network helper reports type 0, a network-error toast is shown and
                // nothing is sent, so the screen stays open.
                if (activity.getMainApp().getNetworkHelper().getNetType() == 0) {
                    activity.showToast(activity.getResString(R.string.net_error_please_check));
                    break;
                }

                ModifyInfoMsg modifyInfoMsg = ModifyInfoMsg.create(5);
                modifyInfoMsg.setHashKey(0, activity.getUserHashKey());
                modifyInfoMsg.setNewValue(editText.getText().toString());
                activity.sendMessage(modifyInfoMsg);

                // The screen closes right after sending, without waiting for any reply to the
                // message.
                activity.onBackAction();
                break;

            default:
                break;
        }
        return true;
    }
}
