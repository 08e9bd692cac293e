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
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 3000);
        main.findViewById(com.zallarix.iminc.R.id.toolbar).findViewById(com.zallarix.iminc.R.id.item_third).performClick();
        host.waitFor(() -> false, 300);
        android.support.v7.widget.Toolbar tb = (android.support.v7.widget.Toolbar) main.findViewById(com.zallarix.iminc.R.id.toolbar);
        for (int i = 0; i < tb.getMenu().size(); i++) System.out.println("menu " + tb.getMenu().getItem(i) + " " + tb.getMenu().getItem(i).getItemId() + " vis " + tb.getMenu().getItem(i).isVisible());
        System.out.println("perform " + org.robolectric.Shadows.shadowOf(main).clickMenuItem(com.zallarix.iminc.R.id.item_third));
        host.waitFor(() -> false, 300);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow();
        System.out.println("popup " + popup);
        dump(popup.getContentView(), "P ");
        View sendToPc = null;
        popup.getContentView().findViewById(com.zallarix.iminc.R.id.iSixth).findViewById(com.zallarix.iminc.R.id.rlMenuItem).performClick();
        Activity chat = host.await(main);
        host.waitFor(() -> false, 1500);
        System.out.println("chat " + chat);
        dump(chat.getWindow().getDecorView(), "");
        chat.findViewById(com.zallarix.iminc.R.id.tool).performClick();
        host.waitFor(() -> false, 500);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) chat.findViewById(com.zallarix.iminc.R.id.function).findViewById(com.zallarix.iminc.R.id.content);
        System.out.println("pages " + pager.getAdapter().getCount());
        for (int p = 0; p < pager.getAdapter().getCount(); p++) { pager.setCurrentItem(p, false); host.waitFor(() -> false, 200); }
        android.widget.GridView grid = (android.widget.GridView) pager.getChildAt(0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity local = host.await(chat);
        host.waitFor(() -> false, 500);
        System.out.println("local " + local);
        dump(local.getWindow().getDecorView(), "L ");
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        System.out.println("ext " + root);
        java.nio.file.Files.write(new java.io.File(root, "report.txt").toPath(), "quarterly numbers".getBytes());
        java.nio.file.Files.write(new java.io.File(root, "plan.doc").toPath(), new byte[30000]);
        local.findViewById(com.zallarix.iminc.R.id.layout_inernal_storage).performClick();
        Activity sel = host.await(local);
        host.waitFor(() -> false, 1500);
        System.out.println("sel " + sel);
        android.widget.ListView lv = (android.widget.ListView) sel.findViewById(com.zallarix.iminc.R.id.listview_files);
        System.out.println("files " + lv.getAdapter() + " " + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()) + " children " + lv.getChildCount() + " h " + lv.getHeight());
        System.out.println("intent " + sel.getIntent().getExtras());
        ViewGroup pg = (ViewGroup) lv.getParent();
        System.out.println("decor " + sel.getWindow().getDecorView().getHeight() + " parent " + pg.getHeight());
        for (int i = 0; i < pg.getChildCount(); i++) System.out.println("  h " + pg.getChildAt(i) + " " + pg.getChildAt(i).getHeight());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            com.norraVik.objmgr.list.FileSelectManager.WebFileItem it = (com.norraVik.objmgr.list.FileSelectManager.WebFileItem) lv.getAdapter().getItem(i);
            System.out.println("item " + i + " " + it.getPath());
            if (!it.isDirectory()) lv.performItemClick(lv.getChildAt(i), i, i);
        }
        host.waitFor(() -> false, 300);
        sel.findViewById(com.zallarix.iminc.R.id.btn_send).performClick();
        Activity back = host.await(sel);
        System.out.println("back " + back);
        host.waitFor(() -> host.server.state().messages().size() >= 2, 20000);
        host.waitFor(() -> false, 1000);
        android.widget.ExpandableListView cl = (android.widget.ExpandableListView) back.findViewById(com.zallarix.iminc.R.id.rec_pull_list);
        android.widget.ExpandableListAdapter ad = cl.getExpandableListAdapter();
        System.out.println("chat groups " + ad.getGroupCount());
        for (int g = 0; g < ad.getGroupCount(); g++) { System.out.println(" g " + ad.getGroup(g)); for (int c = 0; c < ad.getChildrenCount(g); c++) { com.norraVik.viewData.ChatMsgViewData o = (com.norraVik.viewData.ChatMsgViewData) ad.getChild(g, c); System.out.println("   c " + o.isFileMsg() + " " + o.getFileName() + " | " + o.getRawText() + " | " + o.getDisplayText()); } }
        System.out.println("lv children " + cl.getChildCount() + " h " + cl.getHeight());
        for (int i = 0; i < cl.getChildCount(); i++) dump(cl.getChildAt(i), "CL ");
    }
}
