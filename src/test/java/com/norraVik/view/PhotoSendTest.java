package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norraVik.AppHost;
import com.norraVik.DeviceMediaStore;
import com.norraVik.widget.bar.FootBar;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;
import com.zallarix.iminc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
    static File photo(String name, int w, int h, int color) throws Exception {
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
        Activity album = FootBar.tool(host, chat, "Photo");
        host.clickText(album.getWindow().getDecorView(), "Camera");
        Activity select = host.await(album);
        host.waitFor(() -> false, 500);

        GridView grid = ((PullToRefreshGridView) select.findViewById(R.id.photo_select_pull)).getRefreshableView();
        for (int i = 0; i < 10; i++) {
            tapCheck(grid, i);
        }
        // nine at most: the tenth stays unchecked and the user is told
        assertEquals("Max upload 9 picture", ShadowToast.getTextOfLatestToast());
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
    }

    private void tapCheck(GridView grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (cell == null) {
            grid.setSelection(position);
            host.waitFor(() -> false, 200);
            cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        }
        cell.findViewById(R.id.checkbox_select_item).performClick();
    }

    /** The picture messages the server holds (a picture segment, type 2... as the client packs it). */
    static List<State.Message> pictures(AppHost host) {
        return host.server.state().messages();
    }
}
