/*
 * State 3: on entry it reports ID 3 to the activity process, reloads pending text and image
 * messages from the database, starts all download tasks and resets the downloaded state for files
 * that are lost, then fetches crash info. Crash stack traces and crash logs are handled on a new
 * thread so entering the state does not wait for them.
 */
package com.norraVik.stateMachine;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCLogToFile;
import com.norraVik.misc.Misc;
import com.norraVik.processPM.StatePM;

public class FinishLoginDateState extends BaseState
{
    public static final int GS_ID = 3;

    public FinishLoginDateState()
    {
        super(FinishLoginDateState.GS_ID, "FinishLoginDateState");
    }

    public void onEnterState(BaseState _preState, final CoService _service)
    {
    	_service.sendMessageToActivityProcess(StatePM.genProcessMsg(FinishLoginDateState.GS_ID));
    	_service.getSendingMsgManager().initSendingMsgFromDB();
    	_service.getSendingMsgManager().initSendingImageMsgFromDB();
    	
    	_service.getObjectManager().getBgY().startAllDownloadingTask();
    	_service.getObjectManager().getBgY().resetAllDownloadedStateForFileLost();
    	
    	_service.getFileManager().getStorage().getCrashInfoFromCC(_service);
    	
    	
    	
		final boolean temp = Misc.isTestVersion(_service); 

		if(temp)
		{				
			CCLogToFile.FEEDBACK_GROUP_ID = 12298;
		}
		else
		{	
			CCLogToFile.FEEDBACK_GROUP_ID = 12298;
		}
    	
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				_service.getFileManager().getStorage().handleCrashStackTraceIfExistNewMD5(_service);

		    	_service.getFileManager().getStorage().handleCrashLog(_service);
				
				if(temp)
				{				
					CCLogToFile.FEEDBACK_GROUP_ID = 12298;
				}
				else
				{	
					CCLogToFile.FEEDBACK_GROUP_ID = 12298;
				}
			}
			
		});
		
		thread.start();
    	
    	// Only when the offline-message flag is set are the account lists refreshed and recent
    	// objects sent to the activity; clearing the flag afterwards skips this on later entries
    	// until the flag is set again.
    	if(_service.isReceiceOfflineMsgFinish())
    	{    	
    		_service.getObjectManager().getAccountBG().notifyFGRefreshAll();
    		_service.getObjectManager().getAccountBG().sendAllRecentlyObjPMtoAct();
	    	_service.setReceiceOfflineMsgFinish(false);
    	}
    	
    }
}
