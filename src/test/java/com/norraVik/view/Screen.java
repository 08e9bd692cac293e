package com.norraVik.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Reads and drives what a screen shows, as a user sees it: views by their text, the dialog on top. */
public final class Screen {
    private Screen() {
    }

    /** The shown views (of type cls) under root, in drawing order. */
    public static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        collect(root, cls, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> cls, List<T> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (cls.isInstance(v)) {
            found.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), cls, found);
            }
        }
    }

    /** Every text shown under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView t : views(root, TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The shown text view whose text is exactly text, or null. */
    public static TextView text(View root, String text) {
        for (TextView t : views(root, TextView.class)) {
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        return null;
    }

    public static boolean shows(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text) != null;
    }

    /** Clicks the view showing text, as a finger does: the nearest clickable view or list row around it. */
    public static void click(View root, String text) {
        TextView t = text(root, text);
        if (t == null) {
            throw new AssertionError("no \"" + text + "\" shown; shown: " + texts(root));
        }
        View v = t;
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("\"" + text + "\" is not clickable");
    }

    public static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Long-presses the list row showing text. */
    public static void longClick(View root, String text) {
        TextView t = text(root, text);
        if (t == null) {
            throw new AssertionError("no \"" + text + "\" shown; shown: " + texts(root));
        }
        View v = t;
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        AbsListView list = (AbsListView) v.getParent();
        int pos = list.getPositionForView(v);
        list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
    }

    /** Waits until the view from root shows text (the main looper runs meanwhile), then clicks it. */
    public static void tap(com.norraVik.AppHost host, java.util.function.Supplier<View> root, String text) {
        host.waitFor(() -> root.get() != null && text(root.get(), text) != null, 10000);
        click(root.get(), text);
    }

    /** Waits until the activity shows text, then clicks it. */
    public static void tap(com.norraVik.AppHost host, Activity a, String text) {
        tap(host, () -> a.getWindow().getDecorView(), text);
    }

    /** Waits until the dialog on top shows text, then clicks it. */
    public static void tapDialog(com.norraVik.AppHost host, String text) {
        tap(host, Screen::dialog, text);
    }

    /** The dialog shown last, or null. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** A line per shown view, for reading a screen while writing a test. */
    public static String dump(View v) {
        StringBuilder b = new StringBuilder();
        dump(v, "", b);
        return b.toString();
    }

    private static void dump(View v, String indent, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            if (v.getId() > 0) {
                id = v.getResources().getResourceEntryName(v.getId());
            }
        } catch (RuntimeException e) {
            id = "?";
        }
        b.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight());
        if (v instanceof TextView) {
            b.append(" \"").append(((TextView) v).getText()).append('"');
        }
        b.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", b);
            }
        }
    }
}
