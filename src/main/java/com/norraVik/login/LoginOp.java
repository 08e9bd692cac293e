/*
 * Runs one login attempt for the background service. It first asks an HTTP check-login endpoint,
 * falling back to pool URLs, for a list of name servers. Then, on a worker thread, it tries each
 * server in turn: genLogin swaps RSA keys for a session key and runs the fast-auth, optional
 * verify-code or set-password, and password steps. Each step leaves its outcome in the shared
 * MsgKeyHolder (lastSeq, title, viewIndex), and the worker reads lastSeq to decide whether to try
 * the next server. The final code goes through the MessageDispatcher listener: zero reaches
 * onSuccess, anything else reaches onFail, which may clear stored data, force a logout or schedule
 * a relogin. onExecute checks both a static flag and the login state manager before starting.
 */
package com.norraVik.login;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.core.NetWorkMgrLoop;
import com.norraVik.loginstate.LoginStateManager;
import com.norraVik.misc.CoServiceHelper;
import com.norraVik.misc.HashList;
import com.norraVik.misc.HexUtil;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.debug.DebugFlags;
import com.norraVik.misc.download.PollingPool2;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.net.NodeConnection;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.protocol.FastAuthProtocol;
import com.norraVik.protocol.LoginProtocol;
import com.norraVik.protocol.SetPasswordProtocol;
import com.norraVik.protocol.TokenProtocol;
import com.norraVik.protocol.VerifyLoginProtocol;
import com.norraVik.task.ImageCodeTask;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import Decoder.BASE64Decoder;

public class LoginOp extends TimedOperation {
	/**
	 * Shared by every LoginOp, so each failure cancels a relogin still pending from an earlier one
	 * before posting its own; new Handler() binds to the looper of the thread that first runs
	 * onFail.
	 */
	private static Handler retryHandler = null;
	/**
	 * Set by the worker thread while it runs and cleared on each of its exits; onExecute will not
	 * start a new attempt while it is true.
	 */
	private static boolean isLoggingIn = false;

	private LoginRequest request = null;
	/**
	 * Starts as request.account; after a successful password step genLogin replaces it with
	 * ls.tempKey unless loginType is 1.
	 */
	private String account = null; // 用户输入的账号
	private NodeConnection netClient = null;
	private NetWorkMgrLoop netLoop = null;

	private MessageDispatcher callbacks = null;
	/**
	 * Built by parseLsResponse from NS_ser; genLogin splits each entry read through currentNs on
	 * ':', so entries must look like "host:port".
	 */
	private HashList<String, String> nameServers = null;
	private String currentNs = null;

	/**
	 * passwordType picks step 5 of genLogin: 1 sends password as a verify code, 3 reads password
	 * as JSON holding verifyCode and newPassword, and any other value skips straight to the
	 * password step.
	 */
	public static class LoginRequest {
		public String account = null;
		public String password = null;
		public boolean isUserInputPsd = false;
		String digitID = null;
		public String extra = null;
		public byte flagA = 0;
		public byte flagB = 1;
		public byte flagC = 0;
		int passwordType = 0;
		int loginType = 0;
		public String clsName = null;
		public String clientVersion = null;
		public String platform = null;
		public String deviceToken = null;
		public byte authType = 0;
		public boolean isFirstLogin = false;
		public boolean isRelogin = false;
		public boolean isNetCheck = true;

		public LoginRequest(String name, String password, String digitID, int passwordType) {
			this.account = name;
			this.password = password;
			this.digitID = digitID;
			this.passwordType = passwordType;
			// Derived once here, so later changes to account do not update it.
			this.loginType = checkAccountType(this.account);
		}

		@Override
		public String toString() {
			// For loginType 3 (a digit string longer than ten) the account itself is kept out of
			// the log, e.g. "12345678901" prints as name=phone.
			return "[name=" + (loginType == 3 ? "phone" : account) + ", digitID=" + digitID + ", loginType=" + loginType
				+ ", isFirstLogin=" + isFirstLogin + ", isRelogin=" + isRelogin + ", isNetCheck=" + isNetCheck
				+ ", isUserInputPsd=" + isUserInputPsd + ", clsName=" + clsName + "]";
		}
	}

