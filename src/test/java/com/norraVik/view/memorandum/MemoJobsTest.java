package com.norraVik.view.memorandum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.activity.AddNorGroupVerifyActivity;
import com.norraVik.AppTabUser;
import com.norraVik.chatMsg.span.GroupCardSpan;
import com.norraVik.chatMsg.span.NetErrorClickableSpan;
import com.norraVik.view.ChatTest;
import com.norraVik.view.Screen;
import com.norraVik.viewData.GroupItem2;
import com.norraVik.widget.DateTimePicker.WheelView;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import imserver.Groups;
import imserver.OfficeApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The memorandum, from the App tab: write memos (once an empty one), edit, pin, delete, search and filter them, kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static List<String> shown(Activity index) {
        RecyclerView list = index.findViewById(R.id.rv_memo_pull_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.memoTitleTv)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_memo_content)).getText());
        }
        return rows;
    }

    private List<String> held() {
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        List<String> memos = new ArrayList<>();
        synchronized (st) {
            for (OfficeApps.Memo m : st.memos.values()) {
                memos.add(m.owner + " " + m.title + ": " + m.snapshot);
            }
        }
        return memos;
    }

    private void write(Activity index, int fab, String title, String text) {
        write(index, fab, title, text, null);
    }

    /** Writes a memo, with a new label typed in the editor's label dialog when one is given. */
    private void write(Activity index, int fab, String title, String text, String label) {
        // a new memo's first id is the second it was made in: a user makes one a second at most
        host.waitFor(() -> false, 1100);
        AppTabUser.clickable(index.getWindow().getDecorView(), fab).performClick();
        Activity edit = host.await(index);
        ((EditText) edit.findViewById(R.id.et_title)).setText(title);
        ((EditText) edit.findViewById(R.id.rich_edit_text_container)).setText(text);
        if (label != null) {
            AppTabUser.clickable(edit.getWindow().getDecorView(), R.id.rl_label).performClick();
            host.waitFor(() -> Screen.dialog() != null && Screen.dialog().findViewById(R.id.fl_edit_label) != null, 3000);
            View dialog = AppTabUser.dialog();
            EditText name = firstEdit(dialog.findViewById(R.id.fl_edit_label));
            name.setText(label);
            dialog.findViewById(R.id.tvPositive).performClick();
        }
        AppTabUser.tapMenu(edit, R.id.item_first);
        host.waitFor(edit::isFinishing, 2000);
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Long-presses the memo's row and taps the option of its menu. */
    private void option(Activity index, String title, int option) {
        RecyclerView list = index.findViewById(R.id.rv_memo_pull_list);
        int row = shown(index).stream().map(r -> r.split(":")[0]).toList().indexOf(title);
        list.getChildAt(row).performLongClick();
        Screen.tapDialog(host, index.getString(option));
    }

    @Test
    public void pinDeleteSearchAndFilterMemos() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity index = new AppTabUser(host).tapApp(main, "Memorandum");
        host.waitFor(() -> index.findViewById(R.id.rl_hint_of_null).isShown(), 3000);
        write(index, R.id.fab_create_memo_with_null, "Shopping", "Milk and bread", "Home");
        assertTrue(host.waitFor(() -> held().size() == 1, 5000));
        host.waitFor(() -> index.findViewById(R.id.fab_create_memo).isShown(), 3000);
        write(index, R.id.fab_create_memo, "Trip", "Book the train", "Travel");
        write(index, R.id.fab_create_memo, "Gym", "Monday and Thursday");
        assertTrue(host.waitFor(() -> shown(index).size() == 3, 5000));
        // a divider line below each row
        assertEquals(0xffe0f4e3, belowFirstRow(index.findViewById(R.id.rv_memo_pull_list)));

        option(index, "Trip", R.string.setting_top);
        assertTrue(host.waitFor(() -> shown(index).get(0).startsWith("Trip:"), 5000));
        option(index, "Gym", R.string.delete);
        Screen.tapDialog(host, index.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> shown(index).size() == 2, 5000));
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return List.of("Shopping 0", "Trip 1").equals(st.memos.values().stream()
                        .map(m -> m.title + " " + Integer.signum(m.topping)).toList());
            }
        }, 5000));

        AppTabUser.tapMenu(index, R.id.item_first);
        ((EditText) index.findViewById(R.id.edit_text_search)).setText("train");
        RecyclerView results = index.findViewById(R.id.listContainer);
        assertTrue(host.waitFor(() -> results.getChildCount() == 1, 5000));
        assertEquals("Trip", ((TextView) results.getChildAt(0).findViewById(R.id.memoTitleTv)).getText().toString());
        assertEquals(index.getColor(R.color.sep_line_color), belowFirstRow(results));
        index.onBackPressed();

        AppTabUser.tapMenu(index, R.id.item_second);
        ListView labels = host.await(index).findViewById(R.id.labelLv);
        assertTrue(host.waitFor(() -> row(labels, "Travel") >= 0, 5000));
        labels.performItemClick(labels.getChildAt(row(labels, "Travel")), row(labels, "Travel"), labelId("Travel"));
        Activity filter = host.await((Activity) labels.getContext());
        assertTrue(host.waitFor(() -> shown(filter).equals(List.of("Trip: Book the train")), 5000));
    }

    /** The colour the list draws just below its first row. */
    private static int belowFirstRow(RecyclerView list) {
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        return bitmap.getPixel(list.getWidth() / 2, list.getChildAt(0).getBottom());
    }

    private static int row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.labelNameTv);
            if (name != null && name.getText().toString().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** The id the server gave the user's label, 0 while it has none. */
    private int labelId(String name) {
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        synchronized (st) {
            return st.labels.values().stream().filter(l -> l.name.equals(name)).mapToInt(l -> l.id).findFirst().orElse(0);
        }
    }

    /** Opens the memo's row; its editor shows the text. */
    private Activity open(Activity index, String title, String text) {
        AppTabUser.tapText(index.findViewById(R.id.rv_memo_pull_list), title);
        Activity edit = host.await(index);
        assertTrue(host.waitFor(() -> ((EditText) edit.findViewById(R.id.rich_edit_text_container)).getText().toString()
                .startsWith(text), 5000));
        return edit;
    }

    /** A memo written before the user logged out and in again: the list holds it without its text, opened it shows it. */
    @Test
    public void openMemoAfterNewLogin() throws Exception {
        Activity main = host.loginAs("bob", "bob123");
        Activity index = new AppTabUser(host).tapApp(main, "Memorandum");
        host.waitFor(() -> index.findViewById(R.id.rl_hint_of_null).isShown(), 3000);
        write(index, R.id.fab_create_memo_with_null, "Shopping", "Milk and bread");
        assertTrue(host.waitFor(() -> held().size() == 1, 5000));
        index.finish();
        com.norraVik.widget.bar.FootBar.signOut(host, main);
        Activity again = new AppTabUser(host).tapApp(host.loginAs("bob", "bob123"), "Memorandum");
        assertTrue(host.waitFor(() -> shown(again).size() == 1, 5000));
        host.screenshot(open(again, "Shopping", "Milk and bread"), "memo-after-new-login");
    }

    @Test
    public void writeAndEditMemos() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity index = new AppTabUser(host).tapApp(main, "Memorandum");
        host.waitFor(() -> index.findViewById(R.id.rl_hint_of_null).isShown(), 3000);

        AppTabUser.clickable(index.getWindow().getDecorView(), R.id.fab_create_memo_with_null).performClick();
        Activity empty = host.await(index);
        AppTabUser.tapMenu(empty, R.id.item_first);
        assertEquals(empty.getString(R.string.memo_is_empty), ShadowToast.getTextOfLatestToast());
        empty.finish();

        write(index, R.id.fab_create_memo_with_null, "Shopping", "Milk and bread");
        assertTrue(host.waitFor(() -> held().size() == 1, 5000));
        host.waitFor(() -> index.findViewById(R.id.fab_create_memo).isShown(), 3000);
        write(index, R.id.fab_create_memo, "Trip", "Book the train");
        assertTrue(host.waitFor(() -> held().size() == 2, 5000));
        assertEquals(List.of("10001 Shopping: Milk and bread", "10001 Trip: Book the train"), held());

        Activity edit = open(index, "Shopping", "Milk and bread");
        // a reminder time: first one in the past (refused), then a year on; then cancelled
        edit.findViewById(R.id.ll_remind_time).performClick();
        View picker = AppTabUser.popup();
        WheelView year = picker.findViewById(R.id.wv_year);
        year.setCurrentItem(year.getCurrentItem() - 1);
        AppTabUser.clickable(picker, R.id.tv_save).performClick();
        assertEquals(edit.getString(R.string.date_pick_of_less_time), ShadowToast.getTextOfLatestToast());
        year.setCurrentItem(year.getCurrentItem() + 2);
        AppTabUser.clickable(picker, R.id.tv_save).performClick();
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        TextView remindTime = edit.findViewById(R.id.remindTimeTv);
        assertTrue(host.waitFor(() -> remindTime.isShown(), 5000));
        synchronized (st) {
            OfficeApps.Memo shopping = st.memos.values().iterator().next();
            assertTrue(shopping.remindMe && shopping.remindTime > imserver.State.now() + 300 * 86400);
            assertEquals(new java.text.SimpleDateFormat("MM-dd HH:mm").format(shopping.remindTime * 1000L), remindTime.getText().toString());
        }
        edit.findViewById(R.id.ll_remind_time).performClick();
        AppTabUser.tapText(AppTabUser.popup(), edit.getString(R.string.cancel_remind_time));
        assertTrue(host.waitFor(() -> !remindTime.isShown(), 5000));
        synchronized (st) {
            assertEquals(List.of(false, false), st.memos.values().stream().map(m -> m.remindMe).toList());
        }
        AppTabUser.tapMenu(edit, R.id.item_first);
        ((EditText) edit.findViewById(R.id.rich_edit_text_container)).setText("Milk, bread and eggs");
        AppTabUser.tapMenu(edit, R.id.item_first);
        assertTrue(host.waitFor(() -> held().contains("10001 Shopping: Milk, bread and eggs"), 5000));
        host.waitFor(() -> shown(index).contains("Shopping: Milk, bread and eggs"), 3000);
        host.screenshot(index, "memo-list");
        assertTrue(shown(index).toString(), shown(index).contains("Shopping: Milk, bread and eggs"));
        assertTrue(shown(index).contains("Trip: Book the train"));
    }

    /** Two album photos put into a new memo: the album's Send brings back the editor (opened once), which uploads them; the memo kept has both, shown when reopened. */
    @Test
    public void writeAMemoWithTwoPhotos() throws Exception {
        com.norraVik.DeviceMediaStore.install();
        com.norraVik.view.PhotoSendTest.photo("IMG_1.jpg", 120, 90, 0xffff0000);
        com.norraVik.view.PhotoSendTest.photo("IMG_2.jpg", 100, 80, 0xff00ff00);
        Activity index = new AppTabUser(host).tapApp(host.loginAs("alice", "alice123"), "Memorandum");
        host.waitFor(() -> index.findViewById(R.id.rl_hint_of_null).isShown(), 3000);
        AppTabUser.clickable(index.getWindow().getDecorView(), R.id.fab_create_memo_with_null).performClick();
        Activity edit = host.await(index);
        ((EditText) edit.findViewById(R.id.et_title)).setText("Garden");
        EditText text = edit.findViewById(R.id.rich_edit_text_container);
        text.setText("Before and after");
        text.setSelection(text.length()); // the photos go where she stopped typing
        edit.findViewById(R.id.ll_select_picture).performClick();
        AppTabUser.tapText(AppTabUser.popup(), edit.getString(R.string.album));
        android.widget.GridView grid = FootBar.cameraFolder(host, host.await(edit), 2);
        grid.getChildAt(0).findViewById(R.id.checkbox_select_item).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_select_item).performClick();
        Activity select = (Activity) grid.getContext();
        select.findViewById(R.id.btn_send).performClick();
        host.bringBack(select, edit);
        assertTrue(host.waitFor(() -> photos(text) == 2, 10000));
        AppTabUser.tapMenu(edit, R.id.item_first);
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return st.memos.values().stream().anyMatch(m -> m.title.equals("Garden") && m.pictures == 2);
            }
        }, 5000));
        assertEquals(2, host.server.state().files().size());

        AppTabUser.tapText(index.findViewById(R.id.rv_memo_pull_list), "Garden");
        EditText again = host.await(index).findViewById(R.id.rich_edit_text_container);
        assertTrue(host.waitFor(() -> again.getText().toString().startsWith("Before and after") && photos(again) == 2, 5000));
    }

    /** The photos the memo's text shows (drawn over their tags). */
    private static int photos(EditText text) {
        return text.getText().getSpans(0, text.length(), android.text.style.DynamicDrawableSpan.class).length;
    }

    /** A long press on a chat message offers Memo: each message chosen is kept as a memo; the toast's link opens it. */
    @Test
    public void saveChatMessagesAsMemos() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity chat = ChatTest.openChatFrom(host, main, 10002);
        String added = chat.getString(R.string.success_add_memo) + chat.getString(R.string.click_to_check);
        for (String text : List.of("Lunch on Friday?", "Sure, see you at noon")) {
            View list = chat.findViewById(R.id.rec_pull_list);
            assertTrue(host.waitFor(() -> Screen.text(list, text) != null, 10000));
            Screen.text(list, text).performLongClick();
            Screen.tapDialog(host, chat.getString(R.string.memo));
            assertTrue(host.waitFor(() -> held().stream().anyMatch(m -> m.endsWith("\n" + text)), 5000));
            if (text.startsWith("Lunch")) {
                // the toast's link opens the memo just kept
                assertTrue(host.waitFor(() -> Screen.shows(chat, added), 5000));
                ((ViewGroup) Screen.text(chat.getWindow().getDecorView(), added).getParent()).getChildAt(1).performClick();
                Activity memo = host.await(chat);
                EditText content = memo.findViewById(R.id.rich_edit_text_container);
                // its text, before the last-modified line that read mode puts after it once the text is fetched
                assertTrue(host.waitFor(() -> content.getText().toString().split("\u202c")[0].endsWith("\nLunch on Friday?"), 10000));
                memo.finish();
                AppTabUser.returnTo(chat);
            }
        }
        assertEquals(2, held().size());

        // Project Alpha, opened to outside search by its owner, passed on as a group card, kept as a memo:
        // a tap on the card in the memo opens the group's chat (Alice is a member)
        Groups.of(host.server.state()).settings.put(3001, new java.util.HashMap<>(java.util.Map.of("public", 3)));
        Activity cards = FootBar.tool(host, chat, "Name card");
        host.clickText(cards.getWindow().getDecorView(), "Groups");
        ListView groups = cards.findViewById(R.id.listview);
        // the row shown asks whether the group may be passed on
        assertTrue(host.waitFor(() -> groups.getCount() == 1 && ((GroupItem2) groups.getItemAtPosition(0)).getStatus() == 3, 5000));
        groups.performItemClick(null, 0, 0);
        cards.findViewById(R.id.confirm_btn).performClick();
        TextView[] card = new TextView[1];
        assertTrue(host.waitFor(() -> (card[0] = withSpan(chat.getWindow().getDecorView(), GroupCardSpan.class)) != null, 5000));
        card[0].performLongClick();
        Screen.tapDialog(host, chat.getString(R.string.memo));
        assertTrue(host.waitFor(() -> held().size() == 3 && Screen.shows(chat, added), 5000));
        ((ViewGroup) Screen.text(chat.getWindow().getDecorView(), added).getParent()).getChildAt(1).performClick();
        Activity memo = host.await(chat);
        TextView[] inMemo = new TextView[1];
        assertTrue(host.waitFor(() -> (inMemo[0] = withSpan(memo.getWindow().getDecorView(), NetErrorClickableSpan.class)) != null, 5000));
        ((Spanned) inMemo[0].getText()).getSpans(0, inMemo[0].length(), NetErrorClickableSpan.class)[0].onClick(inMemo[0]);
        Activity group = host.await(memo);
        assertTrue(host.waitFor(() -> Screen.shows(group, "Project Alpha"), 5000));
        group.finish();
        AppTabUser.returnTo(memo);
        // once she is no longer a member, the card opens the request to join it
        synchronized (host.server.state()) {
            host.server.state().group(3001).members.remove(Integer.valueOf(10001));
        }
        shadowOf(memo).clearNextStartedActivities(); // pages asked for before are passed over
        ((Spanned) inMemo[0].getText()).getSpans(0, inMemo[0].length(), NetErrorClickableSpan.class)[0].onClick(inMemo[0]);
        Activity apply = host.await(memo);
        assertEquals(AddNorGroupVerifyActivity.class, apply.getClass());
        assertTrue(host.waitFor(() -> Screen.shows(apply, "Project Alpha"), 5000));
        host.screenshot(apply, "memo-group-card-join");
        assertEquals("I am Alice Chen", ((android.widget.EditText) apply.findViewById(R.id.et_vertify_info)).getText().toString()); // the request comes written
    }

    /** The text view shown whose text carries a span of this kind. */
    private static TextView withSpan(View root, Class<?> kind) {
        for (TextView t : Screen.views(root, TextView.class)) {
            if (t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), kind).length > 0) {
                return t;
            }
        }
        return null;
    }
}
