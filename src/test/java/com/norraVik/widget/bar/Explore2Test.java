package com.norraVik.widget.bar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.AppHost;
import com.norraVik.DeviceMediaStore;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {com.norraVik.DeviceCamera.class, com.norraVik.DeviceRecorder.class})
public class Explore2Test {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        DeviceMediaStore.install();
        com.norraVik.DeviceCamera.install();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static TextureView find(View v) {
        if (v instanceof TextureView && v.getVisibility() == View.VISIBLE) return (TextureView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { TextureView t = find(((ViewGroup) v).getChildAt(i)); if (t != null) return t; }
        return null;
    }

    static void collect(View v, java.util.List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void explore() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity chat = FootBar.openChat(host, main, "0&10002");
        Activity cam = FootBar.tool(host, chat, "Take photo or video");
        System.out.println("OPENED " + cam);
        host.waitFor(() -> false, 500);
        TextureView tv = find(cam.getWindow().getDecorView());
        System.out.println("TEXTURE " + tv + " " + (tv == null ? "" : tv.getSurfaceTextureListener()));
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        host.waitFor(() -> false, 500);
        host.screenshot(cam, "x-cam");
        View root = cam.getWindow().getDecorView();
        com.zallarix.videomodule.recordViewGroup.RecordVideoView rv = cam.findViewById(R.id.camera_view);
        View button = null;
        java.util.ArrayList<View> all = new java.util.ArrayList<>();
        collect(root, all);
        for (View v : all) if (v instanceof com.zallarix.videomodule.recordViewGroup.CaptureButton) button = v;
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        System.out.println("BUTTON " + button.getLeft() + "," + button.getTop() + " screen " + at[0] + "," + at[1] + " " + button.getWidth());
        float x = button.getLeft() + button.getWidth() / 2f, y = button.getTop() + button.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        host.waitFor(() -> false, 3000);
        host.screenshot(cam, "x-cam-recording");
        t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.waitFor(() -> false, 1500);
        host.screenshot(cam, "x-cam-video");
        ViewGroup capture = cam.findViewById(R.id.captureLy);
        ViewGroup confirmRow = (ViewGroup) capture.getChildAt(5);
        confirmRow.getChildAt(1).performClick();
        host.waitFor(() -> false, 3000);
        Activity back = host.follow(cam);
        System.out.println("OPENED " + back);
        for (imserver.State.StoredFile f : host.server.state().files()) System.out.println("FILE " + f.id + " " + f.kind + " " + f.name + " " + f.data.length);
        for (imserver.State.Message m : host.server.state().messages()) System.out.println("MSG " + m.id + " " + m.from + "->" + m.to + " " + m.raw.length);
        if (false) for (View v : all) System.out.println("V " + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
    }
}
