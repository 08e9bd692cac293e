package com.norraVik.widget.label;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link FlowLayout} whose children come from a {@link TagAdapter}. A tap on the layout (not
 * handled by a child) goes to the OnLayoutClickListener.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnLayoutClickListener {
        /**
         * @return true when the click was handled
         */
        boolean onLayoutClick();
    }

    private TagAdapter adapter = null;
    private OnLayoutClickListener layoutClickListener = null;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setOnDataChangedListener(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        rebuildViews();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        this.layoutClickListener = listener;
    }

    @Override
    public void onChanged() {
        rebuildViews();
    }

    @SuppressWarnings("unchecked")
    private void rebuildViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(this, i, adapter.getKey(i), adapter.getItem(i));
            if (child != null) {
                addView(child);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && layoutClickListener != null) {
            if (layoutClickListener.onLayoutClick()) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && layoutClickListener != null) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
