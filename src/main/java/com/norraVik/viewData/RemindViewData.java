/*
 * Holds one reminder for display and loads it from three sources: a RemindPM row through
 * setViewDataByPM, an Android Bundle keyed by the REMIND_* constants, or another instance through
 * the copy constructor. The repeat type is kept as the server value and is translated to and from
 * a list position through the two lookup arrays. The two public comparisons tell whether two
 * reminders differ, with or without the done flag. A nested instance can hold draft edits next to
 * the current values.
 */
package com.norraVik.viewData;

import android.os.Bundle;

import com.norraVik.misc.CCClock;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.RemindPM;

public class RemindViewData {
	public static String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	
	
	/**
	 * Keys read by the Bundle constructor; REMIND_TARGET_NUM holds the target count and
	 * REMIND_TARGET_HASHKEY is suffixed with each index.
	 */
	public static String REMIND_ID = "remindID";
	public static String REMIND_TEXT = "remindText";
	public static String REMIND_TIME = "remindTime";
	public static String REMIND_REPEAT = "remindLooptype";
	public static String REMIND_DAYS_STRING = "remindDaysString";
	public static String REMIND_PUSH = "remindPush";
	public static String REMIND_TARGET_NUM = "remindTargetNum";
	public static String REMIND_TARGET_HASHKEY = "remindTargetHashkey";	
	public static String REMIND_DONE = "remindDone";
	
	/**
	 * Server types 1, 2, 5, 11 and 6 map to positions 0, 1, 3, 4 and 5, while 3, 4, 7 and 10 all
	 * map to position 2. Types 0, 8 and 9 give -1, and any type above 11 falls outside the array.
	 */
	private static int[] LOOPTYPE_ARRAY_LOC = new int[]{-1,0,1,2,2,3,5,2,-1,-1,2,4};
	/*
	 * LOOPTYPE_ARRAY_LOC[m_repeatType] 由服务器循环类型得到数组位置，
	 * LOOPTYPE_SERVER_FLAG[位置] 由数组位置得到服务器循环类型。
	 */
	private static int[] LOOPTYPE_SERVER_FLAG = new int[]{1,2,10,5,11,6,};
	
	
	
	/**
	 * 提醒id
	 */
	private int m_id;
	
	/**
	 * 提醒内容
	 */
	private String m_detailText;
	
	/**
	 * 是否提醒
	 */
	private boolean m_isStartRemind;
	
	/**
	 * 提醒时间
	 */
	private int m_time;
	
	
	
	/**
	 * 后台用的循环类型[1,2,10,5,11,6]
	 * 对应客户端 LOOPTYPE_SERVER_FLAG
	 */
	private int m_repeatType;
	
	/**
	 * 记录每个星期哪些天被使用，或 每个月哪些日被使用
	 */
	private String m_notifyDays;
	
	/**
	 * 是否推送
	 */
	private boolean m_isPush;
	
	/**
	 * 提醒对象
	 */
	private HashList<String, RemindTargetViewData> m_targetList;
	
	/**
	 * 是否已完成
	 */
	private boolean m_isDone;
	
	/**
	 * 是否选中
	 */
	private boolean m_isSelected;
	
	
	
	
	/**
	 * 草稿暂存系统
	 */
	private RemindViewData m_draft;
	
	
	
	//---------------------------------------------
	// 接口
	//---------------------------------------------
	
	public RemindViewData(){
		// Every constructor first resets all fields to these same defaults, so anything a source
		// does not supply keeps them; m_isSelected, for example, always starts false.
		m_id = -1;
		m_detailText = "";
		m_isStartRemind = false;
		m_time = 0;
		m_repeatType = 1;
		m_notifyDays = "";
		m_isPush = true;
		m_targetList = new HashList<String, RemindTargetViewData>();
		m_isDone = false;
		m_isSelected = false;
		m_draft = null;
		
		// A new reminder starts 60 after CCClock.getTimeWithoutSecond of the current time, then
		// goes through the setSendingTime normalization.
		setSendingTime(CCClock.getTimeWithoutSecond(CCClock.getCurrentTime()) + 60);
	}
	
