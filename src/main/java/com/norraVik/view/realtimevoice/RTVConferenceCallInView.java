/*
 * Shows an incoming conference call screen for one caller. Attaching an activity reads the caller
 * id from the real-time voice manager, builds a CallerProfile for it and runs the permission
 * check. onCreateView finds the name, head image and two buttons, and routes clicks on both
 * buttons to one ButtonClickListener. loadCallerInfo fills in the head image and name, and
 * refreshList sends process message 5 for the caller id. Messages 14 and 2 go to CallEndedListener
 * and CallStateChangedListener.
 */
package com.norraVik.view.realtimevoice;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.RTVConferenceCallInActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ProcessMessage;
import com.norraVik.realTimeVoice.RealTimeVoiceManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.CallerProfile;

public class RTVConferenceCallInView extends BaseView{
    Handler handler = null;
    RTVConferenceCallInActivity activity = null;
    RealTimeVoiceManager rtvManager = null;
    private TextView acceptButton = null;
    private TextView refuseButton = null;
    ImageView headView = null;
    private TextView nameView = null;
    CallerProfile callerProfile;

    public static RTVConferenceCallInView newInstance(BaseActivity _activity){
        RTVConferenceCallInView instance = new RTVConferenceCallInView();
        instance.attachActivity(_activity);
        return instance;
    }

    /**
     * The layout must be set before onCreateView inflates it. Handler(Callback) binds to the
     * calling thread's Looper, so the view has to be constructed on a thread that has one,
     * normally the main thread.
     */
    public RTVConferenceCallInView(){
        super();
        setLayout(R.layout.rtv_conference_call_in);
        this.handler = new Handler(new CallInHandlerCallback(this));
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        // The identity check makes re-attaching the same activity do nothing. The manager lookup,
        // the new profile and the permission check therefore run once per distinct activity. The
        // cast throws ClassCastException for any other activity type.
        if(this.activity != _activity){
            super.attachActivity(_activity);

            this.activity = (RTVConferenceCallInActivity) _activity;
            this.rtvManager = this.activity.getMainApp().getRealTimeVoiceManager();
            String _id = this.rtvManager.getCallerId();
            this.callerProfile = new CallerProfile(_id);

            // This call has to come after rtvManager is assigned, because checkPermission reads
            // it.
            this.checkPermission();
        }
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState){
        super.onCreateView(_inflater, _container, _savedInstanceState);

        this.nameView = (TextView) this.rootView.findViewById(R.id.tv_name);
        this.headView = (ImageView) this.rootView.findViewById(R.id.iv_head);

        this.acceptButton = (TextView) this.rootView.findViewById(R.id.btn_accept);
        this.refuseButton = (TextView) this.rootView.findViewById(R.id.btn_refuse);
        ButtonClickListener buttonClickListener = new ButtonClickListener(this);
        this.acceptButton.setOnClickListener(buttonClickListener);
        this.refuseButton.setOnClickListener(buttonClickListener);

        // Trace: attach in state 2, and checkPermission resets the state to 0, so this branch
        // disables both buttons. -1 matches neither button id, so updateButtons takes its last
        // branch and shows the pressed images. The call must come after both buttons are found.
        if(this.rtvManager.getCallState() == 2
                || this.rtvManager.getCallState() == 0){
            this.updateButtons(-1, false);
        }

        return this.rootView;
    }

    /**
     * Needs onCreateView to have found headView and nameView, and attachActivity to have built
     * callerProfile. The name is set right away from the profile, while the head image is passed
     * to CallerLoadCallback for loading.
     */
    final void loadCallerInfo(){
        this.headView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);

        this.callerProfile.loadHeadImage(this.activity, new CallerLoadCallback(this), this.headView, 1);
        this.nameView.setText(this.callerProfile.getName());
    }

    @Override
    public void refreshList(){
        ProcessMessage pm = ProcessMessage.create(5,
                this.rtvManager.getCallerId());
        this.activity.sendProcessMessage(pm);
    }

    /**
     * Only call state 2 is handled. The state becomes 0 before the disk check, so with a free size
     * of 512 the state still drops to 0 and no permission request is made. A request happens only
     * when the free size is 1024 or more.
     */
    private void checkPermission(){
        if (this.rtvManager.getCallState() == 2) {
            this.rtvManager.setCallState(0);
            long _freeSize = this.activity.getMainApp().getDiskInfo().getFreeSize();
            Logger2.debug("realTimeVoice rtv checkPermission _freeSize = " + _freeSize);
            if (_freeSize >= 1024L) {
                // enough, check the permission
                this.rtvManager.requestPermission(this.activity, new CallInPermissionCallback(this));
            }
        }
    }

    /**
     * With _status true, buttons get the answer and hangup images and are enabled; with false,
     * they get the pressed images and are disabled. A _bid equal to one button's id changes only
     * that button; any other value changes both.
     */
    private void updateButtons(int _bid, boolean _status){
        int acceptBgID;
        int refuseBgID;

        if(_status){
            acceptBgID = R.drawable.answer;
            refuseBgID = R.drawable.hangup;
        }else{
            acceptBgID = R.drawable.answerpress;
            refuseBgID = R.drawable.hanguppress;
        }

        if(_bid == this.acceptButton.getId()){
            this.acceptButton.setBackgroundResource(acceptBgID);
            this.acceptButton.setEnabled(_status);
        }else if(_bid == this.refuseButton.getId()){
            this.refuseButton.setBackgroundResource(refuseBgID);
            this.refuseButton.setEnabled(_status);
        }else{
            this.acceptButton.setEnabled(_status);
            this.refuseButton.setEnabled(_status);

            this.acceptButton.setBackgroundResource(acceptBgID);
            this.refuseButton.setBackgroundResource(refuseBgID);
        }
    }

    @Override
    public void onDestroyState(){
        super.onDestroyState();
        this.activity = null;
        this.handler = null;
    }

    @Override
    protected void registerListeners() {
        this.addMessageHandler(14, new CallEndedListener(this));
        this.addMessageHandler(2, new CallStateChangedListener(this));
    }
}
