/*
 * Contact model on top of Human with type code 0. It tracks friendship through two fields that are
 * kept in step: the boolean and an identity state code. The user's own ID and service accounts are
 * forced online, and three known service accounts get fixed default heads. The update builders
 * copy the profile into ObjectDataPM slots and queue delayed info fetches. compareName gives the
 * byte-wise GBK name order that CoGroupSp.sortByName also uses.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCDelayForceGetObjectInfoTask;
import com.norraVik.task.CCDelayGetObjectInfoTask;

import java.io.UnsupportedEncodingException;

public class Friend extends Human {
	public static final int STATE_FRIEND = 0;
	public static final int STATE_STRANGER = 2;
	public static final int STATE_DELETE = -3;
	public static final int STATE_LEAVE_JOB = 12; 
	public static final int STATE_UNKNOWN = -2;
	
	//服务账号
	public static final int SUBSCRIBE_MSG_ID = 622485412;
	public static final int HIREASSISTANT_ID = 763666918;
	
	public static final int ZHLLY_ID = 1151136064;
	
    public static final int TASK_MSG_ID = 1603982502; 
    public static final int SYSTEM_MSG_ID = 0;
    public static final int SCHOOL_MSG_ID = 1;
	
	public static final int SERVICE_ACCOUNT_FLAG_DEFAULT = 0;
	public static final int SERVICE_ACCOUNT_FLAG_CLIENT = 1;
	
	/**
	 * -1 means the contact is in no friend group, which isInFriendSp tests.
	 */
	private int m_friendGroupID = -1;
	private boolean m_isFriend = false;
	private String m_remarkName = "";
    private int m_identityState = STATE_UNKNOWN;

	private boolean m_isServiceAccount = false;
	private int m_serviceAccountFlag = SERVICE_ACCOUNT_FLAG_DEFAULT;
	
	private boolean m_isFamily = false;
    private boolean m_isPush = false;
	
    public Friend(CoService _service, int _id) {
        super(_service, 0, _id);
        // At construction m_isServiceAccount is still false, so the user's own ID and ZHLLY_ID
        // start online here. Every other contact waits for a later setIsOnline call.
        if (_id == _service.getMsgKeyHolder().userId || _id == ZHLLY_ID) {
            setIsOnline(true);
        }
    }

    /**
     * Setting false always gives STATE_UNKNOWN, which drops states such as STATE_STRANGER or
     * STATE_LEAVE_JOB.
     */
    public void setIsFriend(boolean _is) {
    	m_isFriend = _is;
    	if (_is) {
    	    m_identityState = STATE_FRIEND;
    	} else {
    	    m_identityState = STATE_UNKNOWN;
    	}
    }
    
    @Override
	public void setIsOnline(boolean _is) {
        // For the user's own ID or a service account the argument is ignored and the contact stays
        // online. setIsServiceAccount does not call this, so the override applies from the next
        // setIsOnline call.
        if (m_id == m_service.getMsgKeyHolder().userId || m_isServiceAccount) { // 自己和服务账号强制在线
    	    super.setIsOnline(true);
    	} else {
    	    super.setIsOnline(_is);
    	}
    }
    
	public boolean isFriend() {
		return m_isFriend;
	}

	public void setFriendGroupID(int _id) {
		m_friendGroupID = _id;
	}

	public int getFriendGroupID() {
		return m_friendGroupID;
	}

	public String getRemarkName() {
		return m_remarkName;
	}
	
	public void setRemarkName(String _remarkName){
		m_remarkName = _remarkName;
	}

	/**
	 * Every state other than STATE_FRIEND clears m_isFriend. STATE_LEAVE_JOB also sets
	 * m_isChatable to false, and nothing in this method sets it back.
	 */
	public void setIdentityState(int _identityState) {
        m_identityState = _identityState;
        if (m_identityState == STATE_FRIEND) {
            m_isFriend = true;
        } else {
            m_isFriend = false;
        }
        
        if( _identityState == STATE_LEAVE_JOB){
            m_isChatable = false ;
        }
	}

    @Override
    public void setDefaultHead(byte[] _icon) {
        // A service account with one of the three IDs gets its named head and _icon is ignored.
        // For example, SUBSCRIBE_MSG_ID gets "subscribe". Other IDs, and any contact that is not a
        // service account, fall through to _icon.
        if (m_isServiceAccount) {
            switch (m_id) {
                case SUBSCRIBE_MSG_ID:
                    super.setDefaultHead("subscribe");
                    return;
                case HIREASSISTANT_ID:
                    super.setDefaultHead("hireAssistant");
                    return;
                case ZHLLY_ID:
                    super.setDefaultHead("zhlly");
                    return;
                
            }
        } 
        super.setDefaultHead(_icon);
    }
    
	public void setIsServiceAccount(boolean _isService){
		m_isServiceAccount = _isService;
		// Turning the flag on also makes the contact a friend. Turning it off leaves the identity
		// state as it was.
		if (m_isServiceAccount) {
		    setIdentityState(STATE_FRIEND);
		}
	}
	
	public boolean isServiceAccount() {
		return m_isServiceAccount;
	}
	
	public void setServiceAccountFlag(int _type){
		m_serviceAccountFlag = _type;
	}
	public int getServiceAccountFlag(){
		return m_serviceAccountFlag;
	}
	
	public void setIsFamily(boolean _isFameily){
		m_isFamily = _isFameily;
	}
	public boolean isFamily(){
		return m_isFamily ;
	}

    public void setIsPush(boolean _isPush) {
        m_isPush = _isPush;
    }

    public boolean isPush() {
        return m_isPush;
    }
    
	public boolean isInFriendSp() {
		return m_friendGroupID != -1 ;
	}

    public int getIdentityState() {
        return m_identityState;
    }

    /**
     * Online contacts order before offline ones, so an offline contact is greater than an online
     * one. With equal status the names decide, and equal names count as greater because of the >=
     * 0.
     */
    public boolean isGreatThan(Friend _other) {
        if (this.isOnline() != _other.isOnline()) {
            if (this.isOnline()) {
                return false;
            } else {
                return true;
            }
        } else {
            return compareName(this.getName(), _other.getName()) >= 0;
        }
    }

    /**
     * Compares unsigned GBK bytes, so bytes above 0x7F count as 128 to 255 and Chinese text sorts
     * after ASCII. The first byte that differs decides: "b" against "a" gives 0x62 - 0x61 = 1. If
     * one name is a prefix of the other, the shorter comes first: "ab" against "abc" gives -1.
     */
    public static int compareName(String _name1, String _name2) {
        try {
            byte[] _c1 = _name1.getBytes("GBK");
            byte[] _c2 = _name2.getBytes("GBK");
            for (int i = 0; i != _c1.length && i != _c2.length; ++i) {
                int _retval = (_c1[i] & 0xff) - (_c2[i] & 0xff);
                if (_retval != 0)
                    return _retval;
            }
            return _c1.length - _c2.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if GBK is unavailable, in which case every pair compares equal.
        return 0;
    }

    @Override
    public ObjectDataPM getUpdateMessageToActivityProcess() {
        ObjectDataPM _pmSend = super.getUpdateMessageToActivityProcess();
        int _index = 0;
        _pmSend.setObjectNum(1);
        _pmSend.setHashKey(_index, this.getHashKey());
        _pmSend.setDefaultHead(_index, this.getDefaultHead());
        _pmSend.setSelfHead(_index, this.getSelfHead());
        _pmSend.setSelfHeadUrl(_index, this.getSelfHeadURL());
        _pmSend.setIsOnline(_index, this.isOnline());
        _pmSend.setSignature(_index, this.getSignature());
        _pmSend.setDigitID(_index, this.getDigid());
        _pmSend.setIdentityState(_index, this.getIdentityState());
        _pmSend.setDepartment(_index, this.getDepartment());
        _pmSend.setRemarkname(_index, this.getRemarkName());
        _pmSend.setGender(_index, this.getGender());
        _pmSend.setJob(_index, this.getJob());
        _pmSend.setTelephone(_index, this.getCellphone());
        _pmSend.setComEmail(_index, this.getComEmail());
        _pmSend.setIsServiceAccount(_index, this.m_isServiceAccount);
        _pmSend.setServiceAccountFlag(_index, this.getServiceAccountFlag());
        _pmSend.setIsFamilyMember(_index, this.m_isFamily);
        // The push flag is sent as hint value 101 when set and -1 otherwise, instead of a stored
        // field as in DisGroup.
        _pmSend.setMsgHintFlag(_index, isPush() ? 101 : -1);
        // A non-forced info fetch is queued only while the contact is not yet initialised.
        if (isInit() == false) {
            m_service.getCCDelayTaskManager().addTask(new CCDelayGetObjectInfoTask(this.getHashKey()));
        }
        return _pmSend;
    }

    @Override
    public ObjectDataPM getForceUpdateMessageToActivityProcess() {
    	// The forced fetch is queued on every call. The message itself starts from the
    	// superclass's normal update message.
    	m_service.getCCDelayTaskManager().addTask(new CCDelayForceGetObjectInfoTask(this.getHashKey()));
		ObjectDataPM _pmSend = super.getUpdateMessageToActivityProcess(); ///形成数据;
		
        int _index = 0;
        _pmSend.setObjectNum(1);
        _pmSend.setSelfHead(_index, this.getSelfHead());
        _pmSend.setDefaultHead(_index, this.getDefaultHead());
        _pmSend.setSelfHeadUrl(_index, this.getSelfHeadURL());
        _pmSend.setIsOnline(_index, this.isOnline());
        _pmSend.setSignature(_index, this.getSignature());
        _pmSend.setDigitID(_index, this.getDigid());
        _pmSend.setIdentityState(_index, this.getIdentityState());
        _pmSend.setRemarkname(_index, this.getRemarkName());
        _pmSend.setGender(_index, this.getGender());
        _pmSend.setJob(_index, this.getJob());
        _pmSend.setTelephone(_index, this.getCellphone());
        _pmSend.setComEmail(_index, this.getComEmail());
        _pmSend.setIsServiceAccount(_index, this.m_isServiceAccount);
        _pmSend.setServiceAccountFlag(_index, this.getServiceAccountFlag());
        _pmSend.setIsFamilyMember(_index, this.m_isFamily);
        _pmSend.setMsgHintFlag(_index, isPush() ? 101 : -1);
        return _pmSend;
    }
    
    @Override
	public void setDataIntoUpdateMsg(ObjectDataPM _pm, int _objIndex) {
		// Writes into slot _objIndex of a shared message, so a caller can pack several contacts
		// into one ObjectDataPM. It sets the same fields as the single-contact update.
		super.setDataIntoUpdateMsg(_pm, _objIndex);
		_pm.setHashKey(_objIndex, this.getHashKey());
	    _pm.setDefaultHead(_objIndex, this.getDefaultHead());
	    _pm.setSelfHeadUrl(_objIndex, this.getSelfHeadURL());
	    _pm.setSelfHead(_objIndex, this.getSelfHead());
	    _pm.setIsOnline(_objIndex, this.isOnline());
	    _pm.setSignature(_objIndex, this.getSignature());
	    _pm.setDigitID(_objIndex, this.getDigid());
	    _pm.setIdentityState(_objIndex, this.getIdentityState());
	    _pm.setDepartment(_objIndex, this.getDepartment());
	    _pm.setRemarkname(_objIndex, this.getRemarkName());
	    _pm.setGender(_objIndex, this.getGender());
        _pm.setJob(_objIndex, this.getJob());
        _pm.setTelephone(_objIndex, this.getCellphone());
        _pm.setComEmail(_objIndex, this.getComEmail());
        _pm.setIsServiceAccount(_objIndex, this.m_isServiceAccount);
        _pm.setServiceAccountFlag(_objIndex, this.getServiceAccountFlag());
        _pm.setIsFamilyMember(_objIndex, this.m_isFamily);
        _pm.setMsgHintFlag(_objIndex, isPush() ? 101 : -1);
	    if (this.isInit() == false) {
	        m_service.getCCDelayTaskManager().addTask(new CCDelayGetObjectInfoTask(this.getHashKey()));
	    }    
	}
	
	@Override
	public void setDataIntoForceUpdateMsg(ObjectDataPM _pm, int _objIndex) {
		super.setDataIntoForceUpdateMsg(_pm, _objIndex);
		// A forced fetch is queued for every slot filled, whatever the contact's init state.
		m_service.getCCDelayTaskManager().addTask(new CCDelayForceGetObjectInfoTask(this.getHashKey()));
		
		_pm.setSelfHead(_objIndex, this.getSelfHead());
        _pm.setDefaultHead(_objIndex, this.getDefaultHead());
        _pm.setSelfHeadUrl(_objIndex, this.getSelfHeadURL());
        _pm.setIsOnline(_objIndex, this.isOnline());
        _pm.setSignature(_objIndex, this.getSignature());
        _pm.setDigitID(_objIndex, this.getDigid());
        _pm.setIdentityState(_objIndex, this.getIdentityState());
        _pm.setRemarkname(_objIndex, this.getRemarkName());
        _pm.setGender(_objIndex, this.getGender());
        _pm.setJob(_objIndex, this.getJob());
        _pm.setTelephone(_objIndex, this.getCellphone());
        _pm.setComEmail(_objIndex, this.getComEmail());
        _pm.setIsServiceAccount(_objIndex, this.m_isServiceAccount);
        _pm.setServiceAccountFlag(_objIndex, this.getServiceAccountFlag());
        _pm.setIsFamilyMember(_objIndex, this.m_isFamily);
        _pm.setMsgHintFlag(_objIndex, isPush() ? 101 : -1);
	}
	
}
