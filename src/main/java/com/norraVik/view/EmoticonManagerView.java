/*
 * Shows the emoticon entries in a vertical RecyclerView with dividers. Each switch toggle in the
 * adapter writes its on/off state through the app's account manager, keyed by the fixed string
 * "7/".
 */
package com.norraVik.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.EmoticonAdapter;
import com.norraVik.objmgr.list.GuideBubbleManager;
import com.norraVik.widget.divider.DividerItemDecoration;

public class EmoticonManagerView extends BaseView {
    /**
     * Filled from getAccountMgr in onCreateView and used only by the toggle callback.
     */
    private GuideBubbleManager emoticonManager;


    private boolean editable;
    /**
     * Must be called before onCreateView, because the adapter receives the flag once, when it is
     * constructed.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public EmoticonManagerView() {
        this.setLayoutResId(R.layout.activity_emoticon_manager);
    }

    public static EmoticonManagerView newInstance(BaseActivity activity) {
        EmoticonManagerView hd = new EmoticonManagerView();
        hd.attachActivity(activity);
        return hd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        emoticonManager = this.activity.getMainApp().getAccountMgr();

        RecyclerView recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recycler_emoticon_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.activity));

        final EmoticonAdapter emoticonAdapter = new EmoticonAdapter(this.activity, editable);
        recyclerView.setAdapter(emoticonAdapter);

        emoticonAdapter.setListener(new EmoticonAdapter.EmoticonSwitchListener() {
            @Override
            public void onSwitchToggled(View v, boolean isOn, int position) {
                // The toggled position is not used, so every row writes the same "7/" key with
                // that row's new state.
                emoticonManager.setGuideShownValue(activity, "7/", isOn);
            }
        });

        return this.rootView;
    }
}
