package com.norraVik.activity.webdisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.objmgr.list.FileSelectManager;
import com.norraVik.viewData.ChatMsgViewData;
import com.zallarix.iminc.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The steps the chat-file jobs share, each done on the app's own views. */
public final class FileJobs {
    private FileJobs() {
    }

    /** The device's storage has room (1 GB free), as a phone's has. */
    public static void storageHasRoom() {
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
    }

    /** A file in the device's storage, as a user has it there. */
    public static File deviceFile(String name, byte[] content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /** Main screen, "+" menu, "Send files to computer": the chat with My computer. */
    static Activity openMyComputer(AppHost host, Activity main) {
        shadowOf(main).clickMenuItem(R.id.item_third);
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.iSixth).findViewById(R.id.rlMenuItem).performClick();
        return host.await(main);
    }

    /** The chat's details (the toolbar's second button), then "Offline file": the chat's file list. */
    static Activity openChatFiles(AppHost host, Activity chat) {
        shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity detail = host.await(chat);
        detail.findViewById(R.id.rl_offline_list).performClick();
        return host.await(detail);
    }

    /** The list of the file list's page on screen. */
    static ListView shownFiles(Activity fileList) {
        ViewPager pager = fileList.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.lv_files);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The names the file list's page shows, top to bottom. */
    static List<String> shownNames(Activity fileList) {
        ListView list;
        try {
            list = shownFiles(fileList);
        } catch (AssertionError notLaidOut) {
            return new ArrayList<>(); // a page just turned to is not laid out yet
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the file list's row of the named file: its file screen. */
    static Activity openListedFile(AppHost host, Activity fileList, String name) {
        ListView list = shownFiles(fileList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_name);
            if (shown != null && shown.getText().toString().equals(name)) {
                list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), i);
                return host.await(fileList);
            }
        }
        throw new AssertionError("no file " + name + " in the list");
    }

    /** The file screen's button labels, left to right. */
    static List<String> fileButtons(Activity file) {
        ViewGroup foot = file.findViewById(R.id.ll_foot);
        List<String> labels = new ArrayList<>();
        if (foot.getVisibility() != View.VISIBLE) {
            return labels;
        }
        for (int i = 0; i < foot.getChildCount(); i++) {
            View row = foot.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                labels.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
            }
        }
        return labels;
    }

    /** Taps the file screen's button whose label starts with the text. */
    static void tapFileButton(Activity file, String label) {
        ViewGroup foot = file.findViewById(R.id.ll_foot);
        for (int i = 0; i < foot.getChildCount(); i++) {
            View row = foot.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().startsWith(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " on the file screen");
    }

    /** Chooses the row of the dialog on screen (a CommonDialog list) that shows the label. */
    static void chooseInDialog(String label) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView rows = dialog.findViewById(R.id.rv_content);
        // the rows as the dialog lays them out on a phone's screen
        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 300, 600);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_list_item);
            if (text != null && text.getText().toString().equals(label)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_list_item);
            shown.add(text == null ? "?" : text.getText().toString());
        }
        throw new AssertionError("no " + label + " in the dialog: " + shown);
    }

    /** The chat's tool panel, "Send file", then the phone's storage: the file picker. */
    static Activity openFilePicker(AppHost host, Activity chat) {
        return openFilePicker(host, chat, R.id.layout_inernal_storage);
    }

    /** The chat's tool panel, "Send file", then the place of that tile (the phone's storage, the downloaded files): the file picker. */
    static Activity openFilePicker(AppHost host, Activity chat, int place) {
        chat.findViewById(R.id.tool).performClick();
        ViewPager pager = chat.findViewById(R.id.function).findViewById(R.id.content);
        host.waitFor(() -> pager.getChildCount() > 0, 5000);
        GridView tools = (GridView) pager.getChildAt(0);
        int item = -1;
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView name = tools.getChildAt(i).findViewById(R.id.name);
            if (name.getText().toString().equals(chat.getString(R.string.send_file))) {
                item = i;
            }
        }
        tools.performItemClick(tools.getChildAt(item), item, item);
        Activity local = host.await(chat);
        local.findViewById(place).performClick();
        return host.await(local);
    }

    /** The chat's "Send file": picks the named files of the phone's storage and sends them; returns the chat it comes back to. */
    public static Activity sendFiles(AppHost host, Activity chat, String... names) {
        Activity picker = openFilePicker(host, chat);
        for (String name : names) {
            tapFile(picker, name);
        }
        picker.findViewById(R.id.btn_send).performClick();
        return host.await(picker);
    }

    /** Taps the picker's row of the named file. */
    public static void tapFile(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.listview_files);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileSelectManager.WebFileItem item = (FileSelectManager.WebFileItem) list.getAdapter().getItem(i);
            if (item.getName().equals(name)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError("no file " + name + " in the picker");
    }

    /** What the chat's message list shows, oldest first. */
    static List<ChatMsgViewData> chatMessages(Activity chat) {
        ExpandableListAdapter adapter = ((ExpandableListView) chat.findViewById(R.id.rec_pull_list)).getExpandableListAdapter();
        List<ChatMsgViewData> list = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                list.add(0, (ChatMsgViewData) adapter.getChild(g, c));
            }
        }
        return list;
    }

    static List<String> chatTexts(Activity chat) {
        List<String> texts = new ArrayList<>();
        for (ChatMsgViewData m : chatMessages(chat)) {
            texts.add(m.getRawText());
        }
        return texts;
    }

    /** The view {@code id} (the sent or the received file bubble) of the named file's message as the chat shows it now, or null while it is not there. */
    static View fileBubble(Activity chat, String name, int id) {
        for (ChatMsgViewData m : chatMessages(chat)) {
            if (m.getRawText().equals("[File] " + name)) {
                return chatRow(chat, m).findViewById(id);
            }
        }
        return null;
    }

    /** Until {@code done}, the values the bar (web_file_progress) in the view {@code place} gives shows: they rise, with steps between 0 and 100 on the way. */
    static void barRises(AppHost host, java.util.function.Supplier<View> place, java.util.function.BooleanSupplier done) {
        List<Integer> shown = new ArrayList<>();
        boolean ended = host.waitFor(() -> {
            View v = place.get();
            android.widget.ProgressBar bar = v == null ? null : v.findViewById(R.id.web_file_progress);
            if (bar != null && bar.getProgress() > 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != bar.getProgress())) {
                shown.add(bar.getProgress());
            }
            return done.getAsBoolean();
        }, 60000);
        List<Integer> rising = new ArrayList<>(shown);
        rising.sort(null);
        if (!ended || !rising.equals(shown) || shown.stream().filter(p -> p < 100).count() < 3) {
            throw new AssertionError("the bar showed " + shown + (ended ? "" : ", the transfer did not end"));
        }
    }

    /** The row of the chat's message list that shows m, bound as the list binds it. */
    static View chatRow(Activity chat, ChatMsgViewData m) {
        ExpandableListView list = chat.findViewById(R.id.rec_pull_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChild(g, c) == m) {
                    return adapter.getChildView(g, c, false, null, (ViewGroup) list);
                }
            }
        }
        throw new AssertionError("message not in the list");
    }
}
