/*
 * Tracks a current state number, starting at 0, and tells registered listeners when it changes.
 */
package com.norraVik.stateMachine;

import java.util.ArrayList;

public class CCGlobalStateFG
{
	private int 				  m_currentStateID 	 = 0;
	private boolean				m_isInit				 = false;
	private ArrayList<OnStateChangeListener> m_lnerArr = null;
	
	public CCGlobalStateFG()
	{
		m_lnerArr = new ArrayList<OnStateChangeListener>();
	}

    public int getCurrentState()
    {
        return m_currentStateID;
    }
    
    public boolean isInitState()
    {
    	return m_isInit;
    }
    
    public void onChangeState(int _newState)
    {
    	// Set on every call, even when the state does not change, so isInitState shows whether
    	// onChangeState has ever been called.
    	m_isInit = true;
		if(_newState == this.m_currentStateID)
		{			
		}
		else
		{
			int _size = this.m_lnerArr.size();
			for(int i=0; i<_size; i++)
			{
				// Listeners run in registration order and the field is updated only after the
				// loop, so a listener calling getCurrentState still sees the old state.
				this.m_lnerArr.get(i).OnStateChange(this.m_currentStateID, _newState);				
			}
			
			this.m_currentStateID = _newState;			
		}
    }
    
    public void registerListener(OnStateChangeListener _lser)
    {
    	this.m_lnerArr.add(_lser);    	
    }
}
