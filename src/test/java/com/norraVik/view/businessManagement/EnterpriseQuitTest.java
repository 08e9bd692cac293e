package com.norraVik.view.businessManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import imserver.State;

/** A member: My → My enterprise → the enterprise's details → quit it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterpriseQuitTest {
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
    public void viewDetailsAndQuit() throws Exception {
        State.User bob = host.server.state().user(10002);
        Activity main = host.loginAs("bob", "bob123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvOwnedBusiness);
        Activity enterprises = host.await(main);
        RecyclerView list = enterprises.findViewById(R.id.rl_enterprise);
        assertTrue(host.waitFor(() -> list.getChildCount() == 1, 5000));
        list.getChildAt(0).performClick();
        Activity detail = host.await(enterprises);
        TextView address = detail.findViewById(R.id.tv_address);
        assertTrue(host.waitFor(() -> address.getText().toString().contains("1 Harbour Road"), 5000));
        assertEquals("Acme Trading Co.", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        host.screenshot(detail, "account-enterprise-detail");

        // the confirmation can be declined
        shadowOf(detail).clickMenuItem(R.id.item_third);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        assertEquals(1001, bob.enterprise);
        shadowOf(detail).clickMenuItem(R.id.item_third);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> detail.getString(R.string.quit_enterprise_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, bob.enterprise);
        host.await(detail);
    }
}
