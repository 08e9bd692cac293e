/*
 * Extends the day-map view data with one user's profile strings, a set of labels and per-id
 * settings for each key of the inherited dayItems map. Every per-id accessor goes through getItem,
 * which creates a UserSetting for an id present in dayItems. For an id that is not there, getItem
 * drops the cached entry, so an id that left dayItems loses its settings on the next lookup.
 * Values still unknown stay UNDEFINE, -2 or -1, and several getters then send a UserInfoMessage
 * sub-command through the given activity to ask for them. hasDayItem clears the cached settings
 * for an id and tells the ChangeListener which id to fall back to.
 */
package com.norraVik.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.widget.ccenum.BooleanExtended;

import java.util.LinkedList;
import java.util.List;

public class UserViewData extends AttendanceDayMapViewData {
    private String remark = "";
    private boolean phoneHidden;
    private String signature = "";
    private String digitId = "";
    private String account = "";
    private String realName = "";
    private String phone = "";
    private String email = "";
    /** true once the login data of this user arrived from the service */
    private boolean loggedIn = false;
    /** true once the enterprise list (sub-command 4) arrived, so the labels are known */
    private boolean needBGLogin = false;

    public UserViewData(int uid) {
        super(99, uid);
        Logger2.debug("debug", "UserViewData(UserViewData) : KL new UserViewData： " + uid);
        // getItem, getFirstUnreadIndex and getUnreadIndexes use itemMap without a null check, so
        // it is built here before any per-id call.
        itemMap = new HashList<>();
    }

    /**
     * Looks up the day item stored under startTime. Returns false when none exists, otherwise true
     * only when its detail sort order equals this object's inherited index.
     */
    public boolean isCurrentUser(int startTime) {
        AttendanceDayItem dayItem = this.dayItems.get(startTime);
        return dayItem != null && index == dayItem.getDetailSortOrder();
    }

    //标签
    private HashList<Integer, AttendanceDayItem> labelMap;

    /**
     * Created on first call, so callers never see null; addLabel, removeLabel, getLabel and
     * getLabelCount all go through here.
     */
    @NonNull
    public HashList<Integer, AttendanceDayItem> getLabelMap() {
        if (labelMap == null) {
            labelMap = new HashList<>();
        }
        return labelMap;
    }

    /**
     * Sends enterprise sub-command 4 only while the phone is not marked hidden; once
     * setPhoneHidden(true) runs, the call does nothing.
     */
    public void showHiddenPhoneTip(BaseActivity activity) {
        if (!phoneHidden) {
            activity.sendMessage(EnterpriseInfoRequest.ofSubCmd(4));
        }
    }

    public void setPhoneHidden(boolean hidden) {
        phoneHidden = hidden;
    }


    /**
     * Keeps the first item for an id: adding an id already present leaves the existing
     * AttendanceDayItem, built with this object's index and the id, untouched.
     */
    public void addLabel(Integer id) {
        if (getLabelMap().get(id) == null) {
            getLabelMap().append(id, new AttendanceDayItem(index, id));
        }
    }

    public void removeLabel(Integer id) {
        getLabelMap().remove(id);
    }

    @Nullable
    public AttendanceDayItem getLabel(Integer id) {
        return getLabelMap().get(id);
    }

    public int getLabelCount() {
        return getLabelMap().size();
    }

    /**
     * The string setters here turn null into "", so the getters and getDisplayName's emptiness
     * check see "" rather than null. setSignature is the exception and stores null as given.
     */
    public void setDigitId(String digitId) {
        this.digitId = digitId == null ? "" : digitId;
    }

    public String getDigitId() {
        return digitId;
    }

    public void setAccount(String account) {
        this.account = account == null ? "" : account;
    }

    public String getAccount() {
        return account;
    }

    public void setRealName(String realName) {
        this.realName = realName == null ? "" : realName;
    }

