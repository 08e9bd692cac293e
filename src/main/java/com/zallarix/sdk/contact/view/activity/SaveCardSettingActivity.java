/*
 * Shows one switch for automatic card saving, set from the boolean "is_auto_save" extra, which
 * defaults to false. When the toolbar navigation or the back key is used, the switch state is sent
 * back under the same key with RESULT_OK.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.base.BaseTitleActivity;
import com.zallarix.sdk.contact.view.widget.SwitchButton;

public class SaveCardSettingActivity extends BaseTitleActivity {
    private SwitchButton autoSaveSwitch;
    private boolean autoSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(ContactResources.LayoutRes.sdk_contact_layout_activity_save_card_setting);
        // Read before unregisterHomeReceiver, because that method sets the switch from this field.
        autoSave = getIntent().getBooleanExtra("is_auto_save", false);
        unregisterHomeReceiver();
        initState();
    }

    private void unregisterHomeReceiver() {
        toolbar.setTitle("存储名片设置");
        autoSaveSwitch = (SwitchButton)findViewById(ContactResources.IdRes.autosave_btn);
        autoSaveSwitch.setChecked(autoSave);
        // Does the same as onBackPressed, so both ways out return the current switch state. The
        // field autoSave is not updated and keeps the starting value.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean autoSave = autoSaveSwitch.isChecked();
                Intent data = new Intent();
                data.putExtra("is_auto_save", autoSave);
                setResult(RESULT_OK, data);
                finish();

            }
        });
    }

    private void initState() {

    }

    @Override
    public void onBackPressed() {
        boolean autoSave = autoSaveSwitch.isChecked();
        Intent data = new Intent();
        data.putExtra("is_auto_save", autoSave);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
