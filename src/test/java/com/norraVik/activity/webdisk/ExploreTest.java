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
        java.util.ArrayDeque<View> q0 = new java.util.ArrayDeque<>(); q0.add(main.getWindow().getDecorView());
        while (!q0.isEmpty()) { View v = q0.poll(); if (v.getId() == com.zallarix.iminc.R.id.rlApp && v.hasOnClickListeners()) { v.performClick(); break; } if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) q0.add(((ViewGroup) v).getChildAt(i)); }
        host.waitFor(() -> false, 3000);
        android.widget.ExpandableListView apps = null;
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "x", 0);
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>(); q.add(root);
        while (!q.isEmpty()) { View v = q.poll(); if (v instanceof android.widget.ExpandableListView && v.getId() != com.zallarix.iminc.R.id.friend_pull_rec) apps = (android.widget.ExpandableListView) v; if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) q.add(((ViewGroup) v).getChildAt(i)); }
        System.out.println("apps " + apps + (apps == null ? "" : " groups " + apps.getExpandableListAdapter().getGroupCount()));
        host.screenshot(main, "x-apps");
    }
}
