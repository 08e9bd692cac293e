/*
 * Shows a post-call quality feedback screen. The user picks a star rating, can tick problem
 * options and type advice, then closes, commits, or opts out of future prompts. setType and
 * setCallTime store the call kind and duration. onCreateView reads them once to fill the time
 * label and to choose audio or video option labels, so they must be called before the view is
 * created. The rating listener controls which widgets are visible. onClick sends commit and
 * opt-out through submitFeedback, which builds one text report and either writes it to a log file
 * or sends it as a packet.
 */
package com.norraVik.view.realtimevoice;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.RTVFeedbackActivity;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.VersionUtils;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.WaveView;
import com.norraVik.widget.WaveViewController;

import java.io.File;
import java.util.Date;

public class RTVFeedbackView extends BaseView implements View.OnClickListener{
	
	private BaseActivity activity;

	private RatingBar ratingBar;
	private TextView timeText;
	/**
	 * Star count rounded from the bar; 0 means no rating yet, which keeps commit hidden and skips
	 * submission on opt-out.
	 */
	private int rating = 0;
	
	private EditText adviceEdit;
	private Button closeButton;
	private LinearLayout voiceFeedbackLayout;
	private TextView describeText;
	private LinearLayout checkbox1Layout;
	private CheckBox option1Checkbox;
	private CheckBox option2Checkbox;
	private LinearLayout checkbox2Layout;
	private CheckBox option3Checkbox;
	private CheckBox option4Checkbox;
	private Button commitButton;
	private TextView neverShowText;
	
	/**
	 * Drives the animated wave; created and started in onCreateView and released at most once in
	 * onDestroyState.
	 */
	private WaveViewController waveView;
	//数据保存
	private String callTime = "";  // 保存通话时长
	private int type = 1; // 保存类型type，1 音频 2 视频
	/**
	 * Derived from type in setType, where only type 2 counts as video; it picks the option labels,
	 * the report's type text and which opt-out flag is toggled.
	 */
	private boolean isVideo = false;

	public RTVFeedbackView(){
		this.waveView = null;
		setLayoutResId(R.layout.rtv_feedback_view);
	}
	
