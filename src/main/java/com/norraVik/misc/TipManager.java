/*
 * Decides by priority which single tip is shown, and reports each showing and dismissal to a
 * TipListener through a Handler. A new tip replaces the current one when its priority is at least
 * as high; otherwise the listener hears that it was not shown. A tip with a duration is dismissed
 * by a Timer task, while a tip with duration -1 stays until dismissCurrent. All listener calls
 * arrive on the handler's looper thread.
 */
package com.norraVik.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zallarix.iminc.R;

import java.util.Timer;
import java.util.TimerTask;

public class TipManager {
	private Timer timer = null;
	private TipListener listener = null;
	private Context context = null;
	/**
	 * The tip now shown; cleared when a dismiss message is handled, or by dismissCurrent.
	 */
	private Tip currentTip = null;
	
	public TipManager(Context context, TipListener listener) {
		this.context = context;
		this.listener = listener;
		this.timer = new Timer();
	}
	
	/*
	 * notify that the current tip has been dismissed, it just 
	 * works for a tip whose duration is -1, otherwise 
	 * handleMessage is called after the duration
	 */
	public void dismissCurrent() {
		if (null == this.currentTip) {
			return;
		}
		
		// Timed tips are ignored here, because their own timer task posts the dismissal.
		if (-1 == this.currentTip.getDuration()) {
			this.handler.obtainMessage(
					1, 0, 0, null).sendToTarget();
			// Cleared at once, so a tip requested before the message is handled sees no current
			// tip.
			this.currentTip = null;		
		}
	}
	
	public Tip show(String reason, int priority, int duration) {
		// Builds the tip and requests it at once, unlike createTip, which only builds it.
		Tip tip = new Tip(reason, priority, duration);
		tip.request();
		return tip;
	}
	
	public Tip createTip(int id) {
		Tip tip = null;
		switch (id) {
		case Tip.TIP_TYPE_GSM:
			tip = new Tip(getString(R.string.rtv_opp_gsm_ring), 3, 1500);
			break;
		case Tip.TIP_TYPE_NETWORK_DISCONNECT:
			// Top priority and duration -1: this tip replaces any current tip and stays until
			// dismissCurrent.
			tip = new Tip(getString(R.string.rtv_net_reconnect), Integer.MAX_VALUE, -1);
			break;
		case Tip.TIP_TYPE_NETWORK_SIGNAL_POOR:
			tip = new Tip(getString(R.string.opp_net_signal_unstable), 2, 1500);
			break;
		case Tip.TIP_TYPE_VOICE_OFF:
			tip = new Tip(getString(R.string.rtv_dur_call_off_voice_hint), 1, 1500);
			break;
		case Tip.TIP_TYPE_MIC_HINT:
			tip = new Tip(getString(R.string.rtv_dur_call_phone_mic_hint), 1, 1500);
			break;
		case Tip.TIP_TYPE_CONNECTING_P2P:
			tip = new Tip(getString(R.string.rtv_trytovoip), 1, 5000);
			break;
		case Tip.TIP_TYPE_NETWORK_POOR:
			tip = new Tip(getString(R.string.rtv_netword_hint0), 1, 1500);
		    break;
			
		default:
			// An unknown id gets an empty, top-priority tip that never dismisses itself.
			tip = new Tip("",Integer.MAX_VALUE, -1);
			break;
		}
		
		return tip;
	}

	/**
	 * 获取字符串资源
	 * @param id 资源id
	 * @return 字符串
	 */
	private String getString(int id) {
		return context.getResources().getString(id);
	}	
	
	// 系统提示框
	public class Tip {
		public final static int TIP_TYPE_GSM = 0; // 电话提示
		public final static int TIP_TYPE_NETWORK_DISCONNECT = 1;// 网络断开
		public final static int TIP_TYPE_NETWORK_SIGNAL_POOR = 2; // 网络信号差
		public final static int TIP_TYPE_VOICE_OFF = 3; // 静音模式
		public final static int TIP_TYPE_MIC_HINT = 4; // 麦克风提示
		public final static int TIP_TYPE_CONNECTING_P2P = 5; // 正在建立P2P连接
		public final static int TIP_TYPE_NETWORK_POOR = 6; // 网络质量差提示

		// 优先级，高优先级的Tip可以替换正在显示的Tip
		private int priority = Integer.MAX_VALUE;

		// -1 表示不自动消失，其它值为自动消失前的毫秒数
		private int duration = -1;
		private String text;

		private TimerTask timerTask = null;

		Tip(String text, int priority, int duration) {
			this.text = text;
			this.priority = priority;
			this.duration = duration;

			if (null == timer) {
				timer = new Timer();
			}
		}

		// 获取Tip时间
		int getDuration() {
			return duration;
		}

		// 获取Tip 优先级
		int getPriority() {
			return priority;
		}

		// 运行Tip提示
		private void start() {
			// schedule the auto dismiss unless duration is -1
			if (-1 != (this.duration)) {
				this.timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.obtainMessage(
								1, 0, 0, null).sendToTarget();
					}
				};

				// Fires once after duration milliseconds on the timer thread and posts the dismiss
				// message to the handler.
				timer.schedule(this.timerTask, this.duration);
			}

			// arg1 0 tells the listener the tip was shown.
			handler.obtainMessage(0,
					0, 0, this.text).sendToTarget();
		}

		private void cancelTimer() {
			if (null != this.timerTask) {
				this.timerTask.cancel();
				this.timerTask = null;
			}
		}

		public void request() {

			if (null == TipManager.this.currentTip) {
				TipManager.this.currentTip = this;
				this.start();
			} else if (this.priority >= TipManager.this.currentTip.getPriority()) {
				// Cancelling the old timer keeps it from dismissing the tip that replaces it.
				TipManager.this.currentTip.cancelTimer();
				this.start();
				TipManager.this.currentTip = this;
			} else {
				// arg1 1 reports that the tip was not shown; currentTip stays unchanged.
				handler.obtainMessage(
						0, 1, 0, this.text).sendToTarget();
			}
		}
	}

	public interface TipListener {
		/*
		 * notify dismiss current Tip
		 */
		void onDismissed();

		/*
		 * what: 0 = shown, 1 = not shown because a tip with higher priority is showing
		 */
		void onShow(int what, String text);
	}
	
	private Handler handler = null;
	{
    	// Built in an instance initializer, so it binds to the Looper of the thread that
    	// constructs TipManager; that thread needs a Looper, or the Handler constructor throws.
    	handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					listener.onShow(msg.arg1, (String) msg.obj);
					break;
				}
				case 1: {
					// Any dismiss message clears the current tip, whichever tip's timer posted it.
					currentTip = null;
					listener.onDismissed();
					break;
				}
				default:
					break;
				}
				return true;
			}
		});
    }
}
