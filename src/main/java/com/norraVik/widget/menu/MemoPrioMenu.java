/*
 * Shows a three-row popup for choosing a memo's priority, and checks the row that matches the
 * memo's current value. Values 0 to 2 map to the low row, 3 to the middle row, and 4 or 5 to the
 * high row; any other value checks no row. setSelectedPrio and cancelSelectPrio swap the check
 * images using that mapping, and m_currentPrio keeps the value whose row is unmarked next. A row
 * click writes 5, 3 or 1. If that differs from m_currentPrio, it sends a priority request for the
 * one memo and shows that row's progress bar, and the popup then closes.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.Memorandum;
import com.norraVik.processPM.MemorandumPM;

/**
 * Menu View for Setting Memo Priority.
 */
public class MemoPrioMenu extends CCPopupWindow implements View.OnClickListener{
    private static final int RES_ID = R.layout.memo_prio_menu;
    /**
     * The constructor multiplies this by the three rows, which gives a popup height of 180.
     */
    private static final int ITEM_HEIGHT_DP = 60;

    private RelativeLayout m_layoutHighPrio = null;
    private RelativeLayout m_layoutMidPrio = null;
    private RelativeLayout m_layoutLowPrio = null;

    private ImageView m_imageHighPrio = null;
    private ImageView m_imageMidPrio = null;
    private ImageView m_imageLowPrio = null;

    private ProgressBar m_progressBarHigh = null;
    private ProgressBar m_progressBarMid = null;
    private ProgressBar m_progressBarLow = null;

    private Memorandum m_memo = null;

    // Menu Height.
    private int m_height = -1;

    // Current Selected Prio.
    private int m_currentPrio = -1;

    public MemoPrioMenu(BaseActivity _act, Memorandum _memo){
        super(_act, RES_ID);

        m_layoutHighPrio = (RelativeLayout) m_view.findViewById(R.id.memo_prio_high);
        m_layoutMidPrio = (RelativeLayout) m_view.findViewById(R.id.memo_prio_mid);
        m_layoutLowPrio = (RelativeLayout) m_view.findViewById(R.id.memo_prio_low);

        m_imageHighPrio = (ImageView) m_view.findViewById(R.id.memo_iv_prio_high);
        m_imageMidPrio = (ImageView) m_view.findViewById(R.id.memo_iv_prio_middle);
        m_imageLowPrio = (ImageView) m_view.findViewById(R.id.memo_iv_prio_low);

        m_progressBarHigh = (ProgressBar) m_view.findViewById(R.id.memo_progress_high);
        m_progressBarMid = (ProgressBar) m_view.findViewById(R.id.memo_progress_middle);
        m_progressBarLow = (ProgressBar) m_view.findViewById(R.id.memo_progress_low);

        m_memo = _memo;
        // This seeds the stored value from the memo, so a memo at priority 4 starts with the high
        // row checked.
        m_currentPrio = m_memo.getPrio();
        m_layoutHighPrio.setOnClickListener(this);
        m_layoutMidPrio.setOnClickListener(this);
        m_layoutLowPrio.setOnClickListener(this);

        // Passing -1 as the old value falls to cancelSelectPrio's default, so no row is unmarked
        // before the memo's own priority is checked.
        setSelectedPrio(-1, m_currentPrio);

        m_height = ITEM_HEIGHT_DP * 3;
    }

    /**
     * The check mark moves to the given value before the popup is shown, so a reused menu reflects
     * a priority that changed after it was built. The popup is anchored to the activity's current
     * view.
     */
    public void showMemoPrioMenu(int _newCurrentPrio){
        setSelectedPrio(_newCurrentPrio);
        show(m_act.getCurrentView().getView(), getHeight());
    }

    private int getHeight(){
        return m_height;
    }

