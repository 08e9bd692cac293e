/*
 * Hosts a camera capture screen that takes photos and short clips, built as a RelativeLayout. The
 * constructor reads the record mode and duration limits from XML attributes, inflates the layout,
 * and connects a CaptureLayout, a SystemMediaRecorder and a SystemVideoPlayer to this view's
 * callbacks. Touches, button callbacks and recorder callbacks move cameraState between idle,
 * recording and stopping, and move viewType between CAMERA, COVER (a finished clip) and PREVIEW (a
 * still photo). Results leave through handleResult to the RecordEventListener given to
 * setCameraListener. Recorder callbacks post their work to a main-looper Handler before they touch
 * views or state, and callers drive the lifecycle through onResume, onPause and release.
 */
package com.zallarix.videomodule.recordViewGroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallarix.videomodule.R2;
import com.zallarix.videomodule.base.ShortVideoRecorder;
import com.zallarix.videomodule.base.VideoRecorderBase;
import com.zallarix.videomodule.camera.DialogHelper;
import com.zallarix.videomodule.camera.LogUtil;
import com.zallarix.videomodule.camera.RecordEventListener;
import com.zallarix.videomodule.camera.RecordStateListener;
import com.zallarix.videomodule.camera.VideoEventListener;
import com.zallarix.videomodule.camera.VideoUtils;
import com.zallarix.videomodule.cover.CoverView;
import com.zallarix.videomodule.player.SystemVideoPlayer;
import com.zallarix.videomodule.recorder.SystemMediaRecorder;

import java.io.File;

