/*
 * Runs one voice-recording session in an inflated panel. It creates a recording engine, drives the
 * AudioRecordingView waveform, shows recognized text and decides when to pass text and an audio
 * file path to a RecordingListener. startRecording picks the engine by mode and calls
 * restartRecording, which starts the waveform and the engine. The engine reports through the
 * RecordCallback methods, which fill the text box and change the state field; the send, retry and
 * cancel buttons act on that state. dismiss and destroy end the session through reset, which
 * destroys and clears the engine so startRecording can create a new one.
 */
package com.norraVik.widget.RecordTranslate;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.toast.CustomToast;
import com.norraVik.misc.voice.VoicePlayManager;
import com.norraVik.widget.LayoutAnimator;
import com.norraVik.widget.RecordTranslate.base.RecordCallback;
import com.norraVik.widget.RecordTranslate.base.RecordEngine;
import com.norraVik.widget.RecordTranslate.engine.baidu.BaiduRecordEngine;
import com.norraVik.widget.RecordTranslate.android.AndroidRecordEngine;
import com.norraVik.widget.newDialog.CommonDialog;

public class RecordingLayout extends RelativeLayout implements RecordCallback {

    public interface RecordingListener {
        void onRecordStateChanged(boolean isRecording);

        void onCancel();
        void onSend(String text, String audioPath);
    }

    private TextView timeHintView;
    private EditText hintEdit;
    private TextView sendView;
    private TextView retryView;
    private TextView cancelView;
    private AudioRecordingView recordingView;

    private Context context;
    /**
     * Non-null only during a session; startRecording does nothing while it is set, and reset
     * clears it.
     */
    private RecordEngine recorder;
    private CommonDialog permissionDialog = null;

    private RecordingListener listener = null;
    /**
     * Whole seconds elapsed, taken from the waveform's second ticks.
     */
    private int recordSeconds = 0;
    // 0, 1: recording; 2: text recognized; 3: recognition failed; 4: waiting for the file to send
    private int state = 0;
    /**
     * 1 selects AndroidRecordEngine and any other value BaiduRecordEngine; with mode 2, a failed
     * recognition also hides the send button.
     */
    private int mode = 0;
    /**
     * Final recognition results are appended here; in state 2, text the user edits in the box
     * replaces it.
     */
    private String recognizedText = "";
    private String partialText = "";
    /**
     * Set by onFileResult when the file arrives before the user taps send.
     */
    private String recordPath = null;

    public RecordingLayout(Context context) {
        this(context, null);
    }

