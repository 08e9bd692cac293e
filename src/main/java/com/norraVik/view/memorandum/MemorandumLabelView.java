/*
 * Shows the memo labels as a list whose rows come from labelMap, a map that the shared
 * MemorandumManager fills and this view's adapter reads. A label listener on the manager keeps the
 * map in step: load and add refill it, rename edits one entry, and delete removes one, each
 * followed by an adapter refresh. Tapping a label that has memos opens the filter screen; a long
 * press offers delete or edit, and the menu's first item adds a label. Add and edit both go
 * through showLabelDialog, which checks the name and the network state before sending a label
 * message through the activity.
 */
package com.norraVik.view.memorandum;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.memo.MemoLabelListAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.misc.HashList;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextFilters;
import com.norraVik.objmgr.list.MemorandumManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.NamedCounter;
import com.norraVik.widget.contextmenu.EditDeleteOptionMenu;
import com.norraVik.widget.menu.optionmenu.BaseOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog;

@ViewLayoutId(R.layout.activity_memo_label)
public class MemorandumLabelView extends BaseView {
    private ListView labelListView = null;
    private MemoLabelListAdapter labelListAdapter = null;
    private MemorandumManager memorandumManager = null;
    /**
     * Keyed by label id; the adapter is built on this same map, so refilling it and notifying the
     * adapter is enough to redraw the list.
     */
    private HashList<Integer, NamedCounter> labelMap = new HashList<>();

