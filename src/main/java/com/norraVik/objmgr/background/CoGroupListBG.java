/*
 * Keeps the background copies of the enterprise group sections (CoGroupSp keyed by section id),
 * the normal group list and the temporary (DisGroup) list, and pushes snapshots of them to the
 * foreground process as CoGroupSpPM messages. The init methods replace a list, sort it where
 * needed and notify the foreground at once. Handlers for activity message types 4 and 13 turn
 * foreground requests into refresh snapshots or into protocol sends for temporary groups (invite,
 * kick, exit, query, create, rename). A refresh cycle depends on call order:
 * refreshAllCoGroupDataBG must snapshot the id list before recomputeAllCoGroupsIdList rebuilds it,
 * so that cleanDismissCoGroups can diff the old and new ids.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CCServiceControllerMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.GroupMember;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.CoGroupTreeRefreshMgr;
import com.norraVik.objmgr.LoginData;
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.SimplePM;
import com.norraVik.protocol.group.NsDisGroupChangeTitle;
import com.norraVik.protocol.group.NsDisGroupCreate;
import com.norraVik.protocol.group.NsDisGroupExit;
import com.norraVik.protocol.group.NsDisGroupInvite;
import com.norraVik.protocol.group.NsDisGroupQuery;
import com.norraVik.viewData.CoGroupMsgHintFlag;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * 企业群列表的处理类
 */

public class CoGroupListBG extends BaseBG {

    /**
     * Resolves section and group ids into objects; supplied by the constructor and used alongside
     * m_service.getObjectManager().
     */
    private CCObjectManager m_objMgr = null;

    /**
     * Section list keyed by section id; sortSpList keeps it in ascending id order, and the
     * position order here is the slot order sent to the foreground.
     */
    private HashList<Integer, CoGroupSp> m_spArr = null;// 群列表的首层

    /**
     * Rebuilt only by recomputeAllCoGroupsIdList from every section except id 0 and public
     * sections, so a group held by two such sections appears twice.
     */
    private LinkedList<Integer> m_allCoGroupsIdList = null; // 用户所有的企业群id(包括访客群)
    /**
     * Snapshot taken by refreshAllCoGroupDataBG; null means no refresh is pending, and
     * cleanDismissCoGroups and clean reset it to null.
     */
    private LinkedList<Integer> m_allCoGroupsIdListCopy = null; // 刷新之前的群列表的copy
    private CoGroupTreeRefreshMgr m_refreshCoGroupObjMgr = null;
    /**
     * saveLastCoGroupListIDs appends to this list without clearing it; only
     * cleanLastCoGroupListIDs empties it.
     */
    private LinkedList<Integer> m_lastCoGroupsIdList = null;   // 保存的上次群列表id

    /**
     * Kept in NormalGroup.compareTo order by sortNormalGroupList and by the insertion search in
     * putNorGroup.
     */
    private HashList<Integer, NormalGroup> m_norGroupList;// 普通群列表
    /**
     * Kept in insertion order; nothing in this class sorts it.
     */
    private HashList<Integer, DisGroup> m_disGroupList;// 临时群列表

    /**
     * m_allCoGroupsIdListCopy starts null, so cleanDismissCoGroups does nothing until a refresh
     * has taken a snapshot.
     */
    public CoGroupListBG(CoService _service, CCObjectManager _mgr) {
        super(_service);
        m_service = _service;
        m_objMgr = _mgr;
        m_spArr = new HashList<Integer, CoGroupSp>();
        m_allCoGroupsIdList = new LinkedList<Integer>();

        m_allCoGroupsIdListCopy = null;
        m_refreshCoGroupObjMgr = new CoGroupTreeRefreshMgr(_service);
        m_norGroupList = new HashList<Integer, NormalGroup>();
        m_disGroupList = new HashList<Integer, DisGroup>();
        m_lastCoGroupsIdList = new LinkedList<Integer>();
    }

