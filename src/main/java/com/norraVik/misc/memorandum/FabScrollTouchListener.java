/*
 * Hides or shows the button from raw touch movement over a list, using FabScrollBehavior's static
 * animations. Each move is measured from the Y recorded when the gesture began. An upward drag of
 * more than 20 px hides the button, but only if the list can still scroll down. A downward drag of
 * more than 20 px shows it. The visible field tracks what this listener last asked for, not the
 * view's real state.
 */
package com.norraVik.misc.memorandum;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

//fab 随着recycler view的滚动而隐藏或显示(onTouch)
public class FabScrollTouchListener implements View.OnTouchListener {
    private boolean visible = true;
    /**
     * Set only on ACTION_DOWN or on the first move after an up, so thresholds count from the start
     * of the gesture.
     */
    private float lastY = 0;
    private boolean isMoving = false;
    private FloatingActionButton mFab = null;
    private RecyclerView mRecyclerView = null;

    public FabScrollTouchListener(final FloatingActionButton v, final RecyclerView recyclerView) {
        super();
        mFab = v;
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isMoving = true;
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if(isMoving == false){
                    isMoving = true;
                    lastY = event.getY();
                }else{
                    //移动中
                    float currY = event.getY();
                    // For example, lastY 500 and currY 470 give -30, which is below -20, so the
                    // button hides. A 10 px drift either way does nothing.
                    if((currY - lastY) < -20 && visible ){

                        if(mRecyclerView.canScrollVertically(1)){
                            // 向下滚动的动画(隐藏按钮)
                            visible = false;
                            FabScrollBehavior.hide(mFab);
                        }
                    }else if((currY - lastY) > 20 && !visible ){
                        visible = true;
                        FabScrollBehavior.show(mFab);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isMoving = false;
                break;
        }

        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
        return false;
    }
}
