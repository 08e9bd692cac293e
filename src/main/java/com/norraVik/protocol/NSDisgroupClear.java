/*
 * Handles command 1796 for a discussion group; onSend returns false, so send() never transmits. If
 * the group is still known locally, the handler removes it from the recent list, tells the
 * activity process to exit it and to switch back to the main screen, and finally removes the
 * group.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.DisGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.SimplePM;

public class NSDisgroupClear extends CCBaseProtocol
{
	public static final int CMD = 1796;

	public NSDisgroupClear(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		int _disGroupId = _readbuf.getint();

		// 如果已经退出该讨论组了，则不再接收
		if (m_service.getCCObjectManager().containDisGroup(_disGroupId))
		{
			CCObjectManager ccobj = m_service.getCCObjectManager();
			DisGroup disGroup = ccobj.getDisGroup(_disGroupId);

			// 讨论组内消息已经全部清理完毕，需要更新相应界面
			ccobj.getRecentlyListBG().removeRecentlyObject(disGroup.getHashKey());

			DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_EXIT,
			        CCobject.makeHashKey(2, _disGroupId));
			m_service.sendMessageToActivityProcess(_pm);

			SimplePM pm = SimplePM.genProcessMsg(SimplePM.SUB_FORCE_SWITCH_TO_MAIN);
			pm.setHashkey(disGroup.getHashKey());
			m_service.sendMessageToActivityProcess(pm);

			// Removed last because the messages above read the group's hash key from this object.
			ccobj.removeDisGroup(_disGroupId);
		}
	}

}