	/**
	 * Attaches the activity before any view is created, since onCreateView and the listeners call
	 * into activity.
	 */
	public static RTVFeedbackView newInstance(RTVFeedbackActivity rtvFeedbackActivity){
		RTVFeedbackView view = new RTVFeedbackView();
		view.attachActivity(rtvFeedbackActivity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity){
		super.attachActivity(activity);
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		voiceFeedbackLayout = (LinearLayout) rootView.findViewById(R.id.voiceFeedbackLl);
		timeText = (TextView) rootView.findViewById(R.id.voiceTimeTv);
		describeText  = (TextView) rootView.findViewById(R.id.voiceDescribeTv);
		ratingBar = (RatingBar) rootView.findViewById(R.id.voiceRatingRb);
		checkbox1Layout = (LinearLayout) rootView.findViewById(R.id.voiceCheckbox1Ll);
		option1Checkbox = (CheckBox) rootView.findViewById(R.id.option1Cb);
		option2Checkbox = (CheckBox) rootView.findViewById(R.id.option2Cb);
		checkbox2Layout = (LinearLayout) rootView.findViewById(R.id.voiceCheckbox2Ll);
		option3Checkbox = (CheckBox) rootView.findViewById(R.id.option3Cb);
		option4Checkbox = (CheckBox) rootView.findViewById(R.id.option4Cb);

		adviceEdit  = (EditText) rootView.findViewById(R.id.voiceQuestionAdviceEt);
		closeButton = (Button) rootView.findViewById(R.id.voiceCloseBtn);
		commitButton = (Button) rootView.findViewById(R.id.voiceCommitBtn);
		neverShowText = (TextView) rootView.findViewById(R.id.neverShowTv);

		// callTime is read only here for display, so a later setCallTime changes the report but
		// not this label.
		timeText.setText(callTime);

		this.waveView = new WaveViewController(((WaveView) rootView.findViewById(R.id.waveView)));
		waveView.start();

		updateOptionTexts();
		bindListeners();
		
		return rootView;
	}
	
	/**
	 * Each checkbox gets a video or audio label chosen by isVideo; getSelectedOptions later
	 * reports these same texts, so the report carries whichever wording was shown.
	 */
	private void updateOptionTexts(){
		option1Checkbox.setText(activity.getStringRes(isVideo ? R.string.vfb_intermittent : R.string.vfb_noisy));
		option2Checkbox.setText(activity.getStringRes(isVideo ? R.string.vfb_action_freeze : R.string.vfb_intermittent));
		option3Checkbox.setText(activity.getStringRes(isVideo ? R.string.vfb_sound_no_synchronize_with_action : R.string.vfb_small));
		option4Checkbox.setText(activity.getStringRes(isVideo ? R.string.vfb_action_blurry : R.string.vfb_distortion));
	}
	
	private void bindListeners(){
		option1Checkbox.setOnClickListener(this);
		option2Checkbox.setOnClickListener(this);
		option3Checkbox.setOnClickListener(this);
		option4Checkbox.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		neverShowText.setOnClickListener(this);
		
		// Touching the background hides the keyboard and pulls focus off the advice box, which
		// restores its hint; returning false lets the touch continue to other handlers.
		voiceFeedbackLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				activity.closeSoftInput(adviceEdit);
				voiceFeedbackLayout.requestFocus();
				voiceFeedbackLayout.requestFocusFromTouch();
				return false;
			}
		});
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {			
				
				// The float rating is rounded, e.g. 2.5 becomes 3 and 0.4 becomes 0.
				RTVFeedbackView.this.rating = Math.round(rating);
				
				if(RTVFeedbackView.this.rating > 0){
					// Any rating below the maximum shows the problem options and advice box; a
					// full score hides them and shows the encouraging text instead. With 5 stars,
					// 3 shows the questions and 5 hides them; either way commit replaces close.
					boolean showQuestionsFlag = (RTVFeedbackView.this.rating < bar.getNumStars()) ? true : false;
					option2Checkbox.setVisibility(showQuestionsFlag ? View.VISIBLE : View.INVISIBLE);
					checkbox1Layout.setVisibility(showQuestionsFlag ? View.VISIBLE : View.INVISIBLE);
					checkbox2Layout.setVisibility(showQuestionsFlag ? View.VISIBLE : View.INVISIBLE);
					describeText.setText(getResources().getString(showQuestionsFlag ? R.string.vfb_voice_describe_question : R.string.vfb_voice_keep_fighting));
					adviceEdit.setVisibility(showQuestionsFlag ? View.VISIBLE : View.INVISIBLE);
					describeText.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.GONE);
					commitButton.setVisibility(View.VISIBLE);		
				}else{
					describeText.setVisibility(View.GONE);
					closeButton.setVisibility(View.VISIBLE);
					commitButton.setVisibility(View.GONE);
				}
				
				// After each rating change, focus moves from the advice box to the bar and the
				// keyboard is hidden.
				if(adviceEdit.isFocusable()){
					activity.closeSoftInput(adviceEdit);
					ratingBar.requestFocus();
					ratingBar.requestFocusFromTouch();
				}
			}
		});
		
		adviceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				if(hasFocus){
					// The hint is kept in the view tag on focus and put back on blur, so the box
					// looks empty while editing; restoring relies on a focus gain having stored
					// the tag first.
					editText.setTag(editText.getHint().toString());
					editText.setHint("");
				}else{
					editText.setHint(v.getTag().toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.voiceCloseBtn:{
				activity.backAndRelease();
				break;
			}
			// Commit submits, then leaves; submitFeedback itself decides whether anything is
			// written or sent.
			case R.id.voiceCommitBtn:{
				submitFeedback();
				activity.backAndRelease();
				break;
			}
			case R.id.option1Cb:
			case R.id.option2Cb:
			case R.id.option3Cb:
			case R.id.option4Cb:{
				// Ticking an option takes focus from the advice box and hides the keyboard.
				if(adviceEdit.isFocusable()){
					activity.closeSoftInput(adviceEdit);
					v.requestFocus();
					v.requestFocusFromTouch();
				}
				break;
			}
			case R.id.neverShowTv:{
				// 记录不再出现反馈框
				LoginSettingsMessage message = LoginSettingsMessage.create(0);
				// Carries 10 for video or 9 for voice, and flips the matching feedback mode flag
				// from its current value in MainApp.
				message.setIntArray(new int[]{isVideo ? 10 : 9});
				if(isVideo){
					message.setVideoFeedback(!MainApp.getInstance().isVideoFeedbackMode());
				}else{
					message.setVoiceFeedback(!MainApp.getInstance().isVoiceFeedbackMode());
				}
				activity.sendMessage(message);

				if(rating > 0){
					// 已反馈了才记录反馈信息
					submitFeedback();
				}
				// Leaves the screen whether or not a rating was given.
				activity.backAndRelease();
				break;
			}
		}
	}

	/**
	 * A report is built only when the rating is below the maximum; a full score records nothing.
	 * The success toast shows in both cases.
	 */
	private void submitFeedback(){
		// 选择正常跳过
		if(this.rating != this.ratingBar.getNumStars()){
			// 收集反馈信息,组装包，发送
			if(activity.getMainApp().getNetworkState().getState() != 3){
				// When the network state code is anything but 3, the report goes to a file under
				// the LOG_FEEDBACK path; only state 3 sends the packet. The directory is created
				// before writing.
				String logPath = activity.getMainApp().getPathManager().getPath("LOG_FEEDBACK");
				// The name comes from the elapsed-time clock: century and two-digit year form a
				// four-digit year, followed by month and day, so reports on the same day share one
				// file name.
				String logName = String.format("voice_%1$tC%1$ty-%1$tm-%1$td.txt", new Date(TimeUtil.getElapsedMillis()));

				FileManager.mkdirs(logPath);
				FileUtil3.writeTextToFile((new File(logPath, logName)).getAbsolutePath(), buildReportText());
			}else{
				sendFeedbackMessage();
			}

		}
		activity.showToastRes(R.string.success_to_submit);
	}

	/**
	 * Joins the text of each checked box in order, each followed by a semicolon; with none checked
	 * the result is empty.
	 */
	private String getSelectedOptions(){
		StringBuilder stringBuilder = new StringBuilder();
		if(option1Checkbox.isChecked()){
			stringBuilder.append(option1Checkbox.getText().toString()).append(";");
		}
		if(option2Checkbox.isChecked()){
			stringBuilder.append(option2Checkbox.getText().toString()).append(";");
		}
		if(option3Checkbox.isChecked()){
			stringBuilder.append(option3Checkbox.getText().toString()).append(";");
		}
		if(option4Checkbox.isChecked()){
			stringBuilder.append(option4Checkbox.getText().toString()).append(";");
		}
		return stringBuilder.toString();
	}

	private void sendFeedbackMessage(){
		// Sub-command 60 packet carrying the raw type value and the full report text.
		ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(60);
		packet.setCode13(type);
		packet.setFeedback(buildReportText());
		activity.sendMessage(packet);
	}

	private String buildReportText(){
		// Account and key stay null when there is no enterprise data, so the report then reads
		// null<null>.
		String userName = null;
		String userKey = null;
		UserViewData user = activity.getMainApp().getEnterpriseData();
		if(user != null){
			userName = user.getAccount();
			userKey = user.getKey();
		}
		// The localized type line is followed by labelled lines for user, device brand and model,
		// app version, network name, call time, rating, selected options and advice, all read from
		// the current fields and widgets.
		return String.format(
				activity.getStringRes(R.string.vfb_voice_type), isVideo ? activity.getStringRes(R.string.vfb_video) : activity.getStringRes(R.string.vfb_voice))+
				"\n用户:" + userName + "<" + userKey + ">" +
				"\n设备厂商：" + Build.BRAND +
				"\n手机型号:" + Build.MODEL +
				"\n软件版本:" + VersionUtils.getVersionName(activity) +
				"\n网络类型:" + NetWorkStateMgr.getApnName(MainApp.getInstance()) +
				"\n通话时间:" + callTime +
				"\n评价等级:" + rating + "星" +
				"\n质量选项:" + getSelectedOptions() +
				"\n其他意见:" + adviceEdit.getText() + "\n";
	}
	
	/**
	 * Read for the label in onCreateView and again by buildReportText at submit time.
	 */
	public void setCallTime(String callTime){
		this.callTime = callTime;
	}

	/**
	 * Any value other than 2 is treated as audio for labels, but the raw value is still sent in
	 * the packet.
	 */
	public void setType(int type){
		Logger2.debug("VIDEO_CALL", "RTVFeedbackView(setType) : type = " + type);
		this.type = type;
		this.isVideo = type == 2;
	}

	/**
	 * Nulls the activity and every view reference, so no listener or submit path may run
	 * afterwards; the wave controller is released only if it was created.
	 */
	@Override
	public void onDestroyState(){
		super.onDestroyState();

		activity = null;

		timeText = null;
		ratingBar = null;
		adviceEdit = null;
		closeButton = null;

		voiceFeedbackLayout = null;
		describeText = null;
		checkbox1Layout = null;
		option1Checkbox = null;
		option2Checkbox = null;
		checkbox2Layout = null;
		option3Checkbox = null;
		option4Checkbox = null;
		commitButton = null;

		callTime = null;
		isVideo = false;

		if(waveView != null){
			waveView.release();
			waveView = null;
		}
	}

}