	/**
	 * Private: start is the only way in. The listener treats a zero code as success and any other
	 * code as failure.
	 */
	private LoginOp(CoService service, LoginRequest request) {
		super("LoginOp", service);

		this.netLoop = service.getNetWorkMgrLoop();
		this.netClient = service.getNodeConnection();
		this.request = request;
		this.account = request.account;
		this.callbacks = new MessageDispatcher();
		this.callbacks.registerCallback(new IntIntObjectListener() {
			@Override
			public void onEvent(int opCode, int param1, Object param2) {
				if (opCode != 0) {
					MsgKeyHolder ls = service.getMsgKeyHolder();
					// -1 and -10 are the codes this class uses for a failed name-server lookup and
					// for protocol timeouts, so an empty title gets the generic network-error text
					// before onFail runs.
					if (opCode == -1 || opCode == -10) {
						// 网络失败时若没有提示信息，补上默认提示
						if (ls.title == null || ls.title.length() <= 0) {
							ls.title = service.getResources().getString(R.string.net_error_please_check);
						}
					}
					onFail(opCode);
				} else {
					onSuccess();
				}
			}
		});
	}

	public static void start(CoService service, LoginRequest request) {
		new LoginOp(service, request).execute();
	}

	/**
	 * Takes effect only for passwordType 1, where the password field carries the verify code that
	 * step 5 sends.
	 */
	public void setVerifyCode(String verifyPsd) {
		// 验证码
		if (request.passwordType == 1) {
			this.request.password = verifyPsd;
		}
	}

	@Override
	protected int onExecute() {
		// Returned both when a login is already running and after the worker thread has been
		// started; 3 means no network and 0 means the state manager was not idle.
		int startOpError = -999;

		// 同一时间只允许一个登录线程
		if (isLoggingIn) {
			return startOpError;
		} else {
			// Clearing the title keeps a failure message from an earlier attempt from being shown
			// for this one.
			NotificationMgr.clearPushNotify(service);
			service.getMsgKeyHolder().title = "";
		}

		if (request.isNetCheck) {
			// State is refreshed before isConnected is read. With no connection the failure still
			// goes through the listener, so onFail runs and may schedule a relogin; login state is
			// left unchanged.
			service.getNetWorkStateMgr().checkNetworkChange();
			if (!service.getNetWorkStateMgr().isConnected()) {
				if (request.isFirstLogin) {
					service.getMsgKeyHolder().title = service.getString(R.string.fail_to_connect_net);
				}
				callbacks.sendMessage(0, 3, 0, null);
				return 3;
			}
		}

		LoginStateManager processMgr = service.getLoginStateManager();
		int state = processMgr.getCurrentStateId();
		// Only state 0 starts a login. Any other state returns 0 with nothing done, and onFail
		// sets 0 again so the next attempt can start.
		if (state != 0) {
			isLoggingIn = false;
			startOpError = 0;
			return startOpError;
		}

		// The loop is stopped and the old connection dropped before entering state 1, so the
		// worker starts from a clean link; genLogin restarts the loop once it has connected.
		netLoop.stop();
		netClient.disconnect();
		processMgr.switchState(1);

		startLoginThread(); // start thread login.

		service.getBackgroundDataMgr().getCacheMgr().setEnabled(false);

		return startOpError;
	}

