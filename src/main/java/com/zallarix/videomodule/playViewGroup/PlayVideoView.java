/*
 * Shows a recorded video inside a RelativeLayout, switching between a player surface and a cover
 * image, and drives play, pause, seek and control hiding from one state field, mState (0 playing,
 * 1 paused, 2 cover, 3 unavailable). setVideoParams has to run before the controls do anything: it
 * stores the paths and duration, passes the path to the player and tries playVideo(0), falling
 * back to the cover. Starting playback launches a background thread that posts a message to
 * mHandler every 500 ms, and the handler callback hides idle controls and moves the seek bar and
 * time label. Seek bar drags pause playback and then replay from the chosen percentage of
 * mDuration. The RecordStateListener callbacks reset the view to the cover, refresh the duration
 * or show an error toast, and release stops the ticking thread and drops the handler and listener.
 */
package com.zallarix.videomodule.playViewGroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.videomodule.R2;
import com.zallarix.videomodule.base.ShortVideoRecorder;
import com.zallarix.videomodule.camera.AnimationHelper;
import com.zallarix.videomodule.camera.CompletionListener;
import com.zallarix.videomodule.camera.LogUtil;
import com.zallarix.videomodule.camera.RecordStateListener;
import com.zallarix.videomodule.camera.VideoUtils;
import com.zallarix.videomodule.player.SystemVideoPlayer;

/**
 * 视频播放View
 */

public class PlayVideoView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, RecordStateListener {

    private Context mContext = null;                        // 上下文

    private ImageView mBackButton = null;                   // 左上角返回按钮
    private RelativeLayout mVideoContainer = null;          // 视频播放布局

    private ImageView mPhotoView = null;                    // 图片展示View
    private RoundProgressBar mPlayButton = null;            // 播放按钮

    private View mCustomView = null;                        // 自定义View
    private View mBottomView = null;                        // 底部视频栏

    private SeekBar mSeekBar = null;                        // 视频进度条
    private ImageView mPlayIcon = null;                     // 视频Play图标
    private TextView mEndTimeView = null;                   // 结尾时间
    private TextView mCurrentTimeView = null;               // 当前播放时间

    private Handler mHandler = null;                        // 定时Handler
    private volatile Thread mProgressThread = null;         // 进度显示线程
    private String mVideoPath = null;                       // 视频路径
    private String mImagePath = null;                       // 封面图片路径

    /**
     * Starting at 3 makes the play click listener ignore taps until setVideoParams has run;
     * updatePlayUI maps each value to what is visible.
     */
    private int mState = 3;                                 // 播放状态 0:播放中 1:暂停 2:显示封面 3:不可用
    /**
     * Total length used for the end-time label and for converting between seek bar percent and
     * play position; set by setVideoParams and replaced by onRecordStop when the player reports a
     * positive value.
     */
    private long mDuration = 0;                             // 视频时间长
    private boolean mIsButtonVisible = false;               // 底部View是否显示

    private ShortVideoRecorder mPlayer = null;              // 播放接口
    private CompletionListener mListener = null;            // 返回按钮回调
    /**
     * Set to true only by onRecordStart; while it is true, playVideo calls setZoomLevel and
     * resumeVideo restarts from 0, instead of using requestFocus or resumeRecord.
     */
    private boolean mIsPlayFinish = false;                  // 播放是否完成
    /**
     * Written on the UI thread by startProgressThread, release and onRecordStart, and read by the
     * progress thread's loop, so it is volatile.
     */
    private volatile boolean mIsThreadRunning = false;      // 需要启用线程

    private int mPlayMode = 0;                              // 播放模式

    /**
     * 构造函数
     * @param context
     */
    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The attributes are read before initView because initView picks the player from
        // mPlayMode; the array is recycled only after both init calls.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R2.styleable.PlayVideoView, 0, 0);
        mPlayMode = a.getInt(R2.styleable.PlayVideoView_video_play_mode, 0);

        initView();
        initListeners();

