/*
 * Asks the server for push-to-me rules with an empty request and parses the reply. The reply
 * layout is a count, then the same fields NsPushToMeAdd writes: index, flag, two times, a date
 * string, and counted friend and group id lists. Every field is consumed in order, because each
 * later list's length depends on the count read just before it.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

import java.util.LinkedList;

public class NsPushToMeGet extends CCBaseProtocol {
	public static final int CMD = 0x606;
	
	public static void sendPushToMeGet(CoService _service){
		NsPushToMeGet _tmp = (NsPushToMeGet) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.send();
	}
	
	
	public NsPushToMeGet(CoService _service) {
		super(CMD, _service);
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf){
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf){
		// count, index
		_readbuf.getlowhalfInt();
		_readbuf.getlowhalfInt();
		int _flag = _readbuf.getbyte();
		// Only a flag byte of exactly 1 counts as valid; any other value gives false.
		boolean _isValid = (_flag == 1) ? true : false;
		
		// start time, end time, date string
		_readbuf.getint();
		_readbuf.getint();
		_readbuf.getstring();
		
		// Each list is a low half int count followed by that many ints, so a count of 0 reads no
		// ids at all.
		int _friendNum = _readbuf.getlowhalfInt();
		LinkedList<Integer> _friendIDs = new LinkedList<Integer>();
		for(int _i=0; _i < _friendNum; ++_i){
			_friendIDs.add( _readbuf.getint() );
		}
		int _groupNum = _readbuf.getlowhalfInt();
		LinkedList<Integer> _groupIDs = new LinkedList<Integer>();
		for(int _i=0; _i < _groupNum; ++_i){
			_groupIDs.add( _readbuf.getint() );
		}
			
	}
}
