package com.norraVik.activity.webdisk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norraVik.AppHost;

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
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + (v.hasOnClickListeners() ? " [click]" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() throws Exception {
        FileJobs.storageHasRoom();
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        imserver.Files.offer(host.server, 5, 10001, "minutes.txt", "meeting minutes".getBytes());
        imserver.Files.offer(host.server, 5, 10001, "photo.jpg", new byte[3000]);
        Activity chat = FileJobs.openMyComputer(host, main);
        host.waitFor(() -> false, 1000);
        org.robolectric.Shadows.shadowOf(chat).clickMenuItem(com.zallarix.iminc.R.id.item_second);
        Activity detail = host.await(chat);
        host.waitFor(() -> false, 500);
        System.out.println("detail " + detail);
        dump(detail.getWindow().getDecorView(), "D ");
        detail.findViewById(com.zallarix.iminc.R.id.rl_offline_list).performClick();
        Activity list = host.await(detail);
        host.waitFor(() -> false, 3000);
        System.out.println("list " + list);
        host.screenshot(list, "x-list");
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) list.findViewById(com.zallarix.iminc.R.id.view_pager);
        View page = null;
        for (int i = 0; i < vp.getChildCount(); i++) if (vp.getChildAt(i).getLeft() == vp.getScrollX()) page = vp.getChildAt(i);
        android.widget.ListView lv = (android.widget.ListView) page.findViewById(com.zallarix.iminc.R.id.lv_files);
        host.waitFor(() -> lv.getAdapter().getCount() >= 2, 5000);
        System.out.println("items " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Activity file = host.await(list);
        host.waitFor(() -> false, 2000);
        host.screenshot(file, "x-file");
        file.findViewById(com.zallarix.iminc.R.id.rl_file_1).performClick();
        host.waitFor(() -> false, 8000);
        dump(file.findViewById(com.zallarix.iminc.R.id.rl_content), "F ");
        dump(file.findViewById(com.zallarix.iminc.R.id.ll_foot), "F ");
        host.screenshot(file, "x-file2");
    }
}
