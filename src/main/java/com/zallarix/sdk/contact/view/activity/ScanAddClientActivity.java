package com.zallarix.sdk.contact.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.api.ContactAsyncApi;
import com.zallarix.sdk.contact.base.BaseTitleActivity;
import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.EmailInfo;
import com.zallarix.sdk.contact.model.NameInfo;
import com.zallarix.sdk.contact.model.NoteInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;
import com.zallarix.sdk.contact.model.UserInfo;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.util.ImageLoadHelper;
import com.zallarix.sdk.contact.view.widget.contact.CompoundContactItemView;
import com.zallarix.sdk.contact.view.widget.contact.ContactBaseItemView1;
import com.zallarix.sdk.contact.view.widget.contact.editor.ContactInfoWriter;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑客户名片. Shows a contact (empty, scanned, imported or stored) in editor rows and turns the
 * edits back into a ContactInfo through ContactInfoWriter.
 * <ul>
 * <li>mode 1 new by hand, 2 edit a stored card, 3 from the phone's contacts, 4 one scanned card:
 * save stores the card and closes the add screens.</li>
 * <li>mode 5 one card of the scan result list (request 3001): save hands the card back under
 * "contactInfo" with RESULT_OK; rescan answers 1001, delete 1002.</li>
 * <li>mode 6 continuous scanning (request 1003): save hands the card back with RESULT_OK; back
 * answers 2000 (keep shooting), delete 2001, rescan 2000.</li>
 * </ul>
 * A card without a name is not saved.
 */
public class ScanAddClientActivity extends BaseTitleActivity {
    private static final int MENU_RESCAN = Menu.FIRST + 1;
    private static final int MENU_DELETE = Menu.FIRST + 2;

    private int mode;
    private ContactInfo original;

    private ContactBaseItemView1 nameView;
    private ContactBaseItemView1 titleView;
    private ContactBaseItemView1 departmentView;
    private ContactBaseItemView1 companyView;
    private ContactBaseItemView1 addressView;
    private ContactBaseItemView1 urlView;
    private ContactBaseItemView1 noteView;
    private CompoundContactItemView phonesView;
    private CompoundContactItemView emailsView;
    private ImageView cardView;

    public static void start(Activity activity, int mode, ContactInfo contactInfo) {
        activity.startActivity(createIntent(activity, mode, contactInfo));
    }

    public static void startForResult(Activity activity, int mode, ContactInfo contactInfo, int requestCode) {
        activity.startActivityForResult(createIntent(activity, mode, contactInfo), requestCode);
    }