    /**
     * The row for oldPrio is unmarked first, then the row for _newPrio has its progress bar hidden
     * and its image checked. The stored value becomes _newPrio even when it matches no row; for
     * example, 7 unmarks the old row and checks nothing.
     */
    public void setSelectedPrio(int oldPrio,int _newPrio){
        cancelSelectPrio(oldPrio);
        switch (_newPrio){
            case 0:
            case 1:
            case 2:
                m_progressBarLow.setVisibility(View.GONE);
                setSelected(m_imageLowPrio);
                break;

            case 3:
                m_progressBarMid.setVisibility(View.GONE);
                setSelected(m_imageMidPrio);
                break;

            case 4:
            case 5:
                m_progressBarHigh.setVisibility(View.GONE);
                setSelected(m_imageHighPrio);
                break;

            default:
                break;
        }
        m_currentPrio = _newPrio;
    }

    /**
     * The stored value serves as the row to unmark.
     */
    public void setSelectedPrio(int _newPrio){
        setSelectedPrio(m_currentPrio,_newPrio);
    }

    /**
     * Sends a priority change of the memo to the background process.
     * @return true if the priority changed and the request was sent
     */
    private boolean modDemoPrio(int _oldPrio, int _newPrio){
        // A request goes out only when the values differ: 3 to 5 sends one, while 5 to 5 returns
        // false without any message.
        boolean changed = true;
        if (_oldPrio != _newPrio){
            MemorandumPM _pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO_PRIO);
            // The request carries one entry, so the memo id and the new priority both go in slot
            // 0.
            _pm.setMemoNum(1);
            _pm.setMemoID(0,m_memo.getMemoId());
            _pm.setPrio(0,_newPrio);
            m_act.sendMessage(_pm);
        }
        else{
            changed = false;
        }
        return changed;
    }

    /**
     * Both helpers make the image visible, since a row may start with its image hidden, and then
     * set the checked or unchecked drawable.
     */
    private void setSelected(ImageView _iv){
        _iv.setVisibility(View.VISIBLE);
        _iv.setImageResource(R.drawable.photo_item_selected);
    }

    private void setUnSelected(ImageView _iv){
        _iv.setVisibility(View.VISIBLE);
        _iv.setImageResource(R.drawable.photo_item_unselected);
    }

    private void cancelSelectPrio(int _prio){
        switch (_prio){
            case 0:
            case 1:
            case 2:
                setUnSelected(m_imageLowPrio);
                break;

            case 3:
                setUnSelected(m_imageMidPrio);
                break;

            case 4:
            case 5:
                setUnSelected(m_imageHighPrio);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // In each branch, when a request went out the old row is unmarked and the clicked row's
        // progress bar is shown. Either way control reaches the dismiss below, so every click
        // closes the popup. For example, a memo at 2 shows the low row checked, but tapping that
        // row writes 1, which differs from 2, so a request is still sent.
        int _newPrio = 0;
        switch (v.getId()){
            case R.id.memo_prio_high:
                _newPrio = 5;
                if(modDemoPrio(m_currentPrio,_newPrio)){
                    cancelSelectPrio(m_currentPrio);
                    m_progressBarHigh.setVisibility(View.VISIBLE);
                    break;
                }
                else{
                    dismiss();
                    break;
                }
            case R.id.memo_prio_mid:
                _newPrio = 3;
                if(modDemoPrio(m_currentPrio,_newPrio)){
                    cancelSelectPrio(m_currentPrio);
                    m_progressBarMid.setVisibility(View.VISIBLE);
                    break;
                }
                else{
                    dismiss();
                    break;
                }
            case R.id.memo_prio_low:
                _newPrio = 1;
                if (modDemoPrio(m_currentPrio,_newPrio)){
                    cancelSelectPrio(m_currentPrio);
                    m_progressBarLow.setVisibility(View.VISIBLE);
                    break;
                }
                else{
                    dismiss();
                    break;
                }
            default:
                break;
        }
        dismiss();
    }

}
