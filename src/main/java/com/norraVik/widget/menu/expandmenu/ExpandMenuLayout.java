/*
 * Lays out grouped, selectable tag buttons inside a vertical LinearLayout and records taps as a
 * selection per group id. Each group gets a title, then its item texts packed into fixed-width
 * rows with a set column count. The builder collects groups, texts and any preselected ids,
 * resolves dimension resources and creates the layout. attachTo builds the views; if the container
 * has no width yet, it waits for one pre-draw pass and retries through a Handler. The selection
 * map is the caller's own object, changed in place by clicks and emptied by release.
 */
package com.norraVik.widget.menu.expandmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;

import java.util.LinkedList;

public class ExpandMenuLayout implements ViewTreeObserver.OnPreDrawListener {

    private BaseActivity activity;
    /**
     * Built with the Handler(Callback) form, so it binds to the looper of the thread that
     * constructs the layout, which must have one.
     */
    private Handler handler = null;

    private LinearLayout container;

    private int containerWidth;
    private int rowSpacing;
    private int itemHeight;
    private int itemSpacing;
    // 标题上边距
    private int titleMarginTop;
    //标题文字大小
    private int titleTextSize;
    //子条目文字大小
    private int itemTextSize;
    //标题图片
    private int titleImageRes;


    /**
     * Group id to the selected item ids of that group; a click removes a group's entry once its
     * list is empty, and attachTo re-adds an empty list for every group before building views.
     */
    private HashList<Integer, LinkedList<Integer>> selectedIdsByType;
    /**
     * Starts with every item view of a group, but clicks turn it into the selected views: a
     * deselect removes that view, and a single-select click clears the list and keeps only the
     * tapped view.
     */
    private HashList<Integer, LinkedList<TextView>> viewsByType;
    private LinkedList<MenuItemData> items;
    private HashList<Integer, HashList<Integer, String>> itemTitlesByType;

    private ExpandMenuLayout(int rowSpacing, int itemHeight,
                             int itemSpacing, int titleHeight,
                             int titleTextSize, int itemTextSize,
                             int titleImageRes,
                             BaseActivity activity,
                             HashList<Integer, LinkedList<Integer>> ids,
                             LinkedList<MenuItemData> items,
                             HashList<Integer, HashList<Integer, String>> itemTitlesByType) {
        this.rowSpacing = rowSpacing;
        this.itemHeight = itemHeight;
        this.itemSpacing = itemSpacing;
        this.titleMarginTop = titleHeight;
        this.titleTextSize = titleTextSize;
        this.itemTextSize = itemTextSize;
        this.activity = activity;
        this.titleImageRes = titleImageRes;
        this.selectedIdsByType = ids;
        this.items = items;
        this.itemTitlesByType = itemTitlesByType;

        initHandler();
    }

