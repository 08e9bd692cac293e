package com.zallarix.sdk.contact.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import imserver.Cards;

/** Alice opens "My customers" from the App tab and enters two cards by hand; they are listed and kept by the card server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCustomersTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void cardsEnteredByHandAreListedAndSynced() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity customers = new AppTabUser(host).tapApp(main, "My customers");
        assertTrue(customers instanceof MyCustomerActivity);

        // a card without a name is not saved
        Activity editor = newCard(customers);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
        editor.finish();

        enter(customers, "Zhang Wei", "Acme Trading Co.");
        enter(customers, "Li Na", "Blue River Ltd");
        assertTrue("both cards listed", host.waitFor(() -> shown(customers).containsAll(List.of("Zhang Wei", "Li Na")), 10000));
        host.screenshot(customers, "my-customers");

        assertTrue("the card server keeps both", host.waitFor(() -> names().equals(new TreeSet<>(List.of("Li Na", "Zhang Wei"))), 10000));
    }

    private Activity newCard(Activity customers) {
        shadowOf(customers).clickMenuItem(R.id.title_add);
        Activity add = host.await(customers);
        add.findViewById(R.id.rl_create_client).performClick();
        return host.await(add);
    }

    private void enter(Activity customers, String name, String company) {
        Activity editor = newCard(customers);
        editText(editor.findViewById(R.id.editor_name)).setText(name);
        editText(editor.findViewById(R.id.editor_company)).setText(company);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && editor.isFinishing(), 10000));
        host.comeBack(customers);
    }

    private TreeSet<String> names() {
        TreeSet<String> names = new TreeSet<>();
        Cards.CardState st = Cards.state(host.server.state());
        synchronized (st) {
            for (Map<Long, com.google.gson.JsonObject> cards : st.cards.values()) {
                cards.values().forEach(c -> names.add(c.get("pct_name").getAsString()));
            }
        }
        return names;
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static List<String> shown(Activity customers) {
        List<String> texts = new ArrayList<>();
        collect(customers.findViewById(R.id.contact_member), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
