/*
 * Runs a draggable overlay window that shows a call duration. onCreate adds the float_layout view
 * to the WindowManager, with a window type chosen by API level, attaches the drag listener and
 * creates a UiHandler. onBind shows the view and returns a FloatManager binder whose calls only
 * post messages to that handler, so view changes never run on the binder thread. Dragging moves
 * the window, a release within touch slop is reported to the registered FloatListener as a click,
 * and every release snaps the window to the left or right edge. onDestroy removes the view.
 */
package com.norraVik.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.modifyselfhead.clipwindow.ScreenUtil;

import java.lang.ref.WeakReference;

/**
 * 悬浮窗
 * Float view service
 */

public class FloatButtonService extends Service {
    // 悬浮窗
    private WindowManager windowManager;
    // 参数布局
    private WindowManager.LayoutParams layoutParams;
    // 当前触摸的原始坐标
    private float currentRawX, currentRawY;
    // 触摸落下的原始坐标
    private float downRawX, downRawY;
    // 触摸点在视图内的坐标
    private float touchOffsetX, touchOffsetY;
    // 状态栏高度
    private int statusBarHeight;
    // 屏幕宽度
    private int screenWidth;
    // 根节点
    private LinearLayout rootLayout;
    // 浮动布局
    private LinearLayout floatLayout;
    // 通话时长控件
    private TextView callView;
    // ui操作
    private UiHandler uiHandler;
    // 点击浮动窗口的回调
    private FloatListener clickCallback;

