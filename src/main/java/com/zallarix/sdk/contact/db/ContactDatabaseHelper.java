/*
 * Owns the SQLite file contacts.db at schema version 1 and builds its schema when the file is
 * first created. The schema chains three tables: users rows own contacts rows through u_id, and
 * contacts rows own detail rows in data through contact_id. Two triggers keep data rows tied to
 * their contact and turn a soft delete into a real one for rows whose service_id is 0. Indexes are
 * created on the id, owner, service_id and kind columns.
 */
package com.zallarix.sdk.contact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 通讯录数据库
 */
public class ContactDatabaseHelper extends SQLiteOpenHelper {
    private static ContactDatabaseHelper instance;

    /**
     * Lazily creates one helper for the process; later calls return that same instance whatever
     * context they pass.
     */
    public static ContactDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDatabaseHelper(context, "contacts.db", 1);
        }
        return instance;
    }

    private ContactDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();

        s.append("CREATE TABLE IF NOT EXISTS users(");
        s.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        s.append("userId").append(" TEXT NOT NULL");
        s.append(");");
        db.execSQL(s.toString());

        // The builder is reused for each statement, so it is cleared before the next one is
        // appended.
        s.setLength(0);
        // Numeric columns default to 0 and sort_key1 defaults to '_'. An insert that omits them,
        // as ContactValues does for a zero local or service id, therefore still satisfies NOT
        // NULL.
        s.append("CREATE TABLE IF NOT EXISTS ").append("contacts").append("(");
        s.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        s.append("u_id").append(" INTEGER REFERENCES users(_id),");
        s.append("local_id").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("service_id").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("display_name").append(" TEXT,");
        s.append("sort_key1").append(" TEXT NOT NULL DEFAULT '_',");
        s.append("sort_key2").append(" TEXT,");
        s.append("photo_id").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("deleted").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("sync1").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("sync2").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("sync3").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("sync4").append(" INTEGER NOT NULL DEFAULT 0,");
        s.append("last_update_time").append(" INTEGER NOT NULL DEFAULT 0");
        s.append(");");
        db.execSQL(s.toString());

        s.setLength(0);
        // One table holds every detail kind: mimetype_id says which kind a row is, and data1 to
        // data5 hold its fields in that kind's own order.
        s.append("CREATE TABLE IF NOT EXISTS ").append("data").append("(");
        s.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        s.append("contact_id").append(" INTEGER REFERENCES contacts(_id),");
        s.append("mimetype_id").append(" INTEGER NOT NULL,");
        s.append("data1").append(" TEXT,");
        s.append("data2").append(" TEXT,");
        s.append("data3").append(" TEXT,");
        s.append("data4").append(" TEXT,");
        s.append("data5").append(" TEXT,");
        s.append("extra1").append(" TEXT,");
        s.append("extra2").append(" TEXT,");
        s.append("sync").append(" INTEGER NOT NULL DEFAULT 0");
        s.append(");");
        db.execSQL(s.toString());

        // Dropping first lets the CREATE TRIGGER succeed even if a trigger of that name already
        // exists.
        db.execSQL("DROP TRIGGER IF EXISTS contacts_deleted;");
        s.setLength(0);
        // Removing a contact first removes its data rows, so no detail is left pointing at a
        // missing contact_id.
        s.append("CREATE TRIGGER ").append("contacts_deleted").append(" BEFORE DELETE ON contacts");
        s.append(" BEGIN");
        s.append("    DELETE FROM ").append("data");
        s.append("     WHERE ").append("contact_id").append("=OLD._id;");
        s.append(" END");
        db.execSQL(s.toString());
        db.execSQL("DROP TRIGGER IF EXISTS contacts_marked_deleted;");
        s.setLength(0);
        // After any update of a contact, the row is deleted if it now has service_id 0 and deleted
        // 1. Example: setting deleted to 1 on a row whose service_id is 0 removes the row, and the
        // delete trigger above then removes its data rows. With service_id 5 the row stays and is
        // only flagged.
        s.append("CREATE TRIGGER ").append("contacts_marked_deleted").append(" AFTER UPDATE ON contacts");
        s.append(" BEGIN");
        s.append("    DELETE FROM ").append("contacts");
        s.append("     WHERE ").append(BaseColumns._ID).append("=OLD._id");
        s.append("     AND NEW.").append("service_id").append("=0");
        s.append("     AND NEW.").append("deleted").append("=1;");
        s.append(" END");
        db.execSQL(s.toString());

        db.execSQL("CREATE INDEX contacts_id_index ON contacts (_id);");
        db.execSQL("CREATE INDEX contacts_u_id_index ON contacts (u_id);");
        db.execSQL("CREATE INDEX contacts_service_id_index ON contacts (service_id);");
        db.execSQL("CREATE INDEX data_id_index ON data (_id);");
        db.execSQL("CREATE INDEX data_contact_id_index ON data (contact_id);");
        db.execSQL("CREATE INDEX data_mimetype_id__index ON data (mimetype_id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