    private static Intent createIntent(Activity activity, int mode, ContactInfo contactInfo) {
        Intent intent = new Intent(activity, ScanAddClientActivity.class);
        intent.putExtra("mode", mode);
        if (contactInfo != null) {
            intent.putExtra("contactInfo", contactInfo);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(ContactResources.LayoutRes.sdk_contact_layout_activity_scan_add_client);
        initActionBar();
        mode = getIntent().getIntExtra("mode", 1);
        original = (ContactInfo) getIntent().getSerializableExtra("contactInfo");
        if (original == null) {
            original = new ContactInfo();
        }
        initViews();
        bindContact(original);
    }

    private void initViews() {
        toolbar.setTitle(mode == 2 ? "编辑名片" : "新增名片");
        nameView = (ContactBaseItemView1) findViewById(ContactResources.IdRes.editor_name);
        titleView = (ContactBaseItemView1) findViewById(ContactResources.IdRes.editor_title);
        departmentView = (ContactBaseItemView1) findViewById(ContactResources.IdRes.editor_department);
        companyView = (ContactBaseItemView1) findViewById(ContactResources.IdRes.editor_company);
        addressView = (ContactBaseItemView1) findViewById(ContactResources.IdRes.editor_address);
        urlView = (ContactBaseItemView1) findViewById(ContactResources.IdRes.editor_url);
        noteView = (ContactBaseItemView1) findViewById(ContactResources.IdRes.editor_note);
        phonesView = (CompoundContactItemView) findViewById(ContactResources.IdRes.editor_phones);
        emailsView = (CompoundContactItemView) findViewById(ContactResources.IdRes.editor_emails);
        cardView = (ImageView) findViewById(ContactResources.IdRes.editor_card);
    }

    /**
     * Fills the rows; each row's editor keeps the stored id, so unchanged values are not written
     * again and cleared ones become deletes.
     */
    private void bindContact(ContactInfo contact) {
        NameInfo nameInfo = contact.getNameInfo();
        if (nameInfo != null) {
            nameView.setValue(nameInfo.getId(), nameInfo.getDisplayName());
        }
        OrganizationInfo org = contact.getOrganizationInfo();
        if (org != null) {
            titleView.setValue(org.getId(), org.getTitle());
            departmentView.setValue(org.getId(), org.getDepartment());
            companyView.setValue(org.getId(), org.getCompany());
            addressView.setValue(org.getId(), org.getAddress());
            urlView.setValue(org.getId(), org.getUrl());
        }
        NoteInfo noteInfo = contact.getNoteInfo();
        if (noteInfo != null) {
            noteView.setValue(noteInfo.getId(), noteInfo.getNote());
        }
        if (contact.getPhoneInfo() != null) {
            for (PhoneInfo phone : contact.getPhoneInfo()) {
                phonesView.addItem(phone.getId(), phone.getType(), phone.getNumber(), phone.getLabel());
            }
        }
        if (contact.getEmailInfo() != null) {
            for (EmailInfo email : contact.getEmailInfo()) {
                emailsView.addItem(email.getId(), email.getType(), email.getAddress(), email.getLabel());
            }
        }
        if (contact.getVCardInfo() != null && !TextUtils.isEmpty(contact.getVCardInfo().getPath())) {
            cardView.setVisibility(View.VISIBLE);
            ImageLoadHelper.bindImage(cardView, contact.getVCardInfo().getPath(), 0, 0, 0);
        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * The edited contact: the original's ids, owner, server id and card, with the rows' changes
     * written over them.
     */
    private ContactInfo buildContact() {
        ContactInfo info = new ContactInfo(original.getId(), original.getDisplayName(), original.getLastUpdateTime());
        info.setServiceId(original.getServiceId());
        info.setLocalId(original.getLocalId());
        info.setSync2(original.isSync2());
        info.setVCardInfo(original.getVCardInfo());
        UserInfo userInfo = original.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setUserId(Account.getCurrentAccountId());
        }
        info.setUserInfo(userInfo);

        ContactInfoWriter.writeName(info, nameView.getEditor());
        ContactInfoWriter.writeOrganization(info, original.getOrganizationInfo(), titleView.getEditor(),
                departmentView.getEditor(), companyView.getEditor(), addressView.getEditor(), urlView.getEditor());
        ContactInfoWriter.writeNote(info, noteView.getEditor());
        ContactInfoWriter.writePhones(info, phonesView.getLabelEditors());
        ContactInfoWriter.writeEmails(info, emailsView.getLabelEditors());

        // Rows left untouched write nothing, so the stored values are carried over for display.
        if (info.getNameInfo() == null) {
            info.setNameInfo(original.getNameInfo());
        }
        if (info.getOrganizationInfo() == null) {
            info.setOrganizationInfo(original.getOrganizationInfo());
        }
        if (info.getNoteInfo() == null) {
            info.setNoteInfo(original.getNoteInfo());
        }
        if (info.getNameInfo() != null && !info.getNameInfo().isDeleted()) {
            info.setDisplayName(info.getNameInfo().getDisplayName());
        }
        return info;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ContactResources.MenuRes.sdk_contact_menu_save, menu);
        if (mode == 5 || mode == 6) {
            menu.add(Menu.NONE, MENU_RESCAN, Menu.NONE, "重新扫描");
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ContactResources.IdRes.menu_save) {
            save();
        } else if (id == MENU_RESCAN) {
            setResult(mode == 5 ? 1001 : 2000);
            finish();
        } else if (id == MENU_DELETE) {
            setResult(mode == 5 ? 1002 : 2001);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // In continuous scanning, going back returns to the camera to shoot the next card.
        if (mode == 6) {
            setResult(2000);
        }
        super.onBackPressed();
    }

    private void save() {
        hideSoftInput();
        final ContactInfo info = buildContact();
        NameInfo nameInfo = info.getNameInfo();
        if (nameInfo == null || nameInfo.isDeleted() || TextUtils.isEmpty(nameInfo.getDisplayName())) {
            Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mode == 5 || mode == 6) {
            Intent data = new Intent();
            data.putExtra("contactInfo", info);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        contacts.add(info);
        ContactAsyncApi.saveContactsAsync(this, contacts, new Callback.CommonCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (isFinishing()) {
                    return;
                }
                if (result) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    BroadcastUtils.sendBroadcast(getApplicationContext(), "ACTION_FINISH_ACTIVITY");
                    BroadcastUtils.sendBroadcast(getApplicationContext(), "ACTION_REFRESH_CONTACT_LIST");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
