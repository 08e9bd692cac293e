/*
 * Runs a three-step company registration flow against an HTTP JSON service: register a company
 * name, request an SMS verification code for a phone number, and activate the admin account.
 * Requests arrive as messages through an activity message handler registered in the constructor;
 * each is turned into a JSON body and queued as a CCRegisterHttpJsonTask on the service's register
 * task manager. When a task finishes, the result code is mapped to a message text and sent back to
 * the activity process as a RegisterPM of the same sub-command. The cookie store from a successful
 * register call is kept and sent with the later activate call.
 */
package com.norraVik.objmgr;

import android.os.Message;
import android.util.Log;

import com.norraVik.core.CCServiceControllerMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCConfig;
import com.norraVik.misc.Misc;
import com.norraVik.processPM.RegisterPM;
import com.norraVik.task.CCRegisterHttpJsonTask;

import java.util.Hashtable;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class RegisterManager {

	public static final String INNER_URL = "http://203.0.113.155:8096/";
	public static final String OUTER_URL = "http://reg.example/"; // 正式环境地址
	public static final String OUTER_TEST_URL = "http://203.0.113.22:5088/"; // 测试环境地址
	
	private CoService m_service = null;
	/**
	 * Filled only by a successful register response and read by the activate request; each new
	 * register request clears it first.
	 */
	private CookieStore m_localCookie = null;
	public static final String HK_REGISTER = "register";
	public static final String HK_VERIFY_CODE = "verify_code";
	public static final String HK_ACTIVATE = "activate";

	// HTTP请求相关
	private static final String URL_REGISTER = "api/func.aspx?act=Register";

	// 请求包：{"name":"企业名称"}
	// 返回包：{
	// 	"result":0,  // 结果。result=0成功，其他为失败
	// 	"companyName":"企业名称",  // 企业名称
	// 	"adminAcct":"管理员登录账号"  // 管理员登录账号
	// }
	private static final String URL_FUNC_VERIFY = "api/func.aspx?act=Verify_Mobile";

	// 请求包：{"mobile":"手机号码","type":类型}
	// 返回包：{"result":0}
	private static final String URL_FUNC_ACTIVATE = "api/func.aspx?act=Activate";

	// 请求包：
	// {
	// 	"acct":"管理员登录账号",
	// 	"pwd":"管理员登录密码",
	// 	"mobile":"手机号码",
	// 	"vcode":"短信验证码"
	// }
	// 返回包：{"result":0}
	
	private static Hashtable<Integer, String> infoTable = null;
	
	/**
	 * Built lazily on first lookup; the null check means later calls do not rebuild it. Codes 1507
	 * and 1508 share the same text.
	 */
	private static void initInfoTable() // 信息映射表
	{
		if (infoTable == null) {
			infoTable = new Hashtable<Integer, String>();
			infoTable.put(1500, "注册限制");
			infoTable.put(1501, "企业名称格式有误");
			infoTable.put(1305, "一分钟内不能再发短信");
			infoTable.put(1308, "手机号码已绑定");
			infoTable.put(1001, "企业不存在");
			infoTable.put(1101, "验证码错误");
			infoTable.put(1303, "管理员密码已设置");
			infoTable.put(1304, "管理员不存在");
			infoTable.put(1502, "密码长度有误");
			infoTable.put(1503, "密码过于简单");
			infoTable.put(1507, "注册过于频繁，请稍后再试");
			infoTable.put(1508, "注册过于频繁，请稍后再试");
			infoTable.put(2000, "远程服务器异常");
		}
	}

	private static String getInfoByCode(int _code) {
		
		String _info = "";
		
		// Code 0 is success and -1 is the local failure value; both get an empty text, while any
		// code not in the table, for example 1999, gets the generic unknown-error text.
		if (_code != 0 && _code != -1) // 0和-1不带提示信息
		{
			initInfoTable();
			_info = infoTable.get(_code);
			if (_info == null) {
				_info = "未知异常";
			}
		}
		
		return _info;
	}
	
	// ---- 构造方法&&注册消息回调获取管理器 ----
	public RegisterManager(CoService _service)
	{
		m_service = _service;
		
		// The handler is registered as soon as the manager is built, so register messages can be
		// handled from then on.
		registerActMsgHandler();
	}
	
	private void registerActMsgHandler() 
	{
		// Messages under handler id 24 are routed here; the sub-command of the decoded RegisterPM
		// selects which request to send. Sub-commands not listed fall through the switch and send
		// nothing.
		m_service.registerActivityMsgHandler(24, new CCServiceControllerMsgHandler.ActivityMsgCallBack()
		{

			@Override
			public void onActivityMsg(Message _msg)
			{
				RegisterPM _pm = RegisterPM.genProcessMsg(_msg.getData());
				
				switch(_pm.getSubCMD())
				{
				    case RegisterPM.SUB_REGISTER_NAME: // 注册
				    {
				        String _name = _pm.getIncName();
				        
				        // A new registration drops any cookie from an earlier attempt, so the task
				        // below is always sent without one.
				        m_localCookie = null;
				        // 发送
				        try 
				        {
							JSONObject _obj = new JSONObject();
							_obj.put("name", _name);
							
							// 服务器放到任务里面
							String _urlRegister = RegisterManager.getLinkedURL() + URL_REGISTER;
							
							Log.e("reg", "RegisterMgr, register, url=" + _urlRegister + ", send json=" + _obj.toString());
							CCRegisterHttpJsonTask _task = new CCRegisterHttpJsonTask(
							        RegisterManager.HK_REGISTER, 
							        _urlRegister, 
							        _obj, 
							        m_localCookie, 
							        new CCRegisterHttpJsonTask.OnJsonTaskRun() {
										
										@Override
										public void onRunningFinish(JSONObject _result, CookieStore _cookies)
										{
											Log.e("reg", "RegisterMgr, register, rec json=" + ((_result == null) ? "null" : _result.toString()));
											// The result starts at -1 so a null response or a
											// missing or malformed "result" field is reported as
											// failure.
											int _ret = -1;
											String _incName = "";
											String _adminName = "";
											if (_result != null) 
											{
												try {
													_ret = _result.getInt("result");
													// Cookies and the two name fields are stored only
													// when result is 0; on any other code the names stay
													// empty.
													if (_ret == 0) 
													{
														// 保存cookie
														m_localCookie = _cookies;
														_incName = _result.getString("companyName");
														_adminName = _result.getString("adminAcct");
													}
												}// try
												catch (Exception e1) {
													// 异常为失败
													_ret = -1;
												}// catch
												finally {
													// The finally block sends exactly one notification
													// for a non-null response, including when getString
													// throws after result was already 0, in which case
													// the catch first resets the code to -1.
													notifyFGResultOfRegister(_ret, _incName, _adminName);
												}// finally
											}
											else
											{
												notifyFGResultOfRegister(_ret, _incName, _adminName);
											}
										}// onRunningFinish										
									}// OnJsonTaskRun
									
	
							);// CCRegisterHttpJsonTask
							
							// The request runs asynchronously; the response arrives later in
							// onRunningFinish.
							m_service.getRegisterTaskMgr().addTask(_task);
						} // try
				        catch (Exception e) {
				        	// A failure to build the JSON or queue the task is reported right away
				        	// as code -1, so the caller still gets one reply.
				        	notifyFGResultOfRegister(-1, "", "");
						}//catch
							
						break;
				    }
							
			
				    case RegisterPM.SUB_GET_VERIFY_CODE: // 请求验证码
				    {
				        // Sent as the "type" field; 0 is the only type this code uses.
				        final int _VERIFY_TYPE = 0; // 验证码类型
				       
				        String _phone = _pm.getCellphone();
				        
						try {
							JSONObject _obj = new JSONObject();
							_obj.put("mobile", _phone);
							_obj.put("type", _VERIFY_TYPE);
							
							// 服务器放到任务里面
							String _urlVerifyCode = RegisterManager.getLinkedURL() + URL_FUNC_VERIFY;
							
							Log.e("reg", "RegisterMgr, verify, url=" + _urlVerifyCode + ", send json=" + _obj.toString());
							// No cookie is passed for the verification code request.
							CCRegisterHttpJsonTask _task = new CCRegisterHttpJsonTask(
									RegisterManager.HK_VERIFY_CODE, 
									_urlVerifyCode, 
									_obj, 
									null, 
									new CCRegisterHttpJsonTask.OnJsonTaskRun() {
										
										@Override
										public void onRunningFinish(JSONObject _result, CookieStore _cookies) {
											Log.e("reg", "RegisterMgr, verify, rec json=" + ((_result == null) ? "null" : _result.toString()));
											int _ret = -1;
											if (_result != null) 
											{
												try {
													_ret = _result.getInt("result");
												}// try
												catch (Exception e1) {
													// 异常为失败
													_ret = -1;
												}// catch
												finally {
													notifyFGResultRequestVerifyCode(_ret);
												}// finally
											}
											else
											{
												notifyFGResultRequestVerifyCode(_ret);
											}
										}// onRunningFinish
									}// OnJsonTaskRun
							);// CCRegisterHttpJsonTask
							m_service.getRegisterTaskMgr().addTask(_task);
						} // try
				        catch (Exception e) {
				        	notifyFGResultRequestVerifyCode(-1);
						}//catch
				        break;
				    }
				    case RegisterPM.SUB_ENABLE_ACCOUNT: // 激活
				    {
				        String _account = _pm.getAdminAccount();
				        String _password = _pm.getAdminPassword();
				        String _cellphone = _pm.getCellphone();
				        String _verifyCode = _pm.getVerifyCode();
				        
				        try {
							JSONObject _obj = new JSONObject();
							_obj.put("acct", _account);
							_obj.put("pwd", _password);
							_obj.put("mobile", _cellphone);
							_obj.put("vcode", _verifyCode);
							
							// 服务器放到任务里面
							String _urlActivate = RegisterManager.getLinkedURL() + URL_FUNC_ACTIVATE;
							
							Log.e("reg", "RegisterMgr, activate, url=" + _urlActivate);
							// Sends the cookie saved by the last successful register call, or null
							// if there was none.
							CCRegisterHttpJsonTask _task = new CCRegisterHttpJsonTask(
									RegisterManager.HK_ACTIVATE, 
									_urlActivate, 
									_obj, 
									m_localCookie, 
									new CCRegisterHttpJsonTask.OnJsonTaskRun() {
										
										@Override
										public void onRunningFinish(JSONObject _result, CookieStore _cookies) {
											Log.e("reg", "RegisterMgr, activate, rec json=" + ((_result == null) ? "null" : _result.toString()));
											int _ret = -1;
											if (_result != null) 
											{
												try {
													_ret = _result.getInt("result");
												}// try
												catch (Exception e1) {
													// 异常为失败
													_ret = -1;
												}// catch
												finally {
													notifyFGResultActivate(_ret);
												}// finally
											}
											else
											{
												notifyFGResultActivate(_ret);
											}
										}// onRunningFinish
									}// OnJsonTaskRun
	
							);// CCRegisterHttpJsonTask
							
							m_service.getRegisterTaskMgr().addTask(_task);
						} // try
				        catch (Exception e) {
				        	notifyFGResultActivate(-1);
						}//catch
				        break;
				    }
				}// switch
			}// onActivityMsg
		});
	}// registerActMsgHandler

	// 响应HTTP请求结果
	private void notifyFGResultOfRegister(int _code, String _incName, String _adminName) {
		RegisterPM _pm = RegisterPM.genProcessMsg(RegisterPM.SUB_REGISTER_NAME);
		
		// Each reply carries the raw code and its mapped text; for the register reply the company
		// and admin names are empty unless the result was 0.
		_pm.setRespondCode(_code);
		_pm.setRespondInfo(getInfoByCode(_code));
		_pm.setIncName(_incName);
		_pm.setAdminAccount(_adminName);
		
		m_service.sendMessageToActivityProcess(_pm);
	}// notifyFGResultOfRegister
	// 响应HTTP请求结果
	private void notifyFGResultRequestVerifyCode(int _code) {
		RegisterPM _pm = RegisterPM.genProcessMsg(RegisterPM.SUB_GET_VERIFY_CODE);
		
		_pm.setRespondCode(_code);
		_pm.setRespondInfo(getInfoByCode(_code));
		
		m_service.sendMessageToActivityProcess(_pm);
	}// notifyFGResultRequestVerifyCode
	// 响应HTTP请求结果
	private void notifyFGResultActivate(int _code) {
		RegisterPM _pm = RegisterPM.genProcessMsg(RegisterPM.SUB_ENABLE_ACCOUNT);
		
		_pm.setRespondCode(_code);
		_pm.setRespondInfo(getInfoByCode(_code));
		
		m_service.sendMessageToActivityProcess(_pm);
	}// notifyFGResultActivate
	
	

	public static String getLinkedURL() 
	{
		// Chooses the base URL: on a VM the inner URL; otherwise, when CCConfig.IS_OUT_TEST is
		// set, the configured CONFIG_INC_REG_LS_URL if it is non-null and non-empty, else the test
		// URL; in all other cases the production URL. Request paths such as URL_REGISTER are
		// appended to this value.
		return ((Misc.isRunOnVM()) ? INNER_URL : (CCConfig.IS_OUT_TEST ? (CCConfig.CONFIG_INC_REG_LS_URL != null && !CCConfig.CONFIG_INC_REG_LS_URL.equals("") ? CCConfig.CONFIG_INC_REG_LS_URL : OUTER_TEST_URL) : OUTER_URL));
	}	
}// RegisterManager