	public RemindViewData(int _index, RemindPM _pm){
		m_id = -1;
		m_detailText = "";
		m_isStartRemind = false;
		m_time = 0;
		m_repeatType = 1;
		m_notifyDays = "";
		m_isPush = true;
		m_targetList = new HashList<String, RemindTargetViewData>();
		m_isDone = false;
		m_isSelected = false;
		m_draft = null;
		
		// Passing true rebuilds targets from the PM; the list is still empty here, so no names are
		// carried over.
		setViewDataByPM(_index, _pm, true);
	}
	
	public RemindViewData(Bundle _bundle){
		m_id = -1;
		m_detailText = "";
		m_isStartRemind = false;
		m_time = 0;
		m_repeatType = 1;
		m_notifyDays = "";
		m_isPush = true;
		m_targetList = new HashList<String, RemindTargetViewData>();
		m_isDone = false;
		m_isSelected = false;
		m_draft = null;
		
		// A null Bundle behaves like the no-argument constructor.
		if(_bundle == null){
			setSendingTime(CCClock.getTimeWithoutSecond(CCClock.getCurrentTime()) + 60);
		}else{
			// Missing keys yield the Bundle defaults of 0, false or null.
			m_id = _bundle.getInt(REMIND_ID);
			m_detailText = _bundle.getString(REMIND_TEXT);
			// The remind flag follows the time, where 0 means off. The time is stored as read,
			// without the setSendingTime normalization.
			m_isStartRemind = (_bundle.getInt(REMIND_TIME) == 0) ? false : true;
			m_time = _bundle.getInt(REMIND_TIME);
			// Goes through setRepeatType, so the 0 returned for a missing key becomes 1.
			setRepeatType(_bundle.getInt(REMIND_REPEAT));
			m_isPush = _bundle.getBoolean(REMIND_PUSH);
			// Reads keys such as remindTargetHashkey0 and remindTargetHashkey1 when the count is
			// 2. Each target is a fresh RemindTargetViewData built from its key alone.
			for( int _i = 0; _i < _bundle.getInt(REMIND_TARGET_NUM) ; _i++){
				m_targetList.append(
						_bundle.getString(REMIND_TARGET_HASHKEY+_i),
						new RemindTargetViewData(_bundle.getString(REMIND_TARGET_HASHKEY+_i))
						);
			}
			m_isDone = _bundle.getBoolean(REMIND_DONE);
			m_notifyDays = _bundle.getString(REMIND_DAYS_STRING);
		}
	}
	
	public RemindViewData(RemindViewData _other){
		m_id = -1;
		m_detailText = "";
		m_isStartRemind = false;
		m_time = 0;
		m_repeatType = 1;
		m_notifyDays = "";
		m_isPush = true;
		m_targetList = new HashList<String, RemindTargetViewData>();
		m_isDone = false;
		m_isSelected = false;
		m_draft = null;
		
		// A null source behaves like the no-argument constructor.
		if(_other == null){
			setSendingTime(CCClock.getTimeWithoutSecond(CCClock.getCurrentTime()) + 60);
		}else{
			m_id = _other.getID();
			m_detailText = _other.getDetailText();
			m_isStartRemind = _other.isStartRemind();
			setSendingTime(_other.getSendingTime());
			setRepeatType(_other.getRepeatType());			
			m_isPush = _other.isPush();
			// Target objects are shared with the source rather than copied, so a rename made
			// through one instance shows in both.
			for( int _i = 0; _i < _other.getTargetSize() ; _i++){
				m_targetList.append(
						_other.getTargetByPosition(_i).getHashkey(),
						_other.getTargetByPosition(_i) );
			}
			m_isDone = _other.isDone();
			m_notifyDays = _other.getNotifyDays();
			// The draft reference is shared too, while m_isSelected stays false.
			m_draft = _other.getDraft();
		}
	}
	
