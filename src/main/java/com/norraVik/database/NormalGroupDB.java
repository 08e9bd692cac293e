/*
 * Saves and restores GroupInfo3 records in the normalgroup table, one row per group id.
 * insertGroup fetches the group from CCObjectManager and writes its fields by position. loadGroups
 * reads every row back into the group objects from getNorGroup and adds each one to the recent
 * list chosen by its source id. The delete methods remove rows by id or clear the table, and two
 * booleans are packed into the private_chat_mode column by buildFlags and unpacked by applyFlags.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringCodec;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;

import java.util.List;

public class NormalGroupDB extends DbTable {
    private static String CREATE_TABLE;
    private static String REPLACE_ITEM;
    private static int VERSION = 2;
    /**
     * Static column indexes shared across instances. loadGroups resolves them by name on its first
     * cursor and then marks the table initialized.
     */
    private static int idColumn = 0;
    private static int nameColumn = 0;
    private static int lasttimeColumn = 0;
    private static int noteColumn = 0;
    private static int lastChatColumn = 0;
    private static int memberListColumn = 0;
    private static int lastSpeakerIdColumn = 0;
    private static int lastSpeakerNameColumn = 0;
    private static int enterpriseIdColumn = 0;
    private static int privateChatModeColumn = 0;
    private static int waterMarkColumn = 0;
    private static final String[] COLUMNS = new String[]{"id", "name", "lasttime", "note", "last_chat", "member_list", "last_speaker_id", "last_speaker_name", "enterprise_id", "private_chat_mode", "water_mark"};

    static {
        CREATE_TABLE = "create table if not exists normalgroup (id integer primary key, name nvarchar(256), lasttime integer, note nvarchar(256), last_chat nvarchar(256), member_list blob, last_speaker_id integer, last_speaker_name nvarchar(256), enterprise_id integer, private_chat_mode integer ,water_mark integer );";
        REPLACE_ITEM = "replace into normalgroup values (?,?,?,?,?,?,?,?,?,?,?)";
    }

    public NormalGroupDB(CCDatabaseManager databaseMgr) {
        super(databaseMgr, "normalgroup", CREATE_TABLE, REPLACE_ITEM, VERSION, NormalGroupDB.class.getName());
    }

    public void insertGroup(CCObjectManager destObj, int gid) {
        GroupInfo3 norGroup = destObj.getNorGroup(gid);
        // Values follow the column order of CREATE_TABLE, so each column gets the value at its
        // position: name holds the encoded draft text, note the nick in group, member_list the
        // avatar, enterprise_id the source id, private_chat_mode the packed flags and water_mark
        // the group id. Only the draft text and the last chat pass through StringCodec.encode, so
        // loadGroups decodes exactly those two.
        super.insertRow(new Object[]{norGroup.getId(), StringCodec.encode(norGroup.getDraftText()), norGroup.getLasttime(), norGroup.getNickInGroup(), StringCodec.encode(norGroup.getLastChat())
                , norGroup.getAvatar(), norGroup.getLastSpeakerId(), norGroup.getLastSpeakerName(), norGroup.getSourceId()
                , this.buildFlags(norGroup), norGroup.getGroupId()});
    }

    public void loadGroups(CCObjectManager destObj) {
        Logger2.debug("NorDB readAll start");
        // A null cursor is only logged, and nothing is loaded.
        Cursor cursor = this.query("normalgroup", COLUMNS);
        if (cursor == null) {
            Logger2.debug("NormalDB readAll _cursor is null ");
        } else {
            Logger2.debug("NorDB readAll count= " + cursor.getCount());
            cursor.moveToFirst();
            // The index lookup happens once, after moveToFirst and before the row loop.
            if (!this.isInitialized()) {
                idColumn = cursor.getColumnIndex("id");
                nameColumn = cursor.getColumnIndex("name");
                lasttimeColumn = cursor.getColumnIndex("lasttime");
                noteColumn = cursor.getColumnIndex("note");
                lastChatColumn = cursor.getColumnIndex("last_chat");
                memberListColumn = cursor.getColumnIndex("member_list");
                lastSpeakerIdColumn = cursor.getColumnIndex("last_speaker_id");
                lastSpeakerNameColumn = cursor.getColumnIndex("last_speaker_name");
                enterpriseIdColumn = cursor.getColumnIndex("enterprise_id");
                privateChatModeColumn = cursor.getColumnIndex("private_chat_mode");
                waterMarkColumn = cursor.getColumnIndex("water_mark");
                this.markInitialized();
            }

            // Reads exactly getCount rows. Each id selects a group object through getNorGroup, and
            // the row's fields overwrite it.
            for (int i = 0; i < cursor.getCount(); ++i) {
                int id = cursor.getInt(idColumn);
                GroupInfo3 norGroup = destObj.getNorGroup(id);
                String name = cursor.getString(nameColumn);
                norGroup.setDraftText(StringCodec.decode(name));
                int lasttime = cursor.getInt(lasttimeColumn);
                norGroup.setLasttime(lasttime);
                String note = cursor.getString(noteColumn);
                norGroup.setNickInGroup(note);
                String lastChat = cursor.getString(lastChatColumn);
                norGroup.setLastChat(StringCodec.decode(lastChat));
                int lastSpeakerId = cursor.getInt(lastSpeakerIdColumn);
                norGroup.setLastSpeakerId(lastSpeakerId);
                String lastSpeakerName = cursor.getString(lastSpeakerNameColumn);
                norGroup.setLastSpeakerName(lastSpeakerName);
                int enterpriseId = cursor.getInt(enterpriseIdColumn);
                norGroup.setSourceId(enterpriseId);
                // The packed value is split back into visibility and private-chat permission by
                // applyFlags.
                int flags = cursor.getInt(privateChatModeColumn);
                this.applyFlags(norGroup, flags);
                int waterMark = cursor.getInt(waterMarkColumn);
                norGroup.setGroupId(waterMark);
                // Must run after setSourceId, because the recent list the group joins is chosen by
                // the source id just read from enterprise_id.
                destObj.getRecent(norGroup.getSourceId()).addMember(norGroup);
                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    public void deleteGroup(int gid) {
        Logger2.debug("norDB delete gid = " + gid);
        // The integer id is concatenated into the SQL. An id with no matching row changes nothing.
        String sql_delete = "delete from normalgroup where id == " + gid;
        this.connection.beginTransaction(false);
        this.execWrite(sql_delete, null);
        this.connection.endTransaction();
    }

    public void deleteGroups(List<Integer> delGids) {
        Logger2.debug("norDB delete gids = " + delGids);
        // One transaction covers every delete in the list.
        this.connection.beginTransaction(false);

        for (int delGid : delGids) {
            String sql_delete = "delete from normalgroup where id == " + delGid;
            this.execWrite(sql_delete, null);
        }

        this.connection.endTransaction();
    }

    public void deleteAllGroups() {
        String del = "delete from normalgroup";
        // Clears the whole table with one statement.
        this.connection.beginTransaction(true);
        this.execWrite(del, null);
        this.connection.endTransaction();
    }

    // Bit 1: group hidden, bit 4: private chat mode.
    private int buildFlags(GroupInfo3 norGroup) {
        int ret = 0;
        ret |= norGroup.isVisible() ? 0 : 1;
        // For example, a hidden group that allows private chat packs to 1 | 4 = 5.
        ret |= norGroup.isAllowPrivateChat() ? 4 : 0;
        return ret;
    }

    /**
     * Bit 1 is read back as visibility, where a clear bit means visible. Bit 4 is applied through
     * setAllowPrivateChat, and any other bits are ignored.
     */
    private void applyFlags(GroupInfo3 norGroup, int flags) {
        norGroup.setVisible((flags & 1) == 0);
        // Reading 5 back gives visible false with private chat allowed, and 0 gives a visible
        // group without it.
        norGroup.setAllowPrivateChat((flags & 4) != 0);
    }
}
