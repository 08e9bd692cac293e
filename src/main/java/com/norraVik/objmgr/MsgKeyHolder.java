/*
 * Bundles public login and session fields with the message key of the currently selected user. The
 * key and its in-use flag mirror the user data held in CoService's unread info. select loads them
 * when the selected position changes, while saveMsgKey and setUsingMsgKey write through to that
 * store. reset clears the session fields, and resetAll also drops the enabled, valid and dirty
 * flags and the selection.
 */
package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.prefs.PrefsHolder;

public class MsgKeyHolder {
	public boolean enabled;		
	public int msgType;		
	public int lastSeq = Integer.MIN_VALUE;		
	public String title;		
	public boolean valid;		
	public boolean dirty;		
	public String nick;		
	public String sign;		
	public String avatar;		
	public int viewIndex;
	
	public int userId;		
	public String tempKey;		
	public String extraKey;		
	public String source;		
	public int retry;		
	public String apkUrl;		
	private String mRealMsgKeyName;
	public String extra1;
	public String extra2;
	public String mMsgKey2;
	public String mMsgKey3;
	public int rankIndex;
	public HashList<Integer,Integer> serviceAccounts;	
	public int mListSize;			
	public String mTabType;			
	public int personalAccountFlag;			
	public boolean hidden;			
	public String deviceCheckStr;			
	private String mRealMsgKey;	
	/**
	 * Starts false until select loads it or setUsingMsgKey sets it.
	 */
	private boolean mismSendKeyEncrypted;	
	public String lastKey;		// digitID，0x200 回包
	public String textPref;		// 图片验证码，0x200 回包
	public String encryptedKey;	// 0x199 回包，RSA 加密的会话密钥(base64)
	public boolean tokenLogin;
	public boolean userTypeFlag;
	public boolean isTest;
	public int userFlag;

	
	public MsgKeyHolder() {
        this.enabled = false;
        this.msgType = 0;
        this.lastSeq = Integer.MIN_VALUE;
        this.title = null;
        this.nick = null;
        this.sign = null;
        this.avatar = null;
        this.viewIndex = -1;
        this.userId = -1;
        this.extraKey = null;
        this.tempKey = null;
        this.source = null;
        this.retry = 0;
        this.apkUrl = null;
        this.mRealMsgKeyName = null;
        this.extra1 = null;
        this.extra2 = null;
        this.mMsgKey2 = null;
        this.mMsgKey3 = null;
        this.rankIndex = -1;
        this.serviceAccounts = new HashList<Integer, Integer>();
        this.mListSize = -1;
        this.mTabType = "";
        this.personalAccountFlag = -1;
        this.mRealMsgKey = "";
	}
	
	/**
	 * Leaves enabled, valid, dirty, the selected userId and its key, apkUrl, mListSize, mTabType,
	 * personalAccountFlag and the fields declared after them as they are.
	 */
	public void reset() {
        this.msgType = 0;
        this.lastSeq = Integer.MIN_VALUE;
        this.title = null;
        this.nick = null;
        this.sign = null;
        this.avatar = null;
        this.viewIndex = -1;
        this.extraKey = null;
        this.tempKey = null;
        this.source = null;
        this.retry = 0;
        this.mRealMsgKeyName = null;
        this.extra1 = null;
        this.extra2 = null;
        this.mMsgKey2 = null;
        this.mMsgKey3 = null;
        this.rankIndex = -1;
        this.serviceAccounts.clear();
	}
	
	public void resetAll() {
        reset();

        this.enabled = false;
        this.valid = false;
        this.dirty = false;
        
        clearCurrent();
	}
	
	public void clearCurrent() {
		// The next select of any position other than -1 then reloads the key and flag.
		this.userId = -1;
		
		this.mRealMsgKey = "";
	}
	
	public void select(int position) {
		// Selecting the current position again keeps the cached key and flag and does not touch
		// the store.
		if (position != userId) {
			this.userId = position;
			
			PrefsHolder config = CoService.getInstance().getUnreadInfo();
			this.mRealMsgKey = config.getUserData().getMsgKey(this.userId);
			this.mismSendKeyEncrypted = config.getUserData().isUsingMsgKey(this.userId);
		}
	}
	
	public void saveMsgKey(int position, String msgKey) {
		// The store is always updated, but the cached key only when position is the selected one,
		// so getMsgKey keeps matching the selection.
		if (this.userId == position) {
			this.mRealMsgKey = msgKey;
		}
		
		CoService.getInstance().getUnreadInfo().getUserData().setMsgKey(position, msgKey);
	}
	
	public String getMsgKey() {
		return this.mRealMsgKey;
	}
	
	public boolean isUsingMsgKey() {
		return this.mismSendKeyEncrypted;
	}
	
	public void setUsingMsgKey(boolean value) {
		this.mismSendKeyEncrypted = value;
		Logger2.wtf("debugTest", "LSParser,setUsingMsgKey, " + value);
		
		// The flag is persisted under whatever userId is selected at that moment, which is -1
		// after clearCurrent.
		CoService.getInstance().getUnreadInfo().getUserData().setUsingMsgKey(this.userId, value);
	}
}
