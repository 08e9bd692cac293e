package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norraVik.AppHost;
import com.norraVik.core.MainApp;
import com.zallarix.iminc.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings → Common → Clear memory data: clearing cached pictures, and deleting downloaded files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClearMemoryDataTest {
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
    public void clearCacheAndDeleteDownloads() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        File images = new File(MainApp.getInstance().getPathManager().getPath("U_IMG"));
        File downloads = new File(MainApp.getInstance().getPathManager().getPath("U_DOWNLOAD"));
        images.mkdirs();
        downloads.mkdirs();
        File cached = new File(images, "cached.jpg");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(downloads, "minutes.txt").toPath(), "minutes".getBytes());
        Files.write(new File(downloads, "plan.pdf").toPath(), "plan".getBytes());

        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvCommon).performClick();
        Activity common = host.await(setting);
        common.findViewById(R.id.cvClearMemoryData).performClick();
        Activity storage = host.await(common);

        // cancelling the confirmation keeps the cache
        storage.findViewById(R.id.cvClearMemory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        assertTrue(cached.exists());
        storage.findViewById(R.id.cvClearMemory).performClick();
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Clear the cache?"));
        host.screenshot(storage, "account-clear-cache-question");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(cached.exists());

        storage.findViewById(R.id.cvClearDownload).performClick();
        Activity downloaded = host.await(storage);
        RecyclerView list = downloaded.findViewById(R.id.fileListLv);
        assertTrue(host.waitFor(() -> list.getChildCount() == 2, 5000));
        shadowOf(downloaded).clickMenuItem(R.id.item_first);
        list.getChildAt(0).performClick();
        host.waitFor(() -> true, 0);
        downloaded.findViewById(R.id.deleteBtn).performClick();
        assertEquals(downloaded.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.list().length);
        assertTrue(host.waitFor(() -> list.getChildCount() == 1, 5000));
        host.screenshot(downloaded, "account-downloaded-files");
    }
}
