/*
 * Manages a multi-select screen with a search toolbar: chosen items are kept in a HashList keyed
 * by each item's key, shown in a horizontal list in the toolbar, and counted on the confirm
 * button. onCreateSelection must run first, because it binds the toolbar views and creates the
 * adapter that later calls use. Each change made through toggleItemSelection, addItems or
 * removeItems updates the map, refreshes the adapter and then calls updateConfirmButton. Only
 * toggleItemSelection consults the optional filter and notifies the change listener.
 */
package com.norraVik.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.HorizontalListView;

import java.util.List;

public abstract class BaseActivityWithSelectionAndSearchToolbar<V extends ImageViewData> extends BaseActivityWithBackEventAndSearchToolbar {
    protected HorizontalListView selectedMembersListView;
    protected Button confirmButton;
    private ImageView animateView;
    private Handler handler;

    /**
     * Created lazily by getSelectedItems(); toggleItemSelection calls that getter before it uses
     * the field directly.
     */
    HashList<String, V> selectedItems;
    private SelectedItemsAdapter selectedAdapter;

    private OnItemSelectListener itemSelectListener;
    private SelectionFilter selectionFilter;
    private SelectionChangeListener selectionChangeListener;
    private String doneText;

    /**
     * Limit on the number of selected items, so the default sets no practical cap;
     * toggleItemSelection and addItems check it, but setSelectedItems does not.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * When true, the confirm button stays clickable even with nothing selected.
     */
    private boolean allowEmptyConfirm = false;

    @Override
    public void onCreateSelection(Bundle savedInstanceState) {
        super.onCreateSelection(savedInstanceState);
        showToolbar(true);
        toolbarLayout.setVisibility(View.VISIBLE);
        selectedMembersListView = (HorizontalListView) toolbarLayout.findViewById(R.id.listview_selected_member_items);
        confirmButton = (Button) toolbarLayout.findViewById(R.id.confirm_btn);
        animateView = (ImageView) toolbarLayout.findViewById(R.id.iv_animate);
        animateView.setVisibility(View.GONE);
        handler = new Handler(this.getMainLooper());

        selectedAdapter = new SelectedItemsAdapter(this);
        selectedMembersListView.setAdapter(selectedAdapter);
        doneText = getString(R.string.done);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        selectedMembersListView.setOnItemClickListener(new ItemClickListener(this));
    }

    public void setToolbarVisible(boolean visible) {
        toolbarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setSelectionFilter(SelectionFilter filter) {
        this.selectionFilter = filter;
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        selectionChangeListener = listener;
    }

    public void refreshList() {
        selectedAdapter.notifyDataSetChanged();
    }

    public void removeSelectedItem(String key) {
        selectedAdapter.removeItem(key);
    }

    public void toggleItemSelection(V item) {
        String key = item.getKey();
        boolean isAdd = !getSelectedItems().containsKey(key);
        // With maxCount 3 and three items selected, toggling a fourth gives isAdd true and
        // isOverLimit true. Toggling an item that is already selected removes it even at the
        // limit, because isAdd is false.
        boolean isOverLimit = selectedItems.size() >= maxCount && isAdd;
        // A null filter lets every toggle through; a filter can veto removals as well as adds.
        if (selectionFilter == null || selectionFilter.allowSelection(item, isAdd, isOverLimit)) {
            // Checked only after the filter, so the filter still sees over-limit attempts; nothing
            // changes and no listener fires.
            if (isOverLimit) {
                return;
            }

            if (isAdd) {
                selectedItems.put(key, item);
            } else {
                selectedItems.remove(key);
            }

            if (selectionChangeListener != null) {
                selectionChangeListener.onSelectionChanged(item, isAdd);
            }

            selectedAdapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    }

    /**
     * 添加项目到选中列表
     *
     * @param items 要添加的项目
     */
    public void addItems(List<V> items) {
        // Stops at maxCount: with a limit of 5, 3 selected and 4 new items, only the first 2 are
        // added. Keys already present are skipped.
        for (V v : items) {
            if (getSelectedItems().size() >= maxCount) {
                break;
            }
            if (!selectedItems.containsKey(v.getKey())) {
                selectedItems.put(v.getKey(), v);
            }
        }
        selectedAdapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    /**
     * 从选中列表删除确定项目
     *
     * @param items 要删除的项目
     */
    public void removeItems(List<V> items) {
        for (V v : items) {
            selectedItems.remove(v.getKey());
        }
        selectedAdapter.notifyDataSetChanged();
        updateConfirmButton();
    }


    @SuppressLint("DefaultLocale")
    public void updateConfirmButton() {
        if (getSelectedItems().size() > 0) {
            // For a label of Done and 3 selected items, the text reads Done(3).
            confirmButton.setText(String.format("%s%s" + "%d" + "%s", doneText, "(", getSelectedItems().size(), ")"));
            confirmButton.setBackgroundResource(R.drawable.cc_btn_light_blue_disgroup);
            confirmButton.setClickable(true);
        } else {
            // With nothing selected the count is dropped, and allowEmptyConfirm picks between the
            // active and the disabled background and clickability.
            if (allowEmptyConfirm) {
                confirmButton.setText(doneText);
                confirmButton.setBackgroundResource(R.drawable.cc_btn_light_blue_disgroup);
                confirmButton.setClickable(true);
            } else {
                confirmButton.setText(doneText);
                confirmButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false_disgroup);
                confirmButton.setClickable(false);
            }
        }
    }


    /**
     * Stores the caller's HashList itself and does not trim it to maxCount.
     */
    public void setSelectedItems(HashList<String, V> selectedItems) {
        this.selectedItems = selectedItems;
        updateConfirmButton();
        refreshList();
    }

    private HashList<String, V> getSelectedItems() {
        if (this.selectedItems == null) {
            this.selectedItems = new HashList<>();
        }
        return this.selectedItems;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Applies only to later adds; a selection already above the new limit is kept.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setAllowEmptyConfirm(boolean allow) {
        this.allowEmptyConfirm = allow;
    }
}
