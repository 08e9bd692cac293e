/*
 * Carries data about one or more objects between the service and the activity process in a
 * key-value bundle, one numbered slot per object. Each per-object field is stored under its key
 * prefix followed by the slot index, so the same field can hold a separate value for each object.
 * The static factories create an instance, set the sub-command and optionally fill slot 0 from a
 * hash key. The receiving side rebuilds the message from the bundle and reads the slots back with
 * the matching getters. The two send helpers take a ready message from a CCobject and pass it to
 * CoService.
 */
package com.norraVik.processPM;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.CCobject;

@SuppressLint("NewApi")
public class ObjectDataPM extends BaseSubProcessPM {
    /**
     * Passed to the base constructor by both int-based factories, so every message they build
     * carries this class id.
     */
    public static final int ID = 2;

    /**
     * Sub-command codes handed to setSubCMD; no constant here uses the value 2.
     */
    public static final int SUB_GET = 0;
    public static final int SUB_DOWNLOAD_HEAD = 1;
    public static final int SUB_UPDATE = 3;
    public static final int SUB_DELETE = 4;
    public static final int SUB_FORCE_GET = 5;
    public static final int SUB_CHANGE_EXPAND = 6;

    /**
     * Prefixes for the bundle keys: an indexed field is stored as prefix plus slot index, so NAME
     * for slot 2 becomes "3/2". Because of the trailing slash, "1/" with index 2 ("1/2") cannot
     * meet "12/" with index 0 ("12/0"). OBJECT_NUM and IS_EXPAND are used without an index.
     */
    private static final String OBJECT_NUM = "30/";// 该数据包中对象的数量
    private static final String TYPE = "1/";// 对象的类型
    private static final String MID = "2/";

    private static final String HASH_KEY = "5/";

    private static final String NAME = "3/";
    private static final String SP_ID = "4/";
    private static final String LAST_TIME = "6/";
    private static final String LAST_CHAT = "7/";
    private static final String DEFAULT_HEAD = "8/";
    private static final String SELF_HEAD = "9/";
    private static final String SELF_HEAD_URL = "32/";
    private static final String IS_ONLINE = "10/";
    private static final String SIGNATURE = "11/";
    private static final String DIGIT_ID = "12/";
    private static final String NOT_READ_MSG_NUM = "13/";
    private static final String IDENTITY_STATE = "14/";
    private static final String DEPARTMENT = "15/";
    private static final String REMARK = "16/";
    private static final String MSG_HINT_FLAG = "17/";
    private static final String IS_USER_IN_MEMBER_LIST = "18/";
    private static final String ANNOUNCEMENT = "19/";
    private static final String USER_RANK = "25/";
    private static final String IS_COMMON_COGROUP = "20/";
    private static final String COGROUP_MEMBER_NUM = "21/";
    private static final String IS_SERVICE_ACCOUNT = "22/";
    private static final String SERVICE_ACCOUNT_FLAG = "33/";
    private static final String IS_FAMILY_MEMBER = "23/";
    private static final String IS_CHATABLE = "24/";
    private static final String IS_EXPAND = "26/";
    private static final String IS_FREEZE = "27/";// 是否冻结
    private static final String IS_SELF_AT = "28/";// 是否有人@自己
    private static final String IS_JOIN_IN = "29/";
    private static final String IS_PUSH = "31/";
    private static final String GENDER = "34/"; // 性别
    private static final String JOB = "35/"; //工作
    private static final String TELEPHONE = "36/"; //电话号码
    private static final String COMEMAIL = "37/"; //邮箱地址
    private static final String LAST_MSG_STATE = "38/"; // 最后聊天消息的发送状态

