/*
 * Renders one text message bubble. The bubble type given at construction fixes width limits and
 * the background family. The text mode set before each bind decides whether the shown text is the
 * message's display text or text rebuilt for recall, JText or snap. Binding also scales the font
 * from the adapter, widens file messages by duration and registers short-video ids. A custom
 * movement method handles taps on links in the text, plus a 450 ms long press on web links that
 * opens the chat view's option menu.
 */
package com.norraVik.widget.msgitem;

import android.graphics.Color;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.chatMsg.content.ChoiceSpanData;
import com.norraVik.chatMsg.span.WebUrlSpan;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.TextStyleConfig;
import com.norraVik.misc.VersionUtils;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.CCPatchedTextView;

/**
 * 文本消息项布局
 *
 */
public class MsgTextHolder extends MsgItemBase {

	// Text display modes: normal, recall, jelement text, snap text.
	static final int MODE_NORMAL = 0;
	static final int MODE_RECALL = 1;
	static final int MODE_JTEXT = 2;
	static final int MODE_SNAP = 3;

	// Defines the bubbles background type
	static final int TYPE_RECEIVE = 0;
	static final int TYPE_SEND = 1;
	static final int TYPE_NO_HEADER = 2;
	static final int TYPE_SYSTEM = 3;

	private ChatMsgViewData msgData = null;
	private ChatMessageAdapter adapter = null;
	private CCPatchedTextView textView = null;
	private View.OnClickListener clickListener = null;
	private int bubbleType = -1;
	private int textMode = MODE_NORMAL;

	/**
	 * constructor
	 *
	 * @param activity the owning activity
	 * @param adapter the message adapter
	 * @param itemView the text view of this item
	 * @param bubbleType one of the <code>TYPE_XXX</code> constants
	 */
	public MsgTextHolder(BaseActivity activity, ChatMessageAdapter adapter, View itemView, int bubbleType) {
		// Layout type 0 goes to the base. bubbleType should be one of the TYPE_ constants; any
		// other value gets no background in bind.
		super(activity, itemView, 0);

		this.bubbleType = bubbleType;
		this.adapter = adapter;

		initView();
		bindClick();
	}

