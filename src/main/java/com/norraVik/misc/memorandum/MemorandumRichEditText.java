/*
 * An EditText for memos that treats "@...;" mentions and QuoteSpan blocks as units, rewrites
 * clipboard text on copy, cut and paste, and switches between editing and read-only modes. attach
 * must run before the view is used: it installs the TextWatcher and saves the default key listener
 * and movement method that setEditable later restores. beforeTextChanged records which mention a
 * deletion touches, and onTextChanged removes the rest of it. onSelectionChanged keeps the cursor
 * out of quotes and restores it after the image workaround in onTextChanged resets the text.
 */
package com.norraVik.misc.memorandum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StorageUtils;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Memorandum;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.memorandum.MemorandumRichEditTextView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.ClickableSpanMovementMethod;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemorandumRichEditText extends EditText {
	/**
	 * These are final instance fields set from constant ids, so they count as constant expressions
	 * and can serve as case labels in onTextContextMenuItem.
	 */
	@SuppressLint("NewApi")
	private final int pasteId = android.R.id.paste;
	@SuppressLint("NewApi")
	private final int copyId = android.R.id.copy;
	@SuppressLint("NewApi")
	private final int cutId = android.R.id.cut;
	@SuppressLint("NewApi")
	private final int selectAllId = android.R.id.selectAll;

	@SuppressWarnings("deprecation")
	private ClipboardManager clipboardManager = null;

	private MainApp mainApp = null;
	private BaseActivity activity = null;
	private MemorandumRichEditTextView richTextView = null;
	/**
	 * Both are captured in attach while they still hold the defaults, because setEditable(false)
	 * replaces them and setEditable(true) needs the originals back.
	 */
	private KeyListener keyListener;
	private MovementMethod movementMethod;
	/**
	 * Rebuilt on every copy or cut from the memo's content and spans, then handed to the copy
	 * packer.
	 */
	private ArrayList<MessageContent> pendingItems = null;

	/**
	 * Set while a mention deletion is pending between beforeTextChanged and onTextChanged, and
	 * used to stop the nested delete from starting another one.
	 */
	private boolean inAtRange = false;
	private int[] atRange = null;
	/**
	 * Number of ImageSpans seen after the last change; a drop triggers the text reset when
	 * miuiVersion is non-empty.
	 */
	private int imgCount = 0;
	/**
	 * Last cursor position outside any quote; the cursor is snapped back here or restored here.
	 */
	private int lastSelection = 0;
	private String miuiVersion = null;
	private boolean needsReselect = false;

	public MemorandumRichEditText(Context context) {
		super(context);
	}

	public MemorandumRichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemorandumRichEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void attach(MainApp app, MemorandumRichEditTextView textView, TagManager tagManager, BaseActivity activity) {
		this.mainApp = app;
		this.richTextView = textView;
		// A non-empty value for this system property turns on the image-removal workaround in
		// onTextChanged.
		this.miuiVersion = StorageUtils.getSystemPropertyUsingShell("ro.miui.ui.version.code");
		this.activity = activity;

		// Must precede any setEditable(false), otherwise the saved listener and movement method
		// would be null.
		addTextChangedListener(textWatcher);
		this.keyListener = this.getKeyListener();
		this.movementMethod = this.getMovementMethod();
	}

	public int getImgCount() {
		return this.imgCount;
	}

	// Removes the section enclosed by the \u202c markers
	private void removeMarkedSection() {
		// The greedy body matches from the first marker to the last, so one find removes
		// everything between them, including any title added by appendTitle. With fewer than two
		// markers, nothing is deleted.
		Pattern pattern = Pattern.compile("\u202c[\\s\\S]+\u202c");
		Matcher matcher = pattern.matcher(this.getText());
		if (matcher.find()) {
			getText().delete(matcher.start(), matcher.end());
		}
	}

	public void appendTitle(String title, int colorId) {
		SpannableString sStr = new SpannableString(title);
		sStr.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
				0, sStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sStr.setSpan(new AbsoluteSizeSpan((int)ScreenInfo.spToPx(12.0F, activity)),
				0, sStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sStr.setSpan(new ForegroundColorSpan(activity.getColorRes(colorId)),
				0, sStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The markers wrap the blank lines as well as the title, so removeMarkedSection takes them
		// away together.
		getText().append("\u202c").append('\n').append('\n').append(sStr).append('\n').append("\u202c");
	}

	// Returns the remaining range of an "@...;" mention touched by the removed text, or null
	private int[] findAtRange(CharSequence sequence, int oldStart, int oldEnd) {
		// Reluctant match: an '@', then at least one non-'@' char, up to the first ';'.
		Pattern pattern = Pattern.compile("@([^@]+?);", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sequence);
		boolean inRange = false;
		int[] range = new int[2];
		range[0] = -1;
		range[1] = -1;

		int newStart = 0;
		int newEnd = 0;
		int padding = 0;
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			// Only the first mention containing each endpoint widens that side. An endpoint
			// outside every mention falls back to the deleted bound.
			if (inRange == false
					&& (oldStart >= start && oldStart < end)) {
				range[0] = start;
				inRange = true;
			}
			if (padding == 0 && (oldEnd >= start && oldEnd < end)) {
				range[1] = end;
				padding = 1;
			}
		}
		if (inRange == false) {
			range[0] = oldStart;
		}
		if (padding == 0) {
			range[1] = oldEnd + 1;
		}
		if (inRange == false && padding == 0) {
			range = null;
		}

		// Neither side widened, so nothing beyond the deleted text would be removed.
		if (range != null && range[0] == oldStart && range[1] == (oldEnd + 1)) {
			range = null;
		}

		if (range != null) {
			newStart = range[0];
			// Shifts the exclusive end left by the number of deleted chars so it indexes the text
			// after the change.
			newEnd = range[1] - (oldEnd - oldStart + 1);

			range = new int[2];
			range[0] = newStart;
			range[1] = newEnd;
		}
		// Drops empty or inverted ranges.
		if (range != null && (range[0] >= range[1] || range[1] <= 0)) {
			range = null;
		}

		return range;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Only removals or replacements (count > 0) are checked. The inAtRange guard makes the
			// nested delete in onTextChanged skip this lookup.
			if (count > 0 && inAtRange == false) {
				atRange = findAtRange(s, start, start + count - 1);
				if (atRange == null) {
					inAtRange = false;
				} else {
					inAtRange = true;
				}
			} else {
				atRange = null;
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counted over the whole text, not just the changed region.
			int newImgCount = MemorandumRichEditText.this.getText()
					.getSpans(0, MemorandumRichEditText.this.getText().length(), ImageSpan.class).length;
			if (TextUtils.isEmpty(miuiVersion) == false
					&& newImgCount < imgCount) {
				needsReselect = true;
				// imgCount is updated before setText so the nested callbacks it fires do not see
				// the drop again.
				imgCount = newImgCount;
				Editable editable = MemorandumRichEditText.this.getEditableText();
				setText(editable);
			}
			imgCount = newImgCount;
			QuoteSpan[] spans = MemorandumRichEditText.this.getText()
					.getSpans(0, MemorandumRichEditText.this.getText().length(), QuoteSpan.class);
			if (spans.length > 0) {
				for (QuoteSpan span : spans) {
					int sStart = getText().getSpanStart(span);
					int sEnd = getText().getSpanEnd(span);
					// A pure deletion (count 0) at or inside a quote removes the whole quote.
					if (start >= sStart && start <= sEnd && count == 0) {
						getText().delete(sStart, sEnd);
					}
				}
				// When quotes exist, pending mention deletions are dropped rather than applied.
				inAtRange = false;
			} else {
				if (before > 0 && inAtRange == true && atRange != null) {
					// Removes what is left of the mention. The nested callbacks see inAtRange
					// still true and do nothing, and the state is cleared afterwards.
					getText().delete(atRange[0], atRange[1]);
					inAtRange = false;
					atRange = null;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);

		boolean adjustRequired = true;
		QuoteSpan[] spans = getText()
				.getSpans(0, getText().length(), QuoteSpan.class);
		int spanCount = spans.length;
		if (spanCount > 0) {
			for (int i = 0; i < spanCount; ++i) {
				int sStart = getText().getSpanStart(spans[i]);
				int sEnd = getText().getSpanEnd(spans[i]);
				// A cursor landing inside a quote is sent back to its last position outside
				// quotes.
				if (selStart >= sStart && selStart < sEnd) {
					setSelection(lastSelection);
					adjustRequired = false;
				}
			}
			if (adjustRequired == true) {
				lastSelection = selStart;
			}
		} else {
			// Position 0 is not recorded, so the reset cursor after setText does not overwrite the
			// spot that needsReselect restores.
			if (selStart > 0) {
				lastSelection = selStart;
			}
			if (needsReselect) {
				needsReselect = false;
				// Clamped because the reset text may be shorter than lastSelection.
				setSelection(Math.min(lastSelection, getText().length()));
			}
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTextContextMenuItem(int id) {
		// This key is passed to every tag-replacing helper below.
		String nextLine = BaseChatObject.makeHashKey(0, mainApp.getEnterpriseData().getIndex());
		clipboardManager = (ClipboardManager) mainApp.getSystemService(Context.CLIPBOARD_SERVICE);
		switch (id) {
		// Paste does not call super. The clipboard text goes to the current view's quote and, with
		// tags stripped, is sent as a MemorandumPM message. Returning true suppresses the default
		// paste.
		case pasteId:
			clipboardManager = (ClipboardManager) mainApp.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager.hasText()) {
				CharSequence sequence = clipboardManager.getText();
				if (sequence != null) {
					String destText = sequence.toString();
					((MemorandumRichEditTextView)activity.getCurrentView()).setQuoteText(destText);
					destText = mainApp.getChatMsgMgr().getMessageParser().replaceTags(destText, nextLine);
					destText = MemorandumUtil.stripSimpleTags(destText);
					destText = MemorandumUtil.stripTextTags(destText);
					MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_PACK_ORI_STR);
					pm.setOriginalString(0, destText);
					activity.sendMessage(pm);
				}
			}
			return true;
		case cutId:
		case copyId:
			// super places the selection on the clipboard first, and it is then read back and
			// replaced with the packed text and image placeholders.
			super.onTextContextMenuItem(id);
			CharSequence sequence = clipboardManager.getText();
			if (sequence != null) {
				String rawText = sequence.toString();
				Memorandum memo = richTextView.getMemo();
				ChatMsgViewData viewData = new ChatMsgViewData(mainApp);
				viewData.setRawText(memo.getContent());
				viewData.parseElements(memo.getSpans());
				this.pendingItems = viewData.getElements();

				if (pendingItems != null) {
					ArrayList<MessageContent> elements = pendingItems;
					rawText = MemorandumUtil.packMemoCopyTextByApp(mainApp, nextLine, rawText, elements.iterator());
				}

				rawText = MemorandumUtil.replaceImagePlaceholders(mainApp, nextLine, rawText);
				clipboardManager.setText(rawText);
			}
			return true;
		case selectAllId:
			// The default select-all still runs, but false is returned.
			super.onTextContextMenuItem(id);
			return false;
		default:
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The cursor is shown only while editing. Entering edit mode also removes any title section,
	 * and read-only mode swaps in a movement method that handles clickable spans.
	 */
	public void setEditable(boolean isEditable) {
		setCursorVisible(isEditable);
		if (isEditable) {
			setMovementMethod(movementMethod);
			setKeyListener(keyListener);

			removeMarkedSection();
		} else {
			setKeyListener(null);
			setMovementMethod(ClickableSpanMovementMethod.getInstance());
		}
	}
}