    public RecordingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.record_menu_expand, this);
        }

        timeHintView = (TextView) findViewById(R.id.timeTv);
        hintEdit = (EditText) findViewById(R.id.hintTv);
        sendView = (TextView) findViewById(R.id.sendTv);
        retryView = (TextView) findViewById(R.id.retryTv);
        cancelView = (TextView) findViewById(R.id.cancelTv);

        recordingView = (AudioRecordingView) findViewById(R.id.recordingLayout);

        // Send starts disabled until the engine reports onReady.
        setSendBtnEnable(false);
        initListeners();
    }

    public void startRecording(int recordMode) {
        // Too little free storage or no network ends the call before any engine is made or the
        // panel is shown.
        if (MainApp.getInstance().getPathManager().getAvailableSize() < 1024) {
            CustomToast.showMessageById(MainApp.getInstance(), R.string.not_enough_space_for_audio);
            return;
        }
        if (!MainApp.getInstance().checkNetworkAvailable(false)) {
            return;
        }

        Logger2.info("mirror_zh", "RecordingLayout:startRecording:101:mode="+recordMode);
        if (recorder == null) {
            mode = recordMode;

            LayoutAnimator.show(context, this, null);
            if (listener != null) {
                listener.onRecordStateChanged(true);
            }

            // Mode 1 uses state 1 and enables send at once through onReady. Other modes stay in
            // state 0 and wait for the engine's own onReady.
            if (recordMode == 1) {
                recorder = new AndroidRecordEngine();
                state = 1;
                onReady();
            } else {
                recorder = new BaiduRecordEngine();
                state = 0;
            }

            // init must come before restartRecording, because restartRecording calls start4 on
            // this engine.
            recorder.init(context, this);

            restartRecording();
        }
    }

    public void dismiss() {
        LayoutAnimator.hide(context, this, null);

        if (listener != null) {
            listener.onRecordStateChanged(false);
        }

        // reset destroys the engine and clears the session fields.
        reset();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    private void initListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancelTv:
                        // Cancel only notifies the listener; hiding the panel is left to the
                        // listener.
                        if (RecordingLayout.this.listener != null) {
                            RecordingLayout.this.listener.onCancel();
                        }
                        break;
                    case R.id.sendTv:
                        switch (state) {
                            // In state 0, send ends the recording but does not send yet:
                            // onEngineIdle later moves to state 2 or 3, and a second tap sends.
                            case 0:
                                setSendBtnEnable(false);
                                finishRecording();
                                return;
                            case 1:
                                // In state 1 this falls through to the send steps after stopping,
                                // since no recognition result needs to be awaited.
                                finishRecording();
                            case 2:
                            case 3:
                                break;
                            default:
                                // State 4 means send was already tapped, so repeated taps send
                                // nothing twice.
                                return;
                        }

                        state = 4;
                        // If the file path is not known yet, onFileResult sends once it arrives,
                        // because state is now 4.
                        if (RecordingLayout.this.listener != null && !TextUtils.isEmpty(recordPath)) {
                            RecordingLayout.this.listener.onSend(recognizedText, recordPath);
                        }
                        break;
                    case R.id.retryTv:
                        // Retry is only visible in state 3. It records again with the same engine
                        // and keeps any earlier recognizedText.
                        state = 0;
                        restartRecording();
                        break;
                    default:
                        break;
                }
            }
        };
        sendView.setOnClickListener(listener);
        retryView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);

        recordingView.setRecordingUpdateCallback(new AudioRecordingView.RecordingUpdateCallback() {
            @Override
            public void onSecondTick(int seconds) {

                recordSeconds = seconds;

                // After 50 seconds the remaining time is shown; for example, second 55 shows 5.
                if (recordSeconds > 50) {
                    timeHintView.setVisibility(View.VISIBLE);
                    String timeHint = String.format(context.getResources().getString(R.string.record_time_hint), 60 - recordSeconds);
                    timeHintView.setText(timeHint);
                }

                // At 60 seconds recording ends automatically, following the same path as tapping
                // send in state 0 or 1.
                if (recordSeconds >= 60) {
                    if (state == 0) {
                        setSendBtnEnable(false);
                    }
                    finishRecording();
                }
            }

            @Override
            public void onBarAdded(int index) {

                if (recorder != null) {
                    // The engine's current volume sets the height of the bar that has just
                    // started.
                    recordingView.setDot(index, recorder.getVolume());
                }
            }
        });

        hintEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is cut to 500 characters. The setText call runs this watcher again with 500
                // characters, which then reaches the state 2 branch.
                if (s.toString().length() > 500) {
                    String hint = context.getResources().getString(R.string.type_max_num) + 500 +
                            context.getResources().getString(R.string.max_word);
                    CustomToast.showMessage(MainApp.getInstance(), hint);
                    String text = s.toString().substring(0, 500);
                    hintEdit.setText(text);
                } else if (state == 2) {
                    partialText = "";
                    recognizedText = s.toString();
                }
            }
        });
    }

    public void finishRecording() {
        // A recording under one whole second is discarded and the panel closed instead of stopping
        // the engine.
        if (recordSeconds < 1) {
            CustomToast.showMessageById(MainApp.getInstance(), R.string.record_duration_too_short);
            dismiss();
        } else {
            if (recordingView != null) {
                recordingView.stop();
            }
            if (recorder != null) {
                // After stopping, the engine reports through the callbacks below, such as
                // onEngineIdle and onFileResult.
                recorder.stop();
            }
        }
    }

    private void reset() {
        Logger2.info("mirror_zh", "RecordingLayout:onDestroy:234:");

        partialText = "";
        recordPath = null;
        recordSeconds = 0;
        recognizedText = "";
        state = 0;
        // updateButtons runs with state 0, so the text box is also cleared and send reads as
        // speak-done.
        updateButtons();

        hintEdit.setText("");
        hintEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        timeHintView.setVisibility(View.GONE);

        if (recorder != null) {
            recorder.destroy();
            recorder = null;
        }
        if (recordingView != null) {
            recordingView.stop();
        }
    }

    /**
     * After this, recordingView is null, and onError ignores any later errors.
     */
    public void destroy() {
        reset();

        if (recordingView != null) {
            recordingView.release();
            recordingView = null;
        }
    }

    /**
     * It first restores a baseline (time hint and retry hidden, send shown, text box locked), then
     * each state changes only what it needs.
     */
    private void updateButtons() {
        timeHintView.setVisibility(View.GONE);

        retryView.setVisibility(View.GONE);
        sendView.setVisibility(View.VISIBLE);

        hintEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        hintEdit.setEnabled(false);
        hintEdit.setFocusable(false);
        hintEdit.setFocusableInTouchMode(false);

        switch (state) {
            case 0:
            case 1:
                hintEdit.setText("");
                sendView.setText(R.string.speak_done);
                break;
            case 2:
                // Only recognized text can be edited before sending.
                hintEdit.setEnabled(true);
                hintEdit.setFocusable(true);
                hintEdit.setFocusableInTouchMode(true);
                sendView.setText(R.string.send);
                break;
            case 3:
                hintEdit.setText(R.string.translate_to_text_fail);
                hintEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.translate_fail, 0, 0, 0);
                hintEdit.setCompoundDrawablePadding(20);
                if (mode == 2) {
                    sendView.setVisibility(View.GONE);
                } else {
                    // Outside mode 2, a failed recognition can still send the audio alone with
                    // empty text.
                    sendView.setText(R.string.send_pure_record);
                }
                retryView.setVisibility(View.VISIBLE);
                break;
            case 4:
                break;
        }
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    private void restartRecording() {
        updateButtons();
        recordingView.start();

        // The engine type decides the file format: PCM for the Baidu engine and AMR for the
        // Android engine.
        if (recorder instanceof BaiduRecordEngine) {
            recorder.start4(VoicePlayManager.createPcmPath());
        } else if (recorder instanceof AndroidRecordEngine) {
            recorder.start4(VoicePlayManager.createAmrPath());
        }
    }

    @Override
    public void onReady() {
        setSendBtnEnable(true);
    }

    @Override
    public void onSpeechBegin() {
        Logger2.info("mirror_zh", "RecordingLayout:onAsrBegin:222:");
        partialText = "";
    }

    @Override
    public void onPartialResult(String text) {
        // Shown after recognizedText but replaced by the next call. Only text from onFinalResult
        // is kept.
        this.partialText = text;

        String textShow = recognizedText + partialText;
        hintEdit.setText(textShow);
        // The cursor is kept at the end of the growing text.
        hintEdit.setSelection(textShow.length());
    }

    @Override
    public void onFinalResult(String text) {
        // Each final segment is appended, so several utterances in one recording build up a single
        // text.
        recognizedText += text;
        hintEdit.setText(recognizedText);
        hintEdit.setSelection(recognizedText.length());
        partialText = "";
    }

    @Override
    public void onEngineIdle() {
        // A null recorder means the session was already reset, so a late idle callback is ignored.
        if (recorder != null) {
            setSendBtnEnable(true);
            if (TextUtils.isEmpty(recognizedText)) {
                state = 3;
            } else {
                state = 2;
            }
            updateButtons();
        }
    }

    private void setSendBtnEnable(boolean enable) {
        sendView.setEnabled(enable);
        // A disabled send button is shown at 30% opacity.
        sendView.setAlpha(enable ? 1f : 0.3f);
    }

    @Override
    public void onFileResult(String amrPath) {
        Logger2.info("mirror_zh", "RecordingLayout:getRecord:306:path" + amrPath);
        // If the user has already tapped send, the file is passed on right away; otherwise it is
        // kept for the send tap.
        if (state == 4 && listener != null) {
            listener.onSend(recognizedText, amrPath);
        } else {
            recordPath = amrPath;
        }
    }

    @Override
    public void onError(int code) {
        if (recordingView != null) {
            // Code 1 offers a dialog that opens the system settings, shown only if one is not
            // already on screen.
            if (code == 1) {
                final BaseActivity activity = MainApp.getInstance().getActivityTracker().getTopActivity();
                if (activity == null) {
                    // Without a top activity, the method returns before deleting the file or
                    // closing the panel.
                    return;
                }

                if (permissionDialog == null || !permissionDialog.isShowing()) {

                    permissionDialog = new CommonDialog.CommonDialogBuilder(activity)
                            .setGravity(0)
                            .setMessageRes(R.string.has_no_permission_to_record)
                            .setConfirmButton(R.string.settings, new CommonDialog.OnButtonClickListener() {
                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {

                                    Intent intent = new Intent("android.settings.SETTINGS");
                                    activity.startActivity(intent);
                                    return true;
                                }
                            })
                            .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {

                                    return true;
                                }
                            }).show();
                }
            }

            // On any error, the partial file is deleted and the session is dismissed.
            FileUtil3.deleteFile(recordPath);
            recordPath = null;

            // dismiss is posted so that the engine is destroyed after this callback has returned,
            // on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {

                    dismiss();
                }
            });
        }
    }
}
