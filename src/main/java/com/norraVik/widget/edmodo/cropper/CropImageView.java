package com.norraVik.widget.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norraVik.widget.edmodo.cropper.cropwindow.CropOverlayView;

/**
 * An image fitted into the view with a crop window over it. The crop window is kept in view
 * coordinates and mapped back onto the bitmap for getCroppedImage and the getCur* values.
 */
public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final CropOverlayView overlay;
    private Bitmap mBitmap;
    private final Rect bitmapRect = new Rect();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = new CropOverlayView(context, null);
        addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        if (getWidth() > 0) {
            updateBitmapRect();
        } else {
            requestLayout();
        }
    }

    public void setImageResource(int resId) {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /** The whole current image, before any crop. */
    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setOnViewChangedListener(CropOverlayView.CropViewListener listener) {
        overlay.setOnViewChangedListener(listener);
    }

    /** With cropping off the window is hidden and ignores touches. */
    public void setIsEnabledCrop(boolean enabled) {
        overlay.setVisibility(enabled ? VISIBLE : GONE);
        overlay.setEnabled(enabled);
    }

    public void resetCropWindow() {
        overlay.resetCropOverlayView();
    }

    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /** Drops the image so its memory can be reclaimed. */
    public void release() {
        imageView.setImageDrawable(null);
        mBitmap = null;
    }

    public int getCurX() {
        return cropRect().left;
    }

    public int getCurY() {
        return cropRect().top;
    }

    public int getCurWidth() {
        return cropRect().width();
    }

    public int getCurHeight() {
        return cropRect().height();
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect r = cropRect();
        if (r.width() <= 0 || r.height() <= 0) {
            return mBitmap;
        }
        return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
    }

    /** The crop window in bitmap pixels, clamped to the bitmap. */
    private Rect cropRect() {
        if (mBitmap == null || bitmapRect.width() == 0 || bitmapRect.height() == 0) {
            return new Rect(0, 0, mBitmap == null ? 0 : mBitmap.getWidth(), mBitmap == null ? 0 : mBitmap.getHeight());
        }
        RectF w = overlay.getCropWindow();
        float scale = (float) mBitmap.getWidth() / bitmapRect.width();
        int left = Math.max(0, Math.round((w.left - bitmapRect.left) * scale));
        int top = Math.max(0, Math.round((w.top - bitmapRect.top) * scale));
        int right = Math.min(mBitmap.getWidth(), Math.round((w.right - bitmapRect.left) * scale));
        int bottom = Math.min(mBitmap.getHeight(), Math.round((w.bottom - bitmapRect.top) * scale));
        return new Rect(left, top, right, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBitmapRect();
        }
    }

    /** Where FIT_CENTER draws the bitmap; the crop window starts over all of it. */
    private void updateBitmapRect() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            bitmapRect.setEmpty();
        } else {
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            int w = Math.round(mBitmap.getWidth() * scale);
            int h = Math.round(mBitmap.getHeight() * scale);
            int l = (getWidth() - w) / 2;
            int t = (getHeight() - h) / 2;
            bitmapRect.set(l, t, l + w, t + h);
        }
        overlay.setBitmapRect(bitmapRect);
    }
}
