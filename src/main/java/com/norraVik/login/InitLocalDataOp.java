/*
 * Prepares a user's local data. A non-empty account gets its user path initialised, and the rest
 * runs only while the MsgKeyHolder session is not yet enabled. That branch enables the session,
 * clears push notifications and saves settings. It then opens the database, may clear a session
 * belonging to another account, and queues refresh, group, profile and login messages, sending
 * them when process clients exist. A nonzero path or database status shuts the service down
 * instead. run wraps this in the timed execute.
 */
package com.norraVik.login;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.UserProfileData;

public class InitLocalDataOp extends TimedOperation {
	private String userName = null;
	private String account = null;
	private String extraData = null;
	private  boolean dollarPrefixed = false;
	
	/**
	 * userName must not be null; "$bob" becomes userName "bob" with dollarPrefixed true.
	 */
	private InitLocalDataOp(CoService coService, String userName, String account, String extraData) {
		super("InitLocalDataOP", coService);
		this.userName = userName;
		this.account = account;
		this.extraData = extraData;
		// a leading "$" is stripped from the user name and remembered as a flag
		this.dollarPrefixed = userName.startsWith("$");
		if(this.dollarPrefixed)
			this.userName = userName.substring(1);
	}

	public static int run(String userName, String account, String extraData, CoService service) {
		return new InitLocalDataOp(service, userName, account, extraData).execute();
	}

	@Override
	protected int onExecute() {
		
		MsgKeyHolder loginSession = service.getMsgKeyHolder();
		// Set on every run, even when the guarded block below is skipped.
		loginSession.dirty = this.dollarPrefixed;
		
		// A null or empty account leaves initLocalData false, so only dirty is updated.
		boolean accountInited  = !TextUtils.isEmpty(account);
		boolean initLocalData = false;
		int localDataStatus = 0;
		if (accountInited) {
			initLocalData = true;
			localDataStatus = service.getFileManager().initUserPath(account);
		}
		
		Logger2.debug("InitLocalDataOp onExecute isInitLocalData = " + loginSession.enabled);
		// enabled is set inside, so a later run on the same session skips all of this.
		if (!loginSession.enabled && initLocalData) {
			Logger2.verbose("sp, initLocalDataOP, be username=" + userName + " lsUid=" + service.getMsgKeyHolder().userId);
			loginSession.enabled = true;
			NotificationMgr.clearPushNotify((Context) service);
			service.getSettingData().needStartPush = true;
			service.saveSettingData();
			
			// 加载用户业务数据
			if (localDataStatus == 0) {
				// Reached only when initUserPath returned 0; the open status replaces
				// localDataStatus, so a failed open leads to shutdown below.
				String privateData = service.getFileManager().getPath("U_DATA");
				localDataStatus = service.getObjectManager().openDatabase(privateData, this.dollarPrefixed);
				service.getBackgroundDataMgr().loadMiscData(account);
			}
			
			//如果并不是当前的用户就会将数据清空
			int oldUid = service.getMsgKeyHolder().userId;
			// The stored account number is compared with the stripped userName, not with account;
			// a differing non-empty number clears the current session.
			if(oldUid != -1){
				String usrAccount = service.getObjectManager().getAccount(oldUid).getAccountNumber();
				Logger2.verbose("InitLocalDataOP"+", usermail="+usrAccount+" username="+userName);
				if(usrAccount!=null){
					if( !usrAccount.equals("") ){
						if( !usrAccount.equals(userName)){
							service.getMsgKeyHolder().clearCurrent();					
						}
					}
				}
			}
			
			if (localDataStatus == 0) {
				Logger2.verbose("sp, initLocalDataOP, af username = " + userName + " lsUid = " + service.getMsgKeyHolder().userId);
				// lastKey is read after resolveUid, from whatever userId then holds.
				service.resolveUid(userName);					
				service.getMsgKeyHolder().lastKey = service.getObjectManager().getAccount(service.getMsgKeyHolder().userId).getDigitId();
				Logger2.verbose("sp, initLocalDataOP, af digitId = " + service.getMsgKeyHolder().lastKey);
				
				service.addPendingMessage(service.getObjectManager().getAccountBG().buildRefreshMessage());
				
				service.addPendingMessage(service.getChatMsgManager().getNotifyTotalNotReadNum());
				service.getObjectManager().getAccountBG().syncFromDb();
				service.addPendingMessage(service.getObjectManager().getBgT().buildDepartGroupsPacket());
				service.addPendingMessage(service.getObjectManager().getBgS().buildNotifyRefreshPM());
				service.addPendingMessage(service.getObjectManager().getBgT().buildEnterpriseGroupsPacket(false));
				service.addPendingMessage(service.getObjectManager().getBgT().buildFriendGroupsPacket());
				service.addPendingMessage(service.getObjectManager().getAccountBG().buildSnapshot());
				
				// 获取用户信息
				UserProfileData pm = UserProfileData.loadProfile(service);
				if (pm != null)
					service.addPendingMessage(pm);
				
				// 通知已经登录
				Logger2.error("sendMessageToActivityProcess SimplePM"
						+ service.getObjectManager().getUser(service.getMsgKeyHolder().userId).getDraftSnapshot());
				// The login command is queued after the data refresh messages and is followed by
				// one more notify refresh.
				LoginCmd smcc = LoginCmd.create(0);
				if (extraData != null)
					smcc.setClassName(extraData);
				smcc.setUserName(userName);
				smcc.setDigitId(account);
				smcc.setEnableLoginJump(true);
				smcc.setFlagTwo(false);
				smcc.setCommercialVisitor(service.getMsgKeyHolder().hidden);	
				service.addPendingMessage(smcc);
				
				service.addPendingMessage(service.getObjectManager().getBgS().buildNotifyRefreshPM());
				
				// Sending happens only when process clients exist.
				if (service.hasProcessClients()) {
					service.sendPendingMessages();
				}

			} else
				service.shutdownService(localDataStatus);
		}

		// 0 is returned on every path, including shutdown.
		return 0;
	}

}
