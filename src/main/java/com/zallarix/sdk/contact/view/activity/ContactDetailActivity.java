package com.zallarix.sdk.contact.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.ContactSDK;
import com.zallarix.sdk.contact.api.CardSyncApi;
import com.zallarix.sdk.contact.api.ContactAsyncApi;
import com.zallarix.sdk.contact.base.BaseTitleActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.EmailInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;
import com.zallarix.sdk.contact.model.ShareInfo;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.util.ContactShareHelper;
import com.zallarix.sdk.contact.util.ImageLoadHelper;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.view.widget.contact.KindSectionView;

import org.xutils.common.Callback;

/**
 * 名片详情. "contact_id" shows a stored card of the current account: edit, share, delete, tap a
 * phone to call it. "startMode" 1 with "customId" shows a card shared with the user, read from the
 * server; it can be saved into the user's own cards.
 */
public class ContactDetailActivity extends BaseTitleActivity {
    private static final int MENU_EDIT = Menu.FIRST + 1;
    private static final int MENU_SHARE = Menu.FIRST + 2;
    private static final int MENU_DELETE = Menu.FIRST + 3;
    private static final int MENU_RESTORE = Menu.FIRST + 4;

    private long contactId;
    private boolean sharedMode;
    private ContactInfo contact;
    private ShareInfo shareInfo;

