package com.norraVik.view.businessManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.view.Screen;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import imserver.State;

/** The enterprise's admin (alice): add staff, manage staff and departments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffAdminTest {
    private AppHost host;
    /** Alice's main screen, under the management screens. */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Fills the add-staff form: name, phone, and the department picked on the department page. */
    private void fill(Activity input, String name, String phone, String department) {
        ((EditText) input.findViewById(R.id.et_staff_item_name)).setText(name);
        ((EditText) input.findViewById(R.id.et_staff_item_phone)).setText(phone);
        input.findViewById(R.id.rl_staff_item_department).performClick();
        Screen.tap(host, input, department);
        shadowOf(input).clickMenuItem(R.id.item_first);
    }

    /** Main screen → contacts → add → add staff by input; tapped again, as a user does, while the admin's rights are still coming. */
    private Activity openAddStaff(Activity main) {
        return openAdd(main, R.id.cvAddStaffByInput);
    }

    private Activity openAdd(Activity main, int entry) {
        host.tap(main, R.id.rlContact);
        shadowOf(main).clickMenuItem(R.id.item_third);
        Activity add = host.await(main);
        // the entry asks again until the enterprise's data has come (slow on a loaded machine); a system screen
        // (a permission request) started meanwhile is passed over
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            android.content.Intent next = shadowOf(add).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                break;
            }
            if (next != null) {
                shadowOf(add).getNextStartedActivity();
                continue;
            }
            host.tap(add, entry);
            host.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, 1000);
        }
        return add;
    }

    @Test
    public void addStaffByInput() throws Exception {
        State state = host.server.state();
        // the only enterprise alice manages is taken without asking
        Activity add = openAddStaff(host.loginAs("alice", "alice123"));
        Activity input = host.await(add);
        TextView phoneTip = input.findViewById(R.id.tv_staff_item_tips);

        // a phone that is no mobile number is refused on the form
        fill(input, "Erin Ma", "1390000", "Engineering");
        input.findViewById(R.id.btn_operation).performClick();
        assertEquals(input.getString(R.string.input_not_format), phoneTip.getText().toString());
        // a phone the server already knows (bob's) is refused by the server
        ((EditText) input.findViewById(R.id.et_staff_item_phone)).setText("13800000002");
        input.findViewById(R.id.btn_operation).performClick();
        assertTrue(host.waitFor(() -> input.getString(R.string.single_staff_can_not_add).equals(ShadowToast.getTextOfLatestToast()), 10000));

        ((EditText) input.findViewById(R.id.et_staff_item_phone)).setText("13900000005");
        input.findViewById(R.id.btn_continue).performClick();
        assertTrue(host.waitFor(() -> state.userByLogin("13900000005") != null, 10000));
        // the form stays for the next one
        assertTrue(host.waitFor(() -> ((EditText) input.findViewById(R.id.et_staff_item_name)).getText().length() == 0, 5000));
        fill(input, "Finn Ho", "13900000006", "Sales");
        host.screenshot(input, "account-add-staff");
        input.findViewById(R.id.btn_operation).performClick();
        assertTrue(host.waitFor(input::isFinishing, 10000));
        assertEquals(input.getString(R.string.staff_opt_add_success), ShadowToast.getTextOfLatestToast());

        State.User erin = state.userByLogin("13900000005");
        State.User finn = state.userByLogin("13900000006");
        assertEquals("Erin Ma", erin.name);
        assertEquals(1001, erin.enterprise);
        assertEquals(2003, erin.dept);
        assertEquals("Finn Ho", finn.name);
        assertEquals(2002, finn.dept);
    }

    /** Main screen → my → owned enterprises → manage → staff management. */
    private Activity openManagement() throws Exception {
        main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvOwnedBusiness);
        Activity enterprises = host.await(main);
        RecyclerView list = enterprises.findViewById(R.id.rl_enterprise);
        assertTrue(host.waitFor(() -> list.getChildCount() == 1, 5000));
        list.getChildAt(0).findViewById(R.id.btn_operate).performClick();
        return host.await(enterprises);
    }

    /** Staff management → the list of staff → Bob's info, once his rows (his department) have come. */
    private Activity openBob(Activity staff) {
        assertTrue(host.waitFor(() -> Screen.shows(staff, "Bob Li") && Screen.shows(staff, "Carol Wu"), 10000));
        Screen.tap(host, staff, "Bob Li");
        Activity info = host.await(staff);
        assertTrue(host.waitFor(() -> Screen.shows(info, "Engineering"), 10000));
        return info;
    }

    @Test
    public void listAndDeleteStaff() throws Exception {
        State.User bob = host.server.state().user(10002);
        Activity management = openManagement();
        management.findViewById(R.id.cvStaffMgr).performClick();
        Activity staff = host.await(management);
        Activity info = openBob(staff);
        host.screenshot(staff, "account-staff-list");
        shadowOf(info).clickMenuItem(R.id.item_first);
        Screen.tapDialog(host, "Delete");
        assertTrue(host.waitFor(info::isFinishing, 10000));
        assertEquals(0, bob.enterprise);
        assertTrue(host.waitFor(() -> !Screen.shows(staff, "Bob Li"), 10000));
        assertEquals(1001, host.server.state().user(10003).enterprise);
    }

    @Test
    public void editStaffInfo() throws Exception {
        Activity management = openManagement();
        management.findViewById(R.id.cvStaffMgr).performClick();
        Activity staff = host.await(management);
        Activity info = openBob(staff);
        // the form opens with the name the staff-name row holds: tapped once the row shows it
        View nameRow = info.findViewById(R.id.cvStaffName);
        assertTrue(host.waitFor(() -> Screen.texts(nameRow).contains("Bob Li"), 10000));
        // a message from bob updates his info without enterprise rows: the name in the enterprise stays
        imserver.Chat.inject(host.server, 0, 10002, 10001, "see the plan");
        android.app.NotificationManager nm = host.app.getSystemService(android.app.NotificationManager.class);
        assertTrue(host.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000));
        assertTrue(host.waitFor(() -> Screen.texts(nameRow).contains("Bob Li") && nameRow.performClick(), 10000));
        Activity edit = host.await(info);
        EditText name = edit.findViewById(R.id.et_nick_name);
        name.setText("Bob Li-Ma");
        shadowOf(edit).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("Bob Li-Ma", host.server.state().user(10002).name);
        shadowOf(edit).clickMenuItem(android.R.id.home);
        Activity again = host.await(info); // his info, drawn again

        // his gender, kept by the server
        again.findViewById(R.id.cvGender).performClick();
        Activity gender = host.await(again);
        gender.findViewById(R.id.rl_gender_woman).performClick();
        shadowOf(gender).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> host.server.state().user(10002).sex == 1, 10000));
        shadowOf(gender).clickMenuItem(android.R.id.home);

        // his job, picked from the enterprise's jobs, kept by the server and shown in his Job row
        CommonViewRL jobRow = again.findViewById(R.id.cvJob);
        jobRow.performClick();
        Activity job = host.await(again);
        assertTrue(host.waitFor(() -> Screen.shows(job, "Sales Manager") && Screen.shows(job, "Accountant"), 10000));
        Screen.tap(host, job, "Engineer");
        shadowOf(job).clickMenuItem(R.id.item_first);
        imserver.Account.AccountState kept = host.server.state().area(imserver.Account.AccountState.class, imserver.Account.AccountState::new);
        assertTrue(host.waitFor(() -> kept.cards.containsKey(10002) && "Engineer".equals(kept.cards.get(10002).job), 10000));
        assertTrue(host.waitFor(() -> { host.comeBack(again); return "Engineer".equals(jobRow.getRightContent()); }, 10000));
        // his work phone: the row shows the server's value when the page is drawn again
        CommonViewRL phone = again.findViewById(R.id.cvWorkingPhone);
        phone.performClick();
        Activity phoneEdit = host.await(again);
        ((EditText) phoneEdit.findViewById(R.id.et_nick_name)).setText("020-5550188");
        shadowOf(phoneEdit).clickMenuItem(R.id.item_first);
        shadowOf(phoneEdit).clickMenuItem(android.R.id.home);
        assertTrue(host.waitFor(() -> { host.comeBack(again); return "020-5550188".equals(phone.getRightContent()); }, 10000));
        // his department: none picked is refused by the server, then moved from Engineering to Sales
        CommonViewRL department = again.findViewById(R.id.cvDepartment);
        department.performClick();
        Activity pick = host.await(again);
        assertTrue(host.waitFor(() -> Screen.shows(pick, "Sales"), 10000));
        Screen.tap(host, pick, "Engineering");
        shadowOf(pick).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> "No such department".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(host.waitFor(() -> { host.comeBack(again); return "Engineering".equals(department.getRightContent()); }, 10000));
        department.performClick();
        Activity pick2 = host.await(again);
        assertTrue(host.waitFor(() -> Screen.shows(pick2, "Sales"), 10000));
        Screen.tap(host, pick2, "Engineering");
        Screen.tap(host, pick2, "Sales");
        shadowOf(pick2).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> { host.comeBack(again); return "Sales".equals(department.getRightContent()); }, 10000));
        assertEquals(2002, host.server.state().user(10002).dept);
        // Sales' group welcomes him: its line on Alice's chats (she is in Sales)
        host.tap(main, R.id.rlRecently);
        String welcome = main.getString(R.string.welcome_to_join_corp_group, "Bob Li-Ma");
        boolean welcomed = host.waitFor(() -> Screen.texts(main).stream().anyMatch(t -> t.endsWith(welcome)), 10000);
        host.screenshot(main, "account-staff-department-welcome");
        assertTrue(Screen.texts(main).toString(), welcomed);
        // his ID row: the digit id the server keeps for him
        assertEquals("80010002", ((CommonViewRL) again.findViewById(R.id.cvZallaRixYunId)).getRightContent());
        host.screenshot(again, "account-staff-info");
        // back to the staff list, as a user leaves
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(host.waitFor(() -> edit.isFinishing() && gender.isFinishing() && again.isFinishing(), 5000));
    }

    @Test
    public void resendActivation() throws Exception {
        Activity add = openAddStaff(host.loginAs("alice", "alice123"));
        Activity input = host.await(add);
        fill(input, "Erin Ma", "13900000005", "Engineering");
        input.findViewById(R.id.btn_operation).performClick();
        assertTrue(host.waitFor(input::isFinishing, 10000));

        host.tap(add, R.id.cvStaffVerify);
        // a screen asked for by a repeated tap above is passed over, as a user goes back from it
        Activity next = host.await(add);
        while (!(next instanceof com.norraVik.activity.addStaff.ActivateStaffActivity)) {
            next = host.await(add);
        }
        Activity activate = next;
        assertTrue(host.waitFor(() -> Screen.shows(activate, "Erin Ma"), 10000));
        android.view.View resend = activate.findViewById(R.id.btn_resend);
        resend.performClick();
        // every one not activated has been sent the activation: the button rests
        assertTrue(host.waitFor(() -> !resend.isClickable(), 10000));
        host.screenshot(activate, "account-activate-staff");
    }

    /** Contacts → add → from the phone's contacts: two people picked and added, each to a department. */
    @Test
    public void importStaffFromContacts() throws Exception {
        PhoneBook.rows = new String[][] {{"Gil Wen", "139 0000 0007"}, {"Hana Lu", "+8613900000008"}, {"Bob Li", "13800000002"}};
        org.robolectric.Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        Activity importer = host.await(openAdd(host.loginAs("alice", "alice123"), R.id.cvAddStaffFromContacts));
        assertTrue(host.waitFor(() -> Screen.shows(importer, "Gil Wen") && Screen.shows(importer, "Hana Lu"), 10000));
        Screen.click(importer, "Gil Wen");
        Screen.click(importer, "Hana Lu");
        shadowOf(importer).clickMenuItem(R.id.item_first);
        Activity input = host.await(importer);
        // the numbers come as the phone book wrote them, made plain
        assertTrue(Screen.shows(input, "13900000007") && Screen.shows(input, "13900000008"));
        // no department given yet: refused on the form
        shadowOf(input).clickMenuItem(R.id.item_first);
        assertEquals(input.getString(R.string.select_member_department), ShadowToast.getTextOfLatestToast());
        android.widget.ListView rows = input.findViewById(R.id.add_staff_list);
        String[] departments = {"Engineering", "Sales"};
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(i).findViewById(R.id.rl_staff_item_department).performClick();
            Screen.tap(host, input, departments[i]);
            shadowOf(input).clickMenuItem(R.id.item_first);
        }
        shadowOf(input).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(input::isFinishing, 10000));
        State.User gil = host.server.state().userByLogin("13900000007");
        State.User hana = host.server.state().userByLogin("13900000008");
        assertEquals("Gil Wen", gil.name);
        assertEquals(2003, gil.dept);
        assertEquals("Hana Lu", hana.name);
        assertEquals(2002, hana.dept);
    }

    /** The phone's contacts: a name and a number a row. */
    public static class PhoneBook extends android.content.ContentProvider {
        static String[][] rows;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Contacts → add → invite staff: the server's invitation goes out by SMS, shows as the enterprise's QR card, is shared to WeChat and QQ. */
    @Test
    public void inviteBySmsQrCodeAndShare() throws Exception {
        Activity invite = host.await(openAdd(host.loginAs("alice", "alice123"), R.id.cvAddStaffInvite));
        host.screenshot(invite, "account-invite-staff");
        String link = "https://app.chatservice.example/invite.html?code=";
        // no WeChat on the phone: refused before anything is asked
        invite.findViewById(R.id.rl_invite_wechat).performClick();
        assertEquals(invite.getString(R.string.wechat_is_not_install), ShadowToast.getTextOfLatestToast());
        // the SMS waits for the server's invitation, then goes to the phone's SMS app with the link
        invite.findViewById(R.id.rl_invite_sms).performClick();
        assertTrue(host.waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null, 10000));
        android.content.Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains(link));
        invite.findViewById(R.id.rl_invite_qr).performClick();
        Activity qr = host.await(invite);
        assertEquals("Acme Trading Co.", ((TextView) qr.findViewById(R.id.tv_company_name)).getText().toString());
        android.widget.ImageView code = qr.findViewById(R.id.iv_qr);
        assertTrue(code.isShown() && code.getDrawable() != null);
        assertTrue(((TextView) qr.findViewById(R.id.tv_deadline)).getText().toString().contains("月"));
        host.screenshot(qr, "account-invite-qr");
        // saved to the phone from the screen's menu
        shadowOf(qr).clickMenuItem(R.id.item_first);
        host.clickText(shadowOf(host.app).getLatestPopupWindow().getContentView(), qr.getString(R.string.save_to_phone));
        assertEquals(qr.getString(R.string.copy_success2), ShadowToast.getTextOfLatestToast());
        // shared as an image to WeChat, once it is installed
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(qr.getPackageManager()).installPackage(wechat);
        shadowOf(qr).clickMenuItem(R.id.item_first);
        host.clickText(shadowOf(host.app).getLatestPopupWindow().getContentView(), qr.getString(R.string.share_to_wechat_friend));
        android.content.Intent send = shadowOf(qr).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        assertTrue(send.getParcelableExtra(android.content.Intent.EXTRA_STREAM) != null);
        // and to a QQ friend: the saved code's picture is handed to QQ
        shadowOf(qr).clickMenuItem(R.id.item_first);
        host.clickText(shadowOf(host.app).getLatestPopupWindow().getContentView(), qr.getString(R.string.share_to_qq_friend));
        assertEquals(5, com.tencent.tauth.Tencent.lastShareParams.getInt("req_type"));
        assertTrue(new java.io.File(com.tencent.tauth.Tencent.lastShareParams.getString("imageLocalUrl")).length() > 0);
        // the same invitation again: the link is copied at once, without asking the server again
        invite.findViewById(R.id.rl_invite_link).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) invite.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().contains(link));
        // the link shared to a WeChat friend (installed now) and to QQ
        invite.findViewById(R.id.rl_invite_wechat).performClick();
        assertTrue(((com.tencent.mm.sdk.openapi.SendMessageToWX.Req) com.tencent.mm.sdk.openapi.WXAPIFactory.lastRequest).message.mediaObject.webpageUrl.contains(link));
        invite.findViewById(R.id.rl_invite_qq).performClick();
        assertTrue(com.tencent.tauth.Tencent.lastShareParams.getString("targetUrl").contains(link));
    }

    /** dave scans alice's invite QR code: the enterprise's page opens, where he applies to join. */
    @Test
    public void scanTheInviteQrCode() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity invite = host.await(openAdd(main, R.id.cvAddStaffInvite));
        invite.findViewById(R.id.rl_invite_qr).performClick();
        String code = com.norraVik.view.QrCardJobsTest.read(host.await(invite).findViewById(R.id.iv_qr));
        host.comeBack(main);
        host.logOut(main);
        Activity personal = host.loginAs("dave", "dave123");
        host.tap(personal, R.id.btn_skip);
        Activity scan = com.norraVik.AppTabUser.openScanner(host, host.await(personal));
        com.norraVik.AppTabUser.showToCamera(scan, code);
        Activity join = host.await(scan);
        assertTrue(host.waitFor(() -> Screen.shows(join, "Acme Trading Co."), 5000));
        assertTrue(join.findViewById(R.id.btn_apply).isShown());
        host.screenshot(join, "account-invite-scanned");
    }

    /** Departments: create one under the root, rename it, delete it, from department management. */
    @Test
    public void manageDepartments() throws Exception {
        State state = host.server.state();
        Activity management = openManagement();
        management.findViewById(R.id.cvDepartMgr).performClick();
        Activity depts = host.await(management);
        assertTrue(host.waitFor(() -> Screen.shows(depts, "Engineering"), 10000));
        shadowOf(depts).clickMenuItem(R.id.item_first);
        Activity create = host.await(depts);
        create.findViewById(R.id.cvDepartName).performClick();
        Activity name = host.await(create);
        ((EditText) name.findViewById(R.id.et_nick_name)).setText("Support");
        shadowOf(name).clickMenuItem(R.id.item_first);
        host.comeBack(create);
        // no parent department yet: refused on the form
        create.findViewById(R.id.btn_create_depart).performClick();
        assertEquals(create.getString(R.string.please_select_parent_depart), ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.cvDepartParent).performClick();
        Activity parent = host.await(create);
        Screen.tap(host, parent, "Acme Trading Co.");
        shadowOf(parent).clickMenuItem(R.id.item_first);
        host.comeBack(create);
        create.findViewById(R.id.btn_create_depart).performClick();
        assertTrue(host.waitFor(create::isFinishing, 10000));
        // the list is drawn again when the screen shows, as when a user comes back to it
        assertTrue(host.waitFor(() -> { host.comeBack(depts); return Screen.shows(depts, "Support"); }, 10000));
        State.Dept support = state.deptsOf(1001).get(3);
        assertEquals(2001, support.parent);

        Screen.click(depts, "Support");
        Activity info = host.await(depts);
        assertTrue(host.waitFor(() -> Screen.shows(info, "Acme Trading Co."), 10000));
        info.findViewById(R.id.rl_depart_name).performClick();
        Activity rename = host.await(info);
        ((EditText) rename.findViewById(R.id.et_nick_name)).setText("Helpdesk");
        shadowOf(rename).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(rename::isFinishing, 10000));
        assertEquals("Helpdesk", support.name);
        assertTrue(host.waitFor(() -> { host.comeBack(info); return Screen.shows(info, "Helpdesk"); }, 10000));

        info.findViewById(R.id.btn_delete_depart).performClick();
        Screen.tapDialog(host, info.getString(R.string.confirm));
        assertTrue(host.waitFor(info::isFinishing, 10000));
        assertEquals(null, state.dept(support.id));
        assertTrue(host.waitFor(() -> { host.comeBack(depts); return !Screen.shows(depts, "Helpdesk") && Screen.shows(depts, "Sales"); }, 10000));
        host.screenshot(depts, "account-departments");
    }

}
