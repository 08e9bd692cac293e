/*
 * Turns touch events into pixel scroll distances for a ScrollerListener. Finger drags are reported
 * straight from onTouchEvent, while flings and startScroll run a Scroller that ScrollHandler polls
 * by reposting a message until it finishes. A finished MSG_FLING run reports onScrollEnd and
 * starts a MSG_STOP run, whose end reports onScrollStop; the scrolling flag makes onScrollStart
 * and onScrollStop fire once per pass.
 */
package com.norraVik.widget.DateTimePicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

/**
 * Turns finger moves and flings into pixel deltas for onScroll. Animations are driven by a
 * Handler loop that reposts itself until the Scroller finishes.
 */
class WheelScroller {

    /**
     * The handler reposts the code it received, so the code tells which phase a running animation
     * belongs to.
     */
    private final int MSG_FLING = 0;
    private final int MSG_STOP = 1;


    public interface ScrollerListener
    {
        void onScrollStart();//开始滑动

        void onScroll(int distance);//滑动

        void onScrollStop();//完全停止

        void onScrollEnd();//滑动结束
    }
    private ScrollerListener listener;
    private Context context;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastY;
    private float lastTouchY;
    private boolean scrolling;

    WheelScroller(Context context, ScrollerListener listener)
    {
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
        {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
            {
                return true;
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
            {
                // The fling starts at y 0 with negated velocity and no bounds; since the handler
                // reports lastY minus currY, a downward fling (positive velocityY) gives positive
                // distances, the same sign as a downward drag.
                lastY = 0;
                scroller.fling(0, lastY, 0,
                        (int)-velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                sendMessage(MSG_FLING);
                return true;
            }
        };

        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }
    /**
     * The running animation is stopped before the Scroller is replaced; the handler reads the
     * field on every tick, so it picks up the new one.
     */
    public void setInterpolator(Interpolator interpolator)
    {
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    public void startScroll(int distance, int time)
    {
        scroller.forceFinished(true);
        lastY = 0;
        // A time of 0 falls back to 400 ms.
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        sendMessage(MSG_FLING);
        notifyScrollStart();
    }

    public void stopScroll()
    {
        scroller.forceFinished(true);
    }
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops any animation and pending ticks, so the wheel halts under
                // the finger.
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is truncated to whole pixels, and lastTouchY only moves when at
                // least one pixel is reported, so slow sub-pixel moves add up instead of being
                // lost.
                int distance = (int)(event.getY() - lastTouchY);
                if(distance != 0)
                {
                    notifyScrollStart();
                    listener.onScroll(distance);
                    lastTouchY = event.getY();
                }
                break;
        }
        // An ACTION_UP the detector does not consume, meaning no fling, ends the scroll at once; a
        // fling ends later from the handler.
        if(!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
        {
            notifyScrollEnd();
        }
        return true;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the WheelScroller
     * alive; once it is gone the queue is cleared.
     */
    static class ScrollHandler extends Handler
	{

		private WeakReference<WheelScroller> owner;
		ScrollHandler(WheelScroller owner)
		{
			super();
			this.owner = new WeakReference<>(owner);
		}
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
			WheelScroller ws = owner.get();
			if(ws != null)
			{
				ws.scroller.computeScrollOffset();
				int currY = ws.scroller.getCurrY();
				int delta = ws.lastY - currY;
				ws.lastY = currY;
				if(delta != 0)
				{
					ws.listener.onScroll(delta);
				}
				//是否结束状态
				if(Math.abs(currY-ws.scroller.getFinalY()) < 1)	ws.scroller.forceFinished(true);
				if(!ws.scroller.isFinished())
				{
					ws.handler.sendEmptyMessage(msg.what);
				}
				else if(msg.what == ws.MSG_FLING)
				{
					ws.notifyScrollEnd();
				}
				else
				{
					ws.notifyScrollStop();
				}
			}
			else
			{
				removeCallbacksAndMessages(null);
			}
        }
    }

    /**
     * Field initializers run before the constructor body, so the handler exists before any message
     * can be sent.
     */
    private ScrollHandler handler = new ScrollHandler(this);

    private void sendMessage(int msgToSend)
    {
        // Pending ticks are removed first, so only one polling loop runs at a time.
        cancelMessages();
        handler.sendEmptyMessage(msgToSend);
    }

    private void cancelMessages()
    {
        handler.removeMessages(MSG_FLING);
        handler.removeMessages(MSG_STOP);
    }

    private void notifyScrollEnd()
    {
    	listener.onScrollEnd();
        // onScrollEnd runs before the MSG_STOP pass is queued; if the listener starts a new scroll
        // there, its ticks are replaced by MSG_STOP ones, and that animation ends with
        // onScrollStop.
        sendMessage(MSG_STOP);
    }
    private void notifyScrollStart()
    {
    	if(!scrolling)
    	{
    		scrolling = true;
    		listener.onScrollStart();
    	}
    }
    private void notifyScrollStop()
    {
    	if(scrolling)
    	{
    		listener.onScrollStop();
    		scrolling = false;
    	}
    }
}
