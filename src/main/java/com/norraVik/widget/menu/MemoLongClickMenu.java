/*
 * Long-press menu for one memo with a single delete button. A tap sends a MemorandumPM delete
 * request for that memo and closes the popup. If the current view is the memo detail view, it then
 * returns to the memo index. showPhysicalMenu stores the instance statically for closeMenu, and
 * the height is one row scaled by 6/5.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.memorandum.MemorandumDetailView;

public class MemoLongClickMenu extends CCPopupWindow {

    private static final int RES_ID = R.layout.memo_long_click_menu;
    private static final int ITEM_HEIGHT_DP = 60; // 按钮高度
    private static final int EXTRA_DP = 12; // 偏移量

    private static MemoLongClickMenu m_menu = null;

    private Button m_delMemo = null; // 删除备忘录

    private int m_height;
    private int m_memoID = -1;

    public MemoLongClickMenu(BaseActivity _act, int _memoID) {
        super(_act, RES_ID);

        m_memoID = _memoID;

        m_delMemo = (Button) m_view.findViewById(R.id.del_memo);

        m_delMemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemorandumPM _pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_DEL_MEMO);
                // A delete request for exactly one memo: count 1, with the id stored at position
                // 0.
                _pm.setMemoNum(1);
                _pm.setMemoID(0, m_memoID);
                _act.sendMessage(_pm);
                dismiss();
                // Exact class comparison, so a subclass of MemorandumDetailView would not trigger
                // the switch.
                if(m_act.getCurrentView().getClass() == MemorandumDetailView.class)
                    ActivitySwitcher.switchToMemorandumIndexActivity(m_act);
            }
        });

        // 60*6/5 = 72 for the single row.
        m_height = ITEM_HEIGHT_DP * 6 / 5; // 按钮个数：1
    }

    public static void showPhysicalMenu(BaseActivity _act, int _memoID) {
        m_menu = new MemoLongClickMenu(_act, _memoID);
        m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
    }

    // TODO 相应目录关闭该菜单
    public void closeMenu() {
        // Although an instance method, this closes the static most recent menu, which may differ
        // from the receiver.
        if (m_menu != null) m_menu.dismiss();
    }

    public int getHeight() {
        return m_height;
    }

}
