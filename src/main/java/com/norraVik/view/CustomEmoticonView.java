/*
 * Shows the user's custom emoticons in a four-column grid and offers an edit mode in which
 * selected emoticons can be moved to the front or deleted. onOptionsItemSelected drives
 * toggleEditMode, which shows or hides the bottom bar and switches the toolbar's right-button
 * label between edit and done. Move and delete send EmoticonRequest messages through the activity.
 * The outcome arrives later as "notify_key_delete" or "notify_key_update" key notifications, which
 * clear the adapter's selection, reset the counter and redraw the grid. onCreateView must run
 * before toggleEditMode or updateSelectCount, because both use views and the adapter that it sets
 * up.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.adapter.EmoticonAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SpacingItemDecoration;
import com.norraVik.misc.toast.Toaster;
import com.norraVik.processPM.EmoticonRequest;
import com.norraVik.viewData.EmoticonItem;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.notify.OnKeyNotifyListener;

import java.util.ArrayList;

@ViewLayoutId(R.layout.custom_emoticon_layout)
public class CustomEmoticonView extends BaseView {
    private TableLayout footBar = null;
    private TextView selectNumTv;
    private Button moveToFirstBtn;
    private Button deleteBtn;
    /**
     * Public so callers can read it; onOptionsItemSelected uses it to decide whether home leaves
     * edit mode or closes the activity.
     */
    public boolean isEditMode = false;
    private EmoticonAdapter adapter = null;
    /**
     * Created in onCreateView and cleared when edit mode is left; the selection count shown on
     * screen always comes from the adapter instead.
     */
    private SparseArray<String> selectedItems = null;

    public static CustomEmoticonView create(BaseActivity baseActivity) {
        CustomEmoticonView customEmoticonView = new CustomEmoticonView();
        customEmoticonView.attachActivity(baseActivity);
        return customEmoticonView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerEmoticon);
        this.adapter = new EmoticonAdapter(this.activity);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.addItemDecoration(new SpacingItemDecoration(this.activity, 1, R.drawable.cc_linearlayout_sep_vertical));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this.activity, 0, R.drawable.cc_linearlayout_sep_vertical));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(this.adapter);
        // 隐藏底部删除和移动排序工具栏
        this.footBar = (TableLayout) this.rootView.findViewById(R.id.footBarTL);
        this.moveToFirstBtn = (Button) this.rootView.findViewById(R.id.moveToFirst);
        this.selectNumTv = (TextView) this.rootView.findViewById(R.id.selectNumTv);
        this.deleteBtn = (Button) this.rootView.findViewById(R.id.deleteBtn);
        this.footBar.setVisibility(View.GONE);
        ((BaseActivityWithToolBar) this.activity).getToolBar().setRightButton(0, false, R.string.edit);
        this.selectedItems = new SparseArray<>();
        this.bindListeners();
        return this.rootView;
    }

    private void bindListeners() {
        this.adapter.setOnSelectChangeListener(new EmoticonAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(View v, EmoticonItem item, int pos) {
                // Recounts from the adapter's selected list on every change rather than adding or
                // subtracting one.
                CustomEmoticonView.this.updateSelectCount(CustomEmoticonView.this.adapter.getSelected().size());
            }
        });
        this.moveToFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = CustomEmoticonView.this.adapter.getSelected();
                // An empty selection sends no request.
                if (selected.size() > 0) {
                    // The grid is not changed here; it is refreshed only when the update
                    // notification arrives.
                    CustomEmoticonView.this.activity.send(EmoticonRequest.create(0L, selected));
                }
            }
        });
        this.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the confirm callback sends the same list that was taken when delete was
                // tapped.
                final ArrayList<String> selected = CustomEmoticonView.this.adapter.getSelected();
                if (selected.size() > 0) {
                    // Deletion needs a confirmation from the dialog; cancel has no handler and
                    // sends nothing.
                    new CommonDialog.CommonDialogBuilder(CustomEmoticonView.this.activity).setMessageRes(R.string.sure_delete_emoticon).setConfirmButton(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog dialog) {
                            CustomEmoticonView.this.activity.send(EmoticonRequest.create(selected));
                            return true;
                        }
                    }).setCancelButton((CommonDialog.OnButtonClickListener) null).show();
                }
            }
        });
        // Only the boolean callback reacts; the variant with message type, subtype and key is left
        // empty. The listener is registered every time onCreateView runs.
        this.activity.getApp().getKeyNotifier().registerKeyNotify("notify_key_delete", new OnKeyNotifyListener() {
            @Override
            public void onKeyNotify(boolean status) {
                Logger2.info("CustomEmoticonView NOTIFY_KEY_DELETE ");
                CustomEmoticonView.this.adapter.getSelected().clear();
                CustomEmoticonView.this.updateSelectCount(0);
                CustomEmoticonView.this.adapter.notifyDataSetChanged();
                // Unlike the update notification, a delete also shows a success toast.
                Toaster.show(CustomEmoticonView.this.activity.getApp(), R.string.delete_success);
            }

            @Override
            public void onKeyNotify(int msgType, int subType, String key) {
            }
        });
        this.activity.getApp().getKeyNotifier().registerKeyNotify("notify_key_update", new OnKeyNotifyListener() {
            @Override
            public void onKeyNotify(boolean status) {
                Logger2.info("CustomEmoticonView NOTIFY_KEY_UPDATE ");
                CustomEmoticonView.this.adapter.getSelected().clear();
                CustomEmoticonView.this.updateSelectCount(0);
                CustomEmoticonView.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onKeyNotify(int msgType, int subType, String key) {
            }
        });
    }

    /**
     * Example: with a count of 3, the has_select_item_count format string is filled with 3. With a
     * count of 0, the string is still formatted but is replaced by an empty one, so the label
     * shows nothing.
     */
    public void updateSelectCount(int count) {
        String txt = String.format(this.activity.getStringRes(R.string.has_select_item_count), new Object[]{Integer.valueOf(count)});
        TextView textView = this.selectNumTv;
        if (count == 0) {
            txt = "";
        }
        textView.setText(txt);
    }

    public void toggleEditMode() {
        // The adapter, the bottom bar and the toolbar label are all switched from this one flag,
        // so they stay in step.
        this.isEditMode = !this.isEditMode;
        this.adapter.setEditMode(this.isEditMode);
        this.footBar.setVisibility(this.isEditMode ? View.VISIBLE : View.GONE);
        ((BaseActivityWithToolBar) this.activity).getToolBar().setRightButton(0, false, this.isEditMode ? R.string.done : R.string.edit);
        if (!this.isEditMode) {
            this.selectedItems.clear();
        }
        // Runs in both directions, so the label reflects whatever the adapter still holds as
        // selected.
        updateSelectCount(this.adapter.getSelected().size());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {
            case R.id.item_first:
                toggleEditMode();
                break;
            case android.R.id.home:
                // In edit mode, home only leaves edit mode; a second home press closes the
                // activity.
                if (this.isEditMode) {
                    toggleEditMode();
                    break;
                }
                this.activity.closeActivity();
                break;
        }
        return true;
    }
}
