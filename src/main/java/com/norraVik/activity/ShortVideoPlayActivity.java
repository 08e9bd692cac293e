/*
 * Plays a short video full screen. canFinishCreate sets the fullscreen and keep-screen-on window
 * flags, creates the play view, and returns whether the intent carried both a video path and an
 * image path. While the video is playing, volume up and down key events are consumed. onStart also
 * hides the system bars according to API level, and getKeyId exposes the key id read from the
 * extras.
 */
package com.norraVik.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.norraVik.activity.base.BaseActivityProxy;
import com.norraVik.misc.Logger2;
import com.norraVik.view.ShortVideoPlayView;

/**
 * 小视频的全屏播放界面
 */
public class ShortVideoPlayActivity extends BaseActivityProxy {

    /**
     * The field is assigned in canFinishCreate, and the key handlers test it for null before
     * asking whether playback is running.
     */
    private ShortVideoPlayView videoPlayView = null;
    
    /**
     * The field holds -1 until extras are read and keeps that value when the intent has no bundle.
     * A bundle without "key_id" sets it to 0, because getInt defaults to 0.
     */
    private int keyId = -1;
    
    @Override protected boolean canFinishCreate(Bundle savedInstanceState) {
        // Release is on from the start, so the player is freed as soon as it is switched out.
        this.setReleaseOnSwitchOut(true);

        // 隐藏状态栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep-screen-on stops the display from sleeping while the video runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.videoPlayView = ShortVideoPlayView.create(this);
        // The view is set as current before the extras are read, because registerMessageHandlers
        // calls initParams on it.
        this.setCurrentView(this.videoPlayView);

        // The boolean from the extra check is what canFinishCreate returns to the base class.
        return this.registerMessageHandlers();
    }

    @Override protected void initViews() {

    }

    private boolean registerMessageHandlers() {
        // The method returns true only when extras exist and both paths are non-empty, and only
        // then is initParams called. Missing "video_duration" and "is_mute_play" extras default to
        // 0 and false.
        boolean result = false;
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // keyId is stored even when a path is empty, so getKeyId can report it although the
            // view was never initialised.
            this.keyId = bundle.getInt("key_id");
            String  videoFilePath = bundle.getString("video_path");
            String  imageFilePath = bundle.getString("image_path");
            if (!TextUtils.isEmpty(videoFilePath) && !TextUtils.isEmpty(imageFilePath)) {
                this.videoPlayView.initParams(videoFilePath, imageFilePath, keyId, bundle.getLong("video_duration"), bundle.getBoolean("is_mute_play"));
                result = true;
            }
        }
        
        return result;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        //将 点击 音量+/- 组件的 事件拦截,让音量+/-不起作用
        boolean result;
        // Volume keys are swallowed only while the video is playing. Returning true marks the
        // event handled, while paused or finished playback lets the keys through to the base
        // handler.
        if (null != this.videoPlayView && this.videoPlayView.isPlaying() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            Logger2.info("shortVideo", "ShortVideoPlayActivity(onKeyDown) : ");
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        //将 点击 音量+/- 组件的 事件拦截,让音量+/-不起作用
        boolean result;
        // The condition matches onKeyDown, so a volume press during playback is consumed on both
        // its down and up events.
        if (null != this.videoPlayView && this.videoPlayView.isPlaying() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            Logger2.info("shortVideo", "ShortVideoPlayActivity(onKeyUp) : ");
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override protected void onStart() {
        super.onStart();

        // API 19 and later get sticky immersive mode, which hides the status and navigation bars
        // and lays content out behind them. API 16 to 18 only hides the status bar, and older
        // versions rely on the window fullscreen flag alone. This runs in every onStart, so the
        // flags are applied again whenever the activity returns to the foreground.
        if(Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }else if (Build.VERSION.SDK_INT >= 16){
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }

    public int getKeyId() {
        return this.keyId;
    }
}

// end of file