	private void startLoginThread() {
		new CoServiceHelper("loginOP") {
			@Override
			public void doWork() {
				isLoggingIn = true;
				int result = -1;
				// Blocks on HTTP. A nonzero ret, or an empty or missing server list, ends the
				// attempt with -1.
				int ret = requestLinkLs(account);
				Logger2.info("loginInfo", "linkLSParse" + ", result=" + ret + ", ns=" + StringUtils.mapToString(nameServers));
				if (ret != 0 || nameServers == null || nameServers.size() == 0) {
					callbacks.sendMessage(0, -1, 0, null);
					isLoggingIn = false;
					return;
				}
				int size = nameServers.size();

				OUTTER: for (int i = 0; i < size; i++) {
					Logger2.info("LoginOp(startLoginThread, run) :start the " + i + " net to login");
					// Each server starts from clean buffers with decryption off and the native
					// indexes at zero, because genLogin exchanges the key in plain form before it
					// installs the new session key.
					netClient.clearData();
					netClient.getProtocolHandler().setNeedDecrypt(false);
					try {
						NodeConnection.getJni().setIndex(0);
						WriteBuffer.getJni().setIndex(0);
					} catch (NoClassDefFoundError | ExceptionInInitializerError | UnsatisfiedLinkError e) {
						e.printStackTrace();
						service.shutdownService(6);
					}

					currentNs = nameServers.getAt(i);
					// Blank entries are skipped; if every entry is blank, result stays -1.
					if (TextUtils.isEmpty(currentNs)) {
						continue;
					}
					Logger2.info("loginInfo", "loginOP, currentLoginNS, ns=" + i + "  " + currentNs);
					boolean isSuccess = genLogin();
					if (isSuccess) {
						result = 0;
						break OUTTER;
					} else {
						// genLogin leaves its failure reason in lastSeq. The listed codes concern
						// the account or the user's input, so no other server is tried.
						result = service.getMsgKeyHolder().lastSeq;
						boolean isLastKS = false;

						switch (result) {
						case -23:
						case -22:
						case -21:
						case -20:
						case -19:
						case -18:
						case -17:
						case -16:
						case -15:
						case -13:
						case -12:
						case -8:
						case -7:
						case -6:
							isLastKS = true;
							break;
						// Example: with three servers, -14 on the first two moves on to the next
						// server, and -14 on the third becomes -1 and ends the loop.
						case -14:
							// 先尝试其他NS，所有NS都失败后才结束
							if (i == size - 1) {
								isLastKS = true;
								result = -1;
							} else {
								isLastKS = false;
							}
							break;
						// Other codes, such as -10 timeouts, try the next server; after the last
						// server, result keeps the last code seen.
						default:
							isLastKS = false;
							break;
						}

						if (isLastKS) {
							break OUTTER;
						}
					}

				}
				// Reached exactly once per worker run unless the lookup failed above, so the
				// listener fires once per attempt.
				callbacks.sendMessage(0, result, 0, null);
				isLoggingIn = false;
			}

		}.launch();
	}

