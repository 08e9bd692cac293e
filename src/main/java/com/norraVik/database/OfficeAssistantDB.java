/*
 * Persists office assistant records in a nine-column table keyed by message fingerprint, and reads
 * them back either by app type and app id or by fingerprint. insert binds the record's getters by
 * position in the same column order that readRow reads them, so the two must change together.
 * Every read path calls bindColumnIndexes on its cursor first; the indexes are static fields
 * filled once while the table is not marked initialized. Queries are built by concatenation: int
 * arguments go in unquoted, and string fingerprints have their single quotes doubled.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.norraVik.chatMsg.OfficeAssistantInfo;
import com.norraVik.core.CoService;

public class OfficeAssistantDB extends DbTable {

	public OfficeAssistantDB(CCDatabaseManager databaseManager)
	{
		super(databaseManager,
			  TABLE_NAME,
			  CREATE_TABLE_SQL,
			  INSERT_SQL,
			  DB_VERSION,
			  "OfficeAssistantDB");
	}
	
	// ----------- 字段name --------------------------------
	public static final String COL_FINGERPRINT = "fingerprint";		//"消息的指纹"
	public static final String COL_HASHKEY = "hash_key";			//"会话的对象"
	public static final String COL_OFFICEASSISTANT_UID = "office_assistant_uid";//”应用助手的uid“
	public static final String COL_APPTYPE = "app_type";			//"应用类别"
	public static final String COL_APPID = "app_id";				//"应用ID"
	public static final String COL_APPTAG = "creator_id";			//"应用标签"
	public static final String COL_APPROVALFLAG = "approval_flag";	//"是否需审批"
	public static final String COL_APPSTATE = "app_state";			//"应用状态"
	public static final String COL_ENTERPRISEID = "enterprise_id";	//"企业ID"
    // ----------- 字段index --------------------------------
	private static int fingerprintIndex = 0;
	private static int hashKeyIndex = 0;
	private static int officeAssistantUidIndex = 0;
	private static int appTypeIndex = 0;
	private static int appIdIndex = 0;
	private static int creatorIdIndex = 0;
    private static int approvalFlagIndex =0;
    private static int appStateIndex = 0;
    private static int enterpriseIdIndex = 0;

	// ----------- 表信息 --------------------------------
	private static final String TABLE_NAME = "officeassistant";
	private static final String[] ALL_COLUMNS = {
		COL_FINGERPRINT,
		COL_HASHKEY,
		COL_OFFICEASSISTANT_UID,
		COL_APPTYPE,
		COL_APPID,
		COL_APPTAG,
		COL_APPROVALFLAG,
		COL_APPSTATE,
		COL_ENTERPRISEID,
	};

	private static final int DB_VERSION = 2;

	private static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ("
			+ COL_FINGERPRINT + " nvarchar(36) primary key, "
			+ COL_HASHKEY + " nvarchar(256), "
			+ COL_OFFICEASSISTANT_UID + " integer, "
			+ COL_APPTYPE + " integer, "
			+ COL_APPID + " integer, "
			+ COL_APPTAG + " nvarchar(256), "
			+ COL_APPROVALFLAG + " integer, "
			+ COL_APPSTATE +" integer, "
			+ COL_ENTERPRISEID + " integer "
			+");";

	/**
	 * Nine placeholders, one per column, filled in declared column order; a repeated fingerprint
	 * replaces the stored row.
	 */
	private static final String INSERT_SQL = "replace into "
			+ TABLE_NAME
			+ " values (?,?,?,?,?,?,?,?,?)";
	
	public void insert(OfficeAssistantInfo oa)
	{
		// The hash key type is stored in office_assistant_uid, the app sub type in app_id and the
		// app tag in creator_id, and readRow maps them back the same way.
		super.insertRow(oa.getFingerPrint(), oa.getHashKey(), oa.getHashKeyType(),
						oa.getAppType(), oa.getAppSubType(), oa.getAppTag(),
						oa.getApprovalFlag(), oa.getAppState(), oa.getEnterpriseId());		
	}

	private void bindColumnIndexes(Cursor cursor) {
		if (!isInitialized()) {
			fingerprintIndex = cursor.getColumnIndex(COL_FINGERPRINT);
			hashKeyIndex = cursor.getColumnIndex(COL_HASHKEY);
			officeAssistantUidIndex = cursor.getColumnIndex(COL_OFFICEASSISTANT_UID);

			appTypeIndex = cursor.getColumnIndex(COL_APPTYPE);
			appIdIndex = cursor.getColumnIndex(COL_APPID);
			creatorIdIndex = cursor.getColumnIndex(COL_APPTAG);
            approvalFlagIndex = cursor.getColumnIndex(COL_APPROVALFLAG);
            appStateIndex = cursor.getColumnIndex(COL_APPSTATE);
            enterpriseIdIndex = cursor.getColumnIndex(COL_ENTERPRISEID);
			markInitialized();
		}
	}

	public String getFingerprintByApp(int appType, int appId)
	{
		// This stays "" when no cursor or no matching row is returned.
		String fingerprint = "";
		// If several rows share the app type and app id, only the first row the cursor returns is
		// used.
		String sql = "select * from " + TABLE_NAME 
				+ " where " + COL_APPTYPE + " == " + appType 
				+ " and " + COL_APPID + " == " + appId;

		Cursor cursor = super.rawQuery(sql);
		if (cursor != null) {
			// Indexes are bound before moveToFirst because getColumnIndex needs only the column
			// names, not a current row.
			bindColumnIndexes(cursor);
            if (cursor.moveToFirst())
			fingerprint = cursor.getString(fingerprintIndex);
			cursor.close();
		}
		return fingerprint;
	}

	public OfficeAssistantInfo getByApp(CoService coService, int appType, int appId)
	{
		OfficeAssistantInfo obj = null;
    	String sql = "select * from " + TABLE_NAME
    			+ " where " + COL_APPTYPE + " == " + appType
    			+ " and " + COL_APPID + " == " + appId;
    	Cursor cursor = super.rawQuery(sql);
    	// Returns null both when the query gives no cursor and when it matches no row.
    	if (cursor == null)
    		return null;
    	else
    	{
    		bindColumnIndexes(cursor);
    		if (cursor.moveToFirst())
			obj = readRow(cursor, coService);    		
			cursor.close();
    	}
    	return obj;
	}

	private OfficeAssistantInfo readRow(Cursor cursor, CoService coService)
	{
		// Reads only the current row, so the caller must already have positioned the cursor and
		// bound the indexes.
		OfficeAssistantInfo obj = new OfficeAssistantInfo(coService);
		obj.setFingerPrint(cursor.getString(fingerprintIndex));
		obj.setHashKey(cursor.getString(hashKeyIndex));
		obj.setHashKeyType(cursor.getInt(officeAssistantUidIndex));
		obj.setAppType(cursor.getInt(appTypeIndex));
		obj.setAppSubType(cursor.getInt(appIdIndex));
		obj.setAppTag(cursor.getString(creatorIdIndex));
        obj.setApprovalFlag(cursor.getInt(approvalFlagIndex));
        obj.setAppState(cursor.getInt(appStateIndex));
		obj.setEnterpriseId(cursor.getInt(enterpriseIdIndex));
		return obj;
	}

    /**
     * Returns {appType, appState, enterpriseId} for the fingerprint's row, or null when the
     * fingerprint is null or empty or no row matches.
     */
    public int[] getTypeStateEnterprise(String fingerprint){
        int[] typeState = null;
        // Doubling each single quote keeps a fingerprint such as a'b inside the SQL literal as
        // 'a''b'.
        if(!TextUtils.isEmpty(fingerprint)) {
            // 转义单引号
            String sql = "select * from " + TABLE_NAME
                    + " where " + COL_FINGERPRINT + " == \'" + fingerprint.replace("'", "''") +"\'" ;
            Cursor cursor = super.rawQuery(sql);

            // Closing and nulling the cursor here folds the no-row case into the null-cursor case,
            // so the block below only sees a cursor that sits on a row.
            if (cursor != null && !cursor.moveToFirst()) {
                // No row for this fingerprint.
                cursor.close();
                cursor = null;
            }
            if (cursor != null) {
                bindColumnIndexes(cursor);
                int type = cursor.getInt(appTypeIndex);
                int state = cursor.getInt(appStateIndex);
                int enterpriseId = cursor.getInt(enterpriseIdIndex);
                cursor.close();
                typeState = new int[]{type, state, enterpriseId};
            }
        }
        return typeState;
    }

    public OfficeAssistantInfo getByFingerprint(CoService coService, String fingerprint)
    {
        OfficeAssistantInfo obj = null;
        // 转义单引号
        String sql = "select * from " + TABLE_NAME
                + " where " + COL_FINGERPRINT + " == \'" + String.valueOf(fingerprint).replace("'", "''")+"\'";
        // String.valueOf turns a null fingerprint into text before replace is called, so building
        // the query does not throw on null.
        Cursor cursor = super.rawQuery(sql);
        if (cursor == null)
            return null;
        else
        {
            bindColumnIndexes(cursor);
            if (cursor.moveToFirst())
            obj = readRow(cursor, coService);
            cursor.close();
        }
        return obj;
    }
}
