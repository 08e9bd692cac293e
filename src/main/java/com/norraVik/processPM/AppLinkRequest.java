/*
 * Stores app-link request fields in the inherited m_bundle. Each setter and getter pair writes and
 * reads one fixed string key. fromSubCmd builds a new request under command 19 with the given
 * sub-command, and fromBundle wraps data that has been received. Keys that are absent read as
 * Bundle defaults, which are 0, false or null.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class AppLinkRequest extends TypedPM {
    /**
     * Creates a fresh request. setSubCMD runs only after the base constructor has built the
     * object, so the sub-command goes into that new request.
     */
    public static AppLinkRequest fromSubCmd(int subCmd) {
        AppLinkRequest pm = new AppLinkRequest(19);
        pm.setSubCMD(subCmd);
        return pm;
    }

    /**
     * Wraps an existing Bundle as it is, so the getters read whatever keys it already holds.
     * Nothing is checked here.
     */
    public static AppLinkRequest fromBundle(Bundle b) {
        return new AppLinkRequest(b);
    }

    private AppLinkRequest(int cmd) {
        super(cmd);
    }

    private AppLinkRequest(Bundle data) {
        super(data);
    }

    public void setUrl(String url) {
        m_bundle.putString("URL", url);
    }

    /**
     * The key is "URL" with the number appended, so roaming_number 3 uses "URL3". getUrlAt must be
     * given the same number, and these slots never touch the plain "URL" key of setUrl.
     */
    public void setUrlAt(int roaming_number, String link) {
        m_bundle.putString("URL" + roaming_number, link);
    }

    public String getUrl() {
        return m_bundle.getString("URL");
    }

    public String getUrlAt(int roaming_number) {
        return m_bundle.getString("URL" + roaming_number);
    }

    public void setType(int type) {
        m_bundle.putInt("1", type);
    }

    public int getType() {
        return m_bundle.getInt("1");
    }

    public void setTitle(String title) {
        m_bundle.putString("7", title);
    }

    public String getTitle() {
        return m_bundle.getString("7");
    }

    public void setEnabled(boolean enabled) {
        m_bundle.putBoolean("8", enabled);
    }

    public boolean getEnabled() {
        return m_bundle.getBoolean("8");
    }

    public void setSubject(String subject) {
        m_bundle.putString("9", subject);
    }

    public String getSubject() {
        return m_bundle.getString("9");
    }

    public void setPriority(int priority) {
        m_bundle.putInt("12", priority);
    }

    public int getPriority() {
        return m_bundle.getInt("12");
    }

    public void setRequestSeq(int index) {
        m_bundle.putInt("requestSeq", index);
    }

    /**
     * Returns -1 when no sequence was stored, so a stored 0 stays distinct from an absent value.
     * getAppId, getAppType and getApprovalFlag use the same -1 default.
     */
    public int getRequestSeq() {
        return m_bundle.getInt("requestSeq", -1);
    }

    public void setAppUrlFix(String approvalUrl) {
        m_bundle.putString("appUrlFix", approvalUrl);
    }

    public String getAppUrlFix() {
        return m_bundle.getString("appUrlFix");
    }

    public void setAppId(int appID) {
        m_bundle.putInt("appID", appID);
    }

    public int getAppId() {
        return m_bundle.getInt("appID", -1);
    }

    public void setAppType(int appType) {
        m_bundle.putInt("appType", appType);
    }

    public int getAppType() {
        return m_bundle.getInt("appType", -1);
    }

    public void setApprovalFlag(int approvalFlag) {
        m_bundle.putInt("approvalFlag", approvalFlag);
    }

    public int getApprovalFlag() {
        return m_bundle.getInt("approvalFlag", -1);
    }

    public void setRemark(String remark) {
        m_bundle.putString("11", remark);
    }

    public String getRemark(){
        return m_bundle.getString("11");
    }

    public void setCode(int code){
        m_bundle.putInt("13", code);
    }

    /**
     * Unlike the fields above, an absent code reads as 0.
     */
    public int getCode(){
        return m_bundle.getInt("13");
    }

}
