/*
 * Chat input box tied to a BaseActivity and a ChatFootBar: it tracks whether there is text and
 * counts SMS length with each tag weighted as 4 units. Deletions are widened so that protected tag
 * spans, mentions and quoted blocks go as a whole. A TextWatcher drives this: beforeTextChanged
 * records the ranges an edit touches, onTextChanged deletes them once the edit has landed, and
 * afterTextChanged opens the mention picker when one '@' is typed. Paste and send keep face and
 * length limits through an InputLengthFilter that updateFilter rebuilds, and sends are throttled
 * by an elapsed-seconds clock. release detaches the watcher and the quote helper.
 */
package com.norraVik.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.QuoteManager;
import com.norraVik.chatMsg.content.LinkMessage;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.chatMsg.tag.TagSpanCache.TagStats;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.misc.InputLengthFilter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.MentionViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.widget.bar.ChatFootBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class CCEditText extends EditText {
	private BaseActivity activity = null;
	private TextWatcher textWatcher;
	/**
	 * Static, so all instances share them; updateFilter rebuilds the filter only when the
	 * requested limits differ from these.
	 */
	private static int maxFaceCount = 50;
	private static int maxTextCount = 8000;

	/**
	 * Holds a TimeUtil.getElapsedSeconds() value; it is 0 until the first accepted send.
	 */
	private int lastSendTime = 0; //上一次发消息的时间
	private boolean hasText = false;
	private ChatFootBar chatFootBar = null;
	private boolean chatEnabled = true;
	private Pattern tagPattern = null;
	private boolean faceToastNeeded = false;
	private boolean textToastNeeded = false;
	/**
	 * True only while normalizeInput re-renders tags; read through isProcessing.
	 */
	private boolean processing = false;
	private boolean pendingDelete = false;
	/**
	 * These ranges are captured in beforeTextChanged from the text before the edit, and
	 * onTextChanged uses them once the edit is in.
	 */
	private int[] pendingDeleteRange = null;
	private TagManager messageFormatter = null;
	private int[] atRange = null;
	private QuoteManager inputHelper = null;
	private boolean pendingRefDelete = false;
	private int[] refRange = null;
	private String refText = null;
	private int lastLineCount = 0;
	private int smsTextLength = 0;
	/**
	 * Makes afterTextChanged skip the '@' check for one edit; the watcher clears it after every
	 * change.
	 */
	private boolean settingDraft = false;

	public void setIsSettingDraft(boolean b) {
		this.settingDraft = b;
	}

	public CCEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize((BaseActivity) context);
	}

	public CCEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize((BaseActivity) context);
	}

	public CCEditText(Context context) {
		super(context);
		initialize((BaseActivity) context);
	}

	/**
	 * Every constructor casts its context to BaseActivity, so this view only works inside such an
	 * activity. The quote helper is pointed back at this view here, and release undoes that.
	 */
	private void initialize(BaseActivity activity) {
		this.activity = activity;
		this.inputHelper = activity.getMainApp().getChatMsgMgr().getTextFormatter();
		inputHelper.setEditText(this);
		hasText = false;
		messageFormatter = activity.getMainApp().getChatMsgMgr().getMessageParser();
		textWatcher = new TextWatcher() {

			String lastText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty.
				if (s != null && s.toString().trim().length() > 0) {
					hasText = true;
				} else {
					hasText = false;
				}

				// chatFootBar is used without a null check, so setChatFootBar must run before the
				// first text change.
				chatFootBar.refreshMode();

				smsTextLength = countTextUnits(getText().toString());
				chatFootBar.updateSmsCount(smsTextLength);
				// 删除操作
				if (before > 0 && pendingDelete && pendingDeleteRange != null) {
					Logger2.info("CCEditText onTextChanged delete , text:" + getText() + ",textLength" + getText().length() + ",start:" + pendingDeleteRange[0] + ",end:" + pendingDeleteRange[1]);

					// The edit has already changed the text, so a range that now runs past the end
					// is dropped instead of deleted.
					if (pendingDeleteRange[0] < getText().length() && pendingDeleteRange[1] <= getText().length()) {
						try {
							// This delete fires the watcher again; the nested beforeTextChanged
							// sees pendingDelete still true and clears the range, so the nested
							// onTextChanged does not delete a second time.
							getText().delete(pendingDeleteRange[0], pendingDeleteRange[1]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					pendingDelete = false;
					pendingDeleteRange = null;
				}

				// The edit removed part of a quote; the rest goes here using the range recorded
				// before the edit. The nested beforeTextChanged nulls refRange while the flag is
				// still set, so it runs only once.
				if (before > 0 && pendingRefDelete && refRange != null) {
					inputHelper.removeQuote(refText);
					getText().delete(refRange[0], refRange[1]);
					pendingRefDelete = false;
					refRange = null;
				}

				// The footer is refreshed only for 2 or 3 lines, and once per change in count.
				if (getLineCount() <= 3 && getLineCount() > 1) {
					if (lastLineCount != getLineCount()) {
						lastLineCount = getLineCount();
						chatFootBar.refreshCurrentMode();
					}
				}

				// Deletes the extra span expandSelection added around the edit; the nested
				// beforeTextChanged sees atRange set and nulls it, which stops a second delete.
				if (before > 0 && atRange != null) {
					getText().delete(atRange[0], atRange[1]);
					atRange = null;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Snapshot that afterTextChanged uses to tell a single inserted character from
				// other edits.
				lastText = s == null ? "" : s.toString();

				// count > 0 means characters are about to be removed or replaced; the range passed
				// is inclusive, hence start + count - 1.
				if (count > 0 && pendingDelete == false) {
					pendingDeleteRange = findProtectedRange(s, start, start + count - 1);
					if (pendingDeleteRange == null) {
						pendingDelete = false;
					} else {
						pendingDelete = true;
					}
				} else {
					pendingDeleteRange = null;
				}

				if (count > 0 && atRange == null) {
					int[] cursorPos = new int[] { start, start + count - 1 };
					// expandSelection may widen the inclusive range; an unchanged result means
					// nothing extra needs deleting.
					atRange = messageFormatter.expandSelection(s, cursorPos);
					if (cursorPos[0] == atRange[0] && cursorPos[1] == atRange[1]) {
						atRange = null;
					}
				} else {
					atRange = null;
				}

				// 删除整段引用内容
				if (count > 0 && !pendingRefDelete) {
					refRange = inputHelper.findMatchedRange(s, start, start + count - 1);
					pendingRefDelete = refRange != null;
					if (refRange != null) {
						// The end of refRange is inclusive here, hence the + 1 for subSequence.
						refText = s.subSequence(refRange[0], refRange[1] + 1).toString();
					}
				} else {
					refRange = null;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!settingDraft) {
					int postion = CCEditText.this.getSelectionStart();
					String targetID = CCEditText.this.activity.getMainApp().getChatMsgMgr().getSessionKey();
					boolean canAt = canAtInput(CCEditText.this.activity, targetID);
					// The picker opens only when the text grew by exactly one character and the
					// character before the cursor is '@'. Example: "hi" to "hi@" with the cursor
					// at 3 matches, while pasting "@x" grows by two and does not.
					if (canAt && lastText.length() + 1 == s.length() && postion > 0 && postion <= s.length() && s.charAt(postion - 1) == '@') {
						CCEditText.this.chatFootBar.resetToolPanel();
						CCEditText.this.chatFootBar.hideSoftInput();
						StatisticsHelper.recordEvent(10208, 0);

						int cabinetID = -1;
						// Hash type 3 also passes the group host id; every other type passes -1.
						if (BaseChatObject.parseHashType(targetID) == 3) {
							cabinetID = CCEditText.this.activity.getMainApp().getChatMsgMgr().getGroupHostId();
						}
						ActivitySwitcher.openAtActivity(CCEditText.this.activity, targetID, cabinetID, true);
					}
				}

				settingDraft = false;
			}
		};
		addTextChangedListener(textWatcher);

		maxFaceCount = 50;
		maxTextCount = 8000;
		InputFilter lenfilter = new InputLengthFilter(activity, this, maxFaceCount, maxTextCount);
		InputFilter[] filters = { lenfilter };
		this.setFilters(filters);
	}

	/**
	 * Types 1 and 2 allow mentions. Type 3 allows them unless the group limit is -2 or 2. An empty
	 * id, missing group or enterprise data, or any other type gives false.
	 */
	public static boolean canAtInput(@NonNull BaseActivity activity, @Nullable String targetID) {
		if (!TextUtils.isEmpty(targetID)) {
			int[] id = BaseChatObject.parseHashKey(targetID);
			switch (id[0]) {
				case 1:
				case 2:
					return true;
				case 3:
					AttendanceDayMapViewData coGroup = activity.getMainApp().getChatMsgMgr().getChatData(id[1], false);
					if (coGroup == null) {
						Logger2.error("", "CCEditText(isAbleAtFunction) : coGroupView Data is null");
						return false;
					}
					UserViewData u = activity.getMainApp().getEnterpriseData();
					if (u == null) {
						Logger2.error("", "CCEditText(isAbleAtFunction) :userViewData is null");
						return false;
					}
					int right = u.getCoGroupLimit(id[1], activity);
					return right != -2 && right != 2;
				default:
					return false;
			}
		} else {
			return false;
		}

	}


	/**
	 * Each match of the four tag forms counts 4 and every other character counts 1. Example: "ok"
	 * plus one tag gives 2 + 4 = 6. The pattern is compiled once on first use, while replaceAll
	 * compiles the same expression on each call.
	 */
	private int countTextUnits(String s) {
		if (tagPattern == null) {
			tagPattern = Pattern.compile("(\\[\u5f15\u7528\uff1a[^\\]]+?\\])|(\\[\u540d\u7247[^\\]]+?\\])|(\\[\u56fe\u7247[^\\]]+?\\])|(@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@)", Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = tagPattern.matcher(s);
		int tagCount = 0;
		while (matcher.find()) {
			tagCount++;
		}
		// 每个标签按4个字符计算
		return tagCount * 4 + s.replaceAll("(\\[\u5f15\u7528\uff1a[^\\]]+?\\])|(\\[\u540d\u7247[^\\]]+?\\])|(\\[\u56fe\u7247[^\\]]+?\\])|(@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@)", "").length();

	}

	/**
	 * 查找受保护的表情标签的区间，即不允许被删除的区间
	 */
	private int[] findProtectedRange(CharSequence text, int start, int end) {
		// start and end form an inclusive range. Each MENTION_PATTERN match that getEmojiData
		// resolves is a span [matchStart, matchEnd). An end of the range that falls inside such a
		// span is pushed out to that span's bound.
		Pattern pattern = Pattern.compile(MentionViewData.MENTION_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		boolean startProtected = false;
		boolean endProtected = false;

		int realStart = -1;
		int realEnd = -1;
		while (matcher.find()) {
			String value = matcher.group();

			int matchStart = matcher.start();
			int matchEnd = matcher.end();

			LinkMessage linkMessage = this.getEmojiData(value);
			if (linkMessage != null) {
				if (!startProtected && start >= matchStart && start < matchEnd) {
					startProtected = true;
					realStart = matchStart;
				}

				if (!endProtected && end >= matchStart && end < matchEnd) {
					endProtected = true;
					realEnd = matchEnd;
				}
			}
		}

		if (!startProtected) {
			realStart = start;
		}

		if (!endProtected) {
			realEnd = end;
		}

		//表情未被选中 或者 表情全被选中
		if ((!startProtected && !endProtected) || (realStart == start && realEnd == end + 1)) {
			return null;
		} else {
			int[] result = { realStart, realEnd };
			if (result[0] >= result[1] || result[1] <= 0) {
				return null;
			}
			return result;
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		switch (id) {
			// Before pasting, the tag stats of the current text and the clipboard are added
			// together. A paste that brings color spans and would push the emoji plus color-span
			// count above 50 is refused with a toast.
			case android.R.id.paste:
				CharSequence pasteText = getPasteText();
				if (messageFormatter != null) {

					TagStats inputStats = messageFormatter.parseStats(this.getText().toString());
					TagStats pasteStats = messageFormatter.parseStats((pasteText == null ? "" : pasteText.toString()));

					TagStats total = new TagStats();
					total.add(inputStats);
					total.add(pasteStats);
					if (total.charCount != 0) {
						//防止文本少于8000但超过50个表情的特例
						if (pasteStats.colorSpans > 0 && inputStats.emojis + total.colorSpans > 50) {
							activity.showToast(activity.getStringRes(R.string.pass_input_limit));
							return false;
						}
						// Otherwise the limits are widened for the combined text before the paste
						// passes through the filter.
						refreshInputLimit(total);
					}
				}
				setFocusableInTouchMode(true);
				requestFocus();
				consumed = super.onTextContextMenuItem(id);
				// After pasting, the inserted text is rendered into tags and any pending limit
				// toasts are shown.
				normalizeInput();
				break;
			default:
				consumed = super.onTextContextMenuItem(id);
				break;
		}

		return consumed;
	}

	public void refreshInputLimit(TagStats total) {
		if (total == null) {
			String text = getText().toString();
			total = messageFormatter.parseStats(text);
		}
		// Raises the text limit by charCount and lowers the face limit by colorSpans. Example:
		// charCount 20 and colorSpans 3 give updateFilter(47, 8020). A null argument parses the
		// current text instead.
		int maxSize = 8000 + total.charCount;
		updateFilter(50 - total.colorSpans, maxSize);
	}

	private CharSequence getPasteText() {
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

		return clipboard.getText();
	}

	public void sendContent(boolean isSms) {
		// SMS text over 500 units is refused with a toast giving the excess; 520 units shows 20.
		if (isSms && (smsTextLength > 500)) {
			activity.showToast(activity.getStringRes(R.string.toast_sms_text_max) + (smsTextLength - 500) + activity.getStringRes(R.string.max_word));
			return;
		}
		String text = this.getText().toString();
		if (!this.sendWithSpeedCheck(isSms, text)) {
			return;
		}
		// The box is cleared and the limits reset only after the send passed the throttle.
		this.setText("");
		this.updateFilter(50, 8000);
	}

	// 避免刷屏式发送消息; returns false when the message is held back
	private boolean sendWithSpeedCheck(boolean isSms, String text) {
		int now = TimeUtil.getElapsedSeconds();
		// A clock value below the stored one resets the baseline; the gap is then 0, so this call
		// is refused and the next one a second later goes through.
		if (now < lastSendTime) {
			lastSendTime = now;
		}
		// A send needs at least one whole elapsed second since the last accepted one.
		if (now - lastSendTime < 1) {
			activity.showToast(activity.getStringRes(R.string.please_slow_send_speed));
			return false;
		}
		lastSendTime = now;

		if (isSms) {
			activity.getMainApp().getChatMsgMgr().sendImage(activity, smsTextLength, text);
		} else {
			activity.getMainApp().getChatMsgMgr().sendText(activity, text);
		}
		return true;
	}

	public void deleteLastChar() {
		// Only a key-down DEL is sent, which the view handles as a backspace at the cursor.
		this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	private void normalizeInput() { //解析标签
		this.processing = true;

		int position = getSelectionStart();
		String text = getEditableText().toString();

		try {

			// render rewrites tag text in the editable in place; on failure, the text captured
			// before rendering is sent in the exception report.
			messageFormatter.getRichTags().render(getEditableText());
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "msg exception\ncrash info:" + e.getMessage() + "\n";
			msg += "original msg :" + text;
			SubmissionExceptionData eData = new SubmissionExceptionData();
			eData.setExtraData(msg);
			eData.sendBGExceptionData(activity);
		}

		// 字符串长度容错判断
		if (position <= this.length()) {
			this.setSelection(position);
		}

		String textLimitMsg = activity.getString(R.string.type_max_num) + "4000" + activity.getString(R.string.max_word);
		String faceLimitMsg = activity.getString(R.string.type_max_num) + "50" + activity.getString(R.string.max_face);

		// When both face and text toasts are pending they are joined into one; each flag is
		// cleared once its toast is shown.
		if (this.faceToastNeeded) {
			if (this.textToastNeeded) {
				activity.showToast(textLimitMsg + "\n" + faceLimitMsg);
				this.setNeedShowFaceToast(false);
				this.setNeedShowTextToast(false);
			} else {
				activity.showToast(faceLimitMsg);
				this.setNeedShowFaceToast(false);
			}
		} else if (this.textToastNeeded) {
			activity.showToast(textLimitMsg);
			this.setNeedShowTextToast(false);
		}

		this.processing = false;
	}

	public boolean hasTextContent() {
		return hasText;
	}

	public void setChatFootBar(ChatFootBar chatFootBar) {
		this.chatFootBar = chatFootBar;

	}

	public void setChatAble(boolean chatEnabled) {
		if (chatEnabled != this.chatEnabled) {
			this.chatEnabled = chatEnabled;
			if (this.chatEnabled) {
				this.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				this.setInputType(InputType.TYPE_NULL);
			}
		}
	}

	public void setNeedShowFaceToast(boolean value) {
		this.faceToastNeeded = value;
	}

	public void setNeedShowTextToast(boolean value) {
		this.textToastNeeded = value;
	}

	public boolean isProcessing() {
		return this.processing;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		if (this.inputHelper != null) {
			// The quote helper may change the selection; a non-null result is reported in place of
			// the raw positions.
			int[] result = this.inputHelper.updateSelection(new int[] { selStart, selEnd });
			if (result != null) {
				super.onSelectionChanged(result[0], result[1]);
				return;
			}
		}

		super.onSelectionChanged(selStart, selEnd);
	}

	public LinkMessage getEmojiData(String linkMessageString) {
		return activity.getMainApp().getChatMsgMgr().getContentFilter(linkMessageString);
	}

	/**
	 * 更新输入框长度过滤器
	 *
	 * @param maxEmotionCount 最大表情
	 * @param maxTextCount    最大文本数 包括表情标签
	 */
	public void updateFilter(int maxEmotionCount, int maxTextCount) {
		Logger2.debug("CCEditText, updateNewFilter, maxEmo=" + maxEmotionCount + ", maxText=" + maxTextCount);
		// Nothing is rebuilt when the limits are unchanged; setFilters replaces any earlier
		// filters with this one length filter.
		if (maxEmotionCount != CCEditText.maxFaceCount || maxTextCount != CCEditText.maxTextCount) {
			CCEditText.maxFaceCount = maxEmotionCount;
			CCEditText.maxTextCount = maxTextCount;
			InputFilter lenfilter = new InputLengthFilter(activity, this, CCEditText.maxFaceCount, CCEditText.maxTextCount);
			InputFilter[] filters = { lenfilter };
			this.setFilters(filters);
		}
	}

	public int getTextLenIfSmsMode() {
		return smsTextLength;
	}

	public void release() {
		this.activity = null;
		this.chatFootBar = null;
		this.atRange = null;
		if (textWatcher != null) {
			this.removeTextChangedListener(textWatcher);
			textWatcher = null;
		}


		if (inputHelper != null) {
			// The cast gives the null a type for choosing the setEditText overload.
			inputHelper.setEditText((CCEditText) null);
		}

		inputHelper = null;

	}
}