	/**
	 * Overwrites every field except m_isSelected and m_draft from row _index of the PM; a null PM
	 * leaves the object unchanged. The remind flag follows the normalized time, where 0 means off.
	 */
	public void setViewDataByPM(int _index, RemindPM _pm, boolean _isUpdateTarget){
		if(_pm != null){
			
			m_id = _pm.getRemindID(_index);
			
			m_detailText = _pm.getDetailText(_index);
			
			setRepeatType( _pm.getLoopType(_index) );
			
			setSendingTime(_pm.getNotifyTime(_index));
			
			if (m_time == 0) m_isStartRemind = false;
			else m_isStartRemind = true;
			
			m_isPush = _pm.getIsPush(_index);
			
			m_notifyDays = _pm.getNotifyDays(_index);
			
			// Old targets are snapshotted and the list is refilled with fresh objects from the PM.
			// Then each old target whose isUpdate is true passes its name to the new target with
			// the same hashkey. For example, an old list of A (renamed) and B with PM targets A
			// and C gives A with the kept name, a new C, and drops B.
			if( _isUpdateTarget){
				HashList<String, RemindTargetViewData> _tmpTargetList = new HashList<String, RemindTargetViewData>();
				
				for( int _i = 0; _i < m_targetList.size() ; _i++){
					_tmpTargetList.append(
							m_targetList.getAt(_i).getHashkey(),
							m_targetList.getAt(_i) );
				}
				
				m_targetList.clear();
				
				for( int _i = 0; _i < _pm.getTargetNum(_index); _i++){
					m_targetList.append(
							_pm.getTargetHashkey(_index, _i),
							new RemindTargetViewData( _pm.getTargetHashkey(_index, _i) ) );
				}
				
				// Both branches do the same name carry-over; they loop over whichever list is
				// shorter and look each key up in the other.
				if( m_targetList.size() < _tmpTargetList.size()){
					for (int _i = 0; _i < m_targetList.size() ; _i++){
						RemindTargetViewData _tmp = _tmpTargetList.get(
								m_targetList.getAt(_i).getHashkey());
						if (_tmp != null && _tmp.isUpdate() ){
							m_targetList.getAt(_i).setName(_tmp.getName());
						}
					}
				}else{
					for( int _i = 0; _i < _tmpTargetList.size() ; _i++){
						RemindTargetViewData _tmp = m_targetList.get(
								_tmpTargetList.getAt(_i).getHashkey());
						if( _tmp != null && _tmpTargetList.getAt(_i).isUpdate()){
							_tmp.setName(_tmpTargetList.getAt(_i).getName());
						}
					}
				}
			}
			
			m_isDone = _pm.getRemindDone(_index);
			
		}
	}	
	
