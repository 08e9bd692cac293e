// Stand-in for SuperToasts (com.github.johnpersano.supertoasts), which no repository serves in a
// form usable here: a toast bar at the bottom of an activity with text and one icon button.
package com.github.johnpersano.supertoasts;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.util.OnClickWrapper;

public class SuperActivityToast {
    private final Activity activity;
    private final SuperToast.Type type;
    private int duration = 2000;
    private int buttonIcon;
    private CharSequence text;
    private OnClickWrapper onClickWrapper;
    private LinearLayout bar;

    public SuperActivityToast(Activity activity, SuperToast.Type type) {
        this.activity = activity;
        this.type = type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The button's icon; the button text is not shown by this stand-in. */
    public void setButtonIcon(int icon, CharSequence buttonText) {
        this.buttonIcon = icon;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /** Read when the button is pressed, so it may be set after show. */
    public void setOnClickWrapper(OnClickWrapper wrapper) {
        this.onClickWrapper = wrapper;
    }

    public void show() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xE6333333);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        bar.setPadding(pad, pad, pad, pad);
        TextView label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        label.setText(text);
        bar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (type == SuperToast.Type.BUTTON) {
            ImageButton button = new ImageButton(activity);
            button.setImageResource(buttonIcon);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickWrapper != null) {
                        onClickWrapper.getOnClickListener().onClick(v, null);
                    }
                    dismiss();
                }
            });
            bar.addView(button);
        }
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    public void dismiss() {
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }
}
