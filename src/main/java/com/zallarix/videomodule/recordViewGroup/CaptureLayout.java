/*
 * Builds, entirely in code, the control overlay of a photo and video capture screen: a round
 * record button, flash, camera-switch and exit buttons, an edit button, an original-photo toggle,
 * a hint text, a recording-duration text and a focus indicator, all sized from the screen width.
 * Touches reach the record button through handleRecordTouch. Its capture callbacks are passed on
 * to an outer CaptureListener while this layout changes which controls are shown. After a photo,
 * or when onRecordFinished reports a recording that was not too short, the layout slides into a
 * confirm state with cancel and confirm buttons, and cancel returns it to the capture state
 * through resetButtons. While recording, a Timer posts an elapsed-seconds count each second to a
 * main-looper Handler that updates the duration text.
 */
package com.zallarix.videomodule.recordViewGroup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.videomodule.R2;
import com.zallarix.videomodule.camera.LogUtil;
import com.zallarix.videomodule.camera.VideoUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every child size and margin is a fraction of the screen size read in the constructor, so the
 * geometry is fixed once the view is created.
 */
public class CaptureLayout extends FrameLayout {
    private Context context = null;
    /**
     * Created by the record-start callback; cancelled and cleared by onRecordFinished and release.
     */
    private Timer timer = null;
    /**
     * Bound to the main looper so the Timer thread can update durationText; each message's what
     * field carries the elapsed-second count.
     */
    private Handler handler = null;
    /**
     * Stays true until the first call to fadeOutHint, which then fades the hint only once. Nothing
     * in this class sets it back to true.
     */
    private boolean hintFadePending = true;
    /**
     * Flips on each tap of the switch button; while true, the flash control stays hidden,
     * including after resetButtons.
     */
    private boolean cameraSwitched = false;
    /**
     * Toggled by taps on originalPhotoText; it selects that view's icon and is the value passed to
     * setIsOriginalPhoto.
     */
    private boolean originalPhotoSelected = false;

    /**
     * Index into FLASH_MODES. It starts at 0, matching the flash-off icon set in initViews, and is
     * incremented before use, so the first tap selects the second mode.
     */
    private int flashIndex = 0;
    // Flash mode values cycled by the flash button and passed to ButtonListener.onFlashModeChanged
    private static final int[] FLASH_MODES = {0, 1, 3};
    /**
     * Pixel sizes of the display, read once at construction and used as the base for every layout
     * size.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Red dot drawn left of the duration text; its alpha is switched between 255 and 0 so it
     * blinks.
     */
    private Drawable dotDrawable;

    // View related objects
    private CaptureButton recordButton = null;
    private ImageView exitButton = null;
    private ImageView cancelButton = null;
    private ImageView confirmButton = null;
    private ImageView switchButton = null;
    private ImageView flashButton = null;
    private ImageView editButton = null;
    private TextView originalPhotoText = null;
    private TextView hintText = null;
    private TextView durationText = null;
    private FocusImageView focusView = null;
    /**
     * Holds the exit and switch buttons as one row, so hiding this layout hides both.
     */
    private FrameLayout bottomLayout = null;
    /**
     * Holds the cancel and confirm buttons; it is visible only in the confirm state.
     */
    private FrameLayout confirmLayout = null;
    /**
     * Wraps flashButton so the flash control can be hidden as one view.
     */
    private FrameLayout flashLayout = null;

    // Listeners
    private ButtonListener buttonListener = null;
    /**
     * Receives the record button's events from this layout; it may be null, and each relay checks
     * for null first.
     */
    private CaptureListener captureListener = null;

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the screen size must be set before initViews derives sizes from it, and
     * initViews must create the views that initHandler's handler and initListeners reference.
     */
    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.screenWidth = VideoUtils.getDisplayMetrics(context).widthPixels;
        this.screenHeight = VideoUtils.getDisplayMetrics(context).heightPixels;

