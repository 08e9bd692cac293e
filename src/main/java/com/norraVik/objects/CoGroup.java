/*
 * Models one cogroup on the client: its parent link, the IDs of its child cogroups, its members
 * split into CoGroupMemberSp buckets by category type, and per-user settings such as rank, message
 * hint flag, freeze and join state. Children are stored only as IDs and are resolved through the
 * service's object manager whenever they are sorted, so every child ID must be registered there. A
 * member bucket is created when its first member is added and dropped when a removal empties it.
 * The update-message methods let the base class fill its part of an ObjectDataPM, add these
 * cogroup fields, and queue a delayed info task keyed by the object's hash key.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;
import com.norraVik.misc.ByteConverter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HanZiToPinYin;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;
import com.norraVik.misc.SetList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCDelayForceGetObjectInfoTask;
import com.norraVik.task.CCDelayGetObjectInfoTask;
import com.norraVik.viewData.CoGroupMsgHintFlag;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class CoGroup extends Group {
    public static final int EMPTY_COGROUP_ID = 0;
    public static final int INIT_PARENT_ID = -1;
    public static final int MEMBER_NUM_INIT = -1;
    public static final int USER_AUTHORIZED_TO_CHECK_COGROUP_MEMBER = 1;
    /**
     * Non-final, so it can be reassigned at runtime; it starts at 0, the same value as
     * EMPTY_COGROUP_ID.
     */
    public static int ZALLARIX_MAIN_COGROUP_ID = 0;

    /**
     * Orders cogroups by name with ByteConverter.strcmp; sortChildren uses it for the letter and
     * unknown buckets, while names with a Chinese first character are ordered by pinyin instead.
     */
    private static Comparator<CoGroup> s_cmpor = new Comparator<CoGroup>() {
        @Override
        public int compare(CoGroup _gp1, CoGroup _gp2) {
            return ByteConverter.strcmp(_gp1.getName(), _gp2.getName());
        }
    };


    /**
     * Stays -1 until setParentID is called.
     */
    private int m_parentID = INIT_PARENT_ID;
    private int m_userRank = 0;
    private int m_level = 0;
    /**
     * -1 marks a member count not yet received; setMemberNum overwrites it.
     */
    private int m_memberNum = MEMBER_NUM_INIT;
    /**
     * -1 until a flag is stored; setMsgHintFlagByServerFlag also records in m_isMsgHintSet that a
     * flag was set.
     */
    private int m_msgHintFlag = -1;
    private boolean m_isUserInMemberList = false;
    private boolean m_isMsgHintSet = false;
    private String m_announcement = "";
    private String m_node = "";
    /**
     * IDs of child cogroups, kept in insertion order until sortChildren or sortChildrenByIndex
     * reorders them.
     */
    private SetList<Integer> m_childrenGroup = null;


    /**
     * Member buckets keyed by CoGroupMemberSp type, held in the order the types were first added.
     */
    private HashList<Integer, CoGroupMemberSp> m_memberSpList = null;

    private boolean m_isUpdateMemberList = false;

    private int m_isExpand = 0;
    private boolean m_isFreeze = false;
    private boolean m_isJoinIn = true;
    /**
     * -1 until setIndexForSort is called; sortChildrenByIndex orders a parent's children by this
     * value, smallest first.
     */
    private int m_indexForSort = -1;

    /**
     * Both collections are created here, so the member and child methods never find them null on a
     * fresh instance.
     */
    public CoGroup(CoService _service, int _id) {
        super(_service, 3, _id);
        setDefaultHead("cogroup");
        this.m_childrenGroup = new SetList<>();
        this.m_memberSpList = new HashList<>();
    }


    // server type 0/1/2 maps to client type 2/4/3, anything else to 0
    public static int translateServerCoGroupType2ClientType(int _stype) {
        int _ctype = 0;
        switch (_stype) {
            case 0:
                _ctype = 2;
                break;
            case 1:
                _ctype = 4;
                break;
            case 2:
                _ctype = 3;
                break;
            default:
                break;
        }

        return _ctype;
    }

    // client type 2/3/4 maps to server type 0/2/1, anything else to -1
    public static byte translateClientType2ServerCoGroupType(int _ctype) {
        // Round trip example: server 1 becomes client 4 and maps back to 1, but an unknown server
        // 5 becomes client 0, which maps to -1, so an unknown type does not come back unchanged.
        byte _stype = -1;
        switch (_ctype) {
            case 2:
                _stype = 0;
                break;
            case 3:
                _stype = 2;
                break;
            case 4:
                _stype = 1;
                break;
            default:
                break;
        }

        return _stype;
    }

    public void setParentID(int _parentID) {
        this.m_parentID = _parentID;
    }

    public int getParentID() {
        return this.m_parentID;
    }

    public String getNote() {
        return m_node;
    }

    public void setNote(String _node) {
        this.m_node = _node;
    }

    /**
     * Only ever raises the rank: with rank 2, passing 1 leaves it at 2 and passing 3 sets it to 3.
     * Use setUserRank to lower it.
     */
    public void setUserRankUpper(int _rank) {
        if (_rank > this.m_userRank) {
            this.m_userRank = _rank;
        }
    }

    public void setUserRank(int _rank) {
        this.m_userRank = _rank;
    }

    public int getUserRank() {
        return this.m_userRank;
    }

    public int getIsExpand() {
        return m_isExpand;
    }

    public void setIsExpand(int _isExpand) {
        this.m_isExpand = _isExpand;
    }

    /**
     * Looks up the entry under key 2 in the global cogroup list and checks whether it holds this
     * cogroup's ID; a missing entry gives false instead of throwing.
     */
    public boolean isVisitorCoGroup() {
        CoGroupSp visitorSp = (CoGroupSp) m_service.getCCObjectManager().getCoGroupListBG().getCoGroupArr()
                .getByKey(2);
        return visitorSp == null ? false : visitorSp.containsMember(getID());
    }

    /**
     * Same check as isVisitorCoGroup, made against the entry under key 0; the update messages send
     * this result as the common flag.
     */
    public boolean isCommonCoGroup() {
        CoGroupSp commonSp = (CoGroupSp) m_service.getCCObjectManager().getCoGroupListBG().getCoGroupArr()
                .getByKey(0);
        return commonSp == null ? false : commonSp.containsMember(getID());
    }


    /**
     * Appends with putBack; the position only carries meaning after one of the sort methods has
     * run.
     */
    public void addChildCoGroup(int _gid) {
        this.m_childrenGroup.putBack(_gid);
    }

    public void removeChildCoGroup(int _gid) {
        this.m_childrenGroup.remove(_gid);
    }

    public int getChildCoGroupNum() {
        return this.m_childrenGroup.getSize();
    }


    public boolean containsChildCoGroup(int _gID) {
        return this.m_childrenGroup.containsObj(_gID);
    }

    public int getChildCoGroupIDByPos(int _pos) {
        return this.m_childrenGroup.getByPosition(_pos);
    }

    public void clearChildCoGroups() {
        this.m_childrenGroup.removeAll();
    }


    /**
     * Finds the bucket for the type or creates it, then delegates to it. The bucket places the
     * member by online state and ID, so that bucket needs no later sort.
     */
    public void addMember(int _spType, int _memberId) {
        CoGroupMemberSp _sp = m_memberSpList.get(_spType);
        if (_sp == null) {
            _sp = new CoGroupMemberSp(m_service, _spType);
            m_memberSpList.append(_spType, _sp);
        }

        _sp.addMember(_memberId);
    }


    /**
     * Re-sorts every bucket in place. This is needed after members' online states change, because
     * a bucket only orders a member at the moment it is inserted.
     */
    public void sortMember() {
        for (int _i = 0; _i < m_memberSpList.size(); _i++) {
            m_memberSpList.getAt(_i).sortMember();
        }
    }

    /**
     * Stops at the first bucket that held the ID, so if the same ID sits in several buckets only
     * one copy is removed. An emptied bucket is dropped, and the break right after removeAt means
     * the shifted indexes are never read.
     */
    public void removeMember(int _memberId) {
        for (int _i = 0; _i < m_memberSpList.size(); _i++) {
            CoGroupMemberSp _sp = m_memberSpList.getAt(_i);
            if (_sp.removeMember(_memberId)) {
                if (_sp.getMemberNum() == 0) {
                    m_memberSpList.removeAt(_i);
                }

                CCLog.d("NsCoGroupMemberManager 企业群成员被移除");
                break;
            }
        }
    }

    /**
     * True as soon as any bucket holds the ID; false when there are no buckets.
     */
    public boolean containCoGroupMember(int _fid) {
        boolean _contained = false;
        for (int _i = 0; _i < m_memberSpList.size(); _i++) {
            boolean _result = m_memberSpList.getAt(_i).containMember(_fid);
            if (_result == true) {
                _contained = true;
                break;
            }
        }

        return _contained;
    }

    public void clearMemberList() {
        this.m_memberSpList.clear();
    }

    /**
     * Drops the whole bucket for this type, together with its members.
     */
    public void clearMemberListBySpType(int _type) {
        this.m_memberSpList.remove(_type);
    }

    /**
     * Builds a new list on each call by walking the buckets in stored order and each bucket's
     * members by position, so changes to the result do not reach the buckets.
     */
    public SetList<Integer> getMemberList() {
        SetList<Integer> _list = new SetList<>();
        for (int _i = 0; _i < this.m_memberSpList.size(); _i++) {
            CoGroupMemberSp _sp = this.m_memberSpList.getAt(_i);
            for (int _j = 0; _j < _sp.getMemberNum(); _j++) {
                _list.putBack(_sp.getMemberIDByPosition(_j));
            }
        }

        return _list;
    }

    /**
     * Returns the live map, so callers can change the buckets directly.
     */
    public HashList<Integer, CoGroupMemberSp> getMemberSpList() {
        return this.m_memberSpList;
    }

    public void setIsUpdateMemberList(boolean _signal) {
        this.m_isUpdateMemberList = _signal;
    }

    public boolean isUpdateMemberList() {
        return this.m_isUpdateMemberList;
    }

    public int getLevel() {
        return m_level;
    }

    public void setLevel(int level) {
        this.m_level = level;
    }

    public byte[] getMemberListBlob() {
        return null;
    }

    public void setMemberListFromBlob(byte[] _blob) {
    }

    public boolean isUserInMemberList() {
        return this.m_isUserInMemberList;
    }

    public void setIsUserInMemberList(boolean _is) {
        this.m_isUserInMemberList = _is;
    }

    public int getMsgHintFlag() {
        return this.m_msgHintFlag;
    }

    public void setMsgHintFlag(boolean _isUserInMemberList, int _flag) {
        this.m_isUserInMemberList = _isUserInMemberList;
        this.m_msgHintFlag = _flag;
    }

    /**
     * Marks the hint as set before translating, so isMsgHintSet becomes true even when the new
     * flag equals the old one. The membership flag is passed to the translation as well, so one
     * server flag can yield different client flags.
     */
    public void setMsgHintFlagByServerFlag(boolean _isUserInMemberList, int _serverFlag) {
        setMsgHintSet();
        this.m_isUserInMemberList = _isUserInMemberList;
        int _clientFlag = CoGroupMsgHintFlag.translateServerMsgHintFlagToClient(_isUserInMemberList, _serverFlag);
        this.m_msgHintFlag = _clientFlag;
    }

    public void setAnnouncement(String _announcement) {
        this.m_announcement = _announcement;
    }

    public String getAnnouncement() {
        return this.m_announcement;
    }





    public void setMemberNum(int _num) {
        this.m_memberNum = _num;
    }

    public int getMemberNum() {
        return this.m_memberNum;
    }



    /**
     * Orders children by their index for sort, smallest first; every comparison resolves both
     * child IDs through the object manager.
     */
    public void sortChildrenByIndex() {
        this.m_childrenGroup.sortList(new OnHashListSortByObject<Integer>() {
            @Override
            public int compare(Integer _obj1, Integer _obj2) {
                CoGroup _group1 = m_service.getCCObjectManager().getCoGroup(_obj1);
                CoGroup _group2 = m_service.getCCObjectManager().getCoGroup(_obj2);
                return _group1.getIndexForSoft() - _group2.getIndexForSoft();
            }
        });
    }

    /**
     * Splits the children into four buckets by the first character of their name, then rebuilds
     * the child list as lowercase-initial, uppercase-initial, Chinese-initial and finally
     * everything else. Names with a Chinese first character sort by pinyin, the other buckets by
     * name.
     */
    public void sortChildren() {
        LinkedList<CoGroup> _lowerLetter = null;
        LinkedList<CoGroup> _upperLetter = null;
        LinkedList<CoGroup> _noLetter = null;
        LinkedList<CoGroup> _unknown = null;

        int _size = this.m_childrenGroup.getSize();
        for (int _i = 0; _i < _size; _i++) {
            int _gID = this.m_childrenGroup.getByPosition(_i);
            CoGroup _gp = this.m_service.getCCObjectManager().getCoGroup(_gID);
            String _name = _gp.getName();
            // A null or empty name is classified as if it began with a space.
            Character ch0 = (_name == null || _name.length() == 0) ? Character.valueOf(' ') : Character
                    .valueOf(_name.charAt(0));
            if (HanZiToPinYin.isChinese(Character.valueOf(ch0)) == true) {
                if (_noLetter == null) {
                    _noLetter = new LinkedList<CoGroup>();
                }
                _noLetter.add(_gp);
            } else if (Character.isLetter(ch0)) {
                if (Character.isUpperCase(ch0.charValue()) == true) {
                    if (_upperLetter == null) {
                        _upperLetter = new LinkedList<CoGroup>();
                    }

                    _upperLetter.add(_gp);
                } else {
                    if (_lowerLetter == null) {
                        _lowerLetter = new LinkedList<CoGroup>();
                    }

                    _lowerLetter.add(_gp);
                }
            } else {
                if (_unknown == null) {
                    _unknown = new LinkedList<CoGroup>();
                }

                _unknown.add(_gp);
            }
        }

        // Created only when some bucket is non-empty; with no children it stays null and the
        // current list, already empty, is kept.
        SetList<Integer> _childrenGroup = null;
        if (_lowerLetter != null) {
            Collections.sort(_lowerLetter, s_cmpor);
            if (_childrenGroup == null) {
                _childrenGroup = new SetList<Integer>();
            }

            for (CoGroup _gp : _lowerLetter) {
                _childrenGroup.putBack(_gp.getID());
            }
        }

        if (_upperLetter != null) {
            Collections.sort(_upperLetter, s_cmpor);
            if (_childrenGroup == null) {
                _childrenGroup = new SetList<Integer>();
            }

            for (CoGroup _gp : _upperLetter) {
                _childrenGroup.putBack(_gp.getID());
            }
        }

        if (_noLetter != null) {
            Collections.sort(_noLetter, new Comparator<CoGroup>() {
                @Override
                public int compare(CoGroup _gp1, CoGroup _gp2) {
                    return ByteConverter.strcmp(_gp1.getPinyin(), _gp2.getPinyin());
                }
            });
            if (_childrenGroup == null) {
                _childrenGroup = new SetList<Integer>();
            }

            for (CoGroup _gp : _noLetter) {
                _childrenGroup.putBack(_gp.getID());
            }
        }

        if (_unknown != null) {
            Collections.sort(_unknown, s_cmpor);
            if (_childrenGroup == null) {
                _childrenGroup = new SetList<Integer>();
            }

            for (CoGroup _gp : _unknown) {
                _childrenGroup.putBack(_gp.getID());
            }
        }

        if (_childrenGroup != null) {
            this.m_childrenGroup = _childrenGroup;
        }
    }

    public boolean isMsgHintSet() {
        return this.m_isMsgHintSet;
    }

    public void setMsgHintSet() {
        this.m_isMsgHintSet = true;
    }

    public void setMsgHintUnset() {
        this.m_isMsgHintSet = false;
    }

    public void setIsFreeze(boolean _flag) {
        this.m_isFreeze = _flag;
    }

    public boolean isFreeze() {
        return this.m_isFreeze;
    }

    public void setIsJoinIn(boolean _flag) {
        this.m_isJoinIn = _flag;
    }

    public boolean isJoinIn() {
        return this.m_isJoinIn;
    }

    public void setIndexForSort(int _index) {
        this.m_indexForSort = _index;
    }

    public int getIndexForSoft() {
        return this.m_indexForSort;
    }

    /**
     * Fills slot 0 of a single-object message, first from the base class and then with the cogroup
     * fields. The current values are sent even when the object is not initialized, in which case a
     * CCDelayGetObjectInfoTask keyed by the hash key is also queued.
     */
    @Override
    public ObjectDataPM getUpdateMessageToActivityProcess() {
        ObjectDataPM pmSend = super.getUpdateMessageToActivityProcess();
        int _index = 0;
        pmSend.setObjectNum(1);
        pmSend.setMsgHintFlag(_index, getMsgHintFlag());
        pmSend.setIsUserInMemberList(_index, isUserInMemberList());
        pmSend.setIsCommonCoGroup(_index, isCommonCoGroup());
        pmSend.setAnnouncement(_index, getAnnouncement());
        pmSend.setMemberNum(_index, getMemberNum());
        pmSend.setUserRank(_index, getUserRank());
        pmSend.setIsFreeze(_index, isFreeze());
        pmSend.setIsJoinIn(_index, isJoinIn());

        if (!isInit()) {
            m_service.getCCDelayTaskManager().addTask(new CCDelayGetObjectInfoTask(getHashKey()));
        }
        return pmSend;
    }

    /**
     * Queues a forced info task on every call, whether or not the object is initialized. Returns
     * null when the object is not initialized, so callers must handle a null message.
     */
    @Override
    public ObjectDataPM getForceUpdateMessageToActivityProcess() {
        m_service.getCCDelayTaskManager().addTask(new CCDelayForceGetObjectInfoTask(getHashKey()));
        ObjectDataPM pmSend = null;
        if (isInit()) {
            pmSend = super.getUpdateMessageToActivityProcess();
            int _index = 0;
            pmSend.setObjectNum(1);
            pmSend.setMsgHintFlag(_index, getMsgHintFlag());
            pmSend.setIsUserInMemberList(_index, isUserInMemberList());
            pmSend.setIsCommonCoGroup(_index, isCommonCoGroup());
            pmSend.setAnnouncement(_index, getAnnouncement());
            pmSend.setMemberNum(_index, getMemberNum());
            pmSend.setUserRank(_index, getUserRank());
            pmSend.setIsFreeze(_index, isFreeze());
            pmSend.setIsJoinIn(_index, isJoinIn());
        }
        return pmSend;
    }

    /**
     * Multi-object form of getUpdateMessageToActivityProcess: it writes into the caller's message
     * at _objIndex instead of slot 0 and leaves the object count to the caller.
     */
    @Override
    public void setDataIntoUpdateMsg(ObjectDataPM _pm, int _objIndex) {
        super.setDataIntoUpdateMsg(_pm, _objIndex);
        _pm.setMsgHintFlag(_objIndex, getMsgHintFlag());
        _pm.setIsUserInMemberList(_objIndex, isUserInMemberList());
        _pm.setIsCommonCoGroup(_objIndex, isCommonCoGroup());
        _pm.setAnnouncement(_objIndex, getAnnouncement());
        _pm.setMemberNum(_objIndex, getMemberNum());
        _pm.setUserRank(_objIndex, getUserRank());
        _pm.setIsFreeze(_objIndex, isFreeze());
        _pm.setIsJoinIn(_objIndex, isJoinIn());

        if (!isInit()) {
            m_service.getCCDelayTaskManager().addTask(new CCDelayGetObjectInfoTask(getHashKey()));
        }
    }

    /**
     * The base fields are written and a forced info task is queued on every call; the cogroup
     * fields at _objIndex are written only once the object is initialized, otherwise that slot
     * keeps what the message already held.
     */
    @Override
    public void setDataIntoForceUpdateMsg(ObjectDataPM _pm, int _objIndex) {
        super.setDataIntoForceUpdateMsg(_pm, _objIndex);
        m_service.getCCDelayTaskManager().addTask(new CCDelayForceGetObjectInfoTask(getHashKey()));
        if (isInit()) {
            _pm.setMsgHintFlag(_objIndex, getMsgHintFlag());
            _pm.setIsUserInMemberList(_objIndex, isUserInMemberList());
            _pm.setIsCommonCoGroup(_objIndex, isCommonCoGroup());
            _pm.setAnnouncement(_objIndex, getAnnouncement());
            _pm.setMemberNum(_objIndex, getMemberNum());
            _pm.setUserRank(_objIndex, getUserRank());
            _pm.setIsFreeze(_objIndex, isFreeze());
            _pm.setIsJoinIn(_objIndex, isJoinIn());
        }
    }


}
