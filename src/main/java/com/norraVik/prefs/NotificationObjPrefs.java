/*
 * Stores ints per key in a preferences file per user, named from the key holder's userId. Each key
 * gets an "obj_" prefix. The public statics look up the current user, then reuse or replace a
 * single cached instance.
 */
package com.norraVik.prefs;

import android.content.Context;

import com.norraVik.core.CoService;

public class NotificationObjPrefs extends PrefsBase {
    private static NotificationObjPrefs instance = null;
    //************************************************public************************************************

    public static void setObjValue(CoService co, String key, int num) {
        // The user id is read on every call, so a change of user switches the file on the next
        // call.
        int myUid = co.getMsgKeyHolder().userId;
        NotificationObjPrefs prefs = NotificationObjPrefs.getInstance
                (co,myUid);
        prefs.putValue(key,num);
    }

    public static int getObjValue(CoService co, String key) {
        int myUid = co.getMsgKeyHolder().userId;
        NotificationObjPrefs prefs = NotificationObjPrefs.getInstance
                (co,myUid);
        return prefs.getValue(key);
    }
    //************************************************private***********************************************
    
    private static NotificationObjPrefs getInstance(Context context, int userId) {
        // A new instance is made when none exists or when the cached one belongs to another user
        // id.
        if((NotificationObjPrefs.instance == null) || (NotificationObjPrefs.instance.ownerId != userId)) {
            NotificationObjPrefs.instance = new NotificationObjPrefs(context, userId);
        }

        return NotificationObjPrefs.instance;
    }
    
    private int ownerId = 0;
    
    private NotificationObjPrefs(Context context, int userId) {
        super(context, "notification_obj_msg_" + userId);
        ownerId = userId;
    }

    private void putValue(String key, int objNum) {
        super.putInt("obj_" + key, objNum);
    }

    private int getValue(String key) {
        // getInt falls back to -1, so a key that was never set reads -1 rather than 0.
        return super.getInt("obj_" + key);
    }
}
