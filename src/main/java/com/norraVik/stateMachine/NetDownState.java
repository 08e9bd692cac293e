/*
 * State 0: on entry it turns on the static push-notification flag, marks login info as unfinished
 * in the protocol handler and reports ID 0 to the activity process; leaving turns the push flag
 * off again.
 */
package com.norraVik.stateMachine;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.StatePM;

public class NetDownState extends BaseState
{
    public static final int GS_ID = 0;

    public NetDownState()
    {
        super(NetDownState.GS_ID, "NetDownState");
    }

    public void onEnterState(BaseState _preState, final CoService _service)
    {
    	CoService.setIsNeedPushNotificaton(true);
    	_service.getCCNodeServer().getCCProtocolHandler().setIsFinishLoginInfo(false);
    	
    	_service.sendMessageToActivityProcess(StatePM.genProcessMsg(NetDownState.GS_ID));
		// 实时语音复位
		Thread thread = new Thread(){
			@Override
			public void run() {
				try
				{
					sleep(30000);		// 半分钟后不在线，关闭实时语音所有资源

					// The state is read after the wait, so real-time voice is stopped and reset
					// only if the machine has not reached state 3 by then; reconnecting within the
					// wait leaves the voice session running.
					if(_service.getCCStateMachine().getCurrentState() != FinishLoginDateState.GS_ID)
					{
						_service.getRealTimeVoiceMgr().StopRealTimeVoice();
						_service.getRealTimeVoiceMgr().changeState(-1);
		        		RealTimeVoicePM pm = RealTimeVoicePM.genProcessMsg(2);
		        		_service.postProcessMessage(pm);
					}
					
				}
				catch (Exception e)
				{
					CCLog.e("rtv onRelogin thread exception");
				}
			}
		};
		thread.start();

    	
    }

    public void onLeaveState(BaseState _nextState, CoService _service)
    {
    	CoService.setIsNeedPushNotificaton(false);
    }
}
