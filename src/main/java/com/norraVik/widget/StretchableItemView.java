/*
 * Turns a two-child RelativeLayout into an expandable section: clicks on the first child toggle
 * the second child between hidden and a fixed height. The animated path grows or shrinks the
 * body's layout height over 100 ms and commits the expanded flag only when the animation ends,
 * while the immediate path applies it at once. A non-null expandAnimator marks a change in flight,
 * and setExpanded needs the body that onFinishInflate assigns.
 */
package com.norraVik.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zallarix.iminc.AppAttrs;
import com.norraVik.misc.Logger2;

public class StretchableItemView extends RelativeLayout {
    private int expandedHeight;
    private boolean expanded;
    private ValueAnimator expandAnimator;
    private View header;
    private View body;
    private ExpandCallback expandCallback;

    public StretchableItemView(Context context) {
        this(context, null);
    }

    public StretchableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StretchableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.StretchableItemView,
                defStyleAttr, 0);

        // Attribute 0 is the body's full height in pixels; if it is left at 0, onFinishInflate
        // returns early and the view never becomes expandable.
        expandedHeight = array.getDimensionPixelSize(0, 0);
        expanded = array.getBoolean(1, false);

        array.recycle();
    }

    public void setExpandCallback(ExpandCallback expandCallback) {
        this.expandCallback = expandCallback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Header and body stay null unless there are exactly two children and a nonzero height, so
        // no click handling is bound in that case.
        if (expandedHeight == 0 || getChildCount() != 2) {
            return;
        }

        header = this.getChildAt(0);
        body = this.getChildAt(1);

        // init the expanded state
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);

        // bind the onClick listener
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks that arrive while an animation runs are dropped, because expanded still
                // holds the old state until the animation ends.
                if (expandAnimator == null) {
                    Logger2.wtf("debugTest", "StretchableItemView,onClick, " + expanded);

                    if(expandCallback != null)
                        expandCallback.onExpandRequest(!expanded);
                    setExpanded(!expanded, true);
                }
            }
        });
    }

    public void setExpanded(final boolean expanded, boolean animated){
        if(animated){

            // Expanding animates the height upward from 0 and collapsing animates it downward;
            // with expandedHeight 200, expanding runs 0 to 200.
            if(expanded) {
                expandAnimator = ValueAnimator.ofInt(0, expandedHeight);
            }
            else{
                expandAnimator = ValueAnimator.ofInt(expandedHeight, 0);
            }

            expandAnimator.setDuration(100);
            expandAnimator.setInterpolator(new LinearInterpolator());
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int value = (int)animation.getAnimatedValue();
                    // Each frame writes the value into the body's layout height and requests a
                    // layout so the parent resizes with it.
                    body.getLayoutParams().height = value;
                    requestLayout();
                }
            });

            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    StretchableItemView.this.expanded = expanded;
                    body.setVisibility(StretchableItemView.this.expanded ? VISIBLE : GONE);
                    expandAnimator = null;

                    if(expandCallback != null)
                        expandCallback.onExpandChanged(StretchableItemView.this.expanded);
                }
            });

            // The body must be visible for either direction to be seen; the end listener hides it
            // again after a collapse.
            body.setVisibility(VISIBLE);
            expandAnimator.start();
        }
        else{

            if(expanded){
                if(expandAnimator != null){
                    // On Android, cancel also runs the end listener above, which applies the
                    // cancelled animation's target and callback before this branch sets the
                    // requested state.
                    expandAnimator.cancel();;
                    expandAnimator = null;
                }
                // A finished collapse leaves the height at 0, so the full height is restored
                // before the body is shown.
                body.getLayoutParams().height = expandedHeight;
                body.setVisibility(VISIBLE);
                requestLayout();
                this.expanded = true;
            }
            else{
                if(expandAnimator != null){
                    expandAnimator.cancel();;
                    expandAnimator = null;
                }
                body.setVisibility(GONE);
                this.expanded = false;
            }
        }
    }


    /**
     * onExpandRequest fires on a header click with the requested state; onExpandChanged fires when
     * an animated change finishes, with the committed state.
     */
    public static interface ExpandCallback{

        public void onExpandChanged(boolean currentState);
        public void onExpandRequest(boolean requestState);
    }

}
