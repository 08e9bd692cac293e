/*
 * Pops up the action menu for one friend's detail screen. It always shows a push-notification
 * toggle, shows a delete entry only for identity state 0, and hides the discussion-group and
 * move-group entries. The constructor sets visibility, counts the visible rows to size the popup,
 * and wires one shared click listener. showPhysicalMenu keeps the new instance in a static field,
 * and setFriendDetail and setActivity write into that instance. Both setters must therefore run
 * after showPhysicalMenu and before any click reads the friend hash key or the activity. Actions
 * go out as process messages sent through the activity, or as activity switches.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.FriendSpPM;

public class FriendDetailMenu extends CCPopupWindow {
    private static final int ITEM_HEIGHT_DP = 60;

	/**
	 * Most recently shown menu; the static setters and closeMenu act on this instance only.
	 */
	private static FriendDetailMenu m_menu = null;

	private Button m_createDiscussGroup = null;
	private Button m_receivePushMsg = null;
	private Button m_moveFriendSp = null;
    private Button m_delFriend = null;
	private ImageView m_ivReceivePushMsg = null;

	/**
	 * Push state as passed in at construction; a tap on the push row requests its opposite.
	 */
	private boolean m_isPush = false;
	private int m_height = 0;

	private String m_friHashkey = null;
	private String m_spHashkey = null;
	private String m_spName = null;

	private BaseActivity m_baseAct = null;

	public FriendDetailMenu(BaseActivity _act, int m_identityState, boolean m_isFamily, boolean _isPush) {
		super(_act, R.layout.friend_detail_menu);

		m_createDiscussGroup = (Button) m_view.findViewById(R.id.create_discuss_group);
		m_receivePushMsg = (Button) m_view.findViewById(R.id.receive_push_msg);
		m_moveFriendSp = (Button) m_view.findViewById(R.id.move_friend_sp);
        m_delFriend = (Button) m_view.findViewById(R.id.del_friend);

		m_ivReceivePushMsg = (ImageView) m_view.findViewById(R.id.imageview_check_receive_and_push);

		m_height = 0;
        int _itemNum = 0;

		// 去掉创建讨论组功能
		m_createDiscussGroup.setVisibility(View.GONE);

		m_isPush = _isPush;
        m_receivePushMsg.setVisibility(View.VISIBLE);
        m_ivReceivePushMsg.setVisibility(_isPush ? View.VISIBLE : View.INVISIBLE);
        _itemNum++;

        m_moveFriendSp.setVisibility(View.GONE);

        // Only identity state 0 shows delete; any other value hides the row and leaves it out of
        // the height count.
        boolean _isDisplayDelFriend = m_identityState == 0;
        m_delFriend.setVisibility(_isDisplayDelFriend ? View.VISIBLE : View.GONE);
        if(_isDisplayDelFriend) _itemNum++;

		// The push row always counts, so the count here is 1 or 2: one row gives 60*6/5 = 72, two
		// rows give 60*2 = 120.
		if(_itemNum == 0)
			m_height = 0;
		else if(_itemNum == 1) {
		    m_height = ((ITEM_HEIGHT_DP * 6 / 5) * _itemNum);
        }
		else if(_itemNum == 2){
            m_height = (ITEM_HEIGHT_DP * _itemNum);
        }
		else
			m_height = (ITEM_HEIGHT_DP * 9 / 10) * _itemNum;

		// Every branch runs after dismiss(), so the popup closes even when the tap only ends in a
		// toast.
		View.OnClickListener _clser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dismiss();
                if (v == m_createDiscussGroup) {

                    // Proceeds only when the global state reads 3, otherwise a please-wait toast
                    // is shown; if the creation limit has not been loaded yet, a DisGroupPM
                    // request built with 9 is sent instead of opening the create screen.
                    if (m_baseAct.getMainApp().getCCGlobalStateFG().getCurrentState() == 3) {
                        MainApp _mainApp = m_baseAct.getMainApp();
                        if (_mainApp.hasDisGroupLimitInited()) {
                            if (_mainApp.hasLimitToCreateDisGroup()) {
                                ActivitySwitcher.switchToCreateDisGrouporAddMemberActivity(m_baseAct, true, null, m_friHashkey, 2);

                            } else {
                                m_baseAct.showToast(m_baseAct.getString(R.string.has_not_limit_to_create_disgroup));
                            }

                        } else {
                            DisGroupPM _pm = DisGroupPM.genProcessMsg(9);
                            m_baseAct.sendMessage(_pm);
                        }
                    } else {
                        m_baseAct.showToast(m_baseAct.getStringRes(R.string.msg_loading_please_hold_on));
                    }

                }
                else if(v == m_receivePushMsg){
                    // Requests the inverse of m_isPush for the friend id parsed from the stored
                    // hash key, so setFriendDetail must already have run; this branch sends
                    // through the constructor's activity, not m_baseAct.
                    FriendSpPM _pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_SET_PUSH);
                    _pm.setFriId(CCobject.parseHashKeyID(m_friHashkey));
                    _pm.setIsPush(!m_isPush);
                    _act.sendMessage(_pm);

                    CCLog.i("FriendDetailMenu, 设置推送, hk=" + m_friHashkey + ", isPush=" + _pm.isPush());
                }
                else if(v == m_moveFriendSp){
                    ActivitySwitcher.switchToChangeFriendSpActivity(m_friHashkey, m_spHashkey, m_spName, m_baseAct, 1);
                }
                else if(v == m_delFriend)
                {
                    // The delete request carries the id parsed from the same hash key, so it also
                    // depends on setFriendDetail.
                    FriendSpPM _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_DELETE_FRIEND);
                    _pmSend.setDelID(CCobject.parseHashKeyID(m_friHashkey));
                    _act.sendMessage(_pmSend);
                }
			}
		};
		m_createDiscussGroup.setOnClickListener(_clser);
		m_receivePushMsg.setOnClickListener(_clser);
		m_moveFriendSp.setOnClickListener(_clser);
        m_delFriend.setOnClickListener(_clser);
	}

	public static void showPhysicalMenu(BaseActivity _act, int m_identityState, boolean m_isFamily, boolean _isPush) {
		m_menu = new FriendDetailMenu(_act, m_identityState, m_isFamily, _isPush);
		m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
	}

	/**
	 * Requires a prior showPhysicalMenu, because it writes into m_menu.
	 */
	public static void setFriendDetail(String _friHashkey, String _spHashkey, String _spName) {
		m_menu.setFriDetail(_friHashkey, _spHashkey, _spName);
	}

	public static void setActivity(BaseActivity _act) {
		m_menu.setBaseAct(_act);
	}

	/**
	 * Does nothing if no menu has been shown yet.
	 */
	public static void closeMenu() {
		if(m_menu != null) m_menu.dismiss();
	}

	public void setFriDetail(String _friHashkey, String _spHashkey, String _spName) {
		m_friHashkey = _friHashkey;
		m_spHashkey = _spHashkey;
		m_spName = _spName;
	}

    public void setBaseAct(BaseActivity _act) {
		m_baseAct = _act;
	}

	public int getHeight() {
		return m_height;
	}
}
