package com.norraVik.view.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.Screen;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import imserver.AttendanceCrmCalls;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM from the App tab: add customers (one first without its required name), see them in the customer list and in the
 * statistics of a period; give one another person in charge, deprecate and restore it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrmCustomerTest {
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

    private String add(Activity crm, String name, String contact, String phone) {
        return add(crm, name, contact, phone, null);
    }

    /** Fills the new customer form (the name may be left empty; the label picked unless null) and saves it; returns the toast. */
    private String add(Activity crm, String name, String contact, String phone, String label) {
        AppTabUser.tapMenu(crm, R.id.item_second);
        Activity form = host.await(crm);
        host.waitFor(() -> false, 500);
        ((EditText) form.findViewById(R.id.cvCustomName).findViewById(R.id.textEditEt)).setText(name);
        ((EditText) form.findViewById(R.id.cvContact).findViewById(R.id.textEditEt)).setText(contact);
        ((EditText) form.findViewById(R.id.cvPhone).findViewById(R.id.textEditEt)).setText(phone);
        if (label != null) {
            label(form, label);
        }
        AppTabUser.tapMenu(form, R.id.item_first);
        host.waitFor(() -> form.isFinishing(), 5000);
        String toast = ShadowToast.getTextOfLatestToast();
        if (!form.isFinishing()) {
            form.finish();
        }
        AppTabUser.returnTo(crm);
        return toast;
    }

    /** Picks the label on the customer form's label dialog. */
    private void label(Activity form, String label) {
        form.findViewById(R.id.cvCustomLabel).performClick();
        View labels = AppTabUser.dialog();
        RecyclerView rows = labels.findViewById(R.id.rv_content);
        assertTrue(host.waitFor(() -> { // scrolled to it
            rows.scrollBy(0, shows(labels, label) ? 0 : 50);
            return shows(labels, label);
        }, 3000));
        AppTabUser.tapText(labels, label);
        labels.findViewById(R.id.tvPositive).performClick();
    }

    private List<String> held() {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        List<String> names = new ArrayList<>();
        synchronized (st) {
            for (AttendanceCrmCalls.Customer c : st.customers) {
                names.add(c.name + "/" + c.contact + "/" + c.tele + "/" + c.charge);
            }
        }
        return names;
    }

    @Test
    public void addCustomersAndListThem() throws Exception {
        Activity crm = customers();

        assertEquals(crm.getString(R.string.please_input_custom_name), add(crm, "", "Ann Park", "555-0101"));
        assertEquals(crm.getString(R.string.create_success), add(crm, "Harbour Foods", "Ann Park", "555-0101"));
        assertEquals(crm.getString(R.string.create_success), add(crm, "Delta Steel", "Raj Rao", "555-0199"));
        View root = crm.getWindow().getDecorView();
        boolean listed = host.waitFor(() -> shows(root, "Harbour Foods") && shows(root, "Delta Steel"), 5000);
        host.screenshot(crm, "crm-customers");
        assertTrue(listed);
        for (int[] control : new int[][] {{R.id.tvSort, R.string.sort}, {R.id.tvFilter, R.string.custom_filter}}) { // labelled, with room to tap
            TextView t = crm.findViewById(control[0]);
            assertTrue(t.isShown() && t.getHeight() > 0 && t.getText().toString().equals(crm.getString(control[1])));
        }
        assertEquals(List.of("Harbour Foods/Ann Park/555-0101/10001", "Delta Steel/Raj Rao/555-0199/10001"), held());
    }

    @Test
    public void newCustomersInTheStatisticsOfEachPeriod() throws Exception {
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101");
        host.tap(crm, R.id.rlFourth); // the statistics of this month
        TextView added = crm.findViewById(R.id.svCustomStatistics).findViewById(R.id.tvFirstSubContent);
        TextView visits = crm.findViewById(R.id.svCustomStatistics).findViewById(R.id.tvSecondSubContent);
        assertTrue(host.waitFor(() -> "1".equals(added.getText().toString()) && "0".equals(visits.getText().toString()), 5000));
        TextView period = ((BaseActivityWithSearchToolbar) crm).getSecondTitleView();
        String[] names = {"Delta Steel", "Elm Bakery", "Oak Dairy", "Pine Mills"};
        int[] periods = {R.string.statistics_week, R.string.statistics_season, R.string.statistics_year, R.string.statistics_day};
        int[] rows = {3, 1, 0, 4}; // their places on the period list
        for (int i = 0; i < names.length; i++) { // one more customer, then a period not asked before: its figure counts it
            host.tap(crm, R.id.rlSecond);
            add(crm, names[i], "Li Wei", "555-01" + i);
            host.tap(crm, R.id.rlFourth);
            period.performClick();
            View choice = AppTabUser.dialog();
            String name = crm.getString(periods[i]);
            ((RecyclerView) choice.findViewById(R.id.rv_content)).scrollToPosition(rows[i]);
            assertTrue(host.waitFor(() -> shows(choice, name), 3000));
            AppTabUser.tapText(choice, name);
            assertTrue(host.waitFor(() -> name.startsWith(period.getText().toString().replaceAll("(\\.\\.\\.|…)$", "")), 3000)); // shortened
            String count = String.valueOf(i + 2);
            assertTrue(name, host.waitFor(() -> count.equals(added.getText().toString()), 5000));
        }
        host.screenshot(crm, "crm-statistics");
    }

    @Test
    public void newCustomersByMonthBehindTheStatistic() throws Exception {
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101");
        add(crm, "Delta Steel", "Raj Rao", "555-0199");
        host.tap(crm, R.id.rlFourth);
        crm.findViewById(R.id.svCustomStatistics).performClick(); // the new customers' figure
        Activity detail = host.await(crm);
        TextView month = detail.findViewById(R.id.tvFirst); // this month's, the chart's last point
        boolean shown = host.waitFor(() -> "2".equals(month.getText().toString()), 5000);
        host.screenshot(detail, "crm-new-customers-by-month");
        assertTrue(shown);
    }

    /** Picks the entry with the label from the customer detail screen's menu. */
    private static void menu(Activity detail, int label) {
        AppTabUser.tapMenu(detail, R.id.item_first);
        AppTabUser.tapText(AppTabUser.popup(), detail.getString(label));
    }

    /** Taps the detail menu's item once the detail offers it: the menu follows the state that the server's reply brings. */
    private void menuOnceOffered(Activity detail, int label) {
        assertTrue(host.waitFor(() -> {
            try {
                menu(detail, label);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 5000));
    }

    private int[] chargeAndState() {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            return new int[]{st.customers.get(0).charge, st.customers.get(0).state};
        }
    }

    @Test
    public void assignDeprecateAndRestoreACustomer() throws Exception {
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101");
        View list = crm.findViewById(R.id.rvCustomList);
        assertTrue(host.waitFor(() -> shows(list, "Harbour Foods"), 5000));
        AppTabUser.tapText(list, "Harbour Foods");
        Activity detail = host.await(crm);
        assertTrue(host.waitFor(() -> shows(detail.getWindow().getDecorView(), "Harbour Foods"), 5000));

        menu(detail, R.string.edit_custom);
        Activity edit = host.await(detail);
        AppTabUser.tapText(edit.getWindow().getDecorView(), edit.getString(R.string.deprecated_custom));
        AppTabUser.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> chargeAndState()[1] == 2, 5000)); // deprecated
        host.waitFor(edit::isFinishing, 3000);
        AppTabUser.returnTo(detail);

        menuOnceOffered(detail, R.string.restore_custom); // the detail learns the new state first: until then the menu has no restore
        assertTrue(host.waitFor(() -> chargeAndState()[1] == 1, 5000)); // restored

        menuOnceOffered(detail, R.string.assign_charge_man); // and learns it: until then the menu has no assign
        Activity pick = host.await(detail);
        assertTrue(host.waitFor(() -> shows(pick.getWindow().getDecorView(), "Bob Li"), 5000));
        host.screenshot(pick, "crm-charge-man");
        AppTabUser.tapText(pick.getWindow().getDecorView(), "Bob Li");
        assertTrue(host.waitFor(() -> chargeAndState()[0] == 10002, 5000));
        AppTabUser.returnTo(detail);
        TextView charge = detail.findViewById(R.id.tvPrincipal);
        assertTrue(host.waitFor(() -> "Bob Li".equals(charge.getText().toString()), 5000)); // the base info names him

        detail.finish(); // the pick doesn't reach the next form
        AppTabUser.returnTo(crm);
        AppTabUser.tapMenu(crm, R.id.item_second);
        Activity form = host.await(crm);
        host.waitFor(() -> false, 500);
        host.screenshot(form, "crm-customer-form-after-assigning");
        assertEquals("", ((CommonViewRL) form.findViewById(R.id.cvChargeMan)).getRightContent()); // as unpicked: the server gives it to alice
    }

    @Test
    public void deleteADeprecatedCustomer() throws Exception { // alice administers the enterprise
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101");
        add(crm, "Delta Steel", "Raj Rao", "555-0199");
        View list = crm.findViewById(R.id.rvCustomList);
        assertTrue(host.waitFor(() -> shows(list, "Harbour Foods") && shows(list, "Delta Steel"), 5000));
        AppTabUser.tapText(list, "Harbour Foods");
        Activity detail = host.await(crm);
        assertTrue(host.waitFor(() -> shows(detail.getWindow().getDecorView(), "Harbour Foods"), 5000));
        menu(detail, R.string.edit_custom);
        Activity edit = host.await(detail);
        AppTabUser.tapText(edit.getWindow().getDecorView(), edit.getString(R.string.deprecated_custom));
        AppTabUser.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> chargeAndState()[1] == 2, 5000));
        host.waitFor(edit::isFinishing, 3000);
        AppTabUser.returnTo(detail);

        menuOnceOffered(detail, R.string.delete_custom); // the detail learns the new state first
        AppTabUser.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> held().equals(List.of("Delta Steel/Raj Rao/555-0199/10001")), 5000));
        AppTabUser.returnTo(crm);
        assertTrue(host.waitFor(() -> !shows(list, "Harbour Foods") && shows(list, "Delta Steel"), 5000));
    }

    /** Types the name and phone on the edit form and saves; returns the toast. */
    private String edit(Activity form, String name, String phone) {
        ((EditText) form.findViewById(R.id.cvCustomName).findViewById(R.id.textEditEt)).setText(name);
        ((EditText) form.findViewById(R.id.cvPhone).findViewById(R.id.textEditEt)).setText(phone);
        ShadowToast.reset();
        AppTabUser.tapMenu(form, R.id.item_first);
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens Harbour Foods (phone 555-0101) from the customer list and its edit form from the detail's menu. */
    private Activity editing(Activity crm) {
        View list = crm.findViewById(R.id.rvCustomList);
        assertTrue(host.waitFor(() -> shows(list, "Harbour Foods"), 5000));
        AppTabUser.tapText(list, "Harbour Foods");
        Activity detail = host.await(crm);
        assertTrue(host.waitFor(() -> shows(detail.getWindow().getDecorView(), "Harbour Foods"), 5000));
        menu(detail, R.string.edit_custom);
        Activity form = host.await(detail);
        assertTrue(host.waitFor(() -> shows(form.getWindow().getDecorView(), "555-0101"), 5000));
        return form;
    }

    @Test
    public void editACustomer() throws Exception {
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101");
        add(crm, "Delta Steel", "Raj Rao", "555-0199");
        Activity form = editing(crm);
        host.screenshot(form, "crm-customer-form");

        assertEquals(form.getString(R.string.custom_name_is_exist), edit(form, "Delta Steel", "555-0111")); // the other's name
        assertEquals(form.getString(R.string.save_success), edit(form, "Harbour Fresh", "555-0111"));
        Activity again = host.await(form); // the detail it came from
        View root = again.getWindow().getDecorView();
        boolean shown = host.waitFor(() -> shows(root, "Harbour Fresh") && shows(root, "555-0111"), 5000);
        host.screenshot(again, "crm-customer-edited");
        assertTrue(Screen.text(root, again.getString(R.string.charge_man)).getHeight() > 0); // the base info rows carry their titles
        assertTrue(shown);
        assertEquals(List.of("Harbour Fresh/Ann Park/555-0111/10001", "Delta Steel/Raj Rao/555-0199/10001"), held());
    }
    @Test
    public void editAddressAndLabelAndReadTheDynamics() throws Exception {
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101", "Key account");
        add(crm, "Delta Steel", "Raj Rao", "555-0199");
        Activity form = editing(crm);
        form.findViewById(R.id.cvCustomAddress).performClick();
        Activity address = host.await(form);
        address.findViewById(R.id.cvAreaAddress).performClick();
        android.app.AlertDialog areas = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup wheels = (android.view.ViewGroup) ((android.view.ViewGroup) areas.findViewById(android.R.id.custom)).getChildAt(0);
        ((android.widget.NumberPicker) wheels.getChildAt(0)).setValue(2); // Guangdong, its first city and district
        areas.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> shows(address.getWindow().getDecorView(), "Guangdong-Guangzhou-Tianhe"), 3000));
        AppTabUser.tapMenu(address, R.id.item_first); // no street yet
        assertEquals(address.getString(R.string.input_detail_address_please), ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.cvDetailAddress).findViewById(R.id.textEditEt)).setText("12 Dock Rd");
        AppTabUser.tapMenu(address, R.id.item_first);
        host.waitFor(address::isFinishing, 3000);
        AppTabUser.returnTo(form);
        label(form, "Regular");
        ShadowToast.reset();
        AppTabUser.tapMenu(form, R.id.item_first);
        assertTrue(host.waitFor(() -> form.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            AttendanceCrmCalls.Customer c = st.customers.get(0);
            assertEquals("Guangdong/Guangzhou/Tianhe/12 Dock Rd/2", c.province + "/" + c.city + "/" + c.locality + "/" + c.street + "/" + c.label);
        }

        Activity detail = host.await(form);
        View root = detail.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> shows(root, "Guangdong-Guangzhou-Tianhe-12 Dock Rd") && shows(root, "Regular"), 5000));
        AppTabUser.tapText(root, detail.getString(R.string.custom_dynamic));
        boolean shown = host.waitFor(() -> shows(root, "Edited customer Harbour Foods") && shows(root, "New customer Harbour Foods"), 5000);
        host.screenshot(detail, "crm-customer-dynamics");
        assertTrue(shown);
        assertTrue(!shows(root, "Delta Steel"));
    }

    /** Logs in as alice and opens CRM on its customers tab. */
    private Activity customers() throws Exception {
        Activity crm = new AppTabUser(host).openCrm(host.loginAs("alice", "alice123"));
        host.tap(crm, R.id.rlSecond); // the customers tab
        host.waitFor(() -> false, 1000);
        return crm;
    }

    private void filter(Activity crm, String... texts) {
        new AppTabUser(host).filter(crm, R.id.tvFilter, texts);
    }

    /** Opens the customer from the list and gives it to the person with the name (or the public); returns its detail. */
    private Activity assign(Activity crm, String customer, String person, int charge) {
        View list = crm.findViewById(R.id.rvCustomList);
        assertTrue(host.waitFor(() -> shows(list, customer), 5000));
        AppTabUser.tapText(list, customer);
        Activity detail = host.await(crm);
        assertTrue(host.waitFor(() -> shows(detail.getWindow().getDecorView(), customer), 5000));
        menu(detail, R.string.assign_charge_man);
        Activity pick = host.await(detail);
        assertTrue(host.waitFor(() -> shows(pick.getWindow().getDecorView(), person), 5000));
        AppTabUser.tapText(pick.getWindow().getDecorView(), person);
        assertTrue(host.waitFor(() -> held().stream().anyMatch(c -> c.startsWith(customer + "/") && c.endsWith("/" + charge)), 5000));
        AppTabUser.returnTo(detail);
        return detail;
    }

    @Test
    public void takeACustomerFromThePublicList() throws Exception {
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101");
        add(crm, "Delta Steel", "Raj Rao", "555-0199");
        String common = crm.getString(R.string.public_custom);
        assign(crm, "Harbour Foods", common, 1).finish();
        AppTabUser.returnTo(crm);
        assign(crm, "Delta Steel", "Bob Li", 10002).finish();
        AppTabUser.returnTo(crm);

        View list = crm.findViewById(R.id.rvCustomList);
        filter(crm, crm.getString(R.string.pre_allocation)); // given to bob by alice
        assertTrue(host.waitFor(() -> shows(list, "Delta Steel") && !shows(list, "Harbour Foods"), 5000));
        filter(crm, common);
        assertTrue(host.waitFor(() -> shows(list, "Harbour Foods") && !shows(list, "Delta Steel"), 5000));
        host.screenshot(crm, "crm-public-customers");
        AppTabUser.tapText(list, "Harbour Foods");
        Activity detail = host.await(crm);
        assertTrue(host.waitFor(() -> shows(detail.getWindow().getDecorView(), "Harbour Foods"), 5000));
        menu(detail, R.string.add_business); // not hers yet
        assertEquals(crm.getString(R.string.change_charge_man_to_mine_please), ShadowToast.getTextOfLatestToast());
        detail.finish();
        AppTabUser.returnTo(crm);
        assign(crm, "Harbour Foods", "Alice Chen", 10001); // she takes it
    }

    @Test
    public void filterCustomersByLabelAndState() throws Exception {
        Activity crm = customers();
        add(crm, "Harbour Foods", "Ann Park", "555-0101", "Key account");
        add(crm, "Delta Steel", "Raj Rao", "555-0199", "Regular");
        add(crm, "Elm Bakery", "Li Wei", "555-0123");
        View list = crm.findViewById(R.id.rvCustomList);
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            assertEquals(List.of(1, 2, 0), st.customers.stream().map(c -> c.label).collect(java.util.stream.Collectors.toList()));
        }

        filter(crm, "Key account", crm.getString(R.string.deprecated)); // none of them
        assertTrue(host.waitFor(() -> !shows(list, "Harbour Foods") && crm.findViewById(R.id.rlNullHint).isShown(), 5000));
        filter(crm, crm.getString(R.string.following)); // the label stays picked
        boolean shown = host.waitFor(() -> shows(list, "Harbour Foods") && !shows(list, "Delta Steel") && !shows(list, "Elm Bakery"), 5000);
        host.screenshot(crm, "crm-customers-filtered");
        assertTrue(shown);
    }
}