    /**
     * Replaces the sections with a copy of _arr, orders sections by id, orders the members of each
     * public section by name, then sends the full section snapshot to the foreground.
     */
    public void initList(HashList<Integer, CoGroupSp> _arr) {// 初始化企业群列表
        m_spArr = _arr.copy();
        this.sortSpList();
        this.sortPublicGroupSpList();

        CoGroupSpPM _pmSend = this.getNotifyFGRefreshAllCoGroupPM();

        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * Sorts before notifying so the foreground receives names in compareTo order; type 1 selects
     * the normal group snapshot in notifyFGGroupInfo.
     */
    public void initNorList(HashList<Integer, NormalGroup> _norGroupArr) {
        m_norGroupList = _norGroupArr.copy();
        this.sortNormalGroupList();

        this.notifyFGGroupInfo(1);
    }

    /**
     * Type 2 selects the temporary group snapshot; the list keeps the order of _disGroupArr.
     */
    public void initDisGroup(HashList<Integer, DisGroup> _disGroupArr) {
        m_disGroupList = _disGroupArr.copy();

        this.notifyFGGroupInfo(2);
    }

    /**
     * Ascending id order, e.g. sections 2, 0, 1 become 0, 1, 2; explicit comparisons instead of
     * subtraction keep large ids from overflowing.
     */
    private void sortSpList() {
        m_spArr.sortByValue(new OnHashListSortByObject<CoGroupSp>() {

            public int compare(CoGroupSp _sp1, CoGroupSp _sp2) {
                int _id1 = _sp1.getID();
                int _id2 = _sp2.getID();

                return (_id1 > _id2) ? 1 : (_id1 < _id2) ? -1 : 0;
            }
        });
    }

    /**
     * Only public sections are re-sorted, and only their member order changes; section order is
     * untouched.
     */
    public void sortPublicGroupSpList() {
        for (int _i = 0; _i < m_spArr.size(); _i++) {
            CoGroupSp _sp = m_spArr.getAt(_i);
            if (_sp.isPublicGroupSp()) {
                _sp.sortByName();
            }
        }
    }

    public void sortNormalGroupList() {

        m_norGroupList.sortByValue(new OnHashListSortByObject<NormalGroup>() {

            public int compare(NormalGroup _obj1, NormalGroup _obj2) {
                return _obj1.compareTo(_obj2);
            }
        });
    }

    /**
     * Appends the section from the object manager only when its id is absent, then re-sorts by id;
     * an already listed section is left as it is.
     */
    public void putCoGroupSp(int _spID) {
        CoGroupSp _sp = m_objMgr.getCoGroupSp(_spID);

        if (m_spArr.containsKey(_spID) == false) {

            m_spArr.append(_spID, _sp);

            this.sortSpList();
        }
    }

    /**
     * Adds the group id once; a repeated call with the same pair changes nothing.
     */
    public void putCoGroup(int _spID, int _gID) {
        this.putCoGroupSp(_spID);// 确保spID对应的sp在列表里了

        CoGroupSp _sp = m_objMgr.getCoGroupSp(_spID);
        if (_sp.containsMember(_gID) == false) {
            _sp.addMember(_gID);
        }
    }

    /**
     * Copies the member ids of section 1, read through the object manager, in member order.
     */
    public void saveLastCoGroupListIDs() {
        CoGroupSp _tempSP = m_service.getObjectManager().getCoGroupSp(1);

        for (int _i = 0; _i < _tempSP.getMemberSize(); _i++) {
            int _tmpID = _tempSP.getMemberByPos(_i).getMemberID();
            m_lastCoGroupsIdList.add(_tmpID);
        }
    }


    public LinkedList<Integer> getLastCoGroupListIDs() {
        return m_lastCoGroupsIdList;
    }

    public void cleanLastCoGroupListIDs() {
        m_lastCoGroupsIdList.clear();
    }

    private LinkedList<Integer> getAllCoGroupsIdList() {
        return m_allCoGroupsIdList;
    }

    /**
     * Later steps overwrite earlier ones: public-section groups are set to true first, then every
     * group of the non-public sections is reset to false, then visitor groups (section 2) and the
     * login data's non-visitor groups with all their ancestors are set back to true. A group found
     * in both a public and another section therefore ends false unless a later step marks it.
     */
    public void computeIsUserInMemberListOfAllCoGroupsAndInitMsgHintFlag() {
        this.recomputeAllCoGroupsIdList();
        this.computeIsUserInMemberListOfAllPublicGroup();
        LinkedList<Integer> allCoGroupsList = this.getAllCoGroupsIdList();

        // 自己所有群默认状态初始化
        for (Integer gid : allCoGroupsList) {
            CoGroup cogroup = m_service.getObjectManager().getCoGroup(gid);
            cogroup.setIsUserInMemberList(false);
            CoGroupMsgHintFlag.initCoGroupUnsetMsgHintFlag(cogroup, false);
        }

        // 访客群组默认状态初始化
        for (int vgid : this.getVisitorCoGroupIdList()) {
            CoGroup vcogroup = m_service.getObjectManager().getCoGroup(vgid);
            vcogroup.setIsUserInMemberList(true);
            CoGroupMsgHintFlag.initCoGroupUnsetMsgHintFlag(vcogroup, true);
        }

        // 自己非访客群组默认状态初始化
        LoginData loginData = m_service.getObjectManager().getLoginData();
        for (int nvgidPos = 0; nvgidPos < loginData.getUserNotVisitorGroupListSize(); nvgidPos++) {
            int nvgid = loginData.getUserNotVisitorGroupIDByPos(nvgidPos);
            CoGroup nvCoGroup = m_service.getObjectManager().getCoGroup(nvgid);

            // 非访客群本身的状态初始化
            nvCoGroup.setIsUserInMemberList(true);
            CoGroupMsgHintFlag.initCoGroupUnsetMsgHintFlag(nvCoGroup, true);

            // 非访客群的所有父群同样进行初始化
            LinkedList<Integer> ancestorCoGroupList = getAncestorCoGroupsIdList(nvgid);
            for (int ancestorGid : ancestorCoGroupList) {
                CoGroup ancestorCoGroup = m_service.getObjectManager().getCoGroup(ancestorGid);
                ancestorCoGroup.setIsUserInMemberList(true);
                CoGroupMsgHintFlag.initCoGroupUnsetMsgHintFlag(ancestorCoGroup, true);
            }
        }

    }

    /**
     * 根据gid获取所有父群组的id
     */
    private LinkedList<Integer> getAncestorCoGroupsIdList(int gid) {
        // Follows parent ids until a parent id of 0, which ends the chain; e.g. 7 -> 4 -> 1 -> 0
        // returns [4, 1], nearest parent first, and a top-level group returns an empty list.
        LinkedList<Integer> listAncestorId = new LinkedList<Integer>();
        CoGroup coGroup = m_service.getObjectManager().getCoGroup(gid);

        int parentId = coGroup.getParentID();
        while (parentId != 0) {
            listAncestorId.add(parentId);
            coGroup = m_service.getObjectManager().getCoGroup(parentId); //新gid的群
            parentId = coGroup.getParentID();
        }
        return listAncestorId;
    }

    /**
     * 获得所有访客群组的id
     */
    private LinkedList<Integer> getVisitorCoGroupIdList() {
        LinkedList<Integer> visitorGroupIdList = new LinkedList<Integer>();
        // The section list is read through the object manager's CoGroupListBG rather than m_spArr
        // directly.
        CoGroupListBG coGroupListBG = m_service.getObjectManager().getCoGroupListBG();
        for (int spPos = 0; spPos < coGroupListBG.getCoGroupArr().size(); spPos++) {
            CoGroupSp sp = (CoGroupSp) coGroupListBG.getCoGroupArr().getAt(spPos);
            // Section id 2 holds the visitor groups; null member slots are skipped.
            if (sp.getID() == 2) {
                for (int coGroupPos = 0; coGroupPos < sp.getMemberSize(); coGroupPos++) {
                    GroupMember gm = sp.getMemberByPos(coGroupPos);
                    if (gm != null) {
                        visitorGroupIdList.add(gm.getMemberID());
                    }
                }
            }
        }
        return visitorGroupIdList;
    }

    /**
     * Clears and refills the list on each call, so any earlier snapshot must have been cloned into
     * m_allCoGroupsIdListCopy beforehand.
     */
    private void recomputeAllCoGroupsIdList() {
        m_allCoGroupsIdList.clear();
        for (int spPos = 0; spPos < m_spArr.size(); spPos++) {
            CoGroupSp sp = m_spArr.getAt(spPos);
            // Section 0 and public sections do not count as the user's own groups.
            if (sp.getID() == 0 || sp.isPublicGroupSp()) {
                continue;
            }
            for (int coGroupPos = 0; coGroupPos < sp.getMemberSize(); coGroupPos++) {
                GroupMember gm = sp.getMemberByPos(coGroupPos);
                if (gm != null) {
                    m_allCoGroupsIdList.add(gm.getMemberID());
                }
            }
        }

        CCLog.d("用户企业群+访客群个数为: " + m_allCoGroupsIdList.size());
    }

    /**
     * Does nothing when the section is not listed.
     */
    public void removeCoGroup(int _spID, int _gID) {
        if (m_spArr.containsKey(_spID)) {
            m_spArr.get(_spID).removeMemberByID(_gID);
        }
    }

    public void removeCoGroupSp(int _spID) {
        m_spArr.remove(_spID);
    }

    /**
     * Keeps the section in the list and only removes its members.
     */
    public void cleanCoGroupSp(int _spID) {// 清空某个分组
        if (m_spArr.containsKey(_spID)) {
            m_spArr.get(_spID).cleanMember();
        }
    }

    public HashList<Integer, CoGroupSp> getCoGroupArr() {
        return m_spArr;
    }

    public HashList<Integer, NormalGroup> getNorGroupArr() {
        return m_norGroupList;
    }

    public HashList<Integer, DisGroup> getDisGroupArr() {
        return m_disGroupList;
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Message type 4 carries section and group refresh requests from the foreground.
        m_service.registerActivityMsgHandler(4, new CCServiceControllerMsgHandler.ActivityMsgCallBack() {

            public void onActivityMsg(Message _msg) {
                CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(_msg.getData());

                switch (_pm.getSubCMD()) {
                    case CoGroupSpPM.SUB_REFRESH_NORMAL: {

                        CoGroupSpPM _pmSend = getNotifyFGRefreshAllCoGroupPM();

                        m_service.sendMessageToActivityProcess(_pmSend);
                    }
                    break;

                    // Stores the section open state in the login data and writes the login data
                    // row back to the database.
                    case CoGroupSpPM.SUB_REFRESH_COGROUPSP_OPEN_STATE: {

                        int _coGroupSpOpenState = _pm.getCoGroupSpOpenState();

                        m_objMgr.getLoginData().setIsCoGroupSpOpen(_coGroupSpOpenState);

                        m_service.getDatabaseManager().getLoginDataDB().replace(m_objMgr, m_service.getLSParser());
                    }
                    break;

                    case CoGroupSpPM.SUB_REFRESH_ALL: {

                        notifyFGRefreshAll();
                    }
                    break;

                    case CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS: {
                        notifyFGTransponderMember();
                    }
                    break;
                    case CoGroupSpPM.SUB_REFRESH_NORMAL_GROUP: {
                        notifyFGGroupInfo(1);
                    }
                    break;

                    case CoGroupSpPM.SUB_REFRESH_DISGROUP: {
                        notifyFGGroupInfo(2);
                    }
                    break;
                }
            }
        });

        // Message type 13 carries temporary group operations, each translated into a protocol
        // send.
        m_service.registerActivityMsgHandler(13, new CCServiceControllerMsgHandler.ActivityMsgCallBack() {

            @Override
            public void onActivityMsg(Message _msg) {
                DisGroupPM _pm = DisGroupPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD()) {
                    case DisGroupPM.SUB_ADD_MEMBER: {
                        // 通知服务器：邀請人加入該临时群
                        int _gid = CCobject.parseHashKeyID(_pm.getHashKey());
                        // Member hash keys are converted to numeric ids in the same order before
                        // the invite is sent.
                        int[] _ids = new int[_pm.getMemberNum()];
                        for (int _i = 0; _i < _pm.getMemberNum(); _i++) {
                            _ids[_i] = CCobject.parseHashKeyID(_pm.getMember(_i));
                        }

                        NsDisGroupInvite.sendNsInviteDisgroupFriend(m_service, _gid, _ids);
                    }
                    break;

                    case DisGroupPM.SUB_KICKOUT_MEMBER: {
                        // 踢人
                        NsDisGroupExit.sendNsKickSomeoneOut(m_service, _pm.getSingleHashKey(), _pm.getHashKey());
                    }
                    break;

                    case DisGroupPM.SUB_EXIT: {
                        // 自己主动退出临时群
                        String _disgroupHashkey = _pm.getHashKey();
                        NsDisGroupExit.sendNsDisGroupSelfExit(m_service, CCobject.parseHashKeyID(_disgroupHashkey));
                    }
                    break;

                    case DisGroupPM.SUB_GET_ALL: {
                        // 请求临时群成员列表
                        NsDisGroupQuery.sendNsDisGroupQueryMembers(m_service.getProtocolHandler(), CCobject.parseHashKeyID(_pm.getHashKey()));
                        DisGroupPM.sendDisGroupName(m_service, _pm.getHashKey());
                        m_service.sendMsgToActivityUpdateCCObjectData(_pm.getHashKey());
                        DisGroupPM.sendDisGroupAllMemebers(m_service, _pm.getHashKey());
                    }
                    break;

                    case DisGroupPM.SUB_CREATE: {
                        // 创建临时群组
                        int[] _members = new int[_pm.getMemberNum()];
                        for (int i = 0; i < _pm.getMemberNum(); i++) {
                            _members[i] = _pm.getMemberUID(i);
                        }
                        NsDisGroupCreate.sendNsDisGroupCreate(m_service, DisGroup.UNNAME_DISGROUP, _members);
                    }
                    break;

                    case DisGroupPM.SUB_RENAME: {
                        // 改变临时群名字
                        int _gid = CCobject.parseHashKeyID(_pm.getHashKey());
                        String _title = _pm.getName();
                        NsDisGroupChangeTitle.sendNsDisgroupChangeTitle(m_service, _gid, _title);
                    }
                    break;
                    // Answers sub command 9 with a message of the same sub command carrying the
                    // create limit flag taken from the login parser.
                    case 9: {
                        DisGroupPM _tmp = DisGroupPM.genProcessMsg(9);
                        _tmp.setHasLimitToCreateDisGroup(m_service.getLSParser().m_hasLimitToCreateDisGroup);
                        m_service.sendMessageToActivityProcess(_tmp);
                    }
                    break;

                    default:
                        break;
                }
            }
        });

    }

