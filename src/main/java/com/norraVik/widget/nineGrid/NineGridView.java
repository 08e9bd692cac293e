package com.norraVik.widget.nineGrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 九宫格
 *
 * Lays out the adapter's cells (at most 9) three to a row as equal squares with a small gap, and
 * takes the height of its rows. A tap on a cell goes to the OnItemClickListener. When the adapter
 * changes, the cells are built again, reusing the old cell views.
 */
public class NineGridView extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMN_COUNT = 3;

    private NineGridAdapter adapter = null;
    private OnItemClickListener itemClickListener = null;
    private int gap = 0;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildCells();
        }

        @Override
        public void onInvalidated() {
            buildCells();
        }
    };

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridAdapter newAdapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        }
        this.adapter = newAdapter;
        if (this.adapter != null) {
            this.adapter.gridView = this;
            this.adapter.registerDataSetObserver(this.dataObserver);
        }
        removeAllViews();
        buildCells();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The cell view of a position, or null when there is none.
     */
    public View getItemView(int position) {
        return getChildAt(position);
    }

    private void buildCells() {
        int count = this.adapter == null ? 0 : Math.min(this.adapter.getCount(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            View oldChild = getChildAt(i);
            View child = this.adapter.getView(i, oldChild, this);
            if (child != oldChild) {
                if (oldChild != null) {
                    removeViewAt(i);
                }
                addView(child, i, generateDefaultLayoutParams());
            }
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private int cellSize(int width) {
        int content = width - getPaddingLeft() - getPaddingRight();
        return Math.max(0, (content - this.gap * (COLUMN_COUNT - 1)) / COLUMN_COUNT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = cellSize(width);
        int count = getChildCount();
        int rows = (count + COLUMN_COUNT - 1) / COLUMN_COUNT;
        int cellSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = getPaddingTop() + getPaddingBottom() + rows * size + Math.max(0, rows - 1) * this.gap;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / COLUMN_COUNT;
            int column = i % COLUMN_COUNT;
            int left = getPaddingLeft() + column * (size + this.gap);
            int top = getPaddingTop() + row * (size + this.gap);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
    }
}
