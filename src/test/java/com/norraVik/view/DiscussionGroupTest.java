package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import imserver.Groups;
import imserver.Recent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Discussion and department groups from their details: receiving mode, pin, search, files, chat images and delete all; join/exit notices; pictures and voice sent in them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp", shadows = {com.norraVik.DeviceRecorder.class, com.norraVik.DeviceAnimator.class}) // the voice test records
public class DiscussionGroupTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Alice's discussion group with Bob and Dave, who wrote in it: from its details she sets it to receive without a
     * reminder, pins it, searches its messages (nothing typed is refused), sees its files and deletes all its messages;
     * the server keeps each.
     */
    @Test
    public void discussionGroupReceivingPinSearchFilesAndDeleteAll() throws Exception {
        Groups.DisGroup g = new Groups.DisGroup(5001, "Lunch");
        g.members.addAll(List.of(10001, 10002, 10004));
        Groups.of(host.server.state()).disGroups.put(g.id, g);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_dis_group).performClick();
        Activity list = host.await(main);
        assertTrue(Screen.texts(list).toString(), host.waitFor(() -> Screen.shows(list, "Lunch"), 5000));
        Screen.tap(host, list, "Lunch");
        Activity chat = host.await(list);
        imserver.Chat.inject(host.server, 2, 10002, 5001, "soup at noon");
        imserver.Chat.inject(host.server, 2, 10004, 5001, "pizza at one");
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.shows(chat, "pizza at one"), 5000));
        imserver.Files.offer(host.server, 10002, 2, 5001, "menu.doc", "the menu".getBytes());
        chat.findViewById(R.id.item_second).performClick();
        Activity detail = host.await(chat);
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.shows(detail, "Lunch"), 5000));
        host.screenshot(detail, "disgroup-detail");
        TextView searchLabel = Screen.text(detail.findViewById(R.id.rl_search_chat_msg), detail.getString(R.string.search_chat));
        assertTrue(Screen.texts(detail).toString(), searchLabel != null && searchLabel.getHeight() > 0);

        detail.findViewById(R.id.rl_msg_setting).performClick();
        Activity receive = host.await(detail);
        receive.findViewById(R.id.rl_receive_not_remind).performClick();
        Recent.RecentState rs = Recent.of(host.server.state());
        assertTrue(host.waitFor(() -> rs.receiveMode(10001, "2:5001") == 4, 5000));
        receive.finish();

        detail.findViewById(R.id.rl_topping_talker).performClick();
        assertTrue(host.waitFor(() -> List.of("2:5001").equals(rs.pinsOf(10001)), 5000));

        detail.findViewById(R.id.rl_search_chat_msg).performClick();
        Activity search = host.await(detail);
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.please_enter_keyword), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search_edit)).setText("pizza");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(Screen.texts(search).toString(), host.waitFor(() -> Screen.shows(search, "pizza at one"), 8000));
        assertTrue(!Screen.shows(search, "soup at noon"));
        search.finish();

        detail.findViewById(R.id.rl_chat_files).performClick();
        Activity files = host.await(detail);
        assertTrue(Screen.texts(files).toString(), host.waitFor(() -> Screen.texts(files).containsAll(List.of("menu.doc", "Bob Li")), 8000));
        files.finish();

        detail.findViewById(R.id.rl_delete_all_msg).performClick();
        Screen.tapDialog(host, detail.getString(R.string.delete_all));
        assertTrue(host.waitFor(() -> imserver.ChatJobs.chatState(host.server.state()).clearedUpTo
                .getOrDefault(10001, java.util.Map.of()).containsKey("2:5001"), 5000));
    }

    /** Alice is in her discussion group's chat when Bob adds Carol (and Dave, a member already) and Dave leaves: both notices show their text, the second names Dave. */
    @Test
    public void discussionGroupJoinAndExitNotices() throws Exception {
        Groups.DisGroup g = new Groups.DisGroup(5001, "Lunch");
        g.members.addAll(List.of(10001, 10002, 10004));
        Groups.of(host.server.state()).disGroups.put(g.id, g);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_dis_group).performClick();
        Activity list = host.await(main);
        assertTrue(Screen.texts(list).toString(), host.waitFor(() -> Screen.shows(list, "Lunch"), 5000));
        Screen.tap(host, list, "Lunch");
        Activity chat = host.await(list);
        try (imserver.Peer bob = imserver.Peer.login(host.server, "bob", "bob123");
             imserver.Peer dave = imserver.Peer.login(host.server, "dave", "dave123")) {
            bob.addToDisGroup(5001, 10003, 10004); // Dave is in it already: only Carol is added
            dave.leaveDisGroup(5001, 10004);
        }
        String joined = "Bob Li" + chat.getString(R.string.add) + "Carol";
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.texts(chat).stream().anyMatch(t -> t.startsWith(joined)
                && t.endsWith(chat.getString(R.string.joined_to_disgroup))), 8000));
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.shows(chat, "Dave Zhou" + chat.getString(R.string.exited_disgroup)), 8000)); // who left
    }

    /** Alice sends two photos in her discussion group; Bob, logging in later, sees both in its chat and in its details' chat images. */
    @Test
    public void discussionGroupPicturesReachMemberAndChatImages() throws Exception {
        Groups.DisGroup g = new Groups.DisGroup(5001, "Lunch");
        g.members.addAll(List.of(10001, 10002, 10004));
        Groups.of(host.server.state()).disGroups.put(g.id, g);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        sendTwoPhotos(lunchChat(main), 2, 5001);

        com.norraVik.widget.bar.FootBar.signOut(host, main);
        seesTwoPhotosInChatAndImages(lunchChat(Routes.contactsTab(host, "bob", "bob123")), R.id.rl_chat_images);
    }

    /** Two photos of the album's Camera folder sent in the chat; returns once the server holds both (of the chat type, to the group) and the chat shows again. */
    private void sendTwoPhotos(Activity chat, int chatType, int to) throws Exception {
        com.norraVik.DeviceMediaStore.install();
        PhotoSendTest.photo("IMG_A.jpg", 320, 240, 0xff3366cc);
        PhotoSendTest.photo("IMG_B.jpg", 640, 480, 0xff884466);
        android.widget.GridView grid = com.norraVik.widget.bar.FootBar.cameraFolder(host, com.norraVik.widget.bar.FootBar.tool(host, chat, "Photo"), 2);
        grid.getChildAt(0).findViewById(R.id.checkbox_select_item).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_select_item).performClick();
        Activity select = (Activity) grid.getContext();
        select.findViewById(R.id.btn_send).performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().stream().filter(m -> m.chatType == chatType && m.to == to).count() == 2, 20000));
        host.await(select); // back in the chat
    }

    /** The chat shows two pictures, and so does the chat-images page opened from its info by the row. */
    private void seesTwoPhotosInChatAndImages(Activity chat, int imagesRow) {
        assertTrue(host.waitFor(() -> PhotoSendTest.pictureRows(chat.getWindow().getDecorView()).size() == 2, 15000));
        chat.findViewById(R.id.item_second).performClick();
        Activity info = host.await(chat);
        info.findViewById(imagesRow).performClick();
        Activity images = host.await(info);
        assertTrue(host.waitFor(() -> Screen.views(images.findViewById(R.id.gv_content), android.widget.ImageView.class).stream()
                .filter(v -> v.getId() == R.id.imageView_photo && v.isShown()).count() == 2, 10000));
    }

    /** From the contacts tab: discussion groups, then "Lunch"; returns its chat. */
    private Activity lunchChat(Activity main) {
        main.findViewById(R.id.rl_dis_group).performClick();
        Activity list = host.await(main);
        assertTrue(Screen.texts(list).toString(), host.waitFor(() -> Screen.shows(list, "Lunch"), 5000));
        Screen.tap(host, list, "Lunch");
        return host.await(list);
    }

    /** Bob sends two photos in his department group; Carol, logging in later, sees both in its chat and in its info's chat images. */
    @Test
    public void departmentGroupPicturesReachMemberAndChatImages() throws Exception {
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        sendTwoPhotos(engineeringChat(main), 3, 2003);

        com.norraVik.widget.bar.FootBar.signOut(host, main);
        seesTwoPhotosInChatAndImages(engineeringChat(Routes.contactsTab(host, "carol", "carol123")), R.id.rl_chat_image);
    }

    /** Bob records a voice message in his department group; Carol, logging in later, sees its words and plays it. */
    @Test
    public void departmentGroupVoiceReachesMember() throws Exception {
        com.norraVik.DeviceAnimator.install();
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // room for recordings
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        Activity chat = engineeringChat(main);
        android.widget.TextView send = chat.findViewById(R.id.sendTv);
        com.baidu.speech.EventManagerFactory.spoken = "build is green";
        chat.findViewById(R.id.record_button).performClick();
        if (!host.waitFor(() -> "Send".contentEquals(send.getText()), 1500)) {
            send.performClick(); // done speaking
        }
        assertTrue(host.waitFor(() -> "Send".contentEquals(send.getText()), 5000));
        send.performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().stream().anyMatch(m -> m.chatType == 3 && m.to == 2003), 15000));

        com.norraVik.widget.bar.FootBar.signOut(host, main);
        Activity carolChat = engineeringChat(Routes.contactsTab(host, "carol", "carol123"));
        android.view.View list = carolChat.findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> Screen.texts(list).stream().anyMatch(t -> t.contains("build is green"))
                && Screen.views(list, com.norraVik.widget.RecordTranslate.AudioPlayingView.class).stream().anyMatch(android.view.View::isShown), 15000));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        Screen.views(list, com.norraVik.widget.RecordTranslate.AudioPlayingView.class).stream().filter(android.view.View::isShown).findFirst().get().performClick();
        assertTrue(com.norraVik.core.MainApp.getInstance().getMiscCache().getPlayingMessage().getDisplayText().toString().contains("build is green"));
    }

    /** From the contacts tab: department groups, then "Engineering"; returns its chat. */
    private Activity engineeringChat(Activity main) {
        main.findViewById(R.id.rl_co_group).performClick();
        Activity depts = host.await(main);
        assertTrue(Screen.texts(depts).toString(), host.waitFor(() -> Screen.shows(depts, "Engineering"), 8000));
        Screen.tap(host, depts, "Engineering");
        return host.await(depts);
    }

    /**
     * Bob's department group, where Carol wrote twice and sent a file: from its info he pins it, searches its messages
     * (nothing typed is refused), sees its files and deletes all its messages; the server keeps each.
     */
    @Test
    public void departmentGroupPinSearchFilesAndDeleteAll() throws Exception {
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        main.findViewById(R.id.rl_co_group).performClick();
        Activity depts = host.await(main);
        assertTrue(Screen.texts(depts).toString(), host.waitFor(() -> Screen.shows(depts, "Engineering"), 8000));
        Screen.tap(host, depts, "Engineering");
        Activity chat = host.await(depts);
        imserver.Chat.inject(host.server, 3, 10003, 2003, "deploy at five");
        imserver.Chat.inject(host.server, 3, 10003, 2003, "tests are slow");
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.shows(chat, "tests are slow"), 5000));
        imserver.Files.offer(host.server, 10003, 3, 2003, "build.log", new byte[120]);
        chat.findViewById(R.id.item_second).performClick();
        Activity info = host.await(chat);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, "2003"), 5000));

        info.findViewById(R.id.cvTopSession).performClick();
        Recent.RecentState rs = Recent.of(host.server.state());
        assertTrue(host.waitFor(() -> List.of("3:2003").equals(rs.pinsOf(10002)), 5000));

        info.findViewById(R.id.rl_search_chat_msg).performClick();
        Activity search = host.await(info);
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.please_enter_keyword), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search_edit)).setText("deploy");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(Screen.texts(search).toString(), host.waitFor(() -> Screen.shows(search, "deploy at five"), 8000));
        assertTrue(!Screen.shows(search, "tests are slow"));
        search.finish();

        info.findViewById(R.id.rl_webFile_list).performClick();
        Activity files = host.await(info);
        assertTrue(Screen.texts(files).toString(), host.waitFor(() -> Screen.texts(files).containsAll(List.of("build.log", "120B", "Carol Wu")), 8000));
        files.finish();

        info.findViewById(R.id.cvDeleteAllMsg).performClick();
        Screen.tapDialog(host, info.getString(R.string.delete_all));
        assertTrue(host.waitFor(() -> imserver.ChatJobs.chatState(host.server.state()).clearedUpTo
                .getOrDefault(10002, java.util.Map.of()).containsKey("3:2003"), 5000));
    }
}
