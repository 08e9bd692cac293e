/*
 * Stores a user profile in the user table, keyed by user ID. replace gets the User for a uid from
 * CCObjectManager and writes ten columns, passing name and signature through StringCodec.encode.
 * readUser takes the first row, gets the User with that row's ID from the manager, and sets each
 * field on it, decoding name and signature.
 */
package com.norraVik.db;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.User;
import com.norraVik.objmgr.CCObjectManager;

public class UserDB extends DBbase
{
	private static final String TABLE_NAME = "user";

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String EMAIL = "email";
	private static final String DIGID = "digid";
	private static final String SIG = "signature";
	private static final String DEF_ICON = "def_icon";
	private static final String SEL_ICON_URL = "sel_icon_url";
	private static final String USER_TYPE = "user_type";
	private static final String LASTTIME = "lasttime";
	private static final String CARD_COLOR = "card_color";

	/**
	 * The ten placeholders bind by position, so they follow the column order of the create
	 * statement.
	 */
	private static final String INSERT_CMD = "replace into " + TABLE_NAME + " values (?,?,?,?,?,?,?,?,?,?)";

	private static final String[] ALL_KEYS = { ID, NAME, EMAIL, DIGID, SIG, DEF_ICON, SEL_ICON_URL,
		USER_TYPE, LASTTIME, CARD_COLOR };

	private static final String CREATE_TABLE_CMD = "create table if not exists " + TABLE_NAME +
			" (" + ID + " integer primary key, " +
			NAME + " nvarchar(48), " +
			EMAIL + " nvarchar(48), " +
			DIGID + " nvarchar(48), " +
			SIG + " nvarchar(48), " +
			DEF_ICON + " nvarchar(48), " +
			SEL_ICON_URL + " nvarchar(144), " +
			USER_TYPE + " integer, " +
			LASTTIME + " integer, " +
			CARD_COLOR + " integer );";

	public UserDB(CCDatabaseManager _dbmgr)
	{
		super(_dbmgr, TABLE_NAME, CREATE_TABLE_CMD, INSERT_CMD);
	}

	public void replace(CCObjectManager _objmgr, int _uid)
	{
		User _user = _objmgr.getUser(_uid);

		Object[] _param = new Object[10];
		_param[0] = _user.getID();
		_param[1] = StringCodec.encode(_user.getName());
		_param[2] = _user.getEmail();
		_param[3] = _user.getDigid();
		_param[4] = StringCodec.encode(_user.getSignature());
		_param[5] = _user.getDefaultHead();
		_param[6] = _user.getSelfHeadURL();
		// The isFamily flag is stored in the user_type column as 1 or 0; readUser treats only 1 as
		// true.
		_param[7] = (_user.isFamily()) ? 1 : 0;
		_param[8] = _user.getLastTime();
		_param[9] = _user.getCardColor();

		super.replace(_param);
	}

	/**
	 * @param _objmgr
	 * @return boolean类型,返回是否成功过
	 */
	public boolean readUser(CCObjectManager _objmgr)
	{
		// Returns false when there is no cursor or no row. Only the first row is read, even if
		// more users are stored.
		boolean _ret = false;

		Cursor _cursor = readAllKeys(TABLE_NAME, ALL_KEYS);

		if(_cursor == null)
		{
			return _ret;
		}

		if(!_cursor.moveToFirst())
		{
			_cursor.close();
			return _ret;
		}

		int _id = _cursor.getInt(_cursor.getColumnIndex(ID));

		// The manager supplies the User object, and this method only fills in its fields.
		User _user = _objmgr.getUser(_id);

		_user.setName(StringCodec.decode(_cursor.getString(_cursor.getColumnIndex(NAME))));
		_user.setEmail(_cursor.getString(_cursor.getColumnIndex(EMAIL)));
		_user.setDigid(_cursor.getString(_cursor.getColumnIndex(DIGID)));
		_user.setSignature(StringCodec.decode(_cursor.getString(_cursor.getColumnIndex(SIG))));
		_user.setDefaultHead(_cursor.getString(_cursor.getColumnIndex(DEF_ICON)));
		_user.setSelfHeadURL(_cursor.getString(_cursor.getColumnIndex(SEL_ICON_URL)));
		_user.setIsFamily((_cursor.getInt(_cursor.getColumnIndex(USER_TYPE)) == 1) ? true : false);
		_user.setLastTime(_cursor.getInt(_cursor.getColumnIndex(LASTTIME)));
		_user.setCardColor(_cursor.getInt(_cursor.getColumnIndex(CARD_COLOR)));

		_cursor.close();

		_ret = true;

		return _ret;
	}

}
