/*
 * Persists friend records to the "friend" table and loads them back into the object manager. save
 * writes one row from the FriendEntry for an id, passing some text fields through StringCodec,
 * then replaces that friend's enterprise rows in the share table. load walks every row, fills the
 * FriendEntry objects, loads their enterprise rows and collects friend ids per group. Each group
 * gets its list only after the cursor is closed. Column positions are cached once in static fields
 * shared across instances.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.HashList;
import com.norraVik.misc.StringCodec;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objects.MemberEntry2;

import java.util.LinkedList;
import java.util.List;

public class FriendDao extends DbTable {
	private static int idIndex = 0;
	private static int nameIndex = 0;
	private static int lasttimeIndex = 0;
	private static int emailIndex = 0;
	private static int digidIndex = 0;
	private static int signatureIndex = 0;
	private static int defaultheadIndex = 0;
	private static int selfheadurlIndex = 0;
	private static int friendSpIdIndex = 0;
	private static int lastChatIndex = 0;
	private static int remarkIndex = 0;
	private static int isServiceAccountIndex = 0;
	private static int serviceAccountFlagIndex = 0;
	private static int phoneNumberIndex = 0;
	private static int sourceIndex = 0;// 好友来源

	private static final String[] columnNames = new String[] { "id", "name", "lasttime", "email", "digid", "signature", "defaulthead",
			"selfheadurl", "friend_sp_id", "last_chat", "remark", "is_service_account", "service_account_flag", "phone_number", "source", };

	private static final String createSql = "create table if not exists "
			+ "friend ("
			+ "id integer primary key, "
			+ "name nvarchar(256), "
			+ "lasttime integer, "
			+ "email nvarchar(128), "
			+ "digid nvarchar(64), "
			+ "signature nvarchar(256), "
			+ "defaulthead nvarchar(256), "
			+ "selfheadurl nvarchar(256), "
			+ "friend_sp_id integer, "
			+ "last_chat nvarchar(256), "
			+ "remark nvarchar(256), "
			+ "is_service_account integer, "
			+ "service_account_flag integer, "
			+ "phone_number nvarchar(64), "
			+ "source integer "
			+ ");";
	private static final String insertSql = "replace into friend values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public FriendDao(CCDatabaseManager uc) {
		super(uc, "friend", createSql, insertSql, 4, FriendDao.class.getName());
	}

	public void save(CCObjectManager m, int userID) {
		FriendEntry user = m.getUser(userID);
		// The array length follows columnNames, so all 15 slots must be filled in the same order
		// as the table's columns.
		Object[] params = new Object[columnNames.length];
		params[0] = user.getId();
		// The encoded draft text is kept in the name column, and load decodes it with
		// StringCodec.decode.
		params[1] = StringCodec.encode(user.getDraftText());
		params[2] = user.getLasttime();
		params[3] = user.getAlias();
		params[4] = user.getDigid();
		params[5] = StringCodec.encode(user.getSubject());
		params[6] = user.getDefaultHead();
		params[7] = user.getImagePath();
		params[8] = user.getGroupId();
		params[9] = StringCodec.encode(user.getLastChat());
		params[10] = user.getRemarkText();
		// Stored as 1 or 0; load treats only 1 as a service account.
		params[11] = (user.isServiceAccount()) ? 1 : 0;
		params[12] = user.getSourceType();
		params[13] = user.getPhoneNumber();
		params[14] = user.getSource();

		super.insertRow(params);

		// The friend's old enterprise rows are deleted first so entries dropped from the list do
		// not survive; each remaining entry is then saved again.
		this.connection.getShareTable().deleteByUid(userID);
		for (MemberEntry2 entry : user.getEntryList()) {
			this.connection.getShareTable().save(entry);
		}

	}

	public void load(CCObjectManager m) {
		HashList<Integer, List<Integer>> friendSpUserList = new HashList<Integer, List<Integer>>();

		Cursor cursor = this.query("friend", columnNames);
		if (cursor != null) {
			if (!this.isInitialized()) {
				idIndex = cursor.getColumnIndex("id");
				nameIndex = cursor.getColumnIndex("name");
				lasttimeIndex = cursor.getColumnIndex("lasttime");
				emailIndex = cursor.getColumnIndex("email");
				digidIndex = cursor.getColumnIndex("digid");
				signatureIndex = cursor.getColumnIndex("signature");
				defaultheadIndex = cursor.getColumnIndex("defaulthead");
				selfheadurlIndex = cursor.getColumnIndex("selfheadurl");
				friendSpIdIndex = cursor.getColumnIndex("friend_sp_id");
				lastChatIndex = cursor.getColumnIndex("last_chat");
				remarkIndex = cursor.getColumnIndex("remark");
				isServiceAccountIndex = cursor.getColumnIndex("is_service_account");
				serviceAccountFlagIndex = cursor.getColumnIndex("service_account_flag");
				phoneNumberIndex = cursor.getColumnIndex("phone_number");
				sourceIndex = cursor.getColumnIndex("source");
				this.markInitialized();
			}

			// moveToFirst plus a loop bounded by getCount visits each row once, and an empty table
			// skips the loop.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); ++i) {
				FriendEntry user = m.getUser(cursor.getInt(idIndex));
				user.setDraftText(StringCodec.decode(cursor.getString(nameIndex)));
				user.setLasttime(cursor.getInt(lasttimeIndex));
				user.setAlias(cursor.getString(emailIndex));
				user.setDigid(cursor.getString(digidIndex));
				user.setSubject(StringCodec.decode(cursor.getString(signatureIndex)));
				user.setDefaultHead(cursor.getString(defaultheadIndex));
				user.setImagePath(cursor.getString(selfheadurlIndex));
				user.setGroupId(cursor.getInt(friendSpIdIndex));
				user.setLastChat(StringCodec.decode(cursor.getString(lastChatIndex)));
				user.setThumbnailName(cursor.getString(remarkIndex));
				user.setServiceAccount(cursor.getInt(isServiceAccountIndex) == 1);
				user.setSourceType(cursor.getInt(serviceAccountFlagIndex));
				user.setPhoneNumber(cursor.getString(phoneNumberIndex));
				// The int is narrowed to a byte, so a stored 200 would load as -56.
				user.setSource((byte) cursor.getInt(sourceIndex));
				// 加载好友的企业信息
				this.connection.getShareTable().load(user);
				// Advancing here is harmless because the rest of the iteration uses only the user
				// object.
				cursor.moveToNext();

				int groupID = user.getGroupId();
				// Only groups the object manager already knows are collected; friends 10 and 11 in
				// group 3 build the map entry {3: [10, 11]}.
				if (m.hasFriendSp(groupID)) {
					List<Integer> userList = friendSpUserList.get(groupID);
					if (userList == null) {
						userList = new LinkedList<Integer>();
						friendSpUserList.append(groupID, userList);
					}
					userList.add(user.getId());
				}
			}
			cursor.close();
			// Each collected group then receives its whole id list in one loadFriends call, so
			// group 3 gets [10, 11].
			for (int i = 0; i < friendSpUserList.size(); ++i) {
				FriendList fp = m.getFriendSp(friendSpUserList.keyAt(i));
				fp.loadFriends(friendSpUserList.getAt(i));
			}
		}
	}
}
