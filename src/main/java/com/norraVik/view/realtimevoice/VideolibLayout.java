/*
 * Hosts a remote GL video view and a local camera surface in one container: one fills it and the
 * other is a small tile, first placed near the top-right corner. Dragging the tile moves it within
 * the screen bounds. A click on the tile swaps which view fills and which floats, then tells the
 * callback; a click on the full view only tells the callback. The floatingView field is the shared
 * state that decides which view the touch, click and visibility paths treat as the tile.
 */
package com.norraVik.view.realtimevoice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;

public class VideolibLayout extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {

    private GLSurfaceView remoteView;
    private SurfaceView cameraView;
    private SurfaceView floatingView;
    private RelativeLayout containerLayout;
    /**
     * Becomes true once a move passes the 5-pixel threshold and is returned from onTouch, so a
     * drag consumes its events and does not also fire a click.
     */
    private boolean dragged = false;
    /**
     * Last raw screen position of the pointer, set on ACTION_DOWN and after each accepted move
     * step.
     */
    private float lastRawX = 0,lastRawY = 0;
    /**
     * Tile size in dp; setupFloatView recomputes the width from the height so the tile keeps the
     * screen's aspect ratio.
     */
    private float floatWidth = 90.f,floatHeight = 120.f;
    private int screenWidth,screenHeight;
    private RelativeLayout.LayoutParams floatLayoutParams,fullLayoutParams;
    private LayoutCallback callback;
    public VideolibLayout(Context context) {
        super(context);
        initViews(context);
    }

    public VideolibLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideolibLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    private void initViews(Context context){
        inflate(context,R.layout.videolib_layout,this);
        remoteView = (GLSurfaceView) findViewById(R.id.remoteView);
        cameraView = (SurfaceView) findViewById(R.id.cameraView);
        containerLayout = (RelativeLayout) findViewById(R.id.layoutContainer);
        // The media-overlay z-order makes the camera surface draw above the remote GL surface.
        cameraView.setZOrderMediaOverlay(true);
        remoteView.setOnTouchListener(this);
        cameraView.setOnTouchListener(this);
        remoteView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        setupFloatView();
    }
    private void setupFloatView(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Example: on a 1080x1920 screen, 1080*120/1920 = 67.5, floored to 67 dp, giving a 67x120
        // dp tile.
        floatWidth = (float) Math.floor(screenWidth*floatHeight/screenHeight);
        // Converts dp to pixels with the display density, truncated to int.
        int actualFloatWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,floatWidth,metrics);
        int actualFloatHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,floatHeight,metrics);
        floatLayoutParams = new RelativeLayout.LayoutParams(actualFloatWidth,actualFloatHeight);
        cameraView.setLayoutParams(floatLayoutParams);
        // swapViews reuses this and the tile params, handing each to whichever view takes that
        // role.
        fullLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Places the tile 10 pixels in from the right and top edges, all in pixels.
        cameraView.setX(screenWidth-floatLayoutParams.width-10);
        cameraView.setY(10);
        floatingView = cameraView;
    }
    public void setCallBack(LayoutCallback callback){
        this.callback = callback;
    }

    public void setCameraVisible(boolean visible){
        updateVisibility(cameraView,visible,true);
    }
    public void setRemoteVisible(boolean visible){
        // The camera flag is passed as true here, so hiding the remote view always shows the
        // camera; setCameraVisible likewise always shows the remote view.
        updateVisibility(remoteView,true,visible);
    }
    public GLSurfaceView getRemoteView(){
        return remoteView;
    }
    public SurfaceView getCameraView(){
        return cameraView;
    }
    // Exchanges the floating view and the full-size view, keeping the floating position
    private void swapViews(){
        SurfaceView inFloat,inControlBar;
        if(floatingView == remoteView){
            inFloat = cameraView;
            inControlBar = remoteView;
        }
        else{
            inFloat = remoteView;
            inControlBar = cameraView;
        }
        // The tile position is read from the view about to go full-size, so the new tile appears
        // where the old one was.
        float x = inControlBar.getX(),y = inControlBar.getY();
        // The views are detached, their z-order flags are set, and they are re-added full view
        // first and tile last, so the tile is drawn on top.
        containerLayout.removeAllViews();
        inControlBar.setX(0);
        inControlBar.setY(0);
        inControlBar.setZOrderMediaOverlay(false);
        inControlBar.setLayoutParams(fullLayoutParams);
        inFloat.setX(x);
        inFloat.setY(y);
        inFloat.setZOrderMediaOverlay(true);
        inFloat.setLayoutParams(floatLayoutParams);
        containerLayout.addView(inControlBar);
        containerLayout.addView(inFloat);
        floatingView = inFloat;
    }

    private void updateVisibility(final SurfaceView view,final boolean cameraVisiable,final boolean remoteVisiable){
        post(new Runnable() {
            @Override
            public void run() {
                // A view that is floating is swapped to full size before its visibility changes.
                if(view == floatingView)
                    swapViews();
                Logger2.debug("VIDEO_CALL","VideolibLayout(run) : cameraVisible=" + cameraVisiable);
                cameraView.setVisibility(cameraVisiable ? View.VISIBLE : View.GONE);
                remoteView.setVisibility(remoteVisiable ? View.VISIBLE : View.GONE);
            }
        });
    }
    // Drags the floating view within the screen bounds
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the tile drags; a touch on the other view resets dragged and returns false, so its
        // click still fires.
        if(v == floatingView) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Delta is old minus new, so subtracting it from the view position makes the
                    // view follow the finger.
                    float deltaX = lastRawX - event.getRawX();
                    float deltaY = lastRawY - event.getRawY();
                    double deltaDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    // Smaller moves leave the last position unchanged, so jitter adds up until it
                    // passes 5 pixels and a tap still counts as a click.
                    if (deltaDistance > 5.0) {
                        float targetY = v.getY() - deltaY;
                        float targetX = v.getX() - deltaX;
                        // Clamps the target so the whole tile stays within screenWidth by
                        // screenHeight.
                        if (targetY < 0) targetY = 0;
                        else if (targetY > screenHeight - v.getHeight())
                            targetY = screenHeight - v.getHeight();
                        if (targetX < 0) targetX = 0;
                        else if (targetX > screenWidth - v.getWidth())
                            targetX = screenWidth - v.getWidth();
                        // A zero-duration animator set applies x and y together at once.
                        ObjectAnimator posYAnim = ObjectAnimator.ofFloat(v, "y", v.getY(), targetY);
                        ObjectAnimator posXAnim = ObjectAnimator.ofFloat(v, "x", v.getX(), targetX);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(posXAnim, posYAnim);
                        animatorSet.setDuration(0);
                        animatorSet.start();
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        dragged = true;
                    }
                    break;
            }
        }
        else dragged = false;
        // Stays true through ACTION_UP after a drag, which keeps onClick from running.
        return dragged;
    }

    @Override
    public void onClick(View v) {
        // After swapViews, floatingView already refers to the other view when onFloatClick runs.
        if(v == floatingView){
            swapViews();
            if(callback != null)
                callback.onFloatClick();
        }
        else if(callback != null)
            callback.onMainClick();
    }
    public interface LayoutCallback{
        void onMainClick();
        void onFloatClick();
    }
}
