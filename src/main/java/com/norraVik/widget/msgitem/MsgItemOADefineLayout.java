/*
 * Renders a custom office-assistant message card (item type 6). bind takes the first
 * OfficeAssistantSpanData from the message elements, overrides its priority from the chat manager,
 * and fills the title, time, hint, content, icon, state label and buttons. The title comes from
 * one static OADefineTextBuilder. It substitutes member names for placeholders, applies style
 * spans, ellipsizes to a line limit and prefixes a blank logo span. A card click routes by subtype
 * to memo, alarm, schedule or the element's own event. ButtonsHolder maps up to three button views
 * onto the data's buttons and forwards the detail row to the card click. Both click paths read the
 * fields last stored by bind.
 */
package com.norraVik.widget.msgitem;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;
import com.norraVik.chatMsg.handler.style.RichTextStyle;
import com.norraVik.chatMsg.span.BlankSpan;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.OADefineStyle;
import com.norraVik.objects.other.officeAssistantEvent.OfficeAssistantDefineButton;
import com.norraVik.objects.other.officeAssistantEvent.OfficeAssistantEventBase;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.OAStateLabel;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** ItemView类型为6的自定义办公助手消息
 */
public class MsgItemOADefineLayout extends MsgItemBase
{

	private BaseActivity baseActivity = null;
	private String msgFingerprint = null;   // 消息指纹

	/**
	 * Last bound message and its office-assistant element. If bind finds no such element, data is
	 * still stored but oaData is null, so the card click returns early.
	 */
	private ChatMsgViewData data = null;
	private OfficeAssistantSpanData oaData = null;

	private RelativeLayout layout = null;

	private RelativeLayout titleLayout = null;
	private ImageView titleIcon = null;
	private TextView titleText = null;

	private OAStateLabel stateLabel = null;
	private TextView timeText = null;
	private TextView enterpriseText = null;
	private TextView contentText = null;

	/**
	 * Reads oaData, layout and msgFingerprint from the outer instance, so its clicks always act on
	 * the most recent bind.
	 */
	private ButtonsHolder buttonsHolder = null;

	public MsgItemOADefineLayout(BaseActivity activity, ChatMessageAdapter adapter, View itemView)
	{
		super(activity, itemView, 6);
		this.baseActivity = activity;
		initViews();
		setClickListeners();
	}

	private void initViews()
	{
		this.layout = (RelativeLayout) itemView;

		this.titleLayout = (RelativeLayout) this.itemView.findViewById(R.id.rl_title);
		this.titleIcon = (ImageView) itemView.findViewById(R.id.iv_title);
		this.titleText = (TextView) itemView.findViewById(R.id.tv_title);

		this.stateLabel = (OAStateLabel) this.itemView.findViewById(R.id.label);
		this.timeText = (TextView) this.itemView.findViewById(R.id.tv_time);
		this.enterpriseText = (TextView) this.itemView.findViewById(R.id.tvEnterpriseName);
		this.contentText = (TextView) this.itemView.findViewById(R.id.tv_content);

		this.buttonsHolder = new ButtonsHolder(itemView);
	}

