package com.norraVik.view.memorandum;

import android.app.Activity;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreMemoTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static void dump(android.view.View v, int d) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println("DUMP " + "  ".repeat(d) + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + text);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), d + 1);
        }
    }

    @Test
    public void explore() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity index = new AppTabUser(host).tapApp(main, "Memorandum");
        System.out.println("EXPLORE opened " + index);
        host.waitFor(() -> false, 2000);
        host.screenshot(index, "x-memo");
        dump(index.getWindow().getDecorView(), 0);
        AppTabUser.clickable(index.getWindow().getDecorView(), R.id.fab_create_memo_with_null).performClick();
        Activity edit = host.await(index);
        System.out.println("EXPLORE opened " + edit);
        host.waitFor(() -> false, 1000);
        dump(edit.getWindow().getDecorView(), 0);
        ((android.widget.EditText) edit.findViewById(R.id.et_title)).setText("Shopping");
        ((android.widget.EditText) edit.findViewById(R.id.rich_edit_text_container)).setText("Milk and bread");
        AppTabUser.tapMenu(edit, R.id.item_first);
        host.waitFor(() -> false, 3000);
        System.out.println("EXPLORE toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.screenshot(index, "x-memo2");
        dump(index.getWindow().getDecorView(), 0);
    }
}
