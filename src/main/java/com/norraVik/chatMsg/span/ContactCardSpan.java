/*
 * Draws a fixed-size contact card inside text: the constructor fills empty fields with a
 * placeholder, builds a letter avatar from the name and sizes the card to 190 by 140 dp. getSize
 * reserves that box above the baseline, and draw paints a header band, a bordered white body, the
 * avatar and four ellipsized text lines, all placed from x and top. draw changes the flags, style,
 * color and text size of the paint it is given.
 */
package com.norraVik.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.norraVik.core.MainApp;
import com.norraVik.misc.InitialLetterUtil;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.imageEngine.HeadImageEngine;

public class ContactCardSpan extends ReplacementSpan
{
	private String name = "";
	private String company = "";
	private String position = "";
	private String phone = "";

	private Rect bounds = null;
	private Drawable avatar = null;

	private MainApp app = null;

	public ContactCardSpan(MainApp app, String name, String company, String position, String phone)
	{
		this.app = app;

		this.name = name;
		this.company = company;
		this.position = position;
		this.phone = phone;

		if (TextUtils.isEmpty(this.name)) this.name = "- -";
		if (TextUtils.isEmpty(this.company)) this.company = "- -";
		if (TextUtils.isEmpty(this.name)) this.name = "- -";
		if (TextUtils.isEmpty(this.position)) this.position = "- -";
		if (TextUtils.isEmpty(this.phone)) this.phone = "- -";

		// name is non-empty after the defaults above, so charAt(0) always has a character to take.
		int color = HeadImageEngine.getPaletteColor(InitialLetterUtil.getInitialLetter(this.name));
		this.avatar = app.getImageEngine().createTextAvatar(app, "" + Character.toUpperCase(this.name.charAt(0)), color);
		int w = dpToPx(190), h = dpToPx(140);

		this.bounds = new Rect(0, 0, w, h); // ContactCard 的 size
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
	{
		// ascent is set to minus the card height and descent to 0, so the line grows to hold the
		// whole card above the baseline.
		if (fm != null)
		{
			fm.ascent = -bounds.bottom;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}
		return bounds.right;
	}

	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		final int title_height = dpToPx(30);
		// 得预留空白处放置外框，否则会被被切掉
		final int l = ((int) x) + 2;
		final int t = top + 2;
		final int r = ((int) x) + bounds.right - 4;
		final int b = bounds.bottom + top - 4;
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff1abde4); /* 标题背景 */
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(l, t, r, b), 6, 6, paint); // 画标题底

		paint.setColor(0xffffffff); /* 白色背景 */
		canvas.drawRoundRect(new RectF(l, t + title_height, r, b), 6, 6, paint); // 画圆角 白底框

		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(1);
		paint.setColor(0xffbbc0c8); /* 灰色外框 */
		canvas.drawRoundRect(new RectF(l + 1, t + title_height, r - 1, b), 6, 6, paint); // 画圆角 外框

		// The white rect and its grey stroke over the first 20 px of the body square off the
		// rounded corners under the header; the 5 px white line then paints over the rect's lower
		// edge so only its sides remain.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff); /* 白色背景 */
		canvas.drawRect(l + 0, t + title_height, r - 0, t + title_height + 20, paint); // 画矩形 白底框

		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(0xffbbc0c8); /* 灰色外框 */
		canvas.drawRect(l + 1, t + title_height, r - 1, t + title_height + 20, paint); // 画矩形 外框

		paint.setStrokeWidth(5);
		paint.setColor(0xffffffff); /* 白色背景 */
		canvas.drawLine(l + 2, t + title_height + 20, r - 2, t + title_height + 20, paint); // 画直线 盖掉下边框

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(spToPx(12));
		paint.setColor(0xffffffff); /* 白色 抬头文字 */

		Paint.FontMetrics metrics = paint.getFontMetrics();
		// offset_y is half the text box height minus its bottom, plus 6 dp, so text drawn at a y
		// plus offset_y has its box centered 6 dp below that y.
		int offset_y = (int) ((metrics.bottom - metrics.top) / 2 - metrics.bottom + ScreenInfo.dipToPx(6.0f, app));
		int paddedX = l + dpToPx(10);
		canvas.drawText("客户名片", paddedX, t + dpToPx(9) + offset_y, paint); // 画文字

		int avatar_top = t + dpToPx(45); // y = 距离抬头45dp
		// The avatar's bounds are saved and restored around the 40 dp draw so the drawable keeps
		// its own bounds between calls.
		Rect old_bounds = avatar.copyBounds();
		avatar.setBounds(paddedX, avatar_top, paddedX + dpToPx(40), avatar_top + dpToPx(40));
		avatar.draw(canvas);
		avatar.setBounds(old_bounds);

		paint.setColor(0xff333333);
		paint.setTextSize(spToPx(14));
		// The shortened name is stored back in the field, so later draws start from it.
		name = ellipsize(name, paint, bounds.width() - dpToPx(66));
		paddedX = paddedX + dpToPx(50);
		// The name's baseline sits offset_y plus 4 dp under the avatar top; each later line adds
		// offset_y plus 10 dp.
		y = avatar_top + offset_y + dpToPx(4);
		canvas.drawText(name, paddedX, y, paint); // 画文字

		paint.setColor(0xff999999);
		paint.setTextSize(spToPx(12));
		String companyText = ellipsize("公司： " + company, paint, bounds.width() - dpToPx(64));
		y = y + offset_y + dpToPx(10);
		canvas.drawText(companyText, paddedX, y, paint); // 画文字

		String positionText = ellipsize("职位： " + position, paint, bounds.width() - dpToPx(64));
		y = y + offset_y + dpToPx(10);
		canvas.drawText(positionText, paddedX, y, paint); // 画文字

		String phoneText = ellipsize("手机： " + phone, paint, bounds.width() - dpToPx(64));
		y = y + offset_y + dpToPx(10);
		canvas.drawText(phoneText, paddedX, y, paint); // 画文字
	}

	/**
	 * Drops characters from the end and appends "..." until the width is under max: a 10-char
	 * string tries 9 chars plus "...", then 8, stopping at the first fit; if none fits it returns
	 * 1 char plus "...", and a 1-char string comes back unchanged.
	 */
	private String ellipsize(String str, Paint paint, int max)
	{
		if (paint.measureText(str) < max) return str;

		String new_str = str;

		for (int i = str.length() - 1; i > 0; i--)
		{
			new_str = new_str.substring(0, i) + "...";

			if (paint.measureText(new_str) < max) break;
		}
		return new_str;
	}

	/**
	 * Rounds to nearest: 12 sp at scaledDensity 2.625 gives 31.5 + 0.5 = 32 px.
	 */
	private int spToPx(float sp)
	{
		float scale = this.app.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	private int dpToPx(int pixel)
	{
		return ScreenInfo.dipToPx(pixel, this.app);
	}
}
