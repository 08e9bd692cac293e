/*
 * Keeps the last login account for the login screen and persists it as key/value text pairs in
 * history.bin under a caller-given directory. setPass stores only an MD5 digest plus the password
 * length, so getFakePass can show a placeholder of the right length. save writes every field. read
 * rebuilds an instance from the file and fills defaults for keys that older files lack. remove
 * deletes the file and then resets the fields.
 */
package com.norraVik.objmgr;

import android.graphics.drawable.Drawable;

import com.norraVik.core.FileMgr;
import com.norraVik.misc.CCBitmapHead;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.MapFile;

import java.io.File;

public class HistoryLoginUserData
{
	private String m_name ;
	private String m_pass ;//密码
	private String m_fullPathHeadFile ;//头像
	private String m_defaultHead ;
	private String m_fullPathAndfileName ;//历史记录完整路径名
	private int m_passNum ;//密码个数
	
	private boolean m_needBGLogin ;
	private boolean m_needFGLogin ;
	private String m_digitID;
	/**
	 * Holds one of the RECENT_LOGIN_ constants and decides which identifier autoGetNameOrDigitID
	 * returns.
	 */
	private int m_recentLoginUseType ;//最近一次登录使用的是姓名还是数字ID，这是为了在“登录”界面显示用
	private boolean m_rememberPsd ;//设不设置记住密码
	
	public HistoryLoginUserData() 
	{
		m_name = "";
		m_pass = "";
		m_fullPathHeadFile = "";
		m_defaultHead = "";
		m_fullPathAndfileName = "";
		m_passNum = 0;
		m_needBGLogin = true;
		m_needFGLogin = true;
		m_digitID = "";
		m_recentLoginUseType = 0;
		m_rememberPsd = true;
	}
	
	public static final String FILE_NAME = "history.bin";
	
	public final static int RECENT_LOGIN_UNKNOWN = 0;
	public final static int RECENT_LOGIN_USERNAME = 1;
	public final static int RECENT_LOGIN_DIGITID = 2;
	
	public void setName(String _name){		m_name = _name;	}
	public String getName(){		return m_name;	}//显示昵称
	
	public void setDigitID(String _digitID){ m_digitID = _digitID;}
	public String getDigitID(){ return m_digitID; }//获取数字ID
	
	public String getNameWithDigitID()//昵称<数字ID>
	{
		String _name = this.m_name;
		// Example: name "Ann" and digit ID "42" give "Ann<42>"; a null or empty ID returns the
		// name unchanged.
		if(m_digitID != null && !m_digitID.equals("")){
			_name = _name + "<" + m_digitID +">";
		}
		return _name;
	}
	
	public String autoGetNameOrDigitID()//自动返回昵称或数字ID
	{
		// Only the username type forces the name. Unknown (0) and digit-ID types prefer the digit
		// ID and fall back to the name when the ID is null or empty.
		if(m_recentLoginUseType == RECENT_LOGIN_USERNAME){
			return m_name;
		}else{
			if(m_digitID != null && !m_digitID.equals(""))
				return m_digitID;
			else 
				return m_name;
		}
	}
	
	public void setRecentLoginUseType(int _type){ m_recentLoginUseType = _type;}
	public int getRecentLoginUseType(){ return m_recentLoginUseType;}
	public boolean isRecentLoginUseDigitID(){ return (m_recentLoginUseType == RECENT_LOGIN_DIGITID);}
	
	
	public static String getFullEmail(String _emial)
	{
		String _ret = _emial;
		// Strips one leading "$": "$a@b" becomes "a@b". A null argument throws.
		if(_ret.startsWith("$"))
			_ret = _ret.substring(1);
		return _ret;
	}
	
	//此函数会隐藏密码。
	public void setPass(String _pass)
	{
		// The length is taken before hashing because the fixed-length digest cannot give back the
		// original character count.
		m_passNum = _pass.length();
		m_pass = DigestUtil.md5String(_pass);
	}
	
	//returns MD5(pass)
	public String getPass(){		return m_pass;	}
	
	//为隐藏密码而设置的假密码
	public String getFakePass()
	{
		if( m_passNum == 0)
			return "";
		
		// Example: a 6-character password yields "xxxxxx"; the real characters are not kept.
		char[] _tmp = new char[m_passNum];
		for(int i=0; i< m_passNum; i++)
		{
			_tmp[i]='x';
		}
		return new String(_tmp);
	}
	
	
	public void setDefaultHead(String _defaultHead){		m_defaultHead = _defaultHead;	}
	public void setFullPathHeadFile(String _headFile){		m_fullPathHeadFile = _headFile;	}
	
	public Drawable getHeadDrawable(CCBitmapHead _bitmapHead, boolean _isSmall)
	{
		// The stored head file is tried first, and the default head is used only when that returns
		// null.
		Drawable _dr = _bitmapHead.GetHeadFromFileFullPath(m_fullPathHeadFile, false, _isSmall);
		if( _dr == null)
			_dr = _bitmapHead.GetHeadDefault(m_defaultHead, false, _isSmall);
		
		return _dr;
	}
	