    private void initHandler() {
        this.viewsByType = new HashList<>();

        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The listener is removed first, so each wait costs one pre-draw pass; if the
                // width is still zero nothing is rebuilt until attachTo is called again.
                container.getViewTreeObserver().removeOnPreDrawListener(ExpandMenuLayout.this);

                int width = msg.what;
                if (width > 0) {
                    containerWidth = width;
                    attachTo(container);
                }

                return false;
            }
        });
    }

    /**
     * 在这个{@link LinearLayout}中添加标签条目
     */
    public ExpandMenuLayout attachTo(LinearLayout layout) {
        container = layout;

        // A zero width means the container has not been laid out, so items cannot be sized; this
        // registers the pre-draw listener, forces a layout and returns, and the build happens
        // later from the handler.
        if (container.getWidth() <= 0) {
            container.getViewTreeObserver().addOnPreDrawListener(this);
            container.requestLayout();
        } else {
            if (this.selectedIdsByType == null) {
                this.selectedIdsByType = new HashList<>();
            }
            containerWidth = container.getWidth();
            // Rebuilding starts from an empty container, so a second attach replaces views instead
            // of duplicating them.
            container.removeAllViews();

            for (int i = 0; i < this.items.size(); i++) {
                MenuItemData menuItemData = items.get(i);
                int id = menuItemData.getId();
                // bindItemClick calls size() on this list without a null check, so every group
                // needs one here.
                if (selectedIdsByType.get(menuItemData.getId()) == null) {
                    selectedIdsByType.append(menuItemData.getId(), new LinkedList<Integer>());
                }
                String title = menuItemData.getTitle();
                boolean selected = menuItemData.isSelected();
                int iconRes = menuItemData.getIconRes();

                // isSelected() feeds multiSelect and getIconRes() feeds the column count. Nothing
                // in this class sets selected, so every group is single-select.
                this.addOneTypeItems(id, title, selected, iconRes);
            }

            container.requestLayout();
        }

        return this;
    }


    public void clearSelection() {
        for (int i = 0; i < viewsByType.size(); i++) {
            this.deselectAll(viewsByType.getAt(i));
        }

        for (int i = 0; i < selectedIdsByType.size(); i++) {
            selectedIdsByType.getAt(i).clear();
        }
    }

    /**
     * Adds one title view followed by rows of columns items; columns must be at least 1, since it
     * divides both the index and the width.
     */
    private void addOneTypeItems(final int type, String title, final boolean multiSelect, final int columns) {
        /* title */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView titleView = createTextView(false, title, params);

        container.addView(titleView);

        /* Row */
        LinearLayout row = createRow();

        /* register view now */
        LinkedList<TextView> views = new LinkedList<>();

        /* items */
        HashList<Integer, String> childrenTexts = itemTitlesByType.get(type);
        for (int i = 0; i < childrenTexts.size(); i++) {
            final int id = childrenTexts.keyAt(i);
            String text = childrenTexts.getAt(i);

            /* item */
            boolean isFinalItem = (((i + 1) % columns == 0) || ((i + 1) == childrenTexts.size()));

            // Width 1000, itemSpacing 20 and 3 columns give (1000 - 40) / 3 = 320 pixels, any
            // remainder dropped by integer division; a row's last item gets no right margin so the
            // row fits.
            int width = (containerWidth - itemSpacing * (columns - 1)) / columns;
            params = new LinearLayout.LayoutParams(width, this.itemHeight);
            params.setMargins(0, 0, isFinalItem ? 0 : itemSpacing, 0);

            final TextView view = createTextView(true, text, params);
            bindItemClick(type, id, multiSelect, view);

            row.addView(view);

            Logger2.trace("mirror_zh", "MenuItemData:initOneTypeItem:180:isNextRow=" + isFinalItem);
            if (isFinalItem) {
                container.addView(row);

                // A fresh row follows every filled row, so the one made after the last item is
                // never added; a group with no texts shows only its title.
                row = createRow();
            }

            views.add(view);
        }

        viewsByType.append(type, views);
    }

    /**
     * Item views are single-line, centred and ellipsized at the end. Titles get an optional
     * leading image, a titleMarginTop top margin and a fixed 20-pixel bottom margin. setTextSize
     * reads these sizes as scaled pixels.
     */
    private TextView createTextView(boolean isTypeItem, String text, LinearLayout.LayoutParams params) {
        TextView textView = new TextView(activity);

        if (isTypeItem) {
            textView.setTextSize(itemTextSize);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            textView.setGravity(Gravity.CENTER);
        } else {
            Logger2.trace("mirror_zh", "CRMMenuItemData:generateTextView:183:mTitleImage=" + titleImageRes);
            if (!TextUtils.isEmpty(text)) {
                Drawable drawable = null;
                // With the default -1, the title gets a solid bitmap sized by the
                // crm_menu_item_title dimensions and filled with one fixed color; titles with
                // empty text get no image.
                if (titleImageRes != -1) { //指定类型图片
                    drawable = activity.getDrawableRes(titleImageRes);
                }  else {
                    int height = activity.getResources().getDimensionPixelSize(R.dimen.crm_menu_item_title_height);
                    Bitmap bitmap = Bitmap.createBitmap(activity.getResources().getDimensionPixelSize(R.dimen.crm_menu_item_title_width), height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.parseColor("#4C8FDF"));
                    drawable = new BitmapDrawable(bitmap);
                }

                if (drawable != null) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    textView.setCompoundDrawablePadding(10);
                }
            }

            params.setMargins(0, titleMarginTop, 0, 20);
            textView.setTextSize(titleTextSize);
            textView.setGravity(Gravity.LEFT);
        }

        textView.setLayoutParams(params);
        textView.setTextColor(activity.getColorRes(R.color.text_black));
        textView.setText(text);

        return textView;
    }

    private void bindItemClick(final int type, final int id, final boolean multiSelect, final TextView view) {
        // The state is also stored as the view's tag because the click listener reads the tag, not
        // the map, to decide between select and deselect.
        boolean selected = (selectedIdsByType.get(type).size() != 0) && selectedIdsByType.get(type).contains(id);
        applySelectedStyle(selected, view);
        view.setTag(selected);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedList<Integer> selectedIds = selectedIdsByType.get(type);
                if (selectedIds == null) {
                    selectedIds = new LinkedList<>();
                    selectedIdsByType.append(type, selectedIds);
                }

                boolean isSelected = (Boolean) v.getTag();
                LinkedList<TextView> views = viewsByType.get(type);

                if (isSelected) {
                    views.remove(v);
                    selectedIds.remove((Integer) id);
                } else {
                    // With item 7 selected in a single-select group, tapping item 9 restyles 7 and
                    // empties both lists, which then hold only 9.
                    if (!multiSelect) {
                        deselectAll(views);
                        views.clear();
                        selectedIds.clear();
                    }
                    views.add((TextView) v);
                    selectedIds.add(id);
                }

                // A group whose last selection was removed is dropped from the map, so a reader
                // sees no entry rather than an empty list.
                if (selectedIds.size() == 0) {
                    selectedIdsByType.remove(type);
                }

                v.setTag(!isSelected);
                applySelectedStyle(!isSelected, (TextView) v);
            }
        });
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                containerWidth,
                itemHeight);
        rowParams.setMargins(0, 0, 0, rowSpacing);
        row.setLayoutParams(rowParams);

        return row;
    }

    private void applySelectedStyle(boolean isSelected, TextView view) {
        int textColor = isSelected ? R.color.white : R.color.text_black;
        int drawable = isSelected ? R.drawable.menu_item_data_selected_bg : R.drawable.menu_item_data_un_selected_bg;
        view.setBackgroundResource(drawable);
        view.setTextColor(activity.getColorRes(textColor));
    }

    private void deselectAll(LinkedList<TextView> views) {
        for (TextView view : views) {
            boolean isSelected = (Boolean) view.getTag();
            if (isSelected) {
                view.setTag(false);
                applySelectedStyle(false, view);
            }
        }
    }

    /**
     * Detaches the listener, drops pending handler messages, and clears and nulls every collection
     * and reference, including the selection map that may belong to the caller.
     */
    public void release() {
        if (container != null) {
            container.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        this.activity = null;
        this.container = null;

        if (items != null) {
            items.clear();
        }
        this.items = null;

        if (itemTitlesByType != null) {
            itemTitlesByType.clear();
        }
        this.itemTitlesByType = null;

        if (selectedIdsByType != null) {
            selectedIdsByType.clear();
        }
        this.selectedIdsByType = null;

        if (this.viewsByType != null) {
            for (int i = 0; i < viewsByType.size(); i++) {
                this.viewsByType.getAt(i).clear();
            }
            viewsByType.clear();
        }
        this.viewsByType = null;

        this.container = null;
    }

    /**
     * Defers the rebuild to a later handler message instead of running it inside the draw pass;
     * returning false cancels the pending draw.
     */
    @Override
    public boolean onPreDraw() {
        handler.sendEmptyMessage(container.getWidth());
        return false;
    }




    /**
     * 菜单条目数据
     */
    private static class MenuItemData {

        /**
         * 具体ID
         */
        private int id;

        /**
         * 每行条目数
         */
        private int iconRes;

        /**
         * 静态标题
         */
        private String title;

        /**
         * 是否允许多选
         */
        private boolean selected = false;

        MenuItemData(int id, int iconRes, String title) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
        }

        int getIconRes() {
            return this.iconRes;
        }

        int getId() {
            return this.id;
        }

        String getTitle() {
            return this.title;
        }

        boolean isSelected() {
            return this.selected;
        }
    }


    /**
     * create ExpandMenuLayout by options
     */
    public static class ExpandMenuLayoutBuilder {
        @DimenRes
        private int rowSpacing;
        @DimenRes
        private int itemHeight;
        @DimenRes
        private int itemSpacing;
        private int titleTextSize;
        private int itemTextSize;
        @DrawableRes
        private int titleImageRes;


        private LinkedList<MenuItemData> items;
        private HashList<Integer, LinkedList<Integer>> selectedIdsByType;
        private HashList<Integer, HashList<Integer, String>> itemTitlesByType;

        /**
         * The three spacing defaults are resource ids resolved in build; text sizes and the -1
         * image are raw values.
         */
        public ExpandMenuLayoutBuilder() {
            this.rowSpacing = R.dimen.oa_helper_margin_space;
            this.itemHeight = R.dimen.oa_helper_margin_space;
            this.itemSpacing = R.dimen.oa_helper_item_height;
            this.titleTextSize = 18;
            this.itemTextSize = 15;
            this.titleImageRes = -1;
        }

        /**
         * generate the ExpandMenuLayout
         *
         * @param activity 当前界面
         * @return ExpandMenuLayout
         */
        public ExpandMenuLayout build(BaseActivity activity) {
            // Arguments go by position: the builder's rowSpacing becomes both the row gap and the
            // gap between items, itemSpacing becomes the item and row height, and itemHeight
            // becomes the title's top margin, as the setter comments say.
            return new ExpandMenuLayout(
                    resolveDimension(activity, this.rowSpacing),
                    resolveDimension(activity, this.itemSpacing),
                    resolveDimension(activity, this.rowSpacing),
                    resolveDimension(activity, this.itemHeight),
                    this.titleTextSize,
                    this.itemTextSize,
                    this.titleImageRes,

                    activity,
                    this.selectedIdsByType,
                    this.items,
                    this.itemTitlesByType);
        }

        private int resolveDimension(Context c, int resId) {
            return c.getResources().getDimensionPixelSize(resId);
        }

        /**
         * spacing between all of rows and between the items of a row
         *
         * @param dp resource ID
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder setRowSpacing(@DimenRes int dp) {
            this.rowSpacing = dp;
            return this;
        }

        /**
         * set the top margin of every title
         *
         * @param dp resource ID
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder setItemHeight(@DimenRes int dp) {
            this.itemHeight = dp;
            return this;
        }

        /**
         * set the height of every item and row
         *
         * @param dp resource ID
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder setItemSpacing(@DimenRes int dp) {
            this.itemSpacing = dp;
            return this;
        }

        /**
         * set title textSize
         *
         * @param size int
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        /**
         * set item textSize
         *
         * @param size int
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder setItemTextSize(int size) {
            this.itemTextSize = size;
            return this;
        }

        /**
         * add a child menu view in MenuItem
         *
         * @param iconRes number of items in each row
         * @param id      传入唯一稳定的ID，用做判断重绘判断依据, 这个值应为常量
         * @param title   传入标题
         * @param texts   传入该类型条目的文字集合，结构为{key:条目ID, value:条目标题}
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder addItem(int id, @IntRange(from = 1) int iconRes, String title, @NonNull HashList<Integer, String> texts) {
            // Groups appear in insertion order; the id links the title entry in items to its texts
            // in itemTitlesByType, and iconRes is kept as the column count.
            if (this.items == null) {
                this.items = new LinkedList<>();
            }

            if (this.itemTitlesByType == null) {
                this.itemTitlesByType = new HashList<>();
            }

            this.itemTitlesByType.append(id, texts);
            this.items.add(new MenuItemData(id, iconRes, title));

            return this;
        }

        /**
         * add a child menu view in MenuItem
         *
         * @param title   传入标题
         * @param id      传入唯一稳定的ID，用做判断重绘判断依据, 这个值应为常量
         * @param texts   传入该类型条目的文字集合，结构为{key:条目ID, value:条目标题}
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder addItem(int id, String title, @NonNull HashList<Integer, String> texts) {
            return addItem(id, 3, title, texts);
        }

        /**
         * Set selected items by IDs. It suggests you use this method
         * within the method {@link #addItem(int, int, String, HashList)}.
         * <p>
         * 这里的ID是指具体子项ID,不是标题
         *
         * @param selectedItemIds 设置选中状态，这里的集合key为标题ID，在条目列表中的对应，Value为条目ID
         * @return ExpandMenuLayoutBuilder
         */
        public ExpandMenuLayoutBuilder setSelectedIdsByType(@Nullable HashList<Integer, LinkedList<Integer>> selectedItemIds) {
            // The map is passed through build by reference, so later clicks and release change
            // this same object; null makes attachTo create an empty one.
            this.selectedIdsByType = selectedItemIds;
            return this;
        }

    }
}
