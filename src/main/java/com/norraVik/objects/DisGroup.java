/*
 * Discussion group with Group type code 2 and default head "disgroup". An empty name is replaced
 * by a placeholder name, which isUnname detects. A message hint flag is stored and copied into
 * slot 0 of each update message. The normal update queues an info fetch only for uninitialised
 * groups, while the forced update always queues a forced fetch.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCDelayForceGetObjectInfoTask;
import com.norraVik.task.CCDelayGetObjectInfoTask;

public class DisGroup extends Group {

    public static String UNNAME_DISGROUP = "讨论组" ;
    /**
     * Default hint value, used until setMsgHintFlag is called.
     */
    private int m_msgHintFlag = 100;

    public DisGroup(CoService _service, int _id) {
        super(_service, 2, _id);
        this.setDefaultHead("disgroup");
    }

    public boolean isUnname() {
    	
    	if (m_name == null || m_name.length()== 0 || m_name.equals(UNNAME_DISGROUP) ) {
    		return true ;
    	}
    	
    	return false ;
    }

    public Object getMemberListBlob() {
        return null;
    }
    @Override
    public void setName(String _name) {
    	// Storing the placeholder for an empty name keeps isUnname true for that group.
    	if( _name.length() == 0 ) {
    		super.setName(UNNAME_DISGROUP);
    	}
    	else {
    		super.setName(_name);
    	}
    }

	public int getMsgHintFlag() {
		return m_msgHintFlag;
	}

	public void setMsgHintFlag(int _flag) {
		m_msgHintFlag = _flag;
	}

	@Override
	public ObjectDataPM getUpdateMessageToActivityProcess() {
		ObjectDataPM _pm = super.getUpdateMessageToActivityProcess();
		int _index = 0;
		_pm.setObjectNum(1);
		_pm.setHashKey(_index, this.getHashKey());
		_pm.setName(_index, this.getName());
        _pm.setMsgHintFlag(_index, m_msgHintFlag);

		// The info fetch is queued only while the group is not yet initialised.
		if (isInit() == false) {
			m_service.getCCDelayTaskManager().addTask(new CCDelayGetObjectInfoTask(this.getHashKey()));
		}

		return _pm;
	}

	@Override
	public ObjectDataPM getForceUpdateMessageToActivityProcess() {
		// The forced fetch is queued on every call, before the message is built.
		m_service.getCCDelayTaskManager().addTask(new CCDelayForceGetObjectInfoTask(this.getHashKey()));
		ObjectDataPM _pm;
		
		_pm = super.getUpdateMessageToActivityProcess();
		int _index = 0;
		_pm.setObjectNum(1);
		_pm.setHashKey(_index, this.getHashKey());
		_pm.setName(_index, this.getName());
		_pm.setMsgHintFlag(_index, m_msgHintFlag);
		return _pm;
	}

}
