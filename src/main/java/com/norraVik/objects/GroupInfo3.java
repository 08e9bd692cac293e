/*
 * Models a group chat (object type 1) with its members filed in GroupRole buckets keyed by role
 * number, a per-member nickname map and many per-group settings. Member changes flow through
 * addMember, removeMember, removeRole and resetMembers, while getAllMemberIds, getMemberRoles,
 * getMemberFlag and hasMember read the buckets in bucket order. writeFieldsToPacket appends the
 * settings to an ItemListMessage row after the inherited TagInfo fields. sendGroupUpdate posts a
 * settings message whose label comes from TagInfo.composeLabel. Enterprise flags are kept on the
 * ProfileData found through sourceId rather than in this object.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.StringUtils;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginSettingsMessage;

public class GroupInfo3 extends TagInfo {
    private int rank = 0;
    private boolean visible;
    private int state = 0;
    private int sortKey = -1;
    private boolean muted = false;
    private String nickInGroup = "";
    private String remark = "";
    /**
     * Role buckets keyed by role number, each a GroupRole holding member ids in ascending order;
     * addMember creates a bucket the first time its role is used.
     */
    private HashList<Integer, GroupRole> roles = null;
    /**
     * Per-member nickname in this group, keyed by user id; removeMember and resetMembers clear
     * entries here too.
     */
    private HashList<Integer, String> nicknames = null;
    private boolean pinned2 = false;
    private boolean hidden = false;
    private int position = 0;
    private int limit = -1;
    private int priority = 0;
    private boolean locked = false;
    /**
     * -1 and 2 mean there is no enterprise profile: setFlags ignores them and getContactFlags
     * returns 0.
     */
    private int sourceId = -1;
    /**
     * Used as the digit code for composeLabel in sendGroupUpdate; -1 yields a null label.
     */
    private int groupId = -1;
    private boolean starred = false;
    private int memberCount = 0;
    private int publicType = 0;
    private int verifyType = 0;
    private boolean freeze = false;
    private boolean allowPrivateChat = true;
    private boolean synced = true;
    /**
     * -1 means no watermark; see isHeaderVisible.
     */
    private int watermarkField = -1;
    private int messageOption = 0;
    private byte enterpriseStatus = 0;
    private String alias = "";
    private boolean updateMemberList = false;
    private boolean memberListChanged = false;

    public GroupInfo3(CoService service, int id) {
        super(service, 1, id);
        roles = new HashList<>();
        nicknames = new HashList<>();
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns the value stored by setRank without changing it.
     */
    public int resetUnreadCount() {
        return rank;
    }

    /**
     * Only the bucket for the given role is touched, so an id already held under another role
     * stays there as well.
     */
    public void addMember(int role, int memberId) {
        GroupRole m1 = roles.get(role);
        if (m1 == null) {
            m1 = new GroupRole(service, role);
            roles.append(role, m1);
        }

        m1.addMember(memberId);
    }

    /**
     * Drops the nickname, then removes uid from the first bucket that holds it and deletes that
     * bucket if it became empty; later buckets are not searched. hasMemberInfo performs the
     * removal, so the loop advances only on a miss, and removeAt leaves no stale index because the
     * loop breaks right after.
     */
    public void removeMember(int uid) {
        nicknames.remove(uid);
        int i = 0;
        while (i < roles.size()) {
            GroupRole role = roles.getAt(i);
            if (!role.hasMemberInfo(uid)) {
                i++;
                continue;
            }
            if (role.getMemberCount() == 0) {
                roles.removeAt(i);
            }
            Logger2.debug("NsCoGroupMemberManager 企业群成员被移除");
            break;
        }
    }

    public boolean hasMember(int uid) {
        boolean result = false;
        for (int i = 0; i < roles.size(); i++) {
            if (roles.getAt(i).containsMember(uid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The argument is used as a key into roles, so this removes the whole bucket for that role
     * number along with its members.
     */
    public void removeRole(int uid) {
        roles.remove(uid);
    }

    /**
     * Collects ids bucket by bucket in bucket order, ascending within each bucket; an id held
     * under two roles appears twice.
     */
    public ConcurrentObjectList<Integer> getAllMemberIds() {
        ConcurrentObjectList<Integer> result = new ConcurrentObjectList<Integer>();

        for (int i = 0; i < roles.size(); i++) {
            GroupRole m1 = roles.getAt(i);
            for (int j = 0; j < m1.getMemberCount(); j++) {
                result.add(Integer.valueOf(m1.getMemberAt(j)));
            }
        }
        return result;
    }

    /** Maps each member id to 2, or to 3 for members of role 2. */
    public HashList<Integer, Integer> getMemberRoles() {
        HashList<Integer, Integer> list = new HashList<>();

        for (int i = 0; i < roles.size(); i++) {
            GroupRole m = roles.getAt(i);
            // Buckets for role 0 with members 5 and 9 and for role 2 with member 7 give 5 to 2, 9
            // to 2 and 7 to 3; the value restarts at 2 for each bucket.
            int role = 2;
            for (int j = 0; j < m.getMemberCount(); j++) {
                if (m.getRole() == 2) {
                    role = 3;
                }
                list.append(Integer.valueOf(m.getMemberAt(j)), Integer.valueOf(role));
            }
        }
        return list;
    }

    /**
     * Returns the live map, so changes made by callers alter this group's members.
     */
    public HashList<Integer, GroupRole> getRoles() {
        return roles;
    }

    public HashList<Integer, String> getNicknames() {
        return nicknames;
    }

    public void clearNicknames() {
        this.nicknames.clear();
    }

    public boolean isPinned() {
        return pinned2;
    }

    public byte[] getAvatar() {
        return null;
    }

    public int getGroupId() {
        return this.groupId;
    }

    /**
     * Sends settings message type 9 carrying the hash key and a label composed from groupId, with
     * the self nickname as the default-name token.
     */
    public void sendGroupUpdate() {
        LoginSettingsMessage msg = LoginSettingsMessage.create(9);
        msg.setText19(hashKey);
        msg.setText18(composeLabel(groupId, getSelfNickname()));
        service.postProcessMessage(msg);
    }

    /**
     * Falls back to the current user's draft text when the nickname stored for the signed-in user
     * id is missing or empty.
     */
    public String getSelfNickname() {
        String name = getNickname(CoService.getInstance().getMsgKeyHolder().userId);
        return TextUtils.isEmpty(name) ? CoService.getInstance().getCurrentUser().getDraftText() : name;
    }

    public String getNickInGroup() {
        return nickInGroup;
    }

    public int getSortKey() {
        return sortKey;
    }
    public int getSourceId() {
        return sourceId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getPosition() {
        return position;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Acceptance depends only on the filter's mIsAcceptNorGroup flag, not on this group's data.
     */
    @Override
    public boolean isAccepted(SearchFilter filter) {
        return filter.mIsAcceptNorGroup;
    }

    /**
     * Writes flags onto the enterprise profile for sourceId, not onto this object; getContactFlags
     * reads them back from the same place.
     */
    public void setFlags(byte flags) {
        if (sourceId == -1 || sourceId == 2) {
            return;
        }

        ProfileData p = service.getObjectManager().getEnterpriseInfo(sourceId);
        p.setType(flags);
    }

    /**
     * Compares this group's name field with the other group's draft text in pinyin order.
     */
    public int compareByName(GroupInfo3 p) {
        return StringUtils.comparePinyin(this.name, p.getDraftText());
    }

    public ItemListMessage toPayload() {
        return createPacketIfDirty(false);
    }

    private byte getContactFlags() {
        byte flags = 0;
        if (sourceId == -1 || sourceId == 2) {
            return flags;
        }

        ProfileData p = service.getObjectManager().getEnterpriseInfo(sourceId);
        flags = p.getType();
        return flags;
    }

    @Override
    public void writeFieldsToPacket(ItemListMessage p, int index, boolean pEnabled) {
        super.writeFieldsToPacket(p, index, pEnabled);

        // Fields go to setters as paired here, not by matching name. For example, muted goes
        // through setVisible and visible through setLocked.
        p.setVisible(index, this.muted);
        p.setName(index, this.nickInGroup);
        p.setTag(index, this.alias);
        p.setSpanIndex(index, this.sortKey);
        p.setMuted(index, this.hidden);
        p.setHidden(index, this.starred);
        p.setLocked(index, this.visible);
        p.setArchived(index, this.locked);
        p.setDuration(index, this.rank);
        p.setSortKey(index, this.priority);
        p.setSortOrder(index, this.position);
        p.setRetryCount(index, this.sourceId);
        // The signature is the signed-in user's nickname in this group, or the alias of that
        // account when no nickname is stored.
        int myId = CoService.getInstance().getMsgKeyHolder().userId;
        String myNick = nicknames.get(Integer.valueOf(myId));
        p.setSignature(index, (TextUtils.isEmpty(myNick) ? CoService.getInstance().getObjectManager().getAccount(myId).getAlias() : myNick));
        // The marker is 0 when sourceId is -1 or 2.
        p.setMarker(index, getContactFlags());
        p.setNotifyType(index, this.messageOption);
        p.setAllowMemberRemark(index, this.synced);
        p.setQrCodeScanType(index, this.publicType);
    }

    @Override
    protected boolean needsRefreshTask() {
        // A refresh task is requested only while the object is not dirty.
        return !isDirty();
    }

    @Override
    public boolean matchesSearch(int field, @NonNull String textLower) {
        // An exact decimal id match wins before any other matching; for id 1234, "1234" matches
        // here but "123" does not.
        if (textLower.equals("" + getId())) {
            return true;
        }

        return super.matchesSearch(field, textLower);
    }

    public void setNickname(int id, String name) {
        nicknames.append(id, name);
    }

    public String getNickname(int uid) {
        return nicknames.get(uid);
    }

    public void setPinned2(boolean pinned) {
        this.pinned2 = pinned;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setNickInGroup(String nickInGroup) {
        this.nickInGroup = nickInGroup;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getPublicType() {
        return publicType;
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public boolean isAllowPrivateChat() {
        return allowPrivateChat;
    }

    public void setAllowPrivateChat(boolean allowPrivateChat) {
        this.allowPrivateChat = allowPrivateChat;
    }

    /**
     * Whether members may set their own remark in the group ("pri_remark").
     */
    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * The screen watermark is on when a watermark field is set.
     */
    public boolean isHeaderVisible() {
        return watermarkField != -1;
    }

    public void setWatermarkField(int watermarkField) {
        this.watermarkField = watermarkField;
    }

    public int getMessageOption() {
        return messageOption;
    }

    public void setMessageOption(int messageOption) {
        this.messageOption = messageOption;
    }

    public void setEnterpriseStatus(byte enterpriseStatus) {
        this.enterpriseStatus = enterpriseStatus;
    }

    public byte getEnterpriseStatus() {
        return enterpriseStatus;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * True once the full member list has been received, so members can be updated one by one.
     */
    public boolean isUpdateMemberList() {
        return updateMemberList;
    }

    public void setUpdateMemberList(boolean updateMemberList) {
        this.updateMemberList = updateMemberList;
    }

    public void setMemberListChanged(boolean memberListChanged) {
        this.memberListChanged = memberListChanged;
    }

    public boolean isMemberListChanged() {
        return memberListChanged;
    }

    /**
     * The role bucket holding uid, or 0 when uid is in none.
     */
    public int getMemberFlag(int uid) {
        for (int i = 0; i < roles.size(); i++) {
            if (roles.getAt(i).containsMember(uid)) {
                return roles.getAt(i).getRole();
            }
        }
        return 0;
    }

    public String getRemark() {
        return remark;
    }

    public int getGroupType() {
        return state;
    }

    /**
     * Drops every member with its role and nickname, before a new list is filled in.
     */
    public void resetMembers() {
        roles.clear();
        nicknames.clear();
        // Also clears updateMemberList, so isUpdateMemberList reports false until
        // setUpdateMemberList(true) is called once the new list arrives.
        updateMemberList = false;
    }

}