    /**
     * The name the user goes by: the nickname of the profile (the name My information shows and
     * edits), or the account's name while no nickname is known.
     */
    @Override
    public String getDisplayName() {
        return TextUtils.isEmpty(realName) ? super.getDisplayName() : realName;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setNeedBGLogin(boolean needBGLogin) {
        this.needBGLogin = needBGLogin;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String val) {
        signature = val;
    }

    public void setRemark(String val) {
        remark = val == null ? "" : val;
    }

    public String getRemark() {
        return remark;
    }

    private int sortIndex;

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * UNDEFINE until setPermission runs; checkPermission treats both UNDEFINE and FALSE as no
     * permission.
     */
    private BooleanExtended permission = BooleanExtended.UNDEFINE;

    public void setPermission(BooleanExtended able) {
        permission = able;
    }

    public boolean hasPermission() {
        return checkPermission(null);
    }

    /**
     * Only a non-null activity triggers the sub-command 30 request, so hasPermission, which passes
     * null, reads the cached value and never asks. The request does not change the result of this
     * call.
     */
    public boolean checkPermission(@Nullable BaseActivity activity) {
        if (activity != null && permission == BooleanExtended.UNDEFINE) {
            activity.sendMessage(UserInfoMessage.createSubCmd(30));
        }
        return permission == BooleanExtended.TRUE;
    }

    /**
     * Counts the inherited dayItems: none means personal, and hasMultipleAccounts needs more than
     * one. Each call also logs the caller's stack.
     */
    public boolean isPersonalAccount() {
        Logger2.logCallerStack();
        Logger2.info("debugTest", "MNP UserViewData(isPersonalAccount) : size=" + this.dayItems.size());
        return this.dayItems.size() == 0;
    }

    public boolean hasMultipleAccounts() {
        return this.dayItems.size() > 1;
    }


    /**
     * Set through setListener and called only from hasDayItem; it may stay null.
     */
    private ChangeListener listener;

    /**
     * Cache of per-id settings keyed by dayItems keys and filled lazily by getItem; its iteration
     * order decides which id getFirstUnreadIndex returns.
     */
    private HashList<Integer, UserSetting> itemMap;

    /**
     * Runs the parent's check, then drops any cached settings for the id so they are rebuilt from
     * defaults on the next lookup. While dayItems is not empty, it reports to the listener either
     * the first cached id whose isActive is false, with active true, or else the first dayItems
     * key, with active false. The parent's result is returned unchanged.
     */
    @Override
    public boolean hasDayItem(int id) {
        boolean result = super.hasDayItem(id);
        itemMap.remove(id);
        if (this.dayItems.size() >= 1) {
            boolean active = true;
            int defaultId = getFirstUnreadIndex();
            if (defaultId == -1) {
                defaultId = getDefaultIndex();
                active = false;
            }
            if (listener != null) {
                listener.onChanged(index, id, defaultId, active);
            }
        }
        return result;
    }

    /**
     * Scans only ids that already have a cached UserSetting, so an id never looked up through
     * getItem is not found; returns -1 when none qualifies.
     */
    public int getFirstUnreadIndex() {
        for (UserSetting item : itemMap.values()) {
            if (!item.isActive()) {
                return item.uid;
            }
        }
        return -1;
    }

    /**
     * Same scan as getFirstUnreadIndex, collecting every matching uid in map order; the list is
     * empty when none match.
     */
    public List<Integer> getUnreadIndexes() {
        List<Integer> result = new LinkedList<>();
        for (UserSetting item : itemMap.values()) {
            if (!item.isActive()) {
                result.add(item.uid);
            }
        }
        return result;
    }

    public int getDefaultIndex() {
        return dayItems.size() == 0 ? 2 : dayItems.firstKey();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The only way per-id settings are read or made. An id in dayItems gets its cached
     * UserSetting, created with defaults if missing. An id not in dayItems loses any stale entry
     * and yields null, which callers treat as unknown or false. Even getters can therefore add or
     * remove entries.
     */
    @Nullable
    private UserSetting getItem(int id) {
        if (!dayItems.containsKey(id)) {
            itemMap.remove(id);
            return null;
        } else {
            UserSetting item = itemMap.get(id);
            if (item == null) {
                item = new UserSetting(id);
                itemMap.append(id, item);
            }
            return item;
        }
    }

    private class UserSetting {
        /**
         * UNDEFINE marks a flag not yet received; the getters that take an activity request such
         * values from the service.
         */
        BooleanExtended enabled = BooleanExtended.UNDEFINE;
        boolean visible;
        BooleanExtended marked = BooleanExtended.UNDEFINE;

        boolean selectable;

        /**
         * -2 is the not-yet-known value. getContactsLimit and getCoGroupLimit also return it for
         * missing ids, and checkContactsLimit and getCoGroupLimit ask with sub-command 25 while it
         * stands.
         */
        byte coGroupLimit = -2;
        byte contactsLimit = -2;
        BooleanExtended showPhoneLimit = BooleanExtended.UNDEFINE;
        BooleanExtended signLimit = BooleanExtended.UNDEFINE;
        BooleanExtended ableSetting = BooleanExtended.UNDEFINE;
        BooleanExtended createNorGroupLimit = BooleanExtended.UNDEFINE;
        BooleanExtended groupLimit = BooleanExtended.UNDEFINE;
        byte humanStatus = 0;
        byte signStatus = 0;

        BooleanExtended signSettingAble = BooleanExtended.UNDEFINE;
        BooleanExtended ableExtra = BooleanExtended.UNDEFINE;
        boolean ableSelectLocalImg = false;
        boolean ableModifyRange = false;
        /**
         * -1 means unset, matching what getModifyRange and getExtra return for a missing id.
         */
        int modifyRange = -1;
        int extra = -1;

        final int uid;

        UserSetting(int id) {
            this.uid = id;
        }

        /**
         * ORs the two status bytes and compares the result with 1: statuses 1 and 0 give true, 0
         * and 0 give false, and 1 and 2 give 3, so false.
         */
        boolean isActive() {
            return (humanStatus | signStatus) == 1;
        }
    }

    /**
     * Receives this object's index, the id passed to hasDayItem, the id picked as fallback, and
     * whether that pick came from the unread scan.
     */
    public interface ChangeListener {
        void onChanged(int groupId, int companyId, int defaultId, boolean active);
    }

    public boolean isFlagged(int id) {
        return isFlaggedWithPrompt(id, null, false);
    }

    /**
     * Returns false for an id not in dayItems. It sends sub-command 29 with the enterprise id only
     * when prompting is allowed, an activity is given and the flag is still UNDEFINE. The answer
     * arrives later, so this call still returns false.
     */
    public boolean isFlaggedWithPrompt(int id, @Nullable BaseActivity activity, boolean allowPrompt) {
        UserSetting item = getItem(id);
        if (item == null) {
            return false;
        } else {
            if (allowPrompt && activity != null && item.enabled == BooleanExtended.UNDEFINE) {
                UserInfoMessage msg = UserInfoMessage.createSubCmd(29);
                msg.setEnterpriseId(0, id);
                activity.sendMessage(msg);
            }
            return item.enabled == BooleanExtended.TRUE;
        }
    }

    /**
     * Like the other per-id setters, this drops the value when the id is not in dayItems; some
     * setters log that case, this one does not.
     */
    public void setEnabled(int id, boolean val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.enabled = val ? BooleanExtended.TRUE : BooleanExtended.FALSE;
        }
    }

    public void setMarked(int id, boolean val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.marked = val ? BooleanExtended.TRUE : BooleanExtended.FALSE;
        }
    }

