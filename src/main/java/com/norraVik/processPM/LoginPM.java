/*
 * Carries the signed-in user's login details between the service and the activity process, and
 * stores every field in the inherited bundle under short string keys. The static helpers fetch the
 * user whose id the service's LS parser holds, or take a user the caller passes in. They copy
 * name, email, id, head images, card colour, family flag and the login data's co-group flag into a
 * new message, then either send it or return it. The Bundle constructor rebuilds a received
 * message, and the getters read back the keys the setters wrote.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.User;

public class LoginPM extends BaseProcessPM {
	/**
	 * Passed to the base constructor by genProcessMsg(); the other message classes in this package
	 * use 20, 18, 8 and 23.
	 */
	public static final int ID = 0;

	/**
	 * Each key must be distinct, since two setters sharing a key would overwrite each other's
	 * value in the one bundle.
	 */
	private static final String USER_NAME = "1";
	private static final String EMAIL = "2";
	private static final String PASSWORD = "3";
	private static final String UID = "4";
	private static final String DEFAULT_HEAD = "5";
	private static final String SELF_HEAD = "6";
	private static final String CARD_COLOR = "7";
	private static final String IS_FAMILY = "8";
	private static final String IS_COGROUPSP_OPEN = "9";
	private static final String CLASS_NAME = "10";
	private static final String IS_FIRST_LOGIN = "11";

	/**
	 * Sends nothing while the parser's user id is -1; otherwise the user is fetched by that id and
	 * its fields are copied.
	 */
	public static void sendLoginPMToActivity(CoService _service) {
		int _uid = _service.getLSParser().m_userID;

		if (_uid != -1) {
			User _user = _service.getObjectManager().getUser(_uid);

			LoginPM _pm = LoginPM.genProcessMsg();

			_pm.setUserName(_user.getName());
			_pm.setEmail(_user.getEmail());
			_pm.setUserID(_user.getID());
			_pm.setDefaultHead(_user.getDefaultHead());
			_pm.setSelfHead(_user.getSelfHead());
			_pm.setCardColor(_user.getCardColor());
			_pm.setIsFamily(_user.isFamily());
			_pm.setCoGroupSpOpen(_service.getObjectManager().getLoginData().isCoGroupSpOpen());
			_service.sendMessageToActivityProcess(_pm);
		}
	}

	/**
	 * Makes the same copy for a user the caller already holds, with no -1 check.
	 */
	public static void sendLoginPMToActivity(User _user, CoService _service) {
		LoginPM _pm = LoginPM.genProcessMsg();

		_pm.setUserName(_user.getName());
		_pm.setEmail(_user.getEmail());
		_pm.setUserID(_user.getID());
		_pm.setDefaultHead(_user.getDefaultHead());
		_pm.setSelfHead(_user.getSelfHead());
		_pm.setCardColor(_user.getCardColor());
		_pm.setIsFamily(_user.isFamily());
		_pm.setCoGroupSpOpen(_service.getObjectManager().getLoginData().isCoGroupSpOpen());
		_service.sendMessageToActivityProcess(_pm);
	}

	/**
	 * Builds the same message without sending it, and returns null when the parser's id is -1, so
	 * callers must check for null.
	 */
	public static LoginPM getUserLoginPM(CoService _service) {
		LoginPM pm = null;
		int _uid = _service.getLSParser().m_userID;
		if (_uid != -1) {
			User _user = _service.getObjectManager().getUser(_uid);
			pm = LoginPM.genProcessMsg();
			pm.setUserName(_user.getName());
			pm.setEmail(_user.getEmail());
			pm.setUserID(_user.getID());
			pm.setDefaultHead(_user.getDefaultHead());
			pm.setSelfHead(_user.getSelfHead());
			pm.setCardColor(_user.getCardColor());
			pm.setIsFamily(_user.isFamily());
			pm.setCoGroupSpOpen(_service.getObjectManager().getLoginData().isCoGroupSpOpen());
		}
		return pm;
	}

	public static LoginPM genProcessMsg() {
		return new LoginPM(ID);
	}

	public static LoginPM genProcessMsg(Bundle _bundle) {
		return new LoginPM(_bundle);
	}

	public LoginPM(int _id) {
		super(_id);
	}

	public LoginPM(Bundle _bundle) {
		super(_bundle);
	}

	public void setUserName(String _userName) {
		m_bundle.putString(USER_NAME, _userName);
	}

	public String getUserName() {
		return m_bundle.getString(USER_NAME);
	}

	public void setEmail(String _email) {
		m_bundle.putString(EMAIL, _email);
	}

	public String getEmail() {
		return m_bundle.getString(EMAIL);
	}

	/**
	 * None of the static helpers above fill the password, class name or first-login flag.
	 */
	public void setPass(String _pass) {
		m_bundle.putString(PASSWORD, _pass);
	}

	public String getPass() {
		return m_bundle.getString(PASSWORD);
	}

	public void setUserID(int _uid) {
		m_bundle.putInt(UID, _uid);
	}

	/**
	 * Bundle.getInt yields 0 for a missing key, so a message built without setUserID reads as id
	 * 0, not -1.
	 */
	public int getUserID() {
		return m_bundle.getInt(UID);
	}

	public void setDefaultHead(String _defHead) {
		m_bundle.putString(DEFAULT_HEAD, _defHead);
	}

	public String getDefaultHead() {
		return m_bundle.getString(DEFAULT_HEAD);
	}

	public void setSelfHead(String _selfHead) {
		m_bundle.putString(SELF_HEAD, _selfHead);
	}

	public String getSelfHead() {
		return m_bundle.getString(SELF_HEAD);
	}

	public void setCardColor(int _cardColor) {
		m_bundle.putInt(CARD_COLOR, _cardColor);
	}

	public int getCardColor() {
		return m_bundle.getInt(CARD_COLOR);
	}

	public void setIsFamily(boolean _isFamily) {
		m_bundle.putBoolean(IS_FAMILY, _isFamily);
	}

	public boolean isFamily() {
		return m_bundle.getBoolean(IS_FAMILY);
	}

	public int getCoGroupSpOpen() {
		return m_bundle.getInt(IS_COGROUPSP_OPEN);
	}

	public void setCoGroupSpOpen(int _coGroupSpOpen) {
		m_bundle.putInt(IS_COGROUPSP_OPEN, _coGroupSpOpen);
	}

	public void setClassName(String _name) {
		m_bundle.putString(CLASS_NAME, _name);
	}

	public String getClassName() {
		return m_bundle.getString(CLASS_NAME);
	}

	public void setIsFirstLogin(boolean _flag) {
		m_bundle.putBoolean(IS_FIRST_LOGIN, _flag);
	}

	public boolean isFirstLogin() {
		return m_bundle.getBoolean(IS_FIRST_LOGIN, false);
	}
}