    private ImageView cardView;
    private TextView nameView;
    private TextView noteView;
    private KindSectionView companySection;
    private KindSectionView phoneSection;
    private KindSectionView emailSection;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!sharedMode) {
                loadContact();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(ContactResources.LayoutRes.sdk_contact_layout_activity_contact_detail);
        initActionBar();
        toolbar.setTitle("名片详情");
        cardView = (ImageView) findViewById(ContactResources.IdRes.detail_card);
        nameView = (TextView) findViewById(ContactResources.IdRes.detail_name);
        noteView = (TextView) findViewById(ContactResources.IdRes.detail_note);
        companySection = (KindSectionView) findViewById(ContactResources.IdRes.detail_company);
        phoneSection = (KindSectionView) findViewById(ContactResources.IdRes.detail_phone);
        emailSection = (KindSectionView) findViewById(ContactResources.IdRes.detail_email);
        companySection.setMIMEType(2);
        phoneSection.setMIMEType(3);
        emailSection.setMIMEType(4);

        sharedMode = getIntent().getIntExtra("startMode", 0) == 1;
        BroadcastUtils.registerReceiverForAction(this, refreshReceiver, "ACTION_REFRESH_LOCAL_CONTACT_LIST");
        if (sharedMode) {
            loadSharedContact(getIntent().getLongExtra("customId", 0));
        } else {
            contactId = getIntent().getLongExtra("contact_id", 0);
            loadContact();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(this, refreshReceiver);
    }

    private void loadContact() {
        ContactAsyncApi.getContactAsync(this, contactId, new SimpleCallback<ContactInfo>() {
            @Override
            public void onSuccess(ContactInfo result) {
                // getContact gives an empty contact (id 0) when the card no longer exists.
                if (result == null || result.getId() == 0) {
                    Toast.makeText(getApplicationContext(), ContactResources.StringRes2.sdk_contact_get_contact_failed_info, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contact = result;
                showContact(result);
            }
        });
    }

    private void loadSharedContact(long customId) {
        shareInfo = new ShareInfo();
        showProgressDialog(getString(ContactResources.StringRes2.sdk_contact_loading_info));
        CardSyncApi.getShareDetailAsync(this, customId, shareInfo, new SimpleCallback<ContactInfo>() {
            @Override
            public void onSuccess(ContactInfo result) {
                if (result == null) {
                    Toast.makeText(getApplicationContext(), ContactResources.StringRes2.sdk_contact_get_contact_failed_info, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contact = result;
                // A card that is already one of the user's own shows as a stored card.
                if (shareInfo.isLocal()) {
                    sharedMode = false;
                    contactId = result.getId();
                }
                showContact(result);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    private void showContact(ContactInfo info) {
        String name = info.getNameInfo() != null ? info.getNameInfo().getDisplayName() : info.getDisplayName();
        nameView.setText(TextUtils.isEmpty(name) ? "无名氏" : name);

        companySection.clearItems();
        OrganizationInfo org = info.getOrganizationInfo();
        if (org != null) {
            addItem(companySection, "公司", org.getCompany(), null);
            addItem(companySection, "部门", org.getDepartment(), null);
            addItem(companySection, "职位", org.getTitle(), null);
            addItem(companySection, "地址", org.getAddress(), null);
            addItem(companySection, "网址", org.getUrl(), null);
        }
        companySection.setVisibility(org == null || org.isEmpty() ? View.GONE : View.VISIBLE);

        phoneSection.clearItems();
        if (info.getPhoneInfo() != null) {
            for (final PhoneInfo phone : info.getPhoneInfo()) {
                addItem(phoneSection, phone.getLabel(), phone.getNumber(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPhone(phone.getNumber());
                    }
                });
            }
        }
        phoneSection.setVisibility(info.getPhoneInfo() == null || info.getPhoneInfo().isEmpty() ? View.GONE : View.VISIBLE);

        emailSection.clearItems();
        if (info.getEmailInfo() != null) {
            for (EmailInfo email : info.getEmailInfo()) {
                addItem(emailSection, email.getLabel(), email.getAddress(), null);
            }
        }
        emailSection.setVisibility(info.getEmailInfo() == null || info.getEmailInfo().isEmpty() ? View.GONE : View.VISIBLE);

        if (info.getNoteInfo() != null && !TextUtils.isEmpty(info.getNoteInfo().getNote())) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(info.getNoteInfo().getNote());
        } else {
            noteView.setVisibility(View.GONE);
        }

        if (info.getVCardInfo() != null && !TextUtils.isEmpty(info.getVCardInfo().getPath())) {
            cardView.setVisibility(View.VISIBLE);
            ImageLoadHelper.bindImage(cardView, info.getVCardInfo().getPath(), 0, 0, 0);
        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    private void addItem(KindSectionView section, String label, String field, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(field)) {
            section.addItem(label, field, listener);
        }
    }

    private void callPhone(final String number) {
        PermissionHelper.requestCallPhonePermission(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    startActivity(intent);
                } catch (SecurityException e) {
                }
            }

            @Override
            public void onDenied() {
                Toast.makeText(getApplicationContext(), ContactResources.StringRes2.sdk_contact_phone_permission_info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (sharedMode) {
            menu.add(Menu.NONE, MENU_RESTORE, Menu.NONE, "保存到名片夹");
        } else {
            menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, "编辑");
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享名片");
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (contact == null && id != android.R.id.home) {
            return true;
        }
        if (id == MENU_EDIT) {
            ScanAddClientActivity.start(this, 2, contact);
        } else if (id == MENU_SHARE) {
            ContactShareHelper.setCurrentContact(contact);
            ContactSDK.getInstance().startShareFromContact(this);
        } else if (id == MENU_DELETE) {
            showAlertDialog(null, "确定删除该名片?", "取消", null, "删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteContact();
                }
            });
        } else if (id == MENU_RESTORE) {
            restoreContact();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void deleteContact() {
        ContactAsyncApi.deleteContactAsync(this, contact, new SimpleCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The deleted card is reported to the server by the list's sync.
                BroadcastUtils.sendBroadcast(getApplicationContext(), "ACTION_REFRESH_CONTACT_LIST");
                finish();
            }
        });
    }

    private void restoreContact() {
        showProgressDialog(getString(ContactResources.StringRes2.sdk_contact_loading_info));
        CardSyncApi.restoreShareAsync(this, shareInfo, new SimpleCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    BroadcastUtils.sendBroadcast(getApplicationContext(), "ACTION_REFRESH_LOCAL_CONTACT_LIST");
                    sharedMode = false;
                    contact = shareInfo.getContact();
                    contactId = contact.getId();
                    showContact(contact);
                    supportInvalidateOptionsMenu();
                } else {
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Callback with empty error and cancel handling; failures are only printed.
     */
    private abstract static class SimpleCallback<T> implements Callback.CommonCallback<T> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ex.printStackTrace();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
