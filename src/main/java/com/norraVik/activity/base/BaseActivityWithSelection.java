/*
 * Keeps an ordered, keyed selection of image-backed items and shows it in a horizontal strip under
 * the search toolbar, with a confirm button whose label and clickability follow the selection
 * size. Toggling, bulk adding and bulk removing all change the list, notify the strip adapter and
 * then call resetSearch to restyle the button. An optional filter can veto a toggle before it is
 * applied, and an optional callback hears each applied change. Single-row refreshes are posted
 * through a main-looper handler that looks up the key's current index when the message is handled.
 * afterCreate must run before any method that touches the strip or the button.
 */
package com.norraVik.activity.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ValueUtil;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.HorizontalListView;

import java.util.List;

public abstract class BaseActivityWithSelection<V extends ImageViewData> extends BaseActivityWithSearchToolbar {
    private HashList<String, V> selectedItems;
    private int maxCount = Integer.MAX_VALUE;
    private boolean allowEmpty = false;
    private Button confirmButton;
    private HorizontalListView selectedListView;
    private SelectionCallback selectionCallback;
    private SelectionListener selectionListener;
    private SelectionFilter selectionFilter;
    private ImageView animateImage;
    private Handler handler;
    private SelectionAdapter selectionAdapter;
    private String doneLabel;

    @Override
    public void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        this.selectedItemLayout.setVisibility(View.VISIBLE);
        this.selectedListView = (HorizontalListView) this.selectedItemLayout.findViewById(R.id.listview_selected_member_items);
        this.confirmButton = (Button) this.selectedItemLayout.findViewById(R.id.confirm_btn);
        this.animateImage = (ImageView) this.selectedItemLayout.findViewById(R.id.iv_animate);
        this.animateImage.setVisibility(View.GONE);

        this.handler = new Handler(this.getMainLooper());
        this.selectionAdapter = new SelectionAdapter();
        this.selectedListView.setAdapter(this.selectionAdapter);

