package com.norraVik.view;

import static com.norraVik.view.ChatTest.ALICE;
import static com.norraVik.view.ChatTest.BOB;
import static com.norraVik.view.ChatTest.back;
import static com.norraVik.view.ChatTest.choose;
import static com.norraVik.view.ChatTest.newestTexts;
import static com.norraVik.view.ChatTest.openChat;
import static com.norraVik.view.ChatTest.rowText;
import static com.norraVik.view.ChatTest.sent;
import static com.norraVik.view.ChatTest.serverTexts;
import static com.norraVik.view.ChatTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import imserver.Chat;
import imserver.ChatJobs;
import imserver.State;

/** What a long press on a message offers (recall, delete, read state, copy, quote, forward), history search, resend, text shared in, My computer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMsgActionsTest {
    static final int DAVE = 10004;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static int serverId(AppHost host, int from, String text) {
        for (State.Message m : host.server.state().messages()) {
            if (m.from == from && Chat.textOf(m.raw).equals(text)) {
                return m.id;
            }
        }
        return -1;
    }

    @Test
    public void recallOwnMessageAndSeeRecallNotices() throws Exception {
        Activity chat = openChat(host, BOB);
        type(chat, "meeting moved to 3pm");
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, BOB).contains("meeting moved to 3pm"), 10000));
        assertTrue(host.waitFor(() -> sent(chat, "meeting moved to 3pm") && rowText(chat, "meeting moved to 3pm") != null, 5000));

        rowText(chat, "meeting moved to 3pm").performLongClick();
        choose(host, chat.getString(R.string.recall));
        int id = serverId(host, ALICE, "meeting moved to 3pm");
        assertTrue(host.waitFor(() -> ChatJobs.chatState(host.server.state()).recalled.contains(id), 5000));
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("meeting moved to 3pm"), 5000));
        host.screenshot(chat, "actions-1-recalled");

        // bob recalls what he wrote a moment ago
        State.Message fromBob = Chat.inject(host.server, 0, BOB, ALICE, "ignore the last invoice");
        assertTrue(host.waitFor(() -> newestTexts(chat).contains("ignore the last invoice"), 10000));
        assertTrue(ChatJobs.recallAs(host.server, BOB, fromBob.id));
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("ignore the last invoice"), 5000));
        host.screenshot(chat, "actions-2-recall-notices");

        // a message from yesterday can no longer be recalled: the menu offers no recall for it
        rowText(chat, "Sure, see you at noon").performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(ChatTest.texts(menu.getWindow().getDecorView()).contains(chat.getString(R.string.recall)));
        menu.dismiss();
    }

    @Test
    public void deleteMessagesForGood() throws Exception {
        Activity chat = openChat(host, BOB);
        assertTrue(host.waitFor(() -> rowText(chat, "Lunch on Friday?") != null, 10000));
        rowText(chat, "Lunch on Friday?").performLongClick();
        choose(host, chat.getString(R.string.delete));
        // a question first; cancelling keeps the message
        choose(host, chat.getString(R.string.cancel));
        assertTrue(newestTexts(chat).contains("Lunch on Friday?"));
        rowText(chat, "Lunch on Friday?").performLongClick();
        choose(host, chat.getString(R.string.delete));
        // the question's title says Delete too: the button is pressed
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("Lunch on Friday?"), 5000));
        assertTrue(newestTexts(chat).contains("Sure, see you at noon"));
        // the server forgets it for alice, so her history does not bring it back
        assertTrue(host.waitFor(() -> ChatJobs.chatState(host.server.state()).deleted.getOrDefault(ALICE, java.util.Set.of()).contains(900011), 5000));
        host.screenshot(chat, "actions-3-deleted");
    }

    @Test
    public void seeWhetherBobHasRead() throws Exception {
        Activity chat = openChat(host, BOB);
        type(chat, "did you get the invoice?");
        assertTrue(host.waitFor(() -> sent(chat, "did you get the invoice?") && rowText(chat, "did you get the invoice?") != null, 10000));
        rowText(chat, "did you get the invoice?").performLongClick();
        choose(host, chat.getString(R.string.view_read_state));
        assertTrue(host.waitFor(() -> dialogSays(chat.getString(R.string.other_has_not_read_this_msg)), 5000));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        host.screenshot(chat, "actions-4-not-read");

        ChatJobs.readAs(host.server, BOB, 0, ALICE);
        rowText(chat, "did you get the invoice?").performLongClick();
        choose(host, chat.getString(R.string.view_read_state));
        assertTrue(host.waitFor(() -> dialogSays(chat.getString(R.string.other_has_read_this_msg)), 5000));
        // looking does not take the message off the chat
        assertTrue(newestTexts(chat).contains("did you get the invoice?"));
    }

    @Test
    public void forwardToTwoFriendsWithABrief() throws Exception {
        imserver.Groups.DisGroup crew = new imserver.Groups.DisGroup(5001, "Dock crew");
        crew.members.addAll(List.of(ALICE, BOB, DAVE));
        imserver.Groups.of(host.server.state()).disGroups.put(crew.id, crew);
        Activity chat = openChat(host, BOB);
        type(chat, "the Harbour Road invoice is paid");
        assertTrue(host.waitFor(() -> sent(chat, "the Harbour Road invoice is paid") && rowText(chat, "the Harbour Road invoice is paid") != null, 10000));
        rowText(chat, "the Harbour Road invoice is paid").performLongClick();
        choose(host, chat.getString(R.string.transmit));
        Activity picker = host.await(chat);
        View page = picker.getWindow().getDecorView();
        // her recent chats come first: My computer is picked from them
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("My computer"), 10000));
        host.clickText(page, "My computer");
        host.tap(picker, R.id.rl_friend_sp);
        // the friend groups come closed; alice opens hers
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("Dave Zhou"), 5000));
        host.clickText(page, "Dave Zhou");
        host.clickText(page, "Bob Li");
        // back on the picker's first page, its group page: a discussion group from its tab
        org.robolectric.Shadows.shadowOf(picker).clickMenuItem(android.R.id.home);
        host.tap(picker, R.id.groupRl);
        // the normal group tab comes first: its enterprise opens on a tap, a group of it is picked
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("Acme Trading Co."), 10000));
        host.clickText(page, "Acme Trading Co.");
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("Project Alpha"), 5000));
        host.clickText(page, "Project Alpha");
        host.clickText(page, picker.getString(R.string.discuss_group));
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("Dock crew"), 10000));
        host.clickText(page, "Dock crew");
        host.screenshot(picker, "actions-5-forward-picked");
        host.tap(picker, R.id.confirm_btn);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_content)).setText("FYI, from the bank");
        choose(host, picker.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, DAVE).size() == 2, 10000));
        assertEquals(List.of("the Harbour Road invoice is paid", "FYI, from the bank"), serverTexts(host, ALICE, DAVE));
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, BOB).size() == 3, 10000));
        assertTrue(host.waitFor(() -> host.server.state().messages().stream().filter(m -> m.chatType == 2 && m.to == crew.id).count() == 2, 10000));
        assertTrue(host.waitFor(() -> groupTexts(host).equals(List.of("the Harbour Road invoice is paid", "FYI, from the bank")), 10000));
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, 5).equals(List.of("the Harbour Road invoice is paid", "FYI, from the bank")), 10000));
        assertEquals(picker.getString(R.string.transmit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardAReceivedShortVideo() throws Exception {
        Activity chat = openChat(host, BOB);
        // bob's phone sends alice a clip, its body packed as the app packs a recorded one
        com.norraVik.misc.SimpleByteBuffer body = new com.norraVik.misc.SimpleByteBuffer();
        com.norraVik.chatMsg.pack.ChatMsgParser.packFileRecord(com.norraVik.chatMsg.pack.ChatMsgParser.joinFields(0, "cover-dock.jpg", "", 0, "a1b2", "dock.mp4", 4096, 320, 240, 6, 0, " "), body);
        try (imserver.Peer bob = imserver.Peer.login(host.server, "bob", "bob123")) {
            bob.sendVideo(ALICE, body.toByteArray(), "cover-dock.jpg,");
        }
        String tag = "[" + chat.getString(R.string.netdisk_tag_video) + "]";
        assertTrue(host.waitFor(() -> rowText(chat, tag) != null, 10000));
        // played muted: the player comes up with the sound off
        rowText(chat, tag).performLongClick();
        choose(host, chat.getString(R.string.mute_play));
        Activity player = host.await(chat);
        assertEquals(com.norraVik.activity.ShortVideoPlayActivity.class, player.getClass());
        assertTrue(((android.media.AudioManager) host.app.getSystemService(android.content.Context.AUDIO_SERVICE)).isStreamMute(android.media.AudioManager.STREAM_MUSIC));
        player.onBackPressed();
        com.norraVik.AppTabUser.returnTo(chat);
        rowText(chat, tag).performLongClick();
        choose(host, chat.getString(R.string.transmit));
        Activity picker = host.await(chat);
        pickDave(host, picker);
        // dave gets the same clip from alice, as a video message
        assertTrue(host.waitFor(() -> host.server.state().messages().stream().anyMatch(m -> m.from == ALICE && m.to == DAVE), 10000));
        State.Message sent = host.server.state().messages().stream().filter(m -> m.to == DAVE).findFirst().get();
        assertEquals((byte) -83, sent.raw[0]);
        assertTrue(new String(sent.raw, java.nio.charset.StandardCharsets.UTF_8).contains("dock.mp4"));
    }

    /** Bob's chat with two messages picked: "More" picks the pressed message; a tap on another row adds it. */
    private Activity pickTwo() {
        Activity chat = openChat(host, BOB);
        assertTrue(host.waitFor(() -> rowText(chat, "Lunch on Friday?") != null, 10000));
        rowText(chat, "Lunch on Friday?").performLongClick();
        choose(host, chat.getString(R.string.more));
        cover(rowText(chat, "Sure, see you at noon")).performClick();
        return chat;
    }

    @Test
    public void pickTwoMessagesAndForwardThem() throws Exception {
        Activity chat = pickTwo();
        host.screenshot(chat, "actions-13-picked");
        host.tap(chat, R.id.multiple_transmit);
        Activity picker = host.await(chat);
        pickDave(host, picker);
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, DAVE).size() == 2, 10000));
        assertEquals(List.of("Lunch on Friday?", "Sure, see you at noon"), serverTexts(host, ALICE, DAVE));
    }

    @Test
    public void pickTwoMessagesAndForwardThemThoughBobRecallsOne() throws Exception {
        Activity chat = openChat(host, BOB);
        State.Message fromBob = Chat.inject(host.server, 0, BOB, ALICE, "the van comes at nine");
        assertTrue(host.waitFor(() -> rowText(chat, "the van comes at nine") != null, 10000));
        rowText(chat, "the van comes at nine").performLongClick();
        choose(host, chat.getString(R.string.more));
        cover(rowText(chat, "Sure, see you at noon")).performClick();
        host.tap(chat, R.id.multiple_transmit);
        Activity picker = host.await(chat);
        // while she picks whom to send them to, bob recalls his: hers still goes
        assertTrue(ChatJobs.recallAs(host.server, BOB, fromBob.id));
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("the van comes at nine"), 5000));
        pickDave(host, picker);
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, DAVE).size() == 1, 10000));
        assertEquals(List.of("Sure, see you at noon"), serverTexts(host, ALICE, DAVE));
    }

    @Test
    public void pickTwoMessagesAndDeleteThem() throws Exception {
        Activity chat = pickTwo();
        host.tap(chat, R.id.multiple_delete);
        assertTrue(dialogSays(chat.getString(R.string.confirm_delete_selected_msg)));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("Lunch on Friday?") && !newestTexts(chat).contains("Sure, see you at noon"), 5000));
        assertTrue(newestTexts(chat).contains("Perfect, thank you"));
        // the server forgets both for alice
        assertTrue(host.waitFor(() -> java.util.Set.of(900011, 900012).equals(ChatJobs.chatState(host.server.state()).deleted.get(ALICE)), 5000));
        host.screenshot(chat, "actions-14-picked-deleted");
    }

    /** The tap cover over the chat row that holds this text (shown while messages are being picked). */
    static View cover(View text) {
        View v = text;
        while (v.findViewById(R.id.rl_msg_cover) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.rl_msg_cover);
    }

    /** In the member picker: friends, "My friends" opened, dave ticked, confirmed. */
    static void pickDave(AppHost host, Activity picker) {
        host.tap(picker, R.id.rl_friend_sp);
        View page = picker.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> ChatTest.texts(page).contains("Dave Zhou"), 5000));
        host.clickText(page, "Dave Zhou");
        host.tap(picker, R.id.confirm_btn);
        choose(host, picker.getString(R.string.confirm));
    }

    @Test
    public void searchHistoryAndJumpToTheMessage() throws Exception {
        Activity chat = openChat(host, BOB);
        org.robolectric.Shadows.shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity detail = host.await(chat);
        // on the way: the chat is pinned on top of her recent list
        detail.findViewById(R.id.rl_topping_talker).performClick();
        assertTrue(host.waitFor(() -> List.of("0:" + BOB).equals(imserver.Recent.of(host.server.state()).pinsOf(ALICE)), 5000));
        detail.findViewById(R.id.rl_search_chat_msg).performClick();
        Activity search = host.await(detail);
        // nothing typed: the app asks for a keyword
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.please_enter_keyword), ShadowToast.getTextOfLatestToast());
        android.widget.EditText keyword = search.findViewById(R.id.et_search_edit);
        keyword.setText("tracking");
        search.findViewById(R.id.tv_search).performClick();
        android.widget.ListView results = search.findViewById(R.id.lv_result_list);
        assertTrue(host.waitFor(() -> results.getCount() == 2, 10000));
        host.screenshot(search, "actions-6-search");
        assertTrue(search.findViewById(R.id.ib_search_delete).getWidth() > 0); // the keyword's clear button shows
        // the row is tapped; the record screen comes up as its messages are read
        View row = ChatTest.find(results, "Tracking number TRK-558801");
        int at = results.getPositionForView(row);
        results.performItemClick(row, at, results.getItemIdAtPosition(at));
        Activity record = host.await(search);
        assertTrue(host.waitFor(() -> ChatTest.texts(record.getWindow().getDecorView()).contains("Tracking number TRK-558801"), 10000));
        host.screenshot(record, "actions-7-record");
        // with no message picked, back leaves the record
        back(host, record);
        assertTrue(record.isFinishing());
    }

    @Test
    public void searchGroupHistoryByMemberFromGroupStatistics() throws Exception {
        Chat.inject(host.server, 1, BOB, 3001, "budget sheet is updated");
        Chat.inject(host.server, 1, 10003, 3001, "I will review the budget");
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Project Alpha"), 5000));
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);
        org.robolectric.Shadows.shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity info = host.await(chat);
        info.findViewById(R.id.cvGroupStatistic).performClick();
        Activity stats = host.await(info);
        // the server's statistics page of the group: each member with what he wrote there, a tap calls the app
        String[] url = new String[1];
        assertTrue(host.waitFor(() -> (url[0] = org.robolectric.Shadows.shadowOf(WebAppJobsTest.page(stats)).getLastLoadedUrl()) != null, 10000));
        StringBuilder page = new StringBuilder();
        assertEquals(200, WebAppJobsTest.get(url[0], page));
        assertTrue(page.toString(), page.toString().contains("Bob Li: 2") && page.toString().contains("Carol Wu: 1"));
        assertTrue(page.toString().contains("openMsgManager.tryResponse(JSON.stringify({gid:3001,uid:10002}))"));
        // a call without the member opens nothing; bob's row opens his messages alone
        WebAppJobsTest.callBridge(stats, "openMsgManager", "{\"gid\":3001}");
        WebAppJobsTest.callBridge(stats, "openMsgManager", "{\"gid\":3001,\"uid\":10002}");
        Activity search = host.await(stats);
        assertEquals(null, host.follow(stats));
        android.widget.ListView results = search.findViewById(R.id.lv_result_list);
        assertTrue(host.waitFor(() -> results.getCount() == 2, 10000));
        assertTrue(ChatTest.find(results, "budget sheet is updated") != null && ChatTest.find(results, "Project Alpha kickoff notes are on the share") != null);
        host.screenshot(search, "actions-10-member-search");
    }

    @Test
    public void resendAMessageTheServerRefused() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Project Alpha"), 5000));
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);
        host.waitFor(() -> false, 1000);
        // the server no longer counts alice in the group: it refuses what she writes
        List<Integer> members = host.server.state().group(3001).members;
        members.remove(Integer.valueOf(ALICE));
        type(chat, "the draft is ready");
        assertTrue(host.waitFor(() -> rowText(chat, "the draft is ready") != null && failMark(chat) != null, 10000));
        host.screenshot(chat, "actions-8-failed");
        assertTrue(failMark(chat).getWidth() > 0);
        assertTrue(groupTexts(host).isEmpty());

        members.add(ALICE);
        failMark(chat).performClick();
        host.clickText(org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView(), chat.getString(R.string.resend));
        assertTrue(host.waitFor(() -> groupTexts(host).size() == 1, 10000));
        assertEquals(List.of("the draft is ready"), groupTexts(host));
        assertTrue(host.waitFor(() -> sent(chat, "the draft is ready") && failMark(chat) == null, 5000));
        host.screenshot(chat, "actions-9-resent");
    }

    @Test
    public void copyQuoteAndOpenFullScreen() throws Exception {
        Activity chat = openChat(host, BOB);
        assertTrue(host.waitFor(() -> rowText(chat, "Lunch on Friday?") != null, 10000));
        rowText(chat, "Lunch on Friday?").performLongClick();
        choose(host, chat.getString(R.string.copy));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Lunch on Friday?", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // a quote goes into the input, and is sent with the answer
        rowText(chat, "Lunch on Friday?").performLongClick();
        choose(host, chat.getString(R.string.quote));
        android.widget.EditText input = chat.findViewById(R.id.edit_msg);
        input.append("Friday works");
        host.screenshot(chat, "actions-10-quote");
        chat.findViewById(R.id.record_button).performClick();
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, BOB).size() == 1, 10000));
        byte[] raw = host.server.state().messages().get(0).raw;
        // the quote carries who wrote the quoted words
        String body = new String(raw, java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(body, body.contains("Bob Li") && body.contains("Lunch on Friday?"));
        assertTrue(serverTexts(host, ALICE, BOB).get(0).endsWith("Friday works"));

        // a double tap opens the message full-screen, once the list has taken in the sent answer
        assertTrue(host.waitFor(() -> rowText(chat, "Tracking number TRK-558801") != null, 10000));
        TextView row = rowText(chat, "Tracking number TRK-558801");
        row.performClick();
        host.waitFor(() -> false, 120);
        row.performClick();
        Activity excerpt = host.await(chat);
        assertEquals("Tracking number TRK-558801", ((TextView) excerpt.findViewById(R.id.tv_content)).getText().toString());
        host.screenshot(excerpt, "actions-11-excerpt");
    }

    @Test
    public void textSharedFromAnotherAppGoesToTheChosenFriend() throws Exception {
        // another app shares a line of text with this one
        shareToDave(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_TEXT, "Harbour Road delivery at 5pm"));
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, DAVE).size() == 1, 10000));
        assertEquals(List.of("Harbour Road delivery at 5pm"), serverTexts(host, ALICE, DAVE));
    }

    @Test
    public void picturesSharedFromAnotherAppGoToTheChosenFriend() throws Exception {
        // a gallery app shares two of its pictures at once
        java.util.ArrayList<android.net.Uri> shared = new java.util.ArrayList<>();
        for (String name : new String[]{"dock-1.jpg", "dock-2.png"}) {
            java.io.File f = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), name);
            f.getParentFile().mkdirs();
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(name.endsWith("png") ? 0xff336699 : 0xff996633);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                b.compress(name.endsWith("png") ? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            shared.add(android.net.Uri.fromFile(f));
        }
        Activity picker = shareToDave(new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, shared));
        // sent: alice may stay, and goes to the chat with dave
        choose(host, picker.getString(R.string.remain_incc));
        assertTrue(host.waitFor(() -> host.server.state().messages().stream().filter(m -> m.to == DAVE).count() == 2, 20000));
        // shared as originals: each picture is stored with its original beside it
        assertEquals(2, host.server.state().files().stream().filter(f -> f.name.startsWith("original-img")).count());
    }

    @Test
    public void fileSharedFromAnotherAppGoesToTheChosenFriend() throws Exception {
        java.io.File quote = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "quote.pdf");
        java.nio.file.Files.write(quote.toPath(), "price list 2027".getBytes());
        shareToDave(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(quote)));
        assertTrue(host.waitFor(() -> imserver.Files.imFiles(host.server.state()).stream().anyMatch(f -> f.to == DAVE && f.toType == 0), 20000));
        imserver.Files.ImFile sent = imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.to == DAVE).findFirst().get();
        assertEquals("quote.pdf", sent.name);
        assertEquals("price list 2027", new String(sent.data));
    }

    @Test
    public void emptyTextSharedFromAnotherAppStartsTheAppAsUsual() throws Exception {
        host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain").putExtra(android.content.Intent.EXTRA_TEXT, "");
        share.setComponent(new android.content.ComponentName(host.app, host.app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name));
        // nothing to share: the app starts as if opened, nothing is sent
        assertTrue(org.robolectric.Robolectric.buildActivity(com.norraVik.activity.StartActivity.class, share).setup().get() != null);
        assertEquals(0, host.server.state().messages().stream().filter(m -> m.to == DAVE).count());
    }

    /** Another app shares with this one as the system hands it over (the app's share entry); alice sends it to dave. */
    private Activity shareToDave(android.content.Intent share) throws Exception {
        host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        share.setComponent(new android.content.ComponentName(host.app, host.app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name));
        Activity start = org.robolectric.Robolectric.buildActivity(com.norraVik.activity.StartActivity.class, share).setup().get();
        Activity picker = host.await(start);
        pickDave(host, picker);
        return picker;
    }

    @Test
    public void myComputerKeepsNotesUntilAllAreDeleted() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        // the "+" menu: send a message to my computer
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.item_third);
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.iSixth).findViewById(R.id.rlMenuItem).performClick();
        Activity chat = host.await(main);
        host.waitFor(() -> false, 1000);
        type(chat, "note to self: call the bank");
        assertTrue(host.waitFor(() -> sent(chat, "note to self: call the bank"), 10000));
        // the server keeps it for her computer
        assertEquals(List.of("note to self: call the bank"), serverTexts(host, ALICE, 5));

        // the chat's details: delete all its messages
        org.robolectric.Shadows.shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity detail = host.await(chat);
        detail.findViewById(R.id.rl_delete_all_msg).performClick();
        choose(host, detail.getString(R.string.delete_all));
        assertTrue(host.waitFor(() -> ChatJobs.chatState(host.server.state()).clearedUpTo.getOrDefault(ALICE, java.util.Map.of()).containsKey("0:5"), 5000));
        Activity again = back(host, detail);
        host.comeBack(again);
        assertTrue(host.waitFor(() -> !ChatTest.newestTexts(again).contains("note to self: call the bank"), 5000));
        host.screenshot(again, "computer-1-cleared");
    }

    @Test
    public void shareAFriendsCardToAnotherFriend() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");
        org.robolectric.Shadows.shadowOf(detail).clickMenuItem(R.id.item_first);
        Activity more = host.await(detail);
        host.waitFor(() -> false, 1000);
        host.tap(more, R.id.cvShareNameCardToColleagues);
        Activity picker = host.await(more);
        pickDave(host, picker);
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 10000));
        State.Message card = host.server.state().messages().get(0);
        assertEquals(List.of(ALICE, DAVE), List.of(card.from, card.to));
        assertTrue(NameCardSendTest.contains(card.raw, "Bob Li"));
    }

    @Test
    public void burnAfterReadingOnBothSides() throws Exception {
        Activity chat = openChat(host, BOB);
        // the "+" tools: burn after reading, for ten seconds
        chat.findViewById(R.id.tool).performClick();
        host.waitFor(() -> Screen.shows(chat, chat.getString(R.string.snapchat)), 5000);
        host.clickText(chat.getWindow().getDecorView(), chat.getString(R.string.snapchat));
        TextView seconds = chat.findViewById(R.id.snapchatSettingsTv);
        seconds.performClick();
        View options = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the list fills its rows over two layouts, a tall one first
        options.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, options.getMeasuredWidth(), options.getMeasuredHeight());
        choose(host, "10秒");
        assertTrue(host.waitFor(() -> seconds.getText().toString().equals("10秒"), 5000));
        type(chat, "the safe code is 4711");
        assertTrue(host.waitFor(() -> serverId(host, ALICE, "the safe code is 4711") > 0, 10000));
        int mine = serverId(host, ALICE, "the safe code is 4711");
        ChatJobs.ChatState cs = ChatJobs.chatState(host.server.state());
        assertEquals(Integer.valueOf(10), cs.burnSeconds.get(mine));

        // bob's burning message shows closed until alice opens it; the first time a note comes first
        State.Message his = ChatJobs.sendBurning(host.server, BOB, ALICE, "door code 1234", 10);
        String closed = chat.getString(R.string.snap_chat_msg_normal);
        assertTrue(host.waitFor(() -> rowText(chat, closed) != null, 10000));
        assertFalse(newestTexts(chat).contains("door code 1234"));
        ChatTest.tapSpan(rowText(chat, closed), android.text.style.ClickableSpan.class);
        choose(host, chat.getString(R.string.cancel));
        assertFalse(cs.burnt.contains(his.id));
        ChatTest.tapSpan(rowText(chat, closed), android.text.style.ClickableSpan.class);
        assertTrue(host.waitFor(() -> newestTexts(chat).contains("door code 1234"), 10000));
        assertTrue(cs.burnt.contains(his.id));
        host.screenshot(chat, "actions-12-burn-opened");
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("door code 1234"), 20000));
        // the background learnt of it: the chat's table no longer holds it
        com.norraVik.core.CoService service = com.norraVik.core.CoService.getInstance();
        assertTrue(host.waitFor(() -> service.getDatabaseManager().getMsgTable("0&" + BOB).getMsgByServiceId(service, his.id) == null, 5000));

        // bob opens hers: it burns on her side too, and only once
        assertTrue(ChatJobs.burn(host.server, BOB, mine));
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("the safe code is 4711"), 20000));
        assertFalse(ChatJobs.burn(host.server, BOB, mine));
    }

    @Test
    public void shareAGroupsCardToAFriend() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Project Alpha"), 5000));
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);
        host.waitFor(() -> false, 1000);
        org.robolectric.Shadows.shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity info = host.await(chat);
        host.waitFor(() -> false, 1000);
        // a group closed to outside search has no card to share
        info.findViewById(R.id.cvShareGroupCard).performClick();
        assertEquals(info.getString(R.string.not_allow_to_share_normal_group_card), ShadowToast.getTextOfLatestToast());
        // its owner opens it to outside search
        info.findViewById(R.id.cvGroupManager).performClick();
        Activity manager = host.await(info);
        manager.findViewById(R.id.cvOpenGroupInfo).performClick();
        View options = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        options.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, options.getMeasuredWidth(), options.getMeasuredHeight());
        choose(host, manager.getString(R.string.open_for_outside));
        assertTrue(host.waitFor(() -> Screen.shows(manager, manager.getString(R.string.open_for_outside)), 5000));
        assertEquals(3, ((Number) imserver.Groups.of(host.server.state()).settings.get(3001).get("public")).intValue());

        Activity again = back(host, manager);
        host.waitFor(() -> false, 1000);
        again.findViewById(R.id.cvShareGroupCard).performClick();
        Activity picker = host.await(again);
        // the picker asks for the owner's name as it opens; a user picks once it has come back
        assertTrue(host.waitFor(() -> "Alice Chen".equals(org.robolectric.util.ReflectionHelpers.getField(picker.getIntent().getSerializableExtra("1/"), "mHostName")), 10000));
        pickDave(host, picker);
        assertTrue(ChatTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Transmit group name card: Project Alpha"));
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, DAVE).size() == 1, 10000));
        State.Message card = host.server.state().messages().get(host.server.state().messages().size() - 1);
        String body = new String(card.raw, java.nio.charset.StandardCharsets.UTF_8);
        // the card names the group and its owner
        assertTrue(body, body.contains("{\"gid\":3001,\"name\":\"Project Alpha\",\"egowner\":\"Alice Chen\"}"));
    }

    static View failMark(Activity chat) {
        ChatTest.newestTexts(chat);
        for (View v : Screen.views(chat.findViewById(R.id.rec_pull_list), android.widget.ImageView.class)) {
            if (v.getId() == R.id.send_fail) {
                return v;
            }
        }
        return null;
    }

    static List<String> groupTexts(AppHost host) {
        List<String> texts = new java.util.ArrayList<>();
        for (State.Message m : host.server.state().messages()) {
            if (m.chatType == 1 && m.to == 3001) {
                texts.add(Chat.textOf(m.raw));
            }
        }
        return texts;
    }

    static boolean dialogSays(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && ChatTest.texts(d.getWindow().getDecorView()).contains(text);
    }
}
