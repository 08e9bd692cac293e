/*
 * Holds one address-book contact and converts it to and from the server's JSON, whose keys all
 * start with "pct_". parseJson fills the fields and hands name, note, organization, vCard, phone
 * and email parsing to their own classes. toJSONObject and toJsonString write the same keys back
 * out, leaving out zero ids, null parts and empty strings. toString builds a readable multi-line
 * summary. Parsing also reads the shared Account state to set the owning user.
 */
package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import com.zallarix.sdk.contact.util.SdkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ContactInfo extends BaseModel {
    private static final String TAG = "ContactInfo";

    private static final long serialVersionUID = -7690215329737743367L;

    /**
     * Set only through its setter; no JSON method here reads or writes it. The BaseModel id
     * travels as "pct_cid" instead.
     */
    private long localId;
    /**
     * Server-side key, read from and written to "pct_pkid". A value of 0 means absent and is
     * omitted on output.
     */
    private long serviceId;
    private UserInfo userInfo;
    private String displayName;
    private String sortKey;
    /**
     * These three flags are plain state set only through setters. They are never serialized and
     * start false.
     */
    private boolean sync2;
    private boolean isValid = false;
    private boolean isNew = false;

    /**
     * Read from and written to "pct_updatetime". A value of 0 is treated as unset and is not sent.
     */
    private long lastUpdateTime;
    private NameInfo nameInfo;
    private OrganizationInfo organizationInfo;
    private NoteInfo noteInfo;
    private VCardInfo vcardInfo;
    /**
     * The display-name constructors create all three lists. After a JSON parse, phones and emails
     * come from the data or are left empty, and groups are always a fresh empty list.
     */
    private List<PhoneInfo> phoneInfo;
    private List<EmailInfo> emailInfo;
    private List<GroupInfo> groupInfo;

    /**
     * Lists are created here. add* methods need them non-null, so parseJson gives a contact
     * empty phone and email lists when the JSON lacks those keys.
     */
    public ContactInfo(long contactId, String displayName, long lastUpdateTime) {
        super(contactId);
        this.displayName = displayName;
        this.lastUpdateTime = lastUpdateTime;
        this.phoneInfo = new ArrayList<PhoneInfo>();
        this.emailInfo = new ArrayList<EmailInfo>();
        this.groupInfo = new ArrayList<GroupInfo>();
    }

    /**
     * The JSON constructors bypass the list-creating constructor, so every list starts null and
     * only parseJson assigns them. displayName stays null because parsing fills nameInfo instead.
     */
    public ContactInfo(String json) throws JSONException {
        parseJson(json);
    }

    public ContactInfo(JSONObject json) throws JSONException {
        parseJson(json);
    }

    public ContactInfo(String displayName, long lastUpdateTime) {
        this(0, displayName, lastUpdateTime);
    }

    /**
     * Chains through (null, 0) to (0, null, 0), which gives id 0, no display name, update time 0
     * and three empty lists.
     */
    public ContactInfo() {
        this(null, 0);
    }

    public void parseJson(String json) throws JSONException {
        parseJson(new JSONObject(json));
    }

    public void parseJson(JSONObject json) throws JSONException {
        // optLong returns 0 when the key is missing or not a number, which matches the
        // zero-means-absent rule the serializers use.
        serviceId = json.optLong("pct_pkid");
        // Name and note are parsed only when their key exists, so an earlier value survives a
        // re-parse. Organization, by contrast, is always reassigned from whatever
        // OrganizationInfo.parseJson returns.
        if (json.has("pct_name"))
            nameInfo = NameInfo.parseJson(json);
        lastUpdateTime = json.optLong("pct_updatetime");
        if (json.has("pct_note"))
            noteInfo = NoteInfo.parseJson(json);
        organizationInfo = OrganizationInfo.parseJson(json);
        // When the key is absent on a re-parse of an existing object, the previous email list is
        // kept rather than cleared. A fresh empty list is created only when none exists; phones
        // follow the same rule below.
        if (json.has("pct_mail"))
            emailInfo = EmailInfo.toModelList(json.getJSONArray("pct_mail"));
        else if (emailInfo == null)
            emailInfo = new ArrayList<EmailInfo>();
        if (json.has("pct_tel"))
            phoneInfo = PhoneInfo.toModelList(json.getJSONArray("pct_tel"));
        else if (phoneInfo == null)
            phoneInfo = new ArrayList<PhoneInfo>();
        if (json.has("pct_card"))
            vcardInfo = VCardInfo.parseJson(json);
        // Groups are never read from JSON. Each parse replaces the list with an empty one and
        // drops any groups added earlier.
        groupInfo = new ArrayList<GroupInfo>();
        // The owner comes from the shared Account state, which may load from preferences. The
        // account id passed here is null when none is stored.
        userInfo = new UserInfo(0, Account.getCurrentAccountId());
    }

    /**
     * Elements are fetched with getString and re-parsed as text, so objects and strings of object
     * text both work. The JSONArray overload below uses getJSONObject and throws on a non-object
     * element.
     */
    public static ArrayList<ContactInfo> toModelList(String jsonArrString) throws JSONException {
        JSONArray jsonArr = new JSONArray(jsonArrString);
        ArrayList<ContactInfo> modelList = new ArrayList<ContactInfo>();
        for (int i = 0; i < jsonArr.length(); i++) {
            ContactInfo model = new ContactInfo(jsonArr.getString(i));
            modelList.add(model);
        }
        return modelList;
    }

    public static ArrayList<ContactInfo> toModelList(JSONArray jsonArr) throws JSONException {
        ArrayList<ContactInfo> modelList = new ArrayList<ContactInfo>();
        for (int i = 0; i < jsonArr.length(); i++) {
            ContactInfo model = new ContactInfo(jsonArr.getJSONObject(i));
            modelList.add(model);
        }
        return modelList;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isSync2() {
        return sync2;
    }

    public void setSync2(boolean sync2) {
        this.sync2 = sync2;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public NameInfo getNameInfo() {
        return nameInfo;
    }

    public void setNameInfo(NameInfo nameInfo) {
        this.nameInfo = nameInfo;
    }

    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    public List<PhoneInfo> getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(List<PhoneInfo> phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    /**
     * Requires a non-null list: after setPhoneInfo(null) this throws NullPointerException.
     * addEmailInfo and addGroupInfo have the same requirement.
     */
    public void addPhoneInfo(PhoneInfo phoneInfo) {
        this.phoneInfo.add(phoneInfo);
    }

    public List<EmailInfo> getEmailInfo() {
        return emailInfo;
    }

    public void setEmailInfo(List<EmailInfo> emailInfo) {
        this.emailInfo = emailInfo;
    }

    public void addEmailInfo(EmailInfo emailInfo) {
        this.emailInfo.add(emailInfo);
    }

    public List<GroupInfo> getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(List<GroupInfo> groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void addGroupInfo(GroupInfo groupInfo) {
        this.groupInfo.add(groupInfo);
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public VCardInfo getVCardInfo() {
        return vcardInfo;
    }

    public void setVCardInfo(VCardInfo vcardInfo) {
        this.vcardInfo = vcardInfo;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (nameInfo != null && !TextUtils.isEmpty(nameInfo.getDisplayName())) {
            builder.append("姓名：").append(nameInfo.getDisplayName()).append("\n");
        }
        if (organizationInfo != null) {
            if (!TextUtils.isEmpty(organizationInfo.getCompany()))
                builder.append("公司：").append(organizationInfo.getCompany()).append("\n");
            if (!TextUtils.isEmpty(organizationInfo.getDepartment()))
                builder.append("部门：").append(organizationInfo.getDepartment()).append("\n");
            if (!TextUtils.isEmpty(organizationInfo.getTitle()))
                builder.append("职位：").append(organizationInfo.getTitle())
                        .append("\n");
        }
        if (phoneInfo != null) {
            for (PhoneInfo info : phoneInfo) {
                builder.append(info.getLabel()).append(": ").append(info.getNumber())
                        .append("\n");
            }
        }
        if (emailInfo != null) {
            for (EmailInfo info : emailInfo) {
                builder.append(info.getLabel()).append(": ").append(info.getAddress())
                        .append("\n");
            }
        }
        if (organizationInfo != null) {
            if (!TextUtils.isEmpty(organizationInfo.getAddress()))
                builder.append("公司地址：").append(organizationInfo.getAddress())
                        .append("\n");
            if (!TextUtils.isEmpty(organizationInfo.getUrl()))
               builder.append("公司网址：").append(organizationInfo.getUrl())
                       .append("\n");
        }
        return builder.toString();
    }


    /**
     * Writes the server form. Zero ids and time, null parts, empty organization strings and empty
     * lists are omitted. localId, displayName, sortKey, the flags and the groups are never
     * written. Unlike toJsonString, no "user_id" is added.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (getId() != 0)
            json.put("pct_cid", getId());
        if (getServiceId() != 0)
            json.put("pct_pkid", getServiceId());
        if (getLastUpdateTime() != 0)
            json.put("pct_updatetime", getLastUpdateTime());
        if (getNameInfo() != null)
            json.put("pct_name", getNameInfo().getDisplayName());
        if (getOrganizationInfo() != null) {
            OrganizationInfo  organizationInfo= getOrganizationInfo();
            if (!TextUtils.isEmpty(organizationInfo.getTitle()))
                json.put("pct_job", organizationInfo.getTitle());
            if (!TextUtils.isEmpty(organizationInfo.getDepartment()))
                json.put("pct_dept", organizationInfo.getDepartment());
            if (!TextUtils.isEmpty(organizationInfo.getCompany()))
                json.put("pct_company", organizationInfo.getCompany());
            if (!TextUtils.isEmpty(organizationInfo.getAddress()))
                json.put("pct_addr", organizationInfo.getAddress());
            if (!TextUtils.isEmpty(organizationInfo.getUrl()))
                json.put("pct_web", organizationInfo.getUrl());
        }
        if (getNoteInfo() != null)
            json.put("pct_note", getNoteInfo().getNote());
        // The vCard path is sent only when the card is marked for sync; otherwise "pct_card" is
        // left out.
        if (getVCardInfo() != null && getVCardInfo().isSync()) {
            json.put("pct_card", getVCardInfo().getPath());
        }
        if (getPhoneInfo() != null && getPhoneInfo().size() > 0) {
            JSONArray jArr = new JSONArray();
            for (PhoneInfo info : getPhoneInfo()) {
                JSONObject obj = new JSONObject();
                // Each phone becomes {"k": serverKey, "v": number}. The key comes from the phone's
                // SDK type through getServePhoneKey, which falls back to the mobile key for an
                // out-of-range type.
                obj.put("k", LabelInfo.PhoneLabel.getServePhoneKey(info.getType()));
                obj.put("v", info.getNumber());
                jArr.put(obj);
            }
            json.put("pct_tel", jArr);
        }
        if (getEmailInfo() != null && getEmailInfo().size() > 0) {
            JSONArray jArr = new JSONArray();
            for (EmailInfo info : getEmailInfo()) {
                // Emails go out as bare address strings, so no label or type is sent for them.
                jArr.put(info.getAddress());
            }
             json.put("pct_mail", jArr);
        }
        return json;
    }


	/**
	 * Uses the same keys and omission rules as toJSONObject, but streams them through a
	 * JSONStringer and adds a leading "user_id" when userInfo is set. On any JSONException it logs
	 * the failure and returns null, so callers must handle a null result.
	 */
	public static String toJsonString(ContactInfo contact) {
        String jsonResult = null;
        try {
            JSONStringer js = new JSONStringer();
            js.object();
            UserInfo userInfo = contact.getUserInfo();
            if (userInfo != null) {
                js.key("user_id");
                js.value(userInfo.getUserId());
            }
            if (contact.getId() != 0) {
                js.key("pct_cid");
                js.value(contact.getId());
            }
            if (contact.getServiceId() != 0) {
                js.key("pct_pkid");
                js.value(contact.getServiceId());
            }
            if (contact.getLastUpdateTime() != 0) {
                js.key("pct_updatetime");
                js.value(contact.getLastUpdateTime());
            }
            NameInfo nameInfo = contact.getNameInfo();
            if (nameInfo != null) {
                js.key("pct_name");
                js.value(nameInfo.getDisplayName());
            }
            OrganizationInfo organizationInfo = contact.getOrganizationInfo();
            if (organizationInfo != null) {
                if (!TextUtils.isEmpty(organizationInfo.getTitle())) {
                    js.key("pct_job");
                    js.value(organizationInfo.getTitle());
                }
                if (!TextUtils.isEmpty(organizationInfo.getDepartment())) {
                    js.key("pct_dept");
                    js.value(organizationInfo.getDepartment());
                }
                if (!TextUtils.isEmpty(organizationInfo.getCompany())) {
                    js.key("pct_company");
                    js.value(organizationInfo.getCompany());
                }
                if (!TextUtils.isEmpty(organizationInfo.getAddress())) {
                    js.key("pct_addr");
                    js.value(organizationInfo.getAddress());
                }
                if (!TextUtils.isEmpty(organizationInfo.getUrl())) {
                    js.key("pct_web");
                    js.value(organizationInfo.getUrl());
                }
            }
            NoteInfo noteInfo = contact.getNoteInfo();
            if (noteInfo != null) {
                js.key("pct_note");
                js.value(noteInfo.getNote());
            }
            VCardInfo vcardInfo = contact.getVCardInfo();
            if (vcardInfo != null && vcardInfo.isSync()) {
                js.key("pct_card");
                js.value(vcardInfo.getPath());
            }
            List<PhoneInfo> phoneInfo = contact.getPhoneInfo();
            if (phoneInfo != null && phoneInfo.size() > 0) {
                js.key("pct_tel");
                js.array();
                for (PhoneInfo info : phoneInfo) {
                    js.object();
                    js.key("k").value(LabelInfo.PhoneLabel.getServePhoneKey(info.getType()));
                    js.key("v").value(info.getNumber());
                    js.endObject();
                }
                js.endArray();
            }
            List<EmailInfo> emailInfo = contact.getEmailInfo();
            if (emailInfo != null && emailInfo.size() > 0) {
                js.key("pct_mail");
                js.array();
                for (EmailInfo info : emailInfo) {
                    js.value(info.getAddress());
                }
                js.endArray();
            }
            js.endObject();
            jsonResult = js.toString();
        } catch (JSONException exception) {
            // The contact is concatenated through its toString, so the log carries the readable
            // summary rather than the JSON.
            SdkLog.logError(TAG, "failed to get json string: " + contact);
        }
        return jsonResult;
    }
}
