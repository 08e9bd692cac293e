package com.norraVik.objmgr;

/**
 * The login state of this account's other ends on the UI side, as the service reports it with
 * LoginCmd sub-command 34. Free login means the PC client is logged in, so a scanned login code
 * opens the page that logs the PC out rather than starting a new PC login.
 */
public class LoginState {

    private boolean freeLogin = false;

    public void setFreeLogin(boolean freeLogin) {
        this.freeLogin = freeLogin;
    }

    public boolean isFreeLogin() {
        return this.freeLogin;
    }
}
