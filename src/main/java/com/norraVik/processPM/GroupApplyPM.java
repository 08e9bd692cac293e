/*
 * Stores the fields of a group message in the Bundle held by the parent TypedPM, one entry per
 * fixed string key. An instance built with ofSubCmd is filled through the setters, and one rebuilt
 * with fromBundle is read through the getters. Single values use a bare key, while list-like
 * values append a position to a base key, so entry 3 of the uid list lives under "apply_uid3".
 * Counts such as apply_num and add_already_group_size are separate entries that the indexed
 * setters never update. A getter on an absent key returns the Bundle default: 0 for int and byte,
 * null for String.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class GroupApplyPM extends TypedPM {
    /**
     * The keys are instance fields holding fixed literals, so every instance reads and writes the
     * same names; a sender and a receiver agree only as long as these strings stay unchanged.
     */
    private String idKey = "id";
    private String nameKey = "name";
    private String verifyModeKey = "verify_mode";
    private String hintFlagKey = "hint_flag";
    private String announcementKey = "announcement";
    private String hasLimitKey = "hasLimitToCreateNorGroup";//是否有创建分组权限，暂时未使用
    /**
     * This size entry is the natural bound for the position-suffixed id and hash-key entries
     * below, but it is written on its own: setting it creates no entries, and writing entries does
     * not change it.
     */
    private String addAlreadyGroupSizeKey = "add_already_group_size";
    private String addAlreadyGroupHashKey = "add_already_group_hashkey";
    private String addAlreadyGroupIdKey = "add_already_group_id";
    private String isSuccessKey = "is_success";
    private String userRankKey = "user_rank";
    private String createNormalGroupTypeKey = "create_normal_group_type";
    private String enterpriseIdKey = "enterprise_id";
    private String enterpriseNameKey = "enterprise_name";

    /**
     * Among these apply keys, applyTypeKey and applyNumKey are used as single message-wide values;
     * every other one that has an accessor is used with a position suffix.
     */
    private String applyTypeKey = "apply_type";
    private String applyNumKey = "apply_num";
    private String applyUidKey = "apply_uid";
    private String applyIdKey = "apply_id";
    private String applyGidKey = "apply_gid";
    private String applyGroupNameKey = "apply_group_name";
    private String applyStatusKey = "apply_status";
    private String applyManagerIdKey = "apply_managerid";
    private String applyTimeKey = "apply_time";
    private String applyInfoKey = "apply_info";
    private String applyDigitIdKey = "apply_digitID";
    private String applyNickKey = "apply_nick";
    private String applyIconIdKey = "apply_iconid";
    private String applyIconFileKey = "apply_iconfile";
    private String applyPostNameKey = "apply_postname";
    private String applyDepartmentKey = "apply_department";
    private String applyHostNameKey = "apply_hostname";

    /**
     * These four hold single values; apply_res and apply_opt are stored as bytes, so their getters
     * return 0 when nothing was set.
     */
    private String applyResKey = "apply_res";
    private String applyMinTimeKey = "apply_min_time";
    private String applyOptKey = "apply_opt";
    private String groupPropertyKey = "group_property";

    /**
     * Builds an outgoing message by passing the fixed message type 23 to the parent constructor,
     * then sets the caller's sub-command, so callers only need to add fields.
     */
    public static GroupApplyPM ofSubCmd(int subCmd) {
        GroupApplyPM gApply = new GroupApplyPM(23);
        gApply.setSubCMD(subCmd);
        return gApply;
    }

    /**
     * Rebuilds a message from a received Bundle through the parent constructor, so the getters
     * read whatever a sender stored with these setters.
     */
    public static GroupApplyPM fromBundle(Bundle b) {
        return new GroupApplyPM(b);
    }

    private GroupApplyPM(int msgType) {
        super(msgType);
    }

    private GroupApplyPM(Bundle b) {
        super(b);
    }

    public void setId(int id) {
        m_bundle.putInt(idKey, id);
    }

    public int getId() {
        return m_bundle.getInt(idKey);
    }

    public void setName(String name) {
        m_bundle.putString(nameKey, name);
    }

    public String getName() {
        return m_bundle.getString(nameKey);
    }

    public void setAnnouncement(String announcement) {
        m_bundle.putString(announcementKey, announcement);
    }

    public String getAnnouncement() {
        return m_bundle.getString(announcementKey);
    }

    public void setVerifyMode(int verifyMode) {
        m_bundle.putInt(verifyModeKey, verifyMode);
    }

    public int getVerifyMode() {
        return m_bundle.getInt(verifyModeKey);
    }

    /**
     * Entries are indexed by pos, so setEnterpriseId(1, 700) stores 700 under "enterprise_id1"; no
     * count of enterprise entries is kept by this setter.
     */
    public void setEnterpriseId(int pos, int entId) {
        m_bundle.putInt(enterpriseIdKey + pos, entId);
    }

    public int getEnterpriseId(int pos) {
        return m_bundle.getInt(enterpriseIdKey + pos);
    }

    public void setEnterpriseName(String entName) {
        m_bundle.putString(enterpriseNameKey, entName);
    }

    public void setAddAlreadyGroupSize(int size) {
        m_bundle.putInt(addAlreadyGroupSizeKey, size);
    }

    public int getAddAlreadyGroupSize() {
        return m_bundle.getInt(addAlreadyGroupSizeKey);
    }

    /**
     * Each position pairs an id here with a hash key under the same pos in
     * setAddAlreadyGroupHashKey; for example, pos 0 uses "add_already_group_id0" and
     * "add_already_group_hashkey0".
     */
    public void setAddAlreadyGroupId(int pos, int id) {
        m_bundle.putInt(addAlreadyGroupIdKey + pos, id);
    }

    public int getAddAlreadyGroupId(int pos) {
        return m_bundle.getInt(addAlreadyGroupIdKey + pos);
    }

    public void setAddAlreadyGroupHashKey(int pos, String hashKey) {
        m_bundle.putString(addAlreadyGroupHashKey + pos, hashKey);
    }

    public String getAddAlreadyGroupHashKey(int pos) {
        return m_bundle.getString(addAlreadyGroupHashKey + pos);
    }

    public void setApplyType(int type) {
        m_bundle.putInt(applyTypeKey, type);
    }

    public int getApplyType() {
        return m_bundle.getInt(applyTypeKey);
    }

    /**
     * The count of application entries is kept apart from the position-suffixed apply values, so
     * changing it neither writes nor removes any entry.
     */
    public void setApplyNum(int num) {
        m_bundle.putInt(applyNumKey, num);
    }

    public int getApplyNum() {
        return m_bundle.getInt(applyNumKey);
    }

    /**
     * A pos that was never written reads back as 0, which cannot be told apart from a stored uid
     * of 0.
     */
    public int getApplyUid(int pos) {
        return m_bundle.getInt(applyUidKey + pos);
    }

    public void setApplyUid(int pos, int uid) {
        m_bundle.putInt(applyUidKey + pos, uid);
    }

    public int getApplyId(int pos) {
        return m_bundle.getInt(applyIdKey + pos);
    }

    public void setApplyId(int pos, int id) {
        m_bundle.putInt(applyIdKey + pos, id);
    }

    public int getApplyGid(int pos) {
        return m_bundle.getInt(applyGidKey + pos);
    }

    public void setApplyGid(int pos, int gid) {
        m_bundle.putInt(applyGidKey + pos, gid);
    }

    public String getApplyGroupName(int pos) {
        return m_bundle.getString(applyGroupNameKey + pos);
    }

    public void setApplyGroupName(int pos, String gName) {
        m_bundle.putString(applyGroupNameKey + pos, gName);
    }

    /**
     * Status is stored per position as a byte, and an unset position reads back as 0.
     */
    public byte getApplyStatus(int pos) {
        return m_bundle.getByte(applyStatusKey + pos);
    }

    public void setApplyStatus(int pos, byte status) {
        m_bundle.putByte(applyStatusKey + pos, status);
    }

    public int getApplyManagerId(int pos) {
        return m_bundle.getInt(applyManagerIdKey + pos);
    }

    public void setApplyManagerId(int pos, int managerId) {
        m_bundle.putInt(applyManagerIdKey + pos, managerId);
    }

    public void setUserRank(int userRank) {
        m_bundle.putInt(userRankKey, userRank);
    }

    public int getApplyTime(int pos) {
        return m_bundle.getInt(applyTimeKey + pos);
    }

    public void setApplyTime(int pos, int time) {
        m_bundle.putInt(applyTimeKey + pos, time);
    }

    public String getApplyDigitId(int pos) {
        return m_bundle.getString(applyDigitIdKey + pos);
    }

    public void setApplyDigitId(int pos, String id) {
        m_bundle.putString(applyDigitIdKey + pos, id);
    }

    public String getApplyInfo(int pos) {
        return m_bundle.getString(applyInfoKey + pos);
    }

    public void setApplyInfo(int pos, String info) {
        m_bundle.putString(applyInfoKey + pos, info);
    }

    public String getApplyNick(int pos) {
        return m_bundle.getString(applyNickKey + pos);
    }

    public void setApplyNick(int pos, String nick) {
        m_bundle.putString(applyNickKey + pos, nick);
    }

    public String getApplyIconFile(int pos) {
        return m_bundle.getString(applyIconFileKey + pos);
    }

    public void setApplyIconFile(int pos, String iconFile) {
        m_bundle.putString(applyIconFileKey + pos, iconFile);
    }

    public String getApplyIconId(int pos) {
        return m_bundle.getString(applyIconIdKey + pos);
    }

    public void setApplyIconId(int pos, String iconId) {
        m_bundle.putString(applyIconIdKey + pos, iconId);
    }

    public String getApplyHostName(int pos) {
        return m_bundle.getString(applyHostNameKey + pos);
    }

    public void setApplyHostName(int pos, String hostName) {
        m_bundle.putString(applyHostNameKey + pos, hostName);
    }

    public void setApplyRes(byte res) {
        m_bundle.putByte(applyResKey, res);
    }

    public byte getApplyRes() {
        return m_bundle.getByte(applyResKey);
    }

    public void setApplyOpt(byte opt) {
        m_bundle.putByte(applyOptKey, opt);
    }

    public byte getApplyOpt() {
        return m_bundle.getByte(applyOptKey);
    }

    public int getApplyMinTime() {
        return m_bundle.getInt(applyMinTimeKey);
    }

    public void setApplyMinTime(int time) {
        m_bundle.putInt(applyMinTimeKey, time);
    }

    public void setCreateNormalGroupType(int createType) {
        m_bundle.putInt(createNormalGroupTypeKey, createType);
    }

    public int getCreateNormalGroupType() {
        return m_bundle.getInt(createNormalGroupTypeKey);
    }

    /**
     * Unlike the other keys, this one is a static constant, but it shares the same Bundle
     * namespace, so no other key in this message may reuse "fail_reason".
     */
    private final static String KEY_FAIL_REASON = "fail_reason";

    /**
     * Returns null when no reason was set.
     */
    public String getFailReason(){
        return m_bundle.getString(KEY_FAIL_REASON);
    }

    public void setFailReason(String failReason){
        m_bundle.putString(KEY_FAIL_REASON, failReason);
    }

    /**
     * Returns 0 when the group property was never stored.
     */
    public int getGroupProperty(){
        return m_bundle.getInt(groupPropertyKey);
    }

    public void setGroupProperty(int groupProperty){
        m_bundle.putInt(groupPropertyKey, groupProperty);
    }



}
