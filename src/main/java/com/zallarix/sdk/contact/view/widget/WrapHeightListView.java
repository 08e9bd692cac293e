/*
 * Lets a ListView take the height of all its rows instead of a bounded height.
 */
package com.zallarix.sdk.contact.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

//添加自定义一个listviews
public class WrapHeightListView extends ListView {

    public WrapHeightListView(Context context) {
        super(context);
    }

    public WrapHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes ListView measure and wrap every row; the shift
        // keeps the value within the spec's size bits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);// 重写Measure因子
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
