/*
 * Base view for statistics rows. The constructor inflates a shared row layout into this view,
 * reveals the child whose id the subclass returns from getSubItemId, and fills the title and hint
 * from XML attributes. Subclasses override bindAttributes to read their own attributes and must
 * call super so the title and hint are still set.
 */
package com.norraVik.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;

/**
 * 统计相关自定义item基类
 */
public abstract class StatisticsItemBaseView extends RelativeLayout {

    private RelativeLayout contentLayout;
    private TextView       titleView;
    private TextView       hintView;

    public StatisticsItemBaseView(Context context) {
        this(context, null);
    }

    public StatisticsItemBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsItemBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Using this as the root attaches the layout's views to this RelativeLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_crm_statistics_item_base, this);

        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.StatisticsItemBaseView, defStyleAttr, 0);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        titleView = (TextView) findViewById(R.id.tvTitle);
        hintView = (TextView) findViewById(R.id.tvHint);

        // 显示子类提供的子布局
        View subItemView = findViewById(getSubItemId());
        // If no view has the subclass's id, bindAttributes is skipped and the title and hint stay
        // as the layout defines them.
        if (subItemView != null) {
            subItemView.setVisibility(View.VISIBLE);
            bindAttributes(array, subItemView);
        }

        // The array is recycled only after bindAttributes returns, so overrides can read it during
        // that call but must not keep it.
        array.recycle();
    }

    /**
     * Index 0 of the styleable set becomes the title and index 1 the hint. A missing or empty
     * value hides the matching TextView.
     */
    @CallSuper
    void bindAttributes(TypedArray array, View subView) {
        setTitle(array.getString(0));
        setHint(array.getString(1));
    }

    protected abstract int getSubItemId();

    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    private void setHint(String hint) {
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(GONE);
        } else {
            hintView.setVisibility(VISIBLE);
            hintView.setText(hint);
        }
    }
}