    /**
     * Sends the section snapshot first, then the normal groups, then the temporary groups.
     */
    public void notifyFGRefreshAll() {

        CoGroupSpPM _pmSend = this.getNotifyFGRefreshAllCoGroupPM();

        m_service.sendMessageToActivityProcess(_pmSend);


        this.notifyFGGroupInfo(1);
        this.notifyFGGroupInfo(2);
    }

    /**
     * Section slots follow m_spArr positions, e.g. sections 0, 1, 2 fill slots 0, 1, 2, and the
     * size is set before any slot is filled.
     */
    public CoGroupSpPM getNotifyFGRefreshAllCoGroupPM() {
        CoGroupSpPM _pmSend = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_REFRESH_NORMAL);

        int _spNum = m_spArr.size();
        _pmSend.setSpSize(_spNum);
        for (int i = 0; i < _spNum; i++) {
            CoGroupSp _sp = m_spArr.getAt(i);

            _pmSend.setSpID(i, _sp.getID());
            _pmSend.setAllMember(i, _sp, m_objMgr);
        }

        return _pmSend;
    }

    /**
     * Collects the members of sections 1 and 2 as type 3 hash keys; a missing section is skipped,
     * and the key is also the value so each key is stored under itself.
     */
    public void notifyFGTransponderMember() {// 获取transponder需要跟踪的account 对应的coGroupSp
        CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS);

        int[] _types = {1, 2};
        HashList<String, String> _hashkeyList = new HashList<String, String>();
        for (int _j = 0; _j < _types.length; _j++) {
            CoGroupSp _sp = m_spArr.get(_types[_j]);
            if (_sp != null) {
                for (int _i = 0; _i < _sp.getMemberSize(); _i++) {
                    String _hashkey = CCobject.makeHashKey(3, _sp.getMemberByPos(_i).getMemberID());
                    _hashkeyList.append(_hashkey, _hashkey);
                }
            }
        }
        for (int _i = 0; _i < _hashkeyList.size(); _i++) {
            _pm.setCoGroupHashkey(_i, _hashkeyList.getAt(_i));
        }

        // The size is set from the collected list after all hash keys are placed.
        _pm.setCoGroupSize(_hashkeyList.size());
        m_service.sendMessageToActivityProcess(_pm);
    }

    public void notifyFGRefreshSp(int _spID) {// 通知前台刷新当spID对应的coGroupSp的成员
        // The section id itself is used as the sub command and the section fills slot 0.
        CoGroupSpPM _pmSend = CoGroupSpPM.genProcessMsg(_spID);

        CoGroupSp _sp = m_spArr.get(_spID);

        _pmSend.setSpID(0, _spID);
        _pmSend.setAllMember(0, _sp, m_objMgr);

        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * Only listed sections are re-sorted by name and packed into consecutive slots, e.g. ids {3,
     * 9} with only 9 listed give slot 0 = section 9 and size 1; when none are listed nothing is
     * sent.
     */
    public void notifyFGRefreshPublicSp(int[] _ids) {// 通知前台刷新分组
        CoGroupSpPM _pmSend = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_REFRESH_PUBLIC_GROUP_SP);

        int _num = 0;
        for (int _i = 0; _i < _ids.length; _i++) {
            CoGroupSp _sp = m_spArr.get(_ids[_i]);
            if (_sp != null) {
                _sp.sortByName();

                _pmSend.setSpID(_num, _sp.getID());
                _pmSend.setAllMember(_num, _sp, m_objMgr);
                _num++;
            }
        }

        if (_num != 0) {
            _pmSend.setSpSize(_num);

            m_service.sendMessageToActivityProcess(_pmSend);
        }
    }

    @Override
    public void clean() {
        m_spArr.clear();
        m_disGroupList.clear();
        m_norGroupList.clear();
        m_allCoGroupsIdListCopy = null;
    }

    /************************************************************************************************************************************
     *                                                                                                                                  *
     *                                                                群列表刷新系统                                                    *
     *                                                                                                                                  *
     ************************************************************************************************************************************/




    public void refreshAllCoGroupDataBG() {
        // The clone keeps the pre-refresh ids unchanged while the live list is rebuilt.
        this.m_allCoGroupsIdListCopy = (LinkedList<Integer>) m_allCoGroupsIdList.clone();
        this.m_refreshCoGroupObjMgr.refreshAllCoGroupDataBG();
    }



    public void cleanDismissCoGroups() {

        // Without a snapshot, or with an empty one, there is nothing to compare, so the method
        // returns.
        if (m_allCoGroupsIdListCopy == null || m_allCoGroupsIdListCopy.size() == 0) { //刷新列表中尚没有数据 ,或者还没有进行过一次刷新
            return;
        }
        Set<Integer> dismissGroups = new HashSet<Integer>();
        Set<Integer> nowGroupSet = new HashSet<Integer>();

        // Ids present in the snapshot but not in the rebuilt list are dismissed, e.g. old [10, 11,
        // 12] and new [10, 12] give {11}; the set also removes duplicate ids.
        for (Integer groupId : m_allCoGroupsIdList) {
            nowGroupSet.add(groupId);
        }
        for (Integer oldGroupId : m_allCoGroupsIdListCopy) {
            if (!nowGroupSet.contains(oldGroupId)) {
                dismissGroups.add(oldGroupId);
            }
        }
        // Clearing the snapshot makes a second call before the next refresh do nothing.
        m_allCoGroupsIdListCopy = null;
        CCLog.i("清理不存在的企业群 不存在企业群个数：" + dismissGroups.size());
        for (Integer dismissGroupId : dismissGroups) {
            cleanDismissCogroup(dismissGroupId, true);
        }
    }


    /**
     * Acts only on groups still known to the object manager: removes the group from the recent
     * list, marks its messages read at the current time and, when asked, tells the foreground to
     * switch to the main view for that group.
     */
    private void cleanDismissCogroup(int groupId, boolean _isForceSwitchToMain) {
        if (m_objMgr.containsCoGroup(groupId)) {
            CoGroup dismissGroup = m_objMgr.getCoGroup(groupId);
            m_objMgr.getRecentlyListBG().removeRecentlyObject(dismissGroup.getHashKey());
            dismissGroup.setMsgAlreadyRead(null, CCClock.getCurrentTime());
            if (_isForceSwitchToMain) { //通知前台强制切换到主界面

                SimplePM pm = SimplePM.genProcessMsg(SimplePM.SUB_FORCE_SWITCH_TO_MAIN);
                pm.setHashkey(dismissGroup.getHashKey());
                m_service.sendMessageToActivityProcess(pm);
            }

        }
    }



    /**
     * Walks sections from the highest id down, so when a group sits in several sections the lowest
     * id section sets its flag last; e.g. in non-public section 1 and public section 5 it ends
     * joined (true).
     */
    public void computePublicGroupJoinInFlag() {
        this.sortSpList();

        CCObjectManager _mgr = m_service.getObjectManager();
        for (int _i = m_spArr.size() - 1; _i >= 0; _i--) {
            CoGroupSp _sp = m_spArr.getAt(_i);

            boolean _isJoinIn = false;
            if (!_sp.isPublicGroupSp()) {
                _isJoinIn = true;
            }

            for (int _j = 0; _j < _sp.getMemberSize(); _j++) {
                CoGroup _group = _mgr.getCoGroup(_sp.getMemberByPos(_j).getMemberID());

                _group.setIsJoinIn(_isJoinIn);
            }
        }
    }

    /**
     * Marks every member of every public section as being in the member list and sets its hint
     * flag the same way.
     */
    public void computeIsUserInMemberListOfAllPublicGroup() {
        CCObjectManager _mgr = m_service.getObjectManager();
        for (int _i = 0; _i < m_spArr.size(); _i++) {
            CoGroupSp _sp = m_spArr.getAt(_i);
            if (!_sp.isPublicGroupSp()) {
                continue;
            }
            for (int _j = 0; _j < _sp.getMemberSize(); _j++) {
                CoGroup _group = _mgr.getCoGroup(_sp.getMemberByPos(_j).getMemberID());
                _group.setIsUserInMemberList(true);
                CoGroupMsgHintFlag.initCoGroupUnsetMsgHintFlag(_group, true);
            }
        }
    }

    /**
     * Removes the group from the first public section that holds it and returns that section id,
     * or -1 when no public section holds it.
     */
    public int removeUnpublicGroup(int _gid) {
        for (int _i = 0; _i < m_spArr.size(); _i++) {
            CoGroupSp _sp = m_spArr.getAt(_i);

            if (_sp.isPublicGroupSp() && _sp.containsMember(_gid)) {
                _sp.removeMemberByID(_gid);
                return _sp.getID();
            }
        }

        return -1;
    }

    /**
     * Writes each public section through the object manager; other sections are skipped.
     */
    public void replaceAllPublicGroupSp() {// 将公共群分组数据刷新到数据库
        for (int _i = 0; _i < m_spArr.size(); _i++) {
            CoGroupSp _sp = m_spArr.getAt(_i);

            if (_sp.isPublicGroupSp()) {
                m_objMgr.replaceCoGroupSp(_sp.getID());
            }
        }
    }

    // group Start
    public void putNorGroup(NormalGroup _norGroup) {
        // Inserts before the first group it compares less than or equal to, keeping compareTo
        // order, e.g. A, C plus B gives A, B, C; a new group comparing after all existing ones
        // goes last, and an id already listed is ignored.
        if (m_norGroupList.containsKey(_norGroup.getID()) == false) {

            for (int _i = 0; _i < m_norGroupList.size(); _i++) {
                NormalGroup _group = m_norGroupList.getAt(_i);

                if (_norGroup.compareTo(_group) <= 0) {
                    m_norGroupList.putByPosition(_norGroup.getID(), _i, _norGroup);
                    return;
                }
            }

            m_norGroupList.putBack(_norGroup.getID(), _norGroup);
        }
    }

    public void removeNorGroup(int _gid) {
        if (m_norGroupList.containsKey(_gid) == true) {
            m_norGroupList.remove(_gid);
        }
    }

    public void removeAllNorGroup() {
        m_norGroupList.clear();
    }

    public void printNormalGroup() {
        CCLog.i("NormalGroup, size=" + m_norGroupList.size());

        for (int _i = 0; _i < m_norGroupList.size(); _i++) {
            NormalGroup _group = m_norGroupList.getAt(_i);

            CCLog.i("NormalGroup, " + _i + ", id=" + _group.getID() + ", name=" + _group.getName());
        }

        CCLog.i("NormalGroup, print end");
    }


    /**
     * Appended at the end, unsorted; an id already listed is ignored.
     */
    public void putDisGroup(DisGroup _disGroup) {
        if (m_disGroupList.containsKey(_disGroup.getID()) == false) {
            m_disGroupList.putBack(_disGroup.getID(), _disGroup);
        }
    }

    public boolean containsDisGroup(int _id) {
        return m_disGroupList.containsKey(_id);
    }


    /**
     * Only types 1 (normal) and 2 (temporary) send anything; other values are ignored.
     */
    public void notifyFGGroupInfo(int _groupType) {
        switch (_groupType) {
            case 1: {
                CoGroupSpPM _pm = this.getNotifyFGRefreshAllNorGroup(false);
                m_service.sendMessageToActivityProcess(_pm);
                CCLog.d("bg send PM refreshNormalGroup size = " + m_norGroupList.size());
            }
            break;

            case 2: {
                CoGroupSpPM _pm = this.getNotifyFGRefreshAllDisGroup();
                m_service.sendMessageToActivityProcess(_pm);
            }
            break;
        }
    }


    /**
     * Group id and name share the same slot index; _isInit is passed through as the message's init
     * flag.
     */
    public CoGroupSpPM getNotifyFGRefreshAllNorGroup(boolean _isInit) {
        CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_REFRESH_NORMAL_GROUP);
        _pm.setGroupSize(m_norGroupList.size());
        for (int i = 0; i < m_norGroupList.size(); i++) {
            _pm.setGroupID(i, m_norGroupList.getAt(i).getID());
            _pm.setGroupName(i, m_norGroupList.getAt(i).getName());
        }
        CCLog.d("bg send PM refreshNormalGroup size = " + m_norGroupList.size());
        _pm.setInitNorGroup(_isInit);
        return _pm;
    }

    /**
     * Same slot layout as the normal group snapshot, with no init flag.
     */
    public CoGroupSpPM getNotifyFGRefreshAllDisGroup() {
        CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_REFRESH_DISGROUP);
        _pm.setGroupSize(m_disGroupList.size());
        for (int i = 0; i < m_disGroupList.size(); i++) {
            _pm.setGroupID(i, m_disGroupList.getAt(i).getID());
            _pm.setGroupName(i, m_disGroupList.getAt(i).getName());
        }
        return _pm;
    }
    // group End


    public void removeDisCoGroup(int _gid) {
        // Does nothing when the temporary group is not listed.
        if (m_disGroupList.containsKey(_gid)) {
            m_disGroupList.remove(_gid);
        }
    }
}
