/*
 * Builds and posts Android status-bar notifications for app updates, chat messages, push messages,
 * reminders, voice calls and file transfers through one shared NotificationManager. Each show
 * method gets a reusable Notification for a fixed integer ID (or an offset reminder ID) from
 * generateNotification. It fills in the icon, ticker, time, flags and a PendingIntent that opens
 * StartActivity with extras, then posts it with showNotify, which cancels and re-posts under the
 * same ID. initCCNotificationMgr must run first, because generateNotification returns null until
 * then and the show methods set fields on its result without checking. The cancel methods drop an
 * ID from both the system and the table, so the next request for that ID builds a fresh object.
 */
package com.norraVik.objmgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.zallarix.iminc.R;
import com.norraVik.activity.StartActivity;
import com.norraVik.chatMsg.WebFile;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Remind;
import com.norraVik.viewData.RemindViewData;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state and methods are static, so every caller in the process shares one table of
 * notifications and one retry timer.
 */
public class CCNotificationMgr {
	/**
	 * These values are the notification IDs and table keys; reminder IDs are shifted past them by
	 * makeRemindIDToNotifyID. UPDATE_FLAG is shared by the four update notifications, so each one
	 * replaces whichever is showing.
	 */
	public final static int UPDATE_FLAG = 0;
	public final static int RECEIVE_MSG = 1;
	public final static int RECEIVE_PUSH = 2;
	public final static int RECEIVE_CALLING = 3;
	public final static int SPEAKING = 4;
	public final static int DOWNLOAD_FILE = 5;
	public final static int UPLOAD_FILE = 6;
	
	/**
	 * Keys for the boolean and string extras placed on the intents that open StartActivity.
	 */
	public final static String NOTIFY_CHAT = "NotifyChat";
	public final static String NOTIFY_MULTI_OBJ_MSG = "IsMultiObjMsg";
	public final static String NOTIFY_CHAT_HK = "NotifyChatHashKey";
	public final static String NOTIFY_CHAT_NAME = "NotifyChatName";

	public final static String NOTIFY_DOWNLOAD_UPDATE = "NotifyDownloadUpdate";
	public final static String NOTIFY_DOWNLOAD_FILE = "NotifyDownloadFile";
	public final static String NOTIFY_UPLOAD_FILE = "NotifyUploadFile";
	
	/**
	 * Set once by initCCNotificationMgr from the first Context passed in.
	 */
	private static NotificationManager s_notifyMgr = null;
	/**
	 * Holds one Notification per ID; objects are reused across calls, so fields set by an earlier
	 * call stay unless a later call overwrites them.
	 */
	private static HashList<Integer, Notification> s_table = null;
	/**
	 * At most one pending one-minute retry for an unanswered voice-request push; a new schedule
	 * cancels the old timer first.
	 */
	private static Timer m_timer = null;
	/**
	 * Last Context given to showReceivePushNotify, kept so the timer, handler and
	 * isNotificationVisible can reach the service later.
	 */
	private static CoService m_service = null;
	private static boolean s_isShowingAudioCallPushNotify = false;
	
	/**
	 * Posts an ongoing, non-clearable prompt whose tap opens the APK at _apkPath with the
	 * package-archive MIME type, which hands it to the system installer.
	 */
	public static void showUpdateCCNotify(Context _con, String _apkPath){
        Notification _notify = generateNotification(UPDATE_FLAG);
        
        _notify.icon = R.drawable.down;
		_notify.tickerText = _con.getResources().getString(R.string.find_new_cc);
		_notify.when = CCClock.getCurrentTimeLong();
		
		_notify.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
		
		// The UPDATE_FLAG object may still hold the progress-bar view from
		// showDownloadUpdateProgressNotify; clearing it leaves the layout to setLatestEventInfo.
		_notify.contentView = null;
		
 		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(_apkPath)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 is also used by the StartActivity update intents, but this intent has a
		// different action and data, so the two do not share a PendingIntent.
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _con.getResources().getString(R.string.find_new_cc), _con.getResources().getString(R.string.please_click_to_update),
				_contentIntent);
	    
