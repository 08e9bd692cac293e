/*
 * Stores a user's enterprise membership records in SQLite and rebuilds them onto a ChatSession.
 * save flattens one MemberEntry2 into a row, and its department map becomes a JSON array string.
 * load selects every row for the session id in enterprise_index order, reuses or creates entries,
 * refills their fields and parses the JSON back. Column positions are static, so all instances
 * share them, and cacheColumnIndices fills them before any read. deleteByUid removes all of a
 * user's rows before a fresh set is saved.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.MemberEntry2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类对企业人员信息表的增加、删除等操作。
 */
public class EnterpriseHumanInfoDao extends DbTable {

	/**
	 * The table name is the simple class name, so renaming the class changes which table is
	 * created and queried.
	 */
	private final static String tableName = EnterpriseHumanInfoDao.class.getSimpleName();

	private static int enterpriseIdIndex = 0;
	private static int enterpriseIndexIndex = 0;
	private static int nameInEnterpriseIndex = 0;
	private static int joinTimeIndex = 0;
	private static int postIdIndex = 0;
	private static int postNameIndex = 0;
	private static int telephoneIndex = 0;
	private static int emailIndex = 0;
	private static int departmentIndex = 0;
	private static int infoIndex = 0;

	private static final String createSql = "create table if not exists " + tableName + " ("
			+ "id nvarchar(256) primary key, " + "uid integer, " + "enterprise_id integer, "
			+ "enterprise_index integer, " + "name_in_enterprise nvarchar(256), " + "join_time integer, "
			+ "post_id integer, " + "post_name nvarchar(256), " + "telephone nvarchar(50), " + "email nvarchar(256), "
			+ "department blob, " + "info blob);";

	private static final String[] columnNames = new String[] { "id", "uid", "enterprise_id", "enterprise_index",
			"name_in_enterprise", "join_time", "post_id", "post_name", "telephone", "email", "department", "info" };

	/**
	 * "replace into" makes a save with an existing id overwrite the old row instead of failing on
	 * the primary key.
	 */
	private static final String insertSql = "replace into " + tableName + " values (?,?,?,?,?,?,?,?,?,?,?,?)";

	public EnterpriseHumanInfoDao(CCDatabaseManager dbOperator) {
		super(dbOperator, tableName, createSql, insertSql, 0, EnterpriseHumanInfoDao.class.getName());
	}

	/**
	 * Positions are read only while the table is not yet initialized, and markInitialized runs on
	 * every call, so after the first cursor the static indices are never refreshed.
	 */
	private void cacheColumnIndices(Cursor cursor) {
		if (this.isInitialized() == false) {
			enterpriseIdIndex = cursor.getColumnIndex("enterprise_id");
			enterpriseIndexIndex = cursor.getColumnIndex("enterprise_index");
			nameInEnterpriseIndex = cursor.getColumnIndex("name_in_enterprise");
			joinTimeIndex = cursor.getColumnIndex("join_time");
			postIdIndex = cursor.getColumnIndex("post_id");
			postNameIndex = cursor.getColumnIndex("post_name");
			telephoneIndex = cursor.getColumnIndex("telephone");
			emailIndex = cursor.getColumnIndex("email");
			departmentIndex = cursor.getColumnIndex("department");
			infoIndex = cursor.getColumnIndex("info");
		}
		this.markInitialized();
	}

	public void deleteForCurrentUser() {
		this.deleteByUid(CoService.getInstance().getMsgKeyHolder().userId);
	}

	public void deleteByUid(int uid) {
		String sql = "delete from " + tableName + " where uid == '" + uid + "'";
		this.execWrite(sql, null);
	}

	public void save(@NonNull MemberEntry2 entry) {
		int uid = entry.getEntryId();
		int enterpriseID = entry.getContactId();
		Object[] params = new Object[11];
		// The primary key joins both ids: uid 42 in enterprise 7 gives "42_7", so a user keeps one
		// row per enterprise and saving again replaces it.
		params[0] = uid + "_" + enterpriseID;
		params[1] = uid;
		params[2] = enterpriseID;
		params[3] = entry.getSlot();
		params[4] = entry.getText();
		params[5] = entry.getState();
		params[6] = entry.getKind();
		params[7] = entry.getTipText();
		params[8] = entry.getSubText();
		params[9] = entry.getHintText();
		params[10] = this.serializeDepartments(entry.getTexts());
		super.insertRow(params);
	}

	public void load(ChatSession session) {
		int uid = session.getId();
		// The list reference is taken before clearEntries, so a row whose enterprise_id is already
		// in it updates that MemberEntry2 instead of a new one.
		HashList<Integer, MemberEntry2> enterpriseList = session.getEntries();
		session.clearEntries();
		Cursor cursor = this.rawQuery("select * from " + tableName + " where uid == " + uid + " order by "
				+ "enterprise_index asc");
		if (cursor != null) {
			this.cacheColumnIndices(cursor);
			MemberEntry2 entry;
			while (cursor.moveToNext()) {
				entry = enterpriseList.get(cursor.getInt(enterpriseIdIndex));
				if (entry == null)
					entry = new MemberEntry2(uid, cursor.getInt(enterpriseIdIndex));
				session.addEntry(entry);
				entry.setSlot(cursor.getInt(enterpriseIndexIndex));
				entry.setText(cursor.getString(nameInEnterpriseIndex));
				entry.setState(cursor.getInt(joinTimeIndex));
				entry.setKind(cursor.getInt(postIdIndex));
				entry.setTipText(cursor.getString(postNameIndex));
				entry.setSubText(cursor.getString(telephoneIndex));
				entry.setHintText(cursor.getString(emailIndex));
				entry.setTexts(this.parseDepartments(cursor.getString(departmentIndex)));
			}
			cursor.close();
			// The old list is cleared only after every row has been matched against it; a null
			// cursor skips this.
			enterpriseList.clear();
		}
	}

	/**
	 * Builds one JSON object per department in the map's index order, so {5:"Sales"} becomes
	 * [{"department_id":5,"department_name":"Sales"}]; on JSONException it logs and returns null.
	 */
	private String serializeDepartments(HashList<Integer, String> departments) {
		String departmentString = null;
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < departments.size(); ++i) {
				JSONObject json = new JSONObject();
				json.put("department_id", departments.keyAt(i));
				json.put("department_name", departments.getAt(i));
				jsonArray.put(i, json);
			}
			departmentString = jsonArray.toString();
		} catch (JSONException e) {
			Logger2.error("personalAccount", "HumanInfoInEnterpriseDB(produceEnterpriseId): " + e.getMessage());
		}
		return departmentString;
	}

	/**
	 * A parse failure is logged at debug level and the pairs read before it are kept, so malformed
	 * text gives a partial or empty map rather than an exception.
	 */
	private HashList<Integer, String> parseDepartments(String departmentString) {
		HashList<Integer, String> ids = new HashList<Integer, String>();
		try {
			JSONArray jsonArray = new JSONArray(departmentString);
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int depId = jsonObject.getInt("department_id");
				String depName = jsonObject.getString("department_name");
				ids.append(depId, depName);
			}
		} catch (JSONException ex) {
			Logger2.debug(tableName, "HumanInfoInEnterpriseDB(getDepartments): " + ex.getMessage());
		}

		return ids;
	}
}