    public static MemorandumLabelView create(BaseActivity activity) {
        MemorandumLabelView memorandumLabelView = new MemorandumLabelView();
        memorandumLabelView.attachActivity(activity);
        return memorandumLabelView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        memorandumManager = activity.getMainApp().getMemorandumManager();
        // The map is filled before the listener is set, and the adapter is created last on that
        // already filled map.
        memorandumManager.fillLabelViewData(labelMap);
        memorandumManager.setLabelListener(new MemorandumManager.LabelListener() {
            @Override
            public void onLabelListLoaded() {
                memorandumManager.fillLabelViewData(labelMap);
                labelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLabelAdded() {
                memorandumManager.fillLabelViewData(labelMap);
                labelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLabelRenamed(int labelId, String labelName) {
                // Rename edits the existing entry in place; an id missing from the map is ignored.
                NamedCounter namedCounter = labelMap.get(labelId);
                if (namedCounter != null) {
                    namedCounter.setName(labelName);
                    labelListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLabelDeleted(int labelId) {
                // The adapter is notified only when an entry was actually removed.
                NamedCounter namedCounter = labelMap.remove(labelId);
                if (namedCounter != null) {
                    labelListAdapter.notifyDataSetChanged();
                }
            }
        });
        labelListAdapter = new MemoLabelListAdapter(activity, labelMap);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        labelListView = (ListView) this.rootView.findViewById(R.id.labelLv);
        // The header row takes list position 0, so click handlers subtract getHeaderViewsCount
        // from positions.
        View headView = this.activity.getLayoutInflater().inflate(R.layout.item_my_label, null);
        labelListView.addHeaderView(headView);
        labelListView.setAdapter(labelListAdapter);
        bindItemListeners();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first:
                // Adding requires network state 3; the new label gets the manager's minimum local
                // label id and starts with an empty name.
                if (activity.getMainApp().getNetworkState().getState() != 3) {
                    activity.showToastRes(R.string.net_error_please_check);
                    break;
                }
                showLabelDialog(memorandumManager.getMinLocalLabelId(), "", true);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onShow() {
        // Fresh data is requested only while visible, but the map is refilled and redrawn on every
        // show so stored labels appear at once.
        if (isVisibleState()) {
            memorandumManager.requestMinLocalLabelId(activity);
            memorandumManager.requestLabelList(activity);
        }
        memorandumManager.fillLabelViewData(labelMap);
        labelListAdapter.notifyDataSetChanged();

    }

    private void bindItemListeners() {
        /**
         * 链接到笔记列表
         */
        labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative offset means the header was tapped. Labels with a count of 0 open
                // nothing; others open the memo filter with the adapter's row id as the label id.
                if (position - labelListView.getHeaderViewsCount() < 0) {
                    return;
                }
                NamedCounter namedCounter = (NamedCounter) parent.getItemAtPosition(position);
                if (namedCounter.getCount() == 0) {
                    return;
                }
                ActivitySwitcher.openMemorandumFilter(activity, (int) id);
            }
        });
        labelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // Header long presses are consumed without a menu. Option 0 deletes and option 1
                // edits the label, each only at network state 3; the name is read now so the edit
                // dialog starts with it.
                if (position - labelListView.getHeaderViewsCount() < 0) {
                    return true;
                }
                NamedCounter namedCounter = (NamedCounter) parent.getItemAtPosition(position);
                final String labelNameStr = namedCounter.getName();
                EditDeleteOptionMenu.newInstance(activity, new BaseOptionMenu.OptionClickListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                if (activity.getMainApp().getNetworkState().getState() != 3) {
                                    activity.showToastRes(R.string.net_error_please_check);
                                    break;
                                }
                                memorandumManager.requestDeleteLabel(activity, (int) id);
                                break;
                            case 1:
                                if (activity.getMainApp().getNetworkState().getState() != 3) {
                                    activity.showToastRes(R.string.net_error_please_check);
                                    break;
                                }
                                showLabelDialog((int) id, labelNameStr, false);
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }


    private void showLabelDialog(final int labelId, final String oldName, final boolean isAddLabel) {
        // One dialog serves add and edit; the input has a newline regex filter and a 20-byte
        // length cap, and the edit case starts from the old name.
        new CommonDialog.CommonDialogBuilder(activity)
                .setGravity(1)
                .setMessageRes(isAddLabel ? R.string.add_label : R.string.edit_label)
                .setInputText(null, isAddLabel ? null : oldName,
                        new InputFilter[]{TextFilters.regexFilter("\n", null),
                                TextFilters.maxByteLengthFilter(20, null)},
                        null,
                        1)
                .setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        // Trimming first makes spaces-only input count as empty; that branch
                        // returns false while every other branch returns true.
                        String newName = dialog.getInputText().trim();
                        if (TextUtils.isEmpty(newName)) {
                            activity.showToastRes(R.string.label_can_not_null);
                            return false;
                        }
                        if (activity.getMainApp().getNetworkState().getState() != 3) {
                            activity.showToastRes(R.string.net_error_please_check);
                            return true;
                        }
                        // An unchanged name closes the dialog without sending anything.
                        if (newName.equals(oldName)) {
                            return true;
                        }
                        if (memorandumManager.onMemberDelete(newName)) {// 标签已经存在
                            activity.showToastRes(R.string.label_already_exist);
                            return true;
                        }
                        if (isAddLabel) {
                            StatisticsHelper.recordEvent(10058, 0);
                            MemorandumPM pm = MemorandumPM.genPMAddLabel(labelId, newName);
                            // The next local id is one lower: if the minimum local id is 5, this
                            // label uses 5 and the stored minimum becomes 4.
                            memorandumManager.setMinLocalLabelId(labelId - 1);
                            activity.sendMessage(pm);
                        } else {
                            // Editing keeps the label's id and sends only the new name.
                            MemorandumPM pm = MemorandumPM.genPMModLabel(labelId, newName);
                            activity.sendMessage(pm);
                        }
                        return true;
                    }
                })
                .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        return true;
                    }
                })
                .show();
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // The label listener is detached before the fields are nulled, because its callbacks use
        // labelMap and the adapter.
        memorandumManager.setLabelListener(null);
        memorandumManager = null;
        labelMap = null;
        labelListAdapter = null;
        labelListView = null;
    }
}
