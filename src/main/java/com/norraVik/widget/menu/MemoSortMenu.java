/*
 * Shows a three-row popup for choosing how the memo list is sorted, with an arrow on the row of
 * the active rule. Rules 0, 1 and 2 put an up arrow on the priority, update-time and remind-time
 * rows, and rules 3, 4 and 5 put a down arrow on the same rows. A click picks the next rule,
 * redraws the arrows, stores the rule in the app's memo list holder and passes it to the index
 * view. When the list is empty, a click only closes the popup.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.view.memorandum.MemorandumIndexView;

/**
 * Menu View to show Sort rules of Memos.
 * The chosen rule is passed on through MemorandumIndexView.sendSortPMtoBackground.
 */
public class MemoSortMenu extends CCPopupWindow{
    private static final int RES_ID = R.layout.memo_sort_menu;
    /**
     * The constructor multiplies this by the three rows, which gives a popup height of 180.
     */
    private static final int ITEM_HEIGHT_DP = 60;

    private MemorandumIndexView m_indexView = null;

    private RelativeLayout m_prio = null;
    private ImageView m_prioArrow = null;
    private RelativeLayout m_updateTime = null;
    private ImageView m_updateTimeArrow = null;
    private RelativeLayout m_remindTime = null;
    private ImageView m_remindTimeArrow = null;

    // Current sort rule index.
    private int m_currentRule = 1;

    // Menu Height.
    private int m_height = -1;

    public MemoSortMenu(BaseActivity _act){
        super(_act,RES_ID);

        m_currentRule = m_act.getMainApp().getMemoListFG().getCurrentRule();

        // The cast requires the activity's current view to be a MemorandumIndexView at the time
        // the menu is built.
        m_indexView = (MemorandumIndexView) _act.getCurrentView();
        m_prio = (RelativeLayout) m_view.findViewById(R.id.memo_sort_prio);
        m_prioArrow = (ImageView) m_view.findViewById(R.id.memo_sort_prio_arrow);
        m_updateTime = (RelativeLayout) m_view.findViewById(R.id.memo_sort_update_time);
        m_updateTimeArrow = (ImageView)m_view.findViewById(R.id.memo_sort_update_time_arrow);
        m_remindTime = (RelativeLayout) m_view.findViewById(R.id.memo_sort_remind_time);
        m_remindTimeArrow = (ImageView)m_view.findViewById(R.id.memo_sort_remind_time_arrow);

        View.OnClickListener _listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no memos, the rule, arrows and stored value all stay unchanged and the
                // popup just closes.
                if (m_indexView.getMemoListFG().getMemoList().size() > 0){
                    // Keeping the old rule lets setArrowDrawable skip the redraw when the click
                    // leaves the rule unchanged.
                    int _oldRule = m_currentRule;
                    // Clicking the same item again toggles between ascending and descending.
                    switch (v.getId()){
                        case R.id.memo_sort_update_time:{
                            // Rule 1 becomes 4 and rule 4 becomes 1. Any other rule, such as 3,
                            // becomes 1, so switching from another row always lands on that row's
                            // up-arrow rule.
                            if (m_currentRule == 1){
                                m_currentRule = 4;
                            }
                            else if (m_currentRule == 4){
                                m_currentRule = 1;
                            }
                            else{
                                m_currentRule = 1;
                            }
                        }
                        break;
                        case R.id.memo_sort_prio:{
                            if (m_currentRule == 0){
                                m_currentRule = 3;
                            }
                            else if (m_currentRule == 3){
                                m_currentRule = 0;
                            }
                            else{
                                m_currentRule = 0;
                            }
                        }
                        break;
                        case R.id.memo_sort_remind_time:{
                            if (m_currentRule == 2){
                                m_currentRule = 5;
                            }
                            else if (m_currentRule == 5){
                                m_currentRule = 2;
                            }
                            else{
                                m_currentRule = 2;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    setArrowDrawable(_oldRule,m_currentRule);
                    // The rule is stored before it is sent, so a menu built later reads the same
                    // rule in its constructor.
                    m_act.getMainApp().getMemoListFG().setCurrentRule(m_currentRule);
                    m_indexView.sendSortPMtoBackground(m_currentRule);
                }
                dismiss();
            }
        };
        m_prio.setOnClickListener(_listener);
        m_updateTime.setOnClickListener(_listener);
        m_remindTime.setOnClickListener(_listener);
        m_currentRule = m_act.getMainApp().getMemoListFG().getCurrentRule();
        // Passing -1 as the old rule forces the redraw, because every valid rule differs from it.
        setArrowDrawable(-1,m_currentRule);

        m_height = ITEM_HEIGHT_DP * 3;
    }

    /**
     * This only stores the rule; the arrows change once setArrowDrawable runs, as it does in
     * showSortMenu.
     */
    public void setCurrentRule(int _currentRule){
        m_currentRule = _currentRule;
    }

    public int getHeight(){
        return m_height;
    }

    private void hideArrow(){
        m_prioArrow.setVisibility(View.INVISIBLE);
        m_updateTimeArrow.setVisibility(View.INVISIBLE);
        m_remindTimeArrow.setVisibility(View.INVISIBLE);
    }

    private void setArrowDrawable(int _oldRule, int _newRule){
        // A redraw happens only for a non-negative rule that differs from the old one. All three
        // arrows are hidden first, so at most one stays visible, and a rule above 5 leaves all of
        // them hidden.
        if (_newRule >= 0 && _oldRule != _newRule){
            hideArrow();
            switch (_newRule){
                case 0:
                    m_prioArrow.setVisibility(View.VISIBLE);
                    m_prioArrow.setImageResource(R.drawable.sort_arrow_up);
                    break;
                case 1:
                    m_updateTimeArrow.setVisibility(View.VISIBLE);
                    m_updateTimeArrow.setImageResource(R.drawable.sort_arrow_up);
                    break;
                case 2:
                    m_remindTimeArrow.setVisibility(View.VISIBLE);
                    m_remindTimeArrow.setImageResource(R.drawable.sort_arrow_up);
                    break;
                case 3:
                    m_prioArrow.setVisibility(View.VISIBLE);
                    m_prioArrow.setImageResource(R.drawable.sort_arrow_down);
                    break;
                case 4:
                    m_updateTimeArrow.setVisibility(View.VISIBLE);
                    m_updateTimeArrow.setImageResource(R.drawable.sort_arrow_down);
                    break;
                case 5:
                    m_remindTimeArrow.setVisibility(View.VISIBLE);
                    m_remindTimeArrow.setImageResource(R.drawable.sort_arrow_down);
                    break;
                default:
                    break;
            }
        }
        dismiss();
    }

    /**
     * The arrows are redrawn against -1 so they match the given rule before the popup is shown.
     */
    public void showSortMenu(int _newRule){
        setCurrentRule(_newRule);
        setArrowDrawable(-1,m_currentRule);
        show(m_act.getCurrentView().getView(),getHeight());
    }
}
