package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.DeviceMediaStore;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.bar.FootBar;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;
import com.norraVik.widget.editPicture.PaintingPictureView;
import com.norraVik.widget.edmodo.cropper.cropwindow.CropOverlayView;
import com.zallarix.iminc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import imserver.State;

/** Alice picks photos from her album in the chat with bob and sends them, the originals too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSendTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        DeviceMediaStore.install();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A photo the camera app left in the album: w x h pixels of one colour. */
    public static File photo(String name, int w, int h, int color) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DeviceMediaStore.addImage(f);
        return f;
    }

    @Test
    public void picksPhotosAndSendsThemWithOriginals() throws Exception {
        for (int i = 0; i < 10; i++) {
            photo("IMG_" + i + ".jpg", 120 + i, 90, 0xff000000 | (i * 0x151515));
        }
        Activity chat = FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002");
        GridView grid = FootBar.cameraFolder(host, FootBar.tool(host, chat, "Photo"), 10);
        Activity select = (Activity) grid.getContext();
        for (int i = 0; i < 10; i++) {
            tapCheck(grid, i);
        }
        // nine at most: the tenth stays unchecked and the user is told
        assertEquals("You can upload at most 9 pictures", ShadowToast.getTextOfLatestToast());
        assertFalse(((PhotoSelectImageCheckBox) grid.getChildAt(9).findViewById(R.id.checkbox_select_item)).isChecked());
        for (int i = 2; i < 9; i++) {
            tapCheck(grid, i);
        }
        select.findViewById(R.id.rl_original_photo).performClick();
        host.screenshot(select, "photo-send-1-selected");
        select.findViewById(R.id.btn_send).performClick();

        assertTrue("both pictures and their originals reach bob", host.waitFor(() -> pictures(host).size() == 2, 20000));
        List<State.Message> sent = pictures(host);
        for (State.Message m : sent) {
            assertEquals(10001, m.from);
            assertEquals(10002, m.to);
        }
        // two resized pictures, each with its original beside it
        List<State.StoredFile> files = host.server.state().files();
        assertEquals(4, files.size());
        assertEquals(2, files.stream().filter(f -> f.name.startsWith("original-img")).count());
        Activity back = host.await(select);
        host.waitFor(() -> false, 1000);
        host.screenshot(back, "photo-send-2-chat");
        // each shows as a thumbnail a third of the photo's width (120 px), not a ninth
        List<View> thumbs = pictureRows(back.getWindow().getDecorView());
        assertEquals(2, thumbs.size());
        assertTrue(thumbs.get(0).getWidth() > 30 && thumbs.get(1).getWidth() > 30);
        // the chat's settings, "Chat images": both are there
        Activity detail = ChatTest.details(host, back);
        detail.findViewById(R.id.rl_chat_images).performClick();
        View gridPage = host.await(detail).findViewById(R.id.gv_content);
        assertTrue(host.waitFor(() -> count(gridPage, R.id.imageView_photo) == 2, 10000));
    }

    /** A photo taken just now shows in the chat bar's strip (one taken minutes ago does not); a tap and Send send it to bob. */
    @Test
    public void sendsTheRecentPhotoFromTheStrip() throws Exception {
        photo("IMG_OLD.jpg", 200, 150, 0xff555555).setLastModified(System.currentTimeMillis() - 120000);
        Activity chat = FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002");
        View strip = chat.findViewById(R.id.fast_photo_send);
        chat.findViewById(R.id.tool).performClick();
        assertFalse(host.waitFor(strip::isShown, 1500));
        chat.findViewById(R.id.tool).performClick();
        photo("IMG_NEW.jpg", 320, 240, 0xff3366cc);
        chat.findViewById(R.id.tool).performClick();
        assertTrue(host.waitFor(strip::isShown, 3000));
        host.screenshot(chat, "photo-strip-1-shown");
        chat.findViewById(R.id.fast_photo).performClick();
        Activity preview = host.await(chat);
        host.screenshot(preview, "photo-strip-2-preview");
        preview.findViewById(R.id.btn_send).performClick();
        assertTrue(host.waitFor(() -> pictures(host).size() == 1, 15000));
        byte[] data = host.server.state().files().get(0).data;
        assertTrue("the new photo, not the grey one", Color.blue(BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(5, 5)) > 150);
    }

    /** Alice sends two photos full size and loads the original of one in her viewer; bob, logging in later, sees them in her chat, and his viewer loads the originals. */
    @Test
    public void bobLoadsTheOriginalOfAPhotoSentFullSize() throws Exception {
        photo("IMG_O.jpg", 900, 600, 0xff446688);
        photo("IMG_P.jpg", 150, 480, 0xff884466);
        Activity main = host.loginAs("alice", "alice123");
        // her viewer shows the resized pictures she sent and offers their originals
        Activity viewer = viewsWhole(sendBoth(FootBar.openChat(host, main, "0&10002"), true), "photo-original-1-offered", "900x600", "150x480");
        TextView original = viewer.findViewById(R.id.tvReadOriginalImage);
        assertTrue(original.getText().toString(), original.isShown() && original.getText().toString().startsWith("View original ("));
        original.performClick();
        // the original arrives under its own name, as large as her photo; then the button goes
        assertTrue(host.waitFor(() -> !original.isShown(), 30000));
        File[] loaded = new File(((BaseActivity) viewer).getMainApp().getPathManager().getPath("U_IMG")).listFiles((d, n) -> n.startsWith("original-img"));
        assertEquals(1, loaded.length);
        int width = BitmapFactory.decodeFile(loaded[0].getPath()).getWidth(); // the two uploads may arrive in either order
        assertTrue("full size: " + width, width == 900 || width == 150);
        host.screenshot(viewer, "photo-original-2-loaded");

        FootBar.signOut(host, main);
        Activity bobChat = FootBar.openChat(host, host.loginAs("bob", "bob123"), "0&10001");
        // the wide and the tall photo both show as thumbnails, as alice's own rows show them
        assertTrue(host.waitFor(() -> pictureRows(bobChat.getWindow().getDecorView()).size() == 2
                && pictureRows(bobChat.getWindow().getDecorView()).stream().allMatch(v -> v.getWidth() > 40 && v.getHeight() > 40), 30000));
        host.screenshot(bobChat, "photo-original-0-received");
        // with no copy on his phone, his viewer loads the pictures' own address, the originals'
        Activity his = viewsWhole(bobChat, "photo-original-3-received", "900x600", "150x480");
        File loadedByBob = new File(((BaseActivity) his).getMainApp().getPathManager().getPath("U_IMG"));
        assertTrue(host.waitFor(() -> !his.findViewById(R.id.tvReadOriginalImage).isShown()
                && loadedByBob.list((d, n) -> n.startsWith("original-img")).length == 2, 30000));
    }

    /** Alice sends bob a tall and a wide photo, not full size; the viewer shows each whole, on her phone and on his. */
    @Test
    public void photosSentNotFullSizeOpenWholeInTheViewer() throws Exception {
        photo("IMG_T.jpg", 120, 700, 0xff446688);
        photo("IMG_W.jpg", 900, 160, 0xff884466);
        Activity main = host.loginAs("alice", "alice123");
        viewsWhole(sendBoth(FootBar.openChat(host, main, "0&10002"), false), "photo-whole-1-sender", "120x700", "900x160");
        FootBar.signOut(host, main);
        viewsWhole(FootBar.openChat(host, host.loginAs("bob", "bob123"), "0&10001"), "photo-whole-2-receiver", "120x700", "900x160");
    }

    /** Opens the chat's first picture; its two pages come to show pictures of these sizes (the photos', not their thumbnails'). */
    private Activity viewsWhole(Activity chat, String screen, String... sizes) throws Exception {
        File thumbs = new File(((BaseActivity) chat).getMainApp().getPathManager().getPath("U_IMG"));
        assertTrue(host.waitFor(() -> pictureRows(chat.getWindow().getDecorView()).size() == 2
                && thumbs.list((d, n) -> n.startsWith("thum-img")).length == 2, 30000));
        pictureRows(chat.getWindow().getDecorView()).get(0).performClick();
        ViewPager pager = host.await(chat).findViewById(R.id.pager);
        java.util.Set<String> shown = new java.util.HashSet<>();
        boolean whole = host.waitFor(() -> {
            shown.clear();
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.graphics.drawable.Drawable d = ((android.widget.ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
                shown.add(d == null ? "none" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight());
            }
            return shown.equals(java.util.Set.of(sizes));
        }, 30000);
        host.screenshot((Activity) pager.getContext(), screen);
        assertTrue(shown.toString(), whole);
        return (Activity) pager.getContext();
    }

    /** Alice views the pictures she sent full-screen, swipes, saves one to the phone, forwards it to dave, adds it to a memo, and opens the chat's picture grid. */
    @Test
    public void viewsSavesAndForwardsChatPhotos() throws Exception {
        File qr = photo("IMG_A.jpg", 300, 200, 0xff336699);
        photo("IMG_B.jpg", 240, 320, 0xff996633);
        // the first picture holds a QR code
        try (FileOutputStream out = new FileOutputStream(qr)) {
            zxing.util.QrCodeCreator.createQrCodeWithLogo("Meet at ten, room 4", null, 0, 300, Color.WHITE, 2).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity back = sendBoth(FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002"), false);
        // once confirmed, her rows show the pictures under the server's names, under which their thumbnails now stand
        File thumbs = new File(((BaseActivity) back).getMainApp().getPathManager().getPath("U_IMG"));
        assertTrue(host.waitFor(() -> pictureRows(back.getWindow().getDecorView()).size() == 2
                && thumbs.list((d, n) -> n.startsWith("thum-img")).length == 2, 10000));

        pictureRows(back.getWindow().getDecorView()).get(0).performClick();
        Activity viewer = host.await(back);
        TextView index = viewer.findViewById(R.id.textview_index);
        assertTrue(host.waitFor(() -> "1 of 2".contentEquals(index.getText()), 10000));
        ViewPager pager = viewer.findViewById(R.id.pager);
        // its menu offers to read the QR code (once read); its text is shown
        assertTrue(host.waitFor(() -> menu(pager, "Scan QR code in image"), 20000));
        android.webkit.WebView web = (android.webkit.WebView) ((com.norraVik.widget.CCWebView) host.await(viewer).findViewById(R.id.webbroswer)).getWebView().getView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(">Meet at ten, room 4<"));
        pager.setCurrentItem(1, false); // a swipe to the next picture
        assertEquals("2 of 2", index.getText().toString());
        host.screenshot(viewer, "photo-view-1-second");

        assertTrue(host.waitFor(() -> menu(pager, "Save to phone"), 20000));
        assertEquals("Copy succeeded", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(((BaseActivity) viewer).getMainApp().getPathManager().getPath("U_IMAGE")).listFiles((d, n) -> n.startsWith("p"));
        assertEquals(1, saved.length);
        assertTrue(menu(pager, "Transmit"));
        ChatMsgActionsTest.pickDave(host, host.await(viewer));
        assertTrue(host.waitFor(() -> pictures(host).stream().anyMatch(m -> m.to == 10004), 10000));

        assertTrue(menu(pager, "Memo")); // the picture goes into a new memo, kept by the server
        assertTrue(host.waitFor(() -> imserver.OfficeApps.of(host.server.state()).memos.values().stream().anyMatch(m -> !m.urls.isEmpty()), 10000));

        assertTrue(menu(pager, "Preview chat images"));
        Activity images = host.await(viewer);
        View gridPage = images.findViewById(R.id.gv_content);
        assertTrue(host.waitFor(() -> count(gridPage, R.id.imageView_photo) == 2, 10000));
        host.screenshot(images, "photo-view-2-grid");
        // in the grid: a long press starts choosing; both pictures are saved, then one is forwarded to dave
        List<View> cells = cells(gridPage, new ArrayList<>());
        cells.get(0).findViewById(R.id.cover).performLongClick();
        cells.get(0).findViewById(R.id.cover).performClick();
        cells.get(1).findViewById(R.id.checkbox_select_item).performClick();
        TextView save = images.findViewById(R.id.tv_save);
        assertEquals("Save to phone(2)", save.getText().toString());
        host.screenshot(images, "photo-view-3-chosen");
        save.performClick();
        assertTrue(host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved 2"), 20000));
        cells.get(1).findViewById(R.id.cover).performLongClick();
        cells.get(1).findViewById(R.id.cover).performClick();
        images.findViewById(R.id.tv_transmit).performClick();
        ChatMsgActionsTest.pickDave(host, host.await(images));
        assertTrue(host.waitFor(() -> pictures(host).stream().filter(m -> m.to == 10004).count() == 2, 10000));
    }

    /** Alice draws a line on a photo, covers part of it with mosaic, turns it, cuts off its top and sets a text on it before sending it to bob. */
    @Test
    public void editsAPhotoBeforeSending() throws Exception {
        Activity edit = openEditor("IMG_E.jpg");
        SurfaceView painting = edit.findViewById(R.id.surfaceview);
        drag(painting, 40, 40, 200, 200); // a red line (the brush's first colour)
        // a mosaic band across the middle: there the photo's blocks cover the line, above it the line stays
        ((android.widget.RadioButton) edit.findViewById(R.id.rb_mosaic)).setChecked(true);
        drag(painting, 0, 120, 300, 120);
        Bitmap drawn = ((PaintingPictureView) painting).getBitmap();
        assertTrue(Color.red(drawn.getPixel(120, 120)) < 100 && Color.green(drawn.getPixel(120, 120)) > 100);
        assertTrue(Color.red(drawn.getPixel(60, 60)) > 180);
        edit.findViewById(R.id.rl_crop_in_foot).performClick();
        edit.findViewById(R.id.iv_rotate_right).performClick();
        View crop = edit.findViewById(R.id.btn_crop);
        assertFalse(crop.isEnabled()); // nothing to cut yet
        CropOverlayView overlay = (CropOverlayView) ((ViewGroup) edit.findViewById(R.id.CropImageView)).getChildAt(1);
        assertTrue(host.waitFor(() -> !overlay.getCropWindow().isEmpty(), 3000));
        RectF window = new RectF(overlay.getCropWindow());
        drag(overlay, window.centerX(), window.top + 1, window.centerX(), window.top + window.height() / 2);
        assertTrue(crop.isEnabled());
        crop.performClick();
        host.screenshot(edit, "photo-edit-1-cut");
        // a blue text sticker in the middle; an empty text is refused first
        edit.findViewById(R.id.rl_text_in_foot).performClick();
        ((android.widget.RadioButton) edit.findViewById(R.id.rb_text_blue)).setChecked(true);
        edit.findViewById(R.id.btn_add_text).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String text : new String[] {" ", "Hello"}) {
            ((android.widget.EditText) dialog.findViewById(R.id.et_content)).setText(text);
            host.clickText(dialog, "Confirm");
            if (text.isBlank()) {
                assertEquals("Please input", ShadowToast.getTextOfLatestToast());
            }
        }
        host.waitFor(() -> false, 500);
        host.screenshot(edit, "photo-edit-2-text");
        edit.findViewById(R.id.btn_send).performClick();

        assertTrue(host.waitFor(() -> pictures(host).size() == 1, 15000));
        byte[] data = host.server.state().files().get(0).data;
        Bitmap sent = BitmapFactory.decodeByteArray(data, 0, data.length);
        // turned upright (300 x 400), then half its height cut off
        assertTrue(sent.getWidth() + "x" + sent.getHeight(), sent.getWidth() > sent.getHeight());
        assertTrue("the line is drawn into the picture", has(sent, c -> Color.red(c) > 180 && Color.green(c) < 100));
        assertTrue("the text is drawn into the picture", has(sent, c -> Color.blue(c) > 180 && Color.red(c) < 80));
    }

    /** Alice draws a line, looks at crop, goes back to the brush, then to text without drawing; leaving still asks first. */
    @Test
    public void leavingAfterBrushCropBrushTextAsksFirst() throws Exception {
        Activity edit = openEditor("IMG_B.jpg");
        drag(edit.findViewById(R.id.surfaceview), 40, 40, 200, 200);
        leaveAsksFirst(edit, R.id.rl_crop_in_foot, R.id.rl_brush_in_foot, R.id.rl_text_in_foot);
    }

    /** Alice sets a text on the photo, goes to the brush and back to text without drawing; leaving still asks first. */
    @Test
    public void leavingAfterTextBrushTextAsksFirst() throws Exception {
        Activity edit = openEditor("IMG_T.jpg");
        edit.findViewById(R.id.rl_text_in_foot).performClick();
        edit.findViewById(R.id.btn_add_text).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) dialog.findViewById(R.id.et_content)).setText("Hello");
        host.clickText(dialog, "Confirm");
        leaveAsksFirst(edit, R.id.rl_brush_in_foot, R.id.rl_text_in_foot);
    }

    /** Alice's one album photo, picked in the chat with bob and opened in the editor, its drawing surface handed over. */
    private Activity openEditor(String name) throws Exception {
        photo(name, 400, 300, 0xff228844);
        Activity chat = FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002");
        GridView grid = FootBar.cameraFolder(host, FootBar.tool(host, chat, "Photo"), 1);
        tapCheck(grid, 0);
        ((Activity) grid.getContext()).findViewById(R.id.btn_edit).performClick();
        Activity edit = host.await((Activity) grid.getContext());
        SurfaceView painting = edit.findViewById(R.id.surfaceview);
        host.waitFor(() -> painting.getHeight() > 0, 3000);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(painting).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.RGBA_8888, painting.getWidth(), painting.getHeight());
        }
        return edit;
    }

    /** Taps the given tool tabs, then Back: the editor asks before dropping the edits and stays open. */
    private void leaveAsksFirst(Activity edit, int... feet) {
        for (int foot : feet) {
            edit.findViewById(foot).performClick();
        }
        edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        host.waitFor(() -> false, 300);
        assertTrue("the edits are not dropped without asking", ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && says(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Exit without saving?"));
        assertFalse(edit.isFinishing());
    }

    /** Alice sends videos from the phone: chat, Send file, Video, the Camera folder; a tenth video is refused, two are sent. */
    @Test
    public void picksLocalVideosAndSendsThem() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        for (int i = 0; i < 10; i++) {
            File f = new File(dir, "VID_" + i + ".mp4");
            java.nio.file.Files.write(f.toPath(), ("clip " + i).getBytes());
            DeviceMediaStore.addVideo(f);
        }
        Activity main = host.loginAs("alice", "alice123");
        // the chat offers "Send file" once the offline-file right is known
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        Activity local = FootBar.tool(host, FootBar.openChat(host, main, "0&10002"), "Send file");
        local.findViewById(R.id.layout_video).performClick();
        GridView grid = FootBar.cameraFolder(host, host.await(local), 10);
        Activity select = (Activity) grid.getContext();
        for (int i = 0; i < 10; i++) {
            tapCheck(grid, i);
        }
        assertEquals("At most 9 videos at a time", ShadowToast.getTextOfLatestToast());
        for (int i = 2; i < 9; i++) {
            tapCheck(grid, i);
        }
        host.screenshot(select, "video-send-1-selected");
        shadowOf(select).clickMenuItem(R.id.item_first);
        // both reach bob: uploaded, then their messages sent
        assertTrue(host.waitFor(() -> imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.to == 10002).count() == 2, 20000));
        for (imserver.Files.ImFile f : imserver.Files.imFiles(host.server.state())) {
            assertEquals("clip " + f.name.charAt(4), new String(f.data));
        }
        Activity back = host.await(select);
        assertTrue(back instanceof com.norraVik.activity.ChatActivity);
        host.screenshot(back, "video-send-2-chat");
    }

    /** Alice sends two photos as files: chat, Send file, Photo album, the Camera folder; bob gets both as chat files. */
    @Test
    public void sendsPhotosAsFiles() throws Exception {
        photo("IMG_dock.jpg", 160, 120, 0xff336699);
        photo("IMG_gate.jpg", 120, 160, 0xff996633);
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        Activity local = FootBar.tool(host, FootBar.openChat(host, main, "0&10002"), "Send file");
        local.findViewById(R.id.layout_photo_album).performClick();
        GridView grid = FootBar.cameraFolder(host, host.await(local), 2);
        Activity select = (Activity) grid.getContext();
        tapCheck(grid, 0);
        tapCheck(grid, 1);
        select.findViewById(R.id.btn_send).performClick();
        assertTrue(host.waitFor(() -> imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.to == 10002).count() == 2, 20000));
        assertEquals(java.util.Set.of("IMG_dock.jpg", "IMG_gate.jpg"), imserver.Files.imFiles(host.server.state()).stream().map(f -> f.name).collect(java.util.stream.Collectors.toSet()));
    }

    private static boolean has(Bitmap b, java.util.function.IntPredicate colour) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (colour.test(b.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger moving over the view from (x0, y0) to (x1, y1). */
    private void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x1, y1, 0));
        host.waitFor(() -> false, 300);
    }

    /** A long press on the shown picture, then the menu item {@code item}; false while the picture is not loaded or its menu lacks the item. */
    private boolean menu(ViewPager pager, String item) {
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                shown = page.findViewById(R.id.image);
            }
        }
        if (shown == null || !shown.isLongClickable()) {
            return false;
        }
        shown.performLongClick();
        if (!host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && says(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item), 3000)) {
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        }
        host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        return true;
    }

    private static boolean says(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    /** The chat rows that show a picture (a tap on it opens the viewer). */
    static List<View> pictureRows(View root) {
        return new ArrayList<>(Screen.views(root, com.norraVik.widget.ShapeMaskView.class));
    }

    /** The grid's picture cells, in order. */
    private static List<View> cells(View v, List<View> out) {
        if (v.findViewById(R.id.cover) != null && v.findViewById(R.id.cover) != v && v.getParent() instanceof GridView) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cells(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static int count(View v, int id) {
        int n = v.getId() == id && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i), id);
            }
        }
        return n;
    }

    /** Alice picks the album's two photos in the chat and sends them (full size if {@code original}); returns the chat once the server holds them. */
    private Activity sendBoth(Activity chat, boolean original) throws Exception {
        GridView grid = FootBar.cameraFolder(host, FootBar.tool(host, chat, "Photo"), 2);
        Activity select = (Activity) grid.getContext();
        tapCheck(grid, 0);
        tapCheck(grid, 1);
        if (original) {
            select.findViewById(R.id.rl_original_photo).performClick();
        }
        select.findViewById(R.id.btn_send).performClick();
        assertTrue(host.waitFor(() -> pictures(host).size() == 2, 20000));
        return host.await(select);
    }

    private void tapCheck(GridView grid, int position) {
        while (grid.getChildAt(position - grid.getFirstVisiblePosition()) == null) {
            grid.scrollListBy(position < grid.getFirstVisiblePosition() ? -grid.getHeight() / 2 : grid.getHeight() / 2); // a swipe
        }
        grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.checkbox_select_item).performClick();
    }

    /** The picture messages the server holds (a picture segment, type 2... as the client packs it). */
    static List<State.Message> pictures(AppHost host) {
        return host.server.state().messages();
    }
}