    /**
     * Each bind shows the view again; uiHandler is already set because onCreate always runs before
     * onBind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // 显示浮窗
        uiHandler.sendEmptyMessage(UiHandler.FLOAT_VISIBLE);
        return new FloatManager.Stub() {
            // 刷新浮窗通话时长
            @Override
            public void setText(String callTime) throws RemoteException {
                // Binder calls can arrive off the main thread, so the text is posted as FLOAT_TEXT
                // with the string in obj instead of touching callView here.
                Message message = new Message();
                message.what = UiHandler.FLOAT_TEXT;
                message.obj = callTime;
                uiHandler.sendMessage(message);
            }

            // 设置监听，点击回调，关闭浮窗回调
            @Override
            public void setListener(FloatListener listener) throws RemoteException {
                // Replaces any earlier listener; null turns click callbacks off, since the touch
                // handler checks for null.
                clickCallback = listener;
            }

            // 浮窗是否可见
            @Override
            public void setVisible(boolean hintFlag) throws RemoteException {
                // true posts FLOAT_VISIBLE, and false posts FLOAT_HINT, which hides the content
                // with GONE.
                uiHandler.sendEmptyMessage(hintFlag ? UiHandler.FLOAT_VISIBLE : UiHandler.FLOAT_HINT);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info("YGD FloatButtonService(onCreate) : ");
        // setupTouchListener needs the floatLayout that initWindow inflates, so initWindow must
        // run first.
        initWindow();
        setupTouchListener();
        uiHandler = new UiHandler(this);
    }

    // startService被调用后只创建一个服务, 但每调用一次startService就调用一次onStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger2.info("YGD FloatButtonService(onDestroy)");
        super.onDestroy();
        // removeView throws IllegalArgumentException when the view is not attached, for example
        // after addView failed in initWindow, so that case is only logged.
        if (floatLayout != null && windowManager != null) {
            try {
                windowManager.removeView(floatLayout);
            } catch (IllegalArgumentException e) {
                Logger2.error("RTV remove float view failed");
            }
        }
    }

    /**
     * 浮动窗口触摸监听
     * Set touch listener
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        floatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, MOVE and UP are handled; any other action, such as CANCEL, leaves the
                // window where the last MOVE put it, without snapping.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 按下获取当前触摸位置
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY() - statusBarHeight;
                        // 更新当前位置
                        currentRawX = event.getRawX();
                        currentRawY = event.getRawY() - statusBarHeight;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // 移动中
                        currentRawX = event.getRawX();
                        currentRawY = event.getRawY() - statusBarHeight;
                        // 设置当前位置
                        layoutParams.x = (int) (currentRawX - touchOffsetX);
                        layoutParams.y = (int) (currentRawY - touchOffsetY);
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // 移动范围
                        ViewConfiguration configuration = ViewConfiguration.get(getApplicationContext());
                        // The scaled slop is in pixels for this display, matching the raw
                        // coordinates it is compared with.
                        int touchSlop = configuration.getScaledTouchSlop();
                        // 是否有效点击
                        if (Math.abs(currentRawX - downRawX) < touchSlop && Math.abs(currentRawY - downRawY) < touchSlop) {
                            try {
                                // The callback goes through Binder and may throw RemoteException,
                                // which is logged and ignored.
                                if (clickCallback != null) {
                                    clickCallback.onFloatChanged();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // 吸附到较近的屏幕边缘
                        if (currentRawX > screenWidth / 2d) {
                            layoutParams.x = screenWidth;
                        } else {
                            layoutParams.x = 0;
                        }
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // 调节后不消耗事件
                return false;
            }
        });
    }

    /**
     * init window manager
     */
    @SuppressLint("InflateParams")
    private void initWindow() {
        // 状态栏高度
        statusBarHeight = ScreenUtil.getStatusBarHeight(getApplicationContext());
        // 获取WindowManager
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // 设置layoutParams类型
        layoutParams = new WindowManager.LayoutParams();
        // 获取屏幕宽度
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        // 判断系统版本
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // API 26 and above only allow TYPE_APPLICATION_OVERLAY.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("XiaoMi")) {
            // 判断小米手机
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            // API 19 to 24 use TYPE_TOAST. API 18 and below and API 25 use TYPE_PHONE.
            if (sdkVersion > 18 && sdkVersion < 25) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        // 像素格式
        layoutParams.format = PixelFormat.RGBA_8888;
        //浮动窗口不可聚焦,非模态
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 高,宽
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 开始位置
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // With START|TOP gravity, x and y count from the top left; x starts at the screen width,
        // the same value the right-edge snap uses, and y stays 0.
        layoutParams.x = screenWidth;
        // Inflated with a null parent because the WindowManager, not a view hierarchy, holds the
        // view.
        floatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
        rootLayout = floatLayout.findViewById(R.id.ll_root);
        callView = floatLayout.findViewById(R.id.tv_float_call);
        // 添加悬浮窗布局
        try {
            // A failure is only logged; floatLayout still exists, so the listener and handler go
            // on working on a detached view.
            windowManager.addView(floatLayout, layoutParams);
        } catch (Exception e) {
            Logger2.error("RTV add float view failed");
        }
    }

    // 持有Service弱引用的UI Handler
    static class UiHandler extends Handler {
        // 消息类型
        static final int FLOAT_TEXT = 0x01;
        /**
         * FLOAT_TEXT carries the duration string in obj; FLOAT_VISIBLE and FLOAT_HINT carry
         * nothing.
         */
        static final int FLOAT_VISIBLE = 0x02;
        static final int FLOAT_HINT = 0x03;
        // 弱引用
        private WeakReference<FloatButtonService> serviceRef;

        /**
         * Created in onCreate with no Looper argument, so messages are handled on the thread that
         * ran onCreate, the main thread.
         */
        UiHandler(FloatButtonService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Service是否还存活
            FloatButtonService selfService = serviceRef.get();
            // Once the service is collected there is no view to update, so queued messages are
            // dropped instead of handled.
            if (selfService != null) {
                switch (msg.what) {
                    // 设置时长
                    case FLOAT_TEXT: {
                        selfService.callView.setText((String) msg.obj);
                        break;
                    }
                    // 展示浮窗
                    case FLOAT_VISIBLE: {
                        // Only the inner root view changes visibility; the window itself stays
                        // added.
                        selfService.rootLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    // 隐藏浮窗
                    case FLOAT_HINT: {
                        selfService.rootLayout.setVisibility(View.GONE);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                // 防止Service销毁后handler还在工作，造成内存泄漏
                removeCallbacksAndMessages(null);
            }
        }
    }
}
