package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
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

/** Settings → Security management → logged-in devices: this phone first, the others removable; then the web security centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountAndSecurityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.login_client_member_name)).getText().toString();
    }

    @Test
    public void listAndRemoveDevices() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvOwnedBusiness).performClick();
        Activity security = host.await(setting);
        security.findViewById(R.id.cvAccountDeviceManagement).performClick();
        Activity devices = host.await(security);
        ListView list = devices.findViewById(R.id.lv_equipments);
        assertTrue(host.waitFor(() -> list.getChildCount() == 3, 5000));
        assertEquals("Android phone", name(list, 0));
        assertEquals(devices.getString(R.string.my_equipment), ((TextView) list.getChildAt(0).findViewById(R.id.client_of_mine)).getText().toString());
        assertEquals("Office PC", name(list, 1));
        assertEquals("iPad", name(list, 2));
        host.screenshot(devices, "account-devices");

        // this phone cannot be removed from here
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> list.getChildCount() == 2, 5000));
        assertEquals("Office PC", name(list, 1));

        // the server no longer lists it
        security.findViewById(R.id.cvAccountDeviceManagement).performClick();
        Activity again = host.await(security);
        ListView listAgain = again.findViewById(R.id.lv_equipments);
        assertTrue(host.waitFor(() -> listAgain.getChildCount() == 2, 5000));
        assertEquals("Office PC", name(listAgain, 1));

        // account management: the web security centre, at the address the server gives
        security.findViewById(R.id.cvAccountAndManagement).performClick();
        Activity browser = host.await(security);
        android.webkit.WebView web = (android.webkit.WebView) ((com.norraVik.widget.CCWebView) browser.findViewById(R.id.webbroswer)).getWebView().getView();
        assertTrue(host.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null, 10000));
        assertEquals(host.server.httpBase() + "/securitycenter.html?uid=10001", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
