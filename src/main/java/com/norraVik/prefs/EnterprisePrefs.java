/*
 * Maps an account string, used directly as the key, to an enterprise id in one shared file.
 */
package com.norraVik.prefs;

import android.content.Context;

public class EnterprisePrefs extends PrefsBase {

    private EnterprisePrefs(Context context) {
        super(context, "sp_selected_enterprise");
    }
    
    public static EnterprisePrefs getInstance(Context context){
        return new EnterprisePrefs(context);
    }
    
    public int getEnterpriseId(String userAccount){
        // Returns -1 when no enterprise has been chosen for that account.
        return super.getIntDefault(userAccount, -1);
    }
    
    public void setEnterpriseId(String userAccount, int enterpriseId){
        super.putInt(userAccount, enterpriseId);
    }
}
