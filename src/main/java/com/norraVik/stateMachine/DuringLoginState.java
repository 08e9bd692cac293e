/*
 * State 1: entering it only sends the activity process a StatePM message for ID 1; leaving it
 * keeps the empty base hook.
 */
package com.norraVik.stateMachine;

import com.norraVik.core.CoService;
import com.norraVik.processPM.StatePM;

public class DuringLoginState extends BaseState
{
    public static final int GS_ID = 1;

    public DuringLoginState()
    {
        super(DuringLoginState.GS_ID, "DuringLoginState");
    }

    public void onEnterState(BaseState _preState, CoService _service)
    {
    	_service.sendMessageToActivityProcess(StatePM.genProcessMsg(DuringLoginState.GS_ID));
    }
}
