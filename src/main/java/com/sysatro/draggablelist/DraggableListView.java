package com.sysatro.draggablelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sysatro.draggablelist.ResourceIds.Ids;

/**
 * List whose rows can be dragged into a new order by their move handle (the view with id
 * Ids.sp_move). While a row is dragged, a copy of it floats under the finger on the hover colour,
 * the adapter shows a placeholder in its slot and moves the item along as the finger passes other
 * rows; lifting the finger ends the drag with clearSelection. The adapter must be a
 * DraggableAdapter; dragging is off until setDragStatus(true).
 */
public class DraggableListView extends ListView {

	/** Background drawn behind the floating row */
	private int hoverColor = Color.WHITE;

	/** Opacity (0 to 1) of the floating row */
	private float hoverAlpha = 1f;

	private boolean dragEnabled = false;

	/** Picture of the dragged row, null while nothing is dragged */
	private Bitmap hoverBitmap;
	private int hoverTop;
	private int touchOffsetY;
	private int dragPosition = INVALID_POSITION;
	private final Paint hoverPaint = new Paint();

	public DraggableListView(Context context) {
		super(context);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoverColor(int color) {
		this.hoverColor = color;
	}

	public void setHoverAlpha(float alpha) {
		this.hoverAlpha = alpha;
	}

	public void setDragStatus(boolean enabled) {
		this.dragEnabled = enabled;
	}

	private DraggableAdapter getDraggableAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (adapter instanceof DraggableAdapter) ? (DraggableAdapter) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				hoverTop = y - touchOffsetY;
				int position = pointToPosition(x, y);
				DraggableAdapter adapter = getDraggableAdapter();
				if (adapter != null && position != INVALID_POSITION && position < adapter.getCount()
						&& position != dragPosition) {
					adapter.moveSelectedTo(position);
					dragPosition = position;
				}
				scrollNearEdge(y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Starts a drag when the touch is on the visible move handle of a draggable row.
	 */
	private boolean startDrag(int x, int y) {
		DraggableAdapter adapter = getDraggableAdapter();
		if (!dragEnabled || adapter == null) {
			return false;
		}
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || position >= adapter.getCount() || !adapter.isItemDraggable(position)) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = (row == null) ? null : row.findViewById(Ids.sp_move);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect handleRect = new Rect();
		handle.getDrawingRect(handleRect);
		offsetDescendantRectToMyCoords(handle, handleRect);
		if (!handleRect.contains(x, y)) {
			return false;
		}

		hoverBitmap = Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(hoverBitmap));
		hoverTop = row.getTop();
		touchOffsetY = y - row.getTop();
		dragPosition = position;
		adapter.setSelectedPosition(position);
		invalidate();
		return true;
	}

	private void stopDrag() {
		DraggableAdapter adapter = getDraggableAdapter();
		dragPosition = INVALID_POSITION;
		hoverBitmap = null;
		if (adapter != null) {
			adapter.clearSelection();
		}
		invalidate();
	}

	/** Scrolls the list a little while the finger is in its top or bottom eighth. */
	private void scrollNearEdge(int y) {
		int edge = getHeight() / 8;
		if (y < edge) {
			smoothScrollBy(-edge / 4, 0);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 4, 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (hoverBitmap != null) {
			int alpha = (int) (Math.max(0f, Math.min(1f, hoverAlpha)) * 255);
			hoverPaint.setColor(hoverColor);
			hoverPaint.setAlpha(alpha);
			canvas.drawRect(0, hoverTop, hoverBitmap.getWidth(), hoverTop + hoverBitmap.getHeight(), hoverPaint);
			hoverPaint.setAlpha(alpha);
			canvas.drawBitmap(hoverBitmap, 0, hoverTop, hoverPaint);
		}
	}
}
