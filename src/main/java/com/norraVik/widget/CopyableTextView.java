/*
 * Makes a read-only EditText whose text can be selected and copied: the key listener is removed
 * and the cursor stays hidden except while a selection is active. A caller reports the touch point
 * through updateSelectionOffset, and when the start-selecting menu item runs, the selection is
 * placed at that character offset. setSourceText loads new text, turns each path enclosed in the
 * start and end markers into a span built by GifMessage, adds emoji spans, and turns focusability
 * off until a runnable posted 80 ms later turns it back on. The constructors cast the context to
 * BaseActivity, whose system services and main app object are used later.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.GifMessage;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextAnalysisUtil;

import java.util.Arrays;

public class CopyableTextView extends EditText
{
	private BaseActivity activity;
	private boolean textDirty;
	/**
	 * Character offset from the latest updateSelectionOffset call. Both ends of a new selection
	 * start from this offset.
	 */
	private int selectionOffset;
	private Runnable focusRestorer;

	public CopyableTextView(Context context)
	{
		super(context);
		this.activity = null;
		this.textDirty = false;
		this.selectionOffset = 0;
		this.focusRestorer = null;

		// Throws ClassCastException if the context is not a BaseActivity.
		init((BaseActivity) context);
	}

	public CopyableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.activity = null;
		this.textDirty = false;
		this.selectionOffset = 0;
		this.focusRestorer = null;

		init((BaseActivity) context);
	}

	public CopyableTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.activity = null;
		this.textDirty = false;
		this.selectionOffset = 0;
		this.focusRestorer = null;

		init((BaseActivity) context);
	}

	private void init(BaseActivity activity)
	{
		this.activity = activity;
		// Without a key listener the keyboard cannot edit the text, while selection still works.
		this.setKeyListener(null);
		this.setCursorVisible(false);
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		int ss = selectionOffset;
		int se = selectionOffset;
		// The default handling runs first, and the selection it leaves is then replaced with the
		// range built from selectionOffset.
		boolean consumed = super.onTextContextMenuItem(id);

		if (id == android.R.id.startSelectingText)
		{
			final Editable text = getEditableText();
			if (text != null)
			{
				final int[] range = computeSelectionRange(text.length(), ss, se);
				Logger2.info("CopyableTextView, len=" + text.length() + ", range=" + Arrays.toString(range) + ", sst=" + ss
						+ ", sed=" + se);
				Selection.setSelection(text, range[0], range[1]);
			}
			setCursorVisible(true);
		}
		else if (id == android.R.id.selectAll)
			setCursorVisible(true);
		else
			setCursorVisible(false);

		Logger2.info("CopyableTextView, onTextMenuItem, id=" + id);
		final InputMethodManager ime = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The soft keyboard is hidden after every menu item, because this view is not meant for
		// typing.
		ime.hideSoftInputFromWindow(getWindowToken(), 0);

		return consumed;
	}

	/**
	 * Widens a collapsed offset into a range of one character that lies inside the text. For
	 * length 10: (4,4) gives [3,4], (0,0) gives [0,1], (15,15) gives [9,10], and empty text gives
	 * [0,0].
	 */
	private static int[] computeSelectionRange(int textLen, int ss, int se)
	{
		if (textLen <= 0)
		{
			return new int[] { 0, 0 };
		}
		if (se > textLen)
		{
			se = textLen;
		}
		else if (se <= 0)
		{
			se = 1;
		}
		if (ss >= se)
		{
			ss = se - 1;
		}
		else if (ss < 0)
		{
			ss = 0;
		}
		return new int[] { ss, se };
	}

	public void updateSelectionOffset(float x, float y)
	{
		// Coordinates are clamped into the content area inside the padding before they are mapped
		// to a line and column. getLayout() must already be non-null, so this needs the view to
		// have been laid out.
		y = Math.max(0, y - getTotalPaddingTop());
		y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
		final int line = getLayout().getLineForVertical((int) y);
		x = Math.max(0, x - getTotalPaddingLeft());
		x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
		selectionOffset = getLayout().getOffsetForHorizontal(line, x);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		// A collapsed selection has nothing to mark, so the cursor is hidden again.
		if (selStart == selEnd)
		{
			setCursorVisible(false);
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		if (!focused)
		{
			setCursorVisible(false);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	private void scheduleFocusRestore()
	{
		// The runnable is created once. Later calls remove any pending post, so within 80 ms only
		// the newest restore stays queued.
		if (focusRestorer == null)
		{
			focusRestorer = new Runnable()
			{
				@Override
				public void run()
				{
					setFocusable(true);
					setFocusableInTouchMode(true);
				}
			};
		}
		else
		{
			removeCallbacks(focusRestorer);
		}
	}

	public void setSourceText(String source)
	{
		scheduleFocusRestore();
		setFocusable(false);
		setFocusableInTouchMode(false);
		setText(source);
		insertRichText();
		// Focusability stays off until this posted runnable restores it 80 ms later.
		postDelayed(focusRestorer, 80);
	}

	private void insertRichText()
	{
		final Editable editable = getEditableText();
		final String source = editable.toString();
		// The editable is emptied and rebuilt from source. cur is the index up to which source has
		// been copied.
		editable.replace(0, source.length(), "");
		int cur = 0;
		if (source.length() > 0)
		{
			Logger2.info("realTimeVoice ", "DevX 测试 CCEditText(changeTextPngToGif) : ");
			int endStart = 0;
			int endEnd = 0;
			while (true)
			{
				// The start and end markers are searched from separate positions, and each
				// position moves forward on its own.
				endStart = source.indexOf("@!#1&", endStart);
				endEnd = source.indexOf("#!@", endEnd);

				// When either marker is missing, the rest of the source from cur is appended and
				// the loop ends.
				if (endStart == -1 || endEnd == -1)
				{
					editable.append(source.substring(cur));
					break;
				}

				if (endEnd < endStart)
				{
					// An end marker that comes before the current start marker is skipped, and the
					// search continues past it.
					endEnd += ("#!@".length() + 1);
				}
				else if (endEnd > endStart)
				{
					// Looks for a later start marker to see whether another start lies between
					// this start and the end marker.
					int start2 = source.indexOf("@!#1&", endStart + "@!#1&".length() + 1);

					if (start2 == -1)
					{
						editable.append(source.substring(cur, endStart));

						// cur moves past the end marker before the path is checked, so when
						// getPath returns null below, that pair's text is not copied.
						cur = endEnd + "#!@".length();

						String path = source.substring(endStart + "@!#1&".length(), endEnd);

						GifMessage gifMessage = new GifMessage(true);
						gifMessage.setPath(path);
						String localPath = gifMessage.getPath();
						if (localPath == null)
						{
							endStart += ("@!#1&".length() + 1);
							endEnd += ("#!@".length() + 1);
							continue;
						}
						gifMessage.setRange(0, localPath.length());

						SpannableString ss = new SpannableString(localPath);
						gifMessage.applySpan(activity.getMainApp(), ss);
						editable.insert(editable.length(), ss);

						endStart += ("@!#1&".length() + 1);
						endEnd += ("#!@".length() + 1);
					}
					else
					{
						// When the next start comes after the end marker, the current pair is
						// complete. Otherwise the current start is replaced by that nearer start.
						// Example: in "@!#1&a@!#1&b#!@", only "b" is taken as the path.
						if (start2 > endStart)
						{
							if (start2 > endEnd)
							{
								editable.append(source.substring(cur, endStart));
								cur = endEnd + "#!@".length();

								String path = source.substring(endStart + "@!#1&".length(), endEnd);

								GifMessage gifMessage = new GifMessage(true);
								gifMessage.setPath(path);
								String localPath = gifMessage.getPath();
								if (localPath == null)
								{
									endStart += ("@!#1&".length() + 1);
									endEnd += ("#!@".length() + 1);
									continue;
								}
								gifMessage.setRange(0, localPath.length());

								SpannableString ss = new SpannableString(localPath);
								gifMessage.applySpan(activity.getMainApp(), ss);
								editable.insert(editable.length(), ss);

								endStart += ("@!#1&".length() + 1);
								endEnd += ("#!@".length() + 1);
							}
							else
							{
								endStart = start2;
							}
						}
					}
				}
				// Stops once cur has reached the end of the source.
				if (cur == source.length())
				{
					break;
				}
			}
			// Emoji spans are added last, over the whole rebuilt text.
			TextAnalysisUtil.addEmojiSpans(editable, getContext(), null);
		}
	}
}
