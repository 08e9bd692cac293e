/*
 * Caches reminds and their target display names on the background side, and turns remind messages
 * from the activity into server protocol requests. A handler registered for activity message code
 * 16 decodes each RemindPM and acts on its sub-command: it sends add, delete, modify or query
 * requests, resolves target names from the object manager, or tracks which remind's detail is
 * open. The notifyFG methods go the other way, packing cached reminds or name tables into RemindPM
 * messages for the activity process. addRemind and deleteRemind maintain the remind cache, and
 * clean empties both caches.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CCServiceControllerMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Remind;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.RemindPM;
import com.norraVik.protocol.NsCCInfoQuery;
import com.norraVik.protocol.NsCCLoginQuery;
import com.norraVik.protocol.remind.NsRemindAdd;
import com.norraVik.protocol.remind.NsRemindDel;
import com.norraVik.protocol.remind.NsRemindGetTargetName;
import com.norraVik.protocol.remind.NsRemindMod;

import java.util.ArrayList;

public class RemindBG extends BaseBG{
    /**
     * ID of the remind whose detail is open. SUB_ENTER_DETAIL sets it, SUB_LEAVE_DETAIL resets it
     * to -1, and it starts at 0.
     */
    private int m_currentRemindID;
	private CCObjectManager m_objMgr = null;
	/**
	 * Cache of reminds keyed by remind ID. addFirst puts the newest entry at the front, which is
	 * where notifyFGAddRemind reads it.
	 */
	private HashList<Integer, Remind> m_RemindList = null;
	/**
	 * Per remind ID, a table from target hashkey to display name. While a name is unresolved, the
	 * value is the hashkey itself.
	 */
	private HashList<Integer, HashList<String, String>> m_targetNameList = null;
	
	public RemindBG(CoService _service, CCObjectManager _objMgr) {
		super(_service);
		m_currentRemindID = 0;
		m_objMgr = _objMgr;
		m_RemindList = new HashList<Integer, Remind>();
		m_targetNameList = new HashList<Integer, HashList<String, String>>();
	}

	@Override
	public void registerActivityMsgHandlers() {
		// All remind sub-commands from the activity arrive under message code 16 and are
		// dispatched by getSubCMD.
		m_service.registerActivityMsgHandler(16, new CCServiceControllerMsgHandler.ActivityMsgCallBack() {
			
			@Override
			public void onActivityMsg(Message _msg) {
	            RemindPM _pm = RemindPM.genProcessMsg(_msg.getData());  
	            
				switch (_pm.getSubCMD()) {
				case RemindPM.SUB_REFRESH_ALL:
					//queryAllRemind
					NsCCInfoQuery.sendNsQueryRemindAll(m_service);
					break;
				case RemindPM.SUB_INSERT:
					//save button
					for(int x = 0; x < _pm.getSize(); x++){
						Remind _remind = new Remind();
						_remind.setTempID(_pm.getRemindTempID(x));
						_remind.setCreateTime(CCClock.getCurrentTime());
						_remind.setLoopType(_pm.getLoopType(x));
						_remind.setNotifyTime(_pm.getNotifyTime(x));
						_remind.setContent(_pm.getDetailText(x));
						_remind.setDetail("");
						_remind.setTargetNum(_pm.getTargetNum(x));
						for(int y = 0; y < _pm.getTargetNum(x); y++){
							_remind.addTarget(_pm.getTargetHashkey(x, y));
						}
						_remind.setRemindOther(x);
						_remind.setPush(_pm.getIsPush(x) ? 1 : 0);
						// The start time is the beginning of the creation day, and the end time is
						// 0.
						_remind.setStartTime(CCClock.getTimeAtTheBeginningOfTheDay(_remind.getCreateTime()));
						_remind.setEndTime(0);
						_remind.setNotifyDays(_pm.getNotifyDays(x));
						// notifyDays must be set before this call, because for loop type 10 the
						// notify time is recomputed from those days.
						if(_remind.getLoopType() == 10){
							_remind.remanageNotifyTimeByNotifyDays();
						}
						NsRemindAdd.sendNsRemindAdd(m_service, _remind);
					}
					break;
				case RemindPM.SUB_DELETE:
					//delete one remind
					for(int x = 0; x < _pm.getSize(); x++){
						// A delete request needs only the remind ID.
						Remind _remind = new Remind();
						_remind.setRemindID(_pm.getRemindID(x));
						NsRemindDel.sendNsRemindDel(m_service, _remind);
					}
					break;
				case RemindPM.SUB_MODIFY:
					//modify one remind
					for(int x = 0; x < _pm.getSize(); x++){
						Remind _remind = new Remind();
						_remind.setRemindID(_pm.getRemindID(x));
						_remind.setLoopType(_pm.getLoopType(x));
						_remind.setNotifyTime(_pm.getNotifyTime(x));
						_remind.setContent(_pm.getDetailText(x));
						// The message does not carry detail, remindOther, start time or end time,
						// so they are copied from the cached remind. The remind ID must therefore
						// already be in m_RemindList.
						_remind.setDetail(m_RemindList.get(_remind.getRemindID()).getDetail());
						_remind.setDoneMark(_pm.getRemindDone(x) ? 1 : 0);
						_remind.setTargetNum(_pm.getTargetNum(x));
						for(int y = 0; y < _pm.getTargetNum(x); y++){
							_remind.addTarget(_pm.getTargetHashkey(x, y));
						}
						_remind.setRemindOther(m_RemindList.get(_pm.getRemindID(x)).getRemindOther());
						_remind.setPush(_pm.getIsPush(x) ? 1 : 0);
                        _remind.setEndTime(m_RemindList.get(_pm.getRemindID(x)).getEndTime());
                        _remind.setStartTime(m_RemindList.get(_remind.getRemindID()).getStartTime());
                        _remind.setNotifyDays(_pm.getNotifyDays(x));
                        if(_remind.getLoopType() == 10){
                            _remind.remanageNotifyTimeByNotifyDays();
                        }
						NsRemindMod.sendNsRemindMod(m_service, _remind);
					}
					break;
				case RemindPM.SUB_GET_TARGET:
				{
					//getTemporaryHashTable
                    HashList<String,String> _tmpHashList = new HashList<String,String>();
					// Only entry 0 of the message is read for this sub-command.
					int _targetNum = _pm.getTargetNum(0);
					for(int x = 0; x < _targetNum; x++){
						// Each target first maps to its own hashkey, which marks its name as not
						// yet known.
						_tmpHashList.append(_pm.getTargetHashkey(0, x), _pm.getTargetHashkey(0, x));
					}
					m_targetNameList.addFirst(_pm.getRemindID(0), _tmpHashList);
					for(int x = 0; x < _targetNum; x++){
					    // Hashkey type 1 is looked up as object type 0 and type 2 as object type
					    // 3. Any other type keeps -1.
					    int _tmpType = -1;
					    if(CCobject.parseHashKeyType(_pm.getTargetHashkey(0, x)) == 1){
					        _tmpType = 0;
					    }else if(CCobject.parseHashKeyType(_pm.getTargetHashkey(0, x)) == 2){
					        _tmpType = 3;
					    }
					    //take known names from the object manager
					    if(m_objMgr.containObject(_tmpType, CCobject.parseHashKeyID(_pm.getTargetHashkey(0, x)))){
					        String _tmpNickName = m_objMgr.getObject(_tmpType, CCobject.parseHashKeyID(_pm.getTargetHashkey(0, x))).getName();
					        // Only a non-null, non-empty name is stored. Otherwise the entry keeps
					        // its hashkey as the placeholder name.
					        if(_tmpNickName != null && !_tmpNickName.equals("")){
					            _tmpHashList.append(_pm.getTargetHashkey(0, x), _tmpNickName);
					            m_targetNameList.addFirst(_pm.getRemindID(0), _tmpHashList);
					        }
					    }
					}
					//send the names already known, then query the rest
					RemindPM _pm2 = RemindPM.genProcessMsg(RemindPM.SUB_GET_TARGET);
					_pm2.setSize(1);
					_pm2.setRemindID(0, _pm.getRemindID(0));
					int _numTarget = 0;
					// Walks from the end toward the front and stops at the first entry whose name
					// still equals its hashkey, so only the trailing run of resolved names is
					// sent. Example: entries [A→A, B→B, A→Ann] send one target, A with Ann.
					for(int i = _tmpHashList.size() - 1; i >= 0; i--){
					    if(_tmpHashList.keyAt(i).equals(_tmpHashList.getAt(i)))
					        break;
					    _pm2.setTargetHashkey(0, _numTarget, _tmpHashList.keyAt(i));
					    _pm2.setTargetName(0, _numTarget, _tmpHashList.getAt(i));
					    _numTarget++;
					}
					_pm2.setTargetNum(0, _numTarget);
					m_service.sendMessageToActivityProcess(_pm2);
					// The entries not sent are the leading ones. In the example, 3 minus 1 gives
					// 2, so A and B are scanned for server lookups.
					int _restOfTargetName = _tmpHashList.size() - _pm2.getTargetNum(0);
					if(_restOfTargetName >= 0){
					    ArrayList<Integer> _strangerArr = new ArrayList<Integer>();
					    for(int i = 0; i < _restOfTargetName; i++){
					        // User-type hashkeys are collected for one batched name query. Each
					        // group-type hashkey triggers its own group info query.
					        if(CCobject.parseHashKeyType(_tmpHashList.keyAt(i)) == 1){
					            int _uid = CCobject.parseHashKeyID(_tmpHashList.keyAt(i));
					            _strangerArr.add(_uid);
					        }else if(CCobject.parseHashKeyType(_tmpHashList.keyAt(i)) == 2){
					            int _gid = CCobject.parseHashKeyID(_tmpHashList.keyAt(i));
	                            NsCCLoginQuery.sendNsCCLoginQueryCoGroupInfo(
	                                    m_service.getProtocolHandler(), 
	                                    _gid);
					        }
					    }
					    // The name query is sent only when at least one user target needs it.
					    if(_strangerArr.size() > 0){
	                        NsRemindGetTargetName.sendNsRemindGetTargetName(
	                                m_service.getProtocolHandler(), 
	                                _pm.getRemindID(0), 
	                                _strangerArr);
					    }
					}
					break;
				}
				case RemindPM.SUB_ENTER_DETAIL:
				    //notification clicked
				    setCurrentRemindID(_pm.getRemindID(0));
				    CCNotificationMgr.cancelNotify(CCNotificationMgr.makeRemindIDToNotifyID(_pm.getRemindID(0)));
				    break;
				case RemindPM.SUB_LEAVE_DETAIL:
				{
				    // Protocol 1104 is cast to NsRemindGetTargetName. Its data for the open remind
				    // is cleared before the ID is reset, because cleanData receives
				    // m_currentRemindID.
				    NsRemindGetTargetName _ns = 
				    (NsRemindGetTargetName)
				    m_service.getProtocolHandler().getCCProtocol(1104);
				    _ns.cleanData(m_currentRemindID);
				    setCurrentRemindID(-1);
				    break;
				}
				case RemindPM.SUB_GET_USER:
				{
                    // get me for target
                    int _tmpUserID = m_service.getLSParser().m_userID;
                    // The own user is looked up under hashkey type 0 but reported under type 1.
                    // The nickname stays empty when no object is found.
                    String _tmpHashKey = CCobject.makeHashKey(0, _tmpUserID);
                    String _tmpUserNick = "";
                    if (m_service.getObjectManager().containsObject(_tmpHashKey)) {
                        _tmpUserNick = m_service.getObjectManager().getObject(_tmpHashKey).getName();
                    }
                    RemindPM _pm2 = RemindPM.genProcessMsg(RemindPM.SUB_GET_USER);
                    _pm2.setSize(1);
                    _pm2.setTargetHashkey(0, 0, CCobject.makeHashKey(1, _tmpUserID));
                    _pm2.setTargetName(0, 0, _tmpUserNick);
                    m_service.sendMessageToActivityProcess(_pm2);
				    break;
				}
				case RemindPM.SUB_REFRESH_SOME:
				    //query one remind
				    NsCCInfoQuery.sendNsQueryOneRemind(m_service, _pm.getRemindID(0));
				    break;
				default:
					break;
				}	
			}
		});
	}

	public int getCurrentRemindID() {
		return m_currentRemindID;
	}

	public void setCurrentRemindID(int m_currentRemindID) {
		this.m_currentRemindID = m_currentRemindID;
	}

	@Override
	public void clean() {
        m_RemindList.clear();
        m_targetNameList.clear();
	}
	
	public void notifyFGRefreshAll(){
		// Packs every cached remind in list order, so message entry i matches
		// m_RemindList.getAt(i). Each remind's target hashkeys go into the slots under that index.
		RemindPM _pm = RemindPM.genProcessMsg(RemindPM.SUB_REFRESH_ALL);
        _pm.setSize(m_RemindList.size());
        for(int i = 0; i < m_RemindList.size(); i++){  
        	_pm.setRemindResult(i, m_RemindList.getAt(i).getResult());
            _pm.setRemindID(i, m_RemindList.getAt(i).getRemindID());
            _pm.setLoopType(i, m_RemindList.getAt(i).getLoopType());
            _pm.setNotifyTime(i, m_RemindList.getAt(i).getNotifyTime());
            _pm.setDetailText(i, m_RemindList.getAt(i).getContent());
            _pm.setTargetNum(i, m_RemindList.getAt(i).getTargetNum());
            for(int j = 0; j < m_RemindList.getAt(i).getTargetNum(); j++){
            	_pm.setTargetHashkey(i, j, m_RemindList.getAt(i).getRemindTarget().get(j));
            }
            _pm.setIsPush(i, m_RemindList.getAt(i).getPush() == 1);
            _pm.setRemindDone( i, m_RemindList.getAt(i).getDoneMark()== 1);
            _pm.setNotifyDays(i, m_RemindList.getAt(i).getNotifyDays());
        }        
        m_service.getCCServiceController().sendMessageToActivityProcess(_pm);
	}
	
	/**
	 * refresh one remind 
	 * @param _remind
	 */
	public void notifyFGRefreshOneRemind(Remind _remind){
        RemindPM _pm = RemindPM.genProcessMsg(RemindPM.SUB_REFRESH_SOME);
        _pm.setSize(1);
        _pm.setRemindResult(0, _remind.getResult());
        _pm.setRemindID(0, _remind.getRemindID());
        _pm.setLoopType(0, _remind.getLoopType());
        _pm.setNotifyTime(0, _remind.getNotifyTime());
        _pm.setDetailText(0, _remind.getContent());
        _pm.setTargetNum(0, _remind.getTargetNum());
        for(int i = 0; i < _remind.getTargetNum(); i++){
            _pm.setTargetHashkey(0, i, _remind.getRemindTarget().get(i)); 
        }
        _pm.setIsPush(0, _remind.getPush()== 1);
        _pm.setRemindDone(0, _remind.getDoneMark()== 1);
        _pm.setNotifyDays(0, _remind.getNotifyDays());
        m_service.getCCServiceController().sendMessageToActivityProcess(_pm);
	}
	
	/**
	 * add remind
	 */
	public void notifyFGAddRemind(){
		// Reads the front of m_RemindList, so this must run after addRemind has placed the new
		// remind there, and the list must not be empty. The temp ID is sent with the server ID and
		// result.
		RemindPM _pm =  RemindPM.genProcessMsg(RemindPM.SUB_INSERT);
		_pm.setSize(1);
		_pm.setRemindResult(0, m_RemindList.first().getResult());
		_pm.setRemindDone(0, m_RemindList.first().getDoneMark() == 1);
		CCLog.i("RemindBG add doneMark = "+m_RemindList.first().getDoneMark());
		_pm.setRemindTempID(0, m_RemindList.first().getTempID());
		_pm.setRemindID(0, m_RemindList.first().getRemindID());
		_pm.setLoopType(0, m_RemindList.first().getLoopType());
		_pm.setNotifyTime(0, m_RemindList.first().getNotifyTime());
		_pm.setDetailText(0, m_RemindList.first().getContent());
		_pm.setTargetNum(0, m_RemindList.first().getTargetNum());
		for(int i = 0; i < m_RemindList.first().getTargetNum(); i++)
			_pm.setTargetHashkey(0, i, m_RemindList.first().getRemindTarget().get(i)); 
		_pm.setIsPush(0, m_RemindList.first().getPush() == 1);
        _pm.setNotifyDays(0, m_RemindList.first().getNotifyDays());
		m_service.getCCServiceController().sendMessageToActivityProcess(_pm);
	}
	
	/**
	 * refresh the target names of a remind
	 * @param _remindID
	 */
	public void notifyFGRefreshTargetInfo(int _remindID){
	    RemindPM _pm = RemindPM.genProcessMsg(RemindPM.SUB_GET_TARGET);
	    _pm.setSize(1);
	    _pm.setRemindID(0, _remindID);
		HashList<String,String> _tmpList = new HashList<String,String>();
		// The freshly built list is replaced by the stored table. The remind ID needs an entry
		// created by SUB_GET_TARGET.
		_tmpList = this.m_targetNameList.get(_remindID);
		_pm.setTargetNum(0, _tmpList.size());
		for(int i = 0; i < _pm.getTargetNum(0); i++){
		    _pm.setTargetHashkey(0, i, _tmpList.keyAt(i));
		    _pm.setTargetName(0, i, _tmpList.getAt(i));
		}
		m_service.getCCServiceController().sendMessageToActivityProcess(_pm);
	}
	
	/**
     * add remind
     * @param key
     * @param _obj
     */
    public void addRemind(int key, Remind _obj) {
        // Recreates the cache if it is null, before inserting the remind at the front.
        if (m_RemindList == null) {
            m_RemindList = new HashList<Integer, Remind>();
        }
        m_RemindList.addFirst(key, _obj);
    }
    
    public void deleteRemind(int key) {
        if (m_RemindList != null) {
            m_RemindList.remove(key);
        } 
    }
    
    /**
     * Returns the ID of the first remind whose target table holds a hashkey with this type and id,
     * or -1 if none does. parseHashKey yields the type in element 0 and the id in element 1.
     */
    public int checkIsNeedForRemind(int _type, int _id){
    	int res = -1;
    	for(int i = 0; i < m_targetNameList.size(); i++){
    		for(int j = 0; j < m_targetNameList.getAt(i).size(); j++){
    			String _tmpHashKey = m_targetNameList.getAt(i).keyAt(j);
    			int[] _tmp = CCobject.parseHashKey(_tmpHashKey);
    			if(_type == _tmp[0] && _id == _tmp[1]){
    				res = m_targetNameList.keyAt(i);
    				return res;
    			}
    		}
    	}
    	return res;
    }

    /**
     * Looks up a cached remind by its server-assigned ID.
     */
    public Remind getRemind(int _remindID){
    	return m_RemindList.get(_remindID);
    }
}
