package com.norraVik.widget.rtv.buttons;

/**
 * Clicks on the buttons of {@link RTVBottomButtons}.
 */
public interface RTVButtonsListener {
    void onMuteClick();

    void onMicClick();

    void onHangUpClick();

    void onRecordClick();

    void onAcceptClick();

    void onRejectClick();
}
