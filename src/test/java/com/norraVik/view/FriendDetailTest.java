package com.norraVik.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.norraVik.AppHost;
import com.norraVik.DeviceMediaStore;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import imserver.Contacts;
import imserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A friend's profile from the company directory: remark, friend group and blacklist; the server keeps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class FriendDetailTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void remarkMoveToNewGroupAndBlacklist() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");

        Screen.click(detail, "Remark info");
        Activity remark = host.await(detail);
        host.waitFor(() -> false, 500);
        ((EditText) remark.findViewById(R.id.modifyRemarkNameEt)).setText("Bobby");
        ((EditText) remark.findViewById(R.id.modifyRemarkInfoEt)).setText("Met at the fair");
        remark.findViewById(R.id.item_first).performClick();
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.shows(detail, "Bobby"), 5000));

        Screen.click(detail, "Friend group");
        Activity groups = host.await(detail);
        host.waitFor(() -> false, 500);
        groups.findViewById(R.id.item_first).performClick();
        ((EditText) Screen.dialog().findViewById(R.id.et_content)).setText("Clients");
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Clients"), 5000));
        Screen.tap(host, groups, "Clients");
        State st = host.server.state();
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                Contacts.ContactsState cs = Contacts.of(st);
                int id = cs.groupOf(st, 10001, 10002);
                return cs.groupsOf(st, 10001).stream().anyMatch(g -> g.id == id && g.name.equals("Clients"));
            }
        }, 5000));
        synchronized (st) {
            assertArrayEquals(new String[]{"Bobby", "Met at the fair", ""}, Contacts.of(st).remark(10001, 10002));
        }

        detail.findViewById(R.id.item_first).performClick();
        Activity more = host.await(detail);
        // the "adding" notice of the new group stays up for its 5 s
        assertTrue(host.waitFor(() -> Screen.dialog() == null, 8000));
        com.norraVik.widget.CommonViewRL blacklist = more.findViewById(R.id.cvAddToBlackList);
        blacklist.performClick();
        assertNotNull(Screen.text(Screen.dialog(), "Add Bob Li to the black list?"));
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> st.user(10001).blacklist.contains(10002), 5000));
        // the row and its note show it, and sharing his card is refused
        assertTrue(host.waitFor(() -> blacklist.isCheckBoxChecked() && more.findViewById(R.id.tvAddedToBlackListHint).isShown(), 5000));
        host.screenshot(more, "friend-detail-more");
        assertEquals(1, st.user(10001).blacklist.size());
        more.findViewById(R.id.cvShareNameCardToColleagues).performClick();
        assertEquals(more.getString(R.string.send_msg_fail_hint_for_black_list), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // a tap again takes him off it
        blacklist.performClick();
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !st.user(10001).blacklist.contains(10002) && !blacklist.isCheckBoxChecked(), 5000));
    }

    /** Alice adds two remark pictures for Bob from the album: they are uploaded and the server keeps both with the remark. */
    @Test
    public void remarkPictures() throws Exception {
        DeviceMediaStore.install();
        PhotoSendTest.photo("IMG_R1.jpg", 200, 200, 0xff993366);
        PhotoSendTest.photo("IMG_R2.jpg", 200, 200, 0xff339966);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");
        Screen.click(detail, "Remark info");
        Activity remark = host.await(detail);
        com.norraVik.widget.nineGrid.NineGridView pics = remark.findViewById(R.id.listGV);
        assertTrue(host.waitFor(() -> pics.getChildCount() == 1, 5000));
        pics.getChildAt(0).performClick();
        Screen.tapDialog(host, remark.getString(R.string.modify_head_icon_from_album));
        GridView grid = FootBar.cameraFolder(host, host.await(remark), 2);
        grid.getChildAt(0).findViewById(R.id.checkbox_select_item).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_select_item).performClick();
        ((Activity) grid.getContext()).findViewById(R.id.btn_send).performClick();
        host.comeBack(remark);
        assertTrue(host.waitFor(() -> pics.getChildCount() == 3, 5000));
        host.screenshot(remark, "friend-remark-pictures");
        State st = host.server.state();
        // saved once both are up (a save while they upload waits at most 10 s for them)
        assertTrue(host.waitFor(() -> st.files().stream().filter(f -> f.kind.equals("ulTempPic")).count() == 2, 30000));
        remark.findViewById(R.id.item_first).performClick();
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return Contacts.of(st).remark(10001, 10002)[2].split("\\|").length == 2;
            }
        }, 20000));
    }

    /** Alice's blacklist (Privacy settings) lists Bob and Dave; she takes Bob off it (a first try cancelled): the server drops him, Dave stays. */
    @Test
    public void removeFromTheBlacklist() throws Exception {
        State st = host.server.state();
        st.user(10001).blacklist.add(10002);
        st.user(10001).blacklist.add(10004);
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvPrivacy).performClick();
        Activity privacy = host.await(setting);
        privacy.findViewById(R.id.cvBlackList).performClick();
        Activity black = host.await(privacy);
        assertTrue(Screen.texts(black).toString(), host.waitFor(() -> Screen.shows(black, "Bob Li") && Screen.shows(black, "Dave Zhou"), 8000));
        View bob = Screen.text(black.getWindow().getDecorView(), "Bob Li");
        ((View) bob.getParent()).findViewById(R.id.tvRemove).performClick();
        Screen.dialog().findViewById(R.id.tvNegative).performClick();
        assertTrue(host.waitFor(() -> Screen.dialog() == null, 3000));
        ((View) bob.getParent()).findViewById(R.id.tvRemove).performClick();
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !st.user(10001).blacklist.contains(10002), 5000));
        assertTrue(Screen.texts(black).toString(), host.waitFor(() -> !Screen.shows(black, "Bob Li"), 5000));
        assertTrue(st.user(10001).blacklist.contains(10004) && Screen.shows(black, "Dave Zhou"));
    }

    /** Bob's profile shows his department, job, work mail and the signature he set on its first open and opens a chat with him; Alice then deletes him from it: both lose the other as a friend, Dave stays hers. */
    @Test
    public void profileThenDeleteFriend() throws Exception {
        imserver.Account.Card card = new imserver.Account.Card("Bob Li");
        card.workMail = "bob@acme.test";
        host.server.state().area(imserver.Account.AccountState.class, imserver.Account.AccountState::new).cards.put(10002, card);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");
        View dept = detail.findViewById(R.id.cvStaffDepartment);
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> dept.isShown() && Screen.texts(dept).contains("Engineering"), 5000));
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.texts(detail.findViewById(R.id.cvWorkSignature)).contains("Building things")
                && Screen.texts(detail.findViewById(R.id.cvWorkMail)).contains("bob@acme.test"), 5000));
        assertTrue(Screen.texts(detail.findViewById(R.id.cvStaffJob)).toString(), detail.findViewById(R.id.cvStaffJob).isShown());
        detail.findViewById(R.id.btn_send_msg).performClick();
        Activity chat = host.await(detail);
        assertEquals(com.norraVik.activity.ChatActivity.class, chat.getClass());
        assertTrue(host.waitFor(() -> Screen.shows(chat, "Bob Li"), 5000));
        chat.finish();
        detail.findViewById(R.id.cvDelete).performClick();
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        State st = host.server.state();
        assertTrue(host.waitFor(() -> !st.user(10001).friends.contains(10002), 5000));
        assertTrue(!st.user(10002).friends.contains(10001) && st.user(10001).friends.contains(10004));
    }

    /** From Bob's profile Alice starts a discussion group: Bob is picked already and alone is too few; with Dave the server holds the three and its chat opens. */
    @Test
    public void profileStartsADiscussionGroup() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");
        // the first tap may only ask whether she may create one
        Activity[] picked = new Activity[1];
        assertTrue(host.waitFor(() -> {
            detail.findViewById(R.id.btn_create_discuss_group).performClick();
            return (picked[0] = host.follow(detail)) != null; // follow passes over a permission request
        }, 8000));
        Activity pick = picked[0];
        pick.findViewById(R.id.confirm_btn).performClick();
        assertEquals(pick.getString(R.string.metion_member_not_enough), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        pick.findViewById(R.id.rl_friend_sp).performClick();
        Screen.tap(host, pick, "My friends");
        assertTrue(host.waitFor(() -> Screen.shows(pick, "Dave Zhou"), 5000));
        Screen.tap(host, pick, "Dave Zhou");
        pick.findViewById(R.id.confirm_btn).performClick();
        Activity chat = host.await(pick);
        assertEquals(com.norraVik.activity.ChatActivity.class, chat.getClass());
        imserver.Groups.GroupsState gs = imserver.Groups.of(host.server.state());
        assertEquals(java.util.Set.of(10001, 10002, 10004), java.util.Set.copyOf(gs.disGroups.values().iterator().next().members));
    }

    /** From Bob's profile Alice calls him (voice, picked from the call choices): the server rings Bob. */
    @Test
    public void profileCallsHim() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");
        detail.findViewById(R.id.btn_real_time_talk).performClick();
        Screen.tapDialog(host, detail.getString(R.string.real_time_call));
        assertEquals(com.norraVik.activity.realtimevoice.RTVSingleActivity.class, host.await(detail).getClass());
        imserver.AttendanceCrmCalls.AttendanceCrmCallsState office = imserver.AttendanceCrmCalls.of(host.server.state());
        assertTrue(host.waitFor(() -> {
            synchronized (office) {
                return office.calls.stream().anyMatch(c -> c.caller == 10001 && c.callee == 10002 && c.callerIn);
            }
        }, 8000));
    }

    /** Alice sets her head picture from the album: her information screen and her tab show it, small; bob opens her profile and taps her head: the preview shows her picture. */
    @Test
    public void friendSeesTheHeadPictureSet() throws Exception {
        DeviceMediaStore.install();
        PhotoSendTest.photo("IMG_H.jpg", 300, 300, 0xff336699);
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.rl_brief_intro);
        Activity info = host.await(main);
        info.findViewById(R.id.rl_head).performClick();
        Screen.tapDialog(host, info.getString(R.string.modify_head_icon_from_album));
        GridView grid = FootBar.cameraFolder(host, host.await(info), 1);
        grid.getChildAt(0).findViewById(R.id.cover).performClick();
        Activity crop = host.await((Activity) grid.getContext());
        host.waitFor(() -> false, 500);
        crop.findViewById(R.id.confim_btn).performClick();
        Activity again = host.await(crop); // the crop screen hands back to my information
        State st = host.server.state();
        assertTrue(host.waitFor(() -> st.files().stream().anyMatch(f -> f.kind.equals("ulHeadPic")), 15000));
        // the server took the picture's url as her head: the app keeps it for her account
        assertTrue(host.waitFor(() -> !com.norraVik.core.CoService.getInstance().getObjectManager().getAccount(10001).getImagePath().isEmpty(), 10000));
        assertTrue(host.waitFor(() -> shows(again.findViewById(R.id.iv_head), 0xff336699), 15000));
        host.comeBack(main);
        assertTrue(host.waitFor(() -> shows(main.findViewById(R.id.iv_head), 0xff336699), 10000));

        FootBar.signOut(host, main);
        Activity detail = Routes.colleague(host, Routes.contactsTab(host, "bob", "bob123"), "Alice Chen");
        detail.findViewById(R.id.iv_head).performClick();
        Activity preview = host.await(detail);
        android.widget.ImageView image = preview.findViewById(R.id.image);
        assertTrue(String.valueOf(image.getDrawable()), host.waitFor(() -> shows(image, 0xff336699), 10000));
        // a long press on it offers to save it: the phone keeps a copy
        assertTrue(host.waitFor(() -> image.performLongClick() && Screen.dialog() != null, 5000));
        Screen.tapDialog(host, preview.getString(R.string.save_to_phone));
        assertEquals(preview.getString(R.string.copy_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        String saved = ((com.norraVik.activity.BaseActivity) preview).getMainApp().getPathManager().getPath("U_IMAGE");
        assertEquals(1, new java.io.File(saved).list((d, n) -> n.startsWith("p")).length);
    }

    /** The view draws this colour in its middle, give or take a few steps per channel (it went through JPEG). */
    private static boolean shows(View v, int color) {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int shown = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
                + Math.abs(Color.blue(shown) - Color.blue(color)) < 20;
    }
}
