/*
 * Draws an inline preview for a video message: the thumbnail, or a black rounded box when there is
 * none, in a landscape 192x108dp or portrait 108x192dp frame. On top go a bottom gradient, a
 * centered play button, a progress pie or play hint, and the file size and duration along the
 * bottom. The frame is fixed at construction by comparing the video's width and height. Each draw
 * fetches the video item by task id, asks once for its info when it is not loaded and an activity
 * is on top, and picks the center overlay from its progress state.
 */
package com.norraVik.chatMsg.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.ShortVideoListManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VideoThumbSpan extends ReplacementSpan {

	private int width = -1;
	private int height = -1;
	private long durationSec = -1;
	private long fileSize = -1;
	private int taskId = -1;

	private int halfWidth = -1;
	private int halfHeight = -1;

	private Bitmap thumb = null;
	private Drawable playButton = null;
	private Drawable hintIcon = null;
	private Context context = null;
	private TextPaint textPaint = null;
	private int buttonRadius;
	private int padding;
	private RectF bounds;

	public VideoThumbSpan(Context context, Bitmap bitmap, long durationSec, long fileSize, int taskId, int width, int height) {
		this.thumb = bitmap;
		this.taskId = taskId;
		this.fileSize = fileSize;
		this.context = context;
		this.width = width;
		this.height = height;
		this.durationSec = durationSec;

		playButton = context.getResources().getDrawable(R.drawable.short_video_play_button_bg);
		hintIcon = context.getResources().getDrawable(R.drawable.short_video_play_hint);
		this.padding = ScreenInfo.dipToPx(3, context);
		// Runs after padding is set, because the thumbnail corners are rounded with it.
		initBounds();
	}

	private void initBounds() {
		if (thumb != null) {
			// The rounded copy replaces the thumb field, with the 3dp padding as corner radius.
			thumb = MainApp.roundCorners(thumb, padding);
		}
		int boundsWidth;
		int boundsHeight;
		// A square video, whose width equals its height, gets the portrait frame.
		if (width > height) {
			boundsWidth = ScreenInfo.dipToPx(192, context);
			boundsHeight = ScreenInfo.dipToPx(108, context);
			// The radius is a quarter of the shorter side minus 1: 108dp at density 2 is 216px,
			// giving 53px.
			buttonRadius = boundsHeight / 4 - 1;
		} else {
			boundsWidth = ScreenInfo.dipToPx(108, context);
			boundsHeight = ScreenInfo.dipToPx(192, context);
			buttonRadius = boundsWidth / 4 - 1;
		}
		halfWidth = boundsWidth / 2;
		halfHeight = boundsHeight / 2;
		this.bounds = new RectF(0, 0, boundsWidth, boundsHeight);
	}

	@Override
	public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (fm != null) {
			// The whole frame height goes above the baseline, so the line grows to fit it.
			fm.ascent = -(int) bounds.bottom;
			fm.descent = 0;

			fm.top = fm.ascent;
			fm.bottom = 0;
		}
		return (int) bounds.right;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
		// A copy is moved to the draw position, so the stored bounds stay at the origin.
		RectF rectF = new RectF(bounds);
		rectF.offsetTo(x, top);

		if (thumb == null) {
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectF, padding * 2, padding * 2, paint);
		} else {
			paint.setColor(Color.BLACK);
			canvas.drawBitmap(thumb, null, rectF, paint);
		}

		RectF bottomRect = new RectF(rectF);
		// The gradient covers the bottom 44px of the frame; halfHeight times 2 is the frame
		// height, or 1px less when the height is odd.
		bottomRect.top = halfHeight * 2 + top - 24 - 20;
		paint.setShader(new LinearGradient(bottomRect.left, bottomRect.bottom, bottomRect.left, bottomRect.top, 0x88000000, 0, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(bottomRect, padding * 2, padding * 2, paint);
		// The shader is cleared so later drawing with this shared paint is not tinted.
		paint.setShader(null);

		playButton.setBounds((int) x + halfWidth - buttonRadius, halfHeight + top - buttonRadius, (int) x + halfWidth + buttonRadius, halfHeight + top + buttonRadius);
		playButton.draw(canvas);

		ShortVideoListManager.ShortVideoItem videoItem = MainApp.getInstance().getVideoMsgMgr().obtainItem(taskId);
		BaseActivity activity = MainApp.getInstance().getActivityTracker().getTopActivity();

		if (!videoItem.isLoaded() && activity != null) {
			// The flag is set before the request, so later redraws do not request the info again.
			videoItem.setLoaded(true);
			MainApp.getInstance().getVideoMsgMgr().requestVideoInfo(activity, videoItem.getKeyId());
		}

		int progress = videoItem.getProgress();
		// States 2 and 6 draw a progress pie; any other value draws the play hint icon.
		switch (progress) {
			case 2:
			case 6:
				int radius = buttonRadius - 10;
				RectF rectF1 = new RectF(halfWidth + x - radius, halfHeight + top - radius, halfWidth + x + radius, halfHeight + top + radius);
				paint.setColor(0xCCFFFFFF);
				paint.setStyle(Paint.Style.FILL);
				// getHeight is read as a percentage: 25 gives a 90 degree sweep, drawn clockwise
				// from the top at 270.
				float progressAngle = 360 * videoItem.getHeight() / 100.0f;
				canvas.drawArc(rectF1, 270, progressAngle, true, paint);
				break;
			default:
				// The hint's half-size is half the button radius, and it is shifted right by a
				// tenth of the radius: radius 53 gives w 26 and d 5.
				int w = (int) (buttonRadius * 0.5f);
				int d = (int) (buttonRadius * 0.1f);
				hintIcon.setBounds((int) x + halfWidth - w + d, halfHeight + top - w, (int) x + halfWidth + w + d, halfHeight + top + w);
				hintIcon.draw(canvas);
				break;
		}

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(context, R.color.whitesmoke));
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);

		final int margin = 12;

		// Both texts sit on a baseline 12px above the frame bottom; the size is drawn at the left
		// and the duration right-aligned 12px from the right edge.
		int sizeTextHeight = halfHeight * 2 - margin;

		String sizeText = formatSize(fileSize);
		canvas.drawText(sizeText, margin + x, sizeTextHeight + top, textPaint);

		// The duration is given to formatDuration in milliseconds.
		String durationText = TimeUtil.formatDuration(durationSec * 1000);

		int durationTextHeight = halfHeight * 2 - margin;
		int durationTextWidth = (int) textPaint.measureText(durationText);
		canvas.drawText(durationText, halfWidth * 2 - margin - durationTextWidth + x, durationTextHeight + top, textPaint);
	}

	/**
	 * Uses the largest binary unit the size reaches: GB and MB with two decimals rounded half up,
	 * KB and bytes as whole numbers. For example, 1,572,864 bytes gives "1.50MB" and 2048 gives
	 * "2KB".
	 */
	private String formatSize(long size) {
		String sizeStr;

		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		DecimalFormat exponentialFormat = new DecimalFormat("0");
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

		// The shifts are computed as int and then widened; 1 << 30 still fits in an int.
		long mbSize = (1 << 20);
		long G = (1 << 30);

		double fSize = size / (double) G;
		if (fSize >= 1) {//大于1个GB
			sizeStr = decimalFormat.format(fSize) + "GB";
		} else {
			fSize = size / (double) mbSize;
			if (fSize >= 1) {//大于1个MB
				sizeStr = decimalFormat.format(fSize) + "MB";
			} else {
				long kbSize = (1 << 10);
				fSize = size / (double) kbSize;
				if (fSize >= 1) {
					sizeStr = exponentialFormat.format(fSize) + "KB";
				} else {
					sizeStr = exponentialFormat.format(size) + "B";
				}
			}
		}
		return sizeStr;
	}
}
