/*
 * State 2: entering it reports ID 2 to the activity process and starts the delay-task manager's
 * thread; leaving it calls taskLoopFinishNoWait, so that task loop runs only while the machine is
 * in this state.
 */
package com.norraVik.stateMachine;

import com.norraVik.core.CoService;
import com.norraVik.processPM.StatePM;

public class LoadingDateState extends BaseState
{
    public static final int GS_ID = 2;

    public LoadingDateState()
    {
        super(LoadingDateState.GS_ID, "LoadingDateState");
    }

    public void onEnterState(BaseState _preState, CoService _service)
    {
    	_service.sendMessageToActivityProcess(StatePM.genProcessMsg(LoadingDateState.GS_ID));
    	_service.getCCDelayTaskManager().startThread();
    }

    public void onLeaveState(BaseState _nextState, CoService _service)
    {
    	_service.getCCDelayTaskManager().taskLoopFinishNoWait();
    }
}