        initViews();
        initHandler();
        initListeners();
    }

    /**
     * Each message sets the duration text from msg.what through VideoUtils.formatDate with pattern
     * mm:ss and shows the dot at full alpha, then hides it 300 ms later. With one message per
     * second, the dot is on for about 300 ms of each second.
     */
    private void initHandler() {
        dotDrawable = ContextCompat.getDrawable(context, R2.drawable.dot_red);
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                durationText.setText(VideoUtils.formatDate(msg.what, "mm:ss"));
                durationText.setCompoundDrawablePadding(15);
                dotDrawable.setAlpha(255);
                durationText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                // The dot is made transparent instead of being removed, so it keeps its space and
                // the text does not jump sideways between blinks.
                durationText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dotDrawable.setAlpha(0);
                        durationText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                    }
                }, 300);
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Passes the values to the record button unchanged; how they are drawn is decided by
     * CaptureButton.
     */
    public void setProgress(int progress, int total){
        recordButton.setDurations(progress, total);
    }

    /**
     * Rotates only the exit, flash and switch buttons; the other controls keep their orientation.
     */
    public void rotateButtons(int startDegree, int endDegree){
        LogUtil.logInfo("SHORT_VIDEO", "CaptureLayout(changeOrientation) :startDegrees = " + startDegree + ",endDegrees=" + endDegree);
        rotateView(startDegree, endDegree, exitButton);
        rotateView(startDegree, endDegree, flashButton);
        rotateView(startDegree, endDegree, switchButton);
    }

    /**
     * Skips views that are not VISIBLE, so hidden buttons keep their previous angle. The pivot is
     * the view's centre in its own pixels, and setFillAfter keeps the end angle after the 300 ms
     * run. For example, 0 to 90 leaves the icon turned a quarter turn.
     */
    private void rotateView(int startDegrees, int endDegrees, View v){
        if (v.getVisibility() == VISIBLE){
            RotateAnimation valueAnimator = new RotateAnimation(startDegrees, endDegrees, v.getWidth() / 2, v.getHeight() / 2);
            valueAnimator.setDuration(300);
            valueAnimator.setFillAfter(true);
            v.startAnimation(valueAnimator);
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @SuppressWarnings("deprecation")
    private void initViews() {

        // Worked example for a 1080 px wide screen: record button 270, its bottom margin 90, top
        // buttons 108, type buttons 216, typeButtonMargin 108/3*2 = 72 and topButtonMargin 36.
        // Integer division happens before the multiply, so a 100 px top button gives 66, not 67.
        int recordButtonSize = (int) (this.screenWidth / 4f);
        int captureButtonBottomMargin = recordButtonSize / 3;
        int topButtonSize = (int) (this.screenWidth / 10f);
        int typeButtonSize = (int) (this.screenWidth / 5f);
        int typeButtonMargin = topButtonSize / 3 * 2;
        int topButtonMargin = topButtonSize / 3;

        // FlashButton
        FrameLayout.LayoutParams flashParams = new FrameLayout.LayoutParams(topButtonSize, topButtonSize);
        flashButton = new ImageView(context);
        flashButton.setLayoutParams(flashParams);
        flashButton.setBackgroundResource(R2.drawable.flash_light_off);

        FrameLayout.LayoutParams flashLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flashLayoutParams.gravity = Gravity.TOP | Gravity.END;
        flashLayoutParams.setMargins(0, typeButtonMargin, typeButtonMargin, 0);
        flashLayout = new FrameLayout(context);
        flashLayout.setLayoutParams(flashLayoutParams);
        flashLayout.addView(flashButton);

        // EditButton
        FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(topButtonSize, topButtonSize);
        editParams.setMargins(0, typeButtonMargin, typeButtonMargin, 0);
        editParams.gravity = Gravity.TOP | Gravity.END;
        editButton = new ImageView(context);
        editButton.setLayoutParams(editParams);
        editButton.setBackgroundResource(R2.drawable.photo_edit);
        editButton.setVisibility(View.INVISIBLE);
        // OriginalPhotoButton
        FrameLayout.LayoutParams originalPhotoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, topButtonSize);
        originalPhotoParams.setMargins(typeButtonMargin, typeButtonMargin, 0, 0);
        originalPhotoParams.gravity = Gravity.TOP | Gravity.START;
        originalPhotoText = new TextView(context);
        originalPhotoText.setLayoutParams(originalPhotoParams);
        originalPhotoText.setCompoundDrawablesWithIntrinsicBounds(R2.drawable.original_photo_select, 0, 0, 0);
        originalPhotoText.setText(R2.string.video_original_photo);
        originalPhotoText.setCompoundDrawablePadding(topButtonSize / 4);
        originalPhotoText.setTextSize(15);
        originalPhotoText.setGravity(Gravity.CENTER_VERTICAL);
        originalPhotoText.setTextColor(Color.WHITE);
        originalPhotoText.setVisibility(View.INVISIBLE);
        // FocusImageView
        FrameLayout.LayoutParams focusImageViewParams = new FrameLayout.LayoutParams(topButtonSize * 2, topButtonSize * 2);
        focusView = new FocusImageView(context);
        focusView.setLayoutParams(focusImageViewParams);
        // ExitButton
        FrameLayout.LayoutParams exitParams = new FrameLayout.LayoutParams(topButtonSize, topButtonSize);
        exitParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        // END gravity with a right margin of width/3 + width/2 (900 at 1080 px) places the 108 px
        // exit button at x 72, near the left edge. The switch button below mirrors this with START
        // gravity and the same left margin, putting it near the right edge.
        exitParams.setMargins(0, topButtonMargin, this.screenWidth / 3 + this.screenWidth / 2, topButtonMargin);
        exitButton = new ImageView(context);
        exitButton.setLayoutParams(exitParams);
        exitButton.setBackgroundResource(R2.drawable.take_photo_exit);
        // SwitchButton
        FrameLayout.LayoutParams switchParams = new FrameLayout.LayoutParams(topButtonSize, topButtonSize);
        switchParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        switchParams.setMargins(this.screenWidth / 3 + this.screenWidth / 2, topButtonMargin, 0, topButtonMargin);
        switchButton = new ImageView(context);
        switchButton.setLayoutParams(switchParams);
        switchButton.setBackgroundResource(R2.drawable.camera_switch);
        // BottomLayout
        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        // At 1080 px wide the bottom margin is 135 + 90 - 36 = 189 px.
        bottomLayoutParams.setMargins(0, 0, 0, recordButtonSize / 2 + captureButtonBottomMargin - topButtonMargin);
        bottomLayout = new FrameLayout(context);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayout.addView(exitButton);
        bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R2.color.video_transparent));
        bottomLayout.addView(switchButton);
        // Cancel Button
        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(typeButtonSize, typeButtonSize);
        cancelParams.gravity = Gravity.END;
        // A right margin of width/2 + width/8 (675 at 1080 px) puts the 216 px cancel button at x
        // 189 to 405. Confirm's equal left margin puts it at 675 to 891, so both sit 135 px from
        // the centre line.
        cancelParams.setMargins(0, 0, this.screenWidth / 2 + this.screenWidth / 8, 0);
        cancelButton = new ImageView(context);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setBackgroundResource(R2.drawable.camera_cancel);
        // Confirm Button
        FrameLayout.LayoutParams confirmParams = new FrameLayout.LayoutParams(typeButtonSize, typeButtonSize);
        confirmParams.gravity = Gravity.START;
        confirmParams.setMargins(this.screenWidth / 2 + this.screenWidth / 8, 0, 0, 0);
        confirmButton = new ImageView(context);
        confirmButton.setLayoutParams(confirmParams);
        confirmButton.setBackgroundResource(R2.drawable.camera_confirm);
        // Confirm Layout
        FrameLayout.LayoutParams confirmLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmLayoutParams.gravity = Gravity.BOTTOM;
        // At 1080 px wide this bottom margin is (int)(270 * 0.3) + 90 = 171 px.
        confirmLayoutParams.setMargins(0, 0, 0, (int) (recordButtonSize * 0.3) + captureButtonBottomMargin);
        confirmLayout = new FrameLayout(context);
        confirmLayout.setLayoutParams(confirmLayoutParams);
        confirmLayout.addView(cancelButton);
        confirmLayout.addView(confirmButton);
        confirmLayout.setBackgroundColor(ContextCompat.getColor(context, R2.color.video_transparent));
        confirmLayout.setVisibility(View.INVISIBLE);
        // RecordButton
        FrameLayout.LayoutParams recordParams = new FrameLayout.LayoutParams(recordButtonSize, recordButtonSize);
        recordParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        recordParams.setMargins(0, 0, 0, captureButtonBottomMargin);
        recordButton = new CaptureButton(context, recordButtonSize);
        recordButton.setLayoutParams(recordParams);
        // text
        FrameLayout.LayoutParams hintTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintTextParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Keeps the hint above the record button: 270 + 90 + screenHeight/10, for example 552 px
        // on a 1080x1920 screen.
        hintTextParams.setMargins(0, 0, 0, recordButtonSize + captureButtonBottomMargin + this.screenHeight / 10);
        hintText = new TextView(context);
        hintText.setText(context.getResources().getString(R2.string.video_press_takephoto_hint));
        hintText.setTextColor(Color.WHITE);
        hintText.setLayoutParams(hintTextParams);
        hintText.setVisibility(VISIBLE);

        // duration text
        FrameLayout.LayoutParams durationTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        durationTextParams.setMargins(0, typeButtonMargin, 0, 0);
        durationTextParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);
        durationText.setLayoutParams(durationTextParams);
        // Starts GONE; it is shown by the record-start callback and hidden again by
        // onRecordFinished.
        durationText.setVisibility(GONE);

        //add view to ViewGroup
        this.addView(recordButton);
        // Children added later draw above earlier ones, so focusView and durationText are drawn
        // over the button rows.
        this.addView(flashLayout);
        this.addView(editButton);
        this.addView(originalPhotoText);
        this.addView(bottomLayout);
        this.addView(confirmLayout);
        this.addView(hintText);
        this.addView(focusView);
        this.addView(durationText);
    }

    private void initListeners() {
        // With click handling off, the record button gets touch input only through
        // handleRecordTouch.
        recordButton.setLongClickable(false);
        recordButton.setClickable(false);
        // Each callback first relays to the outer captureListener, if one is set, and then changes
        // this layout's controls.
        recordButton.setCaptureListener(new CaptureListener() {
            @Override
            public void onTakePhoto() {
                if (captureListener != null) {
                    captureListener.onTakePhoto();
                }
                fadeOutHint();
                // Photo mode: the confirm state also shows the edit button and the original-photo
                // toggle.
                animateToConfirm(true);
            }

            @Override
            public void onRecordStart() {
                if (captureListener != null) {
                    captureListener.onRecordStart();
                }
                bottomLayout.setVisibility(View.INVISIBLE);
                flashLayout.setVisibility(View.INVISIBLE);
                fadeOutHint();
                durationText.setVisibility(View.VISIBLE);
                // A new Timer is made for each recording. The delay is 0 and the period 1000 ms,
                // so the first tick sends 1 at once and each later second sends the next count.
                // The count lives in the TimerTask, so each recording starts from 0.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    int duration;

                    @Override
                    public void run() {
                        duration++;
                        handler.sendEmptyMessage(duration);
                    }
                }, 0, 1000);
            }

            @Override
            public void onRecordFinished(boolean tooShort) {
                if (captureListener != null) {
                    captureListener.onRecordFinished(tooShort);
                }
            }
        });
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onExit();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onCancel();
                }
                // After notifying the listener, the layout returns to the capture state.
                resetButtons();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onConfirm();
                }
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onEdit();
                }
            }
        });
        originalPhotoText.setOnClickListener(new OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            public void onClick(View view) {
                // The toggle happens only when a listener is set, so the icon and the value
                // reported by setIsOriginalPhoto stay in step.
                if (buttonListener != null) {
                    originalPhotoSelected = !originalPhotoSelected;
                    originalPhotoText.setCompoundDrawablesWithIntrinsicBounds(originalPhotoSelected ? R2.drawable.original_photo_selected : R2.drawable.original_photo_select, 0, 0, 0);
                    buttonListener.setIsOriginalPhoto(originalPhotoSelected);
                }
            }
        });
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch runs in a posted Runnable, after the current click dispatch has
                // returned.
                switchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonListener.onSwitchCamera();
                        cameraSwitched = !cameraSwitched;
                        // The flash control is shown only while the switch count is even, that is,
                        // on the starting camera.
                        flashLayout.setVisibility(cameraSwitched ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }
        });
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                flashButton.post(new Runnable() {
                    @Override
                    public void run() {
                        int buttonRes;
                        // Worked cycle: index 0 becomes 1 (mode 1, auto icon), then 2 (mode 3, on
                        // icon), then 3 % 3 = 0 (mode 0, off icon). The listener receives the mode
                        // value, not the index.
                        flashIndex++;
                        flashIndex %= FLASH_MODES.length;
                        switch (FLASH_MODES[flashIndex]) {
                            case 3:
                                buttonRes = R2.drawable.flash_light_on;
                                break;
                            case 1:
                                buttonRes = R2.drawable.flash_light_auto;
                                break;
                            case 0:
                            default:
                                buttonRes = R2.drawable.flash_light_off;
                                break;
                        }
                        flashButton.setBackgroundResource(buttonRes);
                        buttonListener.onFlashModeChanged(FLASH_MODES[flashIndex]);
                    }
                });
            }
        });
    }

    /**
     * Stops and clears the timer and hides the duration text. A too-short recording brings back
     * the capture row and flash control; otherwise the layout moves to the video confirm state,
     * without edit or original-photo controls.
     */
    public void onRecordFinished(boolean tooShort) {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        durationText.setVisibility(GONE);
        if (tooShort) {
            bottomLayout.setVisibility(VISIBLE);
            flashLayout.setVisibility(VISIBLE);
            fadeOutHint();
        } else {
            animateToConfirm(false);
        }
    }


    /**
     * Returns from the confirm state to capture controls. Flash is shown again only when the
     * camera has not been switched, and edit and original-photo are hidden. cancelRecord,
     * requestLayout and invalidate reset and redraw the record button.
     */
    public void resetButtons() {
        fadeOutHint();
        confirmLayout.setVisibility(INVISIBLE);
        bottomLayout.setVisibility(VISIBLE);
        recordButton.setVisibility(VISIBLE);
        if (!cameraSwitched) {
            flashLayout.setVisibility(VISIBLE);
        }
        editButton.setVisibility(View.INVISIBLE);
        originalPhotoText.setVisibility(View.INVISIBLE);
        recordButton.cancelRecord();
        recordButton.requestLayout();
        invalidate();
    }

    /**
     * Fades the hint from alpha 1 to 0 over 500 ms. Because hintFadePending is then false, later
     * calls do nothing and the hint stays invisible unless showDurationTooShort animates it again.
     */
    private void fadeOutHint() {
        if (hintFadePending) {
            ObjectAnimator alphaTextAnimator = ObjectAnimator.ofFloat(hintText, "alpha", 1, 0);
            alphaTextAnimator.setDuration(500);
            alphaTextAnimator.start();
            hintFadePending = false;
        }
    }

    /**
     * Disables the edit, original-photo, flash and record controls and hides the switch button,
     * leaving the exit button in the visible bottom row. With the record button disabled,
     * handleRecordTouch returns false. setTypeButtonEnable can re-enable the first three.
     */
    public void setRecordingState() {
        confirmLayout.setEnabled(false);
        editButton.setEnabled(false);
        originalPhotoText.setEnabled(false);
        flashButton.setEnabled(false);
        recordButton.setEnabled(false);
        switchButton.setVisibility(View.INVISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        recordButton.cancelRecord();
    }

    public void resetRecordButton() {
        if (recordButton != null) {
            recordButton.cancelRecord();
        }
    }

    /**
     * Disabled controls are drawn at half alpha and enabled ones at full alpha, so the state is
     * visible.
     */
    public void setTypeButtonEnable(boolean enable) {
        editButton.setEnabled(enable);
        originalPhotoText.setEnabled(enable);
        confirmLayout.setEnabled(enable);
        editButton.setAlpha(enable ? 1.0f : 0.5f);
        originalPhotoText.setAlpha(enable ? 1.0f : 0.5f);
        confirmLayout.setAlpha(!enable ? 0.5f : 1.0f);
    }

    /**
     * The work is posted so the method can be called from any thread. focusView is checked again
     * inside the Runnable because release may clear it before the Runnable runs.
     */
    public void setFocusResult(final boolean result) {
        if (focusView != null) {
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        if (result) {
                            focusView.showFocused();
                        } else {
                            focusView.showFocusFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Coordinates reach FocusImageView.showFocusAt unchanged. The same post-then-recheck pattern
     * as setFocusResult applies.
     */
    public void showFocusAt(final int x, final int y) {
        if (focusView != null) {
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        focusView.showFocusAt(x, y);
                    }
                }
            });
        }

    }

    /**
     * Top of the record button in this layout's coordinates, or 0 after release. Before layout has
     * run, getTop also gives 0.
     */
    public int getBottomBtnTop(){
        return recordButton == null ? 0 : recordButton.getTop();
    }

    // Passes a touch action at (x, y) to the record button while it is enabled
    public boolean handleRecordTouch(int action, float x, float y) {
        // Short-circuits to false once the record button is released or disabled; otherwise it
        // returns the button's own touch result.
        return recordButton != null && recordButton.isEnabled()
                && recordButton.handleTouchEvent(action, x, y);
    }

    /**
     * Replaces the hint text and animates alpha through 0, 1, 1, 0 over 3000 ms. The keyframes are
     * evenly spaced, so the text fades in during the first second, holds for a second, then fades
     * out. This runs regardless of hintFadePending.
     */
    public void showDurationTooShort(){
        hintText.setText(R2.string.video_record_duration_short);
        ObjectAnimator alphaTextAnimator = ObjectAnimator.ofFloat(hintText, "alpha", 0, 1, 1, 0);
        alphaTextAnimator.setDuration(3000);
        alphaTextAnimator.start();
        Toast.makeText(context, context.getResources().getString(R2.string.video_record_duration_short), Toast.LENGTH_SHORT);
    }

    /**
     * Hides the capture controls and focus view and shows confirmLayout. The cancel button slides
     * in from width/5 to the right and confirm from width/5 to the left (216 px at 1080 wide), so
     * both start near the centre and spread outward over 200 ms. confirmLayout is marked clickable
     * again only when the confirm slide ends.
     */
    private void animateToConfirm(boolean isTakingPhoto) {
        editButton.setVisibility(isTakingPhoto ? View.VISIBLE : View.INVISIBLE);
        originalPhotoText.setVisibility(isTakingPhoto ? View.VISIBLE : View.INVISIBLE);
        flashLayout.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        focusView.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        confirmLayout.setVisibility(View.VISIBLE);
        confirmLayout.setClickable(false);
        confirmLayout.requestLayout();
        ObjectAnimator cancelAnimator = ObjectAnimator.ofFloat(cancelButton, "translationX", this.screenWidth / 5.0f, 0);
        cancelAnimator.setDuration(200);
        cancelAnimator.start();
        final ObjectAnimator confirmAnimator = ObjectAnimator.ofFloat(confirmButton, "translationX", -this.screenWidth / 5.0f, 0);
        confirmAnimator.setDuration(200);
        confirmAnimator.start();
        confirmAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                confirmLayout.setClickable(true);
            }
        });
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * The exit, cancel, confirm, edit and original-photo handlers check this for null before
     * calling it.
     */
    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Stops the timer, releases the record button, and clears the listener and several view
     * references. Afterwards setFocusResult, showFocusAt and handleRecordTouch do nothing, and
     * getBottomBtnTop returns 0, because each of them checks those fields for null.
     */
    public void release(){
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        captureListener = null;
        cancelButton = null;
        confirmButton = null;
        exitButton = null;
        focusView = null;
        switchButton = null;

        if (recordButton != null){
            recordButton.release();
        }
        recordButton = null;
    }

    /**
     * Receives taps from the control buttons. onFlashModeChanged gets one of the FLASH_MODES
     * values 0, 1 or 3, and setIsOriginalPhoto gets the toggle's new state.
     */
    public interface ButtonListener {
        void onExit();
        void onFlashModeChanged(int flashMode);
        void onSwitchCamera();
        void onEdit();
        void setIsOriginalPhoto(boolean isOriginalPhoto);
        void onCancel();
        void onConfirm();
    }

    /**
     * Used in both directions: the record button reports to this layout through it, and this
     * layout relays the same events to the outer listener.
     */
    public interface CaptureListener {
        void onTakePhoto();
        void onRecordStart();
        void onRecordFinished(boolean tooShort);
    }
}
