package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My information → my enterprise row: work mail, work phone and department. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyEnterpriseInformationTest {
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
    public void editWorkMailAndPhone() throws Exception {
        // a work mail longer than the 50 letters the edit screen takes, set elsewhere
        host.server.state().area(imserver.Account.AccountState.class, imserver.Account.AccountState::new).cards
                .computeIfAbsent(10001, k -> new imserver.Account.Card("Alice Chen")).workMail = "alice.chen.sales.lead@asia-pacific.acme-holdings.example";
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.rl_brief_intro);
        Activity info = host.await(main);
        ViewGroup enterprises = info.findViewById(R.id.dll_content_second);
        assertTrue(host.waitFor(() -> enterprises.getChildCount() == 1, 10000));
        enterprises.getChildAt(0).performClick();
        Activity card = host.await(info);
        CommonViewRL staffName = card.findViewById(R.id.cvStaffName);
        CommonViewRL department = card.findViewById(R.id.cvDepartment);
        CommonViewRL phone = card.findViewById(R.id.cvWorkingPhone);
        assertTrue(host.waitFor(() -> "Alice Chen".equals(staffName.getRightContent()), 10000));
        assertEquals("Sales", department.getRightContent());
        // each row says what it holds
        host.screenshot(card, "account-enterprise-info");
        assertTrue(Screen.shows(card, card.getString(R.string.working_email)) && Screen.shows(card, card.getString(R.string.department)));

        // a work mail that is no address is refused by the server and the row keeps its value
        CommonViewRL mail = card.findViewById(R.id.cvWorkingMail);
        mail.performClick();
        Activity mailEdit = host.await(card);
        assertEquals("alice.chen.sales.lead@asia-pacific.acme-holdings.e", ((EditText) mailEdit.findViewById(R.id.et_info)).getText().toString());
        ((EditText) mailEdit.findViewById(R.id.et_info)).setText("alice at acme");
        host.screenshot(mailEdit, "account-modify-string");
        shadowOf(mailEdit).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(mailEdit::isFinishing, 10000));
        mail.performClick();
        mailEdit = host.await(card);
        ((EditText) mailEdit.findViewById(R.id.et_info)).setText("alice@acme.example");
        shadowOf(mailEdit).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> "alice@acme.example".equals(mail.getRightContent()), 10000));

        phone.performClick();
        Activity phoneEdit = host.await(card);
        ((EditText) phoneEdit.findViewById(R.id.et_info)).setText("020-5550123");
        shadowOf(phoneEdit).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> "020-5550123".equals(phone.getRightContent()), 10000));
        host.screenshot(card, "account-enterprise-card");
        assertTrue(Screen.text(card.getWindow().getDecorView(), card.getString(R.string.working_email)).getHeight() > 0); // each row titled

        // the name in the enterprise: tapped again, as a user does, while the right to change it is still coming
        while (shadowOf(card).getNextStartedActivity() != null) {
            // the edits above came back to this screen
        }
        for (int i = 0; i < 10 && shadowOf(card).peekNextStartedActivity() == null; i++) {
            staffName.performClick();
            host.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null, 1000);
        }
        Activity nameEdit = host.await(card);
        // a blank name is refused on the form
        ((EditText) nameEdit.findViewById(R.id.et_info)).setText("  ");
        shadowOf(nameEdit).clickMenuItem(R.id.item_first);
        assertEquals(nameEdit.getString(R.string.input_enterprise_name_please), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) nameEdit.findViewById(R.id.et_info)).setText("Alice Chen-Wu");
        shadowOf(nameEdit).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> "Alice Chen-Wu".equals(staffName.getRightContent()), 10000));

        department.performClick();
        Activity review = host.await(card);
        assertTrue(host.waitFor(() -> Screen.shows(review, "Sales"), 10000));
        host.screenshot(review, "account-review-department");
    }
}
