/*
 * Tracks images being sent in the "msg_sending_image" table, one row per chat message fingerprint.
 * Each row holds local, original and thumbnail paths, an original-photo flag and a hash key. save
 * replaces the row for a message, and the delete methods remove rows by fingerprint or hash key
 * inside a transaction. findByFingerprint and loadAll turn rows into LocalAttachInfo objects
 * through readImages, which caches column positions on first use.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.objects.other.LocalAttachInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 对发送中图片表进行查询、增加等操作。
 */
public class ImageSendingDao extends DbTable {
	private static String tableName = "msg_sending_image";
	private static int fingerprintIndex = 0;
	private static int localPathIndex = 0;
	private static int originalNameIndex = 0;
	private static int thumImagePathIndex = 0;
	private static int isUploadOriginalPhotoIndex = 0;
	private static int hashKeyIndex = 0;

	private String createSql = "create table if not exists " + tableName + " (" + "fingerprint nvarchar(36) primary key , "
			+ "local_path nvarchar(100), " + "original_name nvarchar(100) , " + "thum_image_path nvarchar(100) , "
			+ "is_upload_original_photo integer , " + "hash_key  nvarchar(100) );";
	private static final String[] columnNames = new String[] { "fingerprint", "local_path", "original_name", "thum_image_path",
			"is_upload_original_photo", "hash_key", };
	private static String insertSql = "replace into " + tableName + " values (?,?,?,?,?,?)";

	public ImageSendingDao(CCDatabaseManager dbOperator) {
		// createSql is an instance field, and Java forbids referencing one in an explicit
		// super(...) call, so init runs here after field initializers have set it.
		this.init(dbOperator, tableName, createSql, insertSql, 0, ImageSendingDao.class.getName());
	}

	public void save(ChatMsg chatMsg, String localPath, String originalName, String thumImagePath, int isUploadOriginalPhoto,
					 String hashKey) {
		Object[] params = new Object[columnNames.length];
		params[0] = chatMsg.getFingerprint();
		params[1] = localPath;
		params[2] = originalName;
		params[3] = thumImagePath;
		params[4] = isUploadOriginalPhoto;
		params[5] = hashKey;

		super.insertRow(params);
	}

	public void deleteByFingerprint(String fingerprint) {
		String sql = "delete from " + tableName + " where fingerprint == '" + escape(fingerprint) + "'";
		this.connection.beginTransaction(false);
		this.execWrite(sql, null);
		this.connection.endTransaction();
	}

	public void deleteByHashKey(String hashKey) {
		String sql = "delete from " + tableName + " where hash_key == '" + escape(hashKey) + "'";
		this.connection.beginTransaction(false);
		this.execWrite(sql, null);
		this.connection.endTransaction();
	}

	// 转义单引号，避免拼接 SQL 时被注入
	private static String escape(String value) {
		// Doubles each single quote, so a'b becomes a''b; String.valueOf turns null into the text
		// "null", so a null key matches only that literal.
		return String.valueOf(value).replace("'", "''");
	}

	private List<LocalAttachInfo> readImages(CoService context, Cursor cursor) {
		// Moves to the first row before reading; with an empty cursor getCount is 0 and an empty
		// list is returned.
		cursor.moveToFirst();
		this.cacheColumnIndices(cursor);
		List<LocalAttachInfo> localAttachInfos = new LinkedList<LocalAttachInfo>();

		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			String fingerprint = cursor.getString(fingerprintIndex);
			String localPath = cursor.getString(localPathIndex);
			String originalName = cursor.getString(originalNameIndex);
			String thumImagePath = cursor.getString(thumImagePathIndex);
			int isUploadOriginalPhoto = cursor.getInt(isUploadOriginalPhotoIndex);
			String hashKey = cursor.getString(hashKeyIndex);

			LocalAttachInfo info = new LocalAttachInfo(context);
			info.setPath(localPath);
			info.setOriName(originalName);
			info.setThumbPath(thumImagePath);
			// Only a stored 1 sets the original flag; any other value reads as false.
			info.setOri((isUploadOriginalPhoto == 1) ? true : false);
			info.setHashKey(hashKey);
			info.setFingerprint(fingerprint);
			localAttachInfos.add(info);
			cursor.moveToNext();
		}

		return localAttachInfos;
	}

	public LocalAttachInfo findByFingerprint(CoService context, String fingerprint) {
		LocalAttachInfo info = null;
		Cursor cursor = this.rawQuery("select * from " + tableName + " where fingerprint == '" + escape(fingerprint) + "'");
		if (cursor != null) {
			List<LocalAttachInfo> localAttachInfos = this.readImages(context, cursor);
			cursor.close();
			// Returns the first matching row, or null when the cursor is null or has no rows.
			if (localAttachInfos != null && localAttachInfos.size() != 0) {
				info = localAttachInfos.get(0);
			}
		}
		return info;
	}

	private void cacheColumnIndices(Cursor cursor) {
		if (this.isInitialized() == false) {
			fingerprintIndex = cursor.getColumnIndex("fingerprint");
			localPathIndex = cursor.getColumnIndex("local_path");
			originalNameIndex = cursor.getColumnIndex("original_name");
			thumImagePathIndex = cursor.getColumnIndex("thum_image_path");
			isUploadOriginalPhotoIndex = cursor.getColumnIndex("is_upload_original_photo");
			hashKeyIndex = cursor.getColumnIndex("hash_key");
			this.markInitialized();
		}
	}

	public List<LocalAttachInfo> loadAll(CoService context) {
		// The list starts empty, so a null cursor yields an empty result rather than null.
		List<LocalAttachInfo> localAttachInfos = new LinkedList<LocalAttachInfo>();
		Cursor cursor = this.query(tableName, columnNames);
		if (cursor != null) {
			localAttachInfos = this.readImages(context, cursor);
			cursor.close();
		}
		return localAttachInfos;
	}
}
