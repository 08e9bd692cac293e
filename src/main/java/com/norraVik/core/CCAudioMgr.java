/*
 * Runs hold-to-talk voice recording for a chat screen. startRec creates a fresh recorder that
 * writes an AMR file, starts the timer thread and shows a dialog near the bottom of the screen.
 * The timer thread posts amplitude refreshes, a countdown and an automatic stop through CCHandler.
 * A recording ends by the user's release, by timeout, or through cancelRec. endRecIsTimeOut then
 * discards the file or sends it as an audio ChatMsgPM and reports the outcome to OnRecordFinish.
 * The isHandEnd and isTimeOutEnd flags ensure that only the first of the two endings processes the
 * file.
 */
package com.norraVik.core;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ChatActivity;
import com.norraVik.chatMsg.ChatMsgList;
import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.misc.AudioTimerLoopThread;
import com.norraVik.misc.CCAudioRecorder;
import com.norraVik.misc.CCClock;
import com.norraVik.misc.CCHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.misc.OnHandler;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.widget.OnRecordFinish;

public class CCAudioMgr {

	private ChatActivity m_act = null;

	private static final int DIALOG_REMOVE_DP_FROM_BOTTOM = 230;
	/**
	 * The duration is measured in milliseconds from wall-clock times, and the check is strictly
	 * greater, so exactly 1000 ms counts as too short.
	 */
	private static final int MIN_RECORDER_TIME = 1000;// 录制时间间隔最小 1S

	/**
	 * initHandler registers its three callbacks in the same order as these ids.
	 */
	private static final int HANDLER_REFRESH_VOICE = 0;// CCHandler ID 刷新
	private static final int HANDLER_END_THREAD = 1;// CCHandler ID 结束Timerr
													// ,发送，销毁Dialog
	private static final int HANDLER_SHOW_REMIND_LAST_TIME_TOAST = 2;// CCHandler
																		// ID

	// 手指放在屏幕上后为false,手指移出则 为 true;
	private boolean m_flagCancel = false;

	// 录音按钮按住的Dialog
	private android.app.Dialog mDialog = null;

	// 访问 Dialog中的图形化组件
	private ImageView imageViewTalkIcon = null;
	private TextView textViewLabel = null;

	// 录音完成的标志
	private boolean isHandEnd = false;
	private boolean isTimeOutEnd = false;

	// 音频录音 工具实体
	private CCAudioRecorder recorder = null;

	// 把计时线程的事件转到界面线程处理
	private com.norraVik.misc.CCHandler m_hnder = null;

	private long startRecorderTime = 0;
	private long endRecroderTimer = 0;

	private boolean m_isRecording = false;

	private AudioTimerLoopThread timer;

	// 录音结束后的回调函数
	private OnRecordFinish m_recordFinishCallBack = null;

	public CCAudioMgr(ChatActivity _act) {
		m_act = _act;

		mDialog = new Dialog(m_act, R.style.DialogStyle);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(R.layout.record_layout);

		mDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		WindowManager.LayoutParams _lp = mDialog.getWindow().getAttributes();
		// The dialog sits 230 dp above the bottom edge, converted to pixels for this screen.
		_lp.y = CCScreenInfo.dipToPixel(DIALOG_REMOVE_DP_FROM_BOTTOM, _act);
		mDialog.getWindow().setAttributes(_lp);

		imageViewTalkIcon = (ImageView) mDialog.findViewById(R.id.imageView_voice_high);
		textViewLabel = (TextView) mDialog.findViewById(R.id.textView_record_label);

		timer = new AudioTimerLoopThread(this);

		initHandler();
	}

	public void setRecordFinishCallBack(OnRecordFinish _callBack) {
		this.m_recordFinishCallBack = _callBack;
	}