	/**
	 * Returns true only after every step succeeds. Each failing step sets lastSeq (usually also
	 * title) and disconnects before returning false.
	 */
	private boolean genLogin() {
		boolean result = false;
		MsgKeyHolder ls = service.getMsgKeyHolder();
		// Reset so that fields left by a previous server cannot leak into this one.
		ls.reset();
		ls.retry = request.loginType;
		String ip = null;
		int port;

		try {
			// A missing colon or a non-numeric port throws and is caught below, so a malformed
			// entry just fails this server.
			String[] token = currentNs.split(":");
			ip = token[0];
			port = Integer.parseInt(token[1]);
			if (!netClient.connect(ip, port)) {
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		// Started only after connecting; each send-and-wait call below then has its outcome read
		// back from MsgKeyHolder.
		netLoop.start();

		Logger2.info("new start login");

		// 1. 创建一对RSA的公钥和私钥
		RSAPrivateKey privateKey;
		String value;
		try {
			Logger2.info("keyPairGenerator generateKeyPair creat begin");
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			// A fresh 2048-bit pair is made for each server. The public key is sent as decimal
			// "modulus,exponent"; modulus 3233 and exponent 17 would be sent as "3233,17".
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();
			Logger2.info("keyPairGenerator generateKeyPair creat end");
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			privateKey = (RSAPrivateKey) keyPair.getPrivate();
			BigInteger n = publicKey.getModulus();
			BigInteger e = publicKey.getPublicExponent();
			value = n + "," + e;// "n,e"
		} catch (Exception e2) {
			return false;
		}

		// 2. 测试服务器状态
		boolean isTimeOut = TokenProtocol.sendTokenAndWait(service.getProtocolHandler(), value);
		TokenProtocol.setSending(false);
		if (isTimeOut) {
			Logger2.debug("XYZ LoginOP, genLogin, 0x199 is time out");
			ls.lastSeq = -10;
			ls.title = "";
			netClient.disconnect();
			return result;
		}

		// 用privateKey解开此key,并得到rdKey
		String key = ls.encryptedKey;
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] plainText = null;
		byte[] keyByte = null;
		try {
			Logger2.info("LoginOp(genLogin) Cipher rsa DECRYPT_MODE begin");
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			plainText = cipher.doFinal(decoder.decodeBuffer(key));
			Logger2.info("LoginOp(genLogin) Cipher rsa DECRYPT_MODE end");
			boolean isKey = false;// 是否为key字节
			int i = 0, j = 0;
			// Bytes up to and including the first NUL are dropped and every later byte is copied.
			// Example: plaintext "x\0" followed by "0a1b" (6 bytes) finds NUL at i=1, makes
			// keyByte 6-1-1=4 long and copies "0a1b".
			for (i = 0; i < plainText.length; i++) {
				if (isKey) {
					keyByte[j++] = plainText[i];
				}
				if ((char) plainText[i] == '\0' && !isKey) {
					// 获得key字节
					keyByte = new byte[plainText.length - i - 1];
					isKey = true;
					Logger2.info("debugTest", "LoginOp(genLogin) parse key length: " + keyByte.length);
				}
			}

		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
			return result;
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
			return result;
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return result;
		} catch (IllegalBlockSizeException e1) {
			e1.printStackTrace();
			return result;
		} catch (BadPaddingException e1) {
			e1.printStackTrace();
			return result;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// keyByte is also null when the plaintext has no NUL byte.
		if (keyByte == null) {
			Logger2.error("debugTest", "LoginOp(genLogin) :key is null error ");
			return result;
		}
		Logger2.info("LoginOp(genLogin) hexStringToByte begin");
		// The copied bytes are hex text, so "0a1b" becomes the two bytes 0x0a and 0x1b;
		// encryptedKey is emptied once used.
		keyByte = HexUtil.hexToBytes(new String(keyByte));
		Logger2.info("LoginOp(genLogin) hexStringToByte end");
		ls.encryptedKey = "";

		// The write side and the connection get the same session key before the next request goes
		// out.
		WriteBuffer.getJni().setKey(keyByte);
		NodeConnection.getJni().setKey(keyByte);

		// 3. 快速登录
		isTimeOut = FastAuthProtocol.sendFastAuth(request);
		FastAuthProtocol.setInProgress(false);

		if (isTimeOut) {
			ls.lastSeq = -10;
			ls.title = "";
			netClient.disconnect();
			return result;
		}

		// Fast-auth outcome: viewIndex 1 gives -14, which lets the worker try another server; 8
		// and 9 give -22 and -23; userId 0 means the account was not found (-6).
		if (ls.viewIndex == 1) {
			ls.lastSeq = -14;
			ls.title = "";
			netClient.disconnect();
			return result;
		} else if (ls.viewIndex == 8) {
			ls.lastSeq = -22;
			netClient.disconnect();
			return result;
		} else if (ls.viewIndex == 9) {
			ls.lastSeq = -23;
			netClient.disconnect();
			return result;
		} else if (ls.userId == 0) {
			ls.lastSeq = -6;
			ls.title = service.getResources().getString(R.string.account_not_exist);
			netClient.disconnect();
			return result;
		}
		ls.dirty = false;
		// nick and sign now hold the server host and port; onFail logs nick as the name server.
		ls.nick = ip;
		ls.sign = String.valueOf(port);
		ls.avatar = "";

		// 4. image code
		if (ls.viewIndex == 2 || ls.viewIndex == 4) {
			LoginCmd lCMD = LoginCmd.create(29);
			lCMD.setImageCode(ls.textPref);
			service.postProcessMessage(lCMD);

			ls.lastSeq = -19;
			netClient.disconnect();
			return result;
		} else if (ls.viewIndex == 3 || ls.viewIndex == 6) {
			ImageCodeTask task = new ImageCodeTask(this.service);
			this.service.getHttpUploadTaskMgr().addTask(task);

			ls.lastSeq = -20;
			netClient.disconnect();
			return result;
		} else if (ls.viewIndex == 5) {
			ls.lastSeq = -21;
			netClient.disconnect();
			return result;
		} else {
			ls.viewIndex = -1;
		}

		// 5. 登录或者手机验证码
		Logger2.wtf("debugTest", "LoginOp(genLogin) passwordType: " + request.passwordType);
		if (request.passwordType == 1) {
			isTimeOut = VerifyLoginProtocol.sendVerify(service.getProtocolHandler(), request.password, this);
			VerifyLoginProtocol.setSending(false);
			if (isTimeOut) {
				Logger2.wtf("debugTest", "LoginOP, genLogin, PASSWORD_TYPE_VERIFY_CODE, is time out");
				ls.lastSeq = -10;
				ls.title = "";
				netClient.disconnect();
				return result;
			}

			// These codes were set in lastSeq while the verify call was waiting.
			if (ls.lastSeq == -15 || ls.lastSeq == -16
				|| ls.lastSeq == -17) {
				Logger2.wtf("debugTest", "LoginOP, genLogin, PASSWORD_TYPE_VERIFY_CODE, get pwd error");
				netClient.disconnect();
				return result;
			}
		} else if (request.passwordType == 3) {
			// Example: {"verifyCode":"1234","newPassword":"abc"} sets password to "abc", so step 6
			// logs in with the new password. Bad JSON leaves both values null, and optString gives
			// "" for a missing key; either case ends with -18.
			String name = null;
			String psw = null;
			try {
				JSONObject json = new JSONObject(request.password);
				name = json.optString("verifyCode");
				psw = json.optString("newPassword");
				request.password = psw;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(name)) {
				ls.lastSeq = -18;
				ls.title = service.getString(R.string.setting_fail);
				netClient.disconnect();
				return result;
			}

			isTimeOut = SetPasswordProtocol.sendPassword(service.getProtocolHandler(), name, psw);
			if (isTimeOut) {
				Logger2.wtf("debugTest", "LoginOP, genLogin, PASSWORD_SET_PASSWORD, timeOut");
				ls.lastSeq = -10;
				ls.title = "";
				netClient.disconnect();
				return result;
			}
			// -18 here was set during the wait, meaning the server refused the new password.
			if (ls.lastSeq == -18) {
				Logger2.wtf("debugTest", "LoginOP, genLogin, PASSWORD_SET_PASSWORD, set error");
				netClient.disconnect();
				return result;
			}
		}

		// 6. send login pwd
		isTimeOut = LoginProtocol.sendLogin(service.getProtocolHandler(), request.password, request.isRelogin, request.isUserInputPsd);
		if (isTimeOut) {
			ls.lastSeq = -10;
			ls.title = "";
			netLoop.stop();
			netClient.disconnect();
			return result;
		} else if (ls.msgType != 0) {
			netLoop.stop();
			netClient.disconnect();
			return result;
		}

		// For digit accounts (loginType 2 or 3) the server-side name in tempKey replaces account;
		// for a plain name it is copied into tempKey so buildNotifyPM can read it.
		if (request.loginType != 1) {
			account = ls.tempKey;
		} else {
			ls.tempKey = account;
		}
		ls.extraKey = request.password;
		ls.source = "outer";
		ls.extra1 = "";
		ls.extra2 = "";

		Logger2.debug("connect LS " + ip + "success," + "user: " + account + ",user id: " + ls.userId);
		// lastSeq 0 with an empty title is what marks success.
		ls.lastSeq = 0;
		ls.title = "";
		result = true;
		return result;
	}

	private static final int LINK_LS_FAIL_SYSTEM_ERROR = -1;

	private int requestLinkLs(String account) {
		// Example: account "a b" gives "?account=a%20b&version=5". The same query is reused for
		// each fallback URL.
		String query = "?account=" + Uri.encode(account) + "&" + "version=5";
		String url = ServerUrls.getCheckLoginUrl() + query;
		Logger2.error("connect url = " + url);
		NetConfig config = NetConfig.Builder.create().setTimeout(15000).build();
		String response = CcHttp.httpGet(url, config);

		// 只有正式版且check_login接口返回为空时，才启用备用线路获取NS
		if ((response == null) && DebugFlags.isOfficialServer()) {
			NetConfig poolConfig = NetConfig.Builder.create().setTimeout(5000).build();
			List<String> linkLsUrls = ServerUrls.getLsPool(service);

			for (String linkLsUrl : linkLsUrls) {
				String fallbackUrl = linkLsUrl + "check_login" + query;
				Logger2.error("轮询 url = " + fallbackUrl);
				response = CcHttp.httpGet(fallbackUrl, poolConfig);
				if (response != null) {
					break;
				}
			}
		}

		return parseLsResponse(response);
	}

	private int parseLsResponse(String response) {
		Logger2.verbose("LoginOP, parseLsResponse, response = " + response);

		// null here means the main endpoint and each fallback gave nothing.
		if (response == null) {
			return LINK_LS_FAIL_SYSTEM_ERROR;
		}

		int ret = 0;
		try {
			JSONObject json = new JSONObject(response);
			// Only ret 0 builds a server list. If "ret" is missing, the JSONException is caught
			// and 0 is returned with nameServers left null, which the worker turns into -1.
			ret = json.getInt("ret");
			if (ret == 0) {
				JSONArray ns = json.getJSONArray("NS_ser");
				// A new list replaces any list from an earlier call.
				nameServers = new HashList<>();
				for (int i = 0; i < ns.length(); i++) {
					JSONArray server = ns.getJSONArray(i);
					nameServers.append(server.getString(0), server.getString(1).trim());
				}
				// check_login 返回中新增的参数
				JSONObject newServers = json.optJSONObject("new_servers");
				// new_servers is optional: download_servers goes to the polling pool and
				// upload_servers replaces the HTTP upload list.
				if (newServers != null) {
					PollingPool2 collector = service.getPollingPool();
					collector.load(newServers.optJSONObject("download_servers"));
					collector.report();
					// 更新HTTP上传任务服务器列表
					service.getUrlList().setUrls(parseServerList(newServers, "upload_servers"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 解析服务器列表，http服务器优先级要比https优先级要低
	 * @param servers 包含http和https两类服务器列表的json
	 * @param key 服务器类型
	 * @return 服务器列表
	 */
	private List<String> parseServerList(JSONObject servers, String key) {
		// https entries come first, e.g. {"https":["a"],"http":["b"]} gives [a, b]. A missing key
		// makes getJSONObject throw, and the list comes back empty.
		List<String> serverList = new ArrayList<>();
		try {
			JSONObject uploadServerObj = servers.getJSONObject(key);
			JSONArray httpsServers = uploadServerObj.optJSONArray("https");
			if (httpsServers != null) {
				for (int i = 0; i < httpsServers.length(); i++) {
					serverList.add(httpsServers.getString(i));
				}
			}
			JSONArray httpServers = uploadServerObj.optJSONArray("http");
			if (httpServers != null) {
				for (int i = 0; i < httpServers.length(); i++) {
					serverList.add(httpServers.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverList;
	}

	private void onFail(int errorCode) {
		// State returns to 0 first, so the delayed relogin below and a later onExecute are allowed
		// to start.
		service.getLoginStateManager().switchState(0);
		MsgKeyHolder ls = service.getMsgKeyHolder();
		Logger2.info("LoginOP, onFail" + ", errorCode=" + errorCode + ", errorInfo=" + ls.title + ", ns=" + ls.nick);

		LoginCmd lCMD = null;

		// For these codes the stored login of request.digitID is cleared.
		if (errorCode == -8 || errorCode == -6 || errorCode == -12) {
			clearLocalData(service, request.digitID);
		}

		// Version too low: a notify with jump disabled is sent, history is cleared and update
		// commands follow. With no client bound they are queued as deferred messages instead of
		// posted.
		if (errorCode == -13) {
			lCMD = buildNotifyPM();
			if (lCMD != null) {
				lCMD.setEnableLoginJump(false);
				service.postProcessMessage(lCMD);
			}

			service.clearHistoryLogin();
			Logger2.debug("更新 - 版本太低，后台向前台发送强制更新请求");

			int count = service.getServiceController().getClientCount();
			if (count > 0) {
				FileProgressMessage fpm = FileProgressMessage.createWithSubCmd(5);
				service.postProcessMessage(fpm);

				lCMD = LoginCmd.create(7);
				service.postProcessMessage(lCMD);
			} else {
				FileProgressMessage fpm = FileProgressMessage.createWithSubCmd(5);
				service.addDeferredMessage(fpm);

				lCMD = LoginCmd.create(7);
				service.addDeferredMessage(lCMD);

			}
		} else {
			Logger2.info("loginInfo", "LoginOP, onFail, opNotify_onFail" + ", returnType= "
				+ errorCode + ", failStr=" + ls.title);

			lCMD = LoginCmd.create(2);
			lCMD.setLoginReturnType(errorCode);
			lCMD.setLoginFailReason(ls.valid);
			lCMD.setLoginFailReason(ls.title);
			// For -17 and -22 the account and the password field, which then holds the verify
			// code, go back with the failure.
			if (ValueUtil.contains(errorCode, new int[]{-17, -22})) {
				lCMD.setUserName(account);
				lCMD.setVerifyCode(request.password); // 存放验证码
			}
			service.postProcessMessage(lCMD);
		}

		// These codes clear history and force a logout at once, -12 also passing return type 1 and
		// the title. Every other code, e.g. -1, -10, -14, -22, -23 or 3, schedules a relogin in
		// 10000 ms.
		if (errorCode == -4 || errorCode == -8 || errorCode == -6 || errorCode == -7 || errorCode == -12
		|| errorCode == -13 || errorCode == -15 || errorCode == -16
		|| errorCode == -17 || errorCode == -18 || errorCode == -19
		|| errorCode == -20 || errorCode == -21) {
			service.clearHistoryLogin();
			LoginCmd loginCMD = LoginCmd.create(7);
			if (errorCode == -12) {
				loginCMD.setLoginReturnType(1);
				loginCMD.setLoginFailReason(ls.title);
			}
			service.sendProcessMessageImmediate(loginCMD);
		} else {
			if (retryHandler == null) {
				retryHandler = new Handler();
			} else {
				retryHandler.removeCallbacksAndMessages(null);
			}
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Runs only if no other login has moved the state away from 0 during the
					// delay.
					if (service.getLoginStateManager().getCurrentStateId() == 0) {
						service.relogin();
					}
				}
			};
			retryHandler.postDelayed(runnable, 10000);
		}
	}

	/**
	 * An empty account does nothing. Otherwise LoginCmd 21 is posted, and a saved history user's
	 * password is cleared only when its digit ID matches.
	 */
	public static void clearLocalData(CoService service, String account) {
		if (!TextUtils.isEmpty(account)) {
			LoginCmd lCMD = LoginCmd.create(21);
			lCMD.setDigitId(account);
			service.postProcessMessage(lCMD);

			HistoryLoginUser his = HistoryLoginUser.load(service.getFileManager().getPath("MISC"));
			if ((his != null) && his.getDigitId().equals(account)) {
				his.clearPassword();
				his.resolvePaths(service.getFileManager(), true);
			}

			Logger2.info("LoginOP, onFail, opNotify_onFail, clearData" + ", account=" + account + ", his=" + (his == null ? "null" : his.getDigitId()));
		}
	}

	private void onSuccess() {
		MsgKeyHolder ls = service.getMsgKeyHolder();
		int ret = 0;
		String digitID = ls.lastKey;

		Logger2.info("loginOP, onSuccess" + ", digitID=" + digitID + ", isInitLocalData=" + ls.enabled);

		// Per-user storage is opened once, while ls.enabled is still false. When digitID is empty
		// or storage is already open, ret stays 0 and only the notify step runs.
		if (!TextUtils.isEmpty(digitID) && !ls.enabled) {
			ls.enabled = true;
			ret = service.getFileManager().initUserPath(digitID);
			if (ret == 0) {
				ret = service.getObjectManager().openDatabase(service.getFileManager().getPath("U_DATA"), false);
				service.getBackgroundDataMgr().loadMiscData(digitID);
			}
		}

		if (ret == 0) {
			service.getIntentDeleteReceiver().register();
			// 设置登陆过
			service.getProtocolHandler().setIsFinishLogin(true);

			LoginCmd lCMD = buildNotifyPM();
			if (lCMD != null) {
				lCMD.setEnableLoginJump(true);
				service.postProcessMessage(lCMD);
				// Command 32 is sent only when rankIndex is 1, hidden is false and a notify was
				// built.
				if (ls.rankIndex == 1 && !ls.hidden) {
					service.sendProcessMessageImmediate(LoginCmd.create(32));
				}
			}
		} else {
			// A nonzero result from initUserPath or openDatabase shuts the service down with that
			// code.
			service.shutdownService(ret);
		}
	}

	private LoginCmd buildNotifyPM() {

		MsgKeyHolder ls = service.getMsgKeyHolder();
		String phone = "";
		String digitID = ls.lastKey;
		String userName = ls.tempKey;

		// Values from MsgKeyHolder win, and the account record fills only blanks (index 2 digit
		// ID, 1 name, 3 phone); phone starts empty, so the record's phone is always taken when a
		// record exists. userId -1 looks up "".
		String[] nameArray = service.getUnreadInfo().getUserAccount().getAccount(
			ls.userId == -1 ? "" : "" + ls.userId);

		if (nameArray != null) {
			if (TextUtils.isEmpty(digitID)) {
				digitID = nameArray[2];
			}

			if (TextUtils.isEmpty(userName)) {
				userName = nameArray[1];
			}

			if (TextUtils.isEmpty(phone)) {
				phone = nameArray[3];
			}
		}

		// null tells both callers to skip posting the notify.
		if (TextUtils.isEmpty(digitID)) {
			return null;
		}

		// Fallback to the typed account: it becomes the phone for loginType 3 and the user name
		// for loginType 1.
		if (TextUtils.isEmpty(phone) && request.loginType == 3) {
			phone = account;
		}

		if (TextUtils.isEmpty(userName) && request.loginType == 1) {
			userName = account;
		}

		LoginCmd lCMD = LoginCmd.create(0);
		lCMD.setDigitId(digitID);
		lCMD.setUserName(userName);
		lCMD.setPhone(phone);
		lCMD.setLoginType(request.loginType);
		lCMD.setClassName(request.clsName);
		lCMD.setPersonalAccount(service.getMsgKeyHolder().rankIndex == 1);
		Logger2.info("debugTest", "LoginOp,getNotifyLoginSimplePM, " + (service.getMsgKeyHolder().rankIndex == 1));
		lCMD.setCommercialVisitor(service.getMsgKeyHolder().hidden);
		return lCMD;
	}

	private static int checkAccountType(String account) {
		// All digits gives 2 for ten or fewer characters and 3 for more; anything else gives 1.
		// Examples: "12345" gives 2, "12345678901" gives 3, "bob1" gives 1, and "" matches the
		// pattern with length 0, so it gives 2.
		if (account.matches("^[0-9]*$")) {
			if (account.length() <= 10) {
				return 2;
			} else {
				return 3;
			}
		} else {
			return 1;
		}
	}
}
