/*
 * Stores app-wide flags, counters and small strings in the single "sp_app_info" file, each through
 * a fixed key. Per-user settings append the caller's userKey straight onto the key prefix with no
 * separator. For example, "recall_msg_time" plus "u1" gives "recall_msg_timeu1". Defaults differ
 * between entries and are set in each getter, so an unset value does not always read as false or
 * zero. Login addresses round-trip as JSON array text.
 */
package com.norraVik.prefs;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppInfoPrefs extends PrefsBase {
    public static AppInfoPrefs create(Context context) {
        return new AppInfoPrefs(context);
    }
    
    public AppInfoPrefs(Context context) {
        super(context, "sp_app_info");
    }

    public void setCreateShortCut(boolean b) {
        super.putBoolean("is_create_short_cut", b);
    }

    public boolean isCreateShortCut() {
        // getBoolean falls back to false when the flag was never written.
        return super.getBoolean("is_create_short_cut");
    }

    public void setGuidePageVersion(int version) {
        super.putInt("inc_guidepage_version", version);
    }

    public int getGuidePageVersion() {
        // Reads -1 until a version has been stored.
        return super.getIntDefault("inc_guidepage_version", -1);
    }

    public void setLastCrashTime(int time) {
        super.putInt("last_crash_time", time);
    }

    public int getLastCrashTime() {
        return super.getIntDefault("last_crash_time", 0);
    }

    public void setStartWebHardware(boolean isStart) {
        super.putBoolean("is_start_web_hardware", isStart);
    }

    public boolean isStartWebHardware() {
        // Unlike most flags here, this one reads true until it is set to false.
        return super.getBooleanDefault("is_start_web_hardware", true);
    }

    public void setClickPhoneInChatView(String userKey, boolean isClick) {
        // A null userKey becomes the text "null" in the key, so all null callers share one entry.
        super.putBoolean("is_click_phone_in_chat_view" + userKey, isClick);
    }

    public boolean isClickPhoneInChatView(String userKey) {
        return super.getBooleanDefault("is_click_phone_in_chat_view" + userKey, false);
    }

    public void setClickRecallMsgInChatView(String userKey, boolean isClick) {
        super.putBoolean("is_click_recall_msg_in_chat_view" + userKey, isClick);
    }

    public boolean isClickRecallMsgInChatView(String userKey) {
        return super.getBooleanDefault("is_click_recall_msg_in_chat_view" + userKey, false);
    }

    public void setRecallMsgTime(String userKey, int recallMsgTime){
        super.putInt("recall_msg_time" + userKey, recallMsgTime);
    }

    public int getRecallMsgTime(String userKey){
        return super.getIntDefault("recall_msg_time" + userKey, 0);
    }

    public void setHideFinishedWork(String userKey, boolean isHide) {
        super.putBoolean("is_hide_finished_work" + userKey, isHide);
    }

    public boolean isHideFinishedWork(String userKey) {
        return super.getBooleanDefault("is_hide_finished_work" + userKey, false);
    }

    public void setDeleteLog(boolean delete) {
        super.putBoolean("delete_log_version_19", delete);
    }

    public boolean isDeleteLog() {
        // Defaults to true, so the flag stays on until setDeleteLog(false) is called.
        return super.getBooleanDefault("delete_log_version_19", true);
    }

    public String getFirstGuidePageVersion() {
        // Returns null when no version has been saved.
        return super.getString("first_guide_page_version");
    }

    public void setFirstGuidePageVersion(String version) {
        super.putString("first_guide_page_version", version);
    }

    public void setNotificationIndex(int index) {
        super.putInt("notification_index", index);
    }

    public int getNotificationIndex() {
        return super.getIntDefault("notification_index", 0);
    }
    public void setNotificationDate(long time) {
        super.putLong("notification_date", time);
    }
    public long getNotificationDate() {
        return super.getLong("notification_date", 0);
    }

    // 首次引导页是否完成新手引导标识
    public void setFirstGuideDone() {
        // Stores 5 as the done marker, which isFirstGuide compares against.
        super.putInt("first_guide", 5);
    }

    public boolean isFirstGuide() {
        // An unset value reads 0, which is below 5, so the guide counts as not done until
        // setFirstGuideDone has run.
        return super.getIntDefault("first_guide", 0) < 5;
    }

    // 返回检测设备可用功能, 未保存时为null
    public String getDeviceCheckFunctionStr() {
        return super.getStringDefault("device_check_function_str", null);
    }

    public void setDeviceCheckFunctionStr(String data) {
        super.putString("device_check_function_str", data);
    }

    public void setNsLoginAddress(JSONArray data) {
        // The array is kept as its JSON text and rebuilt by getNsLoginAddress.
        super.putString("ns_login_address", data.toString());
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when parsing throws.
     * Otherwise a stored ["h1","h2"] becomes a list of h1 and h2 in the same order.
     */
    public List<String> getNsLoginAddress() {
        String data = super.getString("ns_login_address");
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                List<String> addressList = new ArrayList<>(array.length());
                for(int i = 0; i < array.length(); i++) {
                    addressList.add(array.getString(i));
                }
                return addressList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
