/*
 * Keeps discussion groups in the disgroup table, in both directions. saveGroup reads a group from
 * CCObjectManager and writes it as one replacing row keyed by id, with the text fields encoded
 * through StringCodec. loadGroups copies every stored row back into the group objects that the
 * object manager returns for each id, decoding the same fields.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objmgr.CCObjectManager;

public class DisGroupDb extends DbTable {
  /**
   * The column indexes are static, so they are shared by all instances. They are filled from the
   * first cursor that an instance which is not yet initialized loads.
   */
  private static int idIndex = 0;
  private static int nameIndex = 0;
  private static int lasttimeIndex = 0;
  private static int lastChatIndex = 0;
  private static int memberListIndex = 0;
  private static int lastSpeakerIdIndex = 0;
  private static int lastSpeakerNameIndex = 0;

  // ----------------------------------------------------------------------------------------------------------------------

  private static final String[] COLUMNS = {
          "id",
          "name",
          "lasttime",
          "last_chat",
          "member_list",
          "last_speaker_id",
          "last_speaker_name"
  };

  public DisGroupDb(CCDatabaseManager connection) {
    super(connection, "disgroup",
            "create table if not exists disgroup (" + "id integer primary key, " + "name nvarchar(256), " + "lasttime integer, " + "last_chat nvarchar(256), " + "member_list blob, " + "last_speaker_id integer, " + "last_speaker_name nvarchar(256) " + ");",
            "replace into disgroup values (?,?,?,?,?,?,?)", 0, DisGroupDb.class.getName());
  }

  // ----------------------------------------------------------------------------------------------------------------------

  public void saveGroup(CCObjectManager objectManager, int groupId) {
    DiscussGroup group = objectManager.getDisGroup(groupId);

    // The order must follow the create statement. The draft text goes into the name column and the
    // extra data into member_list, and the draft text and last chat are encoded while the speaker
    // name is stored as it is.
    super.insertRow(new Object[]{
            group.getId(),
            StringCodec.encode(group.getDraftText()),
            group.getLasttime(), StringCodec.encode(group.getLastChat()),
            group.getExtraData(),
            group.getLastSpeakerId(),
            group.getLastSpeakerName()
    });
  }

  public void loadGroups(CCObjectManager objectManager) {
    // A null cursor covers both an empty table and a failed query, and in either case nothing is
    // loaded.
    Cursor c = query("disgroup", COLUMNS);
    if (c == null) {
      return;
    }

    c.moveToFirst();
    if (!isInitialized()) {
      idIndex = c.getColumnIndex("id");
      nameIndex = c.getColumnIndex("name");
      lasttimeIndex = c.getColumnIndex("lasttime");
      lastChatIndex = c.getColumnIndex("last_chat");
      memberListIndex = c.getColumnIndex("member_list");
      lastSpeakerIdIndex = c.getColumnIndex("last_speaker_id");
      lastSpeakerNameIndex = c.getColumnIndex("last_speaker_name");

      markInitialized();
    }

    // The loop runs getCount times from the first row, and the index lookup above has already put
    // the cursor on that row.
    for (int i = 0; i < c.getCount(); i++) {
      DiscussGroup disGroup = objectManager.getDisGroup(c.getInt(idIndex));
      disGroup.setDraftText(StringCodec.decode(c.getString(nameIndex)));   // 将真实的内容传递给业务层(在存是已经被编码了)
      disGroup.setLasttime(c.getInt(lasttimeIndex));
      disGroup.setLastChat(StringCodec.decode(c.getString(lastChatIndex)));   // 将真实的内容传递给业务层(在存是已经被编码了)
      disGroup.setLastSpeakerId(c.getInt(lastSpeakerIdIndex));
      disGroup.setLastSpeakerName(c.getString(lastSpeakerNameIndex));

      c.moveToNext();
    }

    c.close();
  }

  /**
   * Builds the delete statement from the int id, so execWrite runs it without bound values, inside
   * a beginTransaction(false)/endTransaction pair.
   */
  public void deleteGroup(int id) {
    String cmd = "delete from disgroup where id == " + id;

    this.connection.beginTransaction(false);
    this.execWrite(cmd, null);
    this.connection.endTransaction();
  }

  public void deleteAllGroups() {
    // Unlike deleteGroup, this passes true to beginTransaction.
    this.connection.beginTransaction(true);

    String cmd = "delete from disgroup";
    this.execWrite(cmd, null);

    this.connection.endTransaction();
  }
}
