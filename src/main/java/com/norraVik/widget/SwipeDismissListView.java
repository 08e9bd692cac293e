/*
 * Lets the user swipe a list row sideways to remove it. Touch handling runs from down through move
 * to up or cancel, and these steps share downX and downY, swipingView, velocityTracker and
 * isSwiping. Once a horizontal drag passes the touch slop, the list is sent a cancel and the row
 * follows the finger while it fades. On release, the row is either slid off and collapsed, with an
 * optional confirm dialog before the collapse, or animated back into place. The callback receives
 * the position minus headSize, and the context must be a BaseActivity because the constructor
 * casts it.
 */
package com.norraVik.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.newDialog.CommonDialog;

public class SwipeDismissListView extends ListView {


    /**
     * Hosts the confirm dialog; it is taken from the constructor's context.
     */
    private BaseActivity activity = null;
    /**
     * 动画时间
     */
    private long animDuration = 150;

    public void setOnDismissCallback(DismissCallback callback) {
        mDismissCallback = callback;
    }
    public void setOnIsAbleSwipeCallback(IsAbleSwipeCallback isAbleSwipeCallback) {
        this.isAbleSwipeCallback = isAbleSwipeCallback;
    }
    public SwipeDismissListView(Context context) {
        this(context, null);
    }

    public SwipeDismissListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDismissListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (BaseActivity) context;
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        // A fling only counts as a dismiss above eight times the system's minimum fling velocity.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity()*8;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Number of leading positions that can never be swiped; it is also subtracted from the
     * position reported to the dismiss callback.
     */
    private int headSize = 0;

    public void setHeadSize(int head) {
        this.headSize = head;
    }

    public int getHeadSize() {
        return this.headSize;
    }

    /**
     * 非空时删除前先弹出确认对话框
     */
    private String dialogTitle = "";

    public void setDialogTitle(String title){
        this.dialogTitle = title;
    }

    /**
     * 判断该位置的Item是否可以滑动删除
     */
    private IsAbleSwipeCallback isAbleSwipeCallback = null;

