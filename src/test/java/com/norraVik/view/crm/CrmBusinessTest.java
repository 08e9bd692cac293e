package com.norraVik.view.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.BaseActivity;
import com.zallarix.iminc.R;

import imserver.Office;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** CRM opportunities: create them for a customer (one first without its required name), see them listed and in the activity feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrmBusinessTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Opens the new form from the tab's menu, fills it (the client picked by name unless null) and saves; returns the toast. */
    private String add(Activity crm, int nameId, String name, String client, int amountId, String amount) {
        AppTabUser.tapMenu(crm, R.id.item_second);
        Activity form = host.await(crm);
        host.waitFor(() -> false, 500);
        ((EditText) form.findViewById(nameId).findViewById(R.id.textEditEt)).setText(name);
        if (amountId != 0) {
            ((EditText) form.findViewById(amountId).findViewById(R.id.textEditEt)).setText(amount);
        }
        if (client != null) {
            form.findViewById(R.id.clientCVRL).performClick();
            Activity pick = host.await(form);
            assertTrue(host.waitFor(() -> shows(pick.getWindow().getDecorView(), client), 5000));
            AppTabUser.tapText(pick.getWindow().getDecorView(), client);
            host.waitFor(() -> pick.isFinishing(), 3000);
            AppTabUser.returnTo(form);
        }
        ShadowToast.reset();
        AppTabUser.tapMenu(form, R.id.item_first);
        host.waitFor(() -> form.isFinishing(), 5000);
        String toast = ShadowToast.getTextOfLatestToast();
        if (!form.isFinishing()) {
            form.finish();
        }
        AppTabUser.returnTo(crm);
        return toast;
    }

    @Test
    public void createOpportunitiesForACustomer() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        AppTabUser tabs = new AppTabUser(host);
        Activity crm;
        try {
            crm = tabs.tapApp(main, "CRM");
        } catch (AssertionError first) { // the CRM privilege was still loading: the user taps again
            crm = tabs.tapApp(main, "CRM");
        }
        boolean admin = ((BaseActivity) crm).getMainApp().getCrmManager().getPriFlag() == 1;
        host.tap(crm, R.id.rlSecond); // the customers tab
        host.waitFor(() -> false, 1000);
        assertEquals(crm.getString(R.string.create_success), add(crm, R.id.cvCustomName, "Harbour Foods", null, 0, null));

        host.tap(crm, admin ? R.id.rlThird : R.id.rlFirst); // the opportunities tab
        host.waitFor(() -> false, 1000);
        assertEquals(crm.getString(R.string.please_input_business_name), add(crm, R.id.businessNameCEV, "", "Harbour Foods", R.id.amountSale, "100"));
        assertEquals(crm.getString(R.string.create_success), add(crm, R.id.businessNameCEV, "Cold storage", "Harbour Foods", R.id.amountSale, "12000"));
        add(crm, R.id.businessNameCEV, "Spare parts", "Harbour Foods", R.id.amountSale, "800");
        View root = crm.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> shows(root, "Cold storage") && shows(root, "Spare parts"), 5000));

        crm.onBackPressed(); // later the user opens CRM again and reads the activity feed
        AppTabUser.returnTo(main);
        Activity again = tabs.tapApp(main, "CRM");
        host.tap(again, admin ? R.id.rlFirst : R.id.rlFourth);
        View feed = again.getWindow().getDecorView();
        boolean fed = host.waitFor(() -> shows(feed, "New business Spare parts of Harbour Foods"), 5000); // the newest first
        host.screenshot(again, "crm-feed");
        assertTrue(fed);
        Office.OfficeState st = Office.of(host.server.state());
        List<String> held = new ArrayList<>(), notices = new ArrayList<>();
        synchronized (st) {
            for (Office.Opportunity o : st.opportunities) {
                held.add(o.name + "/" + o.customer + "/" + o.amount + "/" + o.follower);
            }
            for (Office.Notice n : st.notices) {
                notices.add(n.text);
            }
        }
        assertEquals(List.of("Cold storage/1/12000/10001", "Spare parts/1/800/10001"), held);
        assertEquals(List.of("New customer Harbour Foods", "New business Cold storage of Harbour Foods",
                "New business Spare parts of Harbour Foods"), notices);
    }
}
