/*
 * Shows the recent-conversation list in a RecyclerView on top of HeaderFooterRecyclerAdapter, with
 * the row count and each row's MessageTimeViewData taken from a RecentManager and content ids
 * equal to content positions. Each RecentChatHolder fills its row's avatar, name, pin state,
 * unread badge, send state, draft or last-message summary and time, and asks for missing data
 * through an ItemListMessage sent via the activity. A holder also subscribes to the ImageViewData
 * behind its row so changes rebind it in place, and flushPendingRefresh reloads the whole list
 * only when its flag is set.
 */
package com.norraVik.adapter;

import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objmgr.list.RecentManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.viewData.NotifyTypeHelper;
import com.norraVik.widget.emoticon.EmoticonTextView;

/**
 * 消息列表
 */
public class RecentChatAdapter extends HeaderFooterRecyclerAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;

	private RecentManager recentList = null; // 消息模型
	private boolean pendingRefresh = false; // 是否有待执行的刷新

	public RecentChatAdapter(BaseActivity activity, RecentManager recentList) {
		super();
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.recentList = recentList;
	}

	/**
	 * The position is already a content index, since the base class subtracts the header count
	 * before calling.
	 */
	@Override
	public void bindItem(RecyclerView.ViewHolder holder, int position) {
		((RecentChatHolder) holder).bind(this.recentList.getItem(position));
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		return this.inflater.inflate(R.layout.recently_item, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
		return new RecentChatHolder(view);
	}

	/**
	 * Returning the position makes getItemId yield position plus header count.
	 */
	@Override
	public long itemIdAt(int position) {
		return position;
	}

	/**
	 * 得到item个数
	 */
	@Override
	public int itemCount() {
		return this.recentList.getCount();
	}

	/**
	 * 内容高亮显示
	 * 
	 * @param content
	 *            显示内容
	 * @param start
	 *            开始
	 * @param end
	 *            结束
	 * @return SpannableStringBuilder
	 */
	private SpannableStringBuilder highlightText(String content, int start, int end) {
		// Colours characters start to end-1 red; with SPAN_EXCLUSIVE_INCLUSIVE, text later
		// inserted at the end joins the span.
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	/**
	 * 有待执行的刷新时刷新列表
	 */
	public void flushPendingRefresh() {
		// Clearing the flag after notifying means repeated calls refresh once per pending request.
		if (this.pendingRefresh) {
			notifyDataSetChanged();
			this.pendingRefresh = false;
		}
	}

	/**
	 * list中每个item的显示
	 */
	public class RecentChatHolder extends RecyclerView.ViewHolder {
		private RelativeLayout itemLayout = null;
		private ImageView headIv = null;
		private TextView nameTv = null;
		private TextView officialTv = null;
		private ImageView topIcon = null;
		private TextView atMeTv = null;
		private TextView unreadTv = null;
		private TextView groupUnreadTv = null;
		private ImageView msgHintIcon = null;
		private ImageView newMsgIcon = null; // 未读新消息提醒
		private ImageView notSendIcon = null;
		private TextView lastTimeTv = null;
		private TextView draftHintTv = null;
		private EmoticonTextView lastChatTv = null;

		// 绑定数据
		private ImageViewData boundData = null; // 记下当前绑定的数据是什么
		/**
		 * One listener per holder, kept so the same instance can be removed when the holder moves
		 * to other data.
		 */
		private ImageViewData.ViewDataListener dataListener = null;

		RecentChatHolder(View view) {
			super(view);
			this.itemLayout = (RelativeLayout) view.findViewById(R.id.rec_show);
			this.headIv = (ImageView) view.findViewById(R.id.head);
			this.nameTv = (TextView) view.findViewById(R.id.name);
			this.officialTv = (TextView) view.findViewById(R.id.tv_official_logo);
			this.topIcon = (ImageView) view.findViewById(R.id.iv_top);
			this.atMeTv = (TextView) view.findViewById(R.id.someone_at_me);
			this.unreadTv = (TextView) view.findViewById(R.id.not_read_num);
			this.newMsgIcon = (ImageView) view.findViewById(R.id.iv_new_msg_hint);
			this.msgHintIcon = (ImageView) view.findViewById(R.id.iv_msg_hint_flag);
			this.notSendIcon = (ImageView) view.findViewById(R.id.msg_not_send_finish);
			this.lastTimeTv = (TextView) view.findViewById(R.id.last_time);
			this.lastChatTv = (EmoticonTextView) view.findViewById(R.id.last_chat);
			this.draftHintTv = (TextView) view.findViewById(R.id.tv_draft_hint);
			this.groupUnreadTv = (TextView) view.findViewById(R.id.tv_not_read_num);

			this.dataListener = new ImageViewData.ViewDataListener() {

				@Override
				public void onChanged(String changedKey, ImageViewData changedData) {
					// Rebinds only when onMemberDelete returns a non-negative index for the
					// changed key, using the item getOrCreateItem gives for that key.
					int pos = RecentChatAdapter.this.recentList.onMemberDelete(changedKey);
					if (pos >= 0) {
						MessageTimeViewData item = RecentChatAdapter.this.recentList.getOrCreateItem(changedKey);
						bind(item);
					}
				}

			};
		}

		/**
		 * 给列表的每个条目设定显示内容,及相应的颜色
		 */
		void bind(MessageTimeViewData viewdata) {
			// 绑定数据
			if (this.boundData != viewdata.getBindData()) {
				// The listener moves only when the bound object differs by reference, so rebinding
				// the same data adds no second listener.
				if (this.boundData != null) {
					this.boundData.removeListener(this.dataListener);
				}

				this.boundData = viewdata.getBindData();
				this.boundData.addListener(RecentChatAdapter.this.activity, this.dataListener);
			}
			// 头像
			RoundedBitmapDrawable drawable = null;
			// A getUnread value of 5 selects the fixed protal drawable rounded by the image
			// engine; any other value, or a null result, lets viewdata load the avatar itself.
			if (viewdata.getUnread() == 5) {
				drawable = RecentChatAdapter.this.activity.getMainApp().getImageEngine().toRoundedDrawable(
						RecentChatAdapter.this.activity,
						RecentChatAdapter.this.activity.getResources().getDrawable(R.drawable.protal));
			}
			if (drawable != null) {
				this.headIv.setImageDrawable(drawable);
			} else {
				viewdata.loadInto(RecentChatAdapter.this.activity, this.headIv);
			}
			// 名字
			String showName = viewdata.getShowName();
			// 名字为空串时, 类型为2显示解散提示, 否则显示加载中
			if (TextUtils.isEmpty(showName)) {
				if (viewdata.getGroupType() != 2) {
					showName = RecentChatAdapter.this.activity.getStringRes(R.string.loading);
				} else {
					showName = RecentChatAdapter.this.activity.getStringRes(R.string.disgroup);
				}
			}

			int w = ScreenInfo.getScreenWidth();
			// Official types cap the name at four ninths of the screen width to leave room for the
			// badge, e.g. 1080 px gives 480, while other types get half, 540.
			if (RecentChatAdapter.this.activity.getMainApp().isOfficialType(viewdata.getUnread())) {
				this.nameTv.setMaxWidth(w * 4 / 9);
				if (!TextUtils.isEmpty(showName)) {
					this.officialTv.setVisibility(View.VISIBLE);
				} else {
					this.officialTv.setVisibility(View.GONE);
				}
			} else {
				this.nameTv.setMaxWidth(w / 2);
				this.officialTv.setVisibility(View.GONE);
			}
			this.nameTv.setText(showName);

			this.topIcon.setVisibility(viewdata.hasPinned() ? View.VISIBLE : View.GONE);
			// 置顶的会话item用不同的背景标识
			if (viewdata.hasPinned()) {
				this.itemLayout.setBackgroundResource(R.drawable.cc_layout_bg_white_2);
				this.topIcon.setVisibility(View.VISIBLE);
			} else {
				this.itemLayout.setBackgroundResource(R.drawable.cc_layout_bg_white);
				this.topIcon.setVisibility(View.GONE);
			}

			// 提醒类型不同, 未读数显示不一样
			int type = viewdata.getNotifyType();
			int μnot_read = viewdata.getUnreadCount();

			// Notify type 4 hides the plain count and shows newMsgIcon with groupUnreadTv filled
			// from the n_num format; any other type shows the count in unreadTv. Either way counts
			// above 99 read 99+, e.g. 150 gives 99+ and 7 gives 7.
			if (type != 4) {
				this.newMsgIcon.setVisibility(View.INVISIBLE);
				this.groupUnreadTv.setVisibility(View.GONE);

				if (μnot_read > 0) {
					this.unreadTv.setVisibility(View.VISIBLE);
					this.unreadTv.setText(μnot_read > 99 ? "99+" : String.valueOf(μnot_read));
				} else {
					this.unreadTv.setVisibility(View.INVISIBLE);
				}
			} else {
				this.newMsgIcon.setVisibility((μnot_read > 0) ? View.VISIBLE : View.INVISIBLE);
				this.unreadTv.setVisibility(View.INVISIBLE);

				if (μnot_read > 0) {
					this.groupUnreadTv.setVisibility(View.VISIBLE);
					String unreadStr = (μnot_read > 99)
							? String.format(RecentChatAdapter.this.activity.getStringRes(R.string.n_num), "99+")
							: String.format(RecentChatAdapter.this.activity.getStringRes(R.string.n_num),
									String.valueOf(μnot_read));

					this.groupUnreadTv.setText(unreadStr);
				} else {
					this.groupUnreadTv.setVisibility(View.GONE);
				}
			}

			// 有未发送完成的消息且没有草稿时, 显示notsend图标
			boolean bNotSend = (viewdata.getSendState() == 1 && !(viewdata.hasDraft()));
			this.notSendIcon.setVisibility(bNotSend ? View.VISIBLE : View.GONE);

			int messageType = viewdata.getHintType();
			if (messageType == 1) {
				// 屏蔽消息
				this.msgHintIcon.setImageResource(R.drawable.msg_hint_shield);
			} else {
				// Hint types other than 1 take their icon from the notify type.
				this.msgHintIcon.setImageResource(NotifyTypeHelper.getNotifyTypeIcon(type));
			}
			this.atMeTv.setVisibility(viewdata.getAtMeCount() > 0 ? View.VISIBLE : View.GONE);
			// 时间
			this.lastTimeTv.setText(viewdata.getLastTimeText());
			this.draftHintTv.setVisibility(viewdata.hasDraft() ? View.VISIBLE : View.GONE);
			if (viewdata.hasDraft()) {
				// 草稿
				String draft = viewdata.getDraft();
				// A null draft is shown as empty text.
				if (draft == null) {
					draft = "";
				}

				// 草稿时间较新时显示草稿时间
				if (viewdata.getDraftTime() > viewdata.getLastMsgTime()) {
					// The time shown is the newer of draft and last message, e.g. a draft at 200
					// over a message at 100 shows the draft time.
					this.lastTimeTv.setText(viewdata.getDraftTimeText());
				} else {
					this.lastTimeTv.setText(viewdata.getLastTimeText());
				}

				this.lastChatTv.setText(draft);
			} else {
				String lastMsg = viewdata.getSummary();
				// An empty summary becomes the no-messages text when isShowNoMsg is true,
				// otherwise stays empty.
				if (TextUtils.isEmpty(lastMsg)) {
					if (viewdata.isShowNoMsg()) {
						lastMsg = RecentChatAdapter.this.activity.getStringRes(R.string.no_msg_right_now);
					} else {
						lastMsg = "";
					}
				}

				// 消息发送失败显示红色的!
				if (viewdata.getSendState() == 3 && !(viewdata.hasDraft())) {
					// Index 2 of the prefixed text is the '!', so highlightText with 2 and 3
					// reddens only it, e.g. hi becomes two spaces, a red !, two spaces, then hi.
					String chatWithFlag = "  !  " + lastMsg;
					this.lastChatTv.setText(highlightText(chatWithFlag, 2, 3));
				} else {
					this.lastChatTv.setText(lastMsg);
				}
				this.lastTimeTv.setText(viewdata.getLastTimeText());
			}

			// 数据未加载且没有在请求中时, 向后台请求
			boolean iconExist = false;
			iconExist = viewdata.isEnabled();

			if (!iconExist && !(viewdata.isSelected())) {
				// Runs on every bind while isEnabled and isSelected are both false; the message
				// carries getTitle() as its text with a first argument of 0.
				viewdata.refresh();
				String photoUrl = viewdata.getTitle();
				RecentChatAdapter.this.activity
						.sendMessage(ItemListMessage.createWithText(0, photoUrl));
			}
		}
	}
}