    /**
     * Down, up and cancel only update the swipe state and still let ListView handle the event; for
     * a move, onTouchMove decides both the handling and the return value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel();
                break;
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event);
        }
        return super.onTouchEvent(event);
    }

    private VelocityTracker velocityTracker;
    private int swipingViewWidth;
    private int downPosition;
    private float downX;
    private float downY;
    private boolean isSwiping;
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private View swipingView;
    private DismissCallback mDismissCallback;

    private void onTouchDown(MotionEvent e) {
        downX = e.getX();
        downY = e.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        // Invalid positions, header rows and rows vetoed by the callback return before a tracker
        // is obtained, and the null tracker makes move and up behave as a plain ListView.
        if (downPosition == AdapterView.INVALID_POSITION || downPosition < this.headSize || (isAbleSwipeCallback != null && !isAbleSwipeCallback.isAbleSwipe(downPosition))) {
            return;
        }
        // Child indexes are relative to the first visible row: if downPosition is 12 and
        // getFirstVisiblePosition is 10, the row is child 2.
        swipingView = getChildAt(downPosition - getFirstVisiblePosition());
        if (null != swipingView)
            swipingViewWidth = swipingView.getWidth();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
    }

    private boolean onTouchMove(MotionEvent e) {
        boolean not_compute = true;
        if (null == velocityTracker || null == swipingView) {
            return super.onTouchEvent(e);
        }
        velocityTracker.addMovement(e);
        float x = e.getX() - downX;
        float y = e.getY() - downY;
        // A swipe starts when the horizontal drag exceeds the slop while the vertical drag stays
        // within it; with a slop of 8, dx 10 and dy 3 qualify. Once set, isSwiping holds until up
        // or cancel.
        if (Math.abs(x) > mSlop && Math.abs(y) < mSlop) {
            isSwiping = true;
            // 如果滑动触发则首先把事件转换成cancel丢给listView
            MotionEvent cancel = MotionEvent.obtain(e);
            int action = MotionEvent.ACTION_CANCEL
                    | (e.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            cancel.setAction(action);
            super.onTouchEvent(cancel);
        }
        if (isSwiping) {
            // Alpha falls twice as fast as the drag: with width 400, x 100 gives 0.5, and any drag
            // of 200 or more gives 0.
            com.nineoldandroids.view.ViewHelper.setTranslationX(swipingView, x);
            com.nineoldandroids.view.ViewHelper.setAlpha(swipingView,
                    Math.max(0, Math.min(1, 1 - 2 * Math.abs(x) / swipingViewWidth)));
        } else {
            not_compute = super.onTouchEvent(e);
        }

        // Returns true while swiping so the move is consumed; otherwise it returns ListView's own
        // result.
        return not_compute;
    }

    private void onTouchUp(MotionEvent e) {
        boolean dismiss = false;
        boolean dismissRight;

        if (isSwiping && null != velocityTracker && swipingView != null) {
            float x = e.getX() - downX;
            // Velocities are in pixels per second. A dismiss needs either a drag of more than half
            // the width (width 400 and x -250 dismiss to the left) or a mostly horizontal fling
            // between the minimum and maximum speeds.
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = Math.abs(velocityTracker.getXVelocity());
            float velocityY = Math.abs(velocityTracker.getYVelocity());
            if (2 * Math.abs(x) > swipingViewWidth) {
                dismiss = true;
                dismissRight = x > 0;
            } else if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity
                    && velocityY < velocityX) {
                dismiss = true;
                dismissRight = velocityTracker.getXVelocity() > 0;
            } else {
                dismissRight = false;
            }
            // The row and position are copied for the async listeners, because swipingView is
            // cleared right away for the next gesture.
            final View view = swipingView;
            final int position = downPosition;
            swipingView = null;
            if (dismiss) {
                // Slides the row a full width off in the swipe direction and fades it out before
                // the removal step.
                com.nineoldandroids.view.ViewPropertyAnimator
                        .animate(view)
                        .translationX(dismissRight ? (float) swipingViewWidth : -swipingViewWidth)
                        .alpha(0.0F).setDuration(animDuration)
                        .setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                // An empty title removes the row at once; otherwise removal waits
                                // for the confirm button, and cancel animates the row back.
                                if (TextUtils.isEmpty(dialogTitle)) {
                                    dismissItem(view, position);
                                } else {
                                    new CommonDialog.CommonDialogBuilder(
                                            activity)
                                            .setGravity(0)
                                            .setTitle(dialogTitle)
                                            .setConfirmButton(new CommonDialog.OnButtonClickListener() {

                                                @Override
                                                public boolean onButtonClick(CommonDialog cDialog) {
                                                    dismissItem(view, position);
                                                    return true;
                                                }
                                            })
                                            .setCancelButton(new CommonDialog.OnButtonClickListener() {
                                                @Override
                                                public boolean onButtonClick(CommonDialog dialog) {
                                                    com.nineoldandroids.view.ViewPropertyAnimator
                                                            .animate(view).translationX(0.0F).alpha(1.0F)
                                                            .setDuration(animDuration).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
                                                    return true;
                                                }
                                            }).show();
                                }
                            }
                        });
            } else {
                // Not dismissed: the row springs back to its rest position and full opacity.
                com.nineoldandroids.view.ViewPropertyAnimator.animate(view).translationX(0.0F).alpha(1.0F).setDuration(animDuration)
                        .setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
            }
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            isSwiping = false;
        } else {
            // Taps and gestures that never became a swipe only release the tracker.
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            swipingView = null;
        }
    }

    /**
     * An interrupted gesture returns a partly dragged row to rest and resets all swipe state.
     */
    private void onTouchCancel() {
        if (null != swipingView) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(swipingView).translationX(0.0F).alpha(1.0F).setDuration(animDuration)
                    .setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
        }
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swipingView = null;
        isSwiping = false;
    }

    /**
     * Collapses the row's height from its current value to 0 over animDuration (for example 120 px
     * to 0 in 150 ms), then notifies the callback and restores alpha, translation and height so
     * the same view can show another row.
     */
    private void dismissItem(final View view, final int position) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator
                .ofInt(new int[]{originalHeight, 0}).setDuration(animDuration);
        animator.start();
        animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                // Header rows are never reported, and the index excludes them: with headSize 1,
                // position 5 is reported as 4.
                if (mDismissCallback != null && headSize <= position) {
                    mDismissCallback.onDismiss(position - headSize);
                }
                com.nineoldandroids.view.ViewHelper.setAlpha(view, 1);
                com.nineoldandroids.view.ViewHelper.setTranslationX(view, 0);
                final ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = originalHeight;
                view.setLayoutParams(lp);
            }
        });
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animator) {

                lp.height = (Integer) animator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
    }

    /**
     * Receives the data index of a removed row, after its collapse animation.
     */
    public interface DismissCallback {
        public void onDismiss(int position);
    }

    /**
     * Returns false to block swiping on a given list position, headers included.
     */
    public interface IsAbleSwipeCallback {
        public boolean isAbleSwipe(int position);
    }
}
