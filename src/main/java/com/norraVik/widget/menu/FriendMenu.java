/*
 * Shows a long-press menu for a friend in a list, with a delete entry and a real-time voice call
 * entry; the view-info button exists but is hidden. The friend id passed to the constructor is
 * captured by one shared click listener. The listener dismisses the popup and then sends a
 * FriendSpPM delete request or a RealTimeVoicePM call request, or opens the friend detail screen.
 * The height is fixed at two 60 dp rows.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.viewData.FriendViewData;

public class FriendMenu extends CCPopupWindow {
    private static final int ITEM_HEIGHT_DP = 60;

    // 按钮
    private Button m_viewInfo = null; // 查看资料
    private Button m_delFriend = null; // 删除好友
    private Button m_realTimeCall = null; // 实时语音

    private int m_height = 0;

    public FriendMenu(BaseActivity _act, int _fid) {
        super(_act, R.layout.friend_long_menu);

        m_viewInfo = (Button)m_view.findViewById(R.id.view_info);
        m_delFriend = (Button)m_view.findViewById(R.id.del);
        m_realTimeCall = (Button)m_view.findViewById(R.id.call);
        m_viewInfo.setVisibility(View.GONE);

        // Two visible rows (delete and call) at 60 each give 120.
        m_height = ITEM_HEIGHT_DP * 2;

        View.OnClickListener _clser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(v == m_delFriend) {
                    FriendSpPM _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_DELETE_FRIEND);
                    // Delete sends the bare friend id, unlike the detail and call actions.
                    _pmSend.setDelID(_fid);
                    _act.sendMessage(_pmSend);
                } else if (v == m_viewInfo) {
                    ActivitySwitcher.switchToFriendDetailActivity(m_act, CCobject.makeHashKey(0, _fid), 1);

                } else if (v == m_realTimeCall) {
                    RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(0);
                    // The call request, like the detail screen, takes a hash key built from 0 and
                    // the friend id rather than the id itself.
                    String _hashKey = CCobject.makeHashKey(0, _fid);
                    _pm.setHashKey(_hashKey);
                    m_act.sendMessage(_pm);
                }
            }
        };

        m_viewInfo.setOnClickListener(_clser);
        m_delFriend.setOnClickListener(_clser);
        m_realTimeCall.setOnClickListener(_clser);
    }

    public static void showPhysicalMenu(BaseActivity _act, FriendViewData friendViewData) {
        // Service accounts get no menu at all; the instance is not kept in a static field, so this
        // class has no closeMenu.
        if (!friendViewData.isServiceAccount()) { // 服务号不显示长按菜单
            FriendMenu m_menu = new FriendMenu(_act, friendViewData.getID());
            m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
        }
    }

    public int getHeight() {
        return m_height;
    }
}
