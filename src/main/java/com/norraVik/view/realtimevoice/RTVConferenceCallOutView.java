/*
 * Shows the outgoing conference call screen as a grid of contacts, backed by the call-out map held
 * by the real-time voice manager. Attaching an activity fetches the manager and its map, registers
 * a CallOutListListener under the key notify_rtv_callout_list, and runs the call-state permission
 * check. The back and finish buttons share one CallOutClickListener. finishCall navigates with
 * code 2 and then backs out of the activity. onDestroyState unregisters the key and releases the
 * grid adapter.
 */
package com.norraVik.view.realtimevoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.RTVConferenceCallOutActivity;
import com.norraVik.adapter.CallOutAdapter;
import com.norraVik.misc.ContactMap;
import com.norraVik.misc.Logger2;
import com.norraVik.realTimeVoice.RealTimeVoiceManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ContactData;

public class RTVConferenceCallOutView extends BaseView {
    Handler handler = null;
    RTVConferenceCallOutActivity activity = null;
    RealTimeVoiceManager rtvManager = null;
    private TextView backButton = null;
    private TextView finishButton = null;
    private GridView contactGrid = null;
    CallOutAdapter adapter = null;
    ContactMap<String, ContactData> contactMap;

    public static RTVConferenceCallOutView newInstance(BaseActivity _activity){
        RTVConferenceCallOutView instance = new RTVConferenceCallOutView();
        instance.attachActivity(_activity);
        return instance;
    }

    public RTVConferenceCallOutView(){
        super();
        setLayout(R.layout.rtv_conference_call_out);
        this.handler = new Handler(new CallOutHandlerCallback(this));
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        // Re-attaching the same activity is skipped, so the notify listener is registered once per
        // distinct activity.
        if(this.activity != _activity){
            super.attachActivity(_activity);

            this.activity = (RTVConferenceCallOutActivity) _activity;
            this.rtvManager = this.activity.getMainApp().getRealTimeVoiceManager();
            this.contactMap = this.rtvManager.getCallOutMap();
            this.rtvManager.registerNotifyListener("notify_rtv_callout_list", new CallOutListListener(this));

            this.checkPermission();
        }
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState){
        super.onCreateView(_inflater, _container, _savedInstanceState);

        this.backButton = (TextView) this.rootView.findViewById(R.id.tv_back);

        this.contactGrid = (GridView) this.rootView.findViewById(R.id.gv_list);
        // The adapter is built over the map fetched in attachActivity, so attachActivity must run
        // before onCreateView, or the map is null.
        this.adapter = new CallOutAdapter(this.activity, this.contactGrid, this.contactMap);
        this.contactGrid.setAdapter(this.adapter);

        this.finishButton = (TextView) this.rootView.findViewById(R.id.btn_finish);

        CallOutClickListener clickListener = new CallOutClickListener(this);
        this.backButton.setOnClickListener(clickListener);
        this.finishButton.setOnClickListener(clickListener);

        return this.rootView;
    }

    /**
     * With no return intent, navigate gets only the code 2; otherwise it gets the intent as well.
     * In both cases onBackPressed then leaves this screen.
     */
    public void finishCall(){
        Intent intent = this.activity.getReturnIntent();
        if (intent == null) {
            ActivityNavigator.navigate(this.activity, 2);
        } else {
            ActivityNavigator.navigate(this.activity, intent, 2);
        }
        this.activity.onBackPressed();
    }

    /**
     * Same rule as in the call-in screen: only state 2 is handled, and it drops to 0 before the
     * free-size test. The permission request is sent only when the free size is at least 1024.
     */
    public void checkPermission(){
        if (this.rtvManager.getCallState() == 2) {
            this.rtvManager.setCallState(0);
            long _freeSize = this.activity.getMainApp().getDiskInfo().getFreeSize();
            Logger2.debug("realTimeVoice rtv checkPermission _freeSize = " + _freeSize);
            if (_freeSize >= 1024L) {
                // enough, check the permission
                this.rtvManager.requestPermission(this.activity, new CallOutPermissionCallback(this));
            }
        }
    }

    @Override
    public void onDestroyState(){
        super.onDestroyState();
        this.activity = null;
        this.rtvManager.unregisterNotifyListener("notify_rtv_callout_list");
        this.handler = null;
        this.adapter.release();
    }

    @Override
    protected void registerListeners() {
        this.addMessageHandler(14, new CallOutStateListener(this));
    }
}
