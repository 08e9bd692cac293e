package com.norraVik.view.businessManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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

import imserver.Account;
import imserver.State;

/** A member: My → My enterprise → the enterprise's details → quit it; its admin disbands it. */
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

    /** Main screen → my → my enterprise → the enterprise's details, once its address is in. */
    private Activity openDetail(String account, String password) throws Exception {
        Activity main = host.loginAs(account, password);
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvOwnedBusiness);
        Activity enterprises = host.await(main);
        RecyclerView list = enterprises.findViewById(R.id.rl_enterprise);
        assertTrue(host.waitFor(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).performClick();
        Activity detail = host.await(enterprises);
        TextView address = detail.findViewById(R.id.tv_address);
        assertTrue(host.waitFor(() -> address.getText().toString().contains("1 Harbour Road"), 10000));
        return detail;
    }

    @Test
    public void viewDetailsAndQuit() throws Exception {
        State.User bob = host.server.state().user(10002);
        Activity detail = openDetail("bob", "bob123");
        assertEquals("Acme Trading Co.", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(detail.findViewById(R.id.btn_apply).isShown()); // a member has nothing to apply to
        host.screenshot(detail, "account-enterprise-detail");

        // the confirmation can be declined
        shadowOf(detail).clickMenuItem(R.id.item_third);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        assertEquals(1001, bob.enterprise);
        shadowOf(detail).clickMenuItem(R.id.item_third);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> detail.getString(R.string.quit_enterprise_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, bob.enterprise);
        assertEquals(-1, com.norraVik.core.CoService.getInstance().getCurrentUser().getEnterpriseId()); // none left
        host.await(detail);
    }

    @Test
    public void adminDisbandsWithSmsCode() throws Exception {
        Activity detail = openDetail("alice", "alice123");
        // the owner's menu disbands once his profile (and bound mobile) is in; until then it asks to wait
        assertTrue(host.waitFor(() -> {
            shadowOf(detail).clickMenuItem(R.id.item_third);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvPositive) != null
                    && detail.getString(R.string.disband).equals(((TextView) d.findViewById(R.id.tvPositive)).getText().toString());
        }, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        Activity verify = host.await(detail);
        assertTrue(((TextView) verify.findViewById(R.id.tv_verify_tips)).getText().toString().contains("138******01"));

        host.tap(verify, R.id.btn_verify_code);
        Account.AccountState st = host.server.state().area(Account.AccountState.class, Account.AccountState::new);
        assertTrue(host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The code was sent"), 10000));
        String code = st.dismissCodes.get(10001);
        EditText input = verify.findViewById(R.id.et_verify_code);
        input.setText("123"); // too short: the button stays off
        host.screenshot(verify, "account-enterprise-dismiss-verify");
        assertFalse(verify.findViewById(R.id.btn_dismiss_enterprise).isEnabled());
        input.setText(code.equals("000000") ? "111111" : "000000");
        host.tap(verify, R.id.btn_dismiss_enterprise);
        assertTrue(host.waitFor(() -> verify.getString(R.string.fail_to_opt).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1001, host.server.state().user(10002).enterprise);

        input.setText(code);
        host.tap(verify, R.id.btn_dismiss_enterprise);
        assertTrue(host.waitFor(() -> verify.getString(R.string.disband_enterprise_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(host.server.state().enterprise(1001));
        assertEquals(0, host.server.state().user(10002).enterprise);
        assertEquals(0, host.server.state().user(10001).enterprise);
        Activity none = host.await(verify); // my enterprises again: join or create one
        assertTrue(host.waitFor(() -> none.findViewById(R.id.ll_add_enterprise).isShown(), 10000));
        host.screenshot(none, "account-enterprise-disbanded");
    }

    /** A member searches for his own enterprise from My enterprise: it is marked joined, and still so when he searches again. */
    @Test
    public void memberFindsOwnEnterpriseJoined() throws Exception {
        Activity main = host.loginAs("bob", "bob123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvOwnedBusiness);
        Activity enterprises = host.await(main);
        shadowOf(enterprises).clickMenuItem(R.id.item_first);
        Activity search = host.await(enterprises);
        RecyclerView results = search.findViewById(R.id.rv_content);
        for (String keyword : new String[]{"acme", "Acme Trading"}) {
            ((EditText) search.findViewById(R.id.et_text)).setText(keyword);
            search.findViewById(R.id.tv_search).performClick();
            host.waitFor(() -> false, 1000); // the answer to this search
            assertTrue(host.waitFor(() -> results.getChildCount() == 1, 5000));
            TextView button = results.getChildAt(0).findViewById(R.id.btn_operate);
            assertEquals(search.getString(R.string.has_been_in_enterprise) + " false", button.getText() + " " + button.isEnabled());
        }
        host.screenshot(search, "account-enterprise-search-member");
    }
}