	public void setNeedBGLogin(boolean _f){		m_needBGLogin = _f;	}
	public boolean getNeedBGLogin(){		return m_needBGLogin;	}
	
	public void setNeedFGLogin(boolean _f){		m_needFGLogin = _f;	}
	public boolean getNeedFGLogin(){		return m_needFGLogin;	}
	
	public String getFullPathAndfileName(){		return m_fullPathAndfileName;	}
	
	public void setIsRememberPassword(boolean _isRemember){ m_rememberPsd = _isRemember; }
	public boolean isRememberPassword(){ return m_rememberPsd; }
	
	public void save(String _path)
	{
		MapFile _file = new MapFile(_path, FILE_NAME);

		// _path is joined to FILE_NAME by plain concatenation, so it must end with a separator:
		// "/data/u/" gives "/data/u/history.bin". The path is recorded before the inserts so it is
		// written to the file as well.
		m_fullPathAndfileName = _path + FILE_NAME;

		_file.insertValue("m_name", m_name);
		_file.insertValue("m_pass", m_pass);
		_file.insertValue("m_passNum", String.valueOf(m_passNum));
		_file.insertValue("m_headFile", m_fullPathHeadFile);
		_file.insertValue("m_defaultHead", m_defaultHead);
		_file.insertValue("m_fullPathAndfileName", m_fullPathAndfileName);
		// Booleans are written as "true"/"false" text to match the equals("true") checks in read.
		_file.insertValue("m_needBGLogin", m_needBGLogin?"true":"false");
		_file.insertValue("m_needFGLogin", m_needFGLogin?"true":"false");
		_file.insertValue("m_digitID", m_digitID);
		_file.insertValue("m_recentLoginUseType", String.valueOf(m_recentLoginUseType) );
		_file.insertValue("m_isRememberPassword", m_rememberPsd ? "true" : "false");

		_file.save();
	}
	
	public boolean remove(String _path)
	{
		File _file = new File(_path + FILE_NAME);

		boolean _result = true;
		if(_file.exists())
		{
			// Clears the read-only attribute before deleting. When the file is absent, the result
			// stays true. reset runs whether or not deletion succeeded.
			_file.setWritable(true);//改变只读属性
			_result = _file.delete();
		}

		this.reset();
		
		return _result;
	}

	/**
	 * Clears the name, password data, head and path fields and sets both login flags back to true.
	 * The digit ID, recent login type and remember-password setting keep their values.
	 */
	public void reset()
	{
		m_name = "";
		m_pass = "";
		m_fullPathHeadFile = "";
		m_defaultHead = "";
		m_fullPathAndfileName = "";
		m_passNum = 0;
		m_needBGLogin = true;
		m_needFGLogin = true;
	}

	public static HistoryLoginUserData read(String _path)
	{
		HistoryLoginUserData _ret = null;
		// Returns null both when the file is missing and when it holds no entries, so callers must
		// check for null.
		if( !FileMgr.isFileExist(_path + FILE_NAME ) )
		{
			CCLog.d("read HistoryLoginUserData not exists. path: " + _path + FILE_NAME);
			return _ret;
		}
		 
		_ret = new HistoryLoginUserData();
		MapFile _mfile = new MapFile(_path, FILE_NAME);
		if(_mfile.isEmptyFile())
		{
			CCLog.d("HistoryLoginUserData data error. path: " + _path + FILE_NAME);
			return null;
		}


		_ret.m_name 					= _mfile.getValue("m_name");
		_ret.m_pass 					= _mfile.getValue("m_pass");
		_ret.m_passNum 					= Integer.valueOf(_mfile.getValue("m_passNum"));
		_ret.m_fullPathHeadFile 		= _mfile.getValue("m_headFile");
		_ret.m_defaultHead 				= _mfile.getValue("m_defaultHead");
		_ret.m_fullPathAndfileName 		= _mfile.getValue("m_fullPathAndfileName");
		_ret.m_needBGLogin 				= _mfile.getValue("m_needBGLogin").equals("true");
		
		_ret.m_digitID 					= _mfile.getValue("m_digitID");
		// A file without m_digitID is treated as a username login with an empty ID, and
		// m_recentLoginUseType is then not read.
		if(_ret.m_digitID == null)
		{//兼容版本问题
			_ret.m_digitID = "";
			_ret.m_recentLoginUseType = RECENT_LOGIN_USERNAME;
		}
		else
			_ret.m_recentLoginUseType 	= Integer.valueOf(_mfile.getValue("m_recentLoginUseType") );
		
		String _str = _mfile.getValue("m_needFGLogin");
		// A missing m_needFGLogin key copies the background-login flag. A missing
		// remember-password key defaults to true, as in the constructor.
		if(_str == null)
			_ret.m_needFGLogin = _ret.m_needBGLogin;//兼容版本问题
		else
			_ret.m_needFGLogin = _str.equals("true");
		
		String _strRememberPsd = _mfile.getValue("m_isRememberPassword");
		if(_strRememberPsd == null)	//兼容版本问题
			_ret.m_rememberPsd = true;
		else
			_ret.m_rememberPsd = _strRememberPsd.equals("true");

		return _ret;

	}
}
