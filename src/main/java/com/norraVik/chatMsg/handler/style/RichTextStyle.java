/*
 * Turns a styled text fragment into a Spannable and trims it to a line budget for list display.
 * buildContent is left to subclasses; applySpans and ellipsize are the helpers they can call.
 * applySpans gets colour, bold/italic and underline spans from parseSpans and stretches them over
 * the whole fragment. ellipsize measures text with StaticLayout, using the paint and width given
 * to setPaint, and returns text unchanged until both are set.
 */
package com.norraVik.chatMsg.handler.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.norraVik.misc.InitialLetterUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 富文本样式基类 提供默认颜色，默认加粗、倾斜、下划线样式支持
 * 
 * 要求：
 * 1、默认加粗、倾斜、下划线样式
 * 2、默认字体颜色：#333333
 * 3、多个样式时间用|分割
 * 
 * 列表优化
 * 1、行数限制
 * 2、生成缩略文本的优化：处理英文字母换行问题
 * 
 */
public abstract class RichTextStyle {

	private TextPaint paint = null;
	private int width = 0;
	/**
	 * A parsed colour equal to this one adds no ForegroundColorSpan.
	 */
	private int defaultColor = Color.parseColor("#333333");

	/**
	 * Baseline style: parseSpans adds a StyleSpan only when a parsed bold or italic flag differs
	 * from these.
	 */
	private boolean bold = false;
	private boolean italic = false;

	/**
	 * Must run before ellipsize can trim anything; width is the pixel width StaticLayout wraps at.
	 */
	protected void setPaint(TextPaint paint, int width) {
		this.paint = paint;
		this.width = width;
	}

	public abstract CharSequence buildContent(Context context, int maxLine, JSONObject json)
            throws Exception;

	/**
	 * Expects exactly six |-separated fields: index 2 is bold, 3 underline and 4 italic ("1" means
	 * on), and 5 is the colour, with or without a leading #. Returns null for null input, a wrong
	 * field count or any parse failure, so bad styles fall back to plain text. For example,
	 * "a|b|1|0|0|FF0000" gives a red ForegroundColorSpan plus StyleSpan(BOLD). String.split drops
	 * trailing empty fields, so a style ending in | counts fewer than six.
	 */
	private List<Object> parseSpans(String styles) {
        if (styles == null) return null;
		String[] params = styles.split("\\|");
        if (params == null) return null;
		if (params.length != 6) return null;

        try {
            String colorStr = params[5];
            if (!colorStr.startsWith("#"))
                colorStr = "#" + colorStr;
            int color = Color.parseColor(colorStr);
            boolean bold = params[2].equals("1"); // 是否粗体
            boolean underline = params[3].equals("1"); // 是否下划线
            boolean italic = params[4].equals("1"); // 是否斜体

            List<Object> spans = null;
            if (color != defaultColor) { // 不需要设置默认的
                spans = new LinkedList<Object>();
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                spans.add(span);
            }

            if (bold != this.bold || italic != this.italic) {
                if (spans == null)
                    spans = new LinkedList<Object>();

                int styleVal = Typeface.NORMAL;
                if (bold && italic)
                    styleVal = Typeface.BOLD_ITALIC;
                else if (bold)
                    styleVal = Typeface.BOLD;
                else if (italic)
                    styleVal = Typeface.ITALIC;
                StyleSpan styleSpans = new StyleSpan(styleVal);
                spans.add(styleSpans);
            }

            if (underline) {
                if (spans == null)
                    spans = new LinkedList<Object>();
                UnderlineSpan uSpan = new UnderlineSpan();
                spans.add(uSpan);
            }
            return spans;
        } catch (Exception e) {
            // 有异常就直接忽略
            return null;
        }
    }

	/**
	 * 获取文本、样式解析
	 * 
	 */
	protected CharSequence applySpans(String content, String styles) {
		if (TextUtils.isEmpty(content))
			return "";

		List<Object> spans = parseSpans(styles);
		if (spans == null || spans.size() == 0)
			return content;

		Spannable span = new SpannableString(content);
		int contentLen = content.length();
		Iterator<Object> iter = spans.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Each span covers the whole fragment; EXCLUSIVE_EXCLUSIVE leaves text inserted at
			// either edge unstyled.
			span.setSpan(obj, 0, contentLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	protected CharSequence ellipsize(Context context, CharSequence content, int maxLine) {
        if (maxLine == Integer.MAX_VALUE)   // 不限制行数
            return content;
		if (maxLine <= 0)
			return "";

		if (width <= 0 || paint == null)
			return content;
		
		StaticLayout staticLayout = makeLayout(content);
		int lineCnt = staticLayout.getLineCount();
		if (lineCnt <= maxLine)
			return content;

		int end = 0;
		int delta = 0;
		// The cut is searched from the start of the last allowed line up to end. end reaches one
		// line further unless the character right after line maxLine-1 is a newline.
		int lineEnd = staticLayout.getLineEnd(maxLine - 1);
		if (content.charAt(lineEnd) == '\n')
			end = staticLayout.getLineEnd(maxLine - 1);
		else
			end = staticLayout.getLineEnd(maxLine);
		int start = staticLayout.getLineStart(maxLine - 1);
		
		// Shortens end one char at a time until the last line's text plus "..." fits on one line;
		// each step builds a new StaticLayout.
		while (end > start) {
			SpannableStringBuilder subSpan = new SpannableStringBuilder(content.subSequence(start, end));
			subSpan.append("...");

			int _lineCnt = makeLayout(subSpan).getLineCount();
			if (_lineCnt <= 1)
				break;
			end--;
		}
		
		// Backs off further before adding the ellipsis: 1 char when the char before end passes
		// InitialLetterUtil.isLetter, otherwise 3. With end 40 and a non-letter there, the result
		// is content[0,37) + "...".
		char _char = end > 0 ? content.charAt(end - 1) : ' ';
		if (InitialLetterUtil.isLetter(_char))
			delta = 1;
		else
			delta = 3;

		return new SpannableStringBuilder(content.subSequence(0, Math.max(0, end - delta))).append("...");
	}
	
	private StaticLayout makeLayout(CharSequence text) {
		return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	}
	
}
