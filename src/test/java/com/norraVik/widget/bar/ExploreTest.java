package com.norraVik.widget.bar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;

import com.norraVik.AppHost;
import com.norraVik.DeviceMediaStore;
import com.zallarix.iminc.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        DeviceMediaStore.install();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static File photo(String name, int color) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DeviceMediaStore.addImage(f);
        return f;
    }

    Activity openChatWithBob() {
        Activity main = host.loginAs("alice", "alice123");
        main.findViewById(R.id.rlContact).performClick();
        ExpandableListView list = main.findViewById(R.id.friend_pull_rec);
        host.waitFor(() -> {
            long bob = childWithKey(list, "0&10002");
            try {
                return bob != -1 && list.expandGroup(ExpandableListView.getPackedPositionGroup(bob))
                        | list.performItemClick(null, list.getFlatListPosition(bob), 0);
            } catch (RuntimeException stillFilling) {
                return false;
            }
        }, 20000);
        System.out.println("CLICKED");
        Activity chat = host.await(main);
        host.waitFor(() -> false, 1000);
        return chat;
    }

    /** The packed position of the contact row whose chat key is {@code key}, or -1 while the list does not show it. */
    static long childWithKey(ExpandableListView list, String key) {
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        try {
            for (int g = 0; g < a.getGroupCount(); g++) {
                for (int c = 0; c < a.getChildrenCount(g); c++) {
                    if (key.equals(((com.norraVik.viewData.ImageViewData) a.getChild(g, c)).getKey())) {
                        return ExpandableListView.getPackedPositionForChild(g, c);
                    }
                }
            }
        } catch (RuntimeException stillFilling) {
            return -1;
        }
        return -1;
    }

    @Test
    public void explore() throws Exception {
        photo("red.jpg", Color.RED);
        photo("blue.jpg", Color.BLUE);
        Activity chat = openChatWithBob();
        chat.findViewById(R.id.tool).performClick();
        host.waitFor(() -> false, 1000);
        host.screenshot(chat, "x-tools");
        host.clickText(chat.getWindow().getDecorView(), "Photo");
        Activity album = host.await(chat);
        System.out.println("OPENED " + album);
        host.waitFor(() -> false, 1000);
        host.screenshot(album, "x-album");
        host.clickText(album.getWindow().getDecorView(), "Camera");
        Activity select = host.await(album);
        System.out.println("OPENED " + select);
        host.waitFor(() -> false, 1000);
        host.screenshot(select, "x-select");
        android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) select.findViewById(R.id.photo_select_pull)).getRefreshableView();
        grid.getChildAt(0).findViewById(R.id.checkbox_select_item).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_select_item).performClick();
        host.screenshot(select, "x-select2");
        select.findViewById(R.id.btn_send).performClick();
        host.waitFor(() -> false, 8000);
        host.screenshot(select, "x-sent");
        Activity back = host.follow(select);
        System.out.println("OPENED " + back);
        host.waitFor(() -> false, 3000);
        host.screenshot(back, "x-chat-after");
        ExpandableListView cl = back.findViewById(R.id.rec_pull_list);
        android.widget.ExpandableListAdapter ca = cl.getExpandableListAdapter();
        for (int g = 0; g < ca.getGroupCount(); g++) {
            for (int c = 0; c < ca.getChildrenCount(g); c++) { com.norraVik.viewData.ChatMsgViewData d = (com.norraVik.viewData.ChatMsgViewData) ca.getChild(g, c); System.out.println("CHAT child from=" + d.getFromUid() + " raw=" + d.getRawText() + " disp=" + d.getDisplayText() + " state=" + d.getSendState()); }
        }
        for (imserver.State.StoredFile f : host.server.state().files()) System.out.println("FILE " + f.id + " " + f.kind + " " + f.name + " " + f.data.length);
        for (imserver.State.Message m : host.server.state().messages()) System.out.println("MSG " + m.id + " " + m.from + "->" + m.to + " " + m.raw.length);
    }
}
