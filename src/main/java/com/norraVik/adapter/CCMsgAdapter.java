/*
 * Feeds a chat screen's expandable list from a message collection: each group is a header row that
 * shows a time label, a spinning refresh icon or nothing, and each child is one message bubble,
 * sent or received, holding text, voice or a web file. The adapter also drives history
 * pull-to-refresh through a state machine held in m_refreshSt. The order is onPull, then
 * onRefresh, then restorePosition once older messages are in, then onRefreshFinish, and a posted
 * MyRunnable ends the cycle on timeout. Rows are bound through view holders that look up their
 * subviews lazily and re-attach click handlers on each bind. Every data change re-expands all
 * groups and turns off transcript scrolling.
 */
package com.norraVik.adapter;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.chatMsg.ChatMsgMgrFG;
import com.norraVik.chatMsg.MsgCollection;
import com.norraVik.chatMsg.SegParser.WebFileSegParser;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.WebFileListFG;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.CCMsgSpViewData;
import com.norraVik.viewData.CCMsgViewData;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.FriendViewData;
import com.norraVik.widget.CCEllipszingTextView;
import com.norraVik.widget.menu.MsgSendFailMenu;
import com.norraVik.widget.menu.WebFileMenu;
import com.handmark.pulltorefresh.library.CCExpListView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Groups and children are read by position straight from m_msgCollection on every call, and
 * positions double as IDs, so indices must match the collection current at that moment.
 */
public class CCMsgAdapter extends BaseExpandableListAdapter {
	// 下拉刷新 状态
	/**
	 * 隐藏头
	 */
	public static final int ST_HIDE = 0;
	/**
	 * 下拉头
	 */
	public static final int ST_PULLING = 1;
	/**
	 * 刷新
	 */
	public static final int ST_REFRESHING = 2;
	/**
	 * Bounds of a voice bubble's minimum width, as fractions of screen width;
	 * calMsgLengthByVoiceLength maps the clamped voice length onto this range linearly, so the
	 * shortest clip gets a quarter of the width and the longest about half.
	 */
	private static final float VOICE_MSG_LENGTH_MIN = 0.25f;
	private static final float VOICE_MSG_LENGTH_MAX = 0.5f;
	/**
	 * Passed through CCScreenInfo.PixelTodip and subtracted from the upper width bound in
	 * calMsgLengthByVoiceLength.
	 */
	private static final float OFFSET_VOICE_MSG_LENGTH = 0f;
	/**
	 * Range of voice lengths parsed from the audio-length label; values outside it are clamped
	 * before the width mapping.
	 */
	private static final int VOICE_LENGTH_MIN = 1;
	private static final int VOICE_LENGTH_MAX = 60;
	/**
	 * 下拉刷新事件的超时时间
	 */
	private static final int TIME_OUT = 1000 * 6;
	private ChatActivity m_act = null;
	private PullToRefreshExpandableListView m_plv = null;
	private CCExpListView m_lv = null;
	private LayoutInflater m_inflater = null;
	private MsgCollection m_msgCollection = null;
	private ChatMsgMgrFG m_chatMsgMgrFG = null;
	/**
	 * Pull-to-refresh state, one of ST_HIDE, ST_PULLING or ST_REFRESHING; onPull, onRefresh and
	 * onRefreshFinish each act only from particular states, which keeps a second pull from
	 * starting while one is under way.
	 */
	private int m_refreshSt = 0;
	/**
	 * ID of the newest timeout runnable; a MyRunnable carrying any other ID belongs to an earlier
	 * pull and does nothing when it runs.
	 */
	private int m_currentRunnableID = -1;
	/**
	 * Registered only when a row is inflated, so recycled rows keep the entries they already
	 * added.
	 */
	private LinkedList<View> m_viewList = null; // 存放View用来更新GIF

	/**
	 * Position and top offset last applied by restorePosition; onRefreshFinish re-applies them
	 * while the list still sits at position 0, and -1 means nothing is recorded.
	 */
	private int m_lastPos = -1;
	private int m_lastTop = -1;
	private OnMsgAdapterPullToRefreshListener m_pullToRefreshLser = null;

	/**
	 * Starts with an empty MsgCollection so the count methods work before setCurrentMsgCollection;
	 * the list is attached later through setPullToRefreshExpandableListView, and most list
	 * operations are skipped until then.
	 */
	public CCMsgAdapter(ChatActivity _act) {
		m_act = _act;
		m_inflater = m_act.getLayoutInflater();
		// 初始化一个空消息序列
		m_msgCollection = new MsgCollection();
		m_chatMsgMgrFG = m_act.getMainApp().getChatMsgMgrFG();
		m_viewList = new LinkedList<View>();
	}

	/**
	 * The refreshable view is cast to CCExpListView because its setEnableDraw and setDisableDraw
	 * are used during refresh.
	 */
	public void setPullToRefreshExpandableListView(PullToRefreshExpandableListView _plv) {
		m_plv = _plv;
		m_lv = (CCExpListView) m_plv.getRefreshableView();
	}

	/**
	 * Swaps in whatever collection the manager currently exposes and drops the refresh group in
	 * case a pull left it behind, then redraws; on null only an error is logged and getGroupCount
	 * reports zero groups.
	 */
	public void setCurrentMsgCollection() {
		m_msgCollection = m_act.getMainApp().getChatMsgMgrFG().getCurrentMsgCollection();
		if (m_msgCollection != null) {
			// 移除刷新动画所在的分组
			m_msgCollection.remove(19690101);
			notifyDataSetChanged();
		} else {
			CCLog.e("CCMsgAdapter MsgCollection is null !!!!");
		}
	}

	public void setPullToRefreshListener(OnMsgAdapterPullToRefreshListener _lser) {
		m_pullToRefreshLser = _lser;
	}

	public MsgCollection getCurrentMsgCollection() {
		return m_msgCollection;
	}

	public int getrefreshState() {
		return m_refreshSt;
	}

	/**
	 * 展开ExpandableListView的所有组
	 */
	private void expandedAllGroups() {
		if (m_lv != null) {
			if (m_msgCollection != null) {
				// Groups of an ExpandableListView start collapsed, so each one, including any just
				// added, is expanded here to keep every message visible.
				for (int i = 0; i < m_msgCollection.getCCMsgSpViewDataSize(); i++) {
					m_lv.expandGroup(i);
				}
			}
		}
	}

