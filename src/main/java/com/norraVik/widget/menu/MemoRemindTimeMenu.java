/*
 * Shows a two-button popup for a memo's reminder. One button hands off to the detail view's time
 * menu. The other sends a request for that one memo that turns the reminder off and sets its time
 * to 0. The menu works on its own Memorandum holding only the id, remind flag and remind time,
 * which setMemo refreshes from a given memo.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.Memorandum;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.memorandum.MemorandumDetailView;

/**
 * MenuView provide to set Remind Time.
 */
public class MemoRemindTimeMenu extends CCPopupWindow{
    private static final int RES_ID = R.layout.memo_remind_time_menu;
    private static final int ITEM_HEIGHT_DP = 60;

    private Button m_btnModRemindTime = null;
    private Button m_btnCancelRemindTime = null;

    private RemindPickerMenu m_timeMenu = null;
    private Memorandum m_memo = null;

    private MemorandumDetailView m_detailView = null;

    // Menu Height.
    private int m_height = -1;

    public MemoRemindTimeMenu(BaseActivity _act,Memorandum _memo){
        super(_act,RES_ID);
        // The cast requires the activity's current view to be a MemorandumDetailView at the time
        // the menu is built.
        m_detailView = (MemorandumDetailView) m_act.getCurrentView();
        m_btnModRemindTime = (Button) m_view.findViewById(R.id.memo_modify_time);
        m_btnCancelRemindTime = (Button) m_view.findViewById(R.id.memo_cancel_time);

        setMemo(_memo);

        View.OnClickListener _listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.memo_modify_time:
                        m_detailView.showTimeMenu();
                        break;
                    case R.id.memo_cancel_time:{
                            // This is a one-entry request, so slot 0 holds the memo id together
                            // with a false flag and a time of 0.
                            MemorandumPM _pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO_REMIND);
                            _pm.setMemoNum(1);
                            _pm.setMemoID(0,m_memo.getMemoId());
                            _pm.setRemindMe(0,false);
                            _pm.setRemindTime(0, 0);
                            m_act.sendMessage(_pm);
                        }
                    default:
                        break;
                }
                // Both buttons close the popup after their action.
                dismiss();
            }
        };

        m_btnModRemindTime.setOnClickListener(_listener);
        m_btnCancelRemindTime.setOnClickListener(_listener);

        // Two rows of 60 dp give a height of 120.
        m_height = ITEM_HEIGHT_DP * 2;
    }

    /**
     * The values are written into the menu's own copy, not into the caller's memo, before the
     * popup is shown.
     */
    public void showMemoRemindTimeMenu(boolean _newRemindMe,int _newRemindTime){
        m_memo.setRemindMe(_newRemindMe);
        m_memo.setRemindTime(_newRemindTime);
        show(m_act.getCurrentView().getView(),m_height);
    }

    public void showMemoRemindTimeMenu(Memorandum _memo){
        setMemo(_memo);
        showMemoRemindTimeMenu(m_memo.IsRemindMe(),m_memo.getRemindTime());
    }

    public void setMemo(Memorandum _memo){
        // A fresh object is made on each call, so the setters used by showMemoRemindTimeMenu
        // change only this copy.
        m_memo = new Memorandum();
        m_memo.setMemoId(_memo.getMemoId());
        m_memo.setRemindMe(_memo.IsRemindMe());
        m_memo.setRemindTime(_memo.getRemindTime());
    }

}
