package com.norraVik.realTimeVoice;

import android.os.RemoteException;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.LoopThread;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.processPM.SpeakingPM;

public class RealTimeVoiceTimer extends LoopThread {
	// data
	private CoService coService = null;
	private MessageDispatcher displayTimer = null;
	private long startTime = 0;
	private String elapsedText = null;
	
	public RealTimeVoiceTimer(CoService coService) {
		// super
		super(false);
		
		// data
		this.coService = coService;
    	this.displayTimer = new MessageDispatcher();
    	this.displayTimer.registerCallback(new IntIntObjectListener() {
			@Override
			public void onEvent(int code, int arg1, Object obj) {
				SpeakingPM speakingPM = SpeakingPM.createForSubCmd(1);
				speakingPM.setTag((String) obj);
				RealTimeVoiceTimer.this.coService.postProcessMessage( speakingPM);
				RealTimeVoiceTimer.this.elapsedText = (String) obj;


				RealTimeVoiceMgr rtv=coService.getRealTimeVoiceMgr();
				if(!TextUtils.isEmpty(RealTimeVoiceTimer.this.elapsedText)&&rtv.getCallType()!=-1){

					String hashkey;
					if(rtv.getCallType()==1) {
						hashkey= BaseChatObject.makeHashKey(0, 23);
					}else {
						hashkey= rtv.getDisplayName(rtv.getPeerId());
					}
					NotificationMgr.showVoiceRunningNotify(RealTimeVoiceTimer.this.coService, hashkey,
							RealTimeVoiceTimer.this.elapsedText,rtv.getCallType());

					 if(rtv.getFloatBinder()!=null) {
						 try {
							 rtv.getFloatBinder().setText((String)obj);
						 } catch (RemoteException e) {
							 e.printStackTrace();
						 }
					 }
				}
			}
    	});
    	
    	// init loop
    	this.setLoopDelay(1000);
	}
	
	@Override
	protected boolean runTask() {

		// build time
		long currentTime = System.currentTimeMillis();
		long elapsedTime = (currentTime - this.startTime) / 1000;
		String timeText = TimeUtil.formatDuration(elapsedTime * 1000);
		this.displayTimer.sendMessage(0, 0, 0, timeText);
		this.elapsedText = timeText;
		return true;
	}
	
	@Override
	protected void onThreadStart() {


		String hashkey=coService.getRealTimeVoiceMgr().getDisplayName(coService.getRealTimeVoiceMgr().getPeerId());
		NotificationMgr.showVoiceRunningNotify(this.coService,
				hashkey, this.elapsedText, coService.getRealTimeVoiceMgr().getCallType());
		this.startTime = System.currentTimeMillis();
    	this.displayTimer.sendMessage(0, 0, 0, "00:00:00");
	}
	
	@Override
	protected void onThreadFinish() {}
	
	public String getElapsedText() {
		return this.elapsedText;
	}
	
	public void clearElapsedText() {
		this.elapsedText = null;
	}
}
