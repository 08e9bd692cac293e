/*
 * Routes chat-history requests to the right protocol class by the kind packed in a hash key.
 * CCobject.parseHashKey returns an int array: element 0 picks the target class and element 1 is
 * the id passed on. The before-time and time-range requests route kinds 0 and 3 only. The "New"
 * request also routes kinds 1 and 2. A kind with no matching case sends nothing, because no switch
 * has a default.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.CCobject;

import java.util.List;

/**
 * 请求获取全网漫游记录
 */
public class NsFullNetChatRecord {
	public static final int WAIT_FOR_FULL_ROAM_TIMEOUT = 700;
	/**
	 * Equals Integer.MAX_VALUE, the largest Java int.
	 */
	public static final int MAX_INTEGER = 2147483647;
	
	/**
	 * Kind 0 goes to the friend class and kind 3 to the group class, with the start time fixed at
	 * 0 downstream.
	 */
	public static void sendNsFullNetChatRecordBeforeTime(CoService _service, String _hashKey, int _num, int _time){
		int[] _tmp = CCobject.parseHashKey(_hashKey);
		switch (_tmp[0]) {
			case 0:
				NsFullNetChatRecordFriend.sendNsFullNetChatRecordFriendBeforeTime(_service, _tmp[1], _num, _time);
				break;
			case 3:
				NsFullNetChatRecordCoGroup.sendNsFullNetChatRecordCoGroupBeforeTime(_service, _tmp[1], _num, _time);
				break;
		}
	}
	/**
	 * Asks for a message count between the two times instead of the messages themselves.
	 */
	public static void sendNsFullNetChatRecordNumTimeRange(CoService _service, String _hashKey, int _stTime, int _endTime){
		int[] _tmp = CCobject.parseHashKey(_hashKey);
		switch (_tmp[0]) {
			case 0:
				NsFullNetChatRecordFriend.sendNsFullNetChatRecordNumFriendTimeRange(_service, _tmp[1], _stTime, _endTime);
				break;
			case 3:
				NsFullNetChatRecordCoGroup.sendNsFullNetChatRecordNumCoGroupTimeRange(_service, _tmp[1], _stTime, _endTime);
				break;
		}	
	}
	public static void sendNsFullNetChatRecordNew(CoService _service, int _startNum, String _hashKey, int _initMsgNum, List<Integer> _listExist){
		// The space-separated string exists only for the log line: a null or empty list logs an
		// empty string, and [4, 8] logs " 4 8".
		String allExist = "";
    	if(_listExist != null){
    		for(Integer i : _listExist){
    			allExist += " ";
    			allExist += i;
    		}
		}
    	CCLog.e("hmh sendNsFullNetChatRecordNew  _listExist : " + allExist);
		int[] _tmp = CCobject.parseHashKey(_hashKey);
		// Each branch passes direct byte 0 and the list reference unchanged, so a null list
		// reaches the sender, which encodes it as a zero count.
		switch (_tmp[0]) {
			case 0:
				NsFullNetChatRecordFriendNew.sendNsFullNetChatRecordExceptExist(_service, _tmp[1], _startNum, _initMsgNum, (byte) 0, _listExist);
				break;
			case 1:
				NsFullNetChatRecordNormalGroupNew.sendNsFullNetChatRecordExceptExist(_service, _tmp[1], _startNum, _initMsgNum, (byte) 0, _listExist);
				break;
			case 2:
				NsFullNetChatRecordDisGroupNew.sendNsFullNetChatRecordExceptExist(_service, _tmp[1], _startNum, _initMsgNum, (byte) 0, _listExist);
				break;

			case 3:
				NsFullNetChatRecordCoGroupNew.sendNsFullNetChatRecordExceptExist(_service, _tmp[1], _startNum, _initMsgNum, (byte) 0, _listExist);
				break;
		}
	}
}
