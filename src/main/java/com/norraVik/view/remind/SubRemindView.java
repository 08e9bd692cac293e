/*
 * Shows one page of the reminder pager: either active items (listType 0) or pending items
 * (listType 1) from the app's shared ItemManager. The kind is fixed in the constructor, and
 * attachActivity builds the adapter from it and creates the view. onShow and onToggle refresh the
 * adapter, and a row click opens the detail screen for the item at that position in the matching
 * list. When a page becomes visible it asks the activity to register its message handlers again.
 */
package com.norraVik.view.remind;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.remind.RemindMainActivity;
import com.norraVik.adapter.remind.RemindAdapter;
import com.norraVik.objmgr.list.ItemManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.RemindItemData;
import com.norraVik.widget.list.JsEventListener;

@SuppressLint("ValidFragment")
public class SubRemindView extends BaseView implements JsEventListener {
    public static SubRemindView create(BaseActivity activity, int remindKind) {
        SubRemindView myView = new SubRemindView(remindKind);
        myView.attachActivity(activity);
        return myView;
    }
    
    /**
     * Private so instances come only from create, which ensures listType is set before
     * attachActivity builds the adapter from it.
     */
    private SubRemindView(int remindKind) {
        super();
        this.setLayoutResId(R.layout.sub_remind_view_layout);
        this.listType = remindKind;
    }
    
    @Override
    public void attachActivity(BaseActivity activity) {
        // Same-activity re-attach is skipped, so the adapter and view are built once per activity.
        if (this.remindMainActivity != activity) {
            super.attachActivity(activity);
            this.remindMainActivity = (RemindMainActivity) activity;
            this.remindData = this.remindMainActivity.getMainApp().getItemManager();
            this.listAdapter = new RemindAdapter(this.remindMainActivity, this.listType);
            this.createView();
        }
    }
    
    @Override
    public void onShow() {
        // Stores this view in the ItemManager under the key "1/" before refreshing the list.
        this.remindData.putItem("1/", this);
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.listView = (ListView) this.rootView.findViewById(R.id.finished_pull_list);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as the index into the active or pending
                // list; a null item is ignored, and any other listType does nothing.
                if (SubRemindView.this.listType == 0) {
                    RemindItemData remindItem = SubRemindView.this.remindData.getActiveItem(position);
                    if (remindItem != null) {
                        ActivitySwitcher.openRemindDetail(SubRemindView.this.remindMainActivity, remindItem.getId());
                    }
                } else if (SubRemindView.this.listType == 1) {
                    RemindItemData remindItem = SubRemindView.this.remindData.getPendingItem(position);
                    if (remindItem != null) {
                        ActivitySwitcher.openRemindDetail(SubRemindView.this.remindMainActivity, remindItem.getId());
                    }
                }
            }
        });
        this.listView.setAdapter(this.listAdapter);
        return this.rootView;
    }
    
    @Override
    public void onToggle(boolean isVisibleToUser) {
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
        
        // On becoming visible the page has the activity re-register its message handlers, provided
        // it is still attached.
        if (isVisibleToUser && this.remindMainActivity != null) {
            this.remindMainActivity.registerMessageHandlers();
        }
    }
    
    @Override
    public void onEvent(int eventCode, int pos, String guid) {
        
    }
    
    @Override
    public void onDestroyState() {
        super.onDestroyState();
        if (this.remindData != null) {
            this.remindData.getItemByKey("1/");
            this.remindData = null;
        }
    }
    
    // --------------------data--------------------------------------
    private RemindMainActivity remindMainActivity = null;
    private ItemManager remindData = null;
    
    /**
     * Selects which ItemManager list this page reads: 0 active, 1 pending.
     */
    private int listType = 0;
    
    // ----------------------ui objects ----------------------------------
    private ListView listView = null;
    
    // ---------------------helper-------------------------------
    private RemindAdapter listAdapter = null;
}
