package com.norraVik.widget.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条
 *
 * Draws the index letters from top to bottom in equal slots. Touching or dragging over a letter
 * reports it to the TouchingLetterListener once per change and shows it in the hint TextView,
 * which is hidden again when the finger lifts. Without setShowLetters it shows # and A to Z.
 */
public class SideBar extends View {
    private static final String DEFAULT_LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private List<Character> letters = null;
    private TouchingLetterListener letterListener = null;
    private TextView hintView = null;
    private Paint paint = null;
    /** index of the letter under the finger, -1 when not touched */
    private int touchedIndex = -1;
    private float maxTextSize = 0f;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.letters = new ArrayList<Character>();
        for (int i = 0; i < DEFAULT_LETTERS.length(); i++) {
            this.letters.add(DEFAULT_LETTERS.charAt(i));
        }
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public interface TouchingLetterListener {
        public void onTouchingLetterChanged(char c);
    }

    public void setOnTouchingLetterChangedListener(TouchingLetterListener listener) {
        this.letterListener = listener;
    }

    /**
     * The view that shows the touched letter in large type.
     */
    public void setTextView(TextView textView) {
        this.hintView = textView;
    }

    public void setShowLetters(List<Character> showLetters) {
        this.letters = new ArrayList<Character>();
        if (showLetters != null) {
            this.letters.addAll(showLetters);
        }
        this.touchedIndex = -1;
        invalidate();
    }

    /**
     * Visible while there are letters to show, otherwise invisible.
     */
    public void refreshVisibility() {
        setVisibility(this.letters.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void release() {
        this.letterListener = null;
        this.hintView = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = this.letters.size();
        if (count == 0) {
            return;
        }
        int top = getPaddingTop();
        float slotHeight = (float) (getHeight() - top - getPaddingBottom()) / count;
        this.paint.setTextSize(Math.min(this.maxTextSize, slotHeight * 0.8f));
        Paint.FontMetrics metrics = this.paint.getFontMetrics();
        float baselineShift = (slotHeight - metrics.ascent - metrics.descent) / 2;
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            this.paint.setColor(i == this.touchedIndex ? getResources().getColor(R.color.dodgerblue) : getResources().getColor(R.color.gray));
            this.paint.setFakeBoldText(i == this.touchedIndex);
            canvas.drawText(String.valueOf(this.letters.get(i)), x, top + slotHeight * i + baselineShift, this.paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int count = this.letters.size();
        if (count == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.touchedIndex = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (this.hintView != null) {
                this.hintView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }

        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = contentHeight > 0 ? (int) ((event.getY() - getPaddingTop()) / contentHeight * count) : 0;
        index = Math.max(0, Math.min(count - 1, index));
        setBackgroundColor(0x22000000);
        if (index != this.touchedIndex) {
            this.touchedIndex = index;
            char letter = this.letters.get(index);
            if (this.letterListener != null) {
                this.letterListener.onTouchingLetterChanged(letter);
            }
            if (this.hintView != null) {
                this.hintView.setText(String.valueOf(letter));
                this.hintView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
