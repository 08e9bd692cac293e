/*
 * Holds BaseState objects by ID and moves between them, calling the old state's leave hook and the
 * new state's enter hook with the shared service. Requests for the current ID or an unregistered
 * ID are ignored.
 */
package com.norraVik.stateMachine;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.Hashtable;

public class CCStateMachine
{
	private CoService	        m_service	= null;
	private Hashtable<Integer, BaseState> m_states  = null;
	private int		 	   	   m_currentSt = -1;
	
	
	public CCStateMachine(CoService _service)
	{
		this.m_service = _service;
	}
	
	public void registerState(BaseState _st)
	{
		if(this.m_states == null)
		{
			this.m_states = new Hashtable<Integer, BaseState>();
			// The first registered state becomes current without its enter hook running; because a
			// request for the current ID is skipped, that hook only runs after the machine leaves
			// and comes back.
			this.m_currentSt = _st.getStateID();
		}
		
		// Registering a second state with the same ID replaces the first one in the table.
		this.m_states.put(_st.getStateID(), _st);
	}
	
	public void changeToState(int _stateID)
	{
		if(this.m_states == null)
		{			
		}
		else if(this.m_currentSt == _stateID)
		{			
		}
		else
		{
			BaseState _new = this.m_states.get(_stateID);
			
			if(_new != null)
			{
				BaseState _pre = this.m_states.get(this.m_currentSt);
                
				if(_pre != null)
                {
                    // Leave runs before the current ID is updated and enter runs after, so a hook
                    // calling getCurrentState sees the old ID while leaving and the new ID while
                    // entering.
                    _pre.onLeaveState(_new, this.m_service);
                    this.m_currentSt = _stateID;
                    _new.onEnterState(_pre, this.m_service);
                    CCLog.e("change state "+_pre.getStateName()+" to "+_new.getStateName());
            	}
            	else
                {
                	this.m_currentSt = _stateID;
                	_new.onEnterState(null, this.m_service);
                }
			}
		}
	}
	
	public int getCurrentState()
	{
		return this.m_currentSt;
	}
	
}
