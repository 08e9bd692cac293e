/*
 * Keeps an ordered list of members and marks which of them are in the at-list. handleGroupInfoPM
 * rebuilds the key list m_memberIdList from member IDs and keeps a pool of per-member view data.
 * handleObjectDataPM fills that view data with names, heads, remarks and online state. get and
 * size serve an adapter by position, and upadteCheckedState copies the at-list into each item's
 * checked flag. setAtList must be called before any at-list method, because m_atList starts null.
 */
package com.norraVik.objmgr.foreground;

import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CoGroupMemberViewData;

import java.util.ArrayList;
import java.util.LinkedList;

public class AtMemberListFG implements BaseListFGInterface {
    /**
     * Holds view data by member hash key. Entries survive a refresh for members still present, so
     * data already loaded is kept.
     */
    private HashList<String, CoGroupMemberViewData> m_memberViewDatePoolFG = null;

    private BaseAdapter m_adapter = null;

    /**
     * Sets the display order as hash keys. After kickOutMember the pool can hold a key that is no
     * longer in this list.
     */
    private LinkedList<String> m_memberIdList = null;
    /**
     * Held by reference, so edits made here are seen by whoever passed the list in, and the other
     * way round.
     */
    private ArrayList<String> m_atList = null;

    public AtMemberListFG() {
        m_memberViewDatePoolFG = new HashList<String, CoGroupMemberViewData>();
        m_memberIdList = new LinkedList<String>();
    }

    public void registerBackGroundMsgHandlers(BaseActivity _activity) {
    }

    public void clean() {
        m_memberIdList.clear();
    }

    public void bindActivity(BaseAdapter _adapter) {
        m_adapter = _adapter;
    }

    public void handleGroupInfoPM(int[] _memberIdList) {
        clean();
        LinkedList<Integer> _newMemberID = new LinkedList<Integer>();
        CCLog.d("hhy handleGroupInfoPM " + _memberIdList.length);
        for (int i = 0; i < _memberIdList.length; i++) {
            int memberId = _memberIdList[i];
            _newMemberID.add(memberId);

            String vdHashKey = CCobject.makeHashKey(0, memberId);
            m_memberIdList.add(vdHashKey);

            // Reuses the existing view data so a refresh does not wipe names and heads already
            // loaded.
            if (m_memberViewDatePoolFG.containsKey(vdHashKey) == false) {
                CoGroupMemberViewData vd = new CoGroupMemberViewData(vdHashKey);
                m_memberViewDatePoolFG.append(vdHashKey, vd);
            }
        }

        // Drops pool entries whose ID is not in the new array. After removeAt the next entry
        // shifts into slot _i, so _i steps back to check it; e.g. with pool A,B,C and only C kept,
        // A is removed at 0, then B at 0, then C stays.
        for (int _i = 0; _i < m_memberViewDatePoolFG.size(); _i++) {
            if (_newMemberID.contains(m_memberViewDatePoolFG.getAt(_i).getID()) == false) {
                m_memberViewDatePoolFG.removeAt(_i);
                _i--;
            }
        }

        if (m_adapter != null)
            m_adapter.notifyDataSetChanged();
    }

    public void handleObjectDataPM(ObjectDataPM _pm) {
        int _objectNum = _pm.getObjectNum();
        for (int i = 0; i < _objectNum; i++) {
            if (_pm.getType(i) != 0) // 只处理ID类型
            {
                continue;
            }
            CoGroupMemberViewData memViewData;
            // Only sub-command 3 changes view data, and keys with no pool entry are ignored; other
            // sub-commands still notify the adapter.
            switch (_pm.getSubCMD()) {
                case 3:
                    memViewData = getViewData(_pm.getHashKey(i));
                    if (memViewData == null)// 无对应的群成员
                    {
                    } else {
                        memViewData.setName(_pm.getName(i));
                        memViewData.setDefaultHead(_pm.getDefaultHead(i));
                        memViewData.setHeadFile(_pm.getSelfHead(i));
                        memViewData.setRemarkName(_pm.getRemarkName(i));
                        memViewData.setDigitId(_pm.getDigitID(i));
                        memViewData.setIsOnline(_pm.isOnline(i));
                        memViewData.setIsInit(true);
                    }
                    break;
                default:
                    break;
            }
            // The adapter is notified once per ID-type entry, not once per message.
            if (m_adapter != null)
                m_adapter.notifyDataSetChanged();
        }
    }

    public void clearList() {
        m_memberIdList.clear();
        m_memberViewDatePoolFG.clear();
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * The position indexes m_memberIdList, the same list size() counts, and the key found there is
     * looked up in the pool.
     */
    public CoGroupMemberViewData get(int _pos) {
        return getViewData(m_memberIdList.get(_pos));
    }

    public int size() {
        return m_memberIdList.size();
    }

    public boolean isContainMenber(String _hashkey) {
        return m_memberIdList.contains(_hashkey);
    }

    private CoGroupMemberViewData getViewData(String _hashKey) {
        return m_memberViewDatePoolFG.get(_hashKey);
    }

    public void setAtList(ArrayList<String> _atList) {
        this.m_atList = _atList;
    }

    public ArrayList<String> getAtList() {
        return m_atList;
    }

    /**
     * Only keys of current members are added, and never twice, so a single remove in
     * removeAtMember clears a key fully.
     */
    public void addAtMemver(String hashKey) {
        if (m_memberIdList.contains(hashKey)) {
            if (!m_atList.contains(hashKey)) {
                m_atList.add(hashKey);
            }
        }

    }

    public void removeAtMember(String hashkey) {
        m_atList.remove(hashkey);
    }

    /**
     * The pool entry stays until a later handleGroupInfoPM whose array lacks this ID.
     */
    public void kickOutMember(String _hashkey) {
        removeAtMember(_hashkey);
        if (isContainMenber(_hashkey)) {
            m_memberIdList.remove(_hashkey);
        }
    }

    public int getAtSize() {
        return m_atList.size();
    }

    /**
     * The adapter is notified for each item whose flag flips, so several changes give several
     * notifications.
     */
    public void upadteCheckedState() {
        for (String memeberHashkey : this.m_memberIdList) {
            CoGroupMemberViewData memViewData = getViewData(memeberHashkey);
            if (memViewData == null) {
                continue;
            } else {
                boolean originalState = memViewData.isChecked();
                if (this.m_atList.contains(memeberHashkey)) {
                    memViewData.setChecked(true);
                } else {
                    memViewData.setChecked(false);
                }
                if ((memViewData.isChecked() != originalState)
                        && m_adapter != null) {
                    m_adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
