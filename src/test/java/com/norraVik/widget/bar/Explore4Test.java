package com.norraVik.widget.bar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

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
public class Explore4Test {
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
        String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("D " + indent + v.getClass().getSimpleName() + " " + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + " " + v.getWidth() + "x" + v.getHeight() + (v.getTag() != null ? " tag=" + v.getTag() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() throws Exception {
        Activity chat = FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002");
        chat.findViewById(R.id.face).performClick();
        host.waitFor(() -> false, 1000);
        host.screenshot(chat, "x-face");
        dump(chat.findViewById(R.id.function), "");
        android.support.v7.widget.RecyclerView faces = chat.findViewById(R.id.recycler_emoticon);
        faces.getChildAt(0).performClick();
        faces.getChildAt(3).performClick();
        host.waitFor(() -> false, 300);
        System.out.println("EDIT " + ((android.widget.EditText) chat.findViewById(R.id.edit_msg)).getText());
        chat.findViewById(R.id.record_button).performClick();
        host.waitFor(() -> false, 2000);
        host.screenshot(chat, "x-face-sent");
        for (imserver.State.Message m : host.server.state().messages()) System.out.println("MSG " + m.id + " " + m.from + "->" + m.to + " " + java.util.HexFormat.of().formatHex(m.raw));
        if (chat.findViewById(R.id.rl_image) == null) chat.findViewById(R.id.face).performClick();
        host.waitFor(() -> false, 500);
        chat.findViewById(R.id.rl_image).performClick();
        Activity mgr = host.await(chat);
        host.waitFor(() -> false, 1000);
        host.screenshot(mgr, "x-emoticon-mgr");
        dump(mgr.getWindow().getDecorView(), "");
    }
}
