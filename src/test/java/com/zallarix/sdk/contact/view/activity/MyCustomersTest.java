package com.zallarix.sdk.contact.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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

    /** A card photo from the album is cropped and read by the card server (the card's QR code), then edited and saved; a card shot with the camera is read the same way. */
    @Test
    @org.robolectric.annotation.Config(shadows = {com.norraVik.DeviceCamera.class, DeviceSurfaceView.class})
    public void aCardPhotoFromTheAlbumIsRecognised() throws Exception {
        com.norraVik.DeviceCamera.install();
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File card = cardPhoto("MECARD:N:Wang,Fang;TEL:13912345678;EMAIL:fang@blueriver.test;ORG:Blue River Ltd;;");
        Activity main = host.loginAs("alice", "alice123");
        Activity customers = new AppTabUser(host).tapApp(main, "My customers");
        assertTrue("the list synced with the card server", host.waitFor(this::synced, 10000));
        shadowOf(customers).clickMenuItem(R.id.title_add);
        Activity add = host.await(customers);
        host.screenshot(add, "customers-add-card");
        add.findViewById(R.id.rl_scan_card).performClick();
        Activity scan = host.await(add);
        scan.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        Activity crop = host.await(scan);
        com.yalantis.ucrop.view.GestureCropImageView photo = ((com.yalantis.ucrop.view.UCropView) crop.findViewById(R.id.uCropView)).getCropImageView();
        assertTrue("the photo is shown", host.waitFor(() -> photo.getDrawable() != null, 10000));
        crop.findViewById(R.id.okBtn).performClick();
        Activity editor = host.await(crop);
        assertEquals("Wang Fang", editText(editor.findViewById(R.id.editor_name)).getText().toString());
        assertEquals("Blue River Ltd", editText(editor.findViewById(R.id.editor_company)).getText().toString());
        host.screenshot(editor, "customers-card-editor");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(host.waitFor(editor::isFinishing, 10000));
        assertTrue(ShadowToast.showedToast("保存成功"));
        host.comeBack(customers);
        assertTrue(host.waitFor(() -> shown(customers).contains("Wang Fang"), 10000));
        assertTrue(host.waitFor(() -> names().contains("Wang Fang"), 10000));

        // a second card is shot with the camera: its fields reach the editor
        com.norraVik.DeviceCamera.card = card("MECARD:N:Zhao,Lei;TEL:13822223333;ORG:Harbour Freight;;");
        shadowOf(customers).clickMenuItem(R.id.title_add);
        add = host.await(customers);
        add.findViewById(R.id.rl_scan_card).performClick();
        Activity camera = host.await(add);
        // the window gives the preview its surface
        android.view.SurfaceView preview = (android.view.SurfaceView) ((ViewGroup) camera.findViewById(R.id.root)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((DeviceSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
        assertTrue(host.waitFor(() -> preview.getWidth() > 0, 10000));
        holder.getCallbacks().forEach(cb -> cb.surfaceCreated(holder));
        View shoot = camera.findViewById(R.id.iv_shoot_button);
        assertTrue("the preview runs", host.waitFor(shoot::isEnabled, 10000));
        shoot.performClick();
        Activity shot = host.await(camera);
        assertEquals("Zhao Lei", editText(shot.findViewById(R.id.editor_name)).getText().toString());
        assertEquals("Harbour Freight", editText(shot.findViewById(R.id.editor_company)).getText().toString());
    }

    /** Alice finds a card by a part of its name, then shares it with bob from its long-press menu; the card server keeps the share. */
    @Test
    public void aCardIsFoundAndSharedWithAFriend() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity customers = new AppTabUser(host).tapApp(main, "My customers");
        enter(customers, "Chen Jie", "Acme Trading Co.");
        enter(customers, "Liu Yang", "Blue River Ltd");
        assertTrue("both cards synced", host.waitFor(() -> names().size() == 2 && shown(customers).contains("Liu Yang"), 10000));

        shadowOf(customers).clickMenuItem(R.id.title_search);
        Activity search = host.await(customers);
        ((EditText) search.findViewById(R.id.et_search)).setText("Li");
        View results = search.findViewById(R.id.lv_search);
        assertTrue(host.waitFor(() -> texts(results).contains("Liu Yang"), 5000));
        assertTrue(!texts(results).contains("Chen Jie"));
        search.finish();

        // long-pressed again, as a user does, when the list was redrawn under the finger
        assertTrue(host.waitFor(() -> {
            android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (menu != null && menu.isShowing()) {
                return true;
            }
            View row = com.norraVik.view.Screen.text(customers.findViewById(R.id.contact_member), "Liu Yang");
            while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performLongClick();
            return false;
        }, 5000));
        host.screenshot(customers, "customers-row-menu");
        host.clickText(AppTabUser.dialog(), "分享名片");
        Activity picker = host.await(customers);
        host.tap(picker, R.id.rl_friend_sp);
        View page = picker.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> texts(page).contains("Bob Li"), 5000));
        host.clickText(page, "Bob Li");
        host.tap(picker, R.id.confirm_btn);
        AppTabUser.tapText(AppTabUser.dialog(), picker.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> "Share succeeded".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Cards.CardState st = Cards.state(host.server.state());
        synchronized (st) {
            assertEquals(1, st.shares.size());
            String[] share = st.shares.get(0);
            assertEquals("alice", share[0]);
            assertEquals("Liu Yang", st.cards.get("alice").get(Long.parseLong(share[1])).get("pct_name").getAsString());
            assertEquals("{\"frd\":[10002],\"dis\":[],\"eg\":[],\"ng\":[]}", share[2]);
        }
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Alice imports two people from the phone's contacts into My customers; importing with none picked is refused. */
    @Test
    public void phoneContactsAreImported() throws Exception {
        DeviceContacts phone = org.robolectric.Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        phone.add(1, "An Qi", "Harbour Freight", "13911112222");
        phone.add(2, "Bai Lu", "Red Hill Farm", "13933334444");
        phone.add(3, "Cao Yu", "", "13955556666");
        shadowOf(host.app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Activity main = host.loginAs("alice", "alice123");
        Activity customers = new AppTabUser(host).tapApp(main, "My customers");
        shadowOf(customers).clickMenuItem(R.id.title_add);
        Activity add = host.await(customers);
        add.findViewById(R.id.rl_copy_contacts).performClick();
        Activity importer = host.await(add);
        android.widget.ListView list = importer.findViewById(R.id.lv_label);
        assertTrue(host.waitFor(() -> texts(list).containsAll(List.of("An Qi", "Bai Lu", "Cao Yu")), 5000));
        shadowOf(importer).clickMenuItem(R.id.menu_phone_add);
        assertEquals(importer.getString(R.string.sdk_contact_system_contact_select_info), ShadowToast.getTextOfLatestToast());

        host.clickText(list, "An Qi");
        host.clickText(list, "Bai Lu");
        shadowOf(importer).clickMenuItem(R.id.menu_phone_add);
        assertTrue(host.waitFor(importer::isFinishing, 10000));
        assertTrue(ShadowToast.showedToast(importer.getString(R.string.sdk_contact_system_contact_save_success_info)));
        host.comeBack(customers);
        assertTrue(host.waitFor(() -> shown(customers).containsAll(List.of("An Qi", "Bai Lu")), 10000));
        assertTrue("the card server keeps both", host.waitFor(() -> names().containsAll(List.of("Bai Lu", "An Qi")), 10000));
    }

    /** A scanned card that was not read is filled in by hand; the phone is turned meanwhile, and the list shows the name typed. */
    @Test
    public void aCardFilledInByHandOutlastsARotation() throws Exception {
        new AppTabUser(host).tapApp(host.loginAs("alice", "alice123"), "My customers");
        com.zallarix.sdk.contact.model.ScanResponseModel unread = new com.zallarix.sdk.contact.model.ScanResponseModel();
        unread.setCode(-1);
        Intent scanned = new Intent(host.app, ScanResultActivity.class).putExtra("resultList", new ArrayList<>(List.of(unread)));
        org.robolectric.android.controller.ActivityController<ScanResultActivity> results = org.robolectric.Robolectric.buildActivity(ScanResultActivity.class, scanned).setup();
        ((android.widget.ListView) results.get().findViewById(R.id.scan_result_lv)).performItemClick(null, 0, 0);
        Intent edit = shadowOf(results.get()).getNextStartedActivityForResult().intent;
        Activity editor = org.robolectric.Robolectric.buildActivity(ScanAddClientActivity.class, edit).setup().get();
        editText(editor.findViewById(R.id.editor_name)).setText("Sun Mei");
        results.recreate();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(results.get()).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        View list = results.get().findViewById(R.id.scan_result_lv);
        assertTrue(host.waitFor(() -> texts(list).contains("Sun Mei"), 5000));
    }

    /** The device's contacts (the system contacts provider): people with a name, a company and a phone number. */
    public static class DeviceContacts extends android.content.ContentProvider {
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT)");
            db.execSQL("CREATE TABLE data (contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data9 TEXT)");
            return true;
        }

        void add(long id, String name, String company, String number) {
            db.execSQL("INSERT INTO contacts VALUES (?, ?, ?)", new Object[]{id, name, name});
            db.execSQL("INSERT INTO data (contact_id, mimetype, data1) VALUES (?, ?, ?)",
                    new Object[]{id, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name});
            db.execSQL("INSERT INTO data (contact_id, mimetype, data1, data2) VALUES (?, ?, ?, 2)",
                    new Object[]{id, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number});
            if (!company.isEmpty()) {
                db.execSQL("INSERT INTO data (contact_id, mimetype, data1) VALUES (?, ?, ?)",
                        new Object[]{id, android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company});
            }
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> segments = uri.getPathSegments();
            if (segments.get(0).equals("contacts")) {
                return db.query("contacts", projection, selection, args, null, null, sortOrder);
            }
            if (segments.size() > 1) { // data/phones, data/emails: the rows of that kind
                List<String> all = new ArrayList<>(List.of(args == null ? new String[0] : args));
                all.add(0, segments.get(1).equals("phones") ? android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        : android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                selection = "mimetype=?" + (selection == null ? "" : " AND (" + selection + ")");
                args = all.toArray(new String[0]);
            }
            return db.query("data", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A device's surface view: its holder has the surface the window gives it. */
    @org.robolectric.annotation.Implements(android.view.SurfaceView.class)
    public static class DeviceSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(0));

            @Override
            public android.view.Surface getSurface() {
                return surface;
            }
        };

        @org.robolectric.annotation.Implementation
        @Override
        protected android.view.SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** A white card with the QR code, as a JPEG in the device's pictures. */
    private static File cardPhoto(String text) throws Exception {
        Bitmap bmp = card(text);
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "card.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A white card with the QR code. */
    private static Bitmap card(String text) throws Exception {
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bmp = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    bmp.setPixel(120 + x, 30 + y, Color.BLACK);
                }
            }
        }
        return bmp;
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
        // the editor closes once the card is saved (a list sync's own notice may follow the save's)
        assertTrue(host.waitFor(editor::isFinishing, 10000));
        assertTrue(ShadowToast.showedToast("保存成功"));
        host.comeBack(customers);
    }

    private boolean synced() {
        Cards.CardState st = Cards.state(host.server.state());
        synchronized (st) {
            return st.cards.containsKey("alice");
        }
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
