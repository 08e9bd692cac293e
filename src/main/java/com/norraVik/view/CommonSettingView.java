/*
 * General settings screen: switches for earphone mode, photo saving, video saving, voice feedback
 * and video feedback, plus a font row, a recording-message choice, and links to local recordings,
 * cache clearing and deleting all messages. The switch states are read from MainApp once, when the
 * view is created, and kept in boolean fields. Clicks change only those fields and their check
 * boxes, and sendSettingsToServer packs the fields together with recordingMsgIndex into one
 * LoginSettingsMessage. Each resume reloads the font label and sends LoginSettingsMessage
 * sub-command 10, whose reply on listener 25 sets recordingMsgIndex and its hint. Delete-all sends
 * ProcessMsgPacket sub-command 74, and listener 7 shows a toast for sub-command 76.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CommonSettingActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.Arrays;

public class CommonSettingView extends BaseView
{
	private CommonViewRL fontItem = null;
	/**
	 * Font code from MainApp; updateFontText maps -1, 0, 1 and 2 to labels.
	 */
	private int fontSize = 0;
	
	private CommonViewRL earphoneItem = null;
	/**
	 * Each mode flag mirrors its check box and is the value sendSettingsToServer sends.
	 */
	private boolean earphoneMode = false;
	
	private CommonViewRL savePhotoItem = null;
	private boolean savePhotoMode = false;
	
	private CommonViewRL saveVideoItem = null;
	private boolean saveVideoMode = false;
	
	private CommonViewRL voiceFeedbackItem = null;
	private boolean voiceFeedbackMode = false;
	
	private CommonViewRL videoFeedbackItem = null;
	private boolean videoFeedbackMode = false;
	
	private CommonViewRL checkRecordItem = null;
	private CommonViewRL clearMemoryItem = null;
	private CommonViewRL deleteAllMsgItem = null;
	private CommonViewRL recordingItem = null;
	/**
	 * Index into the three recording-message choices; it starts at 0 and is replaced by the server
	 * reply or by the user's pick in the dialog.
	 */
	private int recordingMsgIndex = 0;
	
	/**
	 * The same object as activity, typed as CommonSettingActivity and assigned in attachActivity.
	 */
	private CommonSettingActivity settingActivity;
	
	public static CommonSettingView newInstance(CommonSettingActivity activity)
	{
		CommonSettingView view = new CommonSettingView();
		view.attachActivity(activity);
		return view;
	}
	
	@Override
    public void attachActivity(BaseActivity activity) 
    {
        super.attachActivity(activity);
        // The attached activity must be a CommonSettingActivity, or the cast throws
        // ClassCastException.
        settingActivity = (CommonSettingActivity) activity;
    }
	
	public CommonSettingView()
	{
		setLayoutResId(R.layout.activity_common_setting);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.fontItem = (CommonViewRL)rootView.findViewById(R.id.cvFont);
		this.earphoneItem = (CommonViewRL)rootView.findViewById(R.id.cvEarphoneMode);
		this.savePhotoItem = (CommonViewRL)rootView.findViewById(R.id.cvSavePhotoMode);
		this.saveVideoItem = (CommonViewRL)rootView.findViewById(R.id.cvSaveVideoMode);
		this.voiceFeedbackItem = (CommonViewRL)rootView.findViewById(R.id.cvVoiceFeedback);
		this.videoFeedbackItem = (CommonViewRL)rootView.findViewById(R.id.cvVideoFeedback);
		this.checkRecordItem = (CommonViewRL)rootView.findViewById(R.id.cvCheckMyLocalRecord);
		this.clearMemoryItem = (CommonViewRL)rootView.findViewById(R.id.cvClearMemoryData);
		this.deleteAllMsgItem = (CommonViewRL)rootView.findViewById(R.id.cvDeleteAllMsg);
		this.recordingItem = (CommonViewRL) rootView.findViewById(R.id.recordingCVRL);
		// loadCheckStates uses the items found above, so it has to run after the findViewById
		// calls.
		loadCheckStates();
		
		bindClickListeners();
		
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so a font chosen in the screen opened by fontClickListener is
		// shown when this screen comes back.
		initData();
	}

	private void initData() 
	{
		fontSize = settingActivity.getMainApp().getFontSize();
		updateFontText();
		
		// Requests the stored settings; only the recording-message value from the reply is used,
		// in the listener-25 handler.
		LoginSettingsMessage pm = LoginSettingsMessage.create(10); 
		settingActivity.sendMessage(pm);
	}

	/**
	* 初始化复选框状态
	*/
	private void loadCheckStates()
	{
		MainApp app = settingActivity.getMainApp();
		
		// The modes are read here rather than in onResume, so toggles the user made stay in place
		// while the view lives.
		earphoneMode = app.isEarphoneMode();
		savePhotoMode = app.isSavePhotoMode();
		saveVideoMode = app.isSaveVideoMode();
		voiceFeedbackMode = app.isVoiceFeedbackMode();
		videoFeedbackMode = app.isVideoFeedbackMode();
		
		earphoneItem.setIsChecked(earphoneMode);
		savePhotoItem.setIsChecked(savePhotoMode);
		saveVideoItem.setIsChecked(saveVideoMode);
		voiceFeedbackItem.setIsChecked(voiceFeedbackMode);
		videoFeedbackItem.setIsChecked(videoFeedbackMode);
	}
	
	/**
	* 绑定各项监听事件
	*/
	private void bindClickListeners()
	{
		fontItem.setOnClickListener(this.fontClickListener);
		earphoneItem.setOnClickListener(this.earphoneClickListener);
		savePhotoItem.setOnClickListener(this.savePhotoClickListener);
		saveVideoItem.setOnClickListener(this.saveVideoClickListener);
		voiceFeedbackItem.setOnClickListener(this.voiceFeedbackClickListener);
		videoFeedbackItem.setOnClickListener(this.videoFeedbackClickListener);
		checkRecordItem.setOnClickListener(this.checkRecordClickListener);
		clearMemoryItem.setOnClickListener(this.clearMemoryClickListener);
		deleteAllMsgItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Network state 0 blocks delete-all with a toast, before the event is recorded or
				// the dialog is shown.
				if(settingActivity.getMainApp().getNetworkState().getState() == 0)
	    		{
					settingActivity.showToastRes(R.string.net_error_please_check);
	    			return;
	    		}
				
				StatisticsHelper.recordEvent(10005, 0);
				showDeleteAllDialog();
			}
		});
		
		recordingItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order of these choices must match the cases 0, 1 and 2 in
				// updateRecordingHint and the stored recordingMsgIndex.
				String[] array = {
						settingActivity.getStringRes(R.string.send_recording_and_text_in_same_time),
						settingActivity.getStringRes(R.string.only_send_recording),
						settingActivity.getStringRes(R.string.only_send_text)
				};
				
				new CommonDialog.CommonDialogBuilder(settingActivity)
					.setGravity(2)
					.setMessageRes(R.string.recording_msg_setting)
					.setSingleChoice(recordingMsgIndex, array)
					.setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
						
						@Override
						public void onMultiChoice(int[] indexArray) {
							
							Logger2.trace("debugTest", "CommonSettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
							
							// A single-choice pick should give exactly one index; any other length
							// is logged and the current index is kept.
							if (indexArray.length == 1) {
								updateRecordingHint(indexArray[0]);
							} else {
								Logger2.error("debugTest", "CommonSettingView:onListSelection:99:indexArray error");
							}
						}
					}).show();
				
			}
		});
	}
	
	
	/**
	 * 启动字体设置界面
	 */
	private View.OnClickListener fontClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			ActivitySwitcher.openFontSetting(settingActivity);
		}
	};
	
	
	
	/**
	 * 开启/关闭保存图片模式
	 */
	private View.OnClickListener savePhotoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Photo saving refuses to toggle while network state is 0 and shows a toast; the check
			// box and field stay as they were.
			if(settingActivity.getMainApp().getNetworkState().getState() == 0)
			{
				settingActivity.showToast(settingActivity.getStringRes(R.string.net_error_please_check));
				return;
			}
			// Flips the check box and then reads it back, so the field matches what is displayed.
			savePhotoItem.setIsChecked(!savePhotoItem.isCheckBoxChecked());
			savePhotoMode = savePhotoItem.isCheckBoxChecked();
		}
	};
	
	private View.OnClickListener saveVideoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The video toggle changes only when the activity's isBackSettingEnabled returns true;
			// otherwise the click is ignored without any message.
			if(settingActivity.isBackSettingEnabled())
			{
				saveVideoItem.setIsChecked(!saveVideoItem.isCheckBoxChecked());
				saveVideoMode = saveVideoItem.isCheckBoxChecked();
			}
		}
	};
	
	private View.OnClickListener earphoneClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Same network-state rule as the photo toggle.
			if(settingActivity.getMainApp().getNetworkState().getState() == 0)
    		{
				settingActivity.showToast(settingActivity.getStringRes(R.string.net_error_please_check));
    			return;
    		}
			earphoneItem.setIsChecked(!earphoneItem.isCheckBoxChecked());
			earphoneMode = earphoneItem.isCheckBoxChecked();
		}
	};
	
	
	private View.OnClickListener voiceFeedbackClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The voice and video feedback toggles have no network or activity check.
			voiceFeedbackItem.setIsChecked(!voiceFeedbackItem.isCheckBoxChecked());
			voiceFeedbackMode = voiceFeedbackItem.isCheckBoxChecked();
		}
	};
	
	private View.OnClickListener videoFeedbackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			videoFeedbackItem.setIsChecked(!videoFeedbackItem.isCheckBoxChecked());
			videoFeedbackMode = videoFeedbackItem.isCheckBoxChecked();
		}
	};
	
	
	private View.OnClickListener clearMemoryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			StatisticsHelper.recordEvent(10006, 0);
			ActivitySwitcher.openClearMemoryData(activity);
		}
	};
	
	private View.OnClickListener checkRecordClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			StatisticsHelper.recordEvent(10004, 0);
			ActivitySwitcher.openCheckMyLocalRecord(activity);
		}
	};
	
	/**
	* 刷新字体显示
	*/
	private void updateFontText() 
	{
		// An unknown font code returns early and leaves the current label; for example fontSize 2
		// shows small_font and 0 shows big_font.
		int textId = 0;
		switch (fontSize) {
			case -1:
				textId = R.string.default_font;
				break;
			case 2:
				textId = R.string.small_font;
				break;
			case 1:
				textId = R.string.middle_font;
				break;
			case 0:
				textId = R.string.big_font;
				break;
			default:
				return;
		}
		fontItem.setRightContentText(textId);
	}
	
	/**
	 * 更新语音转文字消息设置的显示文案
	 * @param index
	 */
	private void updateRecordingHint(int index) {
		int showHintRes = 0;
		switch (index)
		{
		// An index outside 0 to 2 shows the generic recording_msg_setting label but is still
		// stored in recordingMsgIndex.
		case 0:
			showHintRes = R.string.send_recording_and_text_in_same_time;
			break;
		case 1:
			showHintRes = R.string.only_send_recording;
			break;
		case 2:
			showHintRes = R.string.only_send_text;
			break;
		default:
			showHintRes = R.string.recording_msg_setting;
			break;
		}
		recordingMsgIndex = index;
		recordingItem.setRightContentHint(showHintRes);
	}

	/**
	* 弹出是否确认删除全部信息
	*/
	private void showDeleteAllDialog()
	{
		// Fills the placeholder in the confirmation format string with the text for all chat
		// objects.
		String content = String.format(settingActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg), settingActivity.getStringRes(R.string.all_chat_object));
		new CommonDialog.CommonDialogBuilder(settingActivity)
				.setGravity(2)
				.setMessage(content)
				.setTitleRes(R.string.delete_hint)
				.setConfirmButton(R.string.delete_all, new CommonDialog.OnButtonClickListener(){
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						// Sub-command 74 asks for every message to be deleted; the listener-7
						// handler shows the toast when sub-command 76 comes back.
						ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(74);
						settingActivity.sendMessage(pm);
						return true;
					}
				})
				.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener(){
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						return true;
					}
				})
				.show();
	}
	
	/**
	 * Sends only when the enterprise data exists and the user's login data has arrived. Otherwise
	 * nothing is sent and no error is shown.
	 */
	public void sendSettingsToServer()
	{
		UserViewData myViewData = settingActivity.getMainApp().getEnterpriseData();
		
		if (myViewData != null && myViewData.isLoggedIn())
		{
			LoginSettingsMessage setPM = LoginSettingsMessage.create(0);
			// A fixed code list is set before the values; the values themselves come from the mode
			// fields and recordingMsgIndex as they stand at call time.
			setPM.setIntArray(new int[] {9, 10, 0, 14, 1, 17});

			setPM.setImageBackUp(this.savePhotoMode);
			setPM.setVideoBackUp(this.saveVideoMode); 
			setPM.setEarphoneMode(this.earphoneMode);
			setPM.setVoiceFeedback(this.voiceFeedbackMode);
			setPM.setVideoFeedback(this.videoFeedbackMode);
			setPM.setRecordMsgSetting(this.recordingMsgIndex);
			settingActivity.sendMessage(setPM);
		}
	}

	@Override
	protected void registerMessageHandler()
	{
		registerListener(7, new ListenerDispatcher.ListenerCallback() 
		{
			@Override
			public void onMessage(Message msg) 
			{
				ProcessMsgPacket pm = ProcessMsgPacket.fromBundle(msg.getData());
				
				switch (pm.getSubCMD()) 
				{
					case 76:
						activity.showToastRes(R.string.clear_finished);
						break;
				}
			}
		});
		
		registerListener(25, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				LoginSettingsMessage pm = LoginSettingsMessage.fromBundle(msg.getData());
				
				switch (pm.getSubCMD()) {
					case 10: {
						// The server's value replaces whatever was chosen locally and refreshes
						// the hint text.
						int index = pm.getRecordMsgSetting();
						recordingMsgIndex = index;
						updateRecordingHint(recordingMsgIndex);
						break;
					}
				}
			}
		});
	}

}