	/**
	 * Treats targets as a set of hashkeys: sizes must match and every key here must exist in
	 * _other. Order and names are ignored.
	 */
	private boolean equalInTarget( RemindViewData _other ){
		if( _other == null ) return false;
		if( _other.getTargetSize() != this.getTargetSize()) return false;
		for( int _i = 0; _i < this.getTargetSize() ; _i++){
			if( _other.getTargetByHashkey(this.getTargetByPosition(_i).getHashkey()) == null){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The time is compared only when both reminders are on; if both are off, differing times still
	 * count as equal.
	 */
	private boolean equalInOtherOption( RemindViewData _other , boolean _needCompareDone) {
		if( _other == null )return false;
		if(!(m_detailText.equals(_other.getDetailText()))) return false;
		if( m_isStartRemind == _other.isStartRemind()){
			if( ((m_isStartRemind) && (m_time == _other.getSendingTime()) )|| !m_isStartRemind){
				//通过
			}else{
				return false;
			}
		}else{
			return false;
		}
		// Compared by list position, so server types 3, 4, 7 and 10 count as equal because they
		// all map to position 2.
		if( getRepeatTypeForArray() != _other.getRepeatTypeForArray())return false;
		if( m_isPush != _other.isPush()) return false;
		if ( !m_notifyDays.equals(_other.getNotifyDays())) return false;
		// The done flag is compared only when the caller asks for it.
		if( _needCompareDone ){
			return ( m_isDone == _other.isDone() ) ? true : false;
		}else{
			return true;
		}
		
	}
	
	/**
	 * Neither comparison looks at m_id, m_isSelected or the draft.
	 */
	public boolean equalsWithTarget( RemindViewData _other ){
		if( equalInOtherOption(_other , true) ){
			return equalInTarget(_other);
		} else{
			return false;
		}
	}
	
	public boolean equalsWithoutDone( RemindViewData _other ){
		if( equalInOtherOption(_other , false) ){
			return equalInTarget(_other);
		}else{
			return false;
		}
	}
	
	public void setID(int _id){
		m_id = _id;
	}
	public int getID(){
		return m_id;
	}
	
	public void setDetailText( String _detailtext){
		m_detailText = _detailtext;
	}
	public String getDetailText(){
		return m_detailText;
	}
	
	public void setIsStartRemind( boolean _isStartRemind){
		m_isStartRemind = _isStartRemind;
	}
	public boolean isStartRemind(){
		return m_isStartRemind;
	}
	
	/**
	 * Converts the time to CCClock's array form, zeroes element 5 and converts back, so every path
	 * through this setter normalizes the same way.
	 */
	public void setSendingTime( int _time){
		int[] _calTime = CCClock.getTimeByArray(_time);
		_calTime[5] = 0;
		m_time = CCClock.getTimeFromArray(_calTime);
	}
	public int getSendingTime(){
		return m_time;
	}
	
	/*
	 * 此处的  _repeatType  是服务器循环类型（LOOPTYPE_SERVER_FLAG 中的值），小于1时取1
	 */
	public void setRepeatType( int _repeatType){
		m_repeatType = (_repeatType<1) ? 1 : _repeatType;
	}
	/**
	 * Accepts positions 0 to 5 and stores the matching server type, so 2 becomes 10. Other values
	 * are ignored without notice.
	 */
	public void setRepeatTypeForArray( int _loc){
		if( _loc < 0 || _loc > 5) return;
		m_repeatType = LOOPTYPE_SERVER_FLAG[_loc];
			
	}
	/*
	 * 返回服务器循环类型
	 */
	public int getRepeatType(){
		return m_repeatType;
	}
	/**
	 * Returns -1 for server types 0, 8 and 9, and needs m_repeatType to be at most 11 to stay
	 * inside the array.
	 */
	public int getRepeatTypeForArray(){
		return LOOPTYPE_ARRAY_LOC[m_repeatType];
	}

	
	public void setIsPush( boolean _isPush ){
		m_isPush = _isPush;
	}
	public boolean isPush(){
		return m_isPush;
	}
	
	public void setIsDone( boolean _isDone ){
		m_isDone = _isDone;
	}
	public boolean isDone(){
		return m_isDone;
	}
	
	public void setNotifyDays( String _days){
		m_notifyDays = _days;
	}
	
	public String getNotifyDays(){
		return m_notifyDays;
	}
	

	public int getTargetSize(){
		return m_targetList.size();
	}
	/**
	 * Returns the live target object, so changes made to it affect this reminder.
	 */
	public RemindTargetViewData getTargetByPosition(int _pos){
		return m_targetList.getAt(_pos);
	}
	public RemindTargetViewData getTargetByHashkey(String _hashkey){
		return m_targetList.get(_hashkey);
	}
	
	public void setSelected( boolean _isSelected ){
		m_isSelected = _isSelected;
	}
	public boolean isSelected(){
		return m_isSelected;
	}
	
	public void setDraft( RemindViewData _draft ){
		if( _draft == null ){
			m_draft = null;
		}else{
			// Stores a copy so later edits to _draft do not reach it; the copy still shares
			// targets and its own draft with _draft.
			m_draft = new RemindViewData(_draft);
		}		
	}
	public RemindViewData getDraft(){
		return m_draft;
	}
	public void clearDraft(){
		m_draft = null;
	}
	public boolean isHasDraft(){
		return (m_draft != null);
	}
}