public class RecordVideoView extends RelativeLayout implements View.OnTouchListener,
    VideoEventListener, CaptureLayout.CaptureListener, CaptureLayout.ButtonListener {
  private Context context = null;
  /**
   * Receives saved photos and finished clips. While it is null, handleResult reports nothing and
   * also leaves cameraState unchanged. onConfirm, onExit and onResume call it directly, so it must
   * be set first.
   */
  private RecordEventListener cameraListener = null;

  /**
   * The SystemVideoPlayer built in initRecorder. It is given the clip path once a recording is
   * long enough, and release sets it to null.
   */
  private ShortVideoRecorder recorder = null;
  /**
   * Built from recordMode in initRecorder. Only MEDIA_RECORDER produces one, and any other mode
   * makes initRecorder throw.
   */
  private VideoRecorderBase recorderMode = null;

  /**
   * Shows the captured bitmap while viewType is PREVIEW.
   */
  private CoverView previewLayout = null;
  private CaptureLayout captureLayout;

  /**
   * Parent view shared by the player, the cover view and the recorder.
   */
  private RelativeLayout videoContainer;

  private OrientationListener orientationListener;

  /**
   * Pinch distance at the previous zoom event. handleZoom compares each new distance with it to
   * tell spreading from pinching.
   */
  private float lastPinchDistance = 0f;
  /**
   * True from onRecordFinished until its posted runnable runs. onError and onRecordStart read it to
   * tell whether a stop is still on its way.
   */
  private boolean stopCamera = false;
  private boolean originalPhoto = false;//原始图片
  /**
   * Last coarse orientation applied to the buttons, held as an ExifInterface constant.
   * OrientationListener reads and updates it, and release resets it.
   */
  private int orientation = ExifInterface.ORIENTATION_NORMAL;

  /**
   * Tells handleResult what to save. The value is kept in pendingType.
   */
  private final static int TYPE_PHOTO = 0;
  private final static int TYPE_VIDEO = 1;

  private static final class CameraState {
    static final int STATE_IDLE = 0;
    static final int STATE_MEDIA_STOPPING = 1;
    static final int STATE_RECORDING = 2;
  }

  /**
   * Selects which surface setRecordUI makes visible. Touch input is handled only in CAMERA.
   */
  private static final class ViewType {
    static final int COVER = 0;
    static final int PREVIEW = 1;
    static final int CAMERA = 2;
  }

  private static final class RecordMode {
    static final int RECORDER = 0;
    static final int MEDIA_RECORDER = 1;
  }

  /**
   * Set by onBitmapReady, written to the thumb path when a photo is confirmed, and recycled by
   * release.
   */
  private Bitmap photo = null;

  private int recordMode = RecordMode.RECORDER;
  /**
   * State machine: IDLE goes to RECORDING (onTakePhoto, onRecordStart). RECORDING goes to
   * MEDIA_STOPPING (onBitmapReady, or onError with a long enough clip). It returns to IDLE via
   * handleResult with isFinish false, a too-short clip, or code 256. onConfirm and onEdit
   * act only in MEDIA_STOPPING.
   */
  private int cameraState = CameraState.STATE_IDLE;//这个变量非常重要，切记小心使用！！！
  /**
   * Set to PHOTO by onBitmapReady or to VIDEO by onError. onCancel, onConfirm and onEdit read it
   * to choose which result to handle.
   */
  private int pendingType = TYPE_PHOTO;//类型控制

  /**
   * onError discards a clip whose duration is less than or equal to this. With 1000, a clip of
   * exactly 1000 ms is still discarded.
   */
  private int minDuration = 1000;//最小录制时间(毫秒)
  private int viewType = ViewType.CAMERA;//当前画面类型


  /**
   * initView must run before initRecorder, because initRecorder uses the captureLayout and
   * videoContainer that initView looks up. setProgress comes after both, once captureLayout
   * exists.
   */
  public RecordVideoView(Context context, AttributeSet attrs){
    super(context, attrs);

    this.context = context;

    TypedArray tArray = (context.getTheme().obtainStyledAttributes(attrs, R2.styleable.RecordVideoView,
        0, 0));

    // The RECORDER mode's recorder (the com.zallarix.record MP4 encoder) is not built, so the
    // system MediaRecorder is the default.
    recordMode = tArray.getInt(R2.styleable.RecordVideoView_video_record_mode, RecordMode.MEDIA_RECORDER);
    minDuration = tArray.getInt(R2.styleable.RecordVideoView_video_record_min, 1 * 1000);
    // maxDuration and pressDuration are not kept in fields. They only go to
    // captureLayout.setProgress.
    int maxDuration = tArray.getInt(R2.styleable.RecordVideoView_video_record_max, 10 * 1000);
    int pressDuration = tArray.getInt(R2.styleable.RecordVideoView_video_press_duration, 500);

    initView();


    initRecorder();

    captureLayout.setProgress(maxDuration, pressDuration);

    // Recycled only after every attribute has been read, since the TypedArray must not be used
    // after recycle.
    tArray.recycle();
  }

  /**
   * Leaves every view and recorder field unset. Only the two-argument constructor inflates the
   * layout and builds the recorders.
   */
  public RecordVideoView(Context context, AttributeSet attrs, int
      defStyleAttr){
    super(context, attrs, defStyleAttr);
  }

  private void initView(){
    //初始化View
    setWillNotDraw(false);
    this.setBackgroundColor(Color.TRANSPARENT);
    // Inflates with this view as the attached parent, so the two findViewById lookups below search
    // the inflated children.
    LayoutInflater.from(context).inflate(R2.layout.camera_and_video_view, this, true);
    captureLayout = (CaptureLayout) this.findViewById(R2.id.captureLy);
    videoContainer = (RelativeLayout)this.findViewById(R2.id.videoRl);

    orientationListener = new OrientationListener(context, SensorManager
        .SENSOR_DELAY_NORMAL);
    // Some devices report no usable sensor. In that case the buttons never rotate and orientation
    // stays NORMAL.
    if( orientationListener.canDetectOrientation() ){
      orientationListener.enable();
    }else{
      LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(initData) :Can't detect " +
                    "orientation ");
    }
  }

  private void initRecorder(){
    cameraState = CameraState.STATE_IDLE;

    // The view handles its own touches, and onTouch consumes every event.
    setOnTouchListener(this);

    captureLayout.setButtonListener(this);
    captureLayout.setCaptureListener(this);

    recorder = new SystemVideoPlayer(context, videoContainer, playerListener);
    previewLayout = new CoverView(context, videoContainer);

    switch( recordMode ){
      case RecordMode.MEDIA_RECORDER:
        recorderMode = new SystemMediaRecorder(context, videoContainer, this);
        break;
    }
    if( recorderMode == null ){
      throw new IllegalArgumentException(" RecorderMode error !!!");
    }
    // Starts in the CAMERA view, then calls stopPreview on the new recorder.
    setRecordUI(ViewType.CAMERA);
    recorderMode.stopPreview();
  }

  /**
   * Each of the three components receives VISIBLE or GONE: the recorder when type is CAMERA, the
   * player when type is COVER, and the cover view when type is PREVIEW.
   */
  private void setRecordUI(int type){
    viewType = type;
    recorderMode.setCameraFacing(viewType == ViewType.CAMERA
        ? View.VISIBLE : View.GONE);
    recorder.setFrameRate(viewType == ViewType.COVER
        ? View.VISIBLE : View.GONE);
    previewLayout.setVisibility(type == ViewType.PREVIEW
        ? View.VISIBLE : View.GONE);
    invalidate();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event){
    // Outside CAMERA, and after release has cleared captureLayout, events are swallowed without
    // any action.
    if( viewType != ViewType.CAMERA || captureLayout == null ){
      return true;
    }
    if( event != null ){
      if( event.getPointerCount() == 1 ){
        // CaptureLayout gets the first chance at a single-finger touch, using raw screen
        // coordinates. Only touches it declines go on to zoom or setVideoSize.
        if( !captureLayout.handleRecordTouch(event.getAction(),
            event.getRawX(), event.getRawY()) ){
          if( cameraState == CameraState.STATE_RECORDING ){
            if( isInBottomArea(event) ){
              handleZoom(event);
            }
          }else{
            recorderMode.setVideoSize((int) event.getRawX(), (int) event.getRawY());
          }
        }
      }else if( event.getPointerCount() == 2 ){
        if( cameraState == CameraState.STATE_RECORDING ){
          captureLayout.handleRecordTouch(event.getAction(), event.getX(0),
              event.getY(0));
          recorderMode.setVideoSize((int) event.getX(1), (int) event.getY(1));
        }else{
          handleZoom(event);
        }
      }
    }
    return true;
  }

  private void handleZoom(MotionEvent event){
    // Masking drops the pointer index, so a second finger landing is seen as ACTION_POINTER_DOWN.
    // A growing distance calls setMuted(true) and a shrinking one calls setMuted(false), and an
    // equal distance changes nothing. For example, a baseline of 100 and a move to 120 calls
    // setMuted(true) and stores 120.
    switch( event.getAction() & MotionEvent.ACTION_MASK ){
      case MotionEvent.ACTION_POINTER_DOWN:
        // A single finger never produces this action, so its first MOVE is compared against
        // whatever distance was stored before.
        lastPinchDistance = getPinchDistance(event);
        break;
      case MotionEvent.ACTION_MOVE:
        float newDist = getPinchDistance(event);
        if( newDist > lastPinchDistance ){
          recorderMode.setMuted(true);
        }else if( newDist < lastPinchDistance ){
          recorderMode.setMuted(false);
        }
        lastPinchDistance = newDist;
        break;
    }
  }

  private boolean isInBottomArea(MotionEvent event){
    // True when the raw Y is no greater than getBottomBtnTop. Because screen Y grows downward,
    // that is the top edge of the bottom buttons or anything above it.
    return (captureLayout != null && event.getRawY() <= captureLayout
        .getBottomBtnTop());
  }

  /**
   * Two pointers give the straight-line distance between them, so (0,0) and (30,40) give 50. One
   * pointer gives getBottomBtnTop minus its view-relative Y, so dragging upward increases the
   * value. Any other count gives 0.
   */
  private float getPinchDistance(MotionEvent event){
    float x;
    float y;
    if( event.getPointerCount() == 2 ){
      x = event.getX(0) - event.getX(1);
      y = event.getY(0) - event.getY(1);
      return (float) Math.sqrt(x * x + y * y);
    }else if( event.getPointerCount() == 1 ){
      return captureLayout.getBottomBtnTop() - event.getY(0);
    }
    return 0;
  }


  /**
   * 视频录制监听接口
   */
  public void setCameraListener(RecordEventListener listener){
    cameraListener = listener;
  }

  public void saveRecordFiles(String videoDir, String fileBaseName,
                              String imageName, String thumbDir){
    // Prunes the thumbnail directory before the new paths are handed to the recorder.
    deleteOldFiles(thumbDir);
    recorderMode.setPaths(videoDir, fileBaseName, imageName, thumbDir);
  }

  /**
   * 目录中文件超过30个时，按修改时间降序排序后删除第30个之后的文件
   */
  private void deleteOldFiles(String filePath){
    File dir = new File(filePath);
    if( !dir.isDirectory() ){
      return;
    }
    File[] files = dir.listFiles();
    // A directory with 30 or fewer entries is left untouched.
    if( files.length <= 30 ){
      return;
    }
    // Compares every pair and swaps when files[i] is newer than files[j]. This ends in descending
    // lastModified order, newest first, with n*n comparisons.
    for( int i = 0; i < files.length; i++ ){
      for( int j = 0; j < files.length; j++ ){
        if( files[i].lastModified() > files[j].lastModified() ){
          File oldFile = files[i];
          files[i] = files[j];
          files[j] = oldFile;
        }
      }
    }
    // Indices 0..29 hold the 30 newest files, so everything older is removed. For example, 35
    // files means the 5 oldest are deleted.
    for( int x = 30; x < files.length; x++ ){
      files[x].delete();
    }
  }

  /**
   * A confirmed photo is written to the thumb path and then reported through onSaved. A cancelled
   * photo needs no cleanup here. A confirmed video reports its path, size and rotation, and a
   * cancelled video has both its video and audio files deleted.
   */
  private void handleResult(int type, boolean confirm, boolean isFinish){
    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(handlerPictureOrVideo) : " +
        "mCameraListener=" + cameraListener + ",type=" + type + ",confirm=" + confirm);
    if( cameraListener != null ){
      switch( type ){
        case TYPE_PHOTO:
          if( confirm ){
            if( recorderMode == null ){
              // This early return, and the one for video, skips the state reset at the end.
              return;
            }
            VideoUtils.saveBitmap(photo, recorderMode.getThumbPath());
            cameraListener.onSaved(recorderMode.getThumbPath(), isFinish, originalPhoto);
          }
          break;

        case TYPE_VIDEO:
          if( recorderMode == null ){
            return;
          }
          if( confirm ){
            cameraListener.onFinish(recorderMode.getVideoPath(), recorderMode
                .getVideoWidth(), recorderMode.getVideoHeight(), recorderMode.getRotation());
          }else{
            VideoUtils.deleteFile(recorderMode.getVideoPath());
            VideoUtils.deleteFile(recorderMode.getAudioPath());
          }
          break;
      }
      // onEdit passes isFinish true, which keeps MEDIA_STOPPING so that confirm and edit still act
      // afterwards. Every other caller returns the view to IDLE.
      if( !isFinish ){
        cameraState = CameraState.STATE_IDLE;
      }
    }
  }

  public void onResume(){
    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(onResume) : type=" +
        viewType);
    switch( viewType ){
      case ViewType.COVER:
        // A clip file missing on resume is reported to the user and to the listener. requestFocus
        // still runs afterwards.
        if( !VideoUtils.isFileExists(recorderMode.getVideoPath()) ){
          showToast(R2.string.video_recorder_exception_please_retry);
          cameraListener.onStart();
        }
        recorder.requestFocus();
        break;

      case ViewType.PREVIEW:
        if( photo == null ){
          showToast(R2.string.video_recorder_exception_please_retry);
          cameraListener.onStart();
        }
        previewLayout.onResume();
        break;

      case ViewType.CAMERA:
        recorderMode.reset();
        break;
    }
  }

  public void onPause(){
    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(onPause) : type=" +
        viewType);
    recorder.abandonFocus();
    previewLayout.onPause();

    // A recording in progress is ended and its button reset. Otherwise only the recorder's focus
    // is abandoned.
    if( cameraState == CameraState.STATE_RECORDING ){
      captureLayout.resetRecordButton();
      recorderMode.finishRecord();
    }else{
      recorderMode.abandonFocus();
    }
  }


  /**
   * Each component is released and set to null. onResume, onPause and onCancel use recorderMode
   * directly, so they must not be called after this returns.
   */
  public void release(){
    if( recorder != null ){
      recorder.switchCamera();
      recorder = null;
    }
    if( previewLayout != null ){
      previewLayout.release();
      previewLayout = null;
    }
    if( recorderMode != null ){
      recorderMode.startPreview();
      recorderMode = null;
    }
    if( photo != null ){
      photo.recycle();
      photo = null;
    }
    if( orientationListener != null ){
      orientationListener.disable();
      orientationListener = null;
    }
    // captureLayout is released here, before the field is cleared, because resetCaptureLayout
    // reads the field.
    resetCaptureLayout();
    captureLayout = null;
    orientation = ExifInterface.ORIENTATION_NORMAL;
  }

  public void resetCaptureLayout(){
    if( captureLayout != null ){
      captureLayout.release();
    }
  }

  private void showPermissionDialog(final DialogInterface.OnClickListener listener){
    // Both buttons share this handler. The positive button opens the system Settings screen, and
    // the caller's listener, when there is one, then runs for either button.
    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which){
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(showPermissionDialog) : " +
            "which=" + which);
        if( DialogInterface.BUTTON_POSITIVE == which ){
          Intent intent = new Intent(Settings.ACTION_SETTINGS);
          context.startActivity(intent);
        }
        if( listener != null ){
          listener.onClick(dialog, which);
        }
      }
    };
    DialogHelper helper = new DialogHelper(context);
    helper.setMessage(R2.string.video_recorder_fail_please_check);
    helper.setPositiveButton(R2.string.video_setting, listener1);
    helper.setNegativeButton(R2.string.video_cancel, listener1);
    helper.show(1);
  }


  /**
   * Buckets the sensor angle into four quarters and rotates the capture buttons when the quarter
   * changes.
   */
  public class OrientationListener extends OrientationEventListener{
    public OrientationListener(Context context, int rate){
      super(context, rate);
    }

    @Override
    public void onOrientationChanged(int angle){
      if( captureLayout == null ){
        return;
      }

      int tempOrientation;
      // 45–134 maps to ROTATE_270, 135–224 to ROTATE_180 and 225–314 to ROTATE_90. Everything else
      // maps to NORMAL, including 315–359, 0–44 and the API's -1 for an unknown orientation.
      if( 45 <= angle && angle < 135 ){
        tempOrientation = ExifInterface.ORIENTATION_ROTATE_270;
      }else if( 135 <= angle && angle < 225 ){
        tempOrientation = ExifInterface.ORIENTATION_ROTATE_180;
      }else if( 225 <= angle && angle < 315 ){
        tempOrientation = ExifInterface.ORIENTATION_ROTATE_90;
      }else{
        tempOrientation = ExifInterface.ORIENTATION_NORMAL;
      }

      // Covers moves between neighbouring quarters, passing the old and new angles to
      // rotateButtons. Moves between NORMAL and ROTATE_270 use 360 so the two angles differ by 90
      // rather than 270. There is no branch for ROTATE_90 to ROTATE_270, so at orientation 90 an
      // angle of 100 leaves orientation at 90.
      if( (orientation == ExifInterface.ORIENTATION_NORMAL) &&
          (tempOrientation == ExifInterface.ORIENTATION_ROTATE_90) ){
        orientation = ExifInterface.ORIENTATION_ROTATE_90;
        captureLayout.rotateButtons(0, 90);
      }else if( (orientation == ExifInterface.ORIENTATION_ROTATE_90) &&
          (tempOrientation == ExifInterface.ORIENTATION_NORMAL) ){
        orientation = ExifInterface.ORIENTATION_NORMAL;
        captureLayout.rotateButtons(90, 0);
      }else if( (orientation == ExifInterface.ORIENTATION_ROTATE_90) &&
          (tempOrientation == ExifInterface.ORIENTATION_ROTATE_180) ){
        orientation = ExifInterface.ORIENTATION_ROTATE_180;
        captureLayout.rotateButtons(90, 180);
      }else if( (orientation == ExifInterface.ORIENTATION_ROTATE_180) &&
          (tempOrientation == ExifInterface.ORIENTATION_ROTATE_90) ){
        orientation = ExifInterface.ORIENTATION_ROTATE_90;
        captureLayout.rotateButtons(180, 90);
      }else if( (orientation == ExifInterface.ORIENTATION_ROTATE_180) &&
          (tempOrientation == ExifInterface.ORIENTATION_ROTATE_270) ){
        orientation = ExifInterface
            .ORIENTATION_ROTATE_270;
        captureLayout.rotateButtons(180, 270);
      }else if( (orientation == ExifInterface.ORIENTATION_ROTATE_270) &&
          (tempOrientation == ExifInterface.ORIENTATION_ROTATE_180) ){
        orientation = ExifInterface.ORIENTATION_ROTATE_180;
        captureLayout.rotateButtons(270, 180);
      }else if( (orientation == ExifInterface.ORIENTATION_NORMAL) &&
          (tempOrientation == ExifInterface.ORIENTATION_ROTATE_270) ){
        orientation = ExifInterface
            .ORIENTATION_ROTATE_270;
        captureLayout.rotateButtons(360, 270);
      }else if( (orientation == ExifInterface.ORIENTATION_ROTATE_270) &&
          (tempOrientation == ExifInterface.ORIENTATION_NORMAL) ){
        orientation = ExifInterface.ORIENTATION_NORMAL;
        captureLayout.rotateButtons(270, 360);
      }

      // Handles the direct jump between NORMAL and ROTATE_180. It is tested against the possibly
      // updated orientation, for example NORMAL with an angle of 200 gives rotateButtons(0, 180).
      if( (orientation == ExifInterface.ORIENTATION_NORMAL) &&
          (tempOrientation == ExifInterface.ORIENTATION_ROTATE_180) ){
        orientation = ExifInterface.ORIENTATION_ROTATE_180;
        captureLayout.rotateButtons(0, 180);
      }else if( (orientation == ExifInterface.ORIENTATION_ROTATE_180) &&
          (tempOrientation == ExifInterface.ORIENTATION_NORMAL) ){
        orientation = ExifInterface.ORIENTATION_NORMAL;
        captureLayout.rotateButtons(180, 0);
      }
    }
  }

  /**
   * Callbacks of the player that plays the recorded clip back. They are kept apart from this view's
   * own CaptureListener, whose onRecordStart starts a recording.
   */
  private final RecordStateListener playerListener = new RecordStateListener() {
  @Override
  public void onRecordStart(){//播放结束
    LogUtil.logInfo("SHORT_VIDEO", "测试 RecordVideoView(onCompletion) : ");
  }

  @Override
  public void onRecordStop(){
    LogUtil.logInfo("SHORT_VIDEO", "测试 RecordVideoView(onPlayed) : ");
  }

  @Override
  public void onRecordError(){
    LogUtil.logInfo("SHORT_VIDEO", "测试 RecordVideoView(onPaused) : ");
  }

  @Override
  public void onSizeChanged(final int previewWidth, final int previewHeight){
    LogUtil.logError("SHORT_VIDEO", "测试 RecordVideoView(onError) : state=" +
        previewWidth + ",extra=" + previewHeight);
    // Posted so the toast is shown on the main looper, whichever thread the player calls back on.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run(){
        showToast(R2.string.video_recorder_exception_please_retry);
      }
    });
  }
  };

  @Override
  public void onBitmapReady(Bitmap bmp){
    // The bitmap is stored at once, but it is shown only if the posted check still finds
    // RECORDING. A bitmap that arrives after cancel or pause is kept without changing the view.
    photo = bmp;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run(){
        // onTakePhoto set RECORDING. Moving to MEDIA_STOPPING with pendingType PHOTO lets
        // onConfirm and onEdit save this bitmap.
        if( (cameraState == CameraState.STATE_RECORDING) && (recorderMode != null) ){
          pendingType = TYPE_PHOTO;
          cameraState = CameraState.STATE_MEDIA_STOPPING;
          recorderMode.switchCameraMode();
          // Re-enables the button that onTakePhoto disabled.
          captureLayout.setTypeButtonEnable(true);
          previewLayout.setBitmap(photo);
          setRecordUI(ViewType.PREVIEW);
        }
      }
    });
  }

  @Override
  public void onError(final String videoPath, final int duration){
    LogUtil.logInfo("SHORT_VIDEO", "测试 RecordVideoView(onRecordFinished) : ");
    // Runs while recording, or whenever no onRecordFinished is pending. Note it is OR, not AND.
    if( (cameraState == CameraState.STATE_RECORDING) || (!stopCamera) ){
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run(){
          // release may have run before this posted work, so every field is checked or used after
          // this guard.
          if( recorderMode == null ){
            return;
          }
          // With minDuration 1000, a clip of 800 ms returns to IDLE and has its files deleted. A
          // clip of 1500 ms moves to MEDIA_STOPPING with pendingType VIDEO and is shown in COVER.
          if( minDuration >= duration ){
            cameraState = CameraState.STATE_IDLE;
            captureLayout.showDurationTooShort();
            captureLayout.onRecordFinished(true);
            // recorderMode is non-null only when recordMode was MEDIA_RECORDER, because
            // initRecorder throws otherwise. This branch therefore always runs here.
            if( recordMode == RecordMode.MEDIA_RECORDER ){
              recorderMode.startEncode();
              recorderMode.stopPreview();
            }
            VideoUtils.deleteFile(recorderMode.getAudioPath());
            VideoUtils.deleteFile(recorderMode.getVideoPath());
          }else{
            cameraState = CameraState.STATE_MEDIA_STOPPING;
            pendingType = TYPE_VIDEO;
            captureLayout.onRecordFinished(false);
            LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(run) : mCameraState=" +
                cameraState);
            setRecordUI(ViewType.COVER);
            recorderMode.switchCameraMode();
            // The player gets the clip path before startFocus is called.
            recorder.setOutputPath(recorderMode.getVideoPath());
            recorder.startFocus();
          }
        }
      });
    }
  }

  @Override
  public void onFlashChanged(boolean hasFlash){
    // Ignored outside CAMERA and after release.
    if( captureLayout != null && viewType == ViewType.CAMERA ){
      captureLayout.setFocusResult(hasFlash);
    }
  }

  @Override
  public void onRangeChanged(int zoomCount, int totalCount){
    if( captureLayout != null && viewType == ViewType.CAMERA ){
      captureLayout.showFocusAt(zoomCount, totalCount);
    }
  }

  @Override
  public void onCountChanged(final int code){
    LogUtil.logError("SHORT_VIDEO", "RecordVideoView(onFail) : code=" + code);
    // Each code is handled on the main looper, and codes other than those listed are ignored.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run(){
        if( recorderMode == null ){
          return;
        }
        switch( code ){
          case 256:
            showPermissionDialog(null);
            // Posted again, so the reset runs in a later message after the dialog has been shown.
            // The reset returns to IDLE, stops whatever the current view is running, returns to
            // CAMERA, deletes the recorded files and resets the buttons.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run(){
                if( recorderMode == null ){
                  return;
                }
                cameraState = CameraState.STATE_IDLE;
                switch( viewType ){
                  case ViewType.CAMERA:
                    recorderMode.finishRecord();
                    break;
                  case ViewType.COVER:
                    if( (recorder != null) && (recorder.isRecording()) ){
                      recorder.releaseFocus();
                    }
                    break;
                  case ViewType.PREVIEW:
                    break;
                }
                recorderMode.stopPreview();
                setRecordUI(ViewType.CAMERA);
                VideoUtils.deleteFile(recorderMode.getAudioPath());
                VideoUtils.deleteFile(recorderMode.getVideoPath());
                if( captureLayout != null ){
                  captureLayout.resetButtons();
                }
              }
            });
            break;

          case 512:
          case 513:
            // Either button then sets the recording state and, when a listener exists, calls
            // onStart.
            showPermissionDialog(new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which){
                    captureLayout.setRecordingState();
                    if( cameraListener != null ){
                      cameraListener.onStart();
                    }
                  }
            });
            break;

          case 769:
          case 770:
            showToast(R2.string.video_recorder_exception_please_retry);
            break;
        }
      }
    });
  }


  @Override
  public void onTakePhoto(){//拍照
    // Accepted only from IDLE. Setting RECORDING here is what lets onBitmapReady accept the bitmap
    // that follows.
    if( cameraState == CameraState.STATE_IDLE ){
      cameraState = CameraState.STATE_RECORDING;
      captureLayout.setTypeButtonEnable(false);
      recorderMode.focusCamera();
    }
  }

  @Override
  public void onRecordFinished(boolean isFinish){
    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(recordEnd) :mCameraState = " +
        cameraState + ",isFinish=" + isFinish);
    // Cleared on the main thread just before finishRecord, so onError and onRecordStart arriving
    // in between see the stop as pending.
    stopCamera = true;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run(){
        stopCamera = false;
        if( recorderMode != null ){
          recorderMode.finishRecord();
        }
      }
    });
  }

  @Override
  public void onRecordStart(){
    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(recordStart) : mCameraState=" +
        cameraState + ",mIsStopCamera=" + stopCamera);
    // Starts when IDLE, or when no onRecordFinished is pending.
    if( (cameraState == CameraState.STATE_IDLE) || (!stopCamera) ){
      // Set before startRecord, so touches are routed as during recording from this point on.
      cameraState = CameraState.STATE_RECORDING;
      recorderMode.startRecord();
    }
  }

  @Override
  public void onSwitchCamera(){
    if( recorderMode == null ){
      return;
    }
    recorderMode.stopEncode();
  }

  /**
   * The value is passed straight to setZoom.
   */
  @Override
  public void onFlashModeChanged(int zoom){
    if( recorderMode != null ){
      recorderMode.setZoom(zoom);
    }
  }

  @Override
  public void onCancel(){
    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(cancel) : mViewType=" +
        viewType);
    // The current view's component is cleaned up before the return to CAMERA. handleResult with
    // confirm false then deletes a pending clip's files and resets the state to IDLE.
    switch( viewType ){
      case ViewType.COVER:
        recorder.releaseFocus();
        break;

      case ViewType.PREVIEW:
        previewLayout.clearBackground();
        break;

      case ViewType.CAMERA:
        recorderMode.startEncode();
        break;
    }

    recorderMode.stopPreview();
    setRecordUI(ViewType.CAMERA);
    handleResult(pendingType, false, false);
  }

  @Override
  public void onConfirm(){
    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(confirm) : mCameraState=" +
        cameraState);
    // MEDIA_STOPPING delivers the pending result and returns to IDLE. IDLE reports onProgress(0),
    // and RECORDING is ignored.
    if( cameraState == CameraState.STATE_MEDIA_STOPPING ){
      handleResult(pendingType, true, false);
    }else if( cameraState == CameraState.STATE_IDLE ){
      cameraListener.onProgress(0);
    }
  }

  @Override
  public void onEdit(){
    // Passing isFinish true delivers the result but keeps MEDIA_STOPPING.
    if( cameraState == CameraState.STATE_MEDIA_STOPPING ){
      handleResult(pendingType, true, true);
    }
  }

  @Override
  public void setIsOriginalPhoto(boolean isOriginal){
    // Passed on to onSaved when a photo is confirmed.
    originalPhoto = isOriginal;

  }

  @Override
  public void onExit(){
    // cameraListener must already be set, because it is called without a check.
    cameraListener.onStart();
  }

  private void showToast(int resId){
    Toast.makeText(context, context.getResources().getString(resId),
        Toast.LENGTH_SHORT).show();
  }


}
