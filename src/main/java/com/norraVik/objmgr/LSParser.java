/*
 * Holds the fields of a login-server reply and related login data as public members that other
 * code reads and writes directly, alongside static key values. reset returns the per-login results
 * to their initial values. resetAll does the same and also clears the local-init and test-server
 * flags and sets the user ID to -1.
 */
package com.norraVik.objmgr;

import com.zallarix.pushservice.sdk.misc.CCLog;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class LSParser
{
	/**
	 * This is Integer.MIN_VALUE (only the sign bit set). It is the initial value of m_isErrType
	 * and is restored by reset.
	 */
	private static final int ERR_INIT = 0x80000000;
	// 登录服务器的公钥
	public static RSAPublicKey m_oaPublicKey = null;
	public static BigInteger m_oaModulus = new BigInteger("154465069189656410263115835983765289708364957449040641248651658843104849548730975060004461284646420794244047946650179914366977262551041043900249974691726644798717555924970411930095087201924318907141325306930579758857269981936666561757798593845640103434802828372682184102257811084004513110914609745534447070157");
	public static BigInteger m_oaPublicExponent = new BigInteger("65537");
	public static BigInteger m_oaPrivateExponent = new BigInteger("0");

	public boolean m_isInitLocalData = false;// 是否已初始化本地数据
	public int m_serverRet = 0;// 服务器返回
	public int m_isErrType = ERR_INIT;
	public String m_str = null;

	public boolean m_isTestServer = false;// 是否是测试服务器
	public String m_nodeServerIP = null;// 中心服务器IP
	public String m_nodeServerTCPPort = null;// 中心服务器TCP端口
	public String m_nodeServerUDPPort = null;// 中心服务器UDP端口

	/**
	 * m_identCode and m_connectID both start at -1, and reset returns them to -1.
	 */
	public int m_identCode = -1;// 验证码
	public int m_userID = 0;// 用户ID
	public String m_userMail = null;// 用户邮件
	public String m_userPassword = null;// 用户密码
	public int m_loginType = 0;// 登录方式

	public String m_photoServerIP = null;// 头像服务器IP
	public String m_audioServerIP = null;// 音视频服务器IP

	public String m_netSegment = null;// 服务器列表的网段

	public String m_p2pPS = null;
	public String m_photoKey = null;// 头像密钥
	public String m_key = null;

	public boolean m_isShowPhone = false;// 是否显示手机
	public boolean m_hasLimitToCreateDisGroup = false;
	public boolean m_hasLimitToCreateNorGroup = false;
	public boolean m_hasLimitToModNickName = false;
	public int m_connectID = -1;//登陆请求connectID

	public LSParser()
	{
	}

	/**
	 * Leaves m_userID, m_isInitLocalData and m_isTestServer untouched; only resetAll changes
	 * those.
	 */
	public void reset()
	{
		m_serverRet = 0;
		m_isErrType = ERR_INIT;
		m_str = null;

		m_nodeServerIP = null;
		m_nodeServerTCPPort = null;
		m_nodeServerUDPPort = null;
		m_identCode = -1;

		m_userMail = null;
		m_userPassword = null;
		m_loginType = 0;

		m_photoServerIP = null;
		m_audioServerIP = null;
		m_netSegment = null;

		m_p2pPS = null;
		m_photoKey = null;
		m_key = null;

		m_connectID = -1;
		m_isShowPhone = false;
		m_hasLimitToCreateDisGroup = false;
		m_hasLimitToCreateNorGroup = false;
	}

	public void resetAll()
	{
		reset();

		m_isInitLocalData = false;

		m_isTestServer = false;

		// After resetAll the user ID is -1, not the 0 the field starts with.
		m_userID = -1;

		CCLog.d("abc, test, LSParser, resetAll");
	}
}
