/*
 * Stores drafts keyed by a hash string in the draft table. saveDraft replaces the whole row for a
 * key, and getDraft and getAllDrafts return each row as a five-element array in column order: hash
 * key, pure text, original text, edit time and content bytes. deleteDraft removes one key,
 * wrapping the delete in a transaction only when the caller asks for it.
 */
package com.norraVik.database;

import android.database.Cursor;

import java.util.ArrayList;

public class DraftDb extends DbTable {
  private static int hashKeyIndex = 0;
  private static int pureTextIndex = 0;
  private static int originalTextIndex = 0;
  private static int editTimeIndex = 0;

  // ----------------------------------------------------------------------------------------------------------------------

  private static final String[] COLUMNS = {
          "hash_key",
          "pure_text",
          "original_text",
          "edit_time",
          "content"
  };

  public DraftDb(CCDatabaseManager connection) {
    super(connection, "draft",
            "create table if not exists draft (" + "hash_key nvarchar(64) primary key, " + "pure_text nvarchar(256), " + "original_text nvarchar(256), " + "edit_time integer, " +
                    "content blob" + ");",
            "replace into draft values (?,?,?,?,?)", 3, "DraftDb");
  }

  // ----------------------------------------------------------------------------------------------------------------------

  public void saveDraft(String hashKey, String pureText, String originalText, int editTime, byte[] dataBuf) {
    this.insertRow(new Object[]{
            hashKey,
            pureText,
            originalText,
            editTime,
            dataBuf
    });
  }

  public Object[] getDraft(String hashkey) {
    // Passing null columns selects every column. Because the where clause matches the primary key,
    // at most one row comes back.
    Cursor c = this.queryWithWhere("draft", null, "hash_key = ?", new String[]{hashkey});
    if (c == null) {
      return null;
    }

    // A non-null cursor has at least one row, so moving to the first row always lands on data.
    c.moveToFirst();

    Object[] array = new Object[]{
            c.getString(c.getColumnIndex("hash_key")),
            c.getString(c.getColumnIndex("pure_text")),
            c.getString(c.getColumnIndex("original_text")),
            c.getInt(c.getColumnIndex("edit_time")),
            c.getBlob(c.getColumnIndex("content"))
    };
    c.close();

    return array;
  }

  public ArrayList<Object[]> getAllDrafts() {
    ArrayList<Object[]> draftList = new ArrayList<Object[]>();

    String cmd = "select * from draft";
    Cursor c = this.rawQuery(cmd);
    if (c == null) {
      return draftList;
    }

    // A returned cursor starts before its first row, so moveToNext visits every row, including the
    // first. A null cursor gives an empty list, not null.
    while (c.moveToNext()) {
      draftList.add(new Object[]{
              c.getString(c.getColumnIndex("hash_key")),
              c.getString(c.getColumnIndex("pure_text")),
              c.getString(c.getColumnIndex("original_text")),
              c.getInt(c.getColumnIndex("edit_time")),
              c.getBlob(c.getColumnIndex("content"))
      });
    }
    c.close();

    return draftList;
  }

  /**
   * The key is bound as a parameter. With isUseTransaction false, the caller is expected to manage
   * the transaction around the call.
   */
  public void deleteDraft(String uniqWindowID, boolean isUseTransaction) {
    String cmd = "delete from draft where hash_key == ?";

    if (isUseTransaction) {
      this.connection.beginTransaction(false);
    }
    this.execWrite(cmd, new Object[]{uniqWindowID});
    if (isUseTransaction) {
      this.connection.endTransaction();
    }
  }
}
