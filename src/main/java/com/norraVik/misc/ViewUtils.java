package com.norraVik.misc;

import android.view.View;
import android.view.ViewGroup;

import com.norraVik.view.BaseView;

/**
 * Wires a page's clickable views to the page: every clickable view of the page's view tree
 * that has an id and no click listener yet sends its clicks to BaseView.onClickView, the hook
 * BaseActivity.onClickView also forwards to.
 */
public class ViewUtils {

    public static void apply(final BaseView page) {
        View root = page.getView();
        if (root != null) {
            bindClicks(root, page);
        }
    }

    private static void bindClicks(View view, final BaseView page) {
        if (view.isClickable() && view.getId() != View.NO_ID && !view.hasOnClickListeners()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.onClickView(v);
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClicks(group.getChildAt(i), page);
            }
        }
    }
}
