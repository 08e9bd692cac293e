/*
 * Shows the long-press menu for one recent-contact entry and turns the clicked button into a
 * message or a screen switch. The constructor hides buttons according to the entry's type and
 * records a height that matches the rows left visible. The static helper reads that height when it
 * shows the popup. One listener serves every button: it dismisses first, then matches the clicked
 * view by reference.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.viewData.RecentlyViewData;

/**
 * @menu 长按菜单
 */
public class RecentlyMenu extends CCPopupWindow {
	private RecentlyViewData m_object = null;// 当前选中的最近联系人对象

	private Button m_viewInfo = null;
	private Button m_delChat = null;
	private Button m_viewMem = null;
	private Button m_addCommonCogroup = null;
	private Button m_msgSet = null;
	private Button m_realTimeCall = null;

	/**
	 * Popup height in dp, set by the type switch from the number of visible rows; for example, a
	 * group type leaves two rows, giving 60 * 2 = 120.
	 */
	private int m_height = 0;

	private static final int ITEM_HEIGHT_DP = 60;

	/**
	 * RecentlyMenu
	 *
	 * @param _act
	 */
	public RecentlyMenu(BaseActivity _act, RecentlyViewData _object) {
		super(_act, R.layout.recently_long_menu);

		m_viewInfo = (Button) m_view.findViewById(R.id.view_info);
		m_delChat = (Button) m_view.findViewById(R.id.del);
		m_viewMem = (Button) m_view.findViewById(R.id.view_mem);
		m_addCommonCogroup = (Button) m_view.findViewById(R.id.add_cogroup);
		m_msgSet = (Button) m_view.findViewById(R.id.msg_set);
		m_realTimeCall = (Button) m_view.findViewById(R.id.real_time_call);

		m_object = _object;

		// Kept final so the click listener opens the info screen for the same type the constructor
		// laid out.
		final int _CCobjectType = _object.getType();

		CCLog.d("最近联系人, type=" + _CCobjectType);

		// 0: 好友, 1: 普通群, 2: 讨论组, 3: 企业群
		switch (_CCobjectType) {
		// Friend: only delete stays visible, so the height is one row plus 15 dp, that is 75. Both
		// branches of the service-account check hide the call button and set this same height.
		case 0:
			m_viewInfo.setVisibility(View.GONE);
			m_viewMem.setVisibility(View.GONE);
			m_addCommonCogroup.setVisibility(View.GONE);
			m_msgSet.setVisibility(View.GONE);
			if (m_act.getMainApp().getFriendListFG().getViewData(m_object.getID()).isServiceAccount()) {
				m_realTimeCall.setVisibility(View.GONE);
				m_height = ITEM_HEIGHT_DP + 15;
			}else{
				m_realTimeCall.setVisibility(View.GONE);
				m_height = ITEM_HEIGHT_DP + 15;
			}
			break;
		case 3:
		case 1:
		case 2:
			m_viewInfo.setVisibility(View.GONE);
			m_realTimeCall.setVisibility(View.GONE);
			// Types 3 and 1 label the remaining button as view info, and type 2 as view member.
			// Delete and this button stay visible, so the height is two rows, 120.
			if (_CCobjectType == 3 || _CCobjectType == 1) {
				m_viewMem.setText(m_act.getStringRes(R.string.view_info));
			} else {
				m_viewMem.setText(m_act.getStringRes(R.string.view_member));
			}
			m_addCommonCogroup.setVisibility(View.GONE);
			m_msgSet.setVisibility(View.GONE);
			m_height = ITEM_HEIGHT_DP * 2;
			break;
		// Any other type keeps delete and the member button with its layout text, also 120 dp
		// high.
		default:
			m_viewInfo.setVisibility(View.GONE);
			m_addCommonCogroup.setVisibility(View.GONE);
			m_msgSet.setVisibility(View.GONE);
			m_realTimeCall.setVisibility(View.GONE);
			m_height = ITEM_HEIGHT_DP * 2;
			break;
		}

		// 长按点击事件响应
		View.OnClickListener _listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				// Delete sends a one-element list holding this entry's hash key at index 0.
				if (v == m_delChat) {
					RecentlyPM _pmSend = RecentlyPM.genProcessMsg(1);
					_pmSend.setSize(1);
					_pmSend.setObjHashKey(0, m_object.getHashKey());
					_act.sendMessage(_pmSend);
				} else if (v == m_viewInfo) {
					ActivitySwitcher.switchToFriendDetailActivity(_act, m_object.getHashKey(), 1);
				} else if (v == m_realTimeCall) {
					RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(0);
					_pm.setHashKey(m_object.getHashKey());
					m_act.sendMessage(_pm);
				} else if (v == m_viewMem) {
					// Switches on the type captured at construction; for a type outside 1 to 3,
					// the button only dismisses the popup.
					switch (_CCobjectType) {
					case 3:
						ActivitySwitcher.switchToCoGroupInfoActivity(m_act, m_object.getHashKey(), 2);
						break;
					case 1:
						ActivitySwitcher.switchToNorGroupInfoActivity(m_act, m_object.getHashKey(), 2);
						break;
					case 2:
						ActivitySwitcher.switchToDisGroupDetailActivity(m_act, m_object.getHashKey(), 2);
						break;
					default:
						break;
					}
				}
			}
		};

		m_viewInfo.setOnClickListener(_listener);
		m_delChat.setOnClickListener(_listener);
		m_viewMem.setOnClickListener(_listener);
		m_addCommonCogroup.setOnClickListener(_listener);
		m_msgSet.setOnClickListener(_listener);
		m_realTimeCall.setOnClickListener(_listener);
	}

	/**
	 * showPhysicalMenu：显示长按菜单
	 * @return void
	 *
	 * @param _act
	 *             当前的Activity
	 *
	 * @param _object
	 *            当前的object
	 * @menu
	 */
	public static void showPhysicalMenu(BaseActivity _act, RecentlyViewData _object) {
		RecentlyMenu _menu = new RecentlyMenu(_act, _object);
		// The height is only known after the constructor's type switch has run, so it is read from
		// the new instance.
		_menu.show(_act.getCurrentView().getView(), _menu.getHeight());
	}

	/**
	 * getHeight：获取长按菜单的高度
	 * @return int
	 *
	 *
	 * @menu
	 */
	private int getHeight() {
		return m_height;
	}
}
