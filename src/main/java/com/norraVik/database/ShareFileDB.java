/*
 * Stores a name and size for each share code in the share_file table and looks one up by code.
 * insert goes through the replace statement, so inserting the same code again overwrites the
 * earlier row. queryByCode reads a row back as code, name and size, or returns null when there is
 * no cursor or no row.
 */
package com.norraVik.database;

import android.database.Cursor;

public class ShareFileDB extends DbTable {
    private static int codeIndex = 0;
    private static int nameIndex = 0;
    private static int sizeIndex = 0;

    private static final String[] columnNames = {"code", "name", "size"};

    public ShareFileDB(CCDatabaseManager ccDatabaseManager) {
        super(ccDatabaseManager, "share_file", "create table if not exists share_file (code nvarchar(20) primary key, name nvarchar(256), size nvarchar(30) );", "replace into share_file values (?,?,?)", 0, ShareFileDB.class.getName());
    }

    public void insert(String code, String name, String size) {
        super.insertRow(new Object[]{code, name, size});
    }

    public String[] queryByCode(String code){

        // Single quotes in the code are doubled so it stays inside the SQL literal; a null code is
        // matched as the text "null".
        Cursor cursor = super.rawQuery("select * from share_file where code == '" + String.valueOf(code).replace("'", "''") + "'");
        if (cursor == null)
            return null;

        initColumnIndices(cursor);
        if (!cursor.moveToFirst()) {
            // No brief stored for this code yet.
            cursor.close();
            return null;
        }

        String fileCode = cursor.getString(codeIndex);
        String fileName = cursor.getString(nameIndex);
        // The size column is text, so the size comes back as the stored string.
        String fileSize = cursor.getString(sizeIndex);

        cursor.close();
        return new String[] {fileCode, fileName, fileSize};
    }

    private void initColumnIndices(Cursor cursor) {
        if (!isInitialized()) {
            codeIndex = cursor.getColumnIndex("code");
            nameIndex = cursor.getColumnIndex("name");
            sizeIndex = cursor.getColumnIndex("size");

            markInitialized();
        }
    }
}
