/*
 * Shows a BubbleView in a popup next to an anchor view. The constructor builds and styles the
 * PopupWindow and inflates the bubble, and chained setters then configure the bubble. show() turns
 * the anchor's window rectangle into an arrow-tip point and measures the bubble. It then derives
 * the popup's top-left corner from that tip and shows the popup over the activity's content root.
 * The tip comes from the PositionCallback when one is set, otherwise from computeArrowPoint using
 * the bubble's direction.
 */
package com.norraVik.widget.bubble;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;

/**
 * 提示气泡(含动画效果的control)
 */
public class BubblePopup {
    /**
     * 宿主Activity的内容根View
     */
    private View rootContainer;
    private BaseActivity activity;
    private PopupWindow popupWindow;
    private BubbleView bubbleView;
    /**
     * 锚点View,指定popupWindow显示位置依赖的View
     */
    private View anchorView;
    /**
     * 箭头指向的控制点座标,基于窗口,用于popupWindow的坐标偏移
     */
    private Point arrowPoint;
    /**
     * Replaces computeArrowPoint in show() when non-null; both static factories set it.
     */
    private PositionCallback positionCallback;

    @SuppressLint("InflateParams")
    public BubblePopup(BaseActivity activity, @NonNull View anchorView) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(this.activity);
        this.anchorView = anchorView;
        configurePopup();
        // Serves as the parent for showAtLocation, which takes the window token from it; with
        // NO_GRAVITY the x and y there are window coordinates, the same space as the anchor
        // location read in show().
        this.rootContainer = activity.findViewById(android.R.id.content);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_default_bubble, null);
        this.bubbleView = (BubbleView) contentView.findViewById(R.id.bubble);
        this.popupWindow.setContentView(contentView);
        // A tap on the bubble closes the popup; touches outside are handled by the
        // outside-touchable setting in configurePopup.
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public BubblePopup setText(String text) {
        bubbleView.setText(text);
        return this;
    }

    /**
     * Direction codes as drawn by BubbleView.onDraw: 0 arrow on top, 1 at the bottom, 2 on the
     * left, 3 on the right.
     */
    public BubblePopup setArrowDirection(@IntRange(from = 0, to = 3) int direction) {
        bubbleView.setArrowDirection(direction);
        return this;
    }

    /**
     * The bubble clears its right margin first, so a left margin set last overrides an earlier
     * right margin.
     */
    public BubblePopup setArrowMarginLeft(int marginLeft) {
        bubbleView.setArrowMarginLeft(marginLeft);
        return this;
    }

    public BubblePopup setArrowMarginRight(int marginRight) {
        bubbleView.setArrowMarginRight(marginRight);
        return this;
    }

    public BubblePopup setPositionCallback(PositionCallback callback) {
        this.positionCallback = callback;
        return this;
    }

    public BubblePopup show() {
        Rect pointViewRect = new Rect();

        // 获取指定View在窗口中显示的位置及宽高。
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        pointViewRect.left = location[0];
        pointViewRect.top = location[1];
        // Uses measured sizes, so the anchor must already have been measured; an unmeasured anchor
        // gives a zero-size rectangle at its location.
        pointViewRect.right = pointViewRect.left + anchorView.getMeasuredWidth();

        pointViewRect.bottom = pointViewRect.top + anchorView.getMeasuredHeight();

        // The callback fills a fresh Point each time; if it writes nothing the tip stays at (0,
        // 0).
        if(positionCallback != null){
            this.arrowPoint = new Point();
            positionCallback.fillArrowPoint(pointViewRect, this.arrowPoint);
        }else {
            computeArrowPoint(bubbleView.getArrowDirection(), pointViewRect);
        }
        //1、计算气泡尺寸
        bubbleView.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
        //2、计算气泡显示位置
        Point point = computeShowPoint();
        Logger2.wtf("debugTest", "Bubble show  pointViewRect=" + pointViewRect + ", mArrowPoint=" + arrowPoint);
        try {
            // Before this point the bubble was measured with specs that are the bare AT_MOST mode
            // with size 0. BubbleView.onMeasure answers these with its wrap-content size, and
            // computeShowPoint turns the tip into the popup's top-left corner.
            popupWindow.showAtLocation(rootContainer, Gravity.NO_GRAVITY, point.x, point.y);
        }catch (Exception e){
            // An exception from showing is only logged; show() still returns this for chaining.
            Logger2.error("errorPoint", e);
        }

        return this;
    }

    /**
     * PopupWindow 的绘制属性设置
     */
    @SuppressWarnings("deprecation")
    private void configurePopup() {
        Drawable mBackgroundDrawable;
        // Activity.getDrawable exists from API 21; older devices go through the BaseActivity
        // helper.
        if (Build.VERSION.SDK_INT >= 21) {
            mBackgroundDrawable = this.activity.getDrawable(R.drawable.popup_window_transparent);
        } else {
            mBackgroundDrawable = this.activity.getDrawableRes(R.drawable.popup_window_transparent);
        }
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(mBackgroundDrawable);
        this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // With clipping off, the popup may extend past the screen instead of being moved to fit,
        // so the computed point is used unchanged.
        this.popupWindow.setClippingEnabled(false);
        this.popupWindow.setOutsideTouchable(true);
    }

    public static BubblePopup create(BaseActivity activity, String text, View attachedView, @NonNull PositionCallback callback) {
        BubblePopup mPopup = new BubblePopup(activity, attachedView);
        mPopup.setText(text);
        mPopup.setPositionCallback(callback);
        return mPopup;
    }

    public static BubblePopup createFromResource(BaseActivity activity, @StringRes int textRes, View attachedView, @NonNull PositionCallback callback) {
        return create(activity, activity.getStringRes(textRes), attachedView, callback);
    }

    /**
     * 计算气泡显示的位置
     *
     * @return 气泡显示的位置坐标
     */
    private Point computeShowPoint() {
        // Places the popup's top-left corner so that the bubble's drawn arrow tip lands on
        // arrowPoint, repeating the offsets used by BubbleView.onDraw. Example: direction 0, tip
        // (100, 300), left margin 20, arrow width 30 and no right margin give x = 100 - 20 - 15 =
        // 65 and y = 300. The drawn tip sits 20 + 15 from the bubble's left edge, which lands it
        // on x = 100.
        Point popupPoint = new Point();
        int arrowWidth = (int) bubbleView.getArrowWidth();
        int arrowMarginLeft = (int) bubbleView.getArrowMarginLeft();
        int arrowMarginRight = (int) bubbleView.getArrowMarginRight();
        int arrowMarginTop = (int) bubbleView.getArrowMarginTop();
        int arrowMarginBottom = (int) bubbleView.getArrowMarginBottom();
        int bubbleWidth = bubbleView.getMeasuredWidth();
        int bubbleHeight = bubbleView.getMeasuredHeight();
        switch (bubbleView.getArrowDirection()) {
            case 0:
                // As in BubbleView.onDraw, a positive right margin takes precedence and anchors
                // the arrow from the bubble's right edge.
                if (arrowMarginRight > 0) {
                    popupPoint.x = arrowPoint.x + arrowWidth / 2 + arrowMarginRight - bubbleWidth;
                } else {
                    popupPoint.x = arrowPoint.x - arrowMarginLeft - arrowWidth / 2;
                }
                popupPoint.y = arrowPoint.y;
                break;
            case 1:
                if (arrowMarginRight > 0) {
                    popupPoint.x = arrowPoint.x + arrowWidth / 2 + arrowMarginRight - bubbleWidth;
                } else {
                    popupPoint.x = arrowPoint.x - arrowMarginLeft - arrowWidth / 2;
                }
                // The bubble sits above the tip, with its bottom edge on arrowPoint.y.
                popupPoint.y = arrowPoint.y - bubbleHeight;
                break;
            case 2:
                // The bubble starts at the tip and extends to the right, with the arrow on its
                // left side.
                popupPoint.x = arrowPoint.x;
                if (arrowMarginBottom > 0) {
                    popupPoint.y = arrowPoint.y + arrowWidth / 2 + arrowMarginBottom - bubbleHeight;
                } else {
                    popupPoint.y = arrowPoint.y - arrowWidth / 2 - arrowMarginTop;
                }
                break;
            case 3:
                // The bubble ends at the tip; the vertical placement here reads only the top
                // margin.
                popupPoint.x = arrowPoint.x - bubbleWidth;
                popupPoint.y = arrowPoint.y - arrowWidth / 2 - arrowMarginTop;
                break;
        }
        return popupPoint;
    }

    public void dismiss() {
        // Acts only while the popup is showing, so repeated calls do nothing; an exception from
        // dismissing is logged.
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            }catch (Exception e){
                Logger2.error("errorPoint", e);
            }
        }

    }

    /**
     * 计算箭头指向的尖点位置(相对于窗口)
     *
     * @param direction 箭头方向
     * @param rect      目标布局在窗口中的显示位置
     */
    private void computeArrowPoint(int direction, Rect rect) {
        // Default tips: direction 0 uses the anchor's bottom-left, 1 and 3 its top-left, and 2 its
        // top-right; any other value keeps the previous arrowPoint.
        switch (direction) {
            case 0:
                arrowPoint = new Point(rect.left, rect.bottom);
                break;
            case 1:
                arrowPoint = new Point(rect.left, rect.top);
                break;
            case 2:
                arrowPoint = new Point(rect.right, rect.top);
                break;
            case 3:
                arrowPoint = new Point(rect.left, rect.top);
                break;
        }
    }

    public interface PositionCallback{
        /**
         * Receives the anchor's rectangle in window coordinates and writes the arrow tip, also in
         * window coordinates, into outPoint.
         */
        void fillArrowPoint(Rect rect, Point outPoint);
    }

}