	/**
	 * initialize all the views
	 */
	private void initView() {
		this.textView = (CCPatchedTextView) itemView;

		// LinkTouchMethod replaces the default movement method so clickable spans get tap and
		// long-press handling.
		this.textView.setMovementMethod(new LinkTouchMethod());

		this.textView.setHighlightColor(Color.TRANSPARENT);

		if(VersionUtils.getSdkVersion() < 21) {
			this.textView.setLineSpacing(0.5f, 1f);
		}
		if(this.bubbleType == TYPE_SEND || this.bubbleType == TYPE_RECEIVE) {

			// Sent and received bubbles are capped at two thirds of the screen width; the minimum
			// width is set again on every bind.
			this.textView.setMaxWidth(ScreenInfo.getScreenWidth() * 2 / 3);
			this.textView.setMinWidth(0);
			this.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		if(this.bubbleType == TYPE_NO_HEADER) {

			ViewGroup.LayoutParams params = this.textView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			this.textView.setLayoutParams(params);

		}

		this.adapter.addTimeView(this);
	}

	/**
	 * binding click listener for all useful views
	 */
	private void bindClick() {
		this.textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set later through setClickListener
				// still applies; clicks do nothing while none is set.
				if(MsgTextHolder.this.clickListener != null) {
					MsgTextHolder.this.clickListener.onClick(MsgTextHolder.this.textView);
				}
			}
		});
	}

	public void setVisible(boolean visibly) {
		this.textView.setVisibility(visibly ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bind(ChatMsgViewData viewData) {

		if(viewData == null) {
			return;
		}

		msgData = viewData;

		int bgRes = 0;
		// Background follows the bubble type. Within send and receive, content type 7 and
		// single-video briefs get their own drawables.
		switch(this.bubbleType) {
			case TYPE_RECEIVE:
				if(msgData.getContentType() == 7) {
					// 状态为6、14、19时显示成功背景
					bgRes = msgData.getReadCount() == 6 || msgData.getReadCount() == 14 || msgData.getReadCount() == 19 ? R.drawable.cc_msg_item_bg_rec_rtv_suc : R.drawable.cc_msg_item_bg_rec_rtv_fail;
				} else {
					bgRes = msgData.isSingleVideoBrief() ? R.drawable.cc_msg_item_fullcover_bg_rec : R.drawable.cc_msg_item_bg_rec;
				}
				break;
			case TYPE_SEND:
				if(msgData.getContentType() == 7) {
					bgRes = R.drawable.cc_msg_item_bg_send_rtv;
				} else {
					bgRes = msgData.isSingleVideoBrief() ? R.drawable.cc_msg_item_fullcover_bg_send : R.drawable.cc_msg_item_bg_send;
				}
				break;
			case TYPE_NO_HEADER:
				bgRes = R.drawable.cc_msg_item_bg_no_header;
				break;
			case TYPE_SYSTEM:
				bgRes = R.drawable.cc_msg_no_header_time_bg;
				break;
			default:
				bgRes = 0;
				break;
		}
		this.textView.setBackgroundResource(bgRes);

		if(msgData.isSingleShortVideo()) { // bind video id with msgId for further download
			for(int videoId : msgData.getVideoIds()) {
				activity.getMainApp().getVideoMsgMgr().markKeyId(viewData.getMsgId(), videoId);
			}
		}

		// Font size comes from the adapter's initial count through TextStyleConfig.
		float fontSize = TextStyleConfig.fontSizeOf(adapter.getInitialCount());
		if(bubbleType == TYPE_SYSTEM) { // overwrite font size of system message
			fontSize = fontSize - 2;
			textView.setTextColor(activity.getColorRes(R.color.white));
		}
		this.textView.setTextSize(fontSize);

		// build view data based on text mode
		SpannableString displayText = viewData.getDisplayText();
		switch(textMode) {
			case MODE_RECALL:
				displayText = viewData.buildRecallText(activity);
				break;
			case MODE_JTEXT:
				String jText = "";
				// With no choice span data the text stays empty. Width picks the sentence shape,
				// and type3 equal to 2 appends the group wording; other type3 values add nothing.
				ChoiceSpanData jChoice = viewData.findChoiceSpanData();
				if(jChoice != null) {
					switch(jChoice.getWidth()) {
						case 3:
							// The height field holds a user code. It is used only when the title
							// is empty, and is parsed back from its decimal string to look up the
							// display name.
							jText = ("" + jChoice.getHeight());
							String jTitle = jChoice.getTitle();
							jText = TextUtils.isEmpty(jTitle) ? getUserName(Integer.parseInt(jText)) : jTitle;

							switch(jChoice.getType3()) {
								case 2:
									jText += activity.getStringRes(R.string.modify_disgroup_title);
									break;
							}
							jText += "“" + jChoice.getHint() + "”";
							break;

						case 2:
							jText = ("" + jChoice.getHeight());
							String jTitle2 = jChoice.getTitle();
							jText = TextUtils.isEmpty(jTitle2) ? getUserName(Integer.parseInt(jText)) : jTitle2;

							jText += activity.getStringRes(R.string.add);
							jText += buildNameText(jChoice.getCodes(), jChoice.getLabels());

							switch(jChoice.getType3()) {
								case 2:
									jText += activity.getStringRes(R.string.joined_to_disgroup);
									break;
							}
							break;

						case 1:
							switch(jChoice.getType3()) {
								case 2:
									// For width 1, only type3 2 produces text, putting the joined
									// names into the format string; any other type3 leaves the
									// text empty.
									jText = String.format(activity.getStringRes(R.string.you_already_add_to_disgroup), buildNameText(jChoice.getCodes(), jChoice.getLabels()));
									break;
							}
							break;
						case 4:
							jText = "" + buildNameText(jChoice.getCodes(), jChoice.getLabels());
							switch(jChoice.getType3()) {
								case 2:
									jText += activity.getStringRes(R.string.exited_disgroup);
									break;
							}
							break;
					}
				}
				displayText = new SpannableString(jText);
				break;
			case MODE_SNAP:
				displayText = viewData.buildSnapText();
				break;
			default:
				// do nothing
				break;
		}
		this.textView.setText(displayText);

		// 设置文件消息最小宽度
		String durationStr = msgData.getFileUrl();
		if(msgData.isFileMsg() && !TextUtils.isEmpty(durationStr)) {
			durationStr = durationStr.substring(0, durationStr.indexOf("''"));
			int duration = Integer.valueOf(durationStr);
			this.textView.setMinWidth(calcTextWidth(duration));
		} else {
			this.textView.setMinWidth(0);
		}

		// 发送方的文件消息文本右对齐
		if(msgData.isFileMsg() && bubbleType == TYPE_SEND) {
			this.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		} else if(bubbleType == TYPE_SYSTEM) {
			this.textView.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			this.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}

	}

	/**
	 * Constructs name text for name array and label array.
	 *
	 * @param names The name array need to constructs
	 * @param labels The label array need to constructs
	 * @return Returns the result string
	 */
	private String buildNameText(int[] names, String[] labels) {
		// Joins names with the comma string resource, using each label or the user's display name
		// when the label is empty. Null, empty or unequal-length arrays give an empty string.
		// Example: codes [5, 7] with labels ["A", ""] give A, a comma, then the name for code 7.
		StringBuilder builder = new StringBuilder();

		if(names != null && labels != null) {
			int length = names.length;

			if(length > 0 && length == labels.length) {
				int lastIndex = length - 1;
				String tempLabel;

				for(int index = 0; index < lastIndex; ++index) {
					tempLabel = labels[index];

					if(TextUtils.isEmpty(tempLabel)) {
						tempLabel = getUserName(names[index]);
					}

					builder.append(tempLabel);
					builder.append(activity.getStringRes(R.string.comma));
				}
				tempLabel = labels[lastIndex];
				builder.append(TextUtils.isEmpty(tempLabel) ? getUserName(names[lastIndex]) : tempLabel);
			}
		}
		return builder.toString();
	}

	/**
	 * Gets the name of user for specified code.
	 *
	 * @param code The user code need to get name
	 * @return Returns the name of user
	 */
	private String getUserName(int code) {
		return activity.getMainApp().getChatMsgMgr().getDisplayName(activity, code, false, true);
	}

	/**
	 * 设置文本显示模式。
	 *
	 * @param mode 文本模式,值是<code>MODE_XXX</code>系列常量之一。
	 */
	public void setTextMode(int mode) {
		// The mode is read only in bind, so it must be set before each bind to take effect.
		textMode = mode;
	}

	/**
	 * 获取文本框视图。
	 *
	 * @return 返回文本框视图
	 */
	public TextView getTextView() {
		return this.textView;
	}

	public ChatMsgViewData getMsgData() {
		return this.msgData;
	}

	/**
	 * 设置点击事件的监听器
	 *
	 * @param listener 监听器实例
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * 得到指定秒数下文本框在屏幕上的宽度
	 *
	 * @param duration 秒数
	 * @return int 屏幕上的宽度
	 */
	private int calcTextWidth(int duration) {
		// 时长边界校正
		if(duration < 1) {
			duration = 1;
		} else if(duration > 60) {
			duration = 60;
		}

		// 获取屏幕宽度
		int screenW = ScreenInfo.getScreenWidth();
		// 最小宽度
		float minY = screenW * 0.25F;
		// 最大宽度
		float maxY = screenW * 0.5F - ScreenInfo.pxToDip(0.0F, activity);

		return (int) (minY + (duration - 1) * (maxY - minY) / 59.0F);
	}

	/**
	 * 简单类,实现长按监听
	 *
	 *
	 */
	class LinkTouchMethod extends LinkMovementMethod {

		private Handler handler = new Handler();
		private Runnable longPressTask;
		private long downTime;

		@Override
		public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			boolean result;
			// Only down, up and cancel are mapped to a text offset; moves and other actions go
			// straight to the base method.
			if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// The touch point is moved into layout coordinates by removing padding and adding
				// scroll before the line and character offset are looked up.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				final ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
				if(spans.length == 0) {
					// Outside any span, up and cancel drop a pending long press and restore
					// long-click, so the view's own long click works again.
					if(action != MotionEvent.ACTION_DOWN) {
						handler.removeCallbacks(longPressTask);
						widget.setLongClickable(true);
					}
					Selection.removeSelection(buffer);
					result = super.onTouchEvent(widget, buffer, event);
				} else {
					switch(action) {
						case MotionEvent.ACTION_DOWN:
							Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
							downTime = System.currentTimeMillis();

							// Only web URL spans get the delayed task. Long-click is turned off on
							// the view so the platform long press does not also fire, and the task
							// turns it back on after showing the menu.
							if(spans[0] instanceof WebUrlSpan) {
								widget.setLongClickable(false);
								longPressTask = new Runnable() {
									@Override
									public void run() {
										if(MsgTextHolder.this.activity instanceof ChatActivity) {
											ChatView view = ((ChatActivity) MsgTextHolder.this.activity).getChatView();
											if(view != null) {
												view.showOptionMenu(msgData, ((WebUrlSpan) spans[0]).getUrl());
											}
										}
										widget.setLongClickable(true);
									}
								};
								handler.postDelayed(longPressTask, 450);
							}

							break;
						case MotionEvent.ACTION_UP:
							widget.setLongClickable(true);
							long duration = System.currentTimeMillis() - downTime;
							// A release within 450 ms counts as a tap: the pending task is removed
							// and the span's click runs. A later release does not click the span.
							if(duration < 450) {
								// 单击操作
								handler.removeCallbacks(longPressTask);
								spans[0].onClick(widget);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							widget.setLongClickable(true);
							long duration2 = System.currentTimeMillis() - downTime;
							if(duration2 < 450) {
								handler.removeCallbacks(longPressTask);
							}
							break;
					}

					result = true;
				}
			} else {
				result = super.onTouchEvent(widget, buffer, event);
			}
			return result;
		}

	}

}