	private void setClickListeners()
	{
		this.layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (oaData == null || data == null) return;   // 数据错误，直接退出

				String subHashKey = BaseChatObject.makeHashKey(4, oaData.getSubtype());
				AppViewDataManager mgr = baseActivity.getMainApp().getMemberMgr();
				// 11 sends a memo existence check, 12 opens the alarm detail if the item still
				// exists, and 20 handles schedules. Any other subtype delegates to the element's
				// own event, if it has one.
				switch (oaData.getSubtype())
				{
					case 11:
						// 备忘录
						baseActivity.sendMessage(MemorandumPM.genPMRequestCheckMemoExist(oaData.getCategory()));
						break;
					case 12:
						// 闹钟
						if (baseActivity.getMainApp().getItemManager().containsItem(oaData.getCategory()))
						{
							ActivitySwitcher.openRemindDetail(baseActivity, oaData.getCategory());
						} else
						{
							baseActivity.showToast(baseActivity.getStringRes(R.string.the_timer_has_deleted));
						}
						break;
					case 20:
						// 日程
						int workId = oaData.getCategory();
						// A positive category takes the detail path, and zero or negative opens
						// the calendar picker. A positive id that the chat manager reports as held
						// shows a toast and opens nothing.
						boolean isDeleted = workId > 0;
						if (isDeleted && baseActivity.getMainApp().getChatMsgMgr().isOAMsgHeld(workId))
						{
							baseActivity.showToast(baseActivity.getStringRes(R.string.this_task_is_deleted));
							break;
						}

						// If enterprise data is not yet loaded, neither screen opens and a wait
						// toast is shown. Otherwise the member manager's source is set to the
						// login user's index before either path runs.
						UserViewData loginUser = baseActivity.getMainApp().getEnterpriseData();
						if (loginUser != null)
						{
							mgr.setSource(loginUser.getIndex(), "");
							if (isDeleted)
							{
								// 详情页面
								int remindTime = oaData.getPaddingTop();
								// Here paddingTop carries the remind time, which is cut to the
								// start of its day to form the view mode. paddingRight and
								// layoutMode become the priority and remind time of the
								// RepeatRemindData.
								int viewMode = TimeUtil.getStartOfDay(remindTime);
								Logger2.wtf("workCalendar~", "MsgItemOADefineLayout(onClick, work detail) : " + oaData.getLayoutMode() + " , " + TimeUtil.formatTime(viewMode, "yyyy-MM-dd")
									+ " , " + remindTime + " , " + viewMode);

								RepeatRemindData repeatRemindData = new RepeatRemindData(workId);
								repeatRemindData.setPriority(oaData.getPaddingRight());
								repeatRemindData.setRemindTime(oaData.getLayoutMode());

								// The remind data and view mode are placed on the member manager
								// before openWorkTask is called.
								mgr.setCurrentRemindData(repeatRemindData);
								mgr.setViewMode(viewMode);

								ActivitySwitcher.openWorkTask(baseActivity, false);
							} else
							{
								// 选择日程页面
								mgr.setViewMode(TimeUtil.getStartOfDay(data.getTime()));

								ActivitySwitcher.openWorkCalendarMain(baseActivity, oaData.getLayoutMode());
							}
						} else
						{
							baseActivity.showToast(baseActivity.getString(R.string.wait_until_data_loaded));
						}
						break;
					default:
						OfficeAssistantEventBase defineEvent = oaData.getEvent();
						if (defineEvent != null) defineEvent.triggerEvent(baseActivity, oaData, msgFingerprint);
						break;
				}
			}
		});
	}

	public void setLayoutVisible(boolean isV)
	{
		this.layout.setVisibility(isV ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bind(ChatMsgViewData data)
	{
		// A null message returns at once, leaving every view and field as the previous bind left
		// them.
		if (data == null) return;

		this.data = data;
		this.msgFingerprint = data.getMsgId();

		this.oaData = findOaData(data);
		// With no office-assistant element, only data and msgFingerprint change. The views keep
		// their old content.
		if (oaData == null) return;

		// An index other than -1 from the chat manager for this message id is written onto the
		// element itself, replacing the priority it arrived with.
		int correctedPriority = this.baseActivity.getMainApp().getChatMsgMgr().getHashKeyIndex(data.getMsgId());
		Logger2.verbose("debugTest", "MsgItemOADefineLayout, setData, fp" + this.msgFingerprint + ", " + this.oaData.getPriority() + ", " + correctedPriority);
		if (correctedPriority != -1)
		{
			this.oaData.setPriority(correctedPriority);
		}

		// layoutMode is passed as the session argument that resolves member names in the title
		// placeholders.
		this.titleText.setText(buildContent(this.baseActivity, oaData.getLayoutMode(), oaData.getExtraJson()));

		this.timeText.setText(TimeUtil.formatTime(data.getTime(), "yyyy-MM-dd HH:mm:ss"));
		// Long hints are shortened to a limit of 20 by StringUtils.ellipsize.
		this.enterpriseText.setText(StringUtils.ellipsize(oaData.getHint(), 20));

		CharSequence contentStr = oaData.getContent();
		// An empty or null content falls back to a prompt asking the user to open the detail.
		contentStr = TextUtils.isEmpty(contentStr) ? baseActivity.getStringRes(R.string.no_data_please_click_to_view_detail) : contentStr;
		this.contentText.setText(contentStr);

		// 动态设置图标等信息
		String subHashKey = BaseChatObject.makeHashKey(4, oaData.getSubtype());
		// The icon is looked up by a hash key built from 4 and the subtype. A fixed drawable is
		// used when no picture data is registered.
		PictureViewData pictureData = this.baseActivity.getMainApp().getMemberMgr().getViewData(subHashKey);
		if (pictureData == null)
		{
			this.titleIcon.setImageResource(R.drawable.menu_add_group);
		} else
		{
			pictureData.loadInto(this.baseActivity, this.titleIcon);
		}

		// 根据数据动态判定Label的可视性
		boolean isStateLabelVisible = false;
		// The label shows only when a style exists for the subtype and its setStyle call returns
		// true. In every other case it is gone.
		HashList<Integer, OADefineStyle> textStyles = this.baseActivity.getMainApp().getMemberMgr().getDefineStyles();
		if (textStyles != null && textStyles.containsKey(oaData.getSubtype()))
		{
			isStateLabelVisible = textStyles.get(oaData.getSubtype()).setStyle(this.baseActivity, this.stateLabel, oaData, false);
		}
		this.stateLabel.setVisibility(isStateLabelVisible ? View.VISIBLE : View.GONE);

		// 根据数据动态判定Btn的可视性
		this.buttonsHolder.bindButtons(oaData);
	}

	/** 从消息整体数据中找出特定消息内容
	 */
	private OfficeAssistantSpanData findOaData(ChatMsgViewData data)
	{
		// Returns the first OfficeAssistantSpanData among the elements. A null message, null
		// element list or no match gives null.
		if (data == null) return null;
		List<MessageContent> elements = data.getElements();
		if (elements != null)
		{
			for (MessageContent ele : elements)
			{
				if (ele instanceof OfficeAssistantSpanData)
				{
					return (OfficeAssistantSpanData) ele;
				}
			}
		}
		return null;
	}

	// 封装相关构造text的逻辑
	private static OADefineTextBuilder textBuilder = null;

	/**
	 * Measures titles with a 17sp paint against the screen width minus 50dp. For example, 1080px
	 * at density 3 gives 1080 - 150 = 930px. ellipsize works against this width.
	 */
	private static class OADefineTextBuilder extends RichTextStyle
	{

		/**
		 * Matches placeholders such as {{12}}; group 1 holds the digits.
		 */
		private Pattern placeholderPattern = Pattern.compile("\\{\\{([\\d]+)\\}\\}");

		private OADefineTextBuilder(Context context)
		{
			TextPaint titlePaint = new TextPaint();
			titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17.0f, context.getResources().getDisplayMetrics()));
			int titleWidth = context.getResources().getDisplayMetrics().widthPixels - ScreenInfo.dipToPx(50f, context);
			this.setPaint(titlePaint, titleWidth);
		}

		/**
		 * Rebuilds the string piece by piece: literal text before each match is copied, the match
		 * becomes the member's display name, and the tail after the last match is appended. For
		 * example, "{{12}} shared a file" becomes the name of member 12 followed by " shared a
		 * file". Null or empty input is returned as given.
		 */
		private String replacePlaceholders(BaseActivity activity, int session, String data)
		{
			if (!TextUtils.isEmpty(data))
			{
				Matcher matcher = this.placeholderPattern.matcher(data);
				int preEndIndex = 0;
				StringBuilder builder = new StringBuilder();
				ChatMsgManager chatMgr = activity.getMainApp().getChatMsgMgr();
				while (matcher.find())
				{   // 将相关占位符替换成对应的喜好名字
					if (matcher.start() > preEndIndex)
					{   // 补齐尚未替换的部分
						builder.append(data.substring(preEndIndex, matcher.start()));
					}

					int memberId = -1;
					try
					{
						// Digits too long for an int throw here, and the exception is swallowed.
						// memberId stays -1, so that placeholder is replaced with an empty string.
						memberId = Integer.valueOf(matcher.group(1));
					} catch (Exception e)
					{
					}
					builder.append(memberId == -1 ? "" : chatMgr.getDisplayNameAt(activity, memberId, session));   // id如果是-1（即出错），就置为空
					preEndIndex = matcher.end();
				}

				// 尾部字符串补齐
				if (preEndIndex < data.length())
				{
					builder.append(data.substring(preEndIndex, data.length()));
				}
				data = builder.toString();
			}
			return data;
		}

		@Override
		public CharSequence buildContent(Context context, int session, JSONObject extraJson)
		{
			// A null JSON gives an empty title. Absent "style" or "title" keys read as empty
			// strings through optString.
			if (extraJson == null) return "";
			String originStyle = extraJson.optString("style");
			String originTitle = extraJson.optString("title");
			int maxTitleLine = extraJson.optInt("max_line", 4);     // 服务器没有默认时，默认最大行数为4

			// 占位实现
			originTitle = replacePlaceholders((BaseActivity) context, session, originTitle);

			// 正常实现
			CharSequence title = applySpans(originTitle, originStyle);
			title = ellipsize(context, title, maxTitleLine);

			// The four-character "logo" text is covered entirely by a BlankSpan and placed before
			// the title, reserving room at its start.
			SpannableString logoStr = new SpannableString("logo");
			logoStr.setSpan(new BlankSpan(context), 0, logoStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return (new SpannableStringBuilder(logoStr)).append(title);
		}
	}

	/**
	 * The builder is created lazily on the first call and then shared by every card. Its paint
	 * size and width therefore come from the first context's display metrics.
	 */
	private static CharSequence buildContent(Context context, int session, JSONObject extraJson)
	{
		if (null == textBuilder)
		{
			textBuilder = new OADefineTextBuilder(context);
		}
		return textBuilder.buildContent(context, session, extraJson);
	}

	private class ButtonsHolder
	{
		private View btnLayout = null;
		private View btnLineLayout = null;
		private List<TextView> btnTextViews = null;
		private View virtualBtn = null;
		private TextView detailView = null;

		ButtonsHolder(View itemView)
		{
			this.btnLayout = itemView.findViewById(R.id.rl_btn);
			this.btnLineLayout = itemView.findViewById(R.id.rl_btn_line_1);
			this.btnTextViews = new LinkedList<>();
			this.btnTextViews.add((TextView) itemView.findViewById(R.id.tv_1));
			this.btnTextViews.add((TextView) itemView.findViewById(R.id.tv_2));
			this.btnTextViews.add((TextView) itemView.findViewById(R.id.tv_3));
			this.virtualBtn = itemView.findViewById(R.id.rl_virtual_btn);
			this.detailView = (TextView) itemView.findViewById(R.id.tvViewDetail);

			// 设置相关点击事件的监听代码
			View.OnClickListener l = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (oaData == null) return;
					if (v == virtualBtn)
					{
						if (layout != null) layout.performClick();  // 虚拟点击以激活Layout点击事件
					} else
					{
						List<OfficeAssistantDefineButton> buttons = oaData.getButtons();
						// indexOf maps tv_1, tv_2 and tv_3 to 0, 1 and 2. A position with no
						// matching button is ignored.
						int i = btnTextViews.indexOf(v);
						if (i >= 0 && i < buttons.size())
						{
							OfficeAssistantDefineButton button = buttons.get(i);
							button.performClick(baseActivity, oaData, msgFingerprint);
						}
					}
				}
			};

			// 监听点击事件
			this.virtualBtn.setOnClickListener(l);
			for (int index = 0; index < this.btnTextViews.size(); ++index)
			{
				this.btnTextViews.get(index).setOnClickListener(l);
			}
		}

		/**
		 * With buttons, the button row shows and the detail row is hidden. With no buttons but an
		 * event, the detail row and virtual button show. With neither, the whole button area is
		 * gone.
		 */
		void bindButtons(OfficeAssistantSpanData oaData)
		{
			List<OfficeAssistantDefineButton> buttons = oaData.getButtons();
			boolean hasBtn = buttons != null && buttons.size() > 0;
			this.applyButtons(this.btnLineLayout, this.btnTextViews, buttons);
			boolean isDetailVisible = !hasBtn && null != oaData.getEvent();
			this.detailView.setVisibility(isDetailVisible ? View.VISIBLE : View.GONE);
			this.virtualBtn.setVisibility(isDetailVisible ? View.VISIBLE : View.GONE);
			this.btnLayout.setVisibility(!(hasBtn || isDetailVisible) ? View.GONE : View.VISIBLE);
		}

		/**
		 * Sets rounded-corner backgrounds by position among the filled views. For 1 button, tv_1
		 * gets the fully rounded bottom. For 2, it is left then right. For 3, it is left, middle,
		 * right. More than 3 buttons fill only the three views.
		 */
		private void applyButtons(View btnLayout, List<TextView> btnTextViews, List<OfficeAssistantDefineButton> buttons)
		{
			// 按钮的组合逻辑
			boolean hasBtn = buttons != null && buttons.size() > 0;
			btnLayout.setVisibility(hasBtn ? View.VISIBLE : View.GONE);
			if (hasBtn)
			{
				int maxCnt = Math.min(btnTextViews.size(), buttons.size());
				for (int i = 0; i < maxCnt; ++i)
				{
					TextView tv = btnTextViews.get(i);
					OfficeAssistantDefineButton btnData = buttons.get(i);
					btnData.applyToView(tv);
					tv.setVisibility(View.VISIBLE);
					if (i == 0)
					{
						if (i == maxCnt - 1)
						{
							tv.setBackgroundResource(R.drawable.round_rantangle_bottom);
						} else
						{
							tv.setBackgroundResource(R.drawable.round_rantangle_bottom_left);
						}
					} else if (i == maxCnt - 1)
					{
						tv.setBackgroundResource(R.drawable.round_rantangle_bottom_right);
					} else
					{
						tv.setBackgroundResource(R.drawable.round_rantangle_bottom_middle);
					}
				}

				// 隐藏多余的TextView
				for (int i = buttons.size(); i < btnTextViews.size(); ++i)
				{
					btnTextViews.get(i).setVisibility(View.GONE);
				}
			}
		}
	}
}
