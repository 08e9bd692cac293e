/*
 * Shows a dialog with an optional title and a vertical list of text rows built in code, and
 * reports which row was tapped. The constructor builds the fixed frame once. setItems copies the
 * strings and rebuilds the rows only when they differ from the current ones, reusing row views by
 * position. Each row's text view carries its index as a tag, and onClick reads it back and hands
 * it to the wrapped listener. That listener dismisses the dialog first and then forwards the
 * click, so any DismissCallback runs before the item listener.
 */
package com.zallarix.sdk.contact.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装Dialog。
 */
public class ListDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String title;
    /**
     * Row views cached by position; renderItems reuses them whenever the list is rebuilt, so they
     * can outlive one item list.
     */
    private List<ViewGroup> itemViews;
    /**
     * Wrapped listener set by setOnItemClickListener; it must be set before a row is clicked,
     * since onClick calls it without a null check.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private List<String> items;
    private LinearLayout itemContainer;
    protected DismissCallback dismissCallback;
    /**
     * Set in the constructor and read by bindItemView: with a title, the first row gets the middle
     * or bottom background instead of a top one.
     */
    private boolean hasTitle = false;
    private int bottomPadding;

    public ListDialog(Context context, String title) {
        super(context, ContactResources.StyleRes.SDKContactCommonDialog);
        this.context = context;

        this.title = title;
        hasTitle = !TextUtils.isEmpty(title);

        // Must come before setContentView in buildLayout, since a window feature cannot be
        // requested once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildLayout();
    }

    private void buildLayout() {
        configureWindow();
        setCanceledOnTouchOutside(true);
        // Replaces the bottom gravity that configureWindow has just set, so the dialog shows
        // centered.
        setGravity(Gravity.CENTER);

        getContext().getResources().getDisplayMetrics();
        LinearLayout rootView = createContainer();

        // The title and its divider line are added only for a non-empty title; the item container
        // always follows them.
        if(!TextUtils.isEmpty(title)) {
            TextView titleText = createTitleView();
            titleText.setText(title);
            rootView.addView(titleText);

            View lineTop = new View(getContext());
            lineTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_divider_stroke)));
            lineTop.setBackgroundColor(getContext().getResources().getColor(ContactResources.ColorRes.sdk_contact_middle_dialog_line_color));
            rootView.addView(lineTop);
        }

        // Rows go into this separate container so renderItems can clear and refill it without
        // touching the title.
        itemContainer = createContainer();
        rootView.addView(itemContainer);

        setContentView(rootView);
        // Replaces the pixel width from configureWindow with match-parent; the decor padding below
        // then leaves side margins and a bottom gap.
        getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        getWindow().getDecorView().setPadding(
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_padding),
                0,
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_padding),
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_button_padding));
    }

    /**
     * Builds a vertical, full-width, wrap-height panel with the rounded white background; it is
     * used for both the root view and the item container.
     */
    private LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_bg_white_corner_2);
        return container;
    }

    /**
     * Sets the window to the full display width and bottom gravity; buildLayout later overrides
     * both, so an override of this hook sees its width and gravity replaced.
     */
    protected void configureWindow() {
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = display.widthPixels / 1;
        param.gravity = Gravity.BOTTOM;
        window.setAttributes(param);
    }

    public void setGravity(int gravity) {
        getWindow().getAttributes().gravity = gravity;
    }

    /**
     * The wrapper dismisses first and forwards afterwards. The AdapterView passed on from onClick
     * is null, and id equals position.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        this.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDialog.this.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        };
    }

    /**
     * A null array is ignored, and an array equal element by element to the current items leaves
     * the rows untouched.
     */
    public void setItems(String[] items) {
        updateItems(items);
    }

    private void updateItems(String[] items) {
        if (items == null) return;

        boolean needRefresh = false;

        // A first call or a size change always rebuilds; otherwise the loop stops at the first
        // element that differs. Example: current [A, B] and new [A, C] give false at index 0 and
        // true at index 1, then break, so the rows are rebuilt.
        if (this.items == null || items.length != this.items.size()) {
            needRefresh = true;
        } else {
            for (int i = 0; i < items.length; i++) {
                if (!items[i].equals(this.items.get(i))) {
                    needRefresh = true;
                } else {
                    needRefresh = false;
                }
                if (needRefresh) break;
            }
        }

        if (needRefresh) {
            copyItems(items);
            renderItems();
        }
    }

    /**
     * Copies into a new list so later changes to the caller's array do not alter the shown items.
     */
    private void copyItems(String[] items) {
        this.items = new ArrayList<String>();
        for (String item : items) {
            this.items.add(item);
        }
    }

    /**
     * Clears the container first, so an empty list leaves no rows. Cached views for existing
     * positions are rebound, and further positions get new views, which createItemView binds
     * itself. Example: 2 cached views and 3 items rebinds views 0 and 1 and creates view 2.
     */
    private void renderItems() {
        itemContainer.removeAllViews();
        if (this.items == null || this.items.size() == 0) return;

        if (itemViews == null) {
            itemViews = new ArrayList<ViewGroup>();
        }
        for (int i = 0; i < this.items.size(); i++) {
            ViewGroup itemView;
            if (itemViews.size() > i) {
                itemView = itemViews.get(i);
                bindItemView(i, itemView);
            } else {
                itemView = createItemView(i);
                itemViews.add(itemView);
            }
            itemContainer.addView(itemView);
        }
    }

    private TextView createTitleView() {
        TextView titleView = new TextView(getContext());
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_height)));
        titleView.setTextColor(0xffbbbbbb);
        // COMPLEX_UNIT_PX is used because the dimension is already resolved to pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_size));
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setPadding(context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_padding),
                0,
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_padding),
                0);
        return titleView;
    }

    /**
     * Each row is a vertical container whose child 0 is the clickable text and child 1 the
     * divider; bindItemView relies on that order.
     */
    private ViewGroup createItemView(int index) {
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        TextView itemView = new TextView(getContext());
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_height)));
        itemView.setGravity(Gravity.CENTER);
        itemView.setSingleLine();
        itemView.setPadding(context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_padding),
                0,
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_padding),
                0);

        itemView.setTextColor(getContext().getResources().getColor(ContactResources.ColorRes.sdk_contact_middle_dialog_text_color));
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_text_size));
        itemView.setOnClickListener(this);

        container.addView(itemView);

        View line = new View(getContext());
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                context.getResources().getDimensionPixelOffset(ContactResources.DimenRes.sdk_contact_middle_dialog_divider_stroke)));

        line.setBackgroundColor(getContext().getResources().getColor(ContactResources.ColorRes.sdk_contact_middle_dialog_line_color));
        container.addView(line);

        bindItemView(index, container);
        return container;
    }

    private void bindItemView(int index, ViewGroup container) {
        TextView txt = (TextView) container.getChildAt(0);
        View line = container.getChildAt(1);

        // Hides the divider under the last row. The background is chosen by position: with no
        // title and 1 item, row 0 gets both; with no title and 3 items, rows 0, 1 and 2 get top,
        // mid and bottom; with a title, row 0 of 3 gets mid.
        line.setVisibility(index == items.size() - 1 ? View.GONE : View.VISIBLE);
        if (index == 0 && !hasTitle && index == items.size() - 1) {
            txt.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_select_middledialog_both);
        } else if (index == 0 && !hasTitle) {
            txt.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_select_middledialog_top);
        } else if (index == items.size() - 1) {
            txt.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_select_middledialog_bottom);
        } else {
            txt.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_select_middledialog_mid);
        }
        txt.setText(items.get(index));
        // Stores the position as an Integer tag, which onClick unboxes to find the item.
        txt.setTag(index);
    }

    @Override
    public void onClick(View v) {
        // The loop calls the listener only when the tag lies within 0 to count minus 1.
        int index = (Integer) v.getTag();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (i == index) {
                itemClickListener.onItemClick(null, v, index, index);
                break;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        // The callback runs after the dialog is gone, on each call to dismiss, including the one
        // made by the item-click wrapper.
        super.dismiss();
        if(dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public static interface DismissCallback {
        public void onDismiss();
    }
}
