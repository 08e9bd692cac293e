package com.norraVik.view;

import android.app.Activity;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreAppTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static android.view.View clickable(android.view.View v, int id) {
        if (v.getId() == id && v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { android.view.View r = clickable(g.getChildAt(i), id); if (r != null) return r; }
        }
        return null;
    }

    static void dump(android.view.View v, int d) {
        if (d > 30) return;
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("DUMP " + "  ".repeat(d) + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), d + 1);
        }
    }

    @Test
    public void explore() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 3000);
        clickable(main.getWindow().getDecorView(), R.id.rlApp).performClick();
        host.waitFor(() -> false, 3000);
        host.screenshot(main, "x-app");
        android.support.v4.view.ViewPager vp = main.findViewById(R.id.vpager);
        System.out.println("EXPLORE vp=" + vp + " cur=" + (vp == null ? -1 : vp.getCurrentItem()) + " children=" + (vp == null ? -1 : vp.getChildCount()) + " w=" + (vp == null ? -1 : vp.getWidth()) + " h=" + (vp == null ? -1 : vp.getHeight()));
        android.view.View deco = main.getWindow().getDecorView();
        
        android.widget.ExpandableListView lv = main.findViewById(R.id.explv_webapps);
        System.out.println("EXPLORE groups=" + lv.getExpandableListAdapter().getGroupCount() + " children=" + lv.getCount());
    }
}