    public boolean isEnabled(int id) {
        UserSetting item = getItem(id);
        return item != null && item.enabled == BooleanExtended.TRUE;
    }

    public void setSelectable(int id, boolean val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.selectable = val;
        }
    }

    /**
     * Both this and hasEnabledItem test the enabled flag of each dayItems key and stop at the
     * first TRUE. Neither sends a request, and each lookup may create a cache entry.
     */
    public boolean hasAnyEnabled() {
        for (int i : dayItems.keys()) {
            if (isFlagged(i)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelectable(int id) {
        UserSetting item = getItem(id);
        return item != null && item.selectable;
    }

    public void setVisible(int id, boolean val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.visible = val;
        }
    }

    public boolean isVisible(int id) {
        UserSetting item = getItem(id);
        return item != null && item.visible;
    }

    public boolean hasEnabledItem() {
        for (int i = 0; i < dayItems.size(); i++) {
            if (isEnabled(dayItems.keyAt(i))) {
                return true;
            }
        }
        return false;
    }

    public void setAbleSetting(int id, BooleanExtended able) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.ableSetting = able;
        }
    }

    /**
     * Sends sub-command 35 for the id each time the flag is still UNDEFINE, so activity must be
     * non-null whenever the id is in dayItems with no answer yet. An id of -1, or one not in
     * dayItems, returns UNDEFINE without a request.
     */
    public BooleanExtended getAbleSetting(BaseActivity activity, int id) {
        if (id == -1) {
            return BooleanExtended.UNDEFINE;
        }
        UserSetting item = getItem(id);
        if (item != null && item.ableSetting == BooleanExtended.UNDEFINE) {
            // the limit may have come before this user's data: asked again, as getCreateNorGroupLimit does
            UserInfoMessage msg = UserInfoMessage.createSubCmd(35);
            msg.setEnterpriseId(0, id);
            activity.sendMessage(msg);
        }
        return item == null ? BooleanExtended.UNDEFINE : item.ableSetting;
    }

    /**
     * Stores two flags at once: the first goes to the phone limit, the second to the sign limit.
     */
    public void setShowPhoneLimit(int id, BooleanExtended val1, BooleanExtended val2) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.showPhoneLimit = val1;
            item.signLimit = val2;
            Logger2.info("multipleEnterprise", "UserViewData(setShowPhoneLimit) : " + id + " , " + val1 + " , " + val2);
        }
    }

    public BooleanExtended getShowPhoneLimit(int id) {
        if (id == -1) {
            return BooleanExtended.UNDEFINE;
        }
        UserSetting item = getItem(id);
        return item == null ? BooleanExtended.UNDEFINE : item.showPhoneLimit;
    }

    public BooleanExtended getSignLimit(int id) {
        if (id == -1) {
            return BooleanExtended.UNDEFINE;
        }
        UserSetting item = getItem(id);
        return item == null ? BooleanExtended.UNDEFINE : item.signLimit;
    }

    /**
     * Sends sub-command 27 at most once per call, as soon as any dayItems key still has either
     * flag UNDEFINE; the request is not tied to an id.
     */
    public void checkLimits(BaseActivity activity) {
        for (int i : this.dayItems.keys()) {
            UserSetting item = getItem(i);
            if (item == null) {
                continue;
            }
            if (item.showPhoneLimit == BooleanExtended.UNDEFINE || item.signLimit == BooleanExtended.UNDEFINE) {
                UserInfoMessage msg = UserInfoMessage.createSubCmd(27);
                activity.sendMessage(msg);
                break;
            }
        }
    }

    public void setCreateNorGroupLimit(int id, BooleanExtended val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.createNorGroupLimit = val;
            Logger2.info("multipleEnterprise", "UserViewData(setCreateNorGroupLimit) : " + id + " , " + val);
        }
    }

    public BooleanExtended getCreateNorGroupLimit(BaseActivity activity, int id) {
        if (id == -1) {
            return BooleanExtended.UNDEFINE;
        }
        UserSetting item = getItem(id);
        if (item == null) {
            return BooleanExtended.UNDEFINE;
        } else {
            if (item.createNorGroupLimit == BooleanExtended.UNDEFINE) {
                UserInfoMessage msg = UserInfoMessage.createSubCmd(33);
                msg.setEnterpriseId(0, id);
                activity.sendMessage(msg);
            }
            return item.createNorGroupLimit;
        }
    }

    /**
     * The int is narrowed to a byte, so values outside -128 to 127 wrap, e.g. 200 is stored as
     * -56.
     */
    public void setContactsLimit(int id, int val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.contactsLimit = (byte) val;
            Logger2.info("multipleEnterprise", "UserViewData(setContactsLimit) : " + id + " , " + val);
        }
    }

    public int getContactsLimit(int id) {
        if (id == -1) {
            return -2;
        }
        UserSetting item = getItem(id);
        return item == null ? -2 : item.contactsLimit;
    }

    /**
     * Returns true at the first id whose contacts limit is not 2 and whose isActive is false; an
     * unknown -2 counts as not 2. When ableGetContacts is set, each id visited with -2 sends its
     * own sub-command 25, so several requests can go out in one call. Ids after the returning one
     * are not visited.
     */
    public boolean checkContactsLimit(BaseActivity activity, boolean ableGetContacts) {
        for (int i : this.dayItems.keys()) {
            UserSetting item = getItem(i);
            if (item == null) {
                continue;
            }
            if (ableGetContacts && item.contactsLimit == -2) {
                activity.sendMessage(UserInfoMessage.createSubCmd(25));
            }

            if (item.contactsLimit != 2 && !isActive(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same walk as checkContactsLimit without the isActive test, so the first id with any limit
     * other than 2, the unknown -2 included, ends it with true.
     */
    public boolean checkContactsLimitSimple(BaseActivity activity, boolean ableGetContacts) {
        for (int i : this.dayItems.keys()) {
            UserSetting item = getItem(i);
            if (item == null) {
                continue;
            }
            if (ableGetContacts && item.contactsLimit == -2) {
                activity.sendMessage(UserInfoMessage.createSubCmd(25));
            }
            if (item.contactsLimit != 2) {
                return true;
            }
        }
        return false;
    }

    public void setGroupLimit(int id, BooleanExtended val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.groupLimit = val;
            Logger2.info("multipleEnterprise", "UserViewData(setContactsLimit) : " + id + " , " + val);
        }
    }

    public BooleanExtended getGroupLimit(int id) {
        if (id == -1) {
            return BooleanExtended.UNDEFINE;
        }
        UserSetting item = getItem(id);
        return item == null ? BooleanExtended.UNDEFINE : item.groupLimit;
    }

    public void setAbleExtra(int id, BooleanExtended val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.ableExtra = val;
        }
    }

    public BooleanExtended getAbleExtra(int id) {
        if (id == -1) {
            return BooleanExtended.UNDEFINE;
        }
        UserSetting item = getItem(id);
        return item == null ? BooleanExtended.UNDEFINE : item.ableExtra;
    }

    public void setExtra(int id, int val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.extra = val;
        }
    }

    public int getExtra(int id) {
        if (id == -1) {
            return -1;
        }
        UserSetting item = getItem(id);
        return item == null ? -1 : item.extra;
    }

    /**
     * True when the contact's enterprise (the one its profile was last bound to) is one of this
     * user's enterprises.
     */
    public boolean isSameEnterprise(SettingItem contact) {
        return dayItems.containsKey(contact.getCompanyId());
    }

    /**
     * True when data is non-null and shares at least one key whose ableExtra flag is TRUE here.
     * Keys of data without that flag here do not count.
     */
    public boolean hasMatchingUser(AttendanceDayMapViewData data) {
        if (data != null) {
            HashList<Integer, AttendanceDayItem> list = data.dayItems;
            for (int id : dayItems.keys()) {
                if (getAbleExtra(id) == BooleanExtended.TRUE) {
                    boolean contains = list.containsKey(id);
                    if (contains) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public BooleanExtended getSignSettingAble(int id) {
        if (id == -1) {
            return BooleanExtended.UNDEFINE;
        }
        UserSetting item = getItem(id);
        return item == null ? BooleanExtended.UNDEFINE : item.signSettingAble;
    }

    public void setSignSettingAble(int id, BooleanExtended val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.signSettingAble = val;
        } else {
            Logger2.info("multipleEnterprise", "UserViewData(setIsAbleSetSignSettings) : " + id + " , " + BooleanExtended.getBooleanValue(val));
        }
    }

    public boolean isAbleSelectLocalImg(int id) {
        if (id == -1) {
            return false;
        }
        UserSetting item = getItem(id);
        return item != null && item.ableSelectLocalImg;
    }

    public void setAbleSelectLocalImg(int id, boolean val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.ableSelectLocalImg = val;
        } else {
            Logger2.info("multipleEnterprise", "UserViewData(setAbleSelectLocalImgForSign) : " + id + " , " + val);
        }
    }

    public boolean isAbleModifyRange(int id) {
        if (id == -1) {
            return false;
        }
        UserSetting item = getItem(id);
        return item != null && item.ableModifyRange;
    }

    public void setAbleModifyRange(int id, boolean val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.ableModifyRange = val;
        } else {
            Logger2.info("multipleEnterprise", "UserViewData(setAbleModifyRangeForSign) : " + id + " , " + val);
        }
    }

    public int getModifyRange(int id) {
        if (id == -1) {
            return -1;
        }
        UserSetting item = getItem(id);
        return item == null ? -1 : item.modifyRange;
    }

    public void setModifyRange(int id, int val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.modifyRange = val;
        } else {
            Logger2.info("multipleEnterprise", "UserViewData(setModifyRangeForSign) : " + id + " , " + val);
        }
    }

    /**
     * Sets the local-image flag, the modify-range flag and the range in one call, the same three
     * fields the single setters above change.
     */
    public void setSignSetting(int id, boolean val1, boolean val2, int val3) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.ableSelectLocalImg = val1;
            item.ableModifyRange = val2;
            item.modifyRange = val3;
        } else {
            Logger2.info("multipleEnterprise", "UserViewData(setSignSetting) : " + id + " , " + val1 + " , " + val2 + " , " + val3);
        }
    }

    public void setCoGroupLimit(int id, int val) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.coGroupLimit = (byte) val;
        } else {
            Logger2.info("multipleEnterprise", "UserViewData(setCoGroupLimit) : " + id + " , " + val);
        }
    }

    /**
     * Unlike the other getters that ask the service, this one accepts a null activity: it then
     * returns -2 without asking for the value.
     */
    public int getCoGroupLimit(int id, BaseActivity activity) {
        if (id == -1) {
            return -2;
        }
        UserSetting item = getItem(id);
        if (item != null) {
            if (activity != null && item.coGroupLimit == -2) {
                activity.sendMessage(UserInfoMessage.createSubCmd(25));
            }
            return item.coGroupLimit;
        }
        return -2;
    }

    /**
     * Returns 0 both for -1 and for an id not in dayItems, the same value updateUnfreezeState
     * sets.
     */
    public byte getHumanStatus(int id) {
        if (id == -1) {
            return 0;
        }
        UserSetting item = getItem(id);
        return item == null ? 0 : item.humanStatus;
    }

    public void setHumanStatus(int id, byte status) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.humanStatus = status;
        } else {
            Logger2.info("multipleEnterprise", "UserViewData(setHumanStatus) : " + id + " , " + status);
        }
    }

    public byte getSignStatus(int id) {
        if (id == -1) {
            return 0;
        }
        UserSetting item = getItem(id);
        return item == null ? 0 : item.signStatus;
    }

    public void setSignStatus(int id, byte status) {
        UserSetting item = getItem(id);
        if (item != null) {
            item.signStatus = status;
        }
    }

    /**
     * The admin froze (flag 1) this user's relation to the enterprise: its status becomes 1, as
     * the login reports a frozen relation, until it is unfrozen.
     */
    public void updateFreezeState(int id, byte isFreeze) {
        // Any flag other than 1 leaves the status as it was. After setting 1, isActive is true
        // only if the sign status is 0 or 1; for example, sign status 2 gives 1|2 = 3.
        if (isFreeze == 1) {
            setHumanStatus(id, (byte) 1);
        }
    }

    /**
     * The admin unfroze (flag 1) this user's relation to the enterprise: its status is 0 again.
     */
    public void updateUnfreezeState(int id, byte isUnfreeze) {
        if (isUnfreeze == 1) {
            setHumanStatus(id, (byte) 0);
        }
    }

    /**
     * True when this user belongs to the enterprise and its status there is 1 (the enterprise or
     * the user's relation to it is frozen); a usable enterprise reports 0, which is why
     * checkContactsLimit and getFirstUnreadIndex pick the ids where isActive is false.
     */
    public boolean isEnterpriseFrozen(int id) {
        return dayItems.containsKey(id) && isActive(id);
    }

    /**
     * False for ids not in dayItems, since getItem then yields null.
     */
    public boolean isActive(int id) {
        UserSetting item = getItem(id);
        return item != null && item.isActive();
    }

    /**
     * True for an empty dayItems map; otherwise false at the first key whose settings fail
     * isActive.
     */
    public boolean allActive() {
        for (int i : dayItems.keys()) {
            UserSetting item = getItem(i);
            if (item != null) {
                if (!item.isActive()) {
                    return false;
                }
            }
        }
        return true;
    }
}
