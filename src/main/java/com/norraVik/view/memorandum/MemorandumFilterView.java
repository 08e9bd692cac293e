/*
 * Shows the memos that carry one label, using the memo manager's label-filtered list as adapter
 * data. attachActivity builds the adapter and registers a refresh callback with the manager, and
 * onCreateView wires the list. Each onShow filters again by the label id set beforehand through
 * setLabelId. Tapping a memo opens it in the editor, and long-pressing offers to strip the label
 * from it. Delete and rename messages for the same label id close the screen or retitle it.
 */
package com.norraVik.view.memorandum;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.adapter.memo.MemorandumListAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.DividerItemDecoration;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.list.MemorandumManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

public class MemorandumFilterView extends BaseView {

    private RecyclerView recyclerView = null;

    private MemorandumManager memoManager = null;
    private MemorandumListAdapter adapter = null;

    /**
     * Stays 0 until setLabelId is called; onShow filters with whatever value is here at that time.
     */
    private int labelId = 0;

    public MemorandumFilterView() {
        setLayoutResId(R.layout.activity_memo_filter);
    }

    public static MemorandumFilterView create(BaseActivity activity) {
        MemorandumFilterView view = new MemorandumFilterView();
        view.attachActivity(activity);
        return view;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.memoManager = activity.getMainApp().getMemorandumManager();
        MemorandumListAdapter.MemoListOptions options = new MemorandumListAdapter.MemoListOptions();
        // Row labels are hidden, since every row shares the same label.
        options.showLabel = false;
        // The adapter wraps the manager's filtered collection, so filterByLabel changes what it
        // shows without a new adapter.
        adapter = new MemorandumListAdapter(this.activity, this.memoManager.getLabelFilteredMemos(), options);
        // The manager calls onToggle to make this screen redraw; network events are ignored.
        this.memoManager.putItem("3/", new JsEventListener() {
            @Override
            public void onToggle(boolean shouldShow) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int networkStatus, int syncErrorCode, String hint) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_memo_pull_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1, R.drawable.cc_linearlayout_sep_vertical));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        bindAdapterListeners();
        return rootView;
    }

    @Override
    public void onShow() {
        // Skipped before onCreateView; the filter runs on every show so changes made elsewhere are
        // picked up.
        if (isViewCreated()) {
            Logger2.info("richEditText", "MemorandumFilterView filterMemo labelId=" + labelId);
            memoManager.filterByLabel(labelId);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindAdapterListeners() {
        adapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the manager's filtered list; the editor is opened without a
                // memo id, so the current memo id must be set first.
                Memorandum memo = memoManager.getFilteredMemo(position);
                if (memo != null) {
                    memoManager.setCurrentMemoId(memo.getMemoId());
                    ActivitySwitcher.openMemorandumRichEditText(activity, 1);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A single dialog item, keyed by the pressed position, carrying the remove text.
                HashList<Integer, String> labels = new HashList<>();
                labels.append(position, activity.getStringRes(R.string.remove));
                new CommonDialog.CommonDialogBuilder(activity)
                        .setGravity(2)
                        .setItemLabels(labels)
                        .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                            @Override
                            public void onIndexChanged(int selectedIndex) {
                                // Looks up the memo by the index the dialog reports.
                                Memorandum memo = memoManager.getFilteredMemo(selectedIndex);
                                // The server request goes out only if the memo really had the
                                // label and is not a local-only new memo; either way the memo
                                // leaves the filtered list.
                                if (memo.removeLabel(labelId) != null
                                        && memo.getDataState() != Memorandum.DATA_LOCAL_NEW) {
                                    memoManager.requestSetMemoLabels(activity, memo.getMemoId(), memo.getLabelList(), memo.getTitle());
                                }
                                memoManager.getLabelFilteredMemos().remove(memo.getMemoId());
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(22, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
                switch (pm.getSubCMD()) {
                    case MemorandumPM.SUB_DEL_LABEL: {
                        // Deleting the label being shown closes this screen.
                        if (pm.getLabelId(0, 0) == labelId) {
                            activity.backAndRelease();
                        }
                    }
                    break;
                    case MemorandumPM.SUB_MOD_LABEL: {
                        // Renaming that label updates the title to the new text.
                        if (pm.getLabelId(0, 0) == labelId) {
                            activity.setTitle(pm.getLabelContent(0, 0));
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        this.memoManager.getItemByKey("3/");
        // Drops references to the list, manager and adapter.
        this.recyclerView = null;
        this.memoManager = null;
        this.adapter = null;

    }
}
