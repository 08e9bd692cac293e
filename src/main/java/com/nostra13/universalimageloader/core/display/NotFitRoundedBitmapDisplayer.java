/*
 * Displays a loaded bitmap in an ImageView as a rounded square cut from the bitmap's centre, then
 * fades the view in. display wraps the bitmap in RoundedDrawable. The drawable's onBoundsChange
 * maps the centred square of the bitmap onto a square as wide as the bounds, and draw paints a
 * rounded rectangle through that mapping. animate and removeLoaded share the static LOADED set of
 * view tags: a tag already in the set gets a zero-length fade, until removeLoaded clears it.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashSet;

public class NotFitRoundedBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Holds view tags, taken from getTag, that have already had a full fade; it is static, so
	 * every displayer instance shares it.
	 */
	public static HashSet<Object> LOADED = new HashSet();
	/**
	 * Fade length in milliseconds; stays 200 unless the two-argument constructor sets it.
	 */
	private int durationMillis = 200;
    protected final int cornerRadius;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisc;
    private final boolean animateFromMemory;

    public NotFitRoundedBitmapDisplayer(int cornerRadiusPixels) {
        this.animateFromNetwork = true;
        this.animateFromDisc = true;
        this.animateFromMemory = true;
        this.cornerRadius = cornerRadiusPixels;
    }

	public NotFitRoundedBitmapDisplayer(int cornerRadiusPixels, int durationMillis) {
		this.animateFromNetwork = true;
		this.animateFromDisc = true;
		this.animateFromMemory = true;
		this.cornerRadius = cornerRadiusPixels;
		this.durationMillis = durationMillis;
	}

    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware is accepted; any other ImageAware throws before the drawable is set.
        if(!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        } else {
            imageAware.setImageDrawable(new NotFitRoundedBitmapDisplayer.RoundedDrawable(bitmap, this.cornerRadius));
            // Both constructors set all three flags true, so each of these three sources leads to
            // animate.
            if(loadedFrom == LoadedFrom.NETWORK && this.animateFromNetwork || loadedFrom == LoadedFrom.DISC_CACHE && this.animateFromDisc || loadedFrom == LoadedFrom.MEMORY_CACHE && this.animateFromMemory) {
                animate(imageAware.getWrappedView(), durationMillis);
            }
        }
    }



    // NotFitRoundedDrawable，把整张图片原比例显示上去的圆角图片
    public static class RoundedDrawable extends Drawable {
        protected final float cornerRadius;
        protected final RectF mRect = new RectF();

        // 取绘制图片的位图，为能把整张图片按原比例显示上去，取短边并以此为边长作为真实绘制位图。该变量表示真实长度
        protected int realLen = 0;
        protected int startPointX = 0;
        protected int startPointY = 0;

        // 原图的位图。为能把整张图片按原比例显示上去，取短边并以此为边长作为真实位图
        protected final RectF mBitmapRect;

        protected final BitmapShader bitmapShader;
        protected final Paint paint;


        public RoundedDrawable(Bitmap bitmap, int cornerRadius) {
            this.cornerRadius = (float)cornerRadius;
            this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            int _picW = bitmap.getWidth();
            int _picH = bitmap.getHeight();

            // Example: a 300x200 bitmap gives realLen 200, startPointX 50 and startPointY 0, so
            // only the centre 200x200 square is shown and the side strips are never drawn.
            this.realLen = Math.min(_picW, _picH);
            this.startPointX = (_picW - realLen) / 2;
            this.startPointY = (_picH - realLen) / 2;

            // 把位图按比例全方位（不畸变的情况下，把一张图片放在一个指定大小的容器里显示上来）
            mBitmapRect = new RectF((float)startPointX, (float)startPointY,
                (float)(startPointX + realLen), (float)(startPointY + realLen));

            Log.i("ImageLoader", "displayer, RoundedDr, w="+ _picW + ", h=" + _picH 
                + ", len=" + realLen + ", stX=" + startPointX + ", stY=" + startPointY);

            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.bitmapShader);
        }


        // 当 Rect 长宽变动时，原图比例动态变化处理，保证无事变形
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The height of the bounds is ignored: the target is a square whose side is the bounds
            // width, so 100x150 bounds give (0,0,100,100) and the lower part stays empty.
            this.mRect.set(0.0F, 0.0F, (float) bounds.width(), (float) bounds.width());
            Matrix shaderMatrix = new Matrix();
            // this.mRect 是 RectF 类，表示外框容器，为想要显示的位图，而 mBitmapRect 是原图的位图
            boolean _ret = shaderMatrix.setRectToRect(this.mBitmapRect, this.mRect, Matrix.ScaleToFit.START);

            // setRectToRect returns false when the source rectangle is empty; the retry maps a
            // square of the same side anchored at the origin instead.
            if (!_ret) {
                _ret = shaderMatrix.setRectToRect(new RectF(0.0F, 0.0F, (float)realLen, (float)realLen),
                    this.mRect, Matrix.ScaleToFit.START);
            }

            Log.i("ImageLoader", "displayer, boundChanged, " + mBitmapRect.toString() 
                + " -> " + mRect.toString() + ", flag=" + _ret + ", matrix=" + shaderMatrix.toShortString());

            // draw samples the bitmap through this matrix; for the 300x200 bitmap and a bounds
            // width of 100 it scales by 0.5 and shifts x by -25, so bitmap column 50 lands at x 0.
            this.bitmapShader.setLocalMatrix(shaderMatrix);
        }




        public void draw(Canvas canvas) {
            // The bitmap reaches the canvas only through the paint's shader; until onBoundsChange
            // sizes mRect it is empty and nothing is drawn.
            canvas.drawRoundRect(this.mRect, this.cornerRadius, this.cornerRadius, this.paint);
        }

        public int getOpacity() {
            // -3 is PixelFormat.TRANSLUCENT, fitting the transparent pixels outside the rounded
            // corners.
            return -3;
        }

        public void setAlpha(int alpha) {
            this.paint.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            this.paint.setColorFilter(cf);
        }
    }


	static public void animate(View imageView, int durationMillis) {
		if(imageView != null) {
			Object _obj = imageView.getTag();
			AlphaAnimation fadeImage = new AlphaAnimation(0.0F, 1.0F);
			// A tag seen before gets a zero-length animation, so the view appears at once; a null
			// tag is never recorded and always gets the full fade.
			if(_obj != null && LOADED.contains(_obj)) {
				fadeImage.setDuration(0L);
			} else {
				fadeImage.setDuration((long)durationMillis);
				if(_obj != null) {
					LOADED.add(_obj);
				}
			}

			fadeImage.setInterpolator(new DecelerateInterpolator());
			imageView.startAnimation(fadeImage);
		}
	}

	/**
	 * After removal, the next animate call for a view with this tag fades at full length again;
	 * unknown tags are ignored.
	 */
	static public void removeLoaded(Object _obj) {
		if(LOADED.contains(_obj)) {
			LOADED.remove(_obj);
		}
	}
}
