/*
 * Shows one drawable resource recolored by tint colors taken from XML attributes or from setters,
 * so a single image can serve several states. Each setter updates the fields and calls applyTint,
 * which rebuilds the drawable from the resource every time. On API 21 and later, with a pressed
 * color set, the image is wrapped in a StateListDrawable tinted by a ColorStateList; otherwise it
 * gets a single fill tint. With no image resource or no fill color, applyTint leaves the current
 * image unchanged.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallarix.iminc.AppAttrs;

/**
 * 可着色的ImageView，用指定颜色为图片着色，从而可用一张图保持不同的显示状态（比如pressed状态）
 * 支持按填充色和按压色切换
 */

public class TintImageView extends ImageView {

    /**
     * Colors are resolved ARGB values, and 0 means unset, so fully transparent black cannot be
     * chosen as a tint.
     */
    private int fillColor;
    private int pressedColor;
    private int enabledColor;
    private int imageRes;

    public TintImageView(Context context) {
        this(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.TintImageView, defStyle, 0);
        // Attributes 0 to 2 are the fill, pressed and third colors, and attribute 3 is the image;
        // a missing one stays 0 and is treated as unset.
        this.fillColor = array.getColor(0, 0x0000);
        this.pressedColor = array.getColor(1, 0x0000);
        this.enabledColor = array.getColor(2, 0x0000);
        this.imageRes = array.getResourceId(3, 0);
        applyTint();
        array.recycle();
    }

    private void applyTint() {
        if (this.imageRes != 0) {
            Drawable drawable = ContextCompat.getDrawable(this.getContext(), this.imageRes);
            // Without a fill color nothing is tinted and setImageDrawable is not called.
            if (this.fillColor != 0) {
                // State tinting needs Drawable.setTintList, which exists only from API 21; older
                // devices fall back to a single fill tint.
                if (this.pressedColor != 0 && Build.VERSION.SDK_INT >= 21) {
                    if (this.enabledColor == 0) {
                        // A ColorStateList takes the color of the first matching state set, so
                        // pressed gives pressedColor and every other state gives fillColor.
                        int[][] states = new int[][] {
                                new int[] { android.R.attr.state_pressed }, // pressed
                                new int[0] // default
                        };
                        StateListDrawable stateDrawable = new StateListDrawable();
                        // The same drawable backs every state, so only the tint differs between
                        // them.
                        stateDrawable.addState(states[0], drawable);
                        stateDrawable.addState(states[1], drawable);
                        Drawable.ConstantState cs = stateDrawable.getConstantState();
                        // A fresh instance from the constant state, then mutate, keeps this tint
                        // from reaching other users of the same resource.
                        Drawable drawableWrapper = DrawableCompat.wrap(cs != null ? cs.newDrawable() : stateDrawable).mutate();
                        int[] colors = new int[] {
                                this.pressedColor,
                                this.fillColor
                        };
                        ColorStateList csl = new ColorStateList(states, colors);
                        drawableWrapper.setTintList(csl);
                        this.setImageDrawable(drawableWrapper);
                    } else {
                        // In order of matching, pressed gives pressedColor, enabled gives
                        // fillColor, and any other state gives the color held in enabledColor.
                        int[][] states = new int[][] {
                                new int[] { android.R.attr.state_pressed }, // pressed
                                new int[] { android.R.attr.state_enabled }, // enabled
                                new int[0] // default
                        };
                        StateListDrawable stateDrawable = new StateListDrawable();
                        stateDrawable.addState(states[0], drawable);
                        stateDrawable.addState(states[1], drawable);
                        stateDrawable.addState(states[2], drawable);
                        Drawable.ConstantState cs = stateDrawable.getConstantState();
                        Drawable drawableWrapper = DrawableCompat.wrap(cs != null ? cs.newDrawable() : stateDrawable).mutate();
                        int[] colors = new int[] {
                                this.pressedColor,
                                this.fillColor,
                                this.enabledColor
                        };
                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        drawableWrapper.setTintList(colorStateList);
                        this.setImageDrawable(drawableWrapper);
                    }
                } else {
                    // Single-color path: mutate keeps the tint local, and every state shows
                    // fillColor.
                    Drawable drawableWrapper = DrawableCompat.wrap(drawable.mutate());
                    DrawableCompat.setTint(drawableWrapper, this.fillColor);
                    this.setImageDrawable(drawableWrapper);
                }
            }
        }
    }

    /**
     * The colors are resource IDs resolved here; enabledColor is left as it was.
     */
    public void setImageResAndColors(@DrawableRes int imageRes, @ColorRes int fillColorId, @ColorRes int pressedColorId) {
        this.imageRes = imageRes;
        this.fillColor = ContextCompat.getColor(this.getContext(), fillColorId);
        this.pressedColor = ContextCompat.getColor(this.getContext(), pressedColorId);
        applyTint();
    }

    public void setImageRes(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
        applyTint();
    }

    public void setImageColor(@ColorRes int colorId) {
        // Clearing the pressed color sends applyTint down the single-tint path.
        this.fillColor = ContextCompat.getColor(this.getContext(), colorId);
        this.pressedColor = 0;
        applyTint();
    }

    public void setImageColors(@ColorRes int fillColorId, @ColorRes int pressedColorId) {
        this.fillColor = ContextCompat.getColor(this.getContext(), fillColorId);
        // A pressedColorId of 0 means no pressed tint, instead of being resolved as a resource.
        this.pressedColor = pressedColorId == 0 ? 0 : ContextCompat.getColor(this.getContext(), pressedColorId);
        applyTint();
    }
}
