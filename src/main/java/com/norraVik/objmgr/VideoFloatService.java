/*
 * Runs a draggable floating window that shows a local camera preview and a remote video view, and
 * lets a bound client drive the video session. onCreate builds the window, sharing its layout
 * parameters with the real-time voice manager, and then wires the touch handling and the video
 * client listener. A bound client registers a callback and sends the call parameters through
 * onFloatUpdated, which starts the video client. Once the client connects, the listener applies
 * the stored config and restarts it. A tap stops the video and notifies the callback, and
 * onDestroy removes the window and releases the client.
 */
package com.norraVik.objmgr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.zallarix.iminc.R;
import com.zallarix.video.VideoClientManager;
import com.norraVik.core.CoService;
import com.norraVik.core.FloatListener;
import com.norraVik.misc.Logger2;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

public class VideoFloatService extends Service {
    private VideoClientManager videoService;
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Latest finger position in screen coordinates, with y shifted up by statusBarHeight.
     */
    private float rawX;
    private float rawY;
    /**
     * Finger position inside the window at touch-down, kept so that dragging moves the window
     * without it jumping under the finger.
     */
    private float viewOffsetX;
    private float viewOffsetY;
    /**
     * Fixed pixel allowance for the status bar, subtracted from every raw y so it matches window
     * coordinates.
     */
    private int statusBarHeight = 50;
    /**
     * Touch-down position, compared with the last position on release to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Set by a bound client through registerCallback. It is null until then, and taps stop nothing
     * while it is null.
     */
    private FloatListener remoteCallback;
    /**
     * Read once in initFloatView and used to snap the window to the nearer side; nothing here
     * updates it afterwards.
     */
    private int screenWidth;
    /**
     * Lets onFrameSent log only the first frame sent during the service's life.
     */
    private boolean remoteDataReceived = false;
    /**
     * Filled by onFloatUpdated and applied to the video client in onConnected.
     */
    private VideoClientManager.Config videoConfig;
    private RealTimeVoiceMgr voiceManager = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info("VIDEO_CALL","VideoFloatService(onBind) : ");
        // Each bind gets a new stub, but every stub writes to the same service fields.
        IBinder iBinder = new VideoFloatListener.Stub() {
            @Override
            public void registerCallback(FloatListener remoteCallback) throws RemoteException {
                VideoFloatService.this.remoteCallback = remoteCallback;
            }


            @Override
            public void onFloatUpdated(int userId, int targetId, String remoteIP, int remotePort) throws RemoteException {
                Logger2.info("VIDEO_CALL","VideoFloatService(setConfigParams) : targetId = "+targetId+" videoIp="+remoteIP+" videoPort="+remotePort);
                // Only the config is filled here; it is applied later in the listener's
                // onConnected. A return of -1 from startService counts as failure and is only
                // logged.
                videoConfig.targetId = targetId;
                videoConfig.userId = userId;
                videoConfig.address = remoteIP;

                boolean bindResult = videoService.startService(CoService.getInstance().getApplicationContext()) != -1;
                Logger2.info("VIDEO_CALL","VideoFloatService(setConfigParams) : bindResult = "+bindResult);
            }
            
            @Override
            public void onDismissed() throws RemoteException {
                Logger2.wtf("debugTest", "KLM VideoFloatService(unBindVideoService) : unBindVideoService");
            }
        };
        return iBinder;
    }

    @Override
    public void onCreate() {
        Logger2.info("VIDEO_CALL","VideoFloatService(onCreate) : ");
        // The order matters. The config and the voice manager must exist before initFloatView
        // reads the shared layout parameters, and initListeners needs the view and video client
        // that initFloatView creates.
        videoConfig = new VideoClientManager.Config();
        voiceManager = CoService.getInstance().getRealTimeVoiceMgr();
        initFloatView();
        initListeners();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger2.wtf("debugTest", "KLM VideoFloatService(onDestroy) : ");
        super.onDestroy();
        // The window is removed only if both it and the window manager exist. The video client is
        // then released and unbound, and both references are cleared so that later null checks
        // skip them.
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        if(videoService != null){
            videoService.release();
            videoService.unbindService();
            videoService = null;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Logger2.info("VIDEO_CALL", "VideoFloatService(unbindService) : ");
        super.unbindService(conn);
    }


    private void initListeners() {
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Touch-down stores the offset inside the window and the start position. It
                    // also resets the current position, so a tap without any move compares as
                    // equal on release.
                    case MotionEvent.ACTION_DOWN:
                        viewOffsetX = event.getX();
                        viewOffsetY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY() - statusBarHeight;
                        rawX = event.getRawX();
                        rawY = event.getRawY() - statusBarHeight;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rawX = event.getRawX();
                        rawY = event.getRawY() - statusBarHeight;
                        // The window's top-left corner follows the finger minus the stored offset.
                        // For example, a finger at raw (400, 650) that went down at (40, 30)
                        // inside the view gives x=360 and y=650-50-30=570.
                        layoutParams.x = (int) (rawX - viewOffsetX);
                        layoutParams.y = (int) (rawY - viewOffsetY);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        ViewConfiguration vc = ViewConfiguration.get(getApplicationContext());
                        int slop = vc.getScaledTouchSlop();
                        // A release that moved less than the system touch slop on both axes counts
                        // as a tap. A tap stops the video and tells the bound client, and a
                        // failing remote call is only logged.
                        if (Math.abs(rawX - downRawX) < slop && Math.abs(rawY - downRawY) < slop) {
                            try {
                                if (remoteCallback != null && videoService != null) {
                                    videoService.stop();
                                    remoteCallback.onFloatChanged();
                                }
                            } catch (RemoteException e) {
                                Logger2.error("realTimeVoice ",e);
                            }
                        }

                        // Every release, tap or drag, snaps the window to a side. With screenWidth
                        // 1080, a release at rawX 700 (past 540) sets x to 1080, and one at rawX
                        // 300 sets x to 0. The parameters are handed back to the voice manager so
                        // the next window starts there.
                        if (rawX > screenWidth / 2.0) {
                            layoutParams.x = screenWidth;
                        } else {
                            layoutParams.x = 0;
                        }
                        voiceManager.setLayoutParams(layoutParams);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;
                }
                return false;
            }
        });

        videoService.setListener(new VideoClientManager.ClientListener() {
            @Override
            public void onConnected() {
                Logger2.info("VIDEO_CALL","VideoFloatService(OnVideoServiceConnected) : ");
                // On connection the front camera is selected and the config from onFloatUpdated is
                // applied before the client restarts.
                videoService.setFrontCamera(true);
                videoService.configure(videoConfig);
                videoService.restart();
            }

            @Override
            public void onDisconnected() {
                Logger2.info("VIDEO_CALL","VideoFloatService(OnVideoServiceDisconnected) : ");
            }

            @Override
            public void onRemoteStatus(int i) {
                Logger2.error("VIDEO_CALL","VideoFloatService(PlayVideoFaild) : i = "+i);
            }

            @Override
            public void onRemoteEvent(int i) {
                Logger2.info("VIDEO_CALL","VideoFloatService(PlayVideoSuccess)");
            }

            @Override
            public void onStarted() {
                Logger2.info("VIDEO_CALL","VideoFloatService(TagertCloseVideo) : ");
            }

            @Override
            public void onRenderError(int i) {
                Logger2.error("VIDEO_CALL","VideoFloatService(OnOpenCameraFailed) : i = "+i);
            }

            @Override
            public void onBufferLevel(int i) {
                Logger2.info("VIDEO_CALL","KLM VideoFloatService(OnOpenCameraSuccess) : i = "+i);
            }

            @Override
            public void onFrameSent() {
                if(!remoteDataReceived){
                    remoteDataReceived = true;
                    Logger2.info("VIDEO_CALL","KLM VideoFloatService(OnRemoteReceiveData) : ");
                }
            }

            @Override
            public void onStatsUpdated(int i, int i1) {

            }

            @Override
            public void onSizeChanged(int i, int i1) {
                Logger2.info("VIDEO_CALL","VideoFloatService(OnStartDropFrame) : ");
            }

            @Override
            public void onNetworkEvent(int i) {
                Logger2.info("VIDEO_CALL","VideoFloatService(OnEndDropFrame) : ");
            }
        });

    }



    private void initFloatView() {
        Context context = getApplicationContext();
        // Inflated without a parent because it is added straight to the window manager below.
        floatView = LayoutInflater.from(context).inflate(R.layout.video_float_layout, null);

        GLSurfaceView remoteView = (GLSurfaceView) floatView.findViewById(R.id.remoteView);
        SurfaceView cameraView = (SurfaceView) floatView.findViewById(R.id.cameraView);
        // Places the camera preview surface above the remote GL surface inside the same window.
        cameraView.setZOrderMediaOverlay(true);

        windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        // The parameters are reused from the voice manager when it has them, so the window
        // reappears where it was last left; they are built only when absent.
        layoutParams = voiceManager.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new WindowManager.LayoutParams();
            int apiLevel = Build.VERSION.SDK_INT;
            // One manufacturer match, and API levels outside 19 to 24, use TYPE_SYSTEM_ALERT;
            // otherwise API levels 19 to 24 use TYPE_TOAST.
            if (Build.MANUFACTURER.equalsIgnoreCase("XiaoMi")) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else if(apiLevel > 18 && apiLevel < 25){
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //浮动窗口不可聚焦  
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // LEFT|TOP gravity makes x and y offsets from the top-left corner, which the drag and
            // snap arithmetic relies on.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = screenWidth - floatView.getMeasuredWidth();
            voiceManager.setLayoutParams(layoutParams);
        }

        // The shared video client receives both surfaces here, and initListeners later sets its
        // listener on this same instance.
        videoService = VideoClientManager.getInstance();
        videoService.setViews(cameraView, remoteView);
        windowManager.addView(floatView, layoutParams);
    }


}