        a.recycle();
    }

    /**
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public PlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // mCustomView is this PlayVideoView and its click listener receives taps anywhere a child
        // does not take them.
        mCustomView = inflate(mContext, R2.layout.custom_play_video, this);

        mBackButton = (ImageView) findViewById(R2.id.iv_back);
        mVideoContainer = (RelativeLayout) findViewById(R2.id.sv_play);

        // Mode 0 (the ijkplayer one, which is not built) and mode 1 both use SystemVideoPlayer. Any
        // other value leaves mPlayer null and throws below.
        switch (mPlayMode) {
            case 0:
            case 1:
                mPlayer = new SystemVideoPlayer(mContext,mVideoContainer,this);
                break;

            default:
                break;
        }

        if (mPlayer == null) {
            throw new IllegalArgumentException("  PlayMode  error !!!");
        }

        mPhotoView = (ImageView) findViewById(R2.id.iv_photo);
        mPlayButton = (RoundProgressBar) findViewById(R2.id.btn_play);

        mBottomView = findViewById(R2.id.bottom_bar);
        mPlayIcon = (ImageView) mBottomView.findViewById(R2.id.app_video_play);
        mCurrentTimeView = (TextView) mBottomView.findViewById(R2.id.tv_current_time);

        mSeekBar = (SeekBar) mBottomView.findViewById(R2.id.app_video_seekBar);
        mEndTimeView = (TextView) mBottomView.findViewById(R2.id.tv_end_time);

        // Fills the secondary track to 100, the default SeekBar maximum, so the whole bar shows as
        // loaded.
        mSeekBar.setSecondaryProgress(100);

        mHandler = new Handler(new Handler.Callback() {

            // Counts 500 ms ticks while the controls are visible and the player's isRecording is
            // true, and resets on any tick where either is false. From 0, six ticks raise it to 6
            // and the seventh hides the bar and back button, after about 3.5 s of such ticks.
            private long bottomShowTime = 0;

            @Override
            public boolean handleMessage(Message msg) {

                // 底部栏显示一段时间后隐藏
                if (mPlayer.isRecording() && mBottomView.getVisibility() == View.VISIBLE) {
                    LogUtil.logInfo("SHORT_VIDEO", "PlayShortVideoView(handleMessage) : mBottomViewShowTime=" +
                            bottomShowTime);

                    if (bottomShowTime > 5) {
                        bottomShowTime = 0;
                        mIsButtonVisible = false;
                        mBottomView.setVisibility(View.GONE);
                        mBackButton.setVisibility(View.GONE);
                    } else {
                        bottomShowTime++;
                    }
                } else {
                    bottomShowTime = 0;
                }

                // The value from getDuration is passed in as the position; updateProgress ignores
                // it unless mState is 0, so the paused and cover states keep their last seek bar
                // value.
                int duration = mPlayer.getDuration();
                updateProgress(duration);
                return false;
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });

        // 播放/暂停点击事件
        OnClickListener playClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logInfo("SHORT_VIDEO", "PlayVideoView(onClick) : state=" + mState);

                // State 3 means there is no usable video yet, so both buttons do nothing. Pausing
                // needs the bottom icon, because the round button is hidden while the state is 0;
                // a tap on either button in state 1 or 2 resumes.
                if (mState == 3) {
                    LogUtil.logInfo("SHORT_VIDEO", "PlayShortVideoView(onClick) : state error");
                } else if (mState == 0 && v.getId() == R2.id.app_video_play) {
                    // 暂停
                    pauseVideo();
                } else if (mState == 1 || mState == 2) {
                    // 播放
                    resumeVideo();
                }
            }
        };
        mPlayIcon.setOnClickListener(playClickListener);
        mPlayButton.setOnClickListener(playClickListener);

        mSeekBar.setOnSeekBarChangeListener(this);

        // 设置隐藏按钮
        mCustomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the wanted visibility and fades both controls in or out; the handler's
                // auto-hide also clears this flag, so the next tap shows them again.
                mIsButtonVisible = !mIsButtonVisible;
                LogUtil.logInfo("SHORT_VIDEO", "PlayShortVideoView(onClick) : mIsButtonVisible=" +
                        mIsButtonVisible);
                updateControlsVisibility();
            }
        });
    }

    // 进度条线程
    private void startProgressThread() {
        // Both checks must pass, so a second play while the thread is ticking starts nothing;
        // release and onRecordStart clear both, so the next play starts a fresh thread.
        if (mProgressThread == null && !mIsThreadRunning) {
            mIsThreadRunning = true;

            // Comparing mProgressThread with this lets an old thread stop once the field is
            // cleared, even if a newer thread has already set the flag back to true.
            mProgressThread = new Thread() {
                @Override
                public void run() {
                    while (mIsThreadRunning && mProgressThread == this) {
                        // Posts message 0 every 500 ms until mIsThreadRunning turns false or this
                        // thread is no longer the current one. Once mHandler is null, nothing is posted.
                        SystemClock.sleep(500);
                        Handler handler = mHandler;
                        if (handler != null && mProgressThread == this) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            };

            mProgressThread.start();
        }
    }

    /**
     * 播放视频
     * @param position  播放视频位置
     * @return  是否成功
     */
    private boolean playVideo(int position) {
        boolean isPlayed = false;

        // A missing video file leaves the state and UI unchanged and returns false; setVideoParams
        // uses that result to fall back to the cover.
        if (VideoUtils.isFileExists(mVideoPath)) {
            LogUtil.logInfo("SHORT_VIDEO", "PlayVideoView(playVideo) 2: position=" + position +
                    ",mIsPlayFinish=" + mIsPlayFinish);

            // After a completed run, the player is restarted through setZoomLevel with the
            // position; otherwise requestFocus receives the position.
            if (mIsPlayFinish) {
                mPlayer.setZoomLevel(position);
            } else {
                mPlayer.requestFocus(position);
            }

            mIsPlayFinish = false;
            // The state must be 0 before updatePlayUI runs, so that the surface shows and the
            // round button hides.
            mState = 0;

            // 启动线程
            startProgressThread();

            // 更新UI
            updatePlayUI();
            isPlayed = true;
        }

        return isPlayed;
    }

    /**
     * 恢复播放
     * @return  是否成功
     */
    private boolean resumeVideo() {
        boolean isResume = false;
        LogUtil.logInfo("SHORT_VIDEO", "PlayShortVideoView(resumeVideo) : ");

        if (VideoUtils.isFileExists(mVideoPath)) {
            LogUtil.logInfo("SHORT_VIDEO", "PlayShortVideoView(resumeVideo) : mIsPlayFinish=" +
                    mIsPlayFinish);

            // After completion, playback restarts from 0, and the controls that onRecordStart
            // faded in are faded out again.
            if (mIsPlayFinish) {
                mPlayer.setZoomLevel(0);
                mIsButtonVisible = false;
                updateControlsVisibility();
            } else {
                mPlayer.resumeRecord();
            }

            mIsPlayFinish = false;
            mState = 0;

            // 启动线程
            startProgressThread();

            // 更改UI
            updatePlayUI();
            isResume = true;
        }

        return isResume;
    }

    /**
     * 暂停播放
     */
    public void pauseVideo() {
        LogUtil.logInfo("SHORT_VIDEO", "PlayShortVideoView(stopPlayVideo) : mState=" + mState);

        // Only a playing video with an existing file is paused; any other state leaves everything
        // as it is, so a second call does nothing.
        if (mState == 0 && VideoUtils.isFileExists(mVideoPath)) {
            mState = 1;
            mPlayer.pauseRecord();
            updatePlayUI();
        }
    }

    /**
     * 播放封面
     */
    private void showVideoImage() {
        LogUtil.logInfo("SHORT_VIDEO", "PlayVideoView(showVideoImage) : isExist=" +
                VideoUtils.isFileExists(mImagePath));

        // A missing image keeps the previous bitmap, but the state still becomes 2, so the photo
        // view and round button show.
        if (VideoUtils.isFileExists(mImagePath)) {
            Bitmap bitmap = VideoUtils.decodeImage(mImagePath);
            mPhotoView.setImageBitmap(bitmap);
        }

        mState = 2;
        updatePlayUI();
    }

    /**
     * 根据状态更新UI
     */
    private void updatePlayUI() {
        LogUtil.logInfo("SHORT_VIDEO", "PlayVideoView(changePlayUI) : mState=" +
                mState);

        // The surface shows for states 0 and 1 and the photo for 2 and 3; the round button hides
        // only in state 0, and the bottom icon shows pause in state 0 and play otherwise.
        boolean isShow = mState == 0
                || mState == 1;

        mVideoContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mPhotoView.setVisibility(isShow ? View.GONE : View.VISIBLE);

        isShow = mState == 0;
        mPlayButton.setVisibility(isShow ? View.GONE : View.VISIBLE);

        updatePlayIcon(isShow);
    }

    /**
     * 显示或隐藏底部栏和返回按钮
     */
    private void updateControlsVisibility() {
        LogUtil.logInfo("SHORT_VIDEO", "PlayShortVideoView(ShowPlayBtnUI) : mContext=" + mContext +
                ",mBottomView=" + mBottomView + ",mIsButtonVisible=" + mIsButtonVisible);

        if (mIsButtonVisible) {
            AnimationHelper.fadeIn(mContext, mBottomView, null);
            AnimationHelper.fadeIn(mContext, mBackButton, null);
        } else {
            AnimationHelper.fadeOut(mContext, mBottomView, null);
            AnimationHelper.fadeOut(mContext, mBackButton, null);
        }
    }

    /**
     * 更新播放图标
     */
    private void updatePlayIcon(boolean isShow) {
        int resId = isShow ? R2.drawable.short_video_btn_pause : R2.drawable.short_video_btn_play;
        mPlayIcon.setImageResource(resId);
    }

    /** Whether the video is playing now (state 0); paused, cover and unavailable are not. */
    public boolean isPlaying() {
        return mState == 0;
    }

    /**
     * 设置视频参数
     * @param path          视频路径
     * @param imgPath       封面图片路径
     * @param duration      时长
     * @param listener      回调
     */
    public void setVideoParams(String path,String imgPath, long duration, CompletionListener listener) {
        // Both paths are required, and an empty string fails the same way null does.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(imgPath)) {
            throw new IllegalArgumentException("initParams path == null !!!");
        }

        mVideoPath = path;
        mImagePath = imgPath;
        mDuration = duration;
        mListener = listener;

        mCurrentTimeView.setText(VideoUtils.formatDuration(0));
        // The end label shows the duration after it passes through millisToSeconds and is
        // multiplied back by 1000.
        mEndTimeView.setText(VideoUtils.formatDuration(VideoUtils.millisToSeconds((int)duration) * 1000));

        mPlayer.setOutputPath(mVideoPath);

        if (!VideoUtils.isFileExists(mVideoPath)) {
            // A missing file sets the round button to 5 percent, which switches it from the play
            // hint to the pie display.
            mPlayButton.setProgress(5);
        }

        boolean isPlayed = playVideo(0);

        if (!isPlayed) {
            // showVideoImage then sets the state to 2, so the view ends in the cover state.
            mState = 3;
            showVideoImage();
        }
    }

    /**
     * 重新Resume 播放器
     */
    public void onResume() {
        mPlayer.requestFocus();
    }

    /**
     * onPause时调用
     */
    public void onPause() {
        mPlayer.abandonFocus();
    }

    /**
     * 设置进度
     */
    public void setProcess(int progress) {
        if (mPlayButton != null) {
            mPlayButton.setProgress(progress);
        }
    }

    /**
     * 重启播放
     */
    public void restartVideo() {
        if (mPlayButton == null) {
            return;
        }

        if (VideoUtils.isFileExists(mVideoPath)) {
            mPlayer.setOutputPath(mVideoPath);
            // Returns the round button to its play hint before playing again from 0.
            mPlayButton.resetProgress();
            playVideo(0);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clearing the flag and the field ends the loop after its current 500 ms sleep; with
        // mHandler null, no further tick is posted even if the loop wakes first.
        mIsThreadRunning = false;

        if (mProgressThread != null) {
            mProgressThread = null;
        }

        mHandler = null;
        mListener = null;
        mPlayer.switchCamera();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long total = mDuration;
            // Only user drags update the time label, which shows a percent of mDuration: 20000 at
            // 25 gives 5000.
            int currentProgress = (int) ((total * progress) / 100);

            String position = VideoUtils.formatDuration(currentProgress);
            mCurrentTimeView.setText(position);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses only if the video is playing; onStopTrackingTouch then decides where to play
        // from.
        pauseVideo();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 根据进度计算播放位置
        long duration = (int) mDuration;
        // A drag to the end is pulled back by 1000 so playback does not start at the very end:
        // mDuration 20000 at 100 percent gives 20000, then 19000.
        long position = (duration * seekBar.getProgress()) / 100;

        if (position + 1000 > mDuration) {
            position -= 1000;
        }

        LogUtil.logInfo("SHORT_VIDEO", "PlayVideoView(onStopTrackingTouch) : position=" +
                position + ",duration=" + mDuration);

        // Zero or negative positions start nothing: progress 0, or a video of 800 at 100 percent,
        // which becomes -200, leaves the player paused.
        if (position > 0) {
            mIsPlayFinish = false;

            playVideo((int) position);

            // If the file exists, playVideo has set the state to 0, so updateProgress now moves
            // the bar and label to the chosen position.
            updateProgress(position);
        }
    }

    /**
     * 更新SeekBar显示的位置
     * @param position  当前播放位置
     */
    private void updateProgress(long position) {
        // 播放过程中才更新
        if (mState == 0) {

            if (mSeekBar != null && mDuration > 0) {
                // Converts the position to a percent of mDuration, so 5000 of 20000 gives 25; it
                // is skipped when mDuration is 0, which keeps the division from failing.
                long duration = position * 100 / mDuration;
                mSeekBar.setProgress((int) duration);
            }

            // 更新当前时间
            mCurrentTimeView.setText(VideoUtils.formatDuration(position));
        }
    }

    @Override
    public void onRecordStart() {
        LogUtil.logInfo("SHORT_VIDEO", "PlayVideoView(onCompletion) : ");

        // Returns to the cover, stops the ticking thread, rewinds the bar and label, and shows the
        // controls; mIsPlayFinish makes the next play restart through setZoomLevel.
        showVideoImage();

        mState = 2;
        mIsThreadRunning = false;
        mProgressThread = null;

        mSeekBar.setProgress(0);
        mPlayer.pauseRecord();

        mIsPlayFinish = true;
        mCurrentTimeView.setText(VideoUtils.formatDuration(0));
        mIsButtonVisible = true;

        updateControlsVisibility();
    }

    @Override
    public void onRecordStop() {
        // Only a positive value replaces mDuration; otherwise the value from setVideoParams is
        // kept.
        if (mPlayer.getProgress() > 0) {
            mDuration = mPlayer.getProgress();
            mEndTimeView.setText(VideoUtils.formatDuration(VideoUtils.millisToSeconds((int)mDuration) * 1000));
        }
    }

    @Override
    public void onRecordError() {

    }

    @Override
    public void onSizeChanged(int state, int extra) {
        // Only logs and shows a short retry toast; the state and the thread are unchanged.
        LogUtil.logError("SHORT_VIDEO", "PlayShortVideoView(onError) : state=" + state
                + ",extra=" +extra);
        Toast.makeText(mContext, mContext.getResources().getString(R2.string.video_play_exception_please_retry),
                Toast.LENGTH_SHORT).show();
    }
}
