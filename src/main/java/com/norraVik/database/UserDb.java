/*
 * Stores and restores the signed-in account as one row of the user table. saveUser gathers the
 * account's fields, a user-type flag held by the service's message key holder, and every chat
 * settings entry from the video float manager; the settings are serialised to a JSON array in the
 * privilege column. loadUser reverses this from the first row, writes the flag back, rebuilds the
 * settings through loadPrivilege, and then reports the account's id and details to
 * StatisticsHelper.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.StringCodec;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objects.ChatSettings;
import com.norraVik.objects.GroupObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDb extends DbTable {

    /**
     * Columns requested by loadUser. loadUser finds each index by name, so this order need not
     * match the table's.
     */
    private final static String[] columnNames = {
            // table: user
            "id", "name", "email", "digid", "signature", "def_icon", "sel_icon_url", "user_type", "lasttime", "privilege"
    };

    public UserDb(CCDatabaseManager c) {
        // The insert statement is positional, so the array built in saveUser must follow these ten
        // columns in this exact order. Because id is the primary key, replace into overwrites the
        // earlier row for the same account.
        super(c,
                "user",
                "create table if not exists user " +
                        "(id integer primary key, " +
                        "name nvarchar(48), " +
                        "email nvarchar(48), " +
                        "digid nvarchar(48), " +
                        "signature nvarchar(48), " +
                        "def_icon nvarchar(48), " +
                        "sel_icon_url nvarchar(144), " +
                        "user_type integer, " +
                        "lasttime integer, " +
                        "privilege blob);",
                "replace into user values (?,?,?,?,?,?,?,?,?,?)",
                1, UserDb.class.getName());
    }

    public void saveUser(CCObjectManager objMgr, int id) {
        GroupObject account = objMgr.getAccount(id);
        HashList<Integer, ChatSettings> chatSettingsList = CoService.getInstance().getVideoFloatManager().getItems();
        // Values land by position, not by meaning: draft text goes into name and alias into email.
        // The flag is stored in user_type as byte 1 or 0, and loadUser reads each value back from
        // the same column.
        super.insertRow(new Object[]{
                (Integer) account.getId(),
                StringCodec.encode(account.getDraftText()),
                account.getAlias(),
                account.getDigitId(),
                StringCodec.encode(account.getSignature()),
                account.getDefaultHead(),
                account.getImagePath(),
                (Byte) (CoService.getInstance().getMsgKeyHolder().userTypeFlag ? (byte) 1 : 0),
                (Integer) account.getLasttime(),
                privilegeToJson(chatSettingsList),
        });
    }

    public GroupObject loadUser(CCObjectManager objMgr) {
        GroupObject account = null;

        // Only the first row is read, even if the table holds several.
        Cursor cursor = query("user", columnNames);
        if (cursor != null) {
            cursor.moveToFirst();
            account = objMgr.getAccount(cursor.getInt(cursor.getColumnIndex("id")));
            account.setDraftText(StringCodec.decode(cursor.getString(cursor.getColumnIndex("name"))));
            account.setAlias(cursor.getString(cursor.getColumnIndex("email")));
            account.setDigitId(cursor.getString(cursor.getColumnIndex("digid")));
            account.setSignature(StringCodec.decode(cursor.getString(cursor.getColumnIndex("signature"))));
            account.setDefaultHead(cursor.getString(cursor.getColumnIndex("def_icon")));
            account.setImagePath(cursor.getString(cursor.getColumnIndex("sel_icon_url")));
            // Any stored value other than 1, such as 0 or 2, sets the flag to false.
            CoService.getInstance().getMsgKeyHolder().userTypeFlag = (cursor.getInt(cursor.getColumnIndex("user_type")) == 1);
            account.setLasttime(cursor.getInt(cursor.getColumnIndex("lasttime")));
            loadPrivilege(cursor.getString(cursor.getColumnIndex("privilege")));
            StatisticsHelper.setUserId(account.getDigitId());
            // This runs after the account is restored, so the reported id and details are the
            // loaded ones.
            StatisticsHelper.recordEvent(account.getUserKey(), 0, account.getUserDetail(), System.currentTimeMillis());
            cursor.close();
        }

        return (account);
    }

    /**
     * Builds one JSON object per settings entry, in list order. For example, an entry with type id
     * 7 and only vibrate on gives ENTERPRISE_ID 7, CONTACTS_MANAGE and DEPARTMENT_MANAGE true, and
     * the other four keys false. If a JSONException is thrown, the entries built before it are
     * still returned.
     */
    private String privilegeToJson(HashList<Integer, ChatSettings> chatSettingsList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < chatSettingsList.size(); i++) {
                ChatSettings chatSettings = chatSettingsList.getAt(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ENTERPRISE_ID", chatSettings.getTypeId());
                jsonObject.put("CONTACTS_MANAGE", chatSettings.isVibrate());
                // DEPARTMENT_MANAGE repeats the vibrate value, and loadPrivilege does not read it
                // back.
                jsonObject.put("DEPARTMENT_MANAGE", chatSettings.isVibrate());
                jsonObject.put("GROUP_MANAGE", chatSettings.isShowPreview());
                jsonObject.put("APPLICATION_MANAGE", chatSettings.isPinned());
                jsonObject.put("PRIVILEGE_MANAGE", chatSettings.isMuted());
                jsonObject.put("PRIVACY_SECURITY", chatSettings.isHidden());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Reverses privilegeToJson: each object's ENTERPRISE_ID selects or creates a settings entry,
     * and five flags are set on that entry. A malformed string or a missing key throws
     * JSONException, which ends the loop; entries applied before that point stay applied.
     */
    private void loadPrivilege(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int enterpriseId = jsonObject.getInt("ENTERPRISE_ID");
                // Reaches the video float manager through the connection's context, which must be
                // the CoService. saveUser uses CoService.getInstance() instead.
                ChatSettings chatSettings = ((CoService) connection.getContext()).getVideoFloatManager().getOrCreateItem(enterpriseId);
                chatSettings.setVibrate(jsonObject.getBoolean("CONTACTS_MANAGE"));
                chatSettings.setShowPreview(jsonObject.getBoolean("GROUP_MANAGE"));
                chatSettings.setPinned(jsonObject.getBoolean("APPLICATION_MANAGE"));
                chatSettings.setMuted(jsonObject.getBoolean("PRIVILEGE_MANAGE"));
                chatSettings.setHidden(jsonObject.getBoolean("PRIVACY_SECURITY"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