	private void initHandler() {
		m_hnder = new CCHandler();

		// This callback refreshes the amplitude icon. Its exceptions are logged rather than
		// thrown.
		m_hnder.registerCallBack(new OnHandler() {

			@Override
			public void onHandler(int _arg1, int _arg2, Object _obj) {
				try {
					refreshVoice();
				} catch (Exception e) {
					CCLog.e("refreshVoice exception:" + e.getMessage());
				}
			}

		});

		// This callback ends the recording as a timeout. If the user already released,
		// endRecIsTimeOut returns early and only the timer stop here takes effect.
		m_hnder.registerCallBack(new OnHandler() {

			@Override
			public void onHandler(int _arg1, int _arg2, Object _obj) {
				endRecIsTimeOut(true); // 自动停止录音
				timer.stop();
			}

		});

		m_hnder.registerCallBack(new OnHandler() {

			@Override
			public void onHandler(int _arg1, int _arg2, Object _obj) {

				// The width is captured before setText and then reapplied, so the countdown text
				// does not resize the label. _arg1 is the number of seconds left.
				int _textViewLen = textViewLabel.getWidth();

				if (mDialog != null && mDialog.isShowing()) {
					if (m_flagCancel == false) {
						textViewLabel.setText(m_act.getStringRes(R.string.record_last) + _arg1 + m_act.getStringRes(R.string.second));
						textViewLabel.setWidth(_textViewLen);
					}
				}
			}

		});
	}

	public void startRec() {
		// Each recording gets a new recorder. The file is named "a" plus the current milliseconds
		// plus "=.amr" and placed in the U_AUD directory.
		recorder = new CCAudioRecorder();
		isHandEnd = false;
		isTimeOutEnd = false;

		m_flagCancel = false;

		this.startRecorderTime = System.currentTimeMillis();
		String audioDir = m_act.getMainApp().getPathManager().getPath("U_AUD");
		String fileName = new StringBuilder().append("a").append(System.currentTimeMillis()).append("=.amr").toString();
		recorder.setPath(audioDir + fileName);
		recorder.start();
		timer.start();

		m_isRecording = true;
		setCancel(false);
		// initDialog resets the icon, background and hint text, because a previous cancel may have
		// left the cancel visuals showing.
		initDialog();
		mDialog.show();
	}

	public void setCancel(boolean _isCancel) {

		// Returning on an unchanged state avoids reapplying the same resources on every call.
		if (m_flagCancel == _isCancel) {
			return;
		}

		m_flagCancel = _isCancel;

		if (m_flagCancel) {
			imageViewTalkIcon.setImageResource(R.drawable.record_cancel_icon);
			textViewLabel.setBackgroundResource(R.drawable.cc_btn_darkred);
			textViewLabel.setText(m_act.getStringRes(R.string.release_to_cancel));
		} else {
			imageViewTalkIcon.setImageResource(R.drawable.record_animate_01);
			textViewLabel.setBackgroundResource(0);
			textViewLabel.setText(m_act.getStringRes(R.string.move_up_to_cancel));
		}
	}

