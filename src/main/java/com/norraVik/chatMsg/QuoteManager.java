/*
 * Keeps named ShareLinkMsg quotes in a HashList and works on the CCEditText given by setEditText;
 * until that is set, insertQuote, removeQuote and updateSelection do nothing. findMatchedRange and
 * expandQuotes run the class's pattern over text and act only on matches that name a stored quote,
 * and expandQuotes swaps each such match for the quote's payload. updateSelection remembers the
 * last selection and, through computeSelection and adjustRange, moves selection bounds off the
 * inside of pattern matches before applying them to the edit text.
 */
package com.norraVik.chatMsg;

import com.norraVik.chatMsg.content.ShareLinkMsg;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.CCEditText;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteManager
{
	private MainApp mainApp = null;
	private CCEditText editText = null;
	private HashList<String, ShareLinkMsg> quotes = null;
	private HashSet<String> quoteNames = null;
	private int[] selection = null;


	public QuoteManager(MainApp context)
	{
		this.mainApp = context;

		quotes = new HashList<String, ShareLinkMsg>();
		quoteNames = new HashSet<String>();
		selection = new int[] {};
	}

	public void setEditText(CCEditText editText)
	{
		this.editText = editText;
	}

	private ShareLinkMsg findQuote(String quoteName)
	{
		if (quoteName == null)
		{
			return null;
		}

		return quotes.get(quoteName);
	}

	/**
	 * Puts a quote into the input at the cursor.
	 */
	public void insertQuote(String quoteText) {
		if (editText != null && quoteText != null) {
			// getSelectionStart returns -1 when there is no selection; clamping to 0 then inserts
			// at the start of the text.
			int pos = Math.max(editText.getSelectionStart(), 0);
			editText.getText().insert(pos, quoteText);
		}
	}

	public void trimQuotes(){
		Logger2.debug("QuoteMgr, cleanInvalidQuote, oriSize="+quotes.size()+", maxSize=11");
		for(int i=0;i<(quotes.size()-11);i++){
			quotes.removeFirst();
		}
	}

	/**
	 * Returns true only when the edit text is set and quoteName is stored. In that case it
	 * subtracts every stored quote's link end from 50 and link start from 8000 and passes both
	 * results to updateFilter. For example, ends 3 and 4 with starts 10 and 20 give
	 * updateFilter(43, 7970).
	 */
	public boolean removeQuote(String quoteName)
	{
		if (editText != null && quoteName != null)
		{
			ShareLinkMsg quote = quotes.get(quoteName);
			Logger2.debug("QuoteMgr, removeQuote, name="+quoteName+", spanData="+(quote==null?"null":quote.toString()));
			if (quote != null)
			{
				int maxTotalCount = 50;
				int maxTotalLen = 8000;

				for (int i = 0; i < quotes.size(); ++i)
				{
					ShareLinkMsg data = quotes.getAt(i);

					maxTotalCount -= data.getLinkEnd();
					maxTotalLen -= data.getLinkStart();
				}

				editText.updateFilter(maxTotalCount ,maxTotalLen);

				return true;
			}
		}

		return false;
	}

	/**
	 * For each match that names a stored quote, takes the start of the first match containing
	 * startIndex and the end of the first containing endIndex, defaulting either side to the given
	 * index. It returns {first, last - (endIndex - startIndex + 1)}: a quote matched at 3 to 8
	 * with startIndex = endIndex = 5 gives {3, 7}.
	 */
	public int[] findMatchedRange(CharSequence text, int startIndex, int endIndex)
	{
		if (quotes.size() == 0)
		{
			return null;
		}

		Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);

		int firstIndex = -1;
		int lastIndex = -1;

		while (matcher.find())
		{
			String key = matcher.group();

			ShareLinkMsg quote = findQuote(key);

			if (quote == null)
			{
				continue;
			}

			int curStartIndex = matcher.start();
			int curEndIndex = matcher.end();

			if (firstIndex == -1 && curStartIndex <= startIndex && startIndex < curEndIndex)
			{
				firstIndex = curStartIndex;
			}

			if (lastIndex == -1 && curStartIndex <= endIndex && endIndex < curEndIndex)
			{
				lastIndex = curEndIndex;
			}
		}

		if (firstIndex == -1 && lastIndex == -1)
		{
			return null;
		}

		if (firstIndex == -1)
		{
			firstIndex = startIndex;
		}

		if (lastIndex == -1)
		{
			lastIndex = endIndex;
		}

		int[] range = new int[] { firstIndex, lastIndex - (endIndex - startIndex + 1) };

		// Returns null when first equals startIndex and last equals endIndex + 1, or when the
		// range is empty or ends at or before 0.
		if ((firstIndex == startIndex && lastIndex == endIndex + 1) || range[0] >= range[1] || range[1] <= 0)
		{
			return null;
		}

		return range;
	}

	/**
	 * Returns the adjusted selection only when it differs from the request, after applying it to
	 * the edit text. Otherwise returns null, keeping newSelection itself, not a copy, as the
	 * stored selection.
	 */
	public int[] updateSelection(int[] newSelection)
	{
		if (editText != null && newSelection != null && newSelection.length == 2)
		{
			int[] oldSelection = selection;
			selection = newSelection;

			// 初始选区为空时无法比较
			int[] resultSelection = oldSelection.length == 2
					? computeSelection(oldSelection[0], oldSelection[1], newSelection[0], newSelection[1])
					: null;

			if (resultSelection != null)
			{
				selection = resultSelection;
			}

			if (selection[0] != newSelection[0] || selection[1] != newSelection[1])
			{
				editText.setSelection(selection[0], selection[1]);

				return selection;
			}
		}

		return null;
	}

	private int[] computeSelection(int oldStartIndex, int oldEndIndex, int startIndex, int endIndex)
	{
		if (quotes.size() == 0 || editText == null)
		{
			return null;
		}

		String tempText = editText.getEditableText().toString();
		boolean isEventSelection = startIndex != endIndex;
		boolean isHeadSelection = oldStartIndex >= startIndex;
		boolean isTailSelection = oldEndIndex <= endIndex;

		Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(tempText);

		int finalStartIndex = startIndex;
		int finalEndIndex = endIndex;

		// Unlike findMatchedRange, every match counts here, whether or not it names a stored
		// quote. Each adjustRange call starts from the bounds left by the previous match.
		while (matcher.find())
		{
			int quoteStartIndex = matcher.start();
			int quoteEndIndex = matcher.end();
			int[] range = adjustRange(isEventSelection, isHeadSelection, isTailSelection, finalStartIndex, finalEndIndex, quoteStartIndex, quoteEndIndex);

			if (range != null)
			{
				finalStartIndex = range[0];
				finalEndIndex = range[1];
			}
		}

		if (finalStartIndex == startIndex && finalEndIndex == endIndex)
		{
			return null;
		}

		return new int[] { finalStartIndex, finalEndIndex };
	}

	/**
	 * Returns null when the selection misses the quote or covers it entirely. A caret strictly
	 * inside moves to the quote start if it moved left or stayed, and to the quote end otherwise:
	 * with a quote at 3 to 8, old caret 6 and new caret 5 give {3, 3}. A caret at exactly 3 or 8
	 * is left alone.
	 */
	private int[] adjustRange(boolean isEventSelection, boolean isStartFront, boolean isEndFront, int startIndex, int endIndex, int quoteStartIndex, int quoteEndIndex)
	{
		boolean isIntersect = startIndex < quoteEndIndex && endIndex > quoteStartIndex;
		boolean isPartialOverlap = startIndex > quoteStartIndex || endIndex < quoteEndIndex;

		if (!isIntersect || !isPartialOverlap)
		// check if the selection cuts into the quote
		{
			return null;
		}
		else if (!isEventSelection)
		// check if you have selected text
		{
			if (isStartFront)
			{
				return new int[] { quoteStartIndex, quoteStartIndex };
			}
			else
			{
				return new int[] { quoteEndIndex, quoteEndIndex };
			}
		}
		else
		{
			// A range start inside the quote snaps out. For a quote at 3 to 8, old {4, 10} and new
			// {5, 10}, the start did not move left, so it jumps to 8, giving {8, 10}; had the end
			// also been inside, both would collapse to 8.
			if (quoteStartIndex < startIndex)
			{
				if (isStartFront)
				{
					startIndex = quoteStartIndex;
				}
				else
				{
					if (endIndex < quoteEndIndex)
					{
						startIndex = quoteEndIndex;
						endIndex = quoteEndIndex;
					}
					else
					{
						startIndex = quoteEndIndex;
					}
				}
			}

			// The end works the same way: it extends to the quote end when the tail moved right or
			// stayed. Otherwise it is pulled back to the quote start, and both bounds collapse
			// there if the start still lies after it.
			if (quoteEndIndex > endIndex)
			{
				if (isEndFront)
				{
					endIndex = quoteEndIndex;
				}
				else
				{
					if (quoteStartIndex < startIndex)
					{
						endIndex = quoteStartIndex;
						startIndex = quoteStartIndex;
					}
					else
					{
						endIndex = quoteStartIndex;
					}
				}
			}

			return new int[] { startIndex, endIndex };
		}
	}

	/**
	 * Null input gives "". Each match that names a stored quote is replaced by the quote's
	 * payload, and every other match stays as it is.
	 */
	public String expandQuotes(String text)
	{
		if (text == null)
		{
			return "";
		}

		Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);

		int offset = 0;

		while (matcher.find())
		{
			String key = matcher.group();
			ShareLinkMsg quote = findQuote(key);

			if (quote == null)
			{
				continue;
			}

			String value = quote.getPayload();
			int quoteStartIndex = matcher.start();
			int quoteEndIndex = matcher.end();

			// The matcher keeps indexing the original string, so offset carries the length change
			// so far: replacing a 4-character key with a 10-character payload moves a later match
			// at 20 to 26 in the rebuilt text.
			text = text.substring(0, quoteStartIndex + offset) + value + text.substring(quoteEndIndex + offset);
			offset += (value.length() - key.length());
		}

		return text;
	}
}
