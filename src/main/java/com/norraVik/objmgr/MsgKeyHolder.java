package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.prefs.PrefsHolder;

public class MsgKeyHolder {
	public boolean mIsEnabled;		
	public int mMsgKeyType;		
	public int mlastSeq = Integer.MIN_VALUE;		
	public String mMsgKeyName;		
	public boolean mIsValid;		
	public boolean mIsDirty;		
	public String mNick;		
	public String mSignature;		
	public String mIcon;		
	private int	mPage;
	
	public int mCurrentMsgKeyItemPosition;		
	public String mTempMsgKey;		
	public String mMsgKey;		
	public String mOrigMsgKey;		
	public int mRetry;		
	public String mActionUrl;		
	private String mRealMsgKeyName;
	public String mMsgKey0;
	public String mMsgKey1;
	public String mMsgKey2;
	public String mMsgKey3;
	public int mCurrentMsgKeyListSeq;
	public HashList<Integer,Integer> mUnreadIdList;	
	public int mListSize;			
	public String mTabType;			
	public int mOnlineType;			
	public boolean mIsOpen;			
	public String mSendKey;			
	private String mRealMsgKey;	
	private boolean mismSendKeyEncrypted;	

	
	public MsgKeyHolder() {
        this.mIsEnabled = false;
        this.mMsgKeyType = 0;
        this.mlastSeq = Integer.MIN_VALUE;
        this.mMsgKeyName = null;
        this.mNick = null;
        this.mSignature = null;
        this.mIcon = null;
        this.mPage = -1;
        this.mCurrentMsgKeyItemPosition = -1;
        this.mMsgKey = null;
        this.mTempMsgKey = null;
        this.mOrigMsgKey = null;
        this.mRetry = 0;
        this.mActionUrl = null;
        this.mRealMsgKeyName = null;
        this.mMsgKey0 = null;
        this.mMsgKey1 = null;
        this.mMsgKey2 = null;
        this.mMsgKey3 = null;
        this.mCurrentMsgKeyListSeq = -1;
        this.mUnreadIdList = new HashList<Integer, Integer>();
        this.mListSize = -1;
        this.mTabType = "";
        this.mOnlineType = -1;
        this.mRealMsgKey = "";
	}
	
	public void reset() {
        this.mMsgKeyType = 0;
        this.mlastSeq = Integer.MIN_VALUE;
        this.mMsgKeyName = null;
        this.mNick = null;
        this.mSignature = null;
        this.mIcon = null;
        this.mPage = -1;
        this.mMsgKey = null;
        this.mTempMsgKey = null;
        this.mOrigMsgKey = null;
        this.mRetry = 0;
        this.mRealMsgKeyName = null;
        this.mMsgKey0 = null;
        this.mMsgKey1 = null;
        this.mMsgKey2 = null;
        this.mMsgKey3 = null;
        this.mCurrentMsgKeyListSeq = -1;
        this.mUnreadIdList.clear();
	}
	
	public void resetAll() {
        reset();

        this.mIsEnabled = false;
        this.mIsValid = false;
        this.mIsDirty = false;
        
        clearCurrent();
	}
	
	public void clearCurrent() {
		this.mCurrentMsgKeyItemPosition = -1;
		
		this.mRealMsgKey = "";
	}
	
	public void select(int position) {
		if (position != mCurrentMsgKeyItemPosition) {
			this.mCurrentMsgKeyItemPosition = position;
			
			PrefsHolder config = CoService.getInstance().getUidResolver();
			this.mRealMsgKey = config.getUserData().getMsgKey(this.mCurrentMsgKeyItemPosition);
			this.mismSendKeyEncrypted = config.getUserData().isUsingMsgKey(this.mCurrentMsgKeyItemPosition);
		}
	}
	
	public void saveMsgKey(int position, String msgKey) {
		if (this.mCurrentMsgKeyItemPosition == position) {
			this.mRealMsgKey = msgKey;
		}
		
		CoService.getInstance().getUidResolver().getUserData().setMsgKey(position, msgKey);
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
		
		CoService.getInstance().getUidResolver().getUserData().setUsingMsgKey(this.mCurrentMsgKeyItemPosition, value);
	}
}
