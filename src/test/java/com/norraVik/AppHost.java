package com.norraVik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norraVik.core.CoService;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.misc.setting.ConfigStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import imserver.ImServer;
import imserver.State;

/**
 * The host's part, as a device and its system would do it: the stand-in IM server on loopback, CoService bound in
 * this process, the app pointed at the server through its own setting, activities started as the system starts
 * them, a clock whose sleeps take real time, and screenshots of what each screen shows.
 */
public final class AppHost {
    /** SystemClock.sleep takes real time here, as on a device, so the service's polling threads pace themselves. */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
        }
    }

    /** A text toast has its message view, as on a device for this app's target SDK (Robolectric's has none). */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
            View view = LayoutInflater.from(context).inflate(layout, null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast.setView(view);
            return toast;
        }
    }

    /** External storage is mounted, as on a device; its folder is Robolectric's per-test one. */
    @Implements(Environment.class)
    public static class DeviceStorage extends ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            return Environment.MEDIA_MOUNTED;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final ImServer server;

    public AppHost() throws Exception {
        if (System.getenv("HOST_LOG") != null) {
            ShadowLog.stream = System.out;
        }
        // a device plays any sound file it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        loopbackOnly();
        // each test is a new start of the app's process: a settings file the former test's app held is not kept
        org.robolectric.util.ReflectionHelpers.setStaticField(com.norraVik.prefs.CcSettingPrefs.class, "instances", null);
        server = new ImServer(State.load(ImServer.DEFAULT_SEED));
        server.start(0, 0);
        DebugSettings.loginServer = 5;
        DebugSettings.customServerUrl = server.httpBase() + "/";
        ConfigStorage.saveToPreferences(app);
        // the services the app binds run for real (robolectric.bindRealServices), and a device grants the manifest's
        // install-time permission that the voice engine's headset watch needs
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH);
        CoService service = Robolectric.buildService(CoService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CoService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoService.class), binder);
        // as on a device, where the service does not share the screen's thread, a screen hears its connection at once
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /**
     * The device reaches only this host: a connection to any other address (the update servers and
     * other fixed addresses the code names) is refused at once, as on a network without a route.
     */
    private static void loopbackOnly() {
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                String host = uri.getHost();
                boolean local = host == null || host.equals("localhost") || host.startsWith("127.");
                return java.util.Collections.singletonList(local ? java.net.Proxy.NO_PROXY
                        : new java.net.Proxy(uri.getScheme().startsWith("http") ? java.net.Proxy.Type.HTTP : java.net.Proxy.Type.SOCKS,
                        new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 1)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
    }

    /**
     * The app's service goes first, so it does not log in again in the background while the server stops. The
     * process ends: the next test's app makes its own statistics collector.
     */
    public void stop() {
        CoService.getInstance().onDestroy();
        server.stop();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zallarix.statisticscollectorlib.core.StatisticsCollector.class, "instance", null);
    }

    /**
     * The service's process dies and the system starts the service again, as between two starts
     * of the app: the old CoService is destroyed, a new one is bound, and every screen bound to
     * the old one hears that it went away.
     */
    public void restartService() {
        ComponentName name = new ComponentName(app, CoService.class);
        CoService.getInstance().onDestroy();
        CoService service = Robolectric.buildService(CoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, CoService.class)));
        for (android.content.ServiceConnection connection : new java.util.ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(name);
        }
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    /** Starts the activity that {@code from} asked the system for, or returns null when it asked for none. */
    public Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        if (next.getComponent() == null) { // a system screen (settings, browser): none runs here
            System.err.println("follow: no screen of the app for " + next);
            return follow(from);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in from the login screen, as a user does, and returns the main screen it opens. */
    public Activity loginAs(String account, String password) {
        Activity login = launch(com.norraVik.activity.LoginActivity.class);
        ((android.widget.EditText) login.findViewById(com.zallarix.iminc.R.id.username)).setText(account);
        ((android.widget.EditText) login.findViewById(com.zallarix.iminc.R.id.pwd)).setText(password);
        login.findViewById(com.zallarix.iminc.R.id.login).performClick();
        return await(login);
    }

    /** Waits until the login's normal groups are in: they come a little after the main screen, and a search looks only in what the app holds. */
    public void awaitNormalGroups() {
        com.norraVik.misc.HashList<Integer, com.norraVik.objects.ContactGroup> groups = CoService.getInstance().getObjectManager().getBgT().getEnterpriseGroups();
        if (!waitFor(() -> groups.size() > 0 && groups.getAt(0).getMemberCount() > 0, 10000)) {
            throw new AssertionError("the login brought no normal groups");
        }
    }

    /** Me tab, Settings, Log out and the choice that keeps the local data; returns the login screen. */
    public Activity logOut(Activity main) {
        main.findViewById(com.zallarix.iminc.R.id.rlMy).performClick();
        main.findViewById(com.zallarix.iminc.R.id.cvSetting).performClick();
        Activity settings = await(main);
        settings.findViewById(com.zallarix.iminc.R.id.btn_exit_login).performClick();
        com.norraVik.view.Screen.tapDialog(this, settings.getString(com.zallarix.iminc.R.string.logout_current_account_without_deleting));
        return await(settings);
    }

    /** Waits for the next activity that {@code from} starts, and starts it. */
    public Activity await(Activity from) {
        Activity[] next = new Activity[1];
        if (!waitFor(() -> (next[0] = follow(from)) != null, 20000)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return next[0];
    }

    /** Clicks the view with this id that reacts to clicks (the main screen's pages repeat some ids). */
    public void tap(Activity activity, int id) {
        View v = clickable(activity.getWindow().getDecorView(), id);
        if (v == null) {
            throw new AssertionError("nothing to click: " + activity.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View clickable(View v, int id) {
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = clickable(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen under a closed one comes back to the front, as the system pauses and resumes it. */
    public void comeBack(Activity activity) {
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** {@code from} starts {@code original}'s screen, which is opened once (singleTask): the system hands the intent to the open one and brings it back. */
    public void bringBack(Activity from, Activity original) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !original.getClass().getName().equals(next.getComponent().getClassName())
                || app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
            throw new AssertionError("not brought back: " + next);
        }
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(original, next);
        comeBack(original);
    }

    /** Runs the main looper (and lets time pass) until the condition holds or the timeout ends. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Clicks, as a user taps it, the shown view whose text is {@code text}: the nearest clickable view, else the list or grid row it is in. */
    public void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (!v.isShown() || !text.contentEquals(((TextView) v).getText())) {
                continue;
            }
            for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
                if (child.isClickable()) {
                    child.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
                if (child.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) child.getParent();
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no shown view says \"" + text + "\"");
    }

    /** Saves what the activity's window shows, with the dialogs it shows over it (centred or at the bottom, as a device places them), as target/screens/NAME.png and returns the file. */
    public File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == activity) {
                View window = d.getWindow().getDecorView();
                android.view.WindowManager.LayoutParams attrs = d.getWindow().getAttributes();
                if ((attrs.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(android.graphics.Color.argb((int) (255 * attrs.dimAmount), 0, 0, 0));
                }
                canvas.save();
                boolean bottom = (attrs.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.BOTTOM;
                canvas.translate((w - window.getWidth()) / 2f, bottom ? h - window.getHeight() : (h - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // the popup window shown over it, placed as its gravity puts it
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView().getContext() == activity) {
            View window = popup.getContentView().getRootView();
            android.view.WindowManager.LayoutParams attrs = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            canvas.save();
            canvas.translate(attrs.x, (attrs.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.BOTTOM ? h - window.getHeight() - attrs.y : attrs.y);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
