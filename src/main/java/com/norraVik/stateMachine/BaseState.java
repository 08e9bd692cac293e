/*
 * Base for states run by CCStateMachine: an integer ID used as the machine's lookup key, a name
 * used in its log line, and enter and leave hooks that do nothing unless a subclass overrides
 * them.
 */
package com.norraVik.stateMachine;

import com.norraVik.core.CoService;

public class BaseState
{
    private int     m_stateID		= -1;
    private String m_stateName	= "";

    public BaseState(int _ID, String _name)
    {
        this.m_stateID = _ID;
        this.m_stateName = _name;
    }

    public int getStateID()
    {
        return this.m_stateID;
    }
    
    public String getStateName()
    {
    	return this.m_stateName;
    }

    public void onEnterState(BaseState _preState, CoService _service)
    {
    }

    public void onLeaveState(BaseState _nextState, CoService _service)
    {
    }
}
