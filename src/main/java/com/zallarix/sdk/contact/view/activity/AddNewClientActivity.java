/*
 * Entry screen offering three ways to add a card: scan a card, import from the phone's address
 * book, or fill in the details by hand. initViews sets the title and routes clicks on the three
 * rows to onClick. onClick then starts CardScanActivity with mode 0, AddFromPhoneActivity, or
 * ScanAddClientActivity with mode 1, chosen by view id. A FinishReceiver, registered in onCreate
 * and unregistered in onDestroy, closes this screen when "ACTION_FINISH_ACTIVITY" is broadcast, as
 * AddFromPhoneActivity does after a batch save.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.base.BaseTitleActivity;
import com.zallarix.sdk.contact.util.BroadcastUtils;

/**
 * 添加新客户页面
 */
public class AddNewClientActivity extends BaseTitleActivity implements View.OnClickListener {

    protected RelativeLayout scanCardLayout;
    protected RelativeLayout createClientLayout;
    protected RelativeLayout copyContactsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(ContactResources.LayoutRes.sdk_contact_layout_activity_add_new_client);
        initViews();
        finishReceiver = new FinishReceiver();
        BroadcastUtils.registerReceiverForAction(this, finishReceiver, "ACTION_FINISH_ACTIVITY");
    }

    @Override
    public void onClick(View v) {
        // A view id matching none of the three rows does nothing.
        final int id = v.getId();
        if (id == ContactResources.IdRes.rl_scan_card) {
            // 扫描名片
            CardScanActivity.start(AddNewClientActivity.this, 0, null);
        } else if (id == ContactResources.IdRes.rl_copy_contacts) {
            // 从本地通讯录导入
            Intent intent = new Intent(this, AddFromPhoneActivity.class);
            startActivity(intent);
        } else if (id == ContactResources.IdRes.rl_create_client) {
            // 自行填写信息
            ScanAddClientActivity.start(AddNewClientActivity.this, 1, null);
        }
    }

    /**
     * The click listeners are attached here, so onClick can only fire once this method has run in
     * onCreate.
     */
    private void initViews() {
        toolbar.setTitle("新增名片");
        scanCardLayout = (RelativeLayout) findViewById(ContactResources.IdRes.rl_scan_card);
        scanCardLayout.setOnClickListener(this);
        createClientLayout = (RelativeLayout) findViewById(ContactResources.IdRes.rl_create_client);
        createClientLayout.setOnClickListener(this);
        copyContactsLayout = (RelativeLayout) findViewById(ContactResources.IdRes.rl_copy_contacts);
        copyContactsLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(this, finishReceiver);
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AddNewClientActivity.this.finish();
        }
    }

    private FinishReceiver finishReceiver;
}
