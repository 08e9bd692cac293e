/*
 * Drives an outgoing VoIP call screen. Attaching a VoipActivity immediately requests a call to
 * that activity's hash key, and the inflated layout shows the callee's head image and name with
 * cancel and try-RTV buttons. Connection, mute, error and timeout events arrive through the
 * listener holder filled in the constructor, and message types 2 and 27 arrive through registered
 * handlers. startCalling raises the calling flag and starts a poll thread, stopCalling lowers it,
 * and hangUp tears the call down and logs it.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.VoipActivity;
import com.norraVik.misc.VoipListenerHolder;
import com.norraVik.processPM.CallRequestMessage;
import com.norraVik.viewData.VoipHeadData;

public class VoipView extends BaseView {
    VoipActivity activity;
    VoipHeadData headData;

    String phoneNumber = null;
    VoipListenerHolder voipListeners;

    boolean cancelRequested = false;
    boolean hangupDone = false;

    boolean calling;

    ImageView headView;
    private TextView nameView;
    ImageView point1;
    ImageView point2;
    ImageView point3;
    private TextView numberView;
    private Button cancelButton;
    private ImageButton tryRtvButton;
    TextView callingHint;

    public VoipView() {
        super();
        setLayoutResId(R.layout.voip_layout);
        voipListeners = new VoipListenerHolder();

        // All four listeners are registered on one holder at construction, before any activity is
        // attached, so they exist from the first call request.
        voipListeners.setListener(new VoipConnectedListener(this));
        voipListeners.setListener(new VoipMuteListener(this));
        voipListeners.setListener(new VoipErrorListener(this));
        voipListeners.setListener(new VoipTimeoutListener(this));
    }

    public static VoipView create(VoipActivity activity) {
        VoipView view = new VoipView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        headView = (ImageView) rootView.findViewById(R.id.head);
        nameView = (TextView) rootView.findViewById(R.id.name);
        point1 = (ImageView) rootView.findViewById(R.id.point1);
        point2 = (ImageView) rootView.findViewById(R.id.point2);
        point3 = (ImageView) rootView.findViewById(R.id.point3);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        callingHint = (TextView) rootView.findViewById(R.id.calling_hint);
        numberView = (TextView) rootView.findViewById(R.id.cc_free_number);
        // Builds the label as the voip string followed by the phone-number string in parentheses,
        // for example voip ( number ); the activity must already be attached.
        numberView.setText(activity.getString(R.string.voip) + " ( " + activity.getString(R.string.voip_phone_number) + " )");
        tryRtvButton = (ImageButton) rootView.findViewById(R.id.trytortv);

        cancelButton.setOnClickListener(new VoipCancelClickListener(this));
        tryRtvButton.setOnClickListener(new VoipTryRtvClickListener(this));
        rootView.setBackgroundResource(R.drawable.rtv_bg);

        return rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // activity is assigned before startCall because startCall sends its request through it.
        super.attachActivity(activity);
        this.activity = (VoipActivity) activity;
        // attachActivity has no same-activity guard, so startCall's own check is what stops a
        // second request for the same hash key.
        startCall(((VoipActivity) activity).getHashKey());
    }

    public void startCall(String callee) {
        // A request is sent only for a new callee: calling with "123" twice sends one request, and
        // then "456" replaces headData and sends another.
        if (phoneNumber == null || !phoneNumber.equals(callee)) {
            headData = new VoipHeadData(callee);
            phoneNumber = callee;
            activity.sendMessage(CallRequestMessage.create(0, callee));
        }
    }

    private void startPollThread() {
        new VoipPollThread(this).start();
    }

    public void startCalling() {
        calling = true;
        startPollThread();
    }

    @Override
    public void onHide() {

    }

    public void stopCalling() {
        calling = false;
    }

    final void hangUp() {
        // Runs only while hangupDone is false: the VoIP helper is told the call finished, the
        // activity releases and plays its exit transition, then a call-log entry is added for
        // phoneNumber.
        if (!hangupDone) {
            activity.getMainApp().getVoipHelper().onCallFinished(activity);
            activity.backAndRelease();
            activity.applyExitTransition();
            activity.getMainApp().getCallLogHelper().addCallLog(activity, phoneNumber, 0);
        }
    }

    final void refreshHead() {
        // Without head data, or with neither a head URL nor a local path, the default chamfer
        // image and a blank name are shown.
        if (headData == null) {
            headView.setImageResource(R.drawable.cc_chamfer);
            nameView.setText("");
            return;
        }

        if (headData.getHeadUrl() == null && headData.getHeadPath() == null) {
            headView.setImageResource(R.drawable.cc_chamfer);
            nameView.setText("");
        } else {
            // Otherwise the head is loaded through headData with a callback holding this view, and
            // the display name is set right away.
            headData.loadHead(activity, new VoipHeadLoadCallback(this), headView);
            nameView.setText(headData.getDisplayName());
        }
    }

    @Override
    protected void registerMessageHandler() {
        addMessageHandler(2, new VoipStatusHandler(this));
        addMessageHandler(27, new VoipMessageListener(this));
    }
}
