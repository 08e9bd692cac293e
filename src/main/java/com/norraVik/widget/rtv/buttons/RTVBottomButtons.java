package com.norraVik.widget.rtv.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ImageView;

import com.zallarix.iminc.R;

/**
 * The button row of a conference call: mute, speaker (mic), record and hang up while in the call,
 * accept and reject while being called. The toggle buttons show their pressed state through
 * setSelected.
 */
public class RTVBottomButtons extends LinearLayout implements View.OnClickListener {

    private ImageView muteButton;
    private ImageView micButton;
    private ImageView recordButton;
    private ImageView hangUpButton;
    private ImageView acceptButton;
    private ImageView rejectButton;

    private RTVButtonsListener listener = null;

    public RTVBottomButtons(Context context) {
        this(context, null);
    }

    public RTVBottomButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        muteButton = addButton(context, R.drawable.mute_off);
        micButton = addButton(context, R.drawable.mic_off);
        recordButton = addButton(context, R.drawable.rtv_record);
        hangUpButton = addButton(context, R.drawable.hangup);
        acceptButton = addButton(context, R.drawable.answer);
        rejectButton = addButton(context, R.drawable.hanguppress);
    }

    private ImageView addButton(Context context, int imageRes) {
        ImageView button = new ImageView(context);
        button.setImageResource(imageRes);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setOnClickListener(this);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(button, params);
        return button;
    }

    public void setClickListener(RTVButtonsListener listener) {
        this.listener = listener;
    }

    public void setAllBtnEnable(boolean enable) {
        muteButton.setEnabled(enable);
        micButton.setEnabled(enable);
        recordButton.setEnabled(enable);
        hangUpButton.setEnabled(enable);
        acceptButton.setEnabled(enable);
        rejectButton.setEnabled(enable);
    }

    /**
     * Mode 1 is being called: accept and reject. Mode 0 is calling or in the call: mute, speaker,
     * record and hang up. Before the buttons exist (a layoutMode attribute read by the super
     * constructor) only ViewGroup's own mode is set.
     */
    @Override
    public void setLayoutMode(int layoutMode) {
        if (muteButton == null) {
            super.setLayoutMode(layoutMode);
            return;
        }
        boolean called = layoutMode == 1;
        muteButton.setVisibility(called ? GONE : VISIBLE);
        micButton.setVisibility(called ? GONE : VISIBLE);
        recordButton.setVisibility(called ? GONE : VISIBLE);
        hangUpButton.setVisibility(called ? GONE : VISIBLE);
        acceptButton.setVisibility(called ? VISIBLE : GONE);
        rejectButton.setVisibility(called ? VISIBLE : GONE);
    }

    public void setAcceptBtnEnable(boolean enable) {
        acceptButton.setEnabled(enable);
    }

    public void setIsMutePress(boolean pressed) {
        muteButton.setSelected(pressed);
        muteButton.setImageResource(pressed ? R.drawable.mute_on : R.drawable.mute_off);
    }

    public void setIsMicPress(boolean pressed) {
        micButton.setSelected(pressed);
        micButton.setImageResource(pressed ? R.drawable.mic_on : R.drawable.mic_off);
    }

    public void setIsRecordPress(boolean pressed) {
        recordButton.setSelected(pressed);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == muteButton) {
            listener.onMuteClick();
        } else if (v == micButton) {
            listener.onMicClick();
        } else if (v == recordButton) {
            listener.onRecordClick();
        } else if (v == hangUpButton) {
            listener.onHangUpClick();
        } else if (v == acceptButton) {
            listener.onAcceptClick();
        } else if (v == rejectButton) {
            listener.onRejectClick();
        }
    }
}
