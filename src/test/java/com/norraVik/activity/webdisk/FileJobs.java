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
final class FileJobs {
    private FileJobs() {
    }

    /** A file in the device's storage, as a user has it there. */
    static File deviceFile(String name, byte[] content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /** Main screen, "+" menu, "Send message to computer": the chat with My computer. */
    static Activity openMyComputer(AppHost host, Activity main) {
        shadowOf(main).clickMenuItem(R.id.item_third);
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.iSixth).findViewById(R.id.rlMenuItem).performClick();
        return host.await(main);
    }

    /** The chat's tool panel, "Send file", then the phone's storage: the file picker. */
    static Activity openFilePicker(AppHost host, Activity chat) {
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
        local.findViewById(R.id.layout_inernal_storage).performClick();
        return host.await(local);
    }

    /** Taps the picker's row of the named file. */
    static void tapFile(Activity picker, String name) {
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
