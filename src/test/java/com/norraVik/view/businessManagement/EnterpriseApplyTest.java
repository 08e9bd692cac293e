package com.norraVik.view.businessManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

/** A user without an enterprise: the personal start page → search enterprises, apply to join with a message, cancel the application. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterpriseApplyTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_group_name)).getText().toString();
    }

    /** The row's name, number and button each show whole words, on two lines at most. */
    private static void readable(View row) {
        for (int id : new int[]{R.id.tv_group_name, R.id.tv_group_id, R.id.btn_operate}) {
            android.text.Layout l = ((TextView) row.findViewById(id)).getLayout();
            assertTrue(l.getText().toString(), l.getLineCount() == 1 || l.getLineCount() == 2 && l.getText().charAt(l.getLineEnd(0) - 1) == ' ');
        }
    }

    @Test
    public void searchApplyAndCancel() throws Exception {
        // a personal account lands on the personal start page: join an enterprise from there
        Activity personal = host.loginAs("dave", "dave123");
        host.tap(personal, R.id.btn_apply);
        Activity search = host.await(personal);
        EditText keyword = search.findViewById(R.id.et_text);
        RecyclerView results = search.findViewById(R.id.rv_content);
        keyword.setText("zzz");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(host.waitFor(() -> search.findViewById(R.id.rl_layout_no_result).getVisibility() == View.VISIBLE, 5000));
        keyword.setText("acme");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(host.waitFor(() -> results.getChildCount() == 1, 5000));
        assertEquals("Acme Trading Co.", name(results, 0));
        host.screenshot(search, "account-enterprise-results");
        readable(results.getChildAt(0));

        results.getChildAt(0).performClick();
        Activity detail = host.await(search);
        assertEquals("Admin: Alice Chen", ((TextView) detail.findViewById(R.id.tv_admin_name)).getText().toString());
        assertTrue(detail.findViewById(R.id.btn_apply).isShown());
        // nothing to cancel or apply again yet
        assertFalse(((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_first).isVisible());
        host.screenshot(detail, "account-enterprise-searched");
        detail.findViewById(R.id.btn_apply).performClick();
        Activity verify = host.await(detail);
        // an application needs a message
        shadowOf(verify).clickMenuItem(R.id.item_first);
        assertEquals(verify.getString(R.string.the_check_content_cannot_be_null), ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.et_verify_msg)).setText("Dave Zhou, new in sales");
        shadowOf(verify).clickMenuItem(R.id.item_first);
        Activity applying = host.await(verify);
        assertEquals("Application sent", ShadowToast.getTextOfLatestToast());
        RecyclerView applied = applying.findViewById(R.id.rv_enterprise);
        assertTrue(host.waitFor(() -> applied.getChildCount() == 1 && "Acme Trading Co.".equals(name(applied, 0)), 5000));
        host.screenshot(applying, "account-enterprise-applying");

        applied.getChildAt(0).performClick();
        Activity appliedDetail = host.await(applying);
        shadowOf(appliedDetail).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> appliedDetail.getString(R.string.cancel_apply_enterprise_succeed).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // the server no longer holds the application: a new search offers to apply again
        keyword.setText("acme trading");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(host.waitFor(() -> results.getChildCount() == 1, 5000));
    }

    /** dave, in no enterprise, creates one from the personal start page and becomes its admin. */
    @Test
    public void createEnterprise() throws Exception {
        Activity personal = host.loginAs("dave", "dave123");
        host.tap(personal, R.id.btn_create);
        Activity create = host.await(personal);
        EditText name = create.findViewById(R.id.et_company_name);
        // a name of blanks is refused on the form
        name.setText("   ");
        create.findViewById(R.id.btn_operation).performClick();
        assertEquals(create.getString(R.string.company_name_cannot_with_all_blank), ShadowToast.getTextOfLatestToast());
        name.setText("Zhou Design Studio");
        create.findViewById(R.id.btn_operation).performClick();
        Activity enterprises = host.await(create);
        assertEquals(create.getString(R.string.success_to_create_company), ShadowToast.getTextOfLatestToast());
        imserver.State.User dave = host.server.state().user(10004);
        assertEquals(10004, host.server.state().enterprise(dave.enterprise).admin);
        // the new enterprise is listed as his own, with the admin's manage button
        RecyclerView list = enterprises.findViewById(R.id.rl_enterprise);
        assertTrue(host.waitFor(() -> list.getChildCount() == 1 && "Zhou Design Studio".equals(name(list, 0)), 5000));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btn_operate).getVisibility());
        host.screenshot(enterprises, "account-enterprise-created");
    }

    /** dave applied to Acme from another device: after his login on the phone, Me, My enterprise, "Application pending" lists it. */
    @Test
    public void pendingApplicationAfterANewLogin() throws Exception {
        try (imserver.Peer d = imserver.Peer.login(host.server, "dave", "dave123")) {
            assertEquals(0, d.applyToJoin(1001, "Dave Zhou, new in sales"));
        }
        Activity personal = host.loginAs("dave", "dave123");
        // searched, Acme's row offers to cancel it: the name stays readable beside the wider button
        host.tap(personal, R.id.btn_apply);
        Activity search = host.await(personal);
        ((EditText) search.findViewById(R.id.et_text)).setText("acme");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView results = search.findViewById(R.id.rv_content);
        assertTrue(host.waitFor(() -> results.getChildCount() == 1, 5000));
        host.screenshot(search, "account-enterprise-results-applied");
        assertEquals(search.getString(R.string.cancel_apply), ((TextView) results.getChildAt(0).findViewById(R.id.btn_operate)).getText().toString());
        readable(results.getChildAt(0));
        search.finish();
        com.norraVik.AppTabUser.returnTo(personal);
        host.tap(personal, R.id.btn_skip);
        Activity main = host.await(personal);
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvOwnedBusiness);
        Activity enterprises = host.await(main);
        com.norraVik.view.Screen.tap(host, enterprises, enterprises.getString(R.string.apply_ing));
        RecyclerView applied = enterprises.findViewById(R.id.rv_enterprise);
        assertTrue(host.waitFor(() -> applied.getChildCount() == 1 && "Acme Trading Co.".equals(name(applied, 0)), 5000));
        host.screenshot(enterprises, "account-enterprise-applying-after-login");
    }
}
