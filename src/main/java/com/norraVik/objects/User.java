/*
 * Represents the logged-in account as a Human of type 99 and keeps a Friend with the same hash ID
 * in step with it. The constructor fetches that Friend through the service's object manager and
 * marks both as online. Each overridden setter first updates this object through the superclass
 * and then copies the same value to the Friend, so both show the same profile data. Card colour,
 * network segment, family flag, company ID and push card colour are kept only on this object.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;

public class User extends Human{
	
	// 名片颜色
	public final static int CARD_OTHER = 0;
	public final static int CARD_YELLOW_GREEN = 10;
	public final static int CARD_GREEN = 20;
	public final static int CARD_BLUE = 30;
	public final static int CARD_PURPLE = 40;
	public final static int CARD_RED = 50;
	public final static int CARD_WHITE = 60;
	
	//登录类型
	public final static byte LOGIN_TYPE_OUT = 0;//0说明是登出
	public final static byte LOGIN_TYPE_IN = 15;//15说明在线
	public final static byte LOGIN_TYPE_MID = 7;
	
	private Friend m_selfFn = null; //该user同时是一个朋友
	private boolean m_isFamily = false;//该用户是否属于家人
	private int m_netSeg = 0;//所在的网段
	private int m_cardColor = 0;//记录自己的名片颜色
	
	/**
	 * Starts at 0, but setMsgPushCardColor never stores 0, so a 0 here only means that setter has
	 * not run yet.
	 */
	private int m_msgPushCardColor=0;
	
	private int m_companyID = 0;//记录自己的所在公司ID
	
	
	public boolean isFamily(){
		return m_isFamily;
	}
	
	public void setIsFamily(boolean _isFamily){
		m_isFamily = _isFamily;
	}
	
	public void setNetSeg(int _netSeg){
		m_netSeg = _netSeg;
	}
	
	public int getNetSeg(){
		return m_netSeg;
	}
	
	/**
	 * 设置当前用户的名片颜色
	 * @param _color
	 */
	public void setCardColor(int _color){
		m_cardColor = _color;
	}
	
	/**
	 * 获取当前用户的名片颜色
	 * @return
	 */
	public int getCardColor(){
		return m_cardColor;
	}
	
	public User(CoService _service, int _hashID) {
		// Type 99 is the same code under which AllObjsMgr.createObject builds a User.
		super(_service, 99, _hashID);
		// Every overridden setter below writes through m_selfFn, so it has to be assigned here
		// before any of them is called on this object.
		m_selfFn = m_service.getCCObjectManager().getFriend(_hashID);
		//这里直接认为自己时在线了
		setIsOnline(true);
		m_selfFn.setIsOnline(true);
	}
	
	@Override
	public void setName(String _name){
		// Superclass first, then the Friend copy; each setter below repeats these two steps, so a
		// newly mirrored field needs both calls.
		super.setName(_name);
		m_selfFn.setName(_name);
	}

	public void setLastVisitTime(int _lastVisitTime){
		super.setLastVisitTime(_lastVisitTime);
		m_selfFn.setLastVisitTime(_lastVisitTime);
	}

	public void setEmail(String _email){
		super.setEmail(_email);
		m_selfFn.setEmail(_email);
	}
	
	public void setDigid(String _digid){
		super.setDigid(_digid);
		m_selfFn.setDigid(_digid);
	}
	
	public void setSignature(String _signature){
		super.setSignature(_signature);
		m_selfFn.setSignature(_signature);
	}

	public void setDepartment(String _department){
		super.setDepartment(_department);
		m_selfFn.setDepartment(_department);
	}
	
	public void setDefaultHead(byte[] _icon){
		super.setDefaultHead(_icon);
		m_selfFn.setDefaultHead(_icon);
	}
	
	public void setSelfHeadURL(String _selfHeadURL){
		super.setSelfHeadURL(_selfHeadURL);
		m_selfFn.setSelfHeadURL(_selfHeadURL);
	}
	
	public void setLoginType(byte _loginType) {
		super.setLoginType(_loginType);
		m_selfFn.setLoginType(_loginType);
	}
	
	public void setLastTime(int _lastTime) {
		super.setLastTime(_lastTime);
		m_selfFn.setLastTime(_lastTime);
	}
	
	public void setLastTime(byte[] _byte4) {
		super.setLastTime(_byte4);
		m_selfFn.setLastTime(_byte4);
	}
	
	public void setLastChat(String _lastChat) {
		super.setLastChat(_lastChat);
		m_selfFn.setLastChat(_lastChat);
	}
	
	/**
	 * 设置文本类型推送通知开关的名片颜色的值
	 * 
	 * @param _cardColor 要设置的名片颜色的值
	 */
	public void setMsgPushCardColor(int _cardColor) {
		// Example: passing 0 stores 10 (the CARD_YELLOW_GREEN value), passing 30 stores 30; any
		// other value, including negative or unlisted ones, is stored unchanged.
		if(_cardColor==0){		//0当作是初始值，改为10
			m_msgPushCardColor = 10;
		}else{
			m_msgPushCardColor=_cardColor;
		}
	}
	
	/**
	 * 获取文本类型消息推送通知开关的名片颜色值
	 * 
	 * @return 文本类型消息推送通知开关的名片颜色值
	 */
	public int getMsgPushCardColor() {
		return m_msgPushCardColor;
	}
	
	/**
	 * 设置当前用户的公司ID
	 * @param _id
	 */
	public void setCompanyID(int _id){
		m_companyID = _id;
	}
	
	/**
	 * 获取当前用户的公司ID
	 * @return
	 */
	public int getCompanyID(){
		return m_companyID;
	}
	

}
