/*
 * Maps ProfileData objects to a 21-column table named after this class. saveCompany writes one
 * replacing row with the fields in create-statement order, and loadCompanies reads every row back
 * into the objects that CCObjectManager returns for each id, using the same column-to-field
 * pairing in reverse. Column indexes are cached in static fields by bindColumnIndexes before the
 * first row is read.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.ProfileData;
import com.norraVik.objmgr.CCObjectManager;

public class EnterpriseDb extends DbTable {
  /**
   * The simple class name, EnterpriseDb, is used as the table name, while the owner key passed to
   * the constructor is the full class name.
   */
  private static final String TABLE_NAME = EnterpriseDb.class.getSimpleName();
  /**
   * The 21 markers match the 21 columns in CREATE_SQL and COLUMNS, and the values in saveCompany
   * must keep that same order.
   */
  private static final String INSERT_SQL = "replace into " + TABLE_NAME + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  private static int idIndex = 0;
  private static int fullNameIndex = 0;
  private static int simpleNameIndex = 0;
  private static int joinTimeIndex = 0;
  private static int statusIndex = 0;
  private static int logoIndex = 0;
  private static int rootGroupIdIndex = 0;
  private static int creatorIdIndex = 0;
  private static int creatorNameIndex = 0;
  private static int ceoIdIndex = 0;
  private static int ceoNameIndex = 0;
  private static int staffNumIndex = 0;
  private static int telephoneIndex = 0;
  private static int faxIndex = 0;
  private static int emailIndex = 0;
  private static int addressIndex = 0;
  private static int infoIndex = 0;
  private static int isOpenSecurityCodeIndex = 0;
  private static int isOpenWaterMarkIndex = 0;
  private static int waterMarkFlagIndex = 0;
  private static int thirdEncryptSwitchIndex = 0;

  // ----------------------------------------------------------------------------------------------------------------------

  private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME + " (" + "id integer primary key, " + "full_name nvarchar(256), " + "simple_name nvarchar(128), " + "join_time integer, " + "status integer, " + "logo nvarchar(256), " + "root_group_id integer, " + "creator_id integer, " + "creator_name nvarchar(256), " + "ceo_id integer, " + "ceo_name nvarchar(256), " + "staff_num integer, " + "telephone nvarchar(50), " + "fax nvarchar(50), " + "email nvarchar(256), " + "address nvarchar(256), " + "info blob," + "is_open_security_code integer," + "is_open_water_mark integer," + "water_mark_flag integer," + "third_encrypt_switch integer" + ");";

  private static final String[] COLUMNS = {"id", "full_name", "simple_name", "join_time", "status", "logo", "root_group_id", "creator_id", "creator_name", "ceo_id", "ceo_name", "staff_num", "telephone", "fax", "email", "address", "info", "is_open_security_code", "is_open_water_mark", "water_mark_flag", "third_encrypt_switch"};

  public EnterpriseDb(CCDatabaseManager connection) {
    super(connection, TABLE_NAME, CREATE_SQL, INSERT_SQL, 3, EnterpriseDb.class.getName());
  }

  // ----------------------------------------------------------------------------------------------------------------------

  private void bindColumnIndexes(Cursor c) {
    // The indexes are read only when this instance is not yet initialized. Each index is resolved
    // by name, so the order of columns in the cursor does not matter.
    if (!this.isInitialized()) {
      idIndex = c.getColumnIndex("id");
      fullNameIndex = c.getColumnIndex("full_name");
      simpleNameIndex = c.getColumnIndex("simple_name");
      joinTimeIndex = c.getColumnIndex("join_time");
      statusIndex = c.getColumnIndex("status");
      logoIndex = c.getColumnIndex("logo");
      rootGroupIdIndex = c.getColumnIndex("root_group_id");
      creatorIdIndex = c.getColumnIndex("creator_id");
      creatorNameIndex = c.getColumnIndex("creator_name");
      ceoIdIndex = c.getColumnIndex("ceo_id");
      ceoNameIndex = c.getColumnIndex("ceo_name");
      staffNumIndex = c.getColumnIndex("staff_num");
      telephoneIndex = c.getColumnIndex("telephone");
      faxIndex = c.getColumnIndex("fax");
      emailIndex = c.getColumnIndex("email");
      addressIndex = c.getColumnIndex("address");
      infoIndex = c.getColumnIndex("info");
      isOpenSecurityCodeIndex = c.getColumnIndex("is_open_security_code");
      isOpenWaterMarkIndex = c.getColumnIndex("is_open_water_mark");
      waterMarkFlagIndex = c.getColumnIndex("water_mark_flag");
      thirdEncryptSwitchIndex = c.getColumnIndex("third_encrypt_switch");
    }

    this.markInitialized();
  }

  public void deleteCompany(int id) {
    // The int id is concatenated as a quoted literal, and the statement runs inside a
    // beginTransaction(false)/endTransaction pair.
    String cmd = "delete from " + TABLE_NAME + " where id == '" + id + "'";

    this.connection.beginTransaction(false);
    this.execWrite(cmd, null);
    this.connection.endTransaction();
  }

  public void saveCompany(@NonNull ProfileData ed) {
    String sign = ed.getImagePath();
    // A null image path is replaced with an empty string before encoding, so the info blob always
    // holds bytes.
    sign = sign == null ? "" : sign;
    // The booleans are stored inverted, with true written as 0 and false as 1. loadCompanies tests
    // for equals 0, so a selected profile is saved as 0 and read back as selected. The encoded
    // image path is stored as the bytes of a string in the info column.
    super.insertRow(new Object[]{ed.getId(), ed.getName(), ed.getAlias(), ed.getLevel(), ed.getType(), ed.getEmail(), ed.getRank(), ed.getScore(), ed.getRemark(), ed.getAge(), ed.getPhone(), ed.getCount(), ed.getTitle(), ed.getUrl(), ed.getSummary(), ed.getDescription(), StringCodec.encode(sign).getBytes(), ed.isSelected() ? 0 : 1, ed.isLocked() ? 0 : 1, ed.getIndex(), ed.isPinned() ? 0 : 1});
  }

  public void loadCompanies(CCObjectManager objectManager) {
    Cursor c = query(TABLE_NAME, COLUMNS);
    if (c == null) {
      return;
    }

    // Binding happens before moving to the first row, and later calls reuse the static indexes.
    bindColumnIndexes(c);
    c.moveToFirst();
    for (int i = 0; i < c.getCount(); i++) {
      ProfileData ed = objectManager.getEnterpriseInfo(c.getInt(idIndex));

      ed.setName(c.getString(fullNameIndex));
      ed.setAlias(c.getString(simpleNameIndex));
      ed.setLevel(c.getInt(joinTimeIndex));
      ed.setType((byte) c.getInt(statusIndex));
      ed.setEmail(c.getString(logoIndex));
      ed.setRank(c.getInt(rootGroupIdIndex));
      ed.setScore(c.getInt(creatorIdIndex));
      ed.setRemark(c.getString(creatorNameIndex));
      ed.setAge(c.getInt(ceoIdIndex));
      ed.setPhone(c.getString(ceoNameIndex));
      ed.setCount(c.getInt(staffNumIndex));
      ed.setTitle(c.getString(telephoneIndex));
      ed.setSummary(c.getString(emailIndex));
      ed.setDescription(c.getString(addressIndex));
      ed.setUrl(c.getString(faxIndex));

      // The blob is turned back into a string with the platform default charset, matching the
      // plain getBytes call in saveCompany, and is then decoded.
      byte[] buffer = c.getBlob(infoIndex);
      String signStr = new String(buffer);
      ed.setImagePath(StringCodec.decode(signStr));
      // A stored 0 means true for the selected, locked and pinned flags, which undoes the
      // inversion done in saveCompany.
      ed.setSelected(c.getInt(isOpenSecurityCodeIndex) == 0);
      ed.setLocked(c.getInt(isOpenWaterMarkIndex) == 0);
      ed.setIndex(c.getInt(waterMarkFlagIndex));
      ed.setPinned(c.getInt(thirdEncryptSwitchIndex) == 0);
      c.moveToNext();
    }

    c.close();
  }
}
