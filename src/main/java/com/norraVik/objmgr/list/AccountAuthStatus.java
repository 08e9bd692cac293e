package com.norraVik.objmgr.list;

/**
 * Why the server last cancelled this account's login (LoginCmd sub-command 7), kept until the
 * login screen has shown it. Type 0 means nothing to show; 2 asks to log in again, 3 is notice
 * only, any other type points to the security center. digitId is the account the status was
 * raised for.
 */
public class AccountAuthStatus {

    private int type = 0;
    private String message = "";
    private String digitId = null;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = (message == null) ? "" : message;
    }

    public String getDigitId() {
        return this.digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    /**
     * Clears the type and message once shown. The digit id stays, so a later cancel of the same
     * account is still recognised.
     */
    public void reset() {
        this.type = 0;
        this.message = "";
    }
}
