/*
 * Stores chat image records in one table per chat, named "img_" followed by the constructor's
 * integer, e.g. "img_42". Rows are written with a replace keyed by image_id; reads either take one
 * row matching name and time and then delete it, or list rows newest first by chat sequence and
 * picture index. Every read builds its ChatImage through readImage, which passes the stored URL
 * through UrlEncoder.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.norraVik.misc.UrlEncoder;
import com.norraVik.objects.ChatImage;

import java.util.ArrayList;

public class ChatImageTable extends DbTable {

	private String tableName = "img_";

	public ChatImageTable(CCDatabaseManager ownerMgr, int hashKey) {
		this.tableName += hashKey;

		String createCmd = "create table if not exists "
				+ this.tableName
				+ " (image_id nvarchar(128) primary key, "
				+ "image_name nvarchar(128), "
				+ "image_time integer, "
				+ "image_url nvarchar(128), "
				+ "image_chat_seq integer, "
				+ "image_pic_idx integer, "
				+ "image_uid integer"
				+ ");";
		String updateCmd = "replace into " + this.tableName + " values(?,?,?,?,?,?,?)";

		// init is used instead of a super call because the table name and SQL depend on the chat
		// id; schema version 1.
		this.init(ownerMgr, this.tableName, createCmd, updateCmd, 1, ChatImageTable.class.getName());
	}

	/**
	 * Values follow the column order: image_id from getIndex, then name, time, url, chat seq,
	 * image_pic_idx from getPicIdx, and uid.
	 */
	public void saveImage(ChatImage image) {
		this.insertRow(
				new Object[] {
						image.getIndex(), image.getName(), image.getTime(), image.getUrl(),
						image.getChatSeq(), image.getPicIdx(), image.getUid()
				}
		);
	}

	/**
	 * A one-time fetch: the first row matching name and time is read, then deleted by its
	 * image_id. Returns null when rawQuery gives no cursor or no row matches.
	 */
	public ChatImage getImage(String imageName, int imageTime) {
		ChatImage chatImage = null;

		// 单引号转义，防止图片名破坏SQL语句
		String safeName = String.valueOf(imageName).replace("'", "''");
		// String.valueOf turns a null name into "null"; a name such as it's becomes it''s, so the
		// quoted literal stays intact.
		Cursor table = this.rawQuery("select * from " + this.tableName + " where image_name == '" + safeName + "' and image_time == " + imageTime);
		if (table != null) {
			// The cursor is closed before returning null on no match, so it is not left open.
			if (!table.moveToFirst()) {
				table.close();
				return null;
			}
			chatImage = this.readImage(table);
			table.close();

			String deleteCmd = "delete from " + this.tableName + " where image_id == " + chatImage.getIndex();
			this.connection.beginTransaction(false);
			this.execWrite(deleteCmd, null);
			this.connection.endTransaction();
		}

		return chatImage;
	}

	@NonNull
	private ChatImage readImage(Cursor table) {
		// Columns are looked up by name on each call, so any select * cursor positioned on a row
		// works; image_pic_idx becomes the index argument of ChatImage.
		ChatImage chatImage;String name = table.getString(table.getColumnIndex("image_name"));
		int time = table.getInt(table.getColumnIndex("image_time"));
		String url = table.getString(table.getColumnIndex("image_url"));
		int seq = table.getInt(table.getColumnIndex("image_chat_seq"));
		int index = table.getInt(table.getColumnIndex("image_pic_idx"));
		int uid = table.getInt(table.getColumnIndex("image_uid"));
		chatImage = new ChatImage(seq, name, UrlEncoder.encodeUrl(url), time, index, uid);
		return chatImage;
	}

	/**
	 * The cursor starts before the first row, so moveToNext visits every row; an empty table or a
	 * null cursor both give an empty list, never null.
	 */
	private ArrayList<ChatImage> queryImages(String sqlStr) {
		ArrayList<ChatImage> images = new ArrayList<ChatImage>();

		Cursor table = this.rawQuery(sqlStr);
		if (table != null) {
			while (table.moveToNext()) {
				images.add(this.readImage(table));
			}
			table.close();
		}

		return images;
	}

	public ArrayList<ChatImage> getAllImages() {
		return this.queryImages("select * from " + this.tableName + " order by image_chat_seq desc,image_pic_idx desc");
	}

	public ArrayList<ChatImage> getRecentImages(int count) {
		// count goes into LIMIT unchecked; in SQLite a negative limit means no upper bound.
		return this.queryImages("select * from " + this.tableName + " order by image_chat_seq desc,image_pic_idx desc limit " + count);
	}

}
