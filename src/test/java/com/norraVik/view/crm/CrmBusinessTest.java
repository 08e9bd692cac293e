package com.norraVik.view.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.BaseActivity;
import com.norraVik.view.Screen;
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
 * CRM opportunities: create them for a customer (one first without its required name), see them listed and in the activity feed;
 * add a visit, a contract, a shipment and a payback to one.
 */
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

    private String follower; // whom add() picks to follow the opportunity (null: the user)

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
        if (follower != null) {
            form.findViewById(R.id.followNameCVRL).performClick();
            Activity pick = host.await(form);
            assertTrue(host.waitFor(() -> shows(pick.getWindow().getDecorView(), follower), 5000));
            AppTabUser.tapText(pick.getWindow().getDecorView(), follower);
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
        Activity crm = tabs.openCrm(main);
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
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        List<String> held = new ArrayList<>(), notices = new ArrayList<>();
        synchronized (st) {
            for (AttendanceCrmCalls.Opportunity o : st.opportunities) {
                held.add(o.name + "/" + o.customer + "/" + o.amount + "/" + o.follower);
            }
            for (AttendanceCrmCalls.Notice n : st.notices) {
                notices.add(n.text);
            }
        }
        assertEquals(List.of("Cold storage/1/12000/10001", "Spare parts/1/800/10001"), held);
        assertEquals(List.of("New customer Harbour Foods", "New business Cold storage of Harbour Foods",
                "New business Spare parts of Harbour Foods"), notices);
    }

    /** The names the opportunity list's rows show, top to bottom (each row bound as the list binds it when scrolled to). */
    @SuppressWarnings("unchecked")
    private static List<String> listed(Activity crm, String... names) {
        RecyclerView list = crm.findViewById(R.id.pullListRV);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = list.getAdapter();
        List<String> order = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            for (String name : names) {
                if (shows(row.itemView, name)) {
                    order.add(name);
                }
            }
        }
        return order;
    }

    @Test
    public void filterOpportunitiesByStageDateAndOwner() throws Exception {
        Activity crm = new AppTabUser(host).openCrm(host.loginAs("alice", "alice123"));
        host.tap(crm, R.id.rlSecond);
        host.waitFor(() -> false, 1000);
        add(crm, R.id.cvCustomName, "Harbour Foods", null, 0, null);
        host.tap(crm, R.id.rlThird); // alice administers: the opportunities are the third tab
        host.waitFor(() -> false, 1000);
        add(crm, R.id.businessNameCEV, "Cold storage", "Harbour Foods", R.id.amountSale, "12000");
        follower = "Bob Li";
        add(crm, R.id.businessNameCEV, "Spare parts", "Harbour Foods", R.id.amountSale, "800");
        follower = null;
        add(crm, R.id.businessNameCEV, "Steel beams", "Harbour Foods", R.id.amountSale, "900");
        String[] all = {"Cold storage", "Spare parts", "Steel beams"};
        assertTrue(host.waitFor(() -> listed(crm, all).equals(List.of("Steel beams", "Spare parts", "Cold storage")), 5000));

        host.tap(crm, R.id.sortLl); // the oldest first
        assertTrue(host.waitFor(() -> listed(crm, all).equals(List.of("Cold storage", "Spare parts", "Steel beams")), 5000));
        AppTabUser tabs = new AppTabUser(host);
        tabs.filter(crm, R.id.filterLl, crm.getString(R.string.my_business), crm.getString(R.string.following));
        boolean shown = host.waitFor(() -> listed(crm, all).equals(List.of("Cold storage", "Steel beams")), 5000); // not bob's
        host.screenshot(crm, "crm-opportunities-filtered");
        assertTrue(shown);
        // their stage label wears the following colour
        View label = Screen.views(crm.findViewById(R.id.pullListRV), com.norraVik.widget.crm.CRMLabelView.class).get(0);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(label.getWidth(), label.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        label.draw(new android.graphics.Canvas(drawn));
        assertEquals(crm.getResources().getColor(R.color.crm_business_state_follow_color), drawn.getPixel(label.getWidth() - 2, 1));
        assertTrue(Screen.text(crm.findViewById(R.id.sortLl), crm.getString(R.string.sort)).getHeight() > 0); // labelled
        assertTrue(Screen.text(crm.findViewById(R.id.filterLl), crm.getString(R.string.business_filter)).getHeight() > 0);
        tabs.filter(crm, R.id.filterLl, crm.getString(R.string.already_signed)); // none signed yet
        assertTrue(host.waitFor(() -> listed(crm, all).isEmpty() && crm.findViewById(R.id.nullStateRl).getVisibility() == View.VISIBLE, 5000));
        View found = search(crm, "Spare"); // the search bar of the shown list finds opportunities by name
        assertTrue(host.waitFor(() -> shows(found, "Spare parts") && !shows(found, "Cold storage"), 5000));
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            assertEquals(List.of(10001, 10002, 10001), st.opportunities.stream().map(o -> o.follower).collect(java.util.stream.Collectors.toList()));
        }
    }

    @Test
    public void aCustomersOpportunitiesOnItsDetail() throws Exception {
        Activity crm = new AppTabUser(host).openCrm(host.loginAs("alice", "alice123"));
        boolean admin = ((BaseActivity) crm).getMainApp().getCrmManager().getPriFlag() == 1;
        host.tap(crm, R.id.rlSecond);
        host.waitFor(() -> false, 1000);
        add(crm, R.id.cvCustomName, "Harbour Foods", null, 0, null);
        add(crm, R.id.cvCustomName, "Delta Steel", null, 0, null);
        host.tap(crm, admin ? R.id.rlThird : R.id.rlFirst);
        host.waitFor(() -> false, 1000);
        add(crm, R.id.businessNameCEV, "Cold storage", "Harbour Foods", R.id.amountSale, "12000");
        add(crm, R.id.businessNameCEV, "Steel beams", "Delta Steel", R.id.amountSale, "900");
        add(crm, R.id.businessNameCEV, "Spare parts", "Harbour Foods", R.id.amountSale, "800");

        host.tap(crm, R.id.rlSecond);
        View list = crm.findViewById(R.id.rvCustomList);
        assertTrue(host.waitFor(() -> shows(list, "Harbour Foods"), 5000));
        AppTabUser.tapText(list, "Harbour Foods");
        Activity detail = host.await(crm);
        View root = detail.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> shows(root, "Harbour Foods"), 5000));
        AppTabUser.tapText(root, detail.getString(R.string.business));
        boolean shown = host.waitFor(() -> shows(root, "Cold storage") && shows(root, "Spare parts"), 5000);
        host.screenshot(detail, "crm-customer-opportunities");
        assertTrue(shown);
        assertTrue(!shows(root, "Steel beams")); // Delta Steel's
    }

    /** Opens the record form the detail screen's action menu offers under the label. */
    private Activity record(Activity detail, int label) {
        Activity[] form = new Activity[1];
        assertTrue(host.waitFor(() -> { // the contract may still be on its way (a toast says so): the user taps again
            AppTabUser.tapMenu(detail, R.id.item_first);
            AppTabUser.tapText(AppTabUser.popup(), detail.getString(label));
            return (form[0] = host.follow(detail)) != null;
        }, 5000));
        return form[0];
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id).findViewById(R.id.textEditEt)).setText(text);
    }

    /** Saves the form; returns the toast and, once saved, the detail screen it opens again (null if it stays). */
    private Activity save(Activity form, String[] toast) {
        ShadowToast.reset();
        AppTabUser.tapMenu(form, R.id.item_first);
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        toast[0] = ShadowToast.getTextOfLatestToast();
        if (!toast[0].equals(form.getString(R.string.create_success))) {
            return null;
        }
        Activity detail = host.await(form);
        shadowOf(detail).clearNextStartedActivities(); // the earlier forms, still listening, open it too
        return detail;
    }

    private Activity crm; // the CRM screen opportunity() went through
    private String seller = "alice"; // who opportunity() logs in as

    /** Logs in, adds the customer Harbour Foods and its opportunity Cold storage, and opens the opportunity's detail. */
    private Activity opportunity() throws Exception {
        crm = new AppTabUser(host).openCrm(host.loginAs(seller, seller + "123"));
        boolean admin = ((BaseActivity) crm).getMainApp().getCrmManager().getPriFlag() == 1;
        host.tap(crm, R.id.rlSecond);
        host.waitFor(() -> false, 1000);
        add(crm, R.id.cvCustomName, "Harbour Foods", null, 0, null);
        host.tap(crm, admin ? R.id.rlThird : R.id.rlFirst);
        host.waitFor(() -> false, 1000);
        add(crm, R.id.businessNameCEV, "Cold storage", "Harbour Foods", R.id.amountSale, "12000");
        View list = crm.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> shows(list, "Cold storage"), 5000));
        AppTabUser.tapText(list, "Cold storage");
        Activity detail = host.await(crm);
        host.waitFor(() -> shows(detail.getWindow().getDecorView(), "Harbour Foods"), 5000);
        return detail;
    }

    /** On the contract form: a product made on the way (Freezer, 3 of them), the amount, saved; returns the detail it opens again. */
    private Activity contract(Activity form, String amount, String[] toast) throws Exception {
        form.findViewById(R.id.addProductTv).performClick();
        form.findViewById(R.id.selectProductTv).performClick();
        Activity pick = host.await(form);
        AppTabUser.tapMenu(pick, R.id.item_third);
        Activity name = host.await(pick);
        ((EditText) name.findViewById(R.id.et_info)).setText("Freezer");
        AppTabUser.tapMenu(name, R.id.item_first);
        host.waitFor(name::isFinishing, 5000);
        AppTabUser.returnTo(pick);
        assertTrue(host.waitFor(() -> shows(pick.getWindow().getDecorView(), "Freezer"), 5000));
        host.screenshot(pick, "crm-product-pick");
        AppTabUser.tapText(pick.getWindow().getDecorView(), "Freezer");
        host.waitFor(pick::isFinishing, 3000);
        AppTabUser.returnTo(form);
        ((EditText) form.findViewById(R.id.inputNumberEt)).setText("3");
        type(form, R.id.contractAmountCEV, amount);
        host.screenshot(form, "crm-contract-form");
        return save(form, toast);
    }

    @Test
    public void addVisitContractShipmentAndPaybackToAnOpportunity() throws Exception {
        Activity detail = opportunity();
        String[] toast = new String[1];

        Activity form = record(detail, R.string.create_visit_record);
        type(form, R.id.visitorNameCEV, "Ann Park");
        type(form, R.id.visitPositionCEV, "Harbour office");
        host.screenshot(form, "crm-visit-form");
        assertTrue(!form.findViewById(R.id.selectBtn).isShown()); // a new record offers no close, restore or delete
        detail = save(form, toast);

        detail = contract(record(detail, R.string.create_contract), "11500", toast);

        form = record(detail, R.string.create_shipments); // 2 of the contract's freezers
        form.findViewById(R.id.addProductTv).performClick();
        form.findViewById(R.id.selectProductTv).performClick();
        View choice = AppTabUser.dialog();
        ((RecyclerView) choice.findViewById(R.id.rv_content)).scrollToPosition(1);
        host.waitFor(() -> shows(choice, "Freezer"), 3000);
        AppTabUser.tapText(choice, "Freezer");
        choice.findViewById(R.id.tvPositive).performClick();
        ((EditText) form.findViewById(R.id.inputNumberEt)).setText("2");
        host.screenshot(form, "crm-shipment-form");
        detail = save(form, toast);

        form = record(detail, R.string.create_payback);
        type(form, R.id.paybackNumCEV, "20000"); // more than the contract: refused
        assertEquals(null, save(form, toast));
        assertEquals(String.format(form.getString(R.string.payback_amount_data_error_hint), 11500), toast[0]);
        type(form, R.id.paybackNumCEV, "5000");
        host.screenshot(form, "crm-payback-form");
        Activity paying = save(form, toast);
        View root = paying.getWindow().getDecorView();
        boolean shown = host.waitFor(() -> shows(root, "6500"), 5000); // still to be paid back
        host.screenshot(paying, "crm-opportunity-paying");
        assertTrue(shown);
        assertTrue(shows(root, "Person in charge")); // the opportunity's one
        int[] tabs = {R.string.visitor_record, R.string.contract, R.string.ship, R.string.repaid, R.string.dynamic};
        String[] rows = {"Ann Park", "11500", "Freezer", "5000", "New payback of Cold storage"};
        for (int i = 0; i < tabs.length; i++) { // each tab's rows
            AppTabUser.tapText(root, paying.getString(tabs[i]));
            String row = rows[i];
            shown = host.waitFor(() -> shows(root, row), 5000);
            host.waitFor(() -> false, 500); // the page slides in
            host.screenshot(paying, "crm-opportunity-tab" + i);
            assertTrue(row, shown);
        }
        assertTrue(shows(paying.findViewById(R.id.amountCTTV), "5000")); // the payback row's amount
        paying.finish();
        AppTabUser.returnTo(crm);
        host.tap(crm, R.id.sortLl); // the list sent again: the opportunity's row shows its contract's amount
        View list = crm.findViewById(R.id.pullListRV);
        shown = host.waitFor(() -> listed(crm, "11500").size() == 1 && shows(list, "11500"), 5000);
        host.screenshot(crm, "crm-opportunity-listed");
        assertTrue(shown);

        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            assertEquals("Ann Park/Harbour office", st.visits.get(0).fields.get("visitor") + "/" + st.visits.get(0).fields.get("visit_place"));
            assertEquals("11500/1,RnJlZXplcg==,3;", st.contracts.get(0).fields.get("contract_amount") + "/" + st.contracts.get(0).fields.get("order_info"));
            assertEquals("1,RnJlZXplcg==,2;", st.deliveries.get(0).fields.get("order_info"));
            assertEquals(List.of("5000"), List.of(st.paybacks.get(0).fields.get("payback_amount")));
            assertEquals(5, st.opportunities.get(0).state); // paying back
        }
    }

    /** Opens the CRM screen on its statistics tab (the admin's fourth) and picks an entry of its settings menu. */
    private Activity setting(int label) throws Exception {
        Activity crm = new AppTabUser(host).openCrm(host.loginAs("alice", "alice123"));
        host.tap(crm, R.id.rlFourth);
        AppTabUser.tapMenu(crm, R.id.item_third);
        AppTabUser.tapText(AppTabUser.popup(), crm.getString(label));
        return host.await(crm);
    }

    /** Types the text on the one-line form the screen opens and saves it; returns the toast. */
    private String name(Activity from, String text) {
        Activity form = host.await(from);
        ((EditText) form.findViewById(R.id.et_info)).setText(text);
        ShadowToast.reset();
        AppTabUser.tapMenu(form, R.id.item_first);
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        if (!form.isFinishing()) {
            form.finish();
        }
        AppTabUser.returnTo(from);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void createAndRenameProducts() throws Exception {
        Activity list = setting(R.string.product_setting);
        View root = list.getWindow().getDecorView();
        AppTabUser.tapMenu(list, R.id.item_second);
        assertEquals(list.getString(R.string.create_success), name(list, "Freezer"));
        AppTabUser.tapMenu(list, R.id.item_second);
        assertEquals(list.getString(R.string.create_success), name(list, "Display case"));
        AppTabUser.tapMenu(list, R.id.item_second);
        assertEquals(list.getString(R.string.this_product_is_existed), name(list, "Freezer"));
        assertTrue(host.waitFor(() -> shows(root, "Freezer") && shows(root, "Display case"), 5000));
        AppTabUser.tapText(root, "Freezer");
        assertEquals(list.getString(R.string.modify_success), name(list, "Chest freezer"));
        boolean renamed = host.waitFor(() -> shows(root, "Chest freezer"), 5000);
        host.screenshot(list, "crm-products");
        assertTrue(renamed);
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        List<String> names = new ArrayList<>();
        synchronized (st) {
            for (AttendanceCrmCalls.Product p : st.products) {
                names.add(p.name);
            }
        }
        assertEquals(List.of("Chest freezer", "Display case"), names);
    }

    @Test
    public void setYearlyTargets() throws Exception {
        Activity all = setting(R.string.target_setting);
        View root = all.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> shows(root, "Bob Li"), 5000));
        Activity[] opened = new Activity[1];
        assertTrue(host.waitFor(() -> { // the seller's card may still be loading (a toast says so): the user taps again
            AppTabUser.tapText(root, "Bob Li");
            return (opened[0] = host.follow(all)) != null;
        }, 5000));
        Activity set = opened[0];
        type(set, R.id.cvJanTarget, "-5"); // not a target
        ShadowToast.reset();
        AppTabUser.tapMenu(set, R.id.item_first);
        assertEquals(set.getString(R.string.input_valid_target_please), ShadowToast.getTextOfLatestToast());
        type(set, R.id.cvJanTarget, "12.5");
        type(set, R.id.cvFebTarget, "10");
        host.screenshot(set, "crm-target-form");
        AppTabUser.tapMenu(set, R.id.item_first);
        assertTrue(host.waitFor(() -> set.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        boolean shown = host.waitFor(() -> shows(root, "22.5"), 5000); // the year's target on the list
        host.screenshot(all, "crm-targets");
        assertTrue(shown);
        assertTrue(shows(root, all.getString(R.string.this_year_all_target_count, "22.5"))); // the title sums the year's targets
        assertTrue(Screen.text(root, "Carol Wu").getWidth() > 0); // each row: head, the seller's whole name, the target
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            assertEquals(125000.0, st.targets.get(10002)[0], 0.001);
            assertEquals(100000.0, st.targets.get(10002)[1], 0.001);
        }
    }

    /** Taps the button of the form's bar with the label (confirming its dialog if it asks); returns the toast. */
    private String button(Activity form, int label, boolean confirm) {
        ShadowToast.reset();
        AppTabUser.tapText(form.getWindow().getDecorView(), form.getString(label));
        if (confirm) {
            AppTabUser.dialog().findViewById(R.id.tvPositive).performClick();
        }
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void closeRestoreAndDeleteAnOpportunity() throws Exception {
        Activity edit = record(opportunity(), R.string.edit_business);
        assertEquals(edit.getString(R.string.close_business_success), button(edit, R.string.close_business, true));
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            assertTrue(st.opportunities.get(0).closed);
        }
        host.screenshot(edit, "crm-opportunity-closed");
        assertTrue(!edit.findViewById(R.id.clientCVRL).isEnabled()); // the closed form's rows no longer edit
        String[] toast = new String[1];
        assertTrue(host.waitFor(() -> !edit.getString(R.string.wait_until_data_loaded) // whether its customer is closed is asked first
                .equals(toast[0] = button(edit, R.string.restore_business, false)), 5000));
        assertEquals(edit.getString(R.string.resume_business_success), toast[0]);
        assertEquals(edit.getString(R.string.close_business_success), button(edit, R.string.close_business, true));
        TextView delete = edit.findViewById(R.id.button2), last = edit.findViewById(R.id.remarkTv); // the small screen: scrolled to the form's end
        last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
        android.graphics.Rect seen = new android.graphics.Rect(), seenLast = new android.graphics.Rect();
        boolean readable = host.waitFor(() -> delete.getGlobalVisibleRect(seen) && seen.height() == delete.getHeight()
                && delete.getHeight() - delete.getTotalPaddingTop() - delete.getTotalPaddingBottom() >= delete.getLineHeight()
                && last.getGlobalVisibleRect(seenLast) && seenLast.height() == last.getHeight() && last.getHeight() >= last.getLineHeight(), 5000);
        host.screenshot(edit, "crm-opportunity-delete");
        assertTrue(readable);
        assertEquals(edit.getString(R.string.delete_business_hint), button(edit, R.string.delete_business, true));
        synchronized (st) {
            assertEquals(List.of(), st.opportunities);
            assertEquals("Deleted business Cold storage", st.notices.get(st.notices.size() - 1).text);
        }
    }

    /** Taps the screen's search button and types the text; returns the list of what it finds. */
    private static View search(Activity screen, String text) {
        AppTabUser.tapMenu(screen, R.id.item_first);
        ((EditText) screen.findViewById(R.id.edit_text_search)).setText(text);
        return screen.findViewById(R.id.listContainer);
    }

    @Test
    public void contractsAndPaybacksBehindTheStatistics() throws Exception {
        Activity detail = opportunity();
        String[] toast = new String[1];
        Activity form = record(detail, R.string.create_contract);
        type(form, R.id.contractAmountCEV, "11500");
        assertEquals(null, save(form, toast)); // no product yet
        assertEquals(form.getString(R.string.please_select_product), toast[0]);
        Activity paying = contract(form, "11500", toast);
        form = record(paying, R.string.create_shipments); // 2 of the freezers
        form.findViewById(R.id.addProductTv).performClick();
        form.findViewById(R.id.selectProductTv).performClick();
        View choice = AppTabUser.dialog();
        ((RecyclerView) choice.findViewById(R.id.rv_content)).scrollToPosition(1);
        host.waitFor(() -> shows(choice, "Freezer"), 3000);
        AppTabUser.tapText(choice, "Freezer");
        choice.findViewById(R.id.tvPositive).performClick();
        ((EditText) form.findViewById(R.id.inputNumberEt)).setText("2");
        paying.finish();
        paying = save(form, toast);
        form = record(paying, R.string.create_payback);
        type(form, R.id.paybackNumCEV, "5000");
        save(form, toast).finish();
        paying.finish();
        detail.finish();
        AppTabUser.returnTo(crm);

        host.tap(crm, R.id.rlFourth); // the statistics, updated today
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date());
        assertTrue(host.waitFor(() -> ((TextView) crm.findViewById(R.id.tvTime)).getText().toString().startsWith(today), 5000));
        crm.findViewById(R.id.svSaleAmount).performClick();
        Activity sale = host.await(crm);
        View root = sale.getWindow().getDecorView();
        boolean shown = host.waitFor(() -> shows(root, "Harbour Foods") // the list's header shows this month's
                && "11500".equals(((TextView) sale.findViewById(R.id.tvFirst)).getText().toString())
                && "1".equals(((TextView) sale.findViewById(R.id.tvSecond)).getText().toString()), 5000);
        host.screenshot(sale, "crm-sales-detail");
        assertTrue(shown);
        View found = search(sale, "Delta"); // no such customer's contract
        assertTrue(host.waitFor(() -> sale.findViewById(R.id.tv_no_result).isShown(), 5000));
        ((EditText) sale.findViewById(R.id.edit_text_search)).setText("Harb");
        assertTrue(host.waitFor(() -> shows(found, "Harbour Foods") && shows(found, "11500"), 5000));

        sale.finish();
        AppTabUser.returnTo(crm);
        crm.findViewById(R.id.svRebateAmount).performClick();
        Activity paid = host.await(crm);
        View paidRoot = paid.getWindow().getDecorView();
        shown = host.waitFor(() -> shows(paidRoot, "Harbour Foods")
                && "5000".equals(((TextView) paid.findViewById(R.id.tvFirst)).getText().toString())
                && "1".equals(((TextView) paid.findViewById(R.id.tvSecond)).getText().toString()), 5000);
        host.screenshot(paid, "crm-payments");
        assertTrue(shown);
        View paidFound = search(paid, "Harb");
        assertTrue(host.waitFor(() -> shows(paidFound, "Harbour Foods") && shows(paidFound, "5000"), 5000));

        paid.finish();
        AppTabUser.returnTo(crm);
        View staff = crm.findViewById(R.id.svStaffRank); // the page scrolled down to the staff rank
        staff.requestRectangleOnScreen(new android.graphics.Rect(0, 0, staff.getWidth(), staff.getHeight()), true);
        android.graphics.Rect seen = new android.graphics.Rect();
        shown = host.waitFor(() -> staff.getHeight() > 0 && staff.getGlobalVisibleRect(seen) && seen.height() == staff.getHeight(), 5000);
        host.screenshot(crm, "crm-statistics-rank");
        assertTrue(shown);
        staff.performClick(); // alice administers: every seller, by this month's contract money
        Activity rank = host.await(crm);
        View rankRoot = rank.getWindow().getDecorView();
        shown = host.waitFor(() -> shows(rankRoot, "Alice Chen") && shows(rankRoot, "11500") && shows(rankRoot, "Bob Li")
                && shows(rankRoot, today), 5000);
        host.screenshot(rank, "crm-staff-rank");
        assertTrue(shown);
        host.comeBack(rank); // shown again, the ranking comes again: Alice, the first, keeps her gold cup
        host.waitFor(() -> false, 1000);
        assertTrue(Screen.text(rankRoot, "Alice Chen").getCompoundDrawables()[2] != null);

        rank.finish();
        AppTabUser.returnTo(crm);
        TextView count = crm.findViewById(R.id.svDeliveryStatistics).findViewById(R.id.iThirdNormalItem)
                .findViewById(R.id.tvFirstSubContent); // beside "Freezer"
        assertTrue(host.waitFor(() -> "2".equals(count.getText().toString()) && count.getWidth() > 0, 5000));
        crm.findViewById(R.id.svDeliveryStatistics).performClick(); // this month's products delivered, and the deliveries
        Activity delivered = host.await(crm);
        View deliveredRoot = delivered.getWindow().getDecorView();
        shown = host.waitFor(() -> shows(deliveredRoot, "Freezer") && shows(deliveredRoot, "2") && shows(deliveredRoot, "Harbour Foods"), 5000);
        host.screenshot(delivered, "crm-deliveries");
        int[] at = new int[2];
        Screen.text(deliveredRoot, "Harbour Foods").getLocationOnScreen(at);
        assertTrue(at[1] < deliveredRoot.getHeight() / 2); // the delivery follows the product rows, no empty rows between
        assertTrue(shown);
        View deliveredFound = search(delivered, "Harb");
        assertTrue(host.waitFor(() -> shows(deliveredFound, "Harbour Foods"), 5000));
    }

    /** The server's field list hides the follower (its title "Follow-up person"): the form and the detail leave that row out. */
    @Test
    public void editAnOpportunity() throws Exception {
        AttendanceCrmCalls.AttendanceCrmCallsState fields = AttendanceCrmCalls.of(host.server.state());
        synchronized (fields) {
            fields.fields.get(fields.fieldTitles.indexOf("Follow-up person"))[2] = 2;
        }
        Activity detail = opportunity();
        Activity edit = record(detail, R.string.edit_business);
        assertTrue(host.waitFor(() -> edit.findViewById(R.id.amountSale).isShown() && !edit.findViewById(R.id.followNameCVRL).isShown(), 5000));
        type(edit, R.id.businessNameCEV, ""); // a name is required
        ShadowToast.reset();
        AppTabUser.tapMenu(edit, R.id.item_first);
        assertEquals(edit.getString(R.string.please_input_business_name), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.businessNameCEV, "Cold room");
        type(edit, R.id.amountSale, "15000");
        host.screenshot(edit, "crm-opportunity-form");
        ShadowToast.reset();
        AppTabUser.tapMenu(edit, R.id.item_first);
        assertTrue(host.waitFor(() -> edit.getString(R.string.modify_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            assertEquals("Cold room/15000", st.opportunities.get(0).name + "/" + st.opportunities.get(0).amount);
        }
        host.waitFor(edit::isFinishing, 3000);
        AppTabUser.returnTo(detail);
        View root = detail.getWindow().getDecorView();
        boolean shown = host.waitFor(() -> shows(root, "Cold room"), 5000);
        host.screenshot(detail, "crm-opportunity-edited");
        assertTrue(shown);
        assertTrue(Screen.text(root, detail.getString(R.string.predict_sale_amount)).getHeight() > 0); // the detail rows carry their titles
        assertTrue(host.waitFor(() -> !detail.findViewById(R.id.followNameCTTV).isShown(), 5000));
    }

    @Test
    public void attachFilesToAnOpportunity() throws Exception {
        Activity detail = opportunity();
        Activity edit = record(detail, R.string.edit_business);
        List<String> names = List.of("quote.txt", "terms.txt");
        edit.findViewById(R.id.attachmentCVRL).performClick();
        Activity attach = host.await(edit);
        assertTrue(host.waitFor(() -> { // the storage it uploads to is asked first
            shadowOf(attach).clearNextStartedActivities(); // (the earlier forms, still listening, open the CRM screen too)
            AppTabUser.tapMenu(attach, R.id.item_first);
            android.content.Intent next = shadowOf(attach).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith(".LocalFileActivity");
        }, 5000));
        new AppTabUser(host).pickFiles(host.await(attach), names);
        android.widget.ListView list = attach.findViewById(R.id.lv_attach);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 2, 10000)); // both uploaded
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) { // the rows as the list draws them
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_attach_name)).getText().toString());
            String time = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
            assertTrue(time, time.matches("Upload at \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        assertEquals(names, rows.stream().sorted().collect(java.util.stream.Collectors.toList()));
        attach.onBackPressed();
        AppTabUser.returnTo(edit);
        ShadowToast.reset();
        AppTabUser.tapMenu(edit, R.id.item_first);
        assertTrue(host.waitFor(() -> edit.getString(R.string.modify_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            String held = st.opportunities.get(0).attachment;
            assertTrue(held, held.contains("\"fileName\":\"quote.txt\"") && held.contains("\"fileName\":\"terms.txt\""));
        }
        host.waitFor(edit::isFinishing, 3000);
        AppTabUser.returnTo(detail);
        String two = String.format(detail.getString(R.string.num_ge), 2);
        boolean shown = host.waitFor(() -> shows(detail.getWindow().getDecorView(), two), 5000); // the detail's attachment row
        host.screenshot(detail, "crm-opportunity-attachments");
        assertTrue(shown);
    }

    @Test
    public void aSellerOpensOwnFiguresFromTheRanking() throws Exception {
        seller = "bob"; // no admin: the ranking opens his own figures
        Activity detail = opportunity();
        String[] toast = new String[1];
        Activity paying = contract(record(detail, R.string.create_contract), "8000", toast);
        Activity form = record(paying, R.string.create_payback);
        type(form, R.id.paybackNumCEV, "3000");
        save(form, toast).finish();
        paying.finish();
        detail.finish();
        AppTabUser.returnTo(crm);
        host.tap(crm, R.id.rlFourth);
        crm.findViewById(R.id.svStaffRank).performClick();
        Activity mine = host.await(crm);
        String yuan = mine.getString(R.string.s_yuan);
        boolean shown = host.waitFor(() -> String.format(yuan, "8000").equals(((TextView) mine.findViewById(R.id.tvContractAmountDetail)).getText().toString())
                && String.format(yuan, "3000").equals(((TextView) mine.findViewById(R.id.tvPaymentAmountDetail)).getText().toString())
                && "1".equals(((TextView) mine.findViewById(R.id.tvClientCountDetail)).getText().toString())
                && "Bob Li".equals(((TextView) mine.findViewById(R.id.tvName)).getText().toString()), 8000);
        host.screenshot(mine, "crm-own-figures");
        assertTrue(shown);
        // the statistics tab's ranking shows Bob's head as his own figures do
        android.graphics.Bitmap own = ((android.support.v4.graphics.drawable.RoundedBitmapDrawable) ((android.widget.ImageView) mine.findViewById(R.id.ivHead)).getDrawable()).getBitmap();
        mine.finish();
        AppTabUser.returnTo(crm);
        host.tap(crm, R.id.rlThird);
        android.widget.ImageView ranked = crm.findViewById(R.id.svStaffRank).findViewById(R.id.ivHead);
        assertTrue(host.waitFor(() -> shows(crm.findViewById(R.id.svStaffRank), "Bob Li") && ranked.getDrawable() instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable
                && ((android.support.v4.graphics.drawable.RoundedBitmapDrawable) ranked.getDrawable()).getBitmap().sameAs(own), 5000));
    }

    /** After the admin logs out, the next user on the phone gets her own CRM view and the field rules the server holds now. */
    @Test
    public void theNextUserGetsHerOwnCrmView() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        AppTabUser tabs = new AppTabUser(host);
        Activity crm = tabs.openCrm(main);
        assertTrue(host.waitFor(() -> shows(crm.findViewById(R.id.rlFirst), crm.getString(R.string.dynamic)), 5000)); // the admin's tabs
        assertTrue(host.waitFor(() -> ((BaseActivity) crm).getMainApp().getCrmManager().getDefaultModel().getBusinessFiledList().size() > 0, 5000)); // its field list came
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) { // the admin hides the follower on the server
            st.fields.get(st.fieldTitles.indexOf("Follow-up person"))[2] = 2;
        }
        crm.onBackPressed();
        AppTabUser.returnTo(main);
        host.logOut(main);
        Activity mine = tabs.openCrm(host.loginAs("carol", "carol123"));
        boolean own = host.waitFor(() -> shows(mine.findViewById(R.id.rlFirst), mine.getString(R.string.business)), 5000); // a seller's tabs
        host.screenshot(mine, "crm-next-user");
        assertTrue(own);
        AppTabUser.tapMenu(mine, R.id.item_second); // a new opportunity
        Activity form = host.await(mine);
        boolean hidden = host.waitFor(() -> form.findViewById(R.id.amountSale).isShown() && !form.findViewById(R.id.followNameCVRL).isShown(), 5000);
        host.screenshot(form, "crm-next-user-form");
        assertTrue(hidden);
    }
}
