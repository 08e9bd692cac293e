package com.norraVik.widget.editPicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Sticker that shows a text. The text is drawn line by line into the sticker bitmap, which
 * refresh() draws again after the text or its colour has changed.
 */
public class TextSticker extends StickerItem {
    private String text;
    private int textColor = Color.WHITE;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;

    public TextSticker(Activity activity, String text, int x, int y, Bitmap rotateIcon, Bitmap deleteIcon) {
        super();
        this.text = text;
        this.rotateIcon = rotateIcon;
        this.deleteIcon = deleteIcon;
        this.position.set(x, y);
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                activity.getResources().getDisplayMetrics()));
        this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                activity.getResources().getDisplayMetrics());
        refresh();
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Draws the text into a new bitmap and updates the sticker bounds to its size.
     */
    public void refresh() {
        String[] lines = (text == null ? "" : text).split("\n");
        textPaint.setColor(textColor);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(line));
        }
        int width = (int) Math.ceil(maxWidth) + padding * 2;
        int height = (int) Math.ceil(lineHeight * lines.length) + padding * 2;
        Bitmap textBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], padding, padding + lineHeight * i - metrics.ascent, textPaint);
        }
        this.bitmap = textBitmap;
        updateBounds();
    }
}
