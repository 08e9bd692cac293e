/*
 * Persists one enterprise's web app entries in a table named webApp_ followed by the id passed to
 * the constructor. saveWebApp flattens a MemberEntry and its AppObject profile into one row keyed
 * by app id, and saveWebAppsOf writes a whole entry list inside one database transaction.
 * loadWebApps reads every row back, updating the app object from the object manager and the member
 * entry under the enterprise stored in that row. Column indices are cached in static fields, so
 * all instances share them; they are filled from the first cursor read while isInitialized() is
 * false.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.core.CoService;
import com.norraVik.misc.StringCodec;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objects.AppObject;
import com.norraVik.objects.MemberEntry;

import java.util.LinkedList;

public class WebAppDb extends DbTable {
    /**
     * Cursor column positions shared by every instance. Each enterprise's table has the same
     * layout, so indices found on one table also fit the others.
     */
    private static int idIndex = 0;
    private static int nameIndex = 0;
    private static int lasttimeIndex = 0;
    private static int defaultHeadIndex = 0;

    private static int selfHeadUrlIndex = 0;
    private static int lastChatIndex = 0;
    private static int updateTimeIndex = 0;
    private static int webAppOrderIndex = 0;

    private static int isShowIndex = 0;
    private static int appTypeIndex = 0;
    private static int gidIndex = 0;
    private static int officeAssistantIndexIndex = 0;

    private static int enterpriseIdIndex = 0;
    private static int notReadDetailNumIndex = 0;
    private static int attentionNumIndex = 0;
    private static int enterpriseAppTypeIndex = 0;
    /**
     * Columns requested by loadWebApps. Its indices come from getColumnIndex, so each column is
     * found by name.
     */
    private final static String[] columnNames = {
            // table: webApp_<enterprise id>
            "id", "name", "lasttime", "defaulthead", "selfheadurl", "last_chat", "update_time",
            "webapp_order", "is_show", "app_type", "gid", "office_assistant_index", "enterprise_id",
            "not_read_detail_num", "attention_num","enterprise_app_type"
    };
    private String tableName = "webApp_";

    public WebAppDb(CCDatabaseManager c, int enterprisId) {
        // Setup is deferred because the table name depends on the enterprise id, so init runs only
        // after the name and SQL are built. For example, id 42 gives table webApp_42 and a replace
        // into statement with sixteen placeholders, one per column.
        super();

        tableName = tableName + String.valueOf(enterprisId);
        String insertSql = "replace into " + tableName + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String createTableSql;

        createTableSql = "create table if not exists " + tableName + " " +
                "(id integer primary key, " +
                "name nvarchar(256), " +
                "lasttime integer, " +
                "defaulthead nvarchar(256), " +
                "selfheadurl nvarchar(256), " +
                "last_chat nvarchar(256), " +
                "update_time integer, " +
                "webapp_order integer, " +
                "is_show integer, " +
                "app_type integer, " +
                "gid integer, " +
                "office_assistant_index integer, " +
                "enterprise_id integer, " +
                "not_read_detail_num integer, " +
                "attention_num integer," +
                "enterprise_app_type integer);";


        super.init(c, tableName, createTableSql, insertSql, 9, tableName);
    }

    /**
     * The array is positional and puts member fields in differently named columns: position in
     * webapp_order, extra count in is_show, index in gid, owner id in enterprise_id, base and
     * bonus counts in not_read_detail_num and attention_num, and state in enterprise_app_type.
     * loadWebApps reads each back from the same column. lasttime is always 0, last_chat is always
     * empty, and a null entry writes nothing.
     */
    public void saveWebApp(MemberEntry me) {
        if (me == null) return;
        AppObject appObj = me.getProfile();
        super.insertRow(new Object[]{
                (Integer) appObj.getId(),
                StringCodec.encode(appObj.getDraftText()),
                (Integer) 0, //lasttime
                appObj.getDefaultHead(),
                appObj.getIconPath(),
                "", // lastChat
                (Integer) appObj.getUpdateTime(),
                (Integer) me.getPosition(),
                (Integer) me.getExtraCount(),
                (Integer) appObj.getAppFlag(),
                (Integer) me.getIndex(),
                (Integer) appObj.getOfficeAssistantIndex(),
                (Integer) me.getOwnerId(),
                (Integer) me.getBaseCount(),
                (Integer) me.getBonusCount(),
                (Integer) me.getState()
        });
    }

    /**
     * The argument names the table, and there is no where clause, so every row of that table is
     * removed. For example, appId 42 gives "DELETE FROM webApp_42".
     */
    public void deleteWebApp(int appId) {
        String sql = "DELETE FROM webApp_" + appId;
        super.execWrite(sql, (Object[]) null);
    }

    public void saveWebAppsOf(int enterpriseId) {
        // Every row write sits between begin and end, so the whole list is written in one
        // transaction. The rows go to this instance's table whatever enterpriseId is passed.
        CoService.getInstance().getDatabaseManager().beginTransaction(true);

        LinkedList<MemberEntry> webAppList = CoService.getInstance().getObjectManager().getBgB().getOaItem(enterpriseId).getItemList();
        for (int i = 0; i < webAppList.size(); i++) {
            saveWebApp(webAppList.get(i));
        }

        CoService.getInstance().getDatabaseManager().endTransaction();
    }

    /**
     * Returns true only when a row's id equals the argument and is_show is exactly 1. Because
     * is_show holds the entry's extra count, a count of 2 gives false; a null cursor also gives
     * false.
     */
    public boolean hasVisibleWebApp(int enterpriseId) {
        String sql = "select id from " + tableName + " where id = " + enterpriseId + " and is_show = 1";
        Cursor cursor = rawQuery(sql);
        boolean hasVisibleApp = false;
        if (cursor != null) {
            hasVisibleApp = !(cursor.getCount() <= 0);
            cursor.close();
        }
        return hasVisibleApp;
    }


    public boolean loadWebApps(CCObjectManager ccom) {
        // Returns true whenever the query yields a cursor, even one with no rows, and false only
        // for a null cursor.
        Cursor cursor = query(tableName, columnNames);
        boolean isOK = false;
        if (cursor != null) {
            if (!isInitialized()) {
                idIndex = cursor.getColumnIndex("id");
                nameIndex = cursor.getColumnIndex("name");
                lasttimeIndex = cursor.getColumnIndex("lasttime");
                defaultHeadIndex = cursor.getColumnIndex("defaulthead");
                selfHeadUrlIndex = cursor.getColumnIndex("selfheadurl");
                lastChatIndex = cursor.getColumnIndex("last_chat");
                updateTimeIndex = cursor.getColumnIndex("update_time");
                webAppOrderIndex = cursor.getColumnIndex("webapp_order");
                isShowIndex = cursor.getColumnIndex("is_show");
                appTypeIndex = cursor.getColumnIndex("app_type");
                gidIndex = cursor.getColumnIndex("gid");
                officeAssistantIndexIndex = cursor.getColumnIndex("office_assistant_index");
                enterpriseIdIndex = cursor.getColumnIndex("enterprise_id");
                notReadDetailNumIndex = cursor.getColumnIndex("not_read_detail_num");
                attentionNumIndex = cursor.getColumnIndex("attention_num");
                enterpriseAppTypeIndex = cursor.getColumnIndex("enterprise_app_type");
                markInitialized();
            }
            cursor.moveToFirst();
            // After moveToFirst, the loop steps through exactly getCount rows; with no rows the
            // body never runs.
            for (int i = 0; i < cursor.getCount(); i++) {
                int appId = cursor.getInt(idIndex);
                String name = cursor.getString(nameIndex);
                String dhead = cursor.getString(defaultHeadIndex);
                String shead = cursor.getString(selfHeadUrlIndex);
                int updateTime = cursor.getInt(updateTimeIndex);
                int appType = cursor.getInt(appTypeIndex);
                int officeAssistantIndex = cursor.getInt(officeAssistantIndexIndex);


                // The row's enterprise_id, not this table's enterprise, decides which enterprise
                // item receives the entry.
                int enterpriseId = cursor.getInt(enterpriseIdIndex);
                int appOrder = cursor.getInt(webAppOrderIndex);
                int gid = cursor.getInt(gidIndex);

                // lasttime and last_chat are never read back.
                AppObject appObj = ccom.getMisc(appId);
                appObj.setDraftText(StringCodec.decode(name));
                appObj.setDefaultHead(dhead);
                appObj.setIconPath(shead);
                appObj.setUpdateTime(updateTime);
                appObj.setAppFlag(appType);
                appObj.setOfficeAssistantIndex(officeAssistantIndex);


                MemberEntry me = CoService.getInstance().getObjectManager().getBgB().getOaItem(enterpriseId).getOrCreateItem(appId);
                me.setIndex(gid);
                me.setPosition(appOrder);
                me.setExtraCount(cursor.getInt(isShowIndex));
                me.setBaseCount(cursor.getInt(notReadDetailNumIndex));
                me.setBonusCount(cursor.getInt(attentionNumIndex));
                me.setState(cursor.getInt(enterpriseAppTypeIndex));
                cursor.moveToNext();
            }
            cursor.close();
            isOK = true;
        }
        return (isOK);
    }

}
