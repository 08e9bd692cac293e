/*
 * Wraps a Button so that it shows a seconds countdown and stays disabled until the count reaches
 * zero, then shows its idle text again. A background LoopThread counts passes and posts an empty
 * message to a Handler. The Handler's callback lowers remainingSeconds and redraws the button on
 * the handler's thread. stopCountdown stops the thread and drops queued messages, and refreshText
 * calls it itself when the count runs out.
 */
package com.norraVik.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.norraVik.misc.LoopThread;

/**
 * 带倒计时效果的Button
 */
public class CountdownButton {

    private Button button = null;

    private int remainingSeconds = 0;

    private String idleText = null;
    private String countdownSuffix = null;

    // 用于控制文字更新的计时器
    private LoopThread timer = null;
    /**
     * Built with the constructor that takes no Looper, so it is bound to the Looper of the
     * constructing thread; the object must be created on the UI thread for the callback to touch
     * the button.
     */
    private Handler handler = null;
    /**
     * Counts timer passes between messages; the timer thread and stopCountdown both write it.
     */
    private int tickCount = 0;

    private int textColor = 0;

    public CountdownButton(Button button, String idleText, String countdownSuffix, int textColor)
    {
        this.button = button;
        this.idleText = idleText;
        this.countdownSuffix = countdownSuffix;
        this.textColor = textColor;

        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                remainingSeconds--;
                // The clamp keeps a message that arrives after zero from showing a negative count.
                if(remainingSeconds < 0) {
                    remainingSeconds = 0;
                }
                refreshText();

                return true;
            }
        });
    }

    public Button getButton()
    {
        return this.button;
    }

    public void setClickListener(View.OnClickListener listener)
    {
        this.button.setOnClickListener(listener);
    }

    private void refreshText()
    {
        if (this.button == null) {

            return;
        }

        // Any value below 1, including a start of 0 or a negative start, ends the countdown at
        // once and re-enables the button.
        if(this.remainingSeconds < 1) {

            this.stopCountdown();
            this.button.setEnabled(true);
            this.button.setText(this.idleText);
        }
        else {

            this.button.setEnabled(false);
            // With remainingSeconds 60 and suffix "s", the button reads "60s".
            this.button.setText(this.remainingSeconds + this.countdownSuffix);
        }

        this.button.setTextColor(this.textColor);
    }

    public void startCountdown(int startSecond)
    {
        this.remainingSeconds = startSecond;

        this.refreshText();

        // If a countdown is already running, its timer is kept and only remainingSeconds is reset,
        // so calling this again restarts the count without a second thread.
        if (startSecond > 0 && this.timer == null) {

            this.timer = new LoopThread(false) {
                @Override
                protected void onThreadStart()
                {
                }

                @Override
                protected boolean runTask()
                {
                    // Passes that find 0 to 19 only count up; the pass that finds 20 sends the
                    // message and resets, so one message goes out every 21 passes of the loop.
                    if (tickCount < 20) {

                        CountdownButton.this.tickCount++;
                    }
                    else {

                        handler.sendEmptyMessage(0);
                        tickCount = 0;
                    }

                    return true;
                }

                @Override
                protected void onThreadFinish()
                {
                }
            };

            this.timer.setLoopDelay(50);
            this.timer.start();
        }
    }

    public void stopCountdown()
    {
        if (this.timer != null) {

            this.timer.stop();

            if (this.handler != null) {

                // Dropping pending messages keeps ticks queued before the stop from lowering a
                // later countdown.
                this.handler.removeCallbacksAndMessages(null);
            }

            this.timer = null;
            // Reset so that the next countdown's first message waits a full 21 passes.
            tickCount = 0;
        }
    }
}
