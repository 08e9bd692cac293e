package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.norraVik.activity.ChatActivity;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.zallarix.iminc.R;

import imserver.Groups;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab: friends under their friend group; a long press offers the contact's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class VpContactViewTest {
    private AppHost host;
    /** The chat that {@link #groupInfo} passed through. */
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void friendsUnderTheirGroupAndLongPressMenu() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        // the group opens with a tap when it is shut
        if (!host.waitFor(() -> Screen.shows(main, "Bob Li"), 2000)) {
            Screen.tap(host, main, "My friends");
        }
        assertTrue(Screen.texts(main).toString(),
                host.waitFor(() -> Screen.shows(main, "Bob Li") && Screen.shows(main, "Dave Zhou"), 5000));
        // Carol is a colleague, not a friend: she is not in the friend groups
        assertFalse(Screen.shows(main, "Carol Wu"));
        host.screenshot(main, "contacts-tab");

        Screen.longClick(main.getWindow().getDecorView(), "Dave Zhou");
        Screen.tapDialog(host, "Real time call");
        Activity call = host.await(main);
        assertEquals(com.norraVik.activity.realtimevoice.RTVSingleActivity.class, call.getClass());
        assertTrue(host.waitFor(() -> Screen.shows(call, "Dave Zhou"), 5000));
    }

    /** The company directory by department: the enterprise's departments are listed under it; a department's panel names it and lists its members. */
    @Test
    public void directoryByDepartment() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_company_contact).performClick();
        Activity directory = host.await(main);
        Screen.tap(host, directory, "By department");
        android.view.View tree = directory.findViewById(R.id.glv_list);
        assertTrue(Screen.texts(directory).toString(), host.waitFor(() -> Screen.texts(tree).containsAll(List.of("Acme Trading Co.", "Sales", "Engineering")), 5000));
        Screen.tap(host, () -> tree, "Engineering");
        android.view.View panel = directory.findViewById(R.id.rl_right);
        android.view.View window = directory.getWindow().getDecorView();
        // the panel slides in as the screen is drawn
        assertTrue(Screen.texts(panel).toString(), host.waitFor(() -> {
            window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 800, android.graphics.Bitmap.Config.ARGB_8888)));
            return Screen.texts(panel).containsAll(List.of("Engineering", directory.getString(R.string.n_person, "2"), "Bob Li", "Carol Wu"));
        }, 5000));
        host.screenshot(directory, "directory-department");
    }

    /** A sub-department of Engineering is shown and hidden again by the expand control on Engineering's row. */
    @Test
    public void directoryDepartmentExpands() throws Exception {
        host.server.state().addDept(new imserver.State.Dept(new String[] {"dept", "2010", "1001", "2003", "Backend"}));
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_company_contact).performClick();
        Activity directory = host.await(main);
        Screen.tap(host, directory, "By department");
        android.view.View tree = directory.findViewById(R.id.glv_list);
        assertTrue(Screen.texts(directory).toString(), host.waitFor(() -> Screen.texts(tree).contains("Engineering"), 5000));
        // Engineering comes marked as expanded while its sub-department is hidden: the first tap folds it, the second unfolds it
        for (int tap = 0; tap < 2; tap++) {
            ((android.view.View) Screen.text(tree, "Engineering").getParent()).findViewById(R.id.rl_under_mark_expand).performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(Screen.texts(tree).toString(), host.waitFor(() -> Screen.texts(tree).contains("Backend"), 5000));
    }

    /** Carol, in two enterprises, switches the company directory from Acme (her colleagues listed) to Beta, where she has none. */
    @Test
    public void directorySwitchesEnterprise() throws Exception {
        Activity main = Routes.contactsTab(host, "carol", "carol123");
        main.findViewById(R.id.rl_company_contact).performClick();
        Activity directory = host.await(main);
        assertTrue(Screen.texts(directory).toString(), host.waitFor(() -> Screen.shows(directory, "Bob Li") && Screen.shows(directory, "Alice Chen"), 8000));
        ((com.norraVik.activity.base.BaseActivityWithSearchToolbar) directory).getSecondTitleView().performClick();
        VpRecChatViewTest.clickDialogItem("Beta Logistics Ltd.");
        assertTrue(Screen.texts(directory).toString(), host.waitFor(() -> !Screen.shows(directory, "Bob Li") && !Screen.shows(directory, "Alice Chen")
                && Screen.texts(directory).stream().anyMatch(t -> t.startsWith("Beta Logistics")), 8000));
    }

    /** A normal group made from the groups screen's menu: a name is asked for, nobody may search it, a department's users are its first members; the server holds it; my groups list it. */
    @Test
    public void normalGroupCreate() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Project Alpha"), 5000));
        groups.findViewById(R.id.item_second).performClick();
        Screen.click(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), "Create group");
        Activity create = host.await(groups);
        create.findViewById(R.id.item_first).performClick();
        assertEquals(create.getString(R.string.please_input_group_name), ShadowToast.getTextOfLatestToast());
        // first members: the users of a department picked at creation (offered for a group of a company)
        // the list may show a row at a time (a swipe brings the next), and the company only once her data has come
        assertTrue(host.waitFor(() -> {
            create.findViewById(R.id.rl_group_belong).performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            ((android.support.v7.widget.RecyclerView) Screen.dialog().findViewById(R.id.rv_content)).scrollToPosition(1);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            boolean offered = Screen.text(Screen.dialog(), "Acme Trading Co.") != null;
            if (!offered) {
                org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            }
            return offered;
        }, 8000));
        Screen.tapDialog(host, "Acme Trading Co.");
        create.findViewById(R.id.tb_auto_add_memeber).performClick();
        create.findViewById(R.id.rl_create_group_selected_item).performClick();
        Activity depts = host.await(create);
        assertTrue(Screen.texts(depts).toString(), host.waitFor(() -> Screen.shows(depts, "Engineering"), 8000));
        host.screenshot(depts, "group-create-departments");
        Screen.tap(host, depts, "Engineering");
        org.robolectric.Shadows.shadowOf(depts).clickMenuItem(R.id.item_first);
        host.bringBack(depts, create); // the same form comes back, still for the company
        assertTrue(Screen.texts(create).toString(), host.waitFor(() -> Screen.shows(create, "Engineering") && Screen.shows(create, "Acme Trading Co."), 5000));
        create.findViewById(R.id.rl_enter_group_check).performClick();
        host.screenshot(create, "group-create-join-rule");
        Screen.tapDialog(host, "Allow anyone");
        create.findViewById(R.id.groupOpenPropertyRl).performClick();
        assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.text(Screen.dialog(), "Open to everyone, searchable") != null, 5000));
        Screen.dialog().findViewById(R.id.rv_content).scrollBy(0, 500); // the list shows two rows: a swipe brings a third
        Screen.tapDialog(host, create.getString(R.string.not_open_and_nobody_can_search));
        ((EditText) create.findViewById(R.id.et_create_group_name)).setText("Tea club");
        host.screenshot(create, "group-create");
        create.findViewById(R.id.item_first).performClick();
        Activity info = host.await(create);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, "Tea club"), 5000));
        imserver.State.Group made = host.server.state().group(3002);
        assertEquals("Tea club", made.name);
        assertEquals(10001, made.owner);
        assertEquals(1001, made.enterprise);
        assertEquals(List.of(10001, 10002, 10003), made.members);
        assertEquals(Integer.valueOf(0), Groups.of(host.server.state()).joinRules.get(3002));
        assertEquals(2, Groups.of(host.server.state()).settings.get(3002).get("public"));
        info.finish();
        create.finish();
        groups.finish();
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity mine = host.await(main);
        assertTrue(Screen.texts(mine).toString(), host.waitFor(() -> Screen.shows(mine, "Tea club"), 5000));
    }

    /** The group info counts its members and lists the files sent in the group; the owner renames it from its manager screen (the dialog opens with its long name cut to 15 letters; an empty name is refused); the server holds the name. */
    @Test
    public void normalGroupRename() throws Exception {
        host.server.state().group(3001).name = "Project Alpha planning"; // longer than the 15 letters the rename dialog takes
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Project Alpha planning"), 5000));
        assertTrue(host.waitFor(() -> !groups.findViewById(R.id.banChatIv).isShown(), 5000)); // not shielded: no mute mark
        host.screenshot(groups, "groups-normal");
        Activity info = groupInfo(groups, "Project Alpha planning");
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, info.getString(R.string.n_people, 3)), 5000));
        host.screenshot(info, "group-info");
        imserver.Files.offer(host.server, 10002, 1, 3001, "plan.doc", "the plan".getBytes());
        imserver.Files.offer(host.server, 10003, 1, 3001, "budget.xls", new byte[300]);
        info.findViewById(R.id.rl_webFile_list).performClick();
        Activity files = host.await(info);
        // the group's files list: each file sent in it, its size and sender
        assertTrue(Screen.texts(files).toString(), host.waitFor(() -> Screen.texts(files).containsAll(
                java.util.List.of("plan.doc", "8B", "Bob Li", "budget.xls", "300B", "Carol Wu")), 8000));
        files.finish();
        info.findViewById(R.id.cvGroupManager).performClick();
        Activity manager = host.await(info);
        manager.findViewById(R.id.cvModifyName).performClick();
        EditText name = Screen.dialog().findViewById(R.id.et_content);
        assertEquals("Project Alpha p", name.getText().toString());
        name.setText("");
        Screen.tapDialog(host, "Confirm");
        assertEquals(manager.getString(R.string.empty_input), ShadowToast.getTextOfLatestToast());
        name.setText("Alpha Team");
        Screen.tapDialog(host, "Confirm");
        assertTrue(host.waitFor(() -> "Alpha Team".equals(host.server.state().group(3001).name), 5000));
        manager.finish();
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, "Alpha Team"), 5000));
    }

    /** The owner sets from the manager screen: nobody may join, open to outside search, only admins speak, no private chat; the server holds each. */
    @Test
    public void ownerSetsJoinSearchAndSpeakRules() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity info = groupInfo(host.await(main), "Project Alpha");
        info.findViewById(R.id.cvGroupManager).performClick();
        Activity manager = host.await(info);
        Groups.GroupsState gs = Groups.of(host.server.state());
        host.screenshot(manager, "group-manager");
        manager.findViewById(R.id.cvEnterGroupCheck).performClick();
        assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.text(Screen.dialog(), "Allow anyone") != null, 5000));
        Screen.dialog().findViewById(R.id.rv_content).scrollBy(0, 500); // the list shows two rows: a swipe brings the third
        Screen.tapDialog(host, manager.getString(R.string.not_allow_anyone));
        assertTrue(host.waitFor(() -> Integer.valueOf(2).equals(gs.joinRules.get(3001)), 10000));
        manager.findViewById(R.id.cvOpenGroupInfo).performClick();
        Screen.tapDialog(host, manager.getString(R.string.open_for_outside));
        assertTrue(host.waitFor(() -> String.valueOf(gs.settings.get(3001)).contains("public=3"), 5000));
        manager.findViewById(R.id.cvOnlyHostOrMangerCanSpeak).performClick();
        assertTrue(host.waitFor(() -> String.valueOf(gs.settings.get(3001)).contains("lock_status=1"), 5000));
        manager.findViewById(R.id.cvPrivateChat).performClick(); // sent inverted: 1 forbids private chat
        assertTrue(host.waitFor(() -> String.valueOf(gs.settings.get(3001)).contains("pri_chat=1"), 5000));
        assertEquals(Integer.valueOf(2), gs.joinRules.get(3001));
    }

    /** Only the owner and managers speak in Project Alpha (its owner's setting, held by the server): Carol, a member, sees the notice in place of the input. */
    @Test
    public void onlyAdminsSpeak() throws Exception {
        Groups.of(host.server.state()).settings.computeIfAbsent(3001, k -> new java.util.LinkedHashMap<>()).put("lock_status", 1);
        Activity main = Routes.contactsTab(host, "carol", "carol123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.shows(chat, chat.getString(R.string.this_nor_group_banned_hint))
                && !chat.findViewById(R.id.input_bar).isShown(), 8000));
        android.view.View notice = chat.findViewById(R.id.ll_coGroup_freeze_hint); // above the messages, not over the first
        assertTrue(host.waitFor(() -> Screen.shows(chat, "Project Alpha kickoff notes are on the share")
                && notice.getHeight() > 0 && chat.findViewById(R.id.rec_pull_list).getTop() >= notice.getBottom(), 8000));
        host.screenshot(chat, "group-only-admins-speak");
    }

    /** From the group info Alice names herself in the group (cut to 15 letters; the server keeps it; the group's name stays apart) and opens the group's QR code page. */
    @Test
    public void myNameInTheGroupAndQrCode() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity info = groupInfo(host.await(main), "Project Alpha");
        info.findViewById(R.id.cvMyGroupRemark).performClick();
        EditText name = Screen.dialog().findViewById(R.id.et_content);
        name.setText("Alice the project lead");
        assertEquals("Alice the proje", name.getText().toString());
        Screen.tapDialog(host, "Confirm");
        Groups.GroupsState gs = Groups.of(host.server.state());
        assertTrue(host.waitFor(() -> "Alice the proje".equals(gs.remarks.getOrDefault(3001, java.util.Map.of()).get(10001)), 10000));
        // her name in the group shows on its row; the group keeps its own name, on the info and the manager screen
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, "Alice the proje") && Screen.shows(info, "Project Alpha"), 5000));
        info.findViewById(R.id.cvGroupManager).performClick();
        Activity manager = host.await(info);
        assertTrue(Screen.texts(manager).toString(), Screen.shows(manager, "Project Alpha") && !Screen.shows(manager, "Alice the proje"));
        manager.finish();
        info.findViewById(R.id.cvQrCode).performClick();
        Activity qr = host.await(info);
        assertTrue(Screen.texts(qr).toString(), host.waitFor(() -> Screen.shows(qr, "Project Alpha"), 5000));
    }

    /**
     * The owner adds members from the group info's member panel: Bob, in it already, is not picked; the server takes Dave in;
     * the info, still open, counts him; the group chat welcomes him on her phone and tells him he joined on his; the member list shows him.
     */
    @Test
    public void ownerAddsMembers() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity info = groupInfo(host.await(main), "Project Alpha");
        android.widget.GridView grid = info.findViewById(R.id.gv_normal_group_member);
        assertTrue(host.waitFor(() -> grid.isShown() && grid.getCount() > 1, 5000));
        grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
        Activity pick = host.await(info);
        pick.findViewById(R.id.rl_friend_sp).performClick();
        // the friend group opens with a tap when it is shut (its rows may come after a first tap)
        assertTrue(host.waitFor(() -> {
            if (!Screen.shows(pick, "Dave Zhou")) {
                Screen.tap(host, pick, "My friends");
            }
            return host.waitFor(() -> Screen.shows(pick, "Dave Zhou"), 1500);
        }, 8000));
        host.screenshot(pick, "group-add-members-pick");
        assertTrue(Screen.texts(pick).toString(), Screen.shows(pick, "Already added")); // under Bob, a member
        Screen.tap(host, pick, "Bob Li");
        Screen.tap(host, pick, "Dave Zhou");
        pick.findViewById(R.id.confirm_btn).performClick();
        imserver.State.Group g = host.server.state().group(3001);
        assertTrue(host.waitFor(() -> g.members.contains(10004), 5000));
        assertEquals(List.of(10001, 10002, 10003, 10004), g.members);
        // the info page is not shown anew (this host resumes no screen by itself): the server's answer to the add brings the count
        boolean counted = host.waitFor(() -> Screen.shows(info, info.getString(R.string.n_people, 4)), 8000);
        host.screenshot(info, "group-info-members-added");
        assertTrue(Screen.texts(info).toString(), counted);
        String welcome = info.getString(R.string.welcome_to_join_normal_group, "Dave Zhou");
        boolean welcomed = host.waitFor(() -> Screen.shows(chat, welcome), 8000);
        host.screenshot(chat, "group-chat-welcome");
        assertTrue(Screen.texts(chat).toString(), welcomed);
        info.findViewById(R.id.rl_group_member_info).performClick();
        Activity members = host.await(info);
        assertTrue(Screen.texts(members).toString(), host.waitFor(() -> Screen.shows(members, "Dave Zhou"), 8000));
        host.screenshot(members, "group-members");
        host.logOut(main);
        while (org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // the screens asked for in Alice's session are not Dave's
        }
        Activity personal = host.loginAs("dave", "dave123"); // no enterprise: his first screen is skipped to his chats
        host.tap(personal, R.id.btn_skip);
        Activity daves = host.await(personal);
        assertTrue(Screen.texts(daves).toString(), host.waitFor(() -> Screen.shows(daves, "Project Alpha"), 8000));
        Screen.tap(host, daves, "Project Alpha");
        Activity hisChat = host.await(daves);
        boolean joined = host.waitFor(() -> Screen.shows(hisChat, hisChat.getString(R.string.you_already_join_normal_group)), 8000);
        host.screenshot(hisChat, "group-chat-joined");
        assertTrue(Screen.texts(hisChat).toString(), joined);
    }

    /** The owner writes the group's material (more than 1000 characters are refused); the server holds it and tells Bob, a member online. */
    @Test
    public void groupMaterialEditedByOwnerSeenByMember() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity info = groupInfo(host.await(main), "Project Alpha");
        info.findViewById(R.id.rl_group_material).performClick();
        Activity material = host.await(info);
        assertTrue(host.waitFor(() -> material.findViewById(R.id.tv_material).isShown(), 5000));
        org.robolectric.Shadows.shadowOf(material).clickMenuItem(R.id.item_first);
        EditText text = material.findViewById(R.id.et_material);
        text.setText("x".repeat(1001));
        org.robolectric.Shadows.shadowOf(material).clickMenuItem(R.id.item_first);
        assertEquals(material.getString(R.string.word_num_reach_1000), ShadowToast.getTextOfLatestToast());
        text.setText("Meet on Monday at 10");
        host.screenshot(material, "group-material-edit");
        assertTrue(text.isShown() && text.getHeight() > 0); // the field fills the page, in its scroll view
        try (imserver.Peer bob = imserver.Peer.login(host.server, "bob", "bob123")) {
            org.robolectric.Shadows.shadowOf(material).clickMenuItem(R.id.item_first);
            assertTrue(host.waitFor(() -> "Meet on Monday at 10".equals(Groups.of(host.server.state()).settings.getOrDefault(3001, java.util.Map.of()).get("note")), 10000));
            Object[] told = bob.groupSettingsChanged();
            assertEquals(List.of(3001, 10001), List.of(told[0], told[1]));
            assertTrue((String) told[2], new org.json.JSONObject((String) told[2]).getString("note").equals("Meet on Monday at 10"));
        }
        Activity back = host.await(material);
        assertTrue(Screen.texts(back).toString(), host.waitFor(() -> Screen.shows(back, "Meet on Monday at 10"), 5000));
    }

    /** Bob leaves a normal group from its info screen (a first try cancelled); the server drops him, his list no longer holds it. */
    @Test
    public void normalGroupExit() throws Exception {
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        Activity info = groupInfo(groups, "Project Alpha");
        org.robolectric.Shadows.shadowOf(info).clickMenuItem(R.id.item_first);
        Screen.tapDialog(host, "Cancel");
        org.robolectric.Shadows.shadowOf(info).clickMenuItem(R.id.item_first);
        Screen.tapDialog(host, "Exit group");
        java.util.List<Integer> members = host.server.state().group(3001).members;
        assertTrue(host.waitFor(() -> !members.contains(10002), 5000));
        assertEquals(java.util.List.of(10001, 10003), members);
        // the list that showed the group drops it
        assertTrue(Screen.texts(groups).toString(), host.waitFor(() -> !Screen.shows(groups, "Project Alpha"), 5000));
        Activity mine = host.await(info);
        assertTrue(host.waitFor(() -> Screen.shows(mine, "Normal group"), 5000));
        assertFalse(Screen.texts(mine).toString(), Screen.shows(mine, "Project Alpha"));
    }

    /** A discussion group: made from two friends (one is too few), renamed with a notice in its chat, then left. */
    @Test
    public void discussionGroupCreateRenameAndLeave() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_dis_group).performClick();
        Activity list = host.await(main);
        list.findViewById(R.id.item_first).performClick();
        Activity pick = host.await(list);
        pick.findViewById(R.id.rl_friend_sp).performClick();
        Screen.tap(host, pick, "My friends");
        assertTrue(host.waitFor(() -> Screen.shows(pick, "Bob Li"), 5000));
        Screen.tap(host, pick, "Bob Li");
        pick.findViewById(R.id.confirm_btn).performClick();
        assertEquals(pick.getString(R.string.metion_member_not_enough), ShadowToast.getTextOfLatestToast());
        Screen.tap(host, pick, "Dave Zhou");
        pick.findViewById(R.id.confirm_btn).performClick();
        Activity made = host.await(pick);
        assertEquals(ChatActivity.class, made.getClass());
        Groups.GroupsState gs = Groups.of(host.server.state());
        assertEquals(Set.of(10001, 10002, 10004), Set.copyOf(gs.disGroups.get(5001).members));
        // a group made without a name goes by its members' names, in the list of my discussion groups
        String named = gs.disGroups.get(5001).title;
        assertTrue(named, named.contains("Bob Li") && named.contains("Dave Zhou"));
        // what alice says there is kept for the other two; what bob says there shows in her chat
        ((EditText) made.findViewById(R.id.edit_msg)).append("lunch at noon?");
        made.findViewById(R.id.record_button).performClick();
        imserver.State st = host.server.state();
        assertTrue(host.waitFor(() -> st.messages().stream().anyMatch(m -> m.chatType == 2 && m.to == 5001), 5000));
        assertEquals("lunch at noon?", imserver.Chat.textOf(st.takeUndelivered(10002).get(0).raw));
        assertEquals("lunch at noon?", imserver.Chat.textOf(st.takeUndelivered(10004).get(0).raw));
        imserver.Chat.inject(host.server, 2, 10002, 5001, "yes, at noon");
        assertTrue(Screen.texts(made).toString(), host.waitFor(() -> Screen.shows(made, "yes, at noon"), 5000));
        // back on the contacts tab, the list of my discussion groups holds it
        made.finish();
        list.finish();
        main.findViewById(R.id.rl_dis_group).performClick();
        Activity mine = host.await(main);
        assertTrue(Screen.texts(mine).toString(), host.waitFor(() -> Screen.shows(mine, named), 5000));
        Activity detail = groupInfo(mine, named);
        assertTrue(host.waitFor(() -> Screen.shows(detail, "Add member"), 5000));
        detail.findViewById(R.id.relativeLayout_disgroup_name).performClick();
        Activity rename = host.await(detail);
        ((EditText) rename.findViewById(R.id.et_new_nick_name)).setText("Fair team");
        // saved before the screen takes in more: a member list that comes in late puts the group's name back in the field
        rename.findViewById(R.id.item_first).performClick();
        host.screenshot(rename, "disgroup-rename");
        assertTrue(rename.findViewById(R.id.iv_del_new_nick_name).getWidth() > 0); // the clear mark beside the name
        assertTrue(host.waitFor(() -> Screen.shows(detail, "Fair team"), 5000));
        assertEquals("Fair team", gs.disGroups.get(5001).title);
        String notice = chat.getString(R.string.modify_disgroup_title);
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.texts(chat).stream().anyMatch(t -> t.contains(notice) && t.contains("Fair team")), 5000));

        detail.findViewById(R.id.btn_exit_disgroup).performClick();
        assertTrue(host.waitFor(() -> !gs.disGroups.get(5001).members.contains(10001), 5000));
        assertEquals(Set.of(10002, 10004), Set.copyOf(gs.disGroups.get(5001).members));
        host.screenshot(chat, "disgroup-left");
    }

    /** Members added to a discussion group from its details: one already in it is not offered; the server adds the others; the count follows. */
    @Test
    public void discussionGroupAddMembers() throws Exception {
        Groups.GroupsState gs = Groups.of(host.server.state());
        Groups.DisGroup g = new Groups.DisGroup(5001, "Lunch");
        g.members.addAll(java.util.List.of(10001, 10002));
        gs.disGroups.put(g.id, g);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_dis_group).performClick();
        Activity list = host.await(main);
        assertTrue(Screen.texts(list).toString(), host.waitFor(() -> Screen.shows(list, "Lunch"), 5000));
        Activity detail = groupInfo(list, "Lunch");
        android.widget.GridView grid = detail.findViewById(R.id.gridview_disgroup_member_items);
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.shows(detail, "Bob Li"), 5000));
        grid.performItemClick(null, 2, 2);
        Activity pick = host.await(detail);
        pick.findViewById(R.id.rl_friend_sp).performClick();
        Screen.tap(host, pick, "My friends");
        assertTrue(host.waitFor(() -> Screen.shows(pick, "Dave Zhou"), 5000));
        // Bob is in the group already: a tap on him picks nobody
        Screen.tap(host, pick, "Bob Li");
        Screen.tap(host, pick, "Dave Zhou");
        pick.findViewById(R.id.confirm_btn).performClick();
        assertTrue(host.waitFor(() -> g.members.contains(10004), 5000));
        assertEquals(java.util.List.of(10001, 10002, 10004), g.members);
        // the grid shows names cut to six letters
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.shows(detail, "Dave Z.."), 5000));
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.shows(detail, "Members: 3, room for 47 more"), 5000));
    }

    /** The department groups: the user's department is listed and opens its chat; the server keeps the message for a colleague; its info opens with its member panel. */
    @Test
    public void departmentGroupChat() throws Exception {
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        main.findViewById(R.id.rl_co_group).performClick();
        Activity depts = host.await(main);
        assertTrue(Screen.texts(depts).toString(), host.waitFor(() -> Screen.shows(depts, "Engineering"), 8000));
        assertFalse(Screen.shows(depts, "Sales"));
        Screen.tap(host, depts, "Engineering");
        Activity chat = host.await(depts);
        assertEquals(ChatActivity.class, chat.getClass());
        ((EditText) chat.findViewById(R.id.edit_msg)).append("build is green");
        chat.findViewById(R.id.record_button).performClick();
        imserver.State st = host.server.state();
        assertTrue(host.waitFor(() -> st.messages().stream().anyMatch(m -> m.chatType == 3 && m.to == 2003), 5000));
        // Carol is in Engineering but away: the message waits for her
        imserver.State.Message kept = st.takeUndelivered(10003).get(0);
        assertEquals("build is green", imserver.Chat.textOf(kept.raw));
        // the chat's header opens the department's info: its name and id
        chat.findViewById(R.id.item_second).performClick();
        Activity info = host.await(chat);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, "Engineering") && Screen.shows(info, "2003"), 5000));
        // its member panel holds the department's two members; a tap on one lists them, not Alice of Sales
        android.widget.GridView grid = info.findViewById(R.id.gv_department_group_member);
        assertTrue(host.waitFor(() -> grid.isShown() && grid.getCount() == 2, 5000));
        host.screenshot(info, "department-group-info");
        assertTrue(Screen.text(info.getWindow().getDecorView(), info.getString(R.string.delete_all)).getHeight() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity members = host.await(info);
        assertTrue(Screen.texts(members).toString(), host.waitFor(() -> Screen.shows(members, "Bob Li") && Screen.shows(members, "Carol Wu"), 8000));
        assertFalse(Screen.shows(members, "Alice Chen"));
    }

    /** Alice looks up Bob's group by its id (one that does not exist first) and applies to join it; the owner's consent is asked; Done then closes the request. */
    @Test
    public void normalGroupApplyToJoin() throws Exception {
        imserver.State.Group club = host.server.state().addGroup("Book club", 1001, 10002);
        club.members.add(10002);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        groups.findViewById(R.id.item_second).performClick();
        Screen.click(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), groups.getString(R.string.select_group));
        Activity search = host.await(groups);
        EditText key = search.findViewById(R.id.et_text);
        key.setText("3999");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(host.waitFor(() -> search.findViewById(R.id.rl_layout_no_result).isShown(), 5000));
        key.setText("" + club.id);
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(Screen.texts(search).toString(), host.waitFor(() -> Screen.shows(search, "Book club"), 5000));
        search.findViewById(R.id.btn_add).performClick();
        Activity verify = host.await(search);
        ((EditText) verify.findViewById(R.id.et_vertify_info)).setText("I read a lot");
        assertFalse(((android.support.v7.widget.Toolbar) verify.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_first).isVisible()); // only Send
        host.screenshot(verify, "group-apply-verify");
        org.robolectric.Shadows.shadowOf(verify).clickMenuItem(R.id.item_second);
        Groups.GroupsState gs = Groups.of(host.server.state());
        assertTrue(host.waitFor(() -> gs.applications.size() == 1, 5000));
        assertEquals(List.of(club.id, 10001, "I read a lot"), List.of(gs.applications.get(0).gid, gs.applications.get(0).uid, gs.applications.get(0).message));
        assertEquals(java.util.List.of(10002), club.members);
        assertTrue(host.waitFor(() -> verify.findViewById(R.id.rl_add_cogorup_complete).isShown(), 5000));
        host.screenshot(verify, "group-apply-sent");
        com.norraVik.AppTabUser.tapMenu(verify, R.id.item_first);
        assertTrue(host.waitFor(verify::isFinishing, 5000));
    }

    /**
     * Two users ask to join bob's group (one asks twice); bob opens the group applications from his recent list,
     * agrees to one and rejects the other: the first joins the group, the second does not.
     */
    @Test
    public void ownerReviewsJoinApplications() throws Exception {
        imserver.State.Group club = host.server.state().addGroup("Chess club", 1001, 10002);
        club.members.add(10002);
        try (imserver.Peer carol = imserver.Peer.login(host.server, "carol", "carol123");
                imserver.Peer dave = imserver.Peer.login(host.server, "dave", "dave123")) {
            assertEquals(2, carol.applyToGroup(club.id, "Carol plays"));
            assertEquals(2, dave.applyToGroup(club.id, "Dave"));
            assertEquals(2, dave.applyToGroup(club.id, "Dave plays too"));
        }
        Activity main = host.loginAs("bob", "bob123");
        Screen.tap(host, main, "Group applications");
        Activity verify = host.await(main);
        // the entry tells an application to review: it opens on the applications to check
        assertEquals(0, ((com.norraVik.widget.TabViewPager) verify.findViewById(R.id.tabViewPager)).getCurrentItem());
        assertTrue(Screen.texts(verify).toString(), host.waitFor(() -> Screen.shows(verify, "Carol Wu") && Screen.shows(verify, "Dave Zhou"), 10000));
        rowOf(verify, "Carol Wu").findViewById(R.id.admit).performClick();
        rowOf(verify, "Dave Zhou").findViewById(R.id.reject).performClick();
        Groups.GroupsState gs = Groups.of(host.server.state());
        assertTrue(host.waitFor(() -> gs.applications.size() == 2 && gs.applications.get(0).status == 1 && gs.applications.get(1).status == 2, 10000));
        assertEquals("Dave plays too", gs.applications.get(1).message);
        assertEquals(List.of(10002, 10003), club.members);
        assertTrue(host.waitFor(() -> Screen.shows(verify, verify.getString(R.string.agreed)) && Screen.shows(verify, verify.getString(R.string.refused)), 10000));
        host.screenshot(verify, "group-applications");
    }

    /**
     * Alice scans group QR codes from the main menu: a group that is gone and one that takes nobody are refused; one
     * that anyone may join shows its card, and joining opens its chat; the server holds her in it.
     */
    @Test
    public void normalGroupJoinByQrCode() throws Exception {
        imserver.State st = host.server.state();
        imserver.State.Group quiet = st.addGroup("Quiet room", 1001, 10002);
        imserver.State.Group club = st.addGroup("Book club", 1001, 10002);
        quiet.members.add(10002);
        club.members.add(10002);
        Groups.of(st).joinRules.put(quiet.id, 2);
        Groups.of(st).joinRules.put(club.id, 0);
        Activity main = host.loginAs("alice", "alice123");
        Activity scan = com.norraVik.AppTabUser.openScanner(host, main);
        assertTrue(scan(scan, 3999, () -> scan.getString(R.string.group_not_exists).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(scan(scan, quiet.id, () -> scan.getString(R.string.group_not_allow).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(scan(scan, club.id, () -> org.robolectric.Shadows.shadowOf(scan).peekNextStartedActivity() != null));
        Activity card = host.await(scan);
        assertTrue(Screen.texts(card).toString(), Screen.shows(card, "Book club") && Screen.shows(card, "" + club.id));
        card.findViewById(R.id.joinBtn).performClick();
        assertTrue(host.waitFor(() -> club.members.contains(10001), 5000));
        Activity chat = host.await(card);
        assertEquals(ChatActivity.class, chat.getClass());
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.shows(chat, "Book club"), 5000));
        assertFalse(quiet.members.contains(10001));
    }

    /** Holds the group's QR code before the scan screen's camera (which reads again a while after a code; a frame every tenth look) until seen holds. */
    private boolean scan(Activity scan, int gid, java.util.function.BooleanSupplier seen) {
        int[] looks = {0};
        return host.waitFor(() -> {
            try {
                if (looks[0]++ % 10 == 0) {
                    com.norraVik.AppTabUser.showToCamera(scan, QRCodeData.buildGroupUrl(gid));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return seen.getAsBoolean();
        }, 10000);
    }

    /**
     * The owner's admin tasks from the group's member list: Bob made a manager and a member again, Carol removed, the
     * group handed to Bob (a tap on herself does nothing); a second group dismissed from its manager screen.
     */
    @Test
    public void ownerManagesMembersHandsOverAndDismisses() throws Exception {
        imserver.State st = host.server.state();
        imserver.State.Group club = st.addGroup("Book club", 1001, 10001);
        club.members.addAll(List.of(10001, 10004));
        Groups.GroupsState gs = Groups.of(st);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        Activity info = groupInfo(groups, "Project Alpha");
        info.findViewById(R.id.rl_group_member_info).performClick();
        Activity members = host.await(info);
        assertTrue(Screen.texts(members).toString(), host.waitFor(() -> Screen.shows(members, "Carol Wu"), 8000));
        Screen.tap(host, members, "Bob Li");
        Screen.tapDialog(host, "Set as manager");
        assertTrue(host.waitFor(() -> gs.adminsOf(3001).contains(10002), 5000));
        members.finish();
        // opened again, the list shows him among the managers, before the common members
        info.findViewById(R.id.rl_group_member_info).performClick();
        Activity again = host.await(info);
        assertTrue(Screen.texts(again).toString(), host.waitFor(() -> Screen.shows(again, "Carol Wu")
                && Screen.texts(again).indexOf("Bob Li") < Screen.texts(again).indexOf("Common"), 8000));
        // his row may still hold him as a common member until his role comes: the menu is shut and opened again
        assertTrue(host.waitFor(() -> {
            Screen.tap(host, again, "Bob Li");
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            boolean offered = Screen.dialog() != null && Screen.text(Screen.dialog(), "Remove as manager") != null;
            if (!offered && Screen.dialog() != null) {
                org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            }
            return offered;
        }, 8000));
        Screen.tapDialog(host, "Remove as manager");
        assertTrue(host.waitFor(() -> gs.adminsOf(3001).isEmpty(), 5000));
        Screen.tap(host, again, "Carol Wu");
        Screen.tapDialog(host, "Remove from group");
        Screen.tapDialog(host, "Remove");
        assertTrue(host.waitFor(() -> !st.group(3001).members.contains(10003), 5000));
        // the open list drops her and tells it is done
        assertTrue(Screen.texts(again).toString(), host.waitFor(() -> !Screen.shows(again, "Carol Wu") && Screen.shows(again, "Bob Li"), 5000));
        assertEquals(again.getString(R.string.remove_from_group_success), ShadowToast.getTextOfLatestToast());
        again.finish();
        info.findViewById(R.id.cvGroupManager).performClick();
        Activity manager = host.await(info);
        manager.findViewById(R.id.cvTransferHost).performClick();
        Activity pick = host.await(manager);
        // Carol is gone from the list, Bob is a common member again
        assertTrue(Screen.texts(pick).toString(), host.waitFor(() -> Screen.shows(pick, "Bob Li")
                && !Screen.shows(pick, "Carol Wu") && Screen.texts(pick).indexOf("Bob Li") > Screen.texts(pick).indexOf("Common"), 8000));
        Screen.tap(host, pick, "Alice Chen");
        assertTrue(Screen.dialog() == null);
        Screen.tap(host, pick, "Bob Li");
        Screen.tapDialog(host, "Transfer");
        assertTrue(host.waitFor(() -> st.group(3001).owner == 10002, 5000));
        assertEquals(List.of(10001, 10002), st.group(3001).members);

        Activity clubInfo = groupInfo(groups, "Book club");
        clubInfo.findViewById(R.id.cvGroupManager).performClick();
        Activity clubManager = host.await(clubInfo);
        clubManager.findViewById(R.id.tv_quit_and_disband).performClick();
        Screen.tapDialog(host, "Confirm");
        assertTrue(host.waitFor(() -> gs.dismissed.contains(club.id) && club.members.isEmpty(), 5000));
    }

    /** The group info's pin row puts the group on top of the recent list and takes it off; the server keeps the pin. */
    @Test
    public void groupPinnedFromInfo() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity info = groupInfo(host.await(main), "Project Alpha");
        com.norraVik.widget.CommonViewRL pin = info.findViewById(R.id.cvTopSession);
        pin.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast() + "", host.waitFor(pin::isCheckBoxChecked, 5000));
        imserver.Recent.RecentState rs = imserver.Recent.of(host.server.state());
        assertTrue(host.waitFor(() -> rs.pinsOf(10001).size() == 1, 10000));
        main.findViewById(R.id.rlRecently).performClick();
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> VpRecChatViewTest.row(list, 0) != null && VpRecChatViewTest.text(VpRecChatViewTest.row(list, 0), R.id.name).equals("Project Alpha")
                && VpRecChatViewTest.row(list, 0).findViewById(R.id.iv_top).getVisibility() == android.view.View.VISIBLE, 5000));
        pin.performClick();
        assertTrue(host.waitFor(() -> !pin.isCheckBoxChecked() && rs.pinsOf(10001).isEmpty(), 5000));
        assertTrue(host.waitFor(() -> VpRecChatViewTest.row(list, 0) == null
                || VpRecChatViewTest.row(list, 0).findViewById(R.id.iv_top).getVisibility() != android.view.View.VISIBLE, 5000));
    }

    /** Alice sends two photos in the group: its info's chat images show both; deleting all messages (a first try cancelled) empties the chat. */
    @Test
    public void groupChatImagesAndDeleteAll() throws Exception {
        com.norraVik.DeviceMediaStore.install();
        PhotoSendTest.photo("IMG_A.jpg", 320, 240, 0xff3366cc);
        PhotoSendTest.photo("IMG_B.jpg", 640, 480, 0xff884466);
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity info = groupInfo(host.await(main), "Project Alpha");
        info.finish();
        android.widget.GridView grid = com.norraVik.widget.bar.FootBar.cameraFolder(host, com.norraVik.widget.bar.FootBar.tool(host, chat, "Photo"), 2);
        Activity select = (Activity) grid.getContext();
        grid.getChildAt(0).findViewById(R.id.checkbox_select_item).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_select_item).performClick();
        select.findViewById(R.id.btn_send).performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().stream().filter(m -> m.to == 3001).count() == 2, 20000));
        Activity back = host.await(select);
        assertTrue(host.waitFor(() -> PhotoSendTest.pictureRows(back.getWindow().getDecorView()).size() == 2, 10000));
        back.findViewById(R.id.item_second).performClick();
        Activity info2 = host.await(back);
        info2.findViewById(R.id.rl_chat_image).performClick();
        Activity images = host.await(info2);
        assertTrue(host.waitFor(() -> Screen.views(images.findViewById(R.id.gv_content), android.widget.ImageView.class).stream()
                .filter(v -> v.getId() == R.id.imageView_photo && v.isShown()).count() == 2, 10000));
        host.screenshot(images, "group-chat-images");
        // Choose opens the save / forward bar
        com.norraVik.AppTabUser.tapMenu(images, R.id.item_first);
        assertTrue(images.findViewById(R.id.layout_photo_select_root).isShown());
        images.finish();
        info2.findViewById(R.id.cvDeleteAllMsg).performClick();
        Screen.tapDialog(host, "Cancel");
        info2.findViewById(R.id.cvDeleteAllMsg).performClick();
        Screen.tapDialog(host, info2.getString(R.string.delete_all));
        info2.finish();
        host.comeBack(back);
        assertTrue(host.waitFor(() -> PhotoSendTest.pictureRows(back.getWindow().getDecorView()).isEmpty(), 10000));
    }

    /** Bob is in the group's chat when Alice, its owner, dismisses the group: he is told it is dissolved, and goes back to the main screen. */
    @Test
    public void memberToldGroupDismissed() throws Exception {
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Project Alpha"), 5000));
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);
        try (imserver.Peer alice = imserver.Peer.login(host.server, "alice", "alice123")) {
            assertEquals(0, alice.dismissGroup(3001));
        }
        String told = chat.getString(R.string.normal_group) + "Project Alpha" + chat.getString(R.string.already_dissolved);
        assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.text(Screen.dialog(), told) != null, 5000));
        Screen.tapDialog(host, chat.getString(R.string.i_know));
        assertEquals(com.norraVik.activity.MainActivity.class, host.await(chat).getClass());
    }

    /**
     * Bob's Project Alpha, without material, where Carol wrote last: its info shows no material (not her name); its message setting
     * opens the receive setting, whose choice the server keeps and the info shows; after a new login the info shows it again, with
     * the material the owner has written meanwhile.
     */
    @Test
    public void groupMessageSettingAndMaterialFromInfo() throws Exception {
        imserver.Chat.inject(host.server, 1, 10003, 3001, "hello all");
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity info = groupInfo(host.await(main), "Project Alpha");
        String none = info.getString(R.string.no_group_material_for_moment);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, none) && Screen.shows(info, info.getString(R.string.receive_and_remind)), 5000));
        assertFalse(Screen.shows(info, "Carol Wu"));
        info.findViewById(R.id.cvGroupMsgSetting).performClick();
        Activity receive = host.await(info);
        assertEquals(com.norraVik.activity.MsgReceiveSettingActivity.class, receive.getClass());
        assertTrue(receive.findViewById(R.id.iv_receive_and_remind).isShown());
        receive.findViewById(R.id.rl_receive_not_remind).performClick();
        imserver.Recent.RecentState rs = imserver.Recent.of(host.server.state());
        assertTrue(host.waitFor(() -> rs.receiveMode(10002, "1:3001") == 4, 5000));
        host.screenshot(receive, "group-info-receive-setting");
        receive.finish();
        host.comeBack(info);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, info.getString(R.string.receive_not_remind)), 5000));
        info.finish();
        chat.finish();
        Groups.of(host.server.state()).settings.computeIfAbsent(3001, k -> new java.util.LinkedHashMap<>()).put("note", "Kick-off on Monday");
        host.logOut(main);
        Activity again = Routes.contactsTab(host, "bob", "bob123");
        again.findViewById(R.id.rl_nor_group).performClick();
        Activity info2 = groupInfo(host.await(again), "Project Alpha");
        assertTrue(Screen.texts(info2).toString(), host.waitFor(() -> Screen.shows(info2, info2.getString(R.string.receive_not_remind))
                && Screen.shows(info2, "Kick-off on Monday"), 5000));
        host.screenshot(info2, "group-info-after-login");
    }

    /** Bob's department group's message setting opens the receive setting; the server keeps his choice, which the info shows, also after a new login. */
    @Test
    public void departmentGroupMessageSetting() throws Exception {
        imserver.Chat.inject(host.server, 3, 10003, 2003, "hello team");
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        Activity info = departmentInfo(main, "Engineering", "2003");
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, info.getString(R.string.receive_and_remind))
                && Screen.shows(info, info.getString(R.string.no_department_material_for_moment)), 5000));
        assertFalse(Screen.shows(info, "Carol Wu"));
        info.findViewById(R.id.cvCoGroupMsgSetting).performClick();
        Activity receive = host.await(info);
        assertEquals(com.norraVik.activity.MsgReceiveSettingActivity.class, receive.getClass());
        assertTrue(receive.findViewById(R.id.iv_receive_and_remind).isShown());
        receive.findViewById(R.id.rl_more_attention).performClick();
        assertTrue(host.waitFor(() -> imserver.Recent.of(host.server.state()).receiveMode(10002, "3:2003") == 1, 5000));
        receive.finish();
        host.comeBack(info);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, info.getString(R.string.more_attention)), 5000));
        info.finish();
        chat.finish();
        host.logOut(main);
        Activity info2 = departmentInfo(Routes.contactsTab(host, "bob", "bob123"), "Engineering", "2003");
        assertTrue(Screen.texts(info2).toString(), host.waitFor(() -> Screen.shows(info2, info2.getString(R.string.more_attention)), 5000));
        host.screenshot(info2, "department-group-info-after-login");
    }

    /**
     * Alice, the enterprise's admin, writes Sales' material from its info, where Bob wrote last: the info shows the material (before,
     * no material, not Bob's name) and still names the department; the server keeps the material.
     */
    @Test
    public void departmentMaterialByAdmin() throws Exception {
        host.server.state().user(10002).dept = 2002;
        imserver.Chat.inject(host.server, 3, 10002, 2002, "quote sent");
        Activity info = departmentInfo(Routes.contactsTab(host, "alice", "alice123"), "Sales", "2002");
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, info.getString(R.string.no_department_material_for_moment)), 5000));
        assertFalse(Screen.shows(info, "Bob Li"));
        info.findViewById(R.id.rl_coGroup_material).performClick();
        Activity editor = host.await(info);
        assertTrue(((android.support.v7.widget.Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString().startsWith("Department prof")); // long titles are cut
        com.norraVik.AppTabUser.tapMenu(editor, R.id.item_first);
        assertEquals(editor.getString(R.string.please_enter_department_material), ((EditText) editor.findViewById(R.id.et_material)).getHint().toString());
        ((EditText) editor.findViewById(R.id.et_material)).setText("Quotes go out by Friday");
        com.norraVik.AppTabUser.tapMenu(editor, R.id.item_first);
        assertTrue(host.waitFor(() -> "Quotes go out by Friday".equals(host.server.state().dept(2002).note), 5000));
        host.comeBack(info);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, "Quotes go out by Friday") && Screen.shows(info, "Sales"), 5000));
        host.screenshot(info, "department-group-info-material");
        // the editor opened again keeps showing the material when Bob writes in the department meanwhile
        info.findViewById(R.id.rl_coGroup_material).performClick();
        Activity again = host.await(info);
        imserver.Chat.inject(host.server, 3, 10002, 2002, "on my way");
        assertTrue(Screen.texts(chat).toString(), host.waitFor(() -> Screen.shows(chat, "on my way"), 5000));
        assertTrue(Screen.texts(again).toString(), Screen.shows(again, "Quotes go out by Friday") && !Screen.shows(again, "Sales"));
        host.screenshot(again, "department-material-editor-reopened");
    }

    /** From the contacts tab: Department group, the department's chat, then its header's info button; returns the info screen once it names the department. */
    private Activity departmentInfo(Activity main, String name, String id) {
        main.findViewById(R.id.rl_co_group).performClick();
        Activity depts = host.await(main);
        Screen.tap(host, depts, name);
        chat = host.await(depts);
        chat.findViewById(R.id.item_second).performClick();
        Activity info = host.await(chat);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, name) && Screen.shows(info, id), 5000));
        return info;
    }

    /** From a list of groups: the group's chat, then its header's info button; returns the info screen once it names the group. */
    private Activity groupInfo(Activity list, String group) {
        Screen.tap(host, list, group);
        chat = host.await(list);
        chat.findViewById(R.id.item_second).performClick();
        Activity info = host.await(chat);
        assertTrue(Screen.texts(info).toString(), host.waitFor(() -> Screen.shows(info, group), 5000));
        return info;
    }

    /** The list row that shows text. */
    private static android.view.View rowOf(Activity a, String text) {
        android.view.View v = Screen.text(a.getWindow().getDecorView(), text);
        while (v.findViewById(R.id.admit) == null) {
            v = (android.view.View) v.getParent();
        }
        return v;
    }
}