		showNotify(_notify);
	}
	
	/**
	 * Not ongoing but still excluded from clear-all; a tap opens StartActivity with
	 * NOTIFY_DOWNLOAD_UPDATE set to true.
	 */
	public static void showDownloadUpdateCCNotify(Context _con){
        Notification _notify = generateNotification(UPDATE_FLAG);
        
        _notify.icon = R.drawable.down;
		_notify.tickerText = _con.getResources().getString(R.string.find_new_cc);
		_notify.when = CCClock.getCurrentTimeLong();
		
		_notify.flags = Notification.FLAG_NO_CLEAR;
		
		_notify.contentView = null;
		
		Bundle _ex = new Bundle();
		_ex.putBoolean(NOTIFY_DOWNLOAD_UPDATE, true);
		
 		Intent intent = new Intent();
 		intent.setClass(_con, StartActivity.class);
 		intent.putExtras(_ex);
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _con.getResources().getString(R.string.find_new_cc), _con.getResources().getString(R.string.please_click_to_download_update),
				_contentIntent);
	    
		showNotify(_notify);
	}
	
	/**
	 * Uses the same ID and extra as the download prompt, so it replaces the progress notification
	 * and a tap takes the same path as the prompt.
	 */
	public static void showDownloadUpdateFailNotify(Context _con){
        Notification _notify = generateNotification(UPDATE_FLAG);
        
        _notify.icon = R.drawable.down;
		_notify.tickerText = _con.getResources().getString(R.string.download_update_fail);
		_notify.when = CCClock.getCurrentTimeLong();
		
		_notify.flags = Notification.FLAG_NO_CLEAR;
		
		_notify.contentView = null;
		
		Bundle _ex = new Bundle();
		_ex.putBoolean(NOTIFY_DOWNLOAD_UPDATE, true);
		
 		Intent intent = new Intent();
 		intent.setClass(_con, StartActivity.class);
 		intent.putExtras(_ex);
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _con.getResources().getString(R.string.download_update_fail),
				_con.getResources().getString(R.string.new_version_fail_to_download_please_check), _contentIntent);
	    
		showNotify(_notify);
	}
	
	/**
	 * Returns the posted object so the caller can change its progress view and re-post it through
	 * showDownloadingNotifyWithoutCancel under the same ID 0.
	 */
	public static Notification showDownloadUpdateProgressNotify(Context _con){
        Notification _notify = generateNotification(UPDATE_FLAG);
        
        _notify.icon = R.drawable.down;
		_notify.tickerText = _con.getResources().getString(R.string.downloading_update);
		_notify.when = CCClock.getCurrentTimeLong();
		
		_notify.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
		
		_notify.contentView = new RemoteViews(_con.getPackageName(), R.layout.notification_progressbar);  
		// Maximum 100 with a determinate bar starting at 0, which matches the "0%" text shown
		// beside it.
		_notify.contentView.setProgressBar(R.id.notification_progressbar, 100, 0, false);
		_notify.contentView.setTextViewText(R.id.notification_text, "0%");
		
		Intent _intent = new Intent();
		_intent.setClass(_con, StartActivity.class);
		// Same request code and component as the other update intents; FLAG_UPDATE_CURRENT
		// replaces the shared PendingIntent's extras with this intent's empty set.
		_notify.contentIntent = PendingIntent.getActivity(_con, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		showNotify(_notify); 
		return _notify;
	}
	
	/**
	 * _con must be a CoService, because of the cast. _objNum is the number of senders with unread
	 * messages and _msgNum the total count; these choose between the single-chat and summary
	 * layouts.
	 */
	public static void showReceiveMsgNotify(Context _con, CCobject _object, int _objNum, int _msgNum){
		boolean _needShowDetail = ((CoService)_con).getSettingData().m_msgShowDetail;
        Notification _notify = generateNotification(RECEIVE_MSG);
        
        if(_needShowDetail){
			String _tmpName = _object.getName();
			// For type 2 objects, names longer than 10 characters are cut and bracketed, e.g.
			// "ABCDEFGHIJKL" becomes "[ABCDEFGHIJ...]".
			if(_object.getType() == 2){
				if(_tmpName.length() > 10){
					_tmpName = _tmpName.substring(0, 10) + "...";
				}

				_tmpName = "[" + _tmpName + "]";
			}
	        _notify.tickerText = _tmpName + ":" + _object.getLastChat();
        }
        else
        {
			_notify.tickerText = _con.getResources().getString(R.string.receive_new_msg);
        }
        
        _notify.icon = R.drawable.notify;
		// The last time is stored in seconds and scaled to milliseconds, e.g. 5 becomes 5000.
		_notify.when = Long.valueOf(_object.getLastTime())*1000;
		
		_notify.flags = Notification.FLAG_AUTO_CANCEL;
		
		_notify.contentView = null;

		// Both branches use request code 1 with the same component, so FLAG_UPDATE_CURRENT makes
		// the latest call's extras win on the one shared PendingIntent.
		if(_objNum == 1){
			Bundle _ex = new Bundle();
			_ex.putBoolean(NOTIFY_CHAT, true);
			_ex.putBoolean(NOTIFY_MULTI_OBJ_MSG, false);
			_ex.putString(NOTIFY_CHAT_HK, _object.getHashKey());
			_ex.putString(NOTIFY_CHAT_NAME, _object.getName());

	 		Intent intent = new Intent();
	 		intent.setClass(_con, StartActivity.class);
	 		intent.putExtras(_ex);
			PendingIntent _contentIntent = PendingIntent.getActivity(
					_con, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			String _tmp = _object.getName();

			// The count is appended only above one, e.g. "Ann" with 3 unread gives "Ann(3" plus
			// the item_new_msg string and ")".
			if(_object.getNotReadMsgNum() > 1){
				_tmp += "(" + _object.getNotReadMsgNum() + _con.getResources().getString(R.string.item_new_msg) + ")";
			}

			if(_needShowDetail){
				_notify.setLatestEventInfo(_con, _tmp, _object.getLastChat(), _contentIntent);
			} 
			else 
			{
				_notify.setLatestEventInfo(_con, _con.getResources().getString(R.string.receive_new_msg), "",
						_contentIntent);
			}
		} else {
			Bundle _ex = new Bundle();
			_ex.putBoolean(NOTIFY_CHAT, true);
			_ex.putBoolean(NOTIFY_MULTI_OBJ_MSG, true);

	 		Intent intent = new Intent();
	 		intent.setClass(_con, StartActivity.class);
	 		intent.putExtras(_ex);
			PendingIntent _contentIntent = PendingIntent.getActivity(
					_con, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Summary title, e.g. 2 senders and 5 messages give "2", item_object_send, "5",
			// item_new_msg.
			String _tmp = String.valueOf(_objNum) + _con.getResources().getString(R.string.item_object_send) + _msgNum + _con.getResources().getString(R.string.item_new_msg);
			String _msg = _object.getName() + ":" + _object.getLastChat();
			if(_needShowDetail){
				_notify.setLatestEventInfo(_con, _tmp, _msg, _contentIntent);
			} 
			else 
			{
				_notify.setLatestEventInfo(_con, _con.getResources().getString(R.string.receive_new_msg), "",
						_contentIntent);
			}
		}	
		
		showNotify(_notify);
	}

	/**
	 * Each reminder gets its own ID, used as both the notification ID and the request code, so
	 * reminders can show side by side without sharing intent extras.
	 */
	public static void showRemindDoneNotify(Context _con, Remind _remind) {
		int _tmpID = makeRemindIDToNotifyID(_remind.getRemindID());
		Notification _notify = generateNotification(_tmpID);
        
        _notify.icon = R.drawable.notify;
		_notify.tickerText = _con.getResources().getString(R.string.remind_notify_done);
		_notify.when = CCClock.getCurrentTimeLong();
		
		_notify.flags = Notification.FLAG_AUTO_CANCEL;
		
		_notify.contentView = null;
		
		Intent _intent = new Intent();
		_intent.setClass(_con, StartActivity.class);
		Bundle _bundle = new Bundle();
		_bundle.putBoolean("NotifyRemindDetail",true);
		_bundle.putInt("detailType",1);
		_bundle.putInt(RemindViewData.REMIND_ID, _remind.getRemindID());

		boolean val = false;
		// REMIND_DONE is true only for loop type 1.
		if (_remind.getLoopType() == 1){
			val = true;
		}
		_bundle.putBoolean(RemindViewData.REMIND_DONE, val);
		_bundle.putString(RemindViewData.REMIND_TEXT, _remind.getContent());
		_bundle.putInt(RemindViewData.REMIND_TIME, _remind.getNotifyTime());
		_bundle.putInt(RemindViewData.REMIND_REPEAT, _remind.getLoopType());
		_bundle.putInt(RemindViewData.REMIND_TARGET_NUM, _remind.getTargetNum());

		// Each target hash key goes under REMIND_TARGET_HASHKEY plus its index, 0 to targetNum-1;
		// getRemindTarget must hold at least getTargetNum entries, each a String.
		for (int i = 0;i < _remind.getTargetNum(); i++){
			_bundle.putString(RemindViewData.REMIND_TARGET_HASHKEY + i,
					(String) _remind.getRemindTarget().get(i));
		}
		_bundle.putBoolean(RemindViewData.REMIND_PUSH, _remind.getPush() == 1);
		_bundle.putString(RemindViewData.REMIND_DAYS_STRING, _remind.getNotifyDays());
		_intent.putExtras(_bundle);
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, _tmpID, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		_notify.setLatestEventInfo(_con, _con.getResources().getString(R.string.remind_notify_done), _remind.getContent(),
				_contentIntent);
		
		showNotify(_notify);
	}
	
	@SuppressWarnings("deprecation")
	public static void showReceivePushNotify(Context _con, final String _msg, boolean _isVibrate, boolean _isProcessed){
		// Stored before the early return so that later timer and handler callbacks have a service
		// even when this call shows nothing.
		m_service = (CoService)_con;

		if(!CoService.isNeedPushNotificaton()){
			// 不需要显示notify
			CCLog.e("登录状态,不显示推送");
			return;
		}

		boolean _needShowDetail = ((CoService)_con).getSettingData().m_msgShowDetail;

        Notification _notify = generateNotification(RECEIVE_PUSH);
        
        boolean _isDisplaySound = true;
        
        String _tmpMsg = _msg;
        // E.g. "1Hello" gives sound on and text "Hello"; "0Hi" gives sound off and "Hi". A null or
        // empty message keeps sound on and the text as is.
        if(_msg != null && _msg.length() > 0){
        	// 首字符用于区分是否播放提示声音
	        if(_msg.charAt(0) == '1'){
	        	_isDisplaySound = true;
	        }
	        else
	        {
	        	_isDisplaySound = false;
	        }
	        
	        _tmpMsg = _msg.substring(1);
        }
        
        _notify.icon = R.drawable.notify;
        
        if(_needShowDetail){
			_notify.tickerText = _tmpMsg;
        } 
        else 
        {
			_notify.tickerText = _con.getResources().getString(R.string.receive_push_msg);
        }
        
		_notify.when = CCClock.getCurrentTimeLong();
		
		// Flags for ordinary pushes; an unprocessed voice request replaces them below.
		_notify.flags = (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT);
		
		_notify.contentView = null;
		
		// This default sound and vibration stay only for a voice request that has already been
		// processed; every other branch below sets its own sound.
		StringBuilder sound = new StringBuilder();
		sound.append("android.resource://").append(_con.getPackageName()).append("/2131034113");
		_notify.sound =Uri.parse(sound.toString());
		if (_isVibrate){
			// Waits 500 ms, then vibrates for 500 ms.
			long[] vibrate = {500, 500};
			_notify.vibrate = vibrate;
		}
		
		// The fixed suffix marks a voice request, and the audio-call flag follows whichever branch
		// runs.
		if(_tmpMsg != null && _tmpMsg.endsWith("向您发起语音请求")){
			setIsShowAudioCallPushNotify(true);
			if(!_isProcessed){
				// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened;
				// dropping FLAG_AUTO_CANCEL keeps it after a tap.
				_notify.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT);
				if(_isDisplaySound){
					if (m_timer != null) {
						m_timer.cancel();
					}

					m_timer = new Timer();
					m_timer.schedule(new TimerTask() {
						// Runs on the Timer thread, so it only posts a message: 1 if the app is in
						// front, else 2 to re-post the request.
						public void run() {
							Message _msg = new Message();
							
							if(m_service.isAppFront()){
								_msg.what = 1;
							}
							else
							{
								_msg.what = 2;
							}
							
							m_handler.sendMessage(_msg);
						}
					}, 60000);
					
					StringBuilder sb = new StringBuilder();
					sb.append("android.resource://").append(_con.getPackageName()).append("/2131034112");
					_notify.sound=Uri.parse(sb.toString());
				}
				else
				{
					StringBuilder sb = new StringBuilder();
					sb.append("android.resource://").append(_con.getPackageName()).append("/2131034115");
					_notify.sound=Uri.parse(sb.toString());
				}
				// Passing _isProcessed as true on the handler's re-post skips this whole block, so
				// no new timer is scheduled and the ordinary flags stay.
				if (_isVibrate){
					long[] vibrate = {500, 500};
					_notify.vibrate = vibrate;
				}
			}
		}
		else
		{
			setIsShowAudioCallPushNotify(false);

			if(_isDisplaySound){
				StringBuilder sb = new StringBuilder();
				sb.append("android.resource://").append(_con.getPackageName()).append("/2131034113");
				_notify.sound = Uri.parse(sb.toString());
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("android.resource://").append(_con.getPackageName()).append("/2131034115");
				_notify.sound = Uri.parse(sb.toString());
			}
			if (_isVibrate){
				long[] vibrate = {500, 500};
				_notify.vibrate = vibrate;
			}
			else
			{
				// A pattern that holds only an initial delay of 10 ms, with no vibrate interval
				// after it.
				long[] vibrate = {10};
				_notify.vibrate = vibrate;
			}
		}
		
 		Intent intent = new Intent();
 		intent.setClass(_con, StartActivity.class);
		// Request code 2 is the same one isNotificationVisible probes for.
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if(_needShowDetail)
		{
			_notify.setLatestEventInfo(_con, _con.getResources().getString(R.string.receive_push_msg), _tmpMsg,
					_contentIntent);
		}
		else
		{
			_notify.setLatestEventInfo(_con, _con.getString(R.string.receive_and_push_msg), "", _contentIntent);
		}
		
		showNotify(_notify);
	}
	
	/**
	 * FLAG_NO_CREATE returns null when no matching PendingIntent exists. Extras do not take part
	 * in matching, so the request-code-2 StartActivity intent from showReceivePushNotify counts.
	 * m_service must already be set.
	 */
	private static boolean isNotificationVisible() {
		Intent intent = new Intent();
		intent.setClass(m_service, StartActivity.class);
		PendingIntent _contentIntent = PendingIntent.getActivity(m_service,
				2, intent, PendingIntent.FLAG_NO_CREATE); // 判断通知是否存在
		return (_contentIntent != null);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * timer messages are handled there rather than on the Timer thread.
	 */
	private static Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The app is in front, so the request is not re-posted; the finished timer is just
				// released.
				m_timer = null;
				break;
			case 2:
				// Re-posts the stored push string with vibration, marked processed so that no
				// further retry is scheduled.
				showReceivePushNotify(m_service, m_service.getPushStr(), true, true);
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing when no push notification is tracked in the table.
	 */
	public static void cleanPushNotify(){
		cancelNotify(RECEIVE_PUSH);
		CCLog.i("CCNotificationMgr, 清除推送消息提示");
	}

	public static void setIsShowAudioCallPushNotify(boolean _isShowing){
		s_isShowingAudioCallPushNotify = _isShowing;
	}

	public static boolean isShowAudioCallPushNotify(){
		return s_isShowingAudioCallPushNotify;
	}
	
	/**
	 * Reflects the table, not the system: the entry stays after the user dismisses an auto-cancel
	 * push and goes only through the cancel methods. It needs initCCNotificationMgr to have run.
	 */
	public static boolean isShowReceivePushNotify(){
		return (s_table.containsKey(RECEIVE_PUSH));
	}
	
	/**
	 * _state is passed to StartActivity as NotifyState; the request code equals the ID, so call
	 * and speaking intents do not overwrite each other's extras.
	 */
	public static void showReceiveRealTimeVoice(Context _con, String _name, String _hashKey, int _state){
		Notification _notify = generateNotification(RECEIVE_CALLING);
		String _str = _con.getResources().getString(R.string.rtv_out_realtime_voice); 
        _notify.icon = R.drawable.phone_out;
        _notify.tickerText = _str;
		_notify.when = CCClock.getCurrentTimeLong();
		_notify.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
		
		_notify.contentView = null;
		
		Bundle _ex = new Bundle();
		_ex.putBoolean("NotifyRTV", true);
		_ex.putString("NotifyHashKey", _hashKey);
		_ex.putInt("NotifyState", _state);
		
 		Intent intent = new Intent();
 		intent.setClass(_con, StartActivity.class);
 		intent.putExtras(_ex);
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, RECEIVE_CALLING, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _str, _name, _contentIntent);
		
		showNotify(_notify);
	}
	
	/**
	 * Same as showReceiveRealTimeVoice but under SPEAKING with NotifyState fixed at 2.
	 */
	public static void showReceiveRealTimeVoiceSpeaking(Context _con, String _name, String _hashKey){
		Notification _notify = generateNotification(SPEAKING);
		String _str = _con.getResources().getString(R.string.rtv_speaking_realtime_voice); 
        _notify.icon = R.drawable.phone_in;
        _notify.tickerText = _str;
		_notify.when = CCClock.getCurrentTimeLong();
		_notify.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
		
		_notify.contentView = null;
		
		Bundle _ex = new Bundle();
		_ex.putBoolean("NotifyRTV", true);
		_ex.putString("NotifyHashKey", _hashKey);
		_ex.putInt("NotifyState", 2);
		
 		Intent intent = new Intent();
 		intent.setClass(_con, StartActivity.class);
 		intent.putExtras(_ex);
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, SPEAKING, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _str, _name, _contentIntent);
		
		showNotify(_notify);
	}
	
	/**
	 * A tap opens StartActivity pointed at the U_DOWNLOAD folder from the service's file manager.
	 */
	public static void showDownloadWebFileNotify(CoService _con, WebFile _webFile){
		Notification _notify = generateNotification(DOWNLOAD_FILE);
        
        _notify.icon = R.drawable.notify;
        String _tmp = _con.getString(R.string.download) + _con.getString(R.string.done);
        _notify.tickerText = _tmp + " " + _webFile.getFileName();
		_notify.flags = Notification.FLAG_AUTO_CANCEL;
		_notify.contentView = null;
		_notify.when = CCClock.getCurrentTimeLong();
		String _filePath = _con.getFileManager().getPath("U_DOWNLOAD");
		
 		Intent _intent = new Intent();
 		_intent.setClass(_con, StartActivity.class);
 		Bundle _bundle = new Bundle();
 		_bundle.putBoolean("download_success", true);
 		_bundle.putInt("type", 1);
 		
 		_bundle.putInt("folderType", 2);
 		_bundle.putString("filePath", _filePath);
 		_bundle.putString("filePathName", _con.getString(R.string.downloaded_file));
 		_bundle.putString("currentFilePath", _filePath);
 		_intent.putExtras(_bundle);
 		
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, DOWNLOAD_FILE, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The second line reuses the ticker, e.g. the download and done strings followed by "
		// report.pdf".
		_notify.setLatestEventInfo(_con, _tmp, _notify.tickerText,
				_contentIntent);
		// Posted by ID; the generateNotification call above has already put DOWNLOAD_FILE in the
		// table.
		showNotify(DOWNLOAD_FILE);
	}
	
	/**
	 * Shares the DOWNLOAD_FILE ID with the success notice, so whichever runs last replaces the
	 * other; the file's NsID goes in the extras.
	 */
	public static void showDownloadWebFileFailNotify(CoService _con, WebFile _webFile){
		Notification _notify = generateNotification(DOWNLOAD_FILE);
        
        _notify.icon = R.drawable.notify;
        
        String _tmp = _con.getString(R.string.download) + _con.getString(R.string.fail);
        _notify.tickerText = _tmp + " " + _webFile.getFileName();
		
		_notify.when = CCClock.getCurrentTimeLong();
		_notify.flags = Notification.FLAG_AUTO_CANCEL;
		_notify.contentView = null;
		
 		Intent _intent = new Intent();
 		_intent.setClass(_con, StartActivity.class);
 		Bundle _bundle = new Bundle();
 		_bundle.putBoolean("download_fail", true);
 		_bundle.putInt("webfileNsID", _webFile.getNsID());
 		_intent.putExtras(_bundle);
 		
		PendingIntent _contentIntent = PendingIntent.getActivity(
				_con, DOWNLOAD_FILE, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _tmp, _notify.tickerText,
				_contentIntent);
		showNotify(DOWNLOAD_FILE);
	}
	
	/**
	 * A successful upload opens StartActivity with no extras.
	 */
	public static void showUploadWebFileFotify(CoService _con, WebFile _webFile){
		Notification _notify = generateNotification(UPLOAD_FILE);

		_notify.icon = R.drawable.notify;
		String _tmp = _con.getString(R.string.upload) + _con.getString(R.string.done);
		_notify.tickerText = _tmp + " " + _webFile.getFileName();

		_notify.when = CCClock.getCurrentTimeLong();
		_notify.flags = Notification.FLAG_AUTO_CANCEL;
		_notify.contentView = null;

		Intent _intent = new Intent();
		_intent.setClass(_con, StartActivity.class);

		PendingIntent _contentIntent = PendingIntent.getActivity(_con,
				UPLOAD_FILE, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _tmp, _notify.tickerText,
				_contentIntent);
		showNotify(UPLOAD_FILE);
	}
	
	/**
	 * Shares the UPLOAD_FILE ID with the success notice and passes the file's NsID as webfileNsID.
	 */
	public static void showUploadWebFileFailFotify(CoService _con, WebFile _webFile){
		Notification _notify = generateNotification(UPLOAD_FILE);

		_notify.icon = R.drawable.notify;
		String _tmp = _con.getString(R.string.upload) + _con.getString(R.string.fail);
		_notify.tickerText = _tmp + " " + _webFile.getFileName();

		_notify.when = CCClock.getCurrentTimeLong();
		_notify.flags = Notification.FLAG_AUTO_CANCEL;
		_notify.contentView = null;
		
		Intent _intent = new Intent();
		_intent.setClass(_con, StartActivity.class);
		Bundle _bundle = new Bundle();
		_bundle.putBoolean("upload_fail", true);
		_bundle.putInt("webfileNsID", _webFile.getNsID());
		_intent.putExtras(_bundle);

		PendingIntent _contentIntent = PendingIntent.getActivity(_con,
				UPLOAD_FILE, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_notify.setLatestEventInfo(_con, _tmp, _notify.tickerText,
				_contentIntent);
		showNotify(UPLOAD_FILE);
		
	}
	
	/**
	 * Repeated calls do nothing; only the first call's Context supplies the manager.
	 */
	public static void initCCNotificationMgr(Context _con){
		if (s_notifyMgr == null){
			s_notifyMgr = (NotificationManager) _con.getSystemService(Context.NOTIFICATION_SERVICE);
			s_table = new HashList<Integer, Notification>();
		}
	}
	
	/**
	 * Returns the cached object for the ID, or creates and registers one; returns null before
	 * initialization.
	 */
	public static Notification generateNotification(int _notifyID){
		if (s_table == null){
			return null;
		}

		Notification _notify = s_table.get(_notifyID);
		if (_notify == null){
			_notify = new Notification();
			s_table.append(_notifyID, _notify);
		}

		return _notify;
	}

	/**
	 * Finds the ID by reverse lookup, so objects not obtained from generateNotification, or
	 * already cancelled, are ignored. It cancels before posting again under the same ID.
	 */
	public static void showNotify(Notification _notify){
		if (s_table ==  null){
			return;
		}
		
		Integer _notifyID = s_table.keyOf(_notify);
		if (_notifyID == null){
			return;
		}

		s_notifyMgr.cancel(_notifyID);
		s_notifyMgr.notify(_notifyID, _notify);

	}

	/**
	 * Posts only IDs already in the table; it never creates an entry.
	 */
	public static void showNotify(int _notifyID){
		if (s_table ==  null){
			return;
		}

		if (!s_table.containsKey(_notifyID)){
			return;
		}

		Notification _notify = generateNotification(_notifyID);
		s_notifyMgr.cancel(_notifyID);
		s_notifyMgr.notify(_notifyID, _notify);

	}

	/**
	 * Posts straight under ID 0 (UPDATE_FLAG) with no cancel and no table lookup, for repeated
	 * progress updates to the object from showDownloadUpdateProgressNotify.
	 */
	public static void showDownloadingNotifyWithoutCancel(Notification _notify){
		s_notifyMgr.notify(0, _notify);
	}
	
	/**
	 * Removing the table entry means the next generateNotification for this ID builds a fresh
	 * object.
	 */
	public static void cancelNotify(Notification _notify){
		if (s_table ==  null){
			return;
		}

		Integer _notifyID = s_table.keyOf(_notify);
		if (_notifyID == null){
			return;
		}

		s_notifyMgr.cancel(_notifyID);
		s_table.remove(_notifyID);
	}

	public static void cancelNotify(int _notifyID){
		if (s_table ==  null){
			return;
		}

		if (!s_table.containsKey(_notifyID)){
			return;
		}

		s_notifyMgr.cancel(_notifyID);
		s_table.remove(_notifyID);

	}
	
	// 偏移 7，避开 0~6 的固定通知 ID
	public static int makeRemindIDToNotifyID(int _remindID){
		// E.g. reminder 5 gives notification ID 12.
		return Math.abs(_remindID) + 7;
	}

	/**
	 * Exceptions from the system cancel are printed and swallowed, and the table is still cleared.
	 */
	public static void cancelAllNotify(){
		if (s_notifyMgr != null){
			try {
				s_notifyMgr.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			s_table.clear();
		}
	}
	
	/**
	 * Keeps the update notification showing and tracked while cancelling every other ID.
	 */
	public static void cancelAllNotifyExceptUpdateFlag(){
		if (s_notifyMgr != null){
			for (int i = 0; i < s_table.size(); i++){
				int _id = s_table.keyAt(i);
				if (_id != UPDATE_FLAG){
					s_notifyMgr.cancel(_id);
					s_table.removeAt(i);
					// removeAt shifts the next entry into slot i, so stepping back keeps it from
					// being skipped; e.g. keys [0,1,2] with 1 removed leave [0,2], and i returns
					// to 1 to check key 2.
					i--;
				}
			}
		}
	}
}
