/*
 * Carries a list of apps, with board, icon and unread-count details, inside the inherited Android
 * Bundle, together with single request and result fields, so the whole list travels as one
 * message. Per-app values are stored under a key prefix followed by the app's position: "app_type"
 * for position 3 becomes "app_type3". The count under "app_size" tells a reader how many positions
 * to walk. Instances come only from createWithSubCmd, which builds a new message, or from
 * fromBundle, which wraps a received bundle. Absent keys read back as the Bundle defaults of 0,
 * false or null.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.HashList;
import com.norraVik.objects.other.OADefineStyle;

public class AppListMessage extends TypedPM {
	/**
	 * Wraps an existing bundle as it is, so every getter reads whatever keys the sender wrote;
	 * fromBundle uses this constructor.
	 */
	private AppListMessage(Bundle bundle) {
		super(bundle);
	}

	private AppListMessage(int subCmd) {
		super(subCmd);
	}

	/**
	 * The superclass constructor receives the fixed value 32, not subCmd; the caller's subCmd is
	 * stored separately through setSubCMD.
	 */
	public static AppListMessage createWithSubCmd(int subCmd) {
		AppListMessage message = new AppListMessage(32);
		message.setSubCMD(subCmd);
		return message;
	}

	public static AppListMessage fromBundle(Bundle bundle) {
		return new AppListMessage(bundle);
	}

	/**
	 * Position-based setters and getters build their key by appending the decimal position. Writer
	 * and reader must use the same positions, and nothing here checks a position against
	 * getAppSize().
	 */
	public void setAppHashkey(int position, String hashkey) {
		this.m_bundle.putString("app_hashkey" + position, hashkey);
	}

	public String getAppHashkey(int position) {
		return this.m_bundle.getString("app_hashkey" + position);
	}

	public void setAppType(int position, int appType) {
		this.m_bundle.putInt("app_type" + position, appType);
	}

	public int getAppType(int position) {
		return this.m_bundle.getInt("app_type" + position);
	}

	/**
	 * setStyles writes this same "app_size" key, so calling it after setting an app count replaces
	 * that count with the number of styles.
	 */
	public void setAppSize(int appSize) {
		this.m_bundle.putInt("app_size", appSize);
	}

	public int getAppSize() {
		return this.m_bundle.getInt("app_size");
	}

	public void setAppShow(int position, boolean isShow) {
		this.m_bundle.putBoolean("app_show" + position, isShow);
	}

	public boolean isAppShow(int position) {
		return this.m_bundle.getBoolean("app_show" + position);
	}

	public void setAppOrder(int position, int order) {
		this.m_bundle.putInt("app_order" + position, order);
	}

	public int getAppOrder(int position) {
		return this.m_bundle.getInt("app_order" + position);
	}

	public void setAppBoardImageSize(int size) {
		this.m_bundle.putInt("app_board_image_size", size);
	}

	public int getAppBoardImageSize() {
		return this.m_bundle.getInt("app_board_image_size");
	}

	public void setAppBoardTitle(int position, String title) {
		this.m_bundle.putString("app_board_title" + position, title);
	}

	public String getAppBoardTitle(int position) {
		return this.m_bundle.getString("app_board_title" + position);
	}

	public void setAppBoardImage(int position, String image) {
		this.m_bundle.putString("app_board_image" + position, image);
	}

	public String getAppBoardImage(int position) {
		return this.m_bundle.getString("app_board_image" + position);
	}

	public void setAppBoardDetail(int position, String detail) {
		this.m_bundle.putString("app_board_detail" + position, detail);
	}

	public String getAppBoardDetail(int position) {
		return this.m_bundle.getString("app_board_detail" + position);
	}

	public void setGid(int position, int gid) {
		this.m_bundle.putInt("gid" + position, gid);
	}

	public int getGid(int position) {
		return this.m_bundle.getInt("gid" + position);
	}

	public void setAppName(int position, String name) {
		this.m_bundle.putString("name" + position, name);
	}

	public String getAppName(int position) {
		return this.m_bundle.getString("name" + position);
	}

	public void setImageIco(int position, String image) {
		this.m_bundle.putString("imageico" + position, image);
	}

	public String getImageIco(int position) {
		return this.m_bundle.getString("imageico" + position);
	}

	public void setSelfIconUrl(int position, String selfIconUrl) {
		this.m_bundle.putString("selfIconUrl" + position, selfIconUrl);
	}

	public String getSelfIconUrl(int position) {
		return this.m_bundle.getString("selfIconUrl" + position);
	}

	public void setNotReadNum(int position, int notReadNum) {
		this.m_bundle.putInt("not_read_num" + position, notReadNum);
	}

	public int getNotReadNum(int position) {
		return this.m_bundle.getInt("not_read_num" + position);
	}

	public void setSendId(int position, int sendId) {
		this.m_bundle.putInt("sendID" + position, sendId);
	}

	public int getSendId(int position) {
		return this.m_bundle.getInt("sendID" + position);
	}

	public void setPersonNotReadNum(int num) {
		this.m_bundle.putInt("person_not_read_num", num);
	}

	public int getPersonNotReadNum() {
		return this.m_bundle.getInt("person_not_read_num");
	}

	public void setOptData(String optData) {
		this.m_bundle.putString("optData", optData);
	}

	public String getOptData() {
		return this.m_bundle.getString("optData");
	}

	/**
	 * Single value stored under "appType", apart from the per-position "app_type" keys used by
	 * setAppType. For example, setAppTypeCode(5) leaves getAppType(0) unchanged.
	 */
	public void setAppTypeCode(int appType) {
		this.m_bundle.putInt("appType", appType);
	}

	public int getAppTypeCode() {
		return this.m_bundle.getInt("appType");
	}

	public void setOptRet(boolean optRet) {
		this.m_bundle.putBoolean("optRet", optRet);
	}

	public boolean isOptRet() {
		return this.m_bundle.getBoolean("optRet");
	}

	public void setResultMsg(String msg) {
		this.m_bundle.putString("resultMsg", msg);
	}

	public String getResultMsg() {
		return this.m_bundle.getString("resultMsg");
	}

	public void setRequestFp(String requestFp) {
		this.m_bundle.putString("requestFp", requestFp);
	}

	public String getRequestFp() {
		return this.m_bundle.getString("requestFp");
	}

	public void setAppIndexInOffice(int position, int appIndexInOffice) {
		this.m_bundle.putInt("app_index_in_office" + position, appIndexInOffice);
	}

	/**
	 * Unlike the other int getters, an absent entry reads as -1 instead of 0, so an app with no
	 * index set can be told apart from one at index 0.
	 */
	public int getAppIndexInOffice(int position) {
		return this.m_bundle.getInt("app_index_in_office" + position, -1);
	}

	public void setEnterpriseId(int position, int enterpriseId){
		this.m_bundle.putInt("enterprise_id" + position, enterpriseId);
	}

	public int getEnterpriseId(int position){
		return this.m_bundle.getInt("enterprise_id" + position);
	}
	public void setDynamicId(int position, int dynamicId){
		this.m_bundle.putInt("dynamic_id" + position, dynamicId);
	}

	public int getDynamicId(int position){
		return this.m_bundle.getInt("dynamic_id" + position);
	}
	public void setSendDefaultHead(int position, String sendDefaultHead){
		this.m_bundle.putString("send_default_head" + position, sendDefaultHead);
	}

	public String getSendDefaultHead(int position){
		return this.m_bundle.getString("send_default_head" + position);
	}

	public void setSendSelfHead(int position, String sendSelfHead){
		this.m_bundle.putString("send_self_head" + position, sendSelfHead);
	}

	public String getSendSelfHead(int position){
		return this.m_bundle.getString("send_self_head" + position);
	}

	public void setShowJidiRedDot(int position, boolean isShow){
		this.m_bundle.putBoolean("is_show_jidi_red_dot" + position, isShow);
	}

	public boolean isShowJidiRedDot(int position){
		return this.m_bundle.getBoolean("is_show_jidi_red_dot" + position);
	}
	/**
	 * Writes the style count to "app_size" and each style as a serializable value under "style_"
	 * plus its list index. A null list stores a count of 0 and no styles; three styles give
	 * app_size 3 and the keys style_0, style_1 and style_2.
	 */
	public void setStyles(HashList<Integer, OADefineStyle> styles) {
		int size = 0;
		if (styles == null) {
			size = 0;
		} else {
			size = styles.size();
		}
		this.setAppSize(size);
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				OADefineStyle temp = styles.getAt(i);
				this.m_bundle.putSerializable("style_" + i, temp);
			}
		}
	}

	/**
	 * Returns null, not an empty list, when the stored count is 0 or less. Otherwise it reads
	 * "style_0" up to the count, calls parse() on each style and appends it keyed by its getType()
	 * value. It relies on setStyles having written both the count and every style key.
	 */
	public HashList<Integer, OADefineStyle> getStyles() {
		HashList<Integer, OADefineStyle> result = null;
		int size = this.getAppSize();
		if (size > 0) {
			result = new HashList<>();
			for (int i = 0; i < size; ++i) {
				OADefineStyle temp = (OADefineStyle)this.m_bundle.getSerializable("style_" + i);
				temp.parse();
				result.append(temp.getType(), temp);
			}
		}
		return result;
	}
}