	/**
	 * 下拉 <br/>
	 * 有消息且不在刷新过程中时, 通知监听者, 显示刷新头并启动超时计时
	 * 
	 * @return 成功返回true 否则false
	 */
	public boolean onPull() {
		// Needs messages to show, an attached list and no refresh already running; otherwise
		// nothing changes and false is returned.
		if (m_msgCollection.isEmpty() == false && m_lv != null && m_refreshSt == ST_HIDE) {
			if (m_pullToRefreshLser != null) {
				m_pullToRefreshLser.onPullToRefresh();
			}
			// 加入显示刷新动画的分组
			m_msgCollection.getCCMsgSpViewData(19690101);

			// Stamps this pull with a fresh ID so only the timer posted now can end it; TIME_OUT
			// is 6000 ms.
			m_currentRunnableID = CCClock.getCurrentTime();
			MyRunnable _rb = new MyRunnable();
			_rb.setRunnableID(m_currentRunnableID);
			m_lv.postDelayed(_rb, TIME_OUT);
			notifyDataSetChanged();
			m_refreshSt = ST_PULLING;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 下拉后开始刷新
	 */
	public void onRefresh() {
		// 请求历史消息
		if (m_lv != null && m_chatMsgMgrFG != null && m_refreshSt == ST_PULLING) {
			// Runs only after onPull has set the pulling state; the history request goes to the
			// manager, and the refreshing state it enters is what makes restorePosition freeze
			// drawing.
			m_chatMsgMgrFG.onPullDownGetHistoryMsg(m_act);
			m_refreshSt = ST_REFRESHING;
		}
	}

	/**
	 * 刷新后逻辑<br/>
	 * 
	 * @param _isTimeOut
	 *            是否超时<br/>
	 */
	public void onRefreshFinish(boolean _isTimeOut) {

		// 如果在下拉刷新过程中
		if (m_lv != null && m_refreshSt != ST_HIDE) {
			// A timeout goes straight to teardown. A normal finish keeps re-posting itself until
			// the first visible position is no longer 0, so teardown only happens once the list
			// has moved off the top.
			if (_isTimeOut == false && m_lv.getFirstVisiblePosition() == 0) {
				// 还停在第一条时: 先恢复到记录的位置, 80毫秒后再检查一次
				m_lv.post(new Runnable() {
					@Override
					public void run() {
						m_lv.setSelectionFromTop(m_lastPos, m_lastTop);
					}
				});
				m_lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						onRefreshFinish(false);
					}
				}, 80);
			} else {
				// Teardown forgets the saved position, drops the refresh group, returns to hidden,
				// redraws, switches drawing back on in case restorePosition turned it off, and
				// finally tells the listener.
				m_lastPos = -1;
				m_lastTop = -1;
				m_msgCollection.remove(19690101);
				m_refreshSt = ST_HIDE;
				notifyDataSetChanged();
				m_lv.setEnableDraw();
				if (m_pullToRefreshLser != null) {
					m_pullToRefreshLser.onRefreshFinish();
				}
			}
		}
	}

	/**
	 * 获得List view的展示位置, 返回一个INT数组.<br/>
	 * 数组第一个元素是当前的第一个展示的item的position <br/>
	 * 第二个元素是currentItem距离容器顶部(top)的距离 <br/>
	 * 
	 * @return int[2], 没有ListView时为null
	 **/
	public int[] getCurrentPosition() {
		// Example: first visible position 7 whose row top is -12 px gives {7, -12}; when no child
		// view exists the offset defaults to 0.
		if (m_lv != null) {
			int _position = m_lv.getFirstVisiblePosition();
			View _v = m_lv.getChildAt(0);
			return new int[] { _position, _v == null ? 0 : _v.getTop() };
		} else {
			return null;
		}
	}

	/**
	 * 恢复List View, 当重绘结束之后
	 * 
	 * @param _pos
	 *            位置<br/>
	 * @param _top
	 *            相对容器的位置
	 */
	public void restorePosition(final int _pos, final int _top) {
		// While refreshing, drawing is switched off before the data change, so frames between the
		// change and the restored position are not drawn; onRefreshFinish switches it back on. The
		// selection is posted so it runs after the list has taken the change, and the same values
		// are saved for onRefreshFinish to re-apply.
		if (m_lv != null) {
			if (m_refreshSt == ST_REFRESHING)
				m_lv.setDisableDraw();
			notifyDataSetChanged();
			m_lv.post(new Runnable() {
				@Override
				public void run() {
					m_lastPos = _pos;
					m_lastTop = _top;
					m_lv.setSelectionFromTop(_pos, _top);
				}
			});
		}
	}

	/**
	 * 获得ListView 中的条目总数(分组加消息)
	 * 
	 * @return int类型
	 */
	public int getItemsNumber() {
		// Flat count of group headers plus messages. Example: three groups holding 2, 5 and 1
		// messages give 3 + 8 = 11.
		int _ret = 0;
		int _num = 0;
		if (m_msgCollection != null) {
			_num = m_msgCollection.getCCMsgSpViewDataSize();
		}
		_ret += _num;
		for (int i = 0; i < _num; i++) {
			_ret += m_msgCollection.getCCMsgSpViewDataByPos(i).getCCMsgViewDataSize();
		}
		return _ret;
	}

	/**
	 * 跳转到展示的最上方<br/>
	 * 
	 * @param _isDelay
	 *            是否延迟
	 */
	public void jumpToFirst(boolean _isDelay) {
		// The delayed form posts the selection 200 ms later instead of applying it now.
		if (m_lv != null) {
			if (_isDelay) {
				m_lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						m_lv.setSelection(0);
					}
				}, 200);
			} else {
				m_lv.setSelection(0);
			}
		}
	}

	/**
	 * 跳转到展示的最下方<br/>
	 * 
	 * @param isDelay
	 *            是否延迟
	 */
	public void jumpToLast(boolean isDelay) {
		CCLog.e("jumpToLast");
		if (m_lv != null) {
			if (isDelay) {
				m_lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The flat item count is used as the position so the list lands at the
						// bottom.
						m_lv.setSelection(getItemsNumber());

					}
				}, 200);
			} else {
				m_lv.setSelection(getItemsNumber());
			}
		}
		// The unread-messages hint is hidden at once, even when the scroll itself is delayed.
		showNotReadNotify(false);
	}

	public void jumpToLastSmooth() {
		if (m_lv != null) {
			m_lv.post(new Runnable() {
				@Override
				public void run() {
					// Notifying inside the posted runnable refreshes and re-expands groups first,
					// so the count read next already includes the newest messages.
					notifyDataSetChanged();
					m_lv.smoothScrollToPosition(getItemsNumber());
				}
			});
		}
	}

	public void jumpToSpecificPosition(final int _index) {
		if (m_lv != null) {
			m_lv.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
					// _index is a flat list position counting headers and messages together, the
					// same scale getItemsNumber uses.
					m_lv.smoothScrollToPosition(_index);
				}
			});
		}
	}

	/**
	 * 显示或隐藏未读消息提示<br/>
	 * 
	 * @param _is
	 *            是否显示
	 */
	public void showNotReadNotify(boolean _is) {
		// The current view is cast to ChatView before the null check.
		ChatView _chatView = (ChatView) m_act.getCurrentView();
		if (_chatView != null) {
			_chatView.showNotReadNotify(_is);
		}
	}

	/**
	 * 关闭自动滚动后刷新, 并展开所有组
	 */
	@Override
	public void notifyDataSetChanged() {
		// Transcript mode is turned off on every change so a data change never scrolls the list by
		// itself; reaching the bottom is left to jumpToLast and jumpToLastSmooth.
		if (m_lv != null)
			m_lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		super.notifyDataSetChanged();
		expandedAllGroups();
	}

	/**
	 * 刷新后展开所有组
	 */
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		expandedAllGroups();
	}

	/**
	 * 根据GroupPosition和ChildPosition获取Child
	 * 
	 * @param groupPosition
	 *            Group位置
	 * @param childPosition
	 *            Child位置
	 * @return 获取的ChildPosition位置的Child
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Both lookups are positional, so groupPosition and childPosition must lie within the
		// current collection's ranges.
		return m_msgCollection.getCCMsgSpViewDataByPos(groupPosition).getCCMsgViewDataByPos(childPosition);
	}

	/**
	 * 获取ChildId
	 * 
	 * @param groupPosition
	 *            Group位置
	 * @param childPosition
	 *            Child位置
	 * @return childPosition
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, which shift when history is inserted at the top; hasStableIds
		// returns false to match.
		return childPosition;
	}

	/**
	 * 设置ChildView,
	 * 
	 * @param groupPosition
	 *            Group位置
	 * @param childPosition
	 *            Child位置
	 * @param isLastChild
	 *            是否为最后一个Child
	 * @param convertView
	 *            复用对象
	 * @param parent
	 *            父控件
	 * @return 消息条目的View
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// New and recycled rows alike are bound fully by setCCMsgViewData, which also clears the
		// last flag in initView.
		CCMsgViewData _date = m_msgCollection.getCCMsgSpViewDataByPos(groupPosition).getCCMsgViewDataByPos(childPosition);
		MsgViewHolder _item;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.msg, null);
			_item = new MsgViewHolder(convertView);
			convertView.setTag(_item);
			// 确保View会执行自身的绘制
			convertView.setWillNotDraw(false);
			_item.setCCMsgViewData(_date);
			// Registered after setCCMsgViewData because the holder looks up its chat text views
			// only while binding a non-hint message; for a history-hint row they are still null
			// here, and onGifRedraw skips nulls.
			m_viewList.add(_item.m_chat_send);
			m_viewList.add(_item.m_chat_rec);
		} else {
			_item = (MsgViewHolder) convertView.getTag();
			if (_item.isLast()) {
				_item.setIsLast(false);
			}
			_item.setCCMsgViewData(_date);
		}
		// 倒数第二组的最后一条显示时, 隐藏未读提示并标记为最后一条
		if (groupPosition == getGroupCount() - 2 && childPosition == getChildrenCount(groupPosition) - 1) {
			showNotReadNotify(false);
			_item.setIsLast(true);
		}
		return convertView;
	}

	/**
	 * 让Gif正确的刷新
	 */
	public void onGifRedraw() {
		// Invalidating makes each registered text view redraw, which advances animated images
		// inside its text; views scrolled away stay in the list and are invalidated as well.
		for (int i = 0; i < m_viewList.size(); i++) {
			View _view = m_viewList.get(i);
			if (_view != null) {
				_view.invalidate();
			}
		}
	}

	/**
	 * 获取GroupPosition位置的Group包含的元素数量
	 * 
	 * @param groupPosition
	 *            Group位置
	 * @return 在Group管辖下的元素数量
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return m_msgCollection.getCCMsgSpViewDataByPos(groupPosition).getCCMsgViewDataSize();
	}

	/**
	 * 返回groupPosition指向的CCMsgSpViewData
	 * 
	 * @param groupPosition
	 *            Group位置
	 * @return groupPosition相应地CCMsgSpViewData数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return m_msgCollection.getCCMsgSpViewDataByPos(groupPosition);
	}

	/**
	 * 返回Group的个数,一个Group包含多个Child
	 * 
	 * @return Group的个数, 一个Group包含多个Child
	 */
	@Override
	public int getGroupCount() {
		// The only count method that tolerates a null collection, reporting zero groups.
		return m_msgCollection == null ? 0 : m_msgCollection.getCCMsgSpViewDataSize();
	}

	/**
	 * 获得相应GroupPosition的原始Id
	 * 
	 * @param groupPosition
	 *            Group位置
	 * @return 参数本身
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 设置时间分组的View<br/>
	 * 
	 * @param groupPosition
	 *            Group位置
	 * @param isExpanded
	 *            是否展开
	 * @param convertView
	 *            复用对象
	 * @param parent
	 *            父控件
	 * @return 分组的View
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled headers keep their TimeHolder, and with it any rotation animation already
		// built.
		TimeHolder _item;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.msg_time, null);
			_item = new TimeHolder(convertView);
			convertView.setTag(_item);
		} else {
			_item = (TimeHolder) convertView.getTag();
		}
		_item.setCCMsgSpViewDate(m_msgCollection.getCCMsgSpViewDataByPos(groupPosition));
		return convertView;
	}

	/**
	 * 判断是否显示的是最后一个消息
	 * 
	 * @return 是否显示到最后一条
	 */
	public boolean isShowingLastItem() {
		// A missing collection is fetched from the manager first.
		if (m_msgCollection == null) {
			setCurrentMsgCollection();
		}
		CCLog.e("getLastVisiblePosition " + m_lv.getLastVisiblePosition() + "getFullSize " + m_msgCollection.getFullSize());
		// Example: with getFullSize at 20, the last item counts as showing once the last visible
		// position reaches 18.
		return m_lv.getLastVisiblePosition() >= m_msgCollection.getFullSize() - 2;
	}

	/**
	 * ID不固定
	 * 
	 * @return false
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 子View不可选中<br/>
	 * 
	 * @param groupPosition
	 * 
	 * @param childPosition
	 * 
	 * @return false
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * 时间分组的ViewHolder<br/>
	 */
	class TimeHolder {
		/**
		 * Length of one animation cycle; each cycle turns the icon through 720 degrees.
		 */
		static final int ROTATION_ANIMATION_DURATION = 1000; // 动画时长
		private TextView m_tv = null; // 时间文本显示
		private ImageView m_pb = null; // 刷新图标
		private Animation mRotateAnimation = null; // 刷新动画
		private Matrix mHeaderImageMatrix = null; // 刷新图标的矩阵

		public TimeHolder(View _view) {
			m_tv = (TextView) _view.findViewById(R.id.time);
			m_pb = (ImageView) _view.findViewById(R.id.refresh);
		}

		/**
		 * 设置显示的消息时间
		 * 
		 * @param _spDate
		 *            CCMsgSpViewData
		 */
		public void setCCMsgSpViewDate(CCMsgSpViewData _spDate) {
			// Every branch sets the visibility of both the text and the icon, because one holder
			// can be reused for all three kinds of group.
			int _key = _spDate.getDateKey();

			if (_key == 99999999) {
				// 不显示时间和刷新图标的分组
				stopAnim();
				m_tv.setVisibility(View.GONE);
				m_pb.setVisibility(View.GONE);
			} else if (_key == 19690101) {
				// 下拉刷新的分组
				initAnim();
				startAnim();
				m_tv.setVisibility(View.GONE);
				m_pb.setVisibility(View.VISIBLE);
			} else {
				stopAnim();
				m_tv.setVisibility(View.VISIBLE);
				m_tv.setText(_spDate.getDate());
				m_pb.setVisibility(View.GONE);
			}
		}

		/**
		 * 初始化刷新动画
		 */
		private void initAnim() {
			// Built once per holder and then reused; the icon is switched to matrix scaling with a
			// fresh matrix at the same time.
			if (mRotateAnimation == null) {
				// Load all of the animations we need in code rather than
				// through XML
				// 初始化放刷新的图片为旋转的图标
				m_pb.setScaleType(ImageView.ScaleType.MATRIX);
				mHeaderImageMatrix = new Matrix();
				m_pb.setImageMatrix(mHeaderImageMatrix);

				// Two full turns about the icon's centre in each 1000 ms cycle, at constant speed,
				// restarting until cleared.
				mRotateAnimation = new RotateAnimation(0, 360 * 2, //
						Animation.RELATIVE_TO_SELF, 0.5f, //
						Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setInterpolator(new LinearInterpolator());
				mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
				mRotateAnimation.setRepeatCount(Animation.INFINITE);
				mRotateAnimation.setRepeatMode(Animation.RESTART);
			}
		}

		/**
		 * 开始刷新动画
		 */
		private void startAnim() {
			if (mRotateAnimation != null) {
				m_pb.startAnimation(mRotateAnimation);
			}
		}

		/**
		 * 停止刷新动画
		 */
		private void stopAnim() {
			// Clears only if initAnim has run for this holder; a header never used for refresh has
			// nothing to stop.
			if (mRotateAnimation != null) {
				m_pb.clearAnimation();
			}
		}
	}

	/**
	 * 消息条目的ViewHolder<br/>
	 * 头像加载完成后刷新列表<br/>
	 */
	class MsgViewHolder implements OnHeadLoadFinish {
		private CCMsgViewData m_msgData = null;
		private WebFileListFG.WebFileFGData m_wfData = null;
		private boolean m_isSend = false;
		private boolean m_isLast = false;
		/**
		 * True only when the message carries a web-file nsID and the foreground file list returned
		 * data for it.
		 */
		private boolean m_isWebFileMsg = false;
		private String m_hashkey = null; // 发送者的hashkey
		private View m_view = null;
		private RelativeLayout m_send = null;
		private ImageView m_head_send = null;
		private TextView m_time_send = null;
		private RelativeLayout m_headContainerSend = null;
		private TextView m_chat_send = null;
		private ImageView m_sendFail = null;
		private ProgressBar m_sending = null;
		private TextView textViewAudioLenSend = null;
		private RelativeLayout layoutSendImage = null;
		private TextView textViewSendImagePercent = null;
		private RelativeLayout m_rec = null;
		private ImageView m_head_rec = null;
		private TextView m_time_rec = null;
		private RelativeLayout m_headContainerRec = null;
		private TextView m_name_rec = null;
		private TextView m_chat_rec = null;
		private TextView textViewAudioLenRecieve = null;
		private ImageView imageViewAudioUnread = null;
		private RelativeLayout m_fakeHis = null;
		private RelativeLayout m_sendLayoutWebFile = null; // 我发送的离线文件的消息layout
		private ImageView m_sendWebFileType = null; // 我发送的离线文件的图标
		private CCEllipszingTextView m_sendWebFileName = null; // 我发送的离线文件的名字
		private TextView m_sendWebFileSize = null; // 我发送的离线文件的大小
		private TextView m_sendWebFileState = null; // 我发送的离线文件的状态
		private ProgressBar m_sendWebFileProgress = null; // 我发送的离线文件的进度条
		private ImageView m_sendWebFileFail = null; // 我发送的离线文件的失败图标
		private RelativeLayout m_recLayoutWebFile = null; // 对方发送的离线文件的消息layout
		private ImageView m_recWebFileType = null; // 对方发送的离线文件的图标
		private CCEllipszingTextView m_recWebFileName = null; // 对方发送的离线文件的名字
		private TextView m_recWebFileSize = null; // 对方发送的离线文件的大小
		private TextView m_recWebFileState = null; // 对方发送的离线文件的状态
		private ProgressBar m_recWebFileProgress = null; // 对方发送的离线文件的进度条

		/**
		 * Only the three row containers are looked up here; every other subview is found on first
		 * need in initView or initWebFileView and then cached.
		 */
		public MsgViewHolder(View _view) {
			m_view = _view;
			m_send = (RelativeLayout) _view.findViewById(R.id.msg_send);
			m_rec = (RelativeLayout) _view.findViewById(R.id.msg_rec);
			m_fakeHis = (RelativeLayout) _view.findViewById(R.id.fake_msg_hint_history);
		}

		public boolean isLast() {
			return m_isLast;
		}

		/**
		 * 设置是不是最后一条<br/>
		 * 
		 * @param _is
		 *            是否是
		 */
		public void setIsLast(boolean _is) {
			m_isLast = _is;
		}

		/**
		 * 根据消息数据设置消息布局
		 */
		private void initView() {
			// The last flag is reset on every bind; getChildView sets it again only for the slot
			// it marks.
			m_isLast = false;
			// Type 1 rows show only the history hint and skip all lookups and listeners, so in a
			// holder that has only shown them the send and receive fields stay null.
			if (m_msgData.getMsgViewDataType() == 1) {
				// 历史消息提示
				m_send.setVisibility(View.GONE);
				m_rec.setVisibility(View.GONE);
				m_fakeHis.setVisibility(View.VISIBLE);
			} else {
				if (m_chat_send == null) {
					m_chat_send = (TextView) m_view.findViewById(R.id.chat_send);
					m_chat_send.setMovementMethod(LinkMovementMethod.getInstance());

					m_chat_rec = (TextView) m_view.findViewById(R.id.chat_rec);
					m_chat_rec.setMovementMethod(LinkMovementMethod.getInstance());
				}

				// Each side's subviews are looked up once, the first time the holder shows a
				// message from that side, keyed on that side's head view being null.
				if (m_isSend) {
					m_send.setVisibility(View.VISIBLE);
					m_rec.setVisibility(View.GONE);
					m_fakeHis.setVisibility(View.GONE);

					if (m_head_send == null) {
						m_head_send = (ImageView) (m_view.findViewById(R.id.head_send));
						m_time_send = (TextView) (m_view.findViewById(R.id.time_send));
						m_headContainerSend = (RelativeLayout) (m_view.findViewById(R.id.head_container_send));
						m_sending = (ProgressBar) (m_view.findViewById(R.id.sending));
						m_sendFail = (ImageView) (m_view.findViewById(R.id.send_fail));
						m_sendWebFileFail = (ImageView) (m_view.findViewById(R.id.upload_file_fail));
						layoutSendImage = (RelativeLayout) (m_view.findViewById(R.id.layout_chat_send_process));
						textViewSendImagePercent = (TextView) (m_view.findViewById(R.id.textView_percent));
						textViewAudioLenSend = (TextView) (m_view.findViewById(R.id.textView_audio_len_send));
					}
				} else {
					m_send.setVisibility(View.GONE);
					m_rec.setVisibility(View.VISIBLE);
					m_fakeHis.setVisibility(View.GONE);

					if (m_head_rec == null) {
						m_head_rec = (ImageView) (m_view.findViewById(R.id.head_rec));
						m_time_rec = (TextView) (m_view.findViewById(R.id.time_rec));
						m_headContainerRec = (RelativeLayout) (m_view.findViewById(R.id.head_container_rec));
						m_name_rec = (TextView) (m_view.findViewById(R.id.name_rec));
						textViewAudioLenRecieve = (TextView) (m_view.findViewById(R.id.textView_audio_len_rec));
						imageViewAudioUnread = (ImageView) (m_view.findViewById(R.id.imageView_unread));
					}
				}
				initWebFileView();
				initListener();
			}
		}

		/**
		 * 初始化离线文件view
		 */
		private void initWebFileView() {
			// Lookups happen only for web-file messages and only for the side being shown; the
			// holder keeps them after it is rebound to plain messages.
			if (m_isWebFileMsg) {
				if (m_isSend && m_sendLayoutWebFile == null) {
					m_sendLayoutWebFile = (RelativeLayout) (m_view.findViewById(R.id.send_layout_web_file));
					m_sendWebFileType = (ImageView) (m_view.findViewById(R.id.send_web_file_type));
					m_sendWebFileName = (CCEllipszingTextView) (m_view.findViewById(R.id.send_web_file_name));
					m_sendWebFileSize = (TextView) (m_view.findViewById(R.id.send_web_file_size));
					m_sendWebFileState = (TextView) (m_view.findViewById(R.id.send_web_file_state));
					m_sendWebFileProgress = (ProgressBar) (m_view.findViewById(R.id.send_web_file_progress));
				} else if (!m_isSend && m_recLayoutWebFile == null) {
					m_recLayoutWebFile = (RelativeLayout) (m_view.findViewById(R.id.rec_layout_web_file));
					m_recWebFileType = (ImageView) (m_view.findViewById(R.id.rec_web_file_type));
					m_recWebFileName = (CCEllipszingTextView) (m_view.findViewById(R.id.rec_web_file_name));
					m_recWebFileSize = (TextView) (m_view.findViewById(R.id.rec_web_file_size));
					m_recWebFileState = (TextView) (m_view.findViewById(R.id.rec_web_file_state));
					m_recWebFileProgress = (ProgressBar) (m_view.findViewById(R.id.rec_web_file_progress));
				}
			}
		}

		/**
		 * Runs on every bind and replaces earlier handlers. The handlers read m_msgData, m_wfData
		 * and m_hashkey when they fire, so a recycled row acts on the message bound last. A
		 * handler is attached to a view only once that view has been looked up.
		 */
		private void initListener() {
			if (m_headContainerRec != null) {
				m_headContainerRec.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For the friend-detail screen the sender's hash key is built with type 0
						// and the sender ID.
						int senderId = m_msgData.getSendID();
						// 意见反馈助手不跳转到好友详情
						if (!CCobject.isFeedbackAssistant(senderId)) {
							ActivitySwitcher.switchToFriendDetailActivityFromChat(
									m_act,
									m_chatMsgMgrFG.getChatObjectHashKey(),
									m_chatMsgMgrFG.getChatObjectName(),
									CCobject.makeHashKey(0, senderId),
									1);
						}
					}
				});
				m_headContainerRec.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Mentioning the long-pressed member is offered only when the current
						// chat's hash-key type is 1, 2 or 3; the press is consumed either way.
						int chatType = CCobject.parseHashKeyType(m_chatMsgMgrFG.getChatObjectHashKey());
						if (chatType == 3 || chatType == 2 || chatType == 1) {
							sendAtMember(m_hashkey);
						}
						return true;
					}
				});
			}
			if (m_headContainerSend != null) {
				m_headContainerSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivitySwitcher.switchToMyInfomationActivityFromChat(m_act, m_chatMsgMgrFG.getChatObjectName(), m_chatMsgMgrFG.getChatObjectHashKey(), 1);
					}
				});
				m_headContainerSend.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int chatType = CCobject.parseHashKeyType(m_chatMsgMgrFG.getChatObjectHashKey());
						if (chatType == 3 || chatType == 1 || chatType == 2) {
							sendAtMember(m_hashkey);
						}
						return true;
					}
				});
			}
			// Built only when at least one web-file layout has been looked up, then shared by both
			// layouts.
			View.OnClickListener _lser = null;
			View.OnLongClickListener _longLser = null;
			if (m_sendLayoutWebFile != null || m_recLayoutWebFile != null) {
				_lser = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_wfData != null) {
							// State 1 together with file type 1 opens the preview screen; any
							// other combination opens the web-file screen.
							if (m_wfData.getWebFileState() == 1 && WebFileSegParser.getFileType(m_wfData.getFileName()) == 1) {
								ActivitySwitcher.switchToWebFilePreviewActivity(m_act, m_wfData.getNsID());
							} else {
								ActivitySwitcher.switchToWebFileActivity(m_act, m_wfData.getNsID());
							}
						}
					}
				};
				_longLser = new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The menu opens only when the state is neither 5 nor 10 and the net mode
						// is 0; the flag passed tells whether the file type is 1.
						if (m_wfData != null && m_wfData.getWebFileState() != 5 && m_wfData.getWebFileState() != 10 && m_wfData.getNetMode() == 0) {
							((ChatView) m_act.getCurrentView()).hideInputMethod();
							WebFileMenu.showPhysicalMenu(m_act, m_wfData.getNsID(), WebFileSegParser.getFileType(m_wfData.getFileName()) == 1);
						}
						return true;
					}
				};
			}
			if (m_sendLayoutWebFile != null) {
				m_sendLayoutWebFile.setOnClickListener(_lser);
				m_sendLayoutWebFile.setOnLongClickListener(_longLser);
			}
			if (m_recLayoutWebFile != null) {
				m_recLayoutWebFile.setOnClickListener(_lser);
				m_recLayoutWebFile.setOnLongClickListener(_longLser);
			}
			if (m_sendWebFileFail != null) {
				m_sendWebFileFail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_wfData != null) {
							// From the failure icon the menu always opens with the file-type flag
							// false.
							WebFileMenu.showPhysicalMenu(m_act, m_wfData.getNsID(), false);
						}
					}
				});
			}
			if (m_sendFail != null) {
				m_sendFail.setOnClickListener(new View.OnClickListener() { // 发送失败的图标添加点击事件
					@Override
					public void onClick(View v) {
						if(m_act.getChatView() != null){
							m_act.getChatView().hideInputMethod();
						}
						MsgSendFailMenu.showPhysicalMenu(m_act, m_msgData);

					}
				});
			}
			// 链接点击事件
			LinkMovementClickMethod _linkMovementMethod = new LinkMovementClickMethod();
			// A fresh LinkMovementClickMethod per bind replaces the default method set in
			// initView, so link taps follow its press-then-quick-release rule.
			m_chat_send.setMovementMethod(_linkMovementMethod);
			m_chat_rec.setMovementMethod(_linkMovementMethod);
		}

		/**
		 * 根据CCMsgViewData对消息布局进行设置
		 * 
		 * @param _data
		 *            CCMsgViewData
		 */
		public void setCCMsgViewData(CCMsgViewData _data) {
			if (_data == null) {
				_data = new CCMsgViewData(m_act.getMainApp()); // 先不抛空指针
			}
			m_msgData = _data;
			// An nsID of -1 means no file. Otherwise the message fingerprint is linked to the nsID
			// and the file's foreground data is fetched, which may come back null.
			int _webFileNsID = _data.getWebFileNsID();
			if (_webFileNsID != -1) {
				m_act.getMainApp().getWebFileListFG().putWebFileMsgConnection(m_msgData.getFingerprint(), _webFileNsID);
				m_wfData = m_act.getMainApp().getWebFileListFG().getWebFileFGData(_webFileNsID);
			} else {
				m_wfData = null;
			}
			m_isSend = _data.isSend();
			m_isWebFileMsg = (m_wfData != null);
			// initView must run after m_isSend and m_isWebFileMsg are set, because it picks the
			// side and the web-file lookups from them, and before the view fields below are used.
			initView();
			if (m_msgData.getMsgViewDataType() != 1) {
				FriendViewData _fd = m_chatMsgMgrFG.getFriendViewData(_data.getSendID());
				_fd.setIsOnline(true);
				m_hashkey = _fd.getHashKey();
				// Passing this holder makes it the avatar-load callback, and onHeadLoadFinish then
				// redraws the list; the drawable returned now is shown at once.
				Drawable _dr = _fd.postLoadHeadDrawable(m_act, this);

				// Width and gravity are reset on each bind so a recycled voice bubble's widened,
				// right-aligned layout does not carry over to a text message.
				m_chat_send.setMinWidth(0);
				m_chat_send.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				m_chat_rec.setMinWidth(0);
				if (m_isSend) {
					m_head_send.setImageDrawable(_dr);
					m_time_send.setText(_data.getMsgTimeStr());
					m_chat_send.setVisibility(m_isWebFileMsg ? View.INVISIBLE : View.VISIBLE); // INVISIBLE用于占位
					m_sendWebFileFail.setVisibility(View.GONE);
					if (!m_isWebFileMsg) {
						m_chat_send.setText(_data.getSpannableString());
					} else {
						m_chat_send.setText("");
					}
					arrangeWebFileLayout();
					int _state = _data.getSendState();
					// 1: 发送中, 3: 发送失败
					m_sending.setVisibility(_state == 1 ? View.VISIBLE : View.GONE);
					layoutSendImage.setVisibility(_state == 1 ? View.VISIBLE : View.GONE);
					m_sendFail.setVisibility(_state == 3 ? View.VISIBLE : View.GONE);
					textViewSendImagePercent.setText(_data.getPercent());
					if (_data.isSMS()) { // 判断是否是短信
						textViewAudioLenSend.setText("短信");
					} else {
						textViewAudioLenSend.setText(_data.getAudioLen());
					}
					// The voice length is read back from the label: text like 12'' parses to 12
					// and sets the bubble's minimum width, while text without the double mark,
					// such as the SMS label, only logs.
					if (textViewAudioLenSend.getText() != null && !(textViewAudioLenSend.getText().equals(""))) {
						String _tmp = textViewAudioLenSend.getText().toString();
						if (_tmp.indexOf("''") >= 0) {
							int _len = Integer.valueOf(_tmp.substring(0, _tmp.indexOf("''")));
							int _pixel = calMsgLengthByVoiceLength(_len);
							m_chat_send.setMinWidth(_pixel);
							m_chat_send.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						} else {
							CCLog.e("CCMsgAdapter getAudioLen() = " + _data.getAudioLen());
						}
					}
				} else {
					m_head_rec.setImageDrawable(_dr);
					m_time_rec.setText(_data.getMsgTimeStr());
					m_chat_rec.setVisibility(m_isWebFileMsg ? View.INVISIBLE : View.VISIBLE); // INVISIBLE用于占位
					if (!m_isWebFileMsg) {
						m_chat_rec.setText(_data.getSpannableString());
					} else {
						m_chat_rec.setText("");
					}
					arrangeWebFileLayout();
					if (_data.isSMS()) { // 判断是否是短信
						textViewAudioLenRecieve.setText("短信");
					} else {
						textViewAudioLenRecieve.setText(_data.getAudioLen());
					}
					// Sender names appear only when the manager reports the current chat as one of
					// the group kinds; otherwise the name stays hidden but keeps its space.
					if (m_chatMsgMgrFG.isCurrentMsgCollectionCoGroupOrDisgroupOrNorGroup()) {
						m_name_rec.setVisibility(_data.isSend() ? View.INVISIBLE : View.VISIBLE);
						m_name_rec.setText(_fd.getName());
					} else {
						m_name_rec.setVisibility(View.INVISIBLE);
					}
					// The unread dot is considered only for messages with an audio file name, and
					// it stays until the audio is marked read.
					if (_data.getAmrFn() != null) {
						imageViewAudioUnread.setVisibility(_data.isAudioRead() ? View.GONE : View.VISIBLE);
					} else {
						imageViewAudioUnread.setVisibility(View.GONE);
					}

					if (textViewAudioLenRecieve.getText() != null && !(textViewAudioLenRecieve.getText().equals(""))) {
						String _tmp = textViewAudioLenRecieve.getText().toString();
						if (_tmp.indexOf("''") >= 0) {
							int _len = Integer.valueOf(_tmp.substring(0, _tmp.indexOf("''")));
							int _pixel = calMsgLengthByVoiceLength(_len);
							m_chat_rec.setMinWidth(_pixel);
						} else {
							CCLog.e("CCMsgAdapter rec getAudioLen() = " + _data.getAudioLen());
						}
					}
				}

				// 联系人未初始化时向后台请求一次数据
				if (_fd.isInit() == false) {
					// The request flag keeps rebinding from asking for the same contact more than
					// once.
					if (_fd.isSendRequest() == false) {
						_fd.setSendRequestTrue();
						m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _fd.getHashKey()));
					}
				}
			}
		}

		/**
		 * Linear map from the clamped length range 1..60 onto a quarter of the screen width up to
		 * half the width minus the offset term, with the int cast applied to the whole sum.
		 */
		private int calMsgLengthByVoiceLength(int _voiceLength) {
			if (_voiceLength < VOICE_LENGTH_MIN)
				_voiceLength = VOICE_LENGTH_MIN;
			else if (_voiceLength > VOICE_LENGTH_MAX)
				_voiceLength = VOICE_LENGTH_MAX;
			int _width = CCScreenInfo.getScreenWidth();
			// Example on a 1080 px screen, with the offset term at zero and a length of 30: 29 ×
			// (540 − 270) / 59 ≈ 132.7, plus 270 gives 402 after the cast; a length of 1 gives 270
			// and 60 gives 540.
			return (int) (((_voiceLength - VOICE_LENGTH_MIN) * (_width * VOICE_MSG_LENGTH_MAX - CCScreenInfo.PixelTodip(OFFSET_VOICE_MSG_LENGTH, m_act) - _width * VOICE_MSG_LENGTH_MIN) / (VOICE_LENGTH_MAX - VOICE_LENGTH_MIN)) + _width * VOICE_MSG_LENGTH_MIN);
		}

		/**
		 * @param _hashkey
		 *            要@的成员的hashkey
		 */
		private void sendAtMember(String _hashkey) {
			// 选人at group的成员
			ArrayList<String> atmember = new ArrayList<String>();
			// The single member is wrapped in a list for the insert-mention message, with both
			// flags false and no fourth argument.
			atmember.add(_hashkey);
			m_act.sendMessage(ChatMsgPM.genInsertAtMenber(false, false, atmember, null));
		}

		/**
		 * 根据 WebFileData 来布局离线文件view
		 */
		private void arrangeWebFileLayout() {
			if (m_msgData != null) {
				// Without file data the state counts as 0 and the content as present. Only states
				// 2 and 6 show the progress bar with the file's percent; other states hide it and
				// set the progress to 0.
				int _state = (m_wfData == null ? 0 : m_wfData.getWebFileState());
				boolean _isShowProgress = (_state == 2 || _state == 6);
				boolean _isWfContainContent = (m_wfData == null ? true : m_wfData.getIsContainContent());
				if (m_isSend && m_sendLayoutWebFile != null) {
					m_sendLayoutWebFile.setVisibility(m_isWebFileMsg && _isWfContainContent ? View.VISIBLE : View.GONE);
					if (m_isWebFileMsg && _isWfContainContent && m_wfData != null) {
						m_sendWebFileType.setImageResource(WebFileSegParser.getFileTypeResID(m_wfData.getFileName()));
						m_sendWebFileName.setMaxLines(2);
						m_sendWebFileName.setText(m_wfData.getFileName());
						m_sendWebFileSize.setText(m_wfData.getFileSize());
						setWebFileState();
						m_sendWebFileProgress.setVisibility(_isShowProgress ? View.VISIBLE : View.GONE);
						m_sendWebFileProgress.setProgress(_isShowProgress ? m_wfData.getWebFilePercent() : 0);
					} else if (m_isWebFileMsg && !_isWfContainContent) {
						m_chat_send.setVisibility(View.VISIBLE);
						m_chat_send.setText(m_act.getStringRes(R.string.current_version_do_not_support_this_data_style));
					}
				} else if (!m_isSend && m_recLayoutWebFile != null) {
					m_recLayoutWebFile.setVisibility(m_isWebFileMsg && _isWfContainContent ? View.VISIBLE : View.GONE);
					if (m_isWebFileMsg && _isWfContainContent && m_wfData != null) {
						m_recWebFileType.setImageResource(WebFileSegParser.getFileTypeResID(m_wfData.getFileName()));
						m_recWebFileName.setMaxLines(2);
						m_recWebFileName.setText(m_wfData.getFileName());
						m_recWebFileSize.setText(m_wfData.getFileSize());
						setWebFileState();
						m_recWebFileProgress.setVisibility(_isShowProgress ? View.VISIBLE : View.GONE);
						m_recWebFileProgress.setProgress(_isShowProgress ? m_wfData.getWebFilePercent() : 0);
					} else if (m_isWebFileMsg && !_isWfContainContent) {
						m_chat_rec.setVisibility(View.VISIBLE);
						m_chat_rec.setText(m_act.getStringRes(R.string.current_version_do_not_support_this_data_style));
					}
				}
				// The background refresh is asked for once per file-data object, guarded by its
				// request flag.
				if(m_wfData!=null && !m_wfData.isSendRequest())
				{
					m_act.getMainApp().getWebFileListFG().notifyBGRefresh(m_act, m_wfData.getNsID(), true);
					m_wfData.setIsSendRequest(true);
					CCLog.e("CCMsgAdapter, 请求刷新离线文件数据, nsID=" + m_wfData.getNsID());
				}
			}
		}

		/**
		 * 设置离线文件的状态
		 */
		private void setWebFileState() {
			// The text starts from the state's string resource; a save state of 3 then replaces
			// it, and state -1 blanks it last, so -1 wins over the save message.
			int _state = (m_wfData == null ? 0 : m_wfData.getWebFileState());
			int _colorBlack = m_act.getColorRes(R.color.black);
			int _colorWhite = m_act.getColorRes(R.color.msg_text_color);
			int _colorRed = m_act.getColorRes(R.color.red);
			String _text = m_act.getStringRes(WebFileSegParser.getFileStateStringResID(_state));
			if (m_wfData.getSaveState() == 3) {
				_text = m_act.getStringRes(R.string.web_file_save_drawback);
			}
			if (_state == -1) {
				_text = "";
			}
			if (m_isSend && m_sendLayoutWebFile != null) {
				m_sendWebFileState.setText(_text);
				m_sendWebFileState.setTextColor(_colorWhite);
				// Sent files in state 9 get red text and the failure icon; that icon is hidden
				// earlier in every sent bind, so it shows only in this state.
				if (_state == 9) {
					m_sendWebFileState.setTextColor(_colorRed);
					m_sendWebFileFail.setVisibility(View.VISIBLE);
				}
			} else if (!m_isSend && m_recLayoutWebFile != null) {
				m_recWebFileState.setText(_text);
				// Received files use the black colour, while sent files use msg_text_color.
				m_recWebFileState.setTextColor(_colorBlack);
			}
		}

		/**
		 * 头像加载完成回调<br/>
		 * 
		 * @param _viewData
		 *            CCViewData 暂时没用
		 * @param _dr
		 *            Drawable 暂时没用
		 */
		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
			// Any avatar load redraws the whole list through the overridden notifyDataSetChanged,
			// which also re-expands every group.
			notifyDataSetChanged();
		}
	}

	/**
	 * 自定义点击事件
	 */
	class LinkMovementClickMethod extends LinkMovementMethod {
		// 点击时差
		private static final long CLICK_DELAY = 500;
		// 存储最后一次点击时间
		private long lastClickTime;

		/**
		 * 根据 TouchEvent 事件来响应相应的点击事件
		 */
		@Override
		public boolean onTouchEvent(TextView textview, Spannable spannable, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Touch coordinates move from view space into text-layout space: padding is
				// removed and scroll is added, then the point maps to a line and a character
				// offset.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= textview.getTotalPaddingLeft();
				y -= textview.getTotalPaddingTop();
				x += textview.getScrollX();
				y += textview.getScrollY();
				Layout layout = textview.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// Spans covering the touched offset; when several do, only the first one handles
				// the touch.
				ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					// A release triggers the link only when it comes within 500 ms of the press on
					// that link; a longer hold is consumed without a click.
					if (action == MotionEvent.ACTION_UP) {
						if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
							link[0].onClick(textview);
						}
					} else if (action == MotionEvent.ACTION_DOWN) {
						// The press highlights the link's full range and records the press time.
						Selection.setSelection(spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
						lastClickTime = System.currentTimeMillis();
					}
					return true;
				}
				// A press or release that misses every link clears the highlight before falling
				// through to the default handling; every other action, such as a move, goes
				// straight to the default.
				Selection.removeSelection(spannable);
			}
			return super.onTouchEvent(textview, spannable, event);
		}
	}

	/**
	 * 下拉刷新超时处理<br/>
	 */
	class MyRunnable implements Runnable {
		/**
		 * Stays -1 until onPull sets it to that pull's ID before posting.
		 */
		private int runnableID = -1;

		public void setRunnableID(int _runnableID) {
			runnableID = _runnableID;
		}

		@Override
		public void run() {
			// Only the timer from the latest pull can end the refresh; if the refresh has already
			// finished, onRefreshFinish does nothing because the state is hidden.
			if (runnableID == m_currentRunnableID) {
				onRefreshFinish(true);
			}
		}
	}
}
