package com.norraVik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.norraVik.viewData.PictureViewData;
import com.zallarix.iminc.R;

import org.robolectric.RuntimeEnvironment;

/** What a user does on the main screen's App tab and on the office screens: taps tabs, apps, menu buttons. */
public final class AppTabUser {
    private final AppHost host;

    public AppTabUser(AppHost host) {
        this.host = host;
    }

    /** The view with the id that reacts to a tap (layouts may repeat an id on views that do not). */
    public static View clickable(View v, int id) {
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = clickable(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the App tab and waits until the app with the title is listed; returns the list. */
    public ExpandableListView openAppTab(Activity main, String title) {
        clickable(main.getWindow().getDecorView(), R.id.rlApp).performClick();
        ExpandableListView list = main.findViewById(R.id.explv_webapps);
        if (!host.waitFor(() -> flatPosition(list, title) >= 0, 10000)) {
            throw new AssertionError("app " + title + " not listed");
        }
        return list;
    }

    /** Taps the app with the title in the App tab's list and returns the screen it opens. */
    public Activity tapApp(Activity main, String title) {
        ExpandableListView list = openAppTab(main, title);
        int pos = flatPosition(list, title);
        list.performItemClick(null, pos, pos);
        return host.await(main);
    }

    /** Taps CRM in the App tab; while its privilege is still loading the app says so, and the user taps again. */
    public Activity openCrm(Activity main) {
        try {
            return tapApp(main, "CRM");
        } catch (AssertionError first) {
            if (!main.getString(R.string.data_is_initing).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) {
                throw first;
            }
            return tapApp(main, "CRM");
        }
    }

    /** Opens the filter drawer of the list with the opener's tap, taps the entries with the texts and confirms. */
    public void filter(Activity screen, int opener, String... texts) {
        host.tap(screen, opener);
        View drawer = screen.findViewById(R.id.filterLL);
        if (!host.waitFor(() -> { // the drawer slides in first
            try {
                tapText(drawer, texts[0]);
                return true;
            } catch (AssertionError notYet) { // it moves as the screen is drawn
                View window = screen.getWindow().getDecorView();
                window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888)));
                return false;
            }
        }, 3000)) {
            throw new AssertionError("filter shows no " + texts[0]);
        }
        for (String text : texts) {
            if (text != texts[0]) {
                tapText(drawer, text);
            }
        }
        screen.findViewById(R.id.confirmTv).performClick();
    }

    /** On the local file screen: files with the names (written to the device's storage first) picked from the storage and sent; returns the picker. */
    public Activity pickFiles(Activity local, java.util.List<String> names) throws Exception {
        com.norraVik.activity.webdisk.FileJobs.storageHasRoom();
        for (String name : names) {
            com.norraVik.activity.webdisk.FileJobs.deviceFile(name, ("Notes: " + name).getBytes());
        }
        local.findViewById(R.id.layout_inernal_storage).performClick();
        Activity picker = host.await(local);
        android.widget.ListView files = picker.findViewById(R.id.listview_files);
        if (!host.waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() > names.size(), 5000)) {
            throw new AssertionError("the storage's files are not listed");
        }
        for (String name : names) {
            com.norraVik.activity.webdisk.FileJobs.tapFile(picker, name);
        }
        picker.findViewById(R.id.btn_send).performClick();
        return picker;
    }

    private static int flatPosition(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (title.equals(((PictureViewData) adapter.getChild(g, c)).getTitle())) {
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                }
            }
        }
        return -1;
    }

    /** Taps a button of the screen's tool bar, which must be shown and enabled. */
    public static void tapMenu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(itemId);
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            throw new AssertionError("menu item " + itemId + " not tappable: " + item + (item == null ? "" : " visible=" + item.isVisible() + " enabled=" + item.isEnabled()));
        }
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Taps the row or button that shows the text (the view itself or the nearest one that takes taps). */
    public static void tapText(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View withText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())
                && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen comes back to the front after the one opened over it closed, as the system resumes it. */
    public static void returnTo(Activity screen) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(screen);
        system.callActivityOnResume(screen);
    }

    /** The content of the dialog the screen shows now. */
    public static View dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        return d.getWindow().getDecorView();
    }

    /** From the main screen's "+" menu: the scan screen, its camera started. */
    public static Activity openScanner(AppHost host, Activity main) {
        tapMenu(main, R.id.item_third);
        tapText(popup(), main.getString(R.string.scan_qr_code));
        return cameraOn(host.await(main));
    }

    /** The scan screen's camera preview starts. */
    public static Activity cameraOn(Activity scan) {
        android.view.SurfaceView surface = (android.view.SurfaceView) ((ViewGroup) scan.findViewById(R.id.scanView)).getChildAt(0);
        for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return scan;
    }

    /**
     * The scan screen's camera sees the code: preview frames (luminance plane, then grey chroma) with the code in their middle,
     * turned a quarter more each frame as the phone is held, until the scanner has read it (about one code in a hundred is not
     * read upright, yet is in another turn).
     */
    public static void showToCamera(Activity scan, String text) throws Exception {
        View view = scan.findViewById(R.id.scanView);
        java.lang.reflect.Field f = zxing.view.QRCodeScanView.class.getDeclaredField("camera");
        f.setAccessible(true);
        java.lang.reflect.Field scanning = zxing.view.QRCodeScanView.class.getDeclaredField("scanning");
        scanning.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(view);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) - 40;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int turn = 0; turn < 4; turn++) {
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    boolean dark = x >= left && y >= top && x < left + side && y < top + side && code.get(x - left, y - top);
                    frame[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
            if (!scanning.getBoolean(view)) {
                return;
            }
            code.rotate90();
        }
    }

    /** The content of the pop-up the screen shows now. */
    public static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) {
            throw new AssertionError("no pop-up shown");
        }
        return window.getContentView();
    }
}
