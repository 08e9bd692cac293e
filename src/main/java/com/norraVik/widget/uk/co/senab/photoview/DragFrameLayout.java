package com.norraVik.widget.uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout of a full-screen preview that the user drags down to close: the content follows the
 * finger (shrinking with the distance when drag scale is on) and a release past a third of the
 * height ends the drag; a shorter drag springs back.
 */
public class DragFrameLayout extends FrameLayout {

    public interface DragListener {
        /** Whether a vertical drag that starts on this child may move the layout. */
        boolean canDrag(View target);

        void onDragStart();

        void onDragEnd();
    }

    private final int touchSlop;
    private DragListener listener;
    private boolean dragScale;
    private boolean dragging;
    private float downX;
    private float downY;

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public void setDragScale(boolean dragScale) {
        this.dragScale = dragScale;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View content = content();
                if (ev.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(ev.getX() - downX) * 2
                        && content != null && listener != null && listener.canDrag(content)) {
                    dragging = true;
                    listener.onDragStart();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!dragging || content == null) {
            return super.onTouchEvent(ev);
        }
        float dy = Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(ev.getX() - downX);
                content.setTranslationY(dy);
                if (dragScale) {
                    float scale = Math.max(0.5f, 1 - dy / getHeight());
                    content.setScaleX(scale);
                    content.setScaleY(scale);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (dy > getHeight() / 3f && listener != null) {
                    listener.onDragEnd();
                } else {
                    content.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).start();
                }
                return true;
            default:
                return true;
        }
    }
}