	public void initDialog() {
		imageViewTalkIcon.setImageResource(R.drawable.record_animate_01);
		textViewLabel.setBackgroundResource(0);
		textViewLabel.setText(m_act.getStringRes(R.string.move_up_to_cancel));
	}

//结束录音，判断是否有效音频
	public void endRecIsTimeOut(boolean _flag) {

		// The end time is taken first, so the duration does not include the dialog dismissal or
		// the recorder stop.
		endRecroderTimer = System.currentTimeMillis();

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		m_isRecording = false;

		// _flag false means the user released, and true means timeout. The first caller sets its
		// flag and continues, and the second returns. For example, a timeout sets isTimeOutEnd and
		// sends the file, so a later release returns at the isTimeOutEnd check.
		if (!_flag) {//手动结束录音
			isHandEnd = true;
			if (isTimeOutEnd) {
				return;
			}
        } else {//自动结束录音
			if (isHandEnd) {
				return;
			}
			isTimeOutEnd = true;
		}


		timer.stop();
		recorder.stop();

		// A cancelled recording deletes the file and reports false, without the duration check.
		if (m_flagCancel)// 在手势取消录音
		{
			CCLog.w("手动取消录音");
			recorder.delRecorder();
			if (m_recordFinishCallBack != null) {
				m_recordFinishCallBack.onRecordProcessFinished(false);
			}
			return;
		}

        boolean _isSend = false;
        // For example, a start at 10000 ms and an end at 10800 ms give 800, which is not above
        // 1000, so the file is deleted and a toast is shown.
        long duration = endRecroderTimer - startRecorderTime;
        //有效音频
		if (duration > MIN_RECORDER_TIME) // 只调制超过一定时间间隔的录音
        {

            String _path = recorder.getPath();
            CCLog.i("录制的路径为：" + _path);
            onSend(_path);
            _isSend = true;
		} else // 极短控件录音
        {
            CCLog.w("录制的时间没有达到最小的时间间隔 " + duration + " s");
            recorder.delRecorder();
            m_act.showToast(m_act.getString(R.string.record_duration_too_short));
        }

		// The callback receives true only when the file was sent.
		if (m_recordFinishCallBack != null) {
			m_recordFinishCallBack.onRecordProcessFinished(_isSend);
		}
	}

//发送音频
	private void onSend(String _path) {
		MainApp _app = m_act.getMainApp();
		// The message goes to the chat whose hashkey the foreground chat manager currently holds.
		String _key = _app.getChatMsgMgrFG().getChatObjectHashKey();
		ChatMsgPM _pm = ChatMsgPM.genSendAudio(_key);

		String _dateStr = CCClock.getTime(0, "yyyy.MM.dd");// 0标示当前时间，格式为 "2013.01.04"
		// The message is put in one group, at index 0, keyed by today's date and holding one
		// message.
		int _groupKey = ChatMsgList.dateStr2Key(_dateStr);// 日期字符串转换为分组 key
		_pm.startSetGroup(0, _groupKey);
		
		_pm.setAudioDuration(0, CCAudioRecorder.getDuration(_path));

		_pm.setCurrentGroupMsgNum(1);

		_pm.setAudioPath(_path);

		// The original string carries only the file name after the last "/" plus a NUL terminator.
		// For example, "/dir/a123=.amr" gives "a123=.amr\0".
		String oriStr = SegPacker.makeOriginalSpanStr(4,
				_path.substring(_path.lastIndexOf("/") + 1) + "\0");
		_pm.setOriginalString(0, oriStr);

		_pm.endGroup();
		m_act.sendMessage(_pm);
	}

	public void cancelRec() {
		// Setting isHandEnd makes a later timeout call to endRecIsTimeOut return at once, so a
		// cancelled file is never sent. No finish callback is invoked here.
		isHandEnd = true;
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		
		timer.stop();
		recorder.stop();
		recorder.delRecorder();
		m_isRecording = false;
	}

	public void refreshVoice() {
		if (m_flagCancel == false) {
			// The amplitude picks one of six icon levels. Values exactly on a bound, such as 200
			// or 400, and values of 28000 or more match no branch and leave the icon unchanged.
			double voiceValue = recorder.getAmplitude();
			if (voiceValue < 200.0) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_01);
			} else if (voiceValue > 200.0 && voiceValue < 400) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_01);
			} else if (voiceValue > 400.0 && voiceValue < 800) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_02);
			} else if (voiceValue > 800.0 && voiceValue < 1600) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_02);
			} else if (voiceValue > 1600.0 && voiceValue < 3200) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_03);
			} else if (voiceValue > 3200.0 && voiceValue < 5000) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_03);
			} else if (voiceValue > 5000.0 && voiceValue < 7000) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_04);
			} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_04);
			} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_05);
			} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_05);
			} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_06);
			} else if (voiceValue > 20000.0 && voiceValue < 24000) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_06);
			} else if (voiceValue > 24000.0 && voiceValue < 28000) {
				imageViewTalkIcon.setImageResource(R.drawable.record_animate_06);
			}
		}
	}

//CCHandler加入消息队列
	public void refreshVoiceOnThread() {
		// The timer thread calls this method, so the icon update is posted through m_hnder rather
		// than done directly.
		m_hnder.sendMessage(HANDLER_REFRESH_VOICE, 0, 0, null);
	}

	public void stopThreadOnThread() {
		m_hnder.sendMessage(HANDLER_END_THREAD, 0, 0, null);
	}

	public void remindLastTime(int lastTime) {
		// lastTime travels as arg1 and becomes the seconds shown in the label.
		m_hnder.sendMessage(HANDLER_SHOW_REMIND_LAST_TIME_TOAST, lastTime, 0, null);
	}

	public boolean isRecording() {
		return this.m_isRecording;
	}

}