        // Cached once so resetSearch can build the button label without a resource lookup each
        // time.
        this.doneLabel = this.getString(R.string.done);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        this.selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row in the strip is already selected, so tapping one toggles it off and
                // removes it.
                toggleItem(BaseActivityWithSelection.this.getItems().getAt(position));
            }
        });
    }

    public void setSecondTitleVisible(boolean visible) {
        this.selectedItemLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmClickListener(View.OnClickListener l) {
        this.confirmButton.setOnClickListener(l);
    }

    /**
     * Only stores the listener; toggleItem and the adapter do not read it.
     */
    public void addNavigationItem(SelectionListener l) {
        this.selectionListener = l;
    }

    /**
     * The stored filter is asked by toggleItem before each change and can cancel it.
     */
    public void anchorPopupDialog(SelectionFilter filter) {
        this.selectionFilter = filter;
    }

    /**
     * The stored callback is told of each change that toggleItem actually applies.
     */
    public void setSearchAdapter(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    /**
     * Redraws the whole strip without changing the selection.
     */
    public void isSwitchingOutOfApp() {
        this.selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the refresh, so the row is rebound on the main thread even when called from another
     * thread.
     */
    public void refreshItem(String key) {
        this.selectionAdapter.notifyItemChanged(key);
    }

    /**
     * Reads selectedItems directly rather than through getItems, so the list must already exist,
     * from setItems or an earlier getItems call.
     */
    public void toggleItem(V item) {
        String key = item.getKey();
        // True when the key is absent, meaning this toggle adds the item; false means it removes
        // it.
        boolean selected = !this.selectedItems.containsKey(key);
        // adding is refused once the maximum count is reached
        boolean full = this.selectedItems.size() >= this.maxCount && selected;
        // The filter runs before the limit check so it also sees refused adds (full true) and can
        // react to them; returning false stops the toggle with no change.
        if (this.selectionFilter != null && !this.selectionFilter.allowSelect(item, selected, full)) {
            return;
        }
        // Example: maxCount 3 and 3 items selected, adding a fourth gives full true and returns
        // here even if the filter allowed it; removals never count as full.
        if (full) {
            return;
        }

        if (selected) {
            // addFirst puts the newest item at index 0, so it appears at the start of the strip.
            this.selectedItems.addFirst(key, item);
        } else {
            this.selectedItems.remove(key);
        }

        if (this.selectionCallback != null) {
            this.selectionCallback.onSelectionChanged(item, selected);
        }

        this.selectionAdapter.notifyDataSetChanged();
        this.resetSearch();
    }

    public void addItems(List<V> items) {
        for (V item : items) {
            // Stops at the limit; keys already present are skipped and do not grow the size.
            // Example: maxCount 5, 4 selected, three new items given: the first is added, reaching
            // 5, and the loop breaks.
            if (getItems().size() >= this.maxCount) {
                break;
            }

            if (!this.selectedItems.containsKey(item.getKey())) {
                this.selectedItems.addFirst(item.getKey(), item);
            }
        }
        this.selectionAdapter.notifyDataSetChanged();
        this.resetSearch();
    }

    public void removeItems(List<V> items) {
        for (V item : items) {
            this.selectedItems.remove(item.getKey());
        }
        this.selectionAdapter.notifyDataSetChanged();
        this.resetSearch();
    }

    @SuppressLint("DefaultLocale")
    public void resetSearch() {
        // Three button states: items present shows the label with the count and is clickable;
        // empty with allowEmpty shows the bare label, still clickable; empty otherwise shows the
        // bare label with the disabled background and is not clickable.
        if (getItems().size() > 0) {
            // Example: with two items selected the text is the done label followed by "(2)".
            this.confirmButton.setText(String.format("%s%s%d%s", this.doneLabel, "(", getItems().size(), ")"));
            this.confirmButton.setBackgroundResource(R.drawable.cc_btn_light_blue_disgroup);
            this.confirmButton.setClickable(true);
        } else {
            if (this.allowEmpty) {
                this.confirmButton.setText(this.doneLabel);
                this.confirmButton.setBackgroundResource(R.drawable.cc_btn_light_blue_disgroup);
                this.confirmButton.setClickable(true);
            } else {
                this.confirmButton.setText(this.doneLabel);
                this.confirmButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false_disgroup);
                this.confirmButton.setClickable(false);
            }
        }
    }

    public void setItems(HashList<String, V> list) {
        // The given list object itself becomes the selection, so later edits here change the
        // caller's list too.
        this.selectedItems = list;
        this.resetSearch();
        this.isSwitchingOutOfApp();
    }

    /**
     * Creates an empty list on first use so the adapter and counts work before setItems is called.
     */
    private HashList<String, V> getItems() {
        if (this.selectedItems == null) {
            this.selectedItems = new HashList<String, V>();
        }
        return this.selectedItems;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setMaxCount(int maxCount) {
        // Only later adds are limited; items already beyond a lowered limit stay selected.
        this.maxCount = maxCount;
    }

    public void setNoResultVisible(boolean visible) {
        // Sets whether an empty selection can still be confirmed; takes effect at the next
        // resetSearch.
        this.allowEmpty = visible;
    }

    class ItemHolder {
        private ImageView headImage = null;
        private TextView nameText = null;

        ItemHolder(View v) {
            this.headImage = (ImageView) v.findViewById(R.id.headIv);
            this.nameText = (TextView) v.findViewById(R.id.nameTv);
        }

        void bindItem(ImageViewData item) {
            // types 1 to 3 get a colored placeholder with the title instead of a head image
            if (ValueUtil.contains(item.getType(), 3, 2, 1)) {
                this.nameText.setVisibility(View.VISIBLE);

                int colorRes;
                switch (item.getType()) {
                case 1:
                    colorRes = R.color.office_assistant_menu_selected;
                    break;
                case 2:
                    colorRes = R.color.select_disgroup_blue;
                    break;
                case 3:
                    colorRes = R.color.select_cogroup_green;
                    break;
                default:
                    colorRes = R.color.select_disgroup_blue;
                    break;
                }
                this.headImage.setImageResource(R.drawable.drawable_select_group);
                // mutate gives this view its own drawable state, so setting the color does not
                // recolor other views built from the same resource.
                GradientDrawable drawable = (GradientDrawable) this.headImage.getDrawable().mutate();
                drawable.setColor(getColorRes(colorRes));
                this.nameText.setText(item.getTitle());
            } else {
                this.nameText.setVisibility(View.GONE);

                item.loadInto(BaseActivityWithSelection.this, this.headImage);
            }
            // Starts loading only when the item is neither paused nor already loading, then sends
            // an ItemListMessage with the item's key and a true flag through the activity.
            if (!item.isPaused() && !item.isLoading()) {
                item.startLoading();
                BaseActivityWithSelection.this.sendMessage(ItemListMessage.createWithTextFlag(0, item.getKey(), true));
            }
        }
    }

    class SelectionAdapter extends BaseAdapter {
        private HorizontalListView listView;
        private Handler handler = null;

        SelectionAdapter() {
            // The message object is the key; its index is looked up when handled so it matches the
            // list after any inserts or removals, and a key no longer selected gives a negative
            // index and is ignored.
            this.handler = new Handler(BaseActivityWithSelection.this.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    String key = (String) msg.obj;
                    int index = selectedItems.indexOfKeyValue(key);
                    if (index >= 0) {
                        refreshVisibleItem(index);
                    }
                }
            };
        }

        // rebinds the row of the given key on the main thread
        void notifyItemChanged(String key) {
            // Message.obtain with a null target is fine here because sendMessage on this handler
            // sets itself as the target.
            Message msg = Message.obtain(null, 0, 0, 0, key);
            this.handler.sendMessage(msg);
        }

        /**
         * Rebinds only a row currently on screen; listView stays null until the first getView
         * call, and then nothing is refreshed.
         */
        private void refreshVisibleItem(int position) {
            if (this.listView == null) {
                return;
            }
            // Converts adapter position to child index, e.g. position 7 with first visible
            // position 5 gives child 2; an off-screen row yields a null child and is skipped.
            int listPosition = position - this.listView.getFirstVisiblePosition();
            View v = this.listView.getChildAt(listPosition);
            if (v == null) {
                return;
            }
            ImageViewData data = selectedItems.getAt(position);
            ItemHolder holder = (ItemHolder) v.getTag();
            if (data != null && holder != null) {
                holder.bindItem(data);
            }
        }

        @Override
        public int getCount() {
            return getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getItems().getAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The strip is never passed to the adapter directly, so it is captured from the parent
            // the first time getView runs.
            if (parent instanceof HorizontalListView && parent != this.listView) {
                this.listView = (HorizontalListView) parent;
            }
            View v;
            ItemHolder holder;
            // New rows get an ItemHolder stored as the view's tag; recycled rows reuse it, which
            // refreshVisibleItem also depends on.
            if (convertView == null) {
                LayoutInflater inflater = BaseActivityWithSelection.this.getLayoutInflater();
                v = inflater.inflate(R.layout.item_bottom_select, null);
                holder = new ItemHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemHolder) convertView.getTag();
            }
            V item = getItems().getAt(position);
            holder.bindItem(item);
            return v;
        }
    }

    public interface SelectionFilter {
        /**
         * selected is true when the toggle would add the item and full is true when that add is
         * blocked by the limit; returning false cancels the toggle.
         */
        boolean allowSelect(ImageViewData data, boolean selected, boolean full);
    }

    public interface SelectionCallback {
        /**
         * Called after the list has changed but before the strip and the button are refreshed.
         */
        void onSelectionChanged(ImageViewData item, boolean selected);
    }

    public interface SelectionListener {

    }
}