    /**
     * Forwards whatever message the object builds, with no null check, unlike the force variant
     * below.
     */
    public static void sendUpdateMessageToActivityProcess(CoService _service, CCobject _obj) {
        ObjectDataPM _pmSend = _obj.getUpdateMessageToActivityProcess();
        _service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * The object may return null here, and then nothing is sent.
     */
    public static void sendForceUpdateMessageToActivityProcess(CoService _service, CCobject _obj) {
        ObjectDataPM _pmSend = _obj.getForceUpdateMessageToActivityProcess();
        if (_pmSend != null) {
            _service.sendMessageToActivityProcess(_pmSend);
        }
    }

    /**
     * Fills slot 0 from the hash key, so a reader can use getHashKey(0), getObjectType(0) and
     * getObjectID(0). The object count is not set here, so getObjectNum reads 0 unless
     * setObjectNum is also called.
     */
    public static ObjectDataPM genProcessMsg(int _subID, String _hashKey) {
        ObjectDataPM _ret = new ObjectDataPM(ID);
        _ret.setSubCMD(_subID);
        _ret.setHashKey(0, _hashKey);
        return _ret;
    }

    /**
     * Sets only the sub-command; the caller fills the slots and the count.
     */
    public static ObjectDataPM genProcessMsg(int _subID) {
        ObjectDataPM _ret = new ObjectDataPM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }

    /**
     * Wraps a bundle that has already been filled, so the getters below read what the sender
     * wrote.
     */
    public static ObjectDataPM genProcessMsg(Bundle _bundle) {
        return new ObjectDataPM(_bundle);
    }

    public ObjectDataPM(int _id) {
        super(_id);
    }

    public ObjectDataPM(Bundle _bundle) {
        super(_bundle);
    }

    // 设置对象的数量
    public void setObjectNum(int _objectNum) {
        // Held once per message under an unindexed key, not per slot.
        m_bundle.putInt(OBJECT_NUM, _objectNum);
    }

    // 获取对象的数量
    public int getObjectNum() {
        // Returns 0 when no count was stored.
        return m_bundle.getInt(OBJECT_NUM);
    }

    // 设置对象Type,ID
    public void setHashKey(int _objIndex, int _type, int _id) {
        // Writes the type, the id and the key built from them together, so the string getter and
        // the numeric getters agree for this slot.
        String _hashKey = CCobject.makeHashKey(_type, _id);
        m_bundle.putInt(TYPE + _objIndex, _type);
        m_bundle.putInt(MID + _objIndex, _id);
        m_bundle.putString(HASH_KEY + _objIndex, _hashKey);
    }

    // 设置对象Type,ID
    public void setHashKey(int _objIndex, String _hashKey) {
        // Reverses the path above: parses the key, stores element 0 as the type and element 1 as
        // the id, and keeps the original string.
        int[] _arr = CCobject.parseHashKey(_hashKey);
        m_bundle.putInt(TYPE + _objIndex, _arr[0]);
        m_bundle.putInt(MID + _objIndex, _arr[1]);
        m_bundle.putString(HASH_KEY + _objIndex, _hashKey);
    }

    // 获取对象Type
    public int getObjectType(int _objIndex) {
        // An absent slot reads as 0, as with every int getter here that gives no explicit default.
        return m_bundle.getInt(TYPE + _objIndex);
    }

    // 获取对象ID
    public int getObjectID(int _objIndex) {
        return m_bundle.getInt(MID + _objIndex);
    }

    public String getHashKey(int _objIndex) {
        // Returns null when the slot was filled with neither setHashKey overload.
        return m_bundle.getString(HASH_KEY + _objIndex);
    }

    // 操作Type
    public int getType(int _objIndex) {
        // Reads the same TYPE key as getObjectType, so the two always return the same value.
        return m_bundle.getInt(TYPE + _objIndex);
    }

    // 操作ID
    public int getCCObjectID(int _objIndex) {
        // Reads the same MID key as getObjectID.
        return m_bundle.getInt(MID + _objIndex);
    }

    // 设置对象的Name
    public void setName(int _objIndex, String _name) {
        m_bundle.putString(NAME + _objIndex, _name);
    }

    // 获取对象的Name
    public String getName(int _objIndex) {
        // String getters here return null for a slot or field that was never written.
        return m_bundle.getString(NAME + _objIndex);
    }

    // 设置对象的SpID
    public void setSpID(int _objIndex, int _spID) {
        m_bundle.putInt(SP_ID + _objIndex, _spID);
    }

    // 获取对象的SpID
    public int getSpID(int _objIndex) {
        return m_bundle.getInt(SP_ID + _objIndex);
    }

    // 设置对象的最近一次聊天时间
    public void setLastTime(int _objIndex, int _lastTime) {
        m_bundle.putInt(LAST_TIME + _objIndex, _lastTime);
    }

    // 获取对象的最近一次聊天时间
    public int getLastTime(int _objIndex) {
        return m_bundle.getInt(LAST_TIME + _objIndex);
    }

    // 设置最近一次聊天的聊天内容
    public void setLastChat(int _objIndex, String _lastChat) {
        m_bundle.putString(LAST_CHAT + _objIndex, _lastChat);
    }

    // 获取最近一次聊天的聊天内容
    public String getLastChat(int _objIndex) {
        return m_bundle.getString(LAST_CHAT + _objIndex);
    }

    // 设置对象默认的头像的id;
    public void setDefaultHead(int _objIndex, String _defHead) {
        // The index is appended twice, so slot 3 is stored under "8/33"; only getDefaultHead
        // builds the matching key.
        m_bundle.putString(DEFAULT_HEAD + _objIndex + _objIndex, _defHead);
    }

    // 获取默认的头像的id
    public String getDefaultHead(int _objIndex) {
        return m_bundle.getString(DEFAULT_HEAD + _objIndex + _objIndex);
    }

    // 设置对象自定义头像的md5
    public void setSelfHead(int _objIndex, String _selfHead) {
        m_bundle.putString(SELF_HEAD + _objIndex, _selfHead);
    }

    // 获取对象自定义头像的md5
    public String getSelfHead(int _objIndex) {
        return m_bundle.getString(SELF_HEAD + _objIndex);
    }

    // 设置对象自定义头像的url
    public void setSelfHeadUrl(int _objIndex, String _selfHeadUrl) {
        m_bundle.putString(SELF_HEAD_URL + _objIndex, _selfHeadUrl);
    }

    // 获取对象自定义头像的url
    public String getSelfHeadUrl(int _objIndex) {
        return m_bundle.getString(SELF_HEAD_URL + _objIndex);
    }

    // 设置是否在线
    public void setIsOnline(int _objIndex, boolean _iOnline) {
        m_bundle.putBoolean(IS_ONLINE + _objIndex, _iOnline);
    }

    // 是否在线
    public boolean isOnline(int _objIndex) {
        // Defaults to true when absent, unlike the other boolean getters here, so a slot with no
        // flag reads as online.
        return m_bundle.getBoolean(IS_ONLINE + _objIndex, true);
    }

    // 设置对象的签名
    public void setSignature(int _objIndex, String _sig) {
        m_bundle.putString(SIGNATURE + _objIndex, _sig);
    }

    // 获取对象的签名
    public String getSignature(int _objIndex) {
        return m_bundle.getString(SIGNATURE + _objIndex);
    }

    // 设置对象的数字ID
    public void setDigitID(int _objIndex, String _did) {
        m_bundle.putString(DIGIT_ID + _objIndex, _did);
    }

    // 获取对象的数字ID
    public String getDigitID(int _objIndex) {
        return m_bundle.getString(DIGIT_ID + _objIndex);
    }

    // 设置对象未读消息条数
    public void setNotReadMsgNum(int _objIndex, int _num) {
        // A plain int per slot; the stored value is not checked or clamped.
        m_bundle.putInt(NOT_READ_MSG_NUM + _objIndex, _num);
    }

    // 获取对象未读消息条数
    public int getNotReadMsgNum(int _objIndex) {
        return m_bundle.getInt(NOT_READ_MSG_NUM + _objIndex);
    }

    // 设置用户身份
    public void setIdentityState(int _objIndex, int _identityState) {
        m_bundle.putInt(IDENTITY_STATE + _objIndex, _identityState);
    }

    // 获取用户身份
    public int getIdentityState(int _objIndex) {
        return m_bundle.getInt(IDENTITY_STATE + _objIndex);
    }

    // 设置用户的部门
    public void setDepartment(int _objIndex, String _depaetment) {
        m_bundle.putString(DEPARTMENT + _objIndex, _depaetment);
    }

    // 获取用户的部门
    public String getDepartment(int _objIndex) {
        return m_bundle.getString(DEPARTMENT + _objIndex);
    }

    // 设置用户的备注名
    public void setRemarkname(int _objIndex, String _remark) {
        m_bundle.putString(REMARK + _objIndex, _remark);
    }

    // 获取用户的备注名
    public String getRemarkName(int _objIndex) {
        return m_bundle.getString(REMARK + _objIndex);
    }

    // 设置消息呼吸灯提醒的标志
    public void setMsgHintFlag(int _objIndex, int _flag) {
        m_bundle.putInt(MSG_HINT_FLAG + _objIndex, _flag);
    }

    // 获取消息呼吸灯提醒的标志
    public int getMsgHintFlag(int _objIndex) {
        return m_bundle.getInt(MSG_HINT_FLAG + _objIndex);
    }

    // ~ 判断是否在群公告发布列表中
    public boolean isUserInMemberList(int _objIndex) {
        // An unset flag reads as false.
        return m_bundle.getBoolean(IS_USER_IN_MEMBER_LIST + _objIndex);
    }

    // ~ 设置群公告中是否在发布列表中
    public void setIsUserInMemberList(int _objIndex, boolean _is) {
        m_bundle.putBoolean(IS_USER_IN_MEMBER_LIST + _objIndex, _is);
    }

    // ~ 获取最新的群公告信
    public String getAnnouncement(int _objIndex) {
        return m_bundle.getString(ANNOUNCEMENT + _objIndex);
    }

    // ~ 发布群公告
    public void setAnnouncement(int _objIndex, String _announcement) {
        m_bundle.putString(ANNOUNCEMENT + _objIndex, _announcement);
    }

    // ~ 获取用户的权限
    public int getUserRank(int _objIndex) {
        return m_bundle.getInt(USER_RANK + _objIndex);
    }

    // ~ 设置用户的权限
    public void setUserRank(int _objIndex, int _rank) {
        m_bundle.putInt(USER_RANK + _objIndex, _rank);
    }

    // ~ 判断是否为通用群
    public boolean isCommonCoGroup(int _objIndex) {
        return m_bundle.getBoolean(IS_COMMON_COGROUP + _objIndex);
    }

    // ~ 设置是否为通用群
    public void setIsCommonCoGroup(int _objIndex, boolean _is) {
        m_bundle.putBoolean(IS_COMMON_COGROUP + _objIndex, _is);
    }

    // ~ 得到群成员数量
    public int getMemberNum(int _objIndex) {
        return m_bundle.getInt(COGROUP_MEMBER_NUM + _objIndex);
    }

    // ~ 设置群成员的数量
    public void setMemberNum(int _objIndex, int _num) {
        m_bundle.putInt(COGROUP_MEMBER_NUM + _objIndex, _num);
    }

    // ~ 是否是服务号
    public boolean isServiceAccount(int _objIndex) {
        // The explicit false default gives the same result as the bundle's own default for a
        // missing boolean.
        return m_bundle.getBoolean(IS_SERVICE_ACCOUNT + _objIndex, false);
    }

    // ~ 设置是否是服务号
    public void setIsServiceAccount(int _objIndex, boolean _isService) {
        m_bundle.putBoolean(IS_SERVICE_ACCOUNT + _objIndex, _isService);
    }

    // ~ 获取服务号的标识
    public int getServiceAccountFlag(int _objIndex) {
        // An unset flag reads as 0.
        return m_bundle.getInt(SERVICE_ACCOUNT_FLAG + _objIndex, 0);
    }

    // ~ 设置服务号的标志
    public void setServiceAccountFlag(int _objIndex, int _flag) {
        m_bundle.putInt(SERVICE_ACCOUNT_FLAG + _objIndex, _flag);
    }

    // ~ 是否是通用群中的成员
    public boolean isFamilyMember(int _objIndex) {
        return m_bundle.getBoolean(IS_FAMILY_MEMBER + _objIndex);
    }

    // ~ 设置是否是通用群中的成员
    public void setIsFamilyMember(int _objIndex, boolean _isService) {
        m_bundle.putBoolean(IS_FAMILY_MEMBER + _objIndex, _isService);
    }

    // ~ 该对象是否可以聊天
    public boolean isChatAble(int _objIndex) {
        return m_bundle.getBoolean(IS_CHATABLE + _objIndex);
    }

    // ~ 设置该对象是否可以聊天
    public void setIsChatAble(int _objIndex, boolean _isChatAble) {
        m_bundle.putBoolean(IS_CHATABLE + _objIndex, _isChatAble);
    }

    // 获取对象是否为展开项的值
    public int getIsExpand() {
        // Unindexed, like the object count, so one message holds a single expand value for all
        // slots.
        return m_bundle.getInt(IS_EXPAND);
    }

    // 设置对象是否为展开项的值
    public void setIsExpand(int _isExpand) {
        m_bundle.putInt(IS_EXPAND, _isExpand);
    }

    // ~ 获得是否被冻结
    public boolean isFreeze(int _objIndex) {
        // An unset freeze flag reads as false, as the explicit default shows.
        return m_bundle.getBoolean(IS_FREEZE + _objIndex, false);
    }

    // ~ 设置是否被冻结
    public void setIsFreeze(int _objIndex, boolean _isFreeze) {
        m_bundle.putBoolean(IS_FREEZE + _objIndex, _isFreeze);
    }

    // ~ 在群里是否被提及
    public boolean isSelfAt(int _objIndex) {
        return m_bundle.getBoolean(IS_SELF_AT + _objIndex);
    }

    // ~ 设置是否被提及
    public void setIsSelfAt(int _objIndex, boolean _isSelfAt) {
        m_bundle.putBoolean(IS_SELF_AT + _objIndex, _isSelfAt);
    }

    /**
     * Stored per slot under IS_JOIN_IN, and read back by isJoinIn with the bundle's default of
     * false.
     */
    public void setIsJoinIn(int _objIndex, boolean _isJoinIn) {
        m_bundle.putBoolean(IS_JOIN_IN + _objIndex, _isJoinIn);
    }

    public boolean isJoinIn(int _objIndex) {
        return m_bundle.getBoolean(IS_JOIN_IN + _objIndex);
    }

    /**
     * Kept as a plain int per slot; getGender returns 0 when nothing was stored.
     */
    public void setGender(int _objIndex, int _gender) {
        m_bundle.putInt(GENDER + _objIndex, _gender);
    }

    public int getGender(int _objIndex) {
        return m_bundle.getInt(GENDER + _objIndex);
    }

    public void setJob(int _objIndex, String _job) {
        m_bundle.putString(JOB + _objIndex, _job);
    }

    public String getJob(int _objIndex) {
        return m_bundle.getString(JOB + _objIndex);
    }

    public void setTelephone(int _objIndex, String _tele) {
        m_bundle.putString(TELEPHONE + _objIndex, _tele);
    }

    public String getTelephone(int _objIndex) {
        return m_bundle.getString(TELEPHONE + _objIndex);
    }

    public void setComEmail(int _objIndex, String _email) {
        m_bundle.putString(COMEMAIL + _objIndex, _email);
    }

    public String getComEmail(int _objIndex) {
        return m_bundle.getString(COMEMAIL + _objIndex);
    }

    /**
     * Holds the send state of the slot's last chat message as an int; getLastMsgSendState returns
     * 0 when it is unset.
     */
    public void setLastMsgSendState(int _objIndex, int _state) {
        m_bundle.putInt(LAST_MSG_STATE + _objIndex, _state);
    }

    public int getLastMsgSendState(int _objIndex) {
        return m_bundle.getInt(LAST_MSG_STATE + _objIndex);
    }
}
