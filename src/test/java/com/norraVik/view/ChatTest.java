package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.viewData.ImageViewData;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zallarix.iminc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import imserver.Chat;
import imserver.State;

/** One-to-one chat from the start: alice logs in, opens bob from her contacts and talks with him. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    static final int ALICE = 10001, BOB = 10002;

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs alice in and opens the chat with uid from the contacts tab, as she would. */
    static Activity openChat(AppHost host, int uid) {
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 3000);
        return openChatFrom(host, main, uid);
    }

    /** From the main screen: the contacts tab, then the contact's row. */
    public static Activity openChatFrom(AppHost host, Activity main, int uid) {
        main.findViewById(R.id.rlContact).performClick();
        ExpandableListView list = main.findViewById(R.id.friend_pull_rec);
        ExpandableListAdapter contacts = list.getExpandableListAdapter();
        String key = "0&" + uid;
        int[] at = {-1, -1};
        assertTrue("contact " + uid + " listed", host.waitFor(() -> {
            for (int g = 0; g < contacts.getGroupCount(); g++) {
                for (int c = 0; c < contacts.getChildrenCount(g); c++) {
                    if (key.equals(((ImageViewData) contacts.getChild(g, c)).getKey())) {
                        at[0] = g;
                        at[1] = c;
                        return true;
                    }
                }
            }
            return false;
        }, 20000));
        list.expandGroup(at[0]);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
        Activity chat = host.await(main);
        host.waitFor(() -> false, 1000);
        return chat;
    }

    /** The texts the chat list shows at its end (the user scrolls down to the newest), top to bottom. */
    static List<String> newestTexts(Activity chat) {
        return textsFrom(chat, ((ExpandableListView) chat.findViewById(R.id.rec_pull_list)).getCount() - 1);
    }

    /** The texts the chat list shows, top to bottom, once the user has scrolled to this row. */
    static List<String> textsFrom(Activity chat, int row) {
        ExpandableListView list = chat.findViewById(R.id.rec_pull_list);
        list.setSelection(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return shownTexts(chat);
    }

    /** The texts the chat list shows, top to bottom. */
    static List<String> shownTexts(Activity chat) {
        List<String> texts = new ArrayList<>();
        collect(chat.findViewById(R.id.rec_pull_list), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The row text of the chat list that shows this text (the user scrolls to the newest first). */
    static TextView rowText(Activity chat, String text) {
        newestTexts(chat);
        return find(chat.findViewById(R.id.rec_pull_list), text);
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Picks the entry with this label in the dialog on top (a menu or a question). */
    static void choose(AppHost host, String label) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        TextView t = find(decor, label);
        assertTrue("dialog offers " + label + ": " + texts(decor), t != null);
        View v = t;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.waitFor(() -> false, 300);
    }

    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        collect(v, texts);
        return texts;
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_msg)).setText(text);
        chat.findViewById(R.id.record_button).performClick();
    }

    /** The chat holds the message with this text as sent: the server's answer came back (its long-press menu depends on it). */
    static boolean sent(Activity chat, String text) {
        return holds(chat, text, com.norraVik.chatMsg.ChatMsg.MSG_SEND_STATE_SUCCESS);
    }

    /** The chat holds the message with this text in this send state. */
    static boolean holds(Activity chat, String text, int state) {
        com.norraVik.chatMsg.GroupedMsgList list = ((com.norraVik.activity.BaseActivity) chat).getMainApp().getChatMsgMgr().getCurrentChatData();
        for (int g = 0; list != null && g < list.getGroupCount(); g++) {
            for (int i = 0; i < list.getGroup(g).getCount(); i++) {
                com.norraVik.viewData.ChatMsgViewData m = list.getGroup(g).getItemAt(i);
                if (m != null && text.equals(m.getRawText()) && m.getSendState() == state) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> serverTexts(AppHost host, int from, int to) {
        List<String> texts = new ArrayList<>();
        for (State.Message m : host.server.state().messages()) {
            if (m.chatType == 0 && m.from == from && m.to == to) {
                texts.add(Chat.textOf(m.raw));
            }
        }
        return texts;
    }

    /** A message that opens with a link of the app's own host and names it again: the repeated link starts its own line. */
    @Test
    public void aRepeatedLinkStartsOnItsOwnLine() throws Exception {
        Activity chat = openChat(host, BOB);
        type(chat, "http://s.vendor.example/plan or http://s.vendor.example/plan");
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, BOB).size() == 1, 10000));
        assertEquals("http://s.vendor.example/plan or \nhttp://s.vendor.example/plan", serverTexts(host, ALICE, BOB).get(0));
    }

    /** Bob has Alice on his blacklist: her message to him is refused, marked failed with the server's reason, and not relayed. */
    @Test
    public void aBlacklistedFriendsMessageIsRefused() throws Exception {
        host.server.state().user(BOB).blacklist.add(ALICE);
        Activity chat = openChat(host, BOB);
        type(chat, "are you there?");
        assertTrue(host.waitFor(() -> holds(chat, "are you there?", com.norraVik.chatMsg.ChatMsg.MSG_SEND_STATE_FAIL), 5000));
        assertEquals("You are on this user's blacklist", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(serverTexts(host, ALICE, BOB).isEmpty());
        host.screenshot(chat, "chat-refused-blacklist");
    }

    @Test
    public void messagesGoBothWays() throws Exception {
        Activity chat = openChat(host, BOB);
        // bob writes while alice has the chat open
        String his = "hi alice, call 13800138000 or see http://acme.example/Plan today";
        Chat.inject(host.server, 0, BOB, ALICE, his);
        assertTrue(host.waitFor(() -> newestTexts(chat).contains(his), 10000));

        // the input counts whole seconds of the app's clock: both sends go early in one second
        host.waitFor(() -> com.norraVik.misc.TimeUtil.getElapsedMillis() % 1000 < 300, 2000);
        type(chat, "hello bob");
        // a second message within the same second is held back
        type(chat, "too fast");
        assertEquals(chat.getString(R.string.please_slow_send_speed), ShadowToast.getTextOfLatestToast());
        // what was held back stays in the input, to be sent again
        assertEquals("too fast", ((EditText) chat.findViewById(R.id.edit_msg)).getText().toString());
        host.waitFor(() -> false, 1100);
        type(chat, "the plan is at http://acme.example/plan");
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, BOB).size() == 2, 10000));
        assertEquals(List.of("hello bob", "the plan is at http://acme.example/plan"), serverTexts(host, ALICE, BOB));
        assertTrue(host.waitFor(() -> newestTexts(chat).contains("the plan is at http://acme.example/plan"), 5000));
        assertTrue(newestTexts(chat).contains("hello bob"));
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_msg)).getText().toString());
        host.screenshot(chat, "chat-1-both-ways");
        // the toolbar's title names the peer
        TextView title = Screen.text(chat.findViewById(R.id.toolbar), "Bob Li");
        assertTrue(title != null && title.getWidth() > 0);

        // a finger held on his link: the message's menu offers the link to copy
        holdOn(host, rowText(chat, his), "acme.example");
        choose(host, chat.getString(R.string.copy_link));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("http://acme.example/Plan", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // his number, tapped: copied from its menu; his link, tapped: opened in the app's browser
        tapSpan(rowText(chat, his), com.norraVik.chatMsg.span.NumberSpan.class);
        assertTrue(ChatMsgActionsTest.dialogSays("13800138000 may be a phone number"));
        host.screenshot(chat, "chat-number-menu");
        choose(host, chat.getString(R.string.copy_the_phone_number));
        assertEquals("13800138000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // called: with no SIM the app says it finds no phone, with one it dials; saved to the phone's contacts as a new one
        simState(chat, android.telephony.TelephonyManager.SIM_STATE_ABSENT);
        tapSpan(rowText(chat, his), com.norraVik.chatMsg.span.NumberSpan.class);
        choose(host, chat.getString(R.string.make_a_phone_call));
        assertEquals(chat.getString(R.string.fail_to_find_phone_call_app), ShadowToast.getTextOfLatestToast());
        simState(chat, android.telephony.TelephonyManager.SIM_STATE_READY);
        tapSpan(rowText(chat, his), com.norraVik.chatMsg.span.NumberSpan.class);
        choose(host, chat.getString(R.string.make_a_phone_call));
        assertEquals("tel:13800138000", org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity().getDataString());
        tapSpan(rowText(chat, his), com.norraVik.chatMsg.span.NumberSpan.class);
        choose(host, chat.getString(R.string.save_to_phone_contact));
        choose(host, chat.getString(R.string.create_new_contact));
        assertEquals("13800138000", org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity().getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
        tapSpan(rowText(chat, his), com.norraVik.chatMsg.span.WebUrlSpan.class);
        Activity page = host.await(chat);
        assertEquals("http://acme.example/Plan", page.getIntent().getStringExtra("web_url"));
        // the page shared from the browser's third button to a WeChat friend, then to QQ (not installed: it says so)
        ShareJobsTest.install("com.tencent.mm");
        AppTabUser.tapMenu(page, R.id.item_third);
        Screen.tap(host, AppTabUser::popup, page.getString(R.string.wechat_friend));
        assertEquals("http://acme.example/Plan", ((SendMessageToWX.Req) WXAPIFactory.lastRequest).message.mediaObject.webpageUrl);
        AppTabUser.tapMenu(page, R.id.item_third);
        Screen.tap(host, AppTabUser::popup, page.getString(R.string.qq_friend));
        assertEquals("http://acme.example/Plan", Tencent.lastShareParams.getString("targetUrl"));
    }

    static void simState(Activity chat, int state) {
        for (android.content.Context c : new android.content.Context[] {chat, chat.getApplicationContext()}) {
            org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) c.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimState(state);
        }
    }

    /** A finger held on this part of the row's text until a menu comes up (which takes the touch from the row). */
    static void holdOn(AppHost host, TextView row, String part) {
        int at = row.getText().toString().indexOf(part) + 1;
        android.text.Layout layout = row.getLayout();
        int line = layout.getLineForOffset(at);
        float x = layout.getPrimaryHorizontal(at) + row.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + row.getTotalPaddingTop();
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(host.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
    }

    /** A tap on the row's span of this kind, as the text's touch handling passes it on. */
    static void tapSpan(TextView row, Class<? extends android.text.style.ClickableSpan> kind) {
        android.text.Spanned text = (android.text.Spanned) row.getText();
        text.getSpans(0, text.length(), kind)[0].onClick(row);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** A finger drags the list down from its top, as to see older messages. */
    static void dragDown(AppHost host, View list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 160, 20, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, 160, 20 + i * 60, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, 160, 1220, 0));
        host.waitFor(() -> false, 300);
    }

    @Test
    public void historyComesFromTheServerAndOlderOnPullDown() throws Exception {
        Activity chat = openChat(host, BOB);
        // the ten newest messages the server holds from before
        assertTrue(host.waitFor(() -> shownTexts(chat).contains("Sure, see you at noon"), 10000));
        assertTrue(shownTexts(chat).toString(), shownTexts(chat).contains("Tracking number TRK-558801"));
        assertTrue(!shownTexts(chat).contains("Morning Alice, the Harbour Road order shipped today"));
        host.screenshot(chat, "chat-2-history");
        View list = chat.findViewById(R.id.rec_pull_list);
        for (int i = 0; i < 3 && !shownTexts(chat).contains("Morning Alice, the Harbour Road order shipped today"); i++) {
            dragDown(host, list);
            host.waitFor(() -> shownTexts(chat).contains("Morning Alice, the Harbour Road order shipped today"), 3000);
        }
        assertTrue(shownTexts(chat).toString(), shownTexts(chat).contains("Morning Alice, the Harbour Road order shipped today"));
        host.screenshot(chat, "chat-3-older-history");
    }

    /** The back key, as a user presses it; returns the screen the app goes to. */
    static Activity back(AppHost host, Activity from) {
        from.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        from.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // the screen that goes is paused, as the system does
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
        return host.await(from);
    }

    @Test
    public void eachChatKeepsItsDraft() throws Exception {
        Activity chat = openChat(host, BOB);
        EditText input = chat.findViewById(R.id.edit_msg);
        input.setText("call the courier about TRK-558801");
        Activity main = back(host, chat);
        // another chat starts with an empty input
        Activity dave = openChatFrom(host, main, 10004);
        assertEquals("", ((EditText) dave.findViewById(R.id.edit_msg)).getText().toString());
        main = back(host, dave);
        Activity again = openChatFrom(host, main, BOB);
        EditText restored = again.findViewById(R.id.edit_msg);
        assertTrue(host.waitFor(() -> restored.getText().toString().equals("call the courier about TRK-558801"), 5000));
        host.screenshot(again, "chat-4-draft");
        // nothing of it went to bob
        assertTrue(serverTexts(host, ALICE, BOB).isEmpty());
    }

    /** The chat's details, from the chat screen's menu. */
    static Activity details(AppHost host, Activity chat) {
        org.robolectric.Shadows.shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity detail = host.await(chat);
        host.waitFor(() -> false, 500);
        return detail;
    }

    /** The mark shows this drawable (check or uncheck). */
    static boolean shows(Activity detail, int drawable) {
        android.widget.ImageView mark = detail.findViewById(R.id.ib_key_attention);
        return org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void markBobForSpecialAttention() throws Exception {
        Activity chat = openChat(host, BOB);
        Activity detail = details(host, chat);
        java.util.Map<Integer, java.util.Set<String>> pushed = imserver.ChatJobs.chatState(host.server.state()).pushed;
        // a colleague is not marked until she asks for it
        assertTrue(shows(detail, R.drawable.uncheck));
        detail.findViewById(R.id.rl_key_attention).performClick();
        assertTrue(host.waitFor(() -> shows(detail, R.drawable.check), 10000));
        assertEquals(java.util.Set.of("1:" + BOB), pushed.get(ALICE));
        host.screenshot(detail, "chat-5-special-attention");
        // the chat keeps the mark: its details show it again
        Activity again = details(host, back(host, detail));
        assertTrue(shows(again, R.drawable.check));
        again.findViewById(R.id.rl_key_attention).performClick();
        assertTrue(host.waitFor(() -> shows(again, R.drawable.uncheck), 10000));
        assertTrue(pushed.get(ALICE).isEmpty());
    }

    @Test
    public void eachChatSettingsRowIsLabelledAndTappable() throws Exception {
        Activity detail = details(host, openChat(host, BOB));
        assertTrue(host.waitFor(() -> Screen.shows(detail, "Bob Li"), 10000));
        host.screenshot(detail, "chat-8-settings");
        // the head, search, pictures and files rows each open their screen
        String[][] rows = {{"Bob Li", "FriendDetailActivity"}, {"Search chat", "SearchChatMsgActivity"},
                {"Chat images", "ChatImageActivity"}, {"Offline file", "WebFileListActivity"}};
        for (String[] row : rows) {
            assertTrue(row[0], Screen.text(detail.getWindow().getDecorView(), row[0]).getHeight() > 0);
            Screen.click(detail, row[0]);
            assertTrue(row[0], org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName().endsWith("." + row[1]));
        }
        // pinned by its row, on the recent list's record
        Screen.click(detail, detail.getString(R.string.setting_top));
        assertTrue(host.waitFor(() -> List.of("0:" + BOB).equals(imserver.Recent.of(host.server.state()).pinsOf(ALICE)), 10000));
        Screen.click(detail, detail.getString(R.string.more_attention));
        assertTrue(host.waitFor(() -> shows(detail, R.drawable.check), 10000));
        host.screenshot(detail, "chat-9-settings-marked");
        Screen.click(detail, detail.getString(R.string.delete_all));
        assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.dialog()).contains(
                String.format(detail.getString(R.string.confirm_delete_chat_object_all_msg), "Bob Li")), 5000));
        // a question, with no progress of anything under it
        assertTrue(Screen.texts(Screen.dialog()).toString(), !Screen.texts(Screen.dialog()).contains("0%"));
        Screen.tapDialog(host, detail.getString(R.string.delete_all));
        assertTrue(host.waitFor(() -> imserver.ChatJobs.chatState(host.server.state()).clearedUpTo
                .getOrDefault(ALICE, java.util.Map.of()).containsKey("0:" + BOB), 5000));
        com.norraVik.core.MainApp app = ((com.norraVik.activity.BaseActivity) detail).getMainApp();
        Screen.click(detail, detail.getString(R.string.create_disgroup));
        assertTrue(host.waitFor(() -> app.getRealtimeState() != com.norraVik.widget.ccenum.BooleanExtended.UNDEFINE, 5000));
        Screen.click(detail, detail.getString(R.string.create_disgroup));
        assertEquals(com.norraVik.activity.SelectMemberActivity.class, host.await(detail).getClass());
    }

    @Test
    public void makeAGroupWithBobFromTheChatSettings() throws Exception {
        Activity detail = details(host, openChat(host, BOB));
        assertTrue(host.waitFor(() -> Screen.shows(detail, "Bob Li"), 10000));
        // a discussion group with bob: the first tap asks whether she may, bob comes picked
        View create = detail.findViewById(R.id.rl_create_discuss_group);
        create.performClick();
        Activity pick = host.follow(detail);
        if (pick == null) {
            assertTrue(host.waitFor(() -> ((com.norraVik.activity.BaseActivity) detail).getMainApp().getRealtimeState() != com.norraVik.widget.ccenum.BooleanExtended.UNDEFINE, 5000));
            create.performClick();
            pick = host.await(detail);
        }
        // bob alone is too few
        pick.findViewById(R.id.confirm_btn).performClick();
        assertEquals(pick.getString(R.string.metion_member_not_enough), ShadowToast.getTextOfLatestToast());
        pick.findViewById(R.id.rl_friend_sp).performClick();
        Screen.tap(host, pick, "My friends");
        Activity picker = pick;
        assertTrue(host.waitFor(() -> Screen.shows(picker, "Dave Zhou"), 5000));
        Screen.tap(host, pick, "Dave Zhou");
        pick.findViewById(R.id.confirm_btn).performClick();
        assertEquals(com.norraVik.activity.ChatActivity.class, host.await(pick).getClass());
        assertEquals(java.util.Set.of(ALICE, BOB, 10004), java.util.Set.copyOf(imserver.Groups.of(host.server.state()).disGroups.values().iterator().next().members));
    }

    @Test
    public void manyUnreadOpenWithANewMessagesHint() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 3000);
        // bob writes twelve lines while alice is on her chats
        for (int i = 1; i <= 12; i++) {
            Chat.inject(host.server, 0, BOB, ALICE, "crate " + i + " unloaded");
        }
        assertTrue(host.waitFor(() -> Screen.shows(main, "12"), 10000));
        Activity chat = openChatFrom(host, main, BOB);
        TextView hint = chat.findViewById(R.id.hint_not_read_msg);
        assertTrue(host.waitFor(hint::isShown, 10000));
        assertEquals(String.format(chat.getString(R.string.have_n_new_msg), 12), hint.getText().toString());
        host.screenshot(chat, "chat-6-new-messages-hint");
        hint.performClick();
        assertTrue(host.waitFor(() -> !hint.isShown(), 10000));
        // up at the first of them, the divider stands over it
        String divider = chat.getString(R.string.the_msgs_above_are_history_msg);
        assertTrue(host.waitFor(() -> {
            List<String> texts = textsFrom(chat, 0);
            int at = texts.indexOf(divider);
            return at >= 0 && texts.subList(at + 1, at + 3).equals(List.of("crate 1 unloaded", "crate 2 unloaded"));
        }, 5000));
        host.screenshot(chat, "chat-7-unread-divider");
        // dave writes twice meanwhile: the back button counts what waits in her other chats
        Chat.inject(host.server, 0, 10004, ALICE, "are you free at 4?");
        Chat.inject(host.server, 0, 10004, ALICE, "or at 5?");
        TextView waiting = chat.findViewById(R.id.toolbar_left_redbg_textview);
        assertTrue(host.waitFor(() -> waiting.isShown() && waiting.getText().toString().equals("2"), 10000));
    }
}
