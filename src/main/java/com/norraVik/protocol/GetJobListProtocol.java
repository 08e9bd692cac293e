/*
 * Fetches the pending-job list of a given type and refreshes the background store that holds it.
 * sendRequest sets listType on the shared instance and sends it as an int. onRespond reads the
 * type back as a short. Only for type 0 does it rebuild the pending-jobs map from decoded entries
 * and then notify listeners with the reply's tag.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.GroupInfoBackground;

import org.apache.commons.net.util.Base64;

public class GetJobListProtocol extends ProtocolBase
{
	private int listType = -1;

	public GetJobListProtocol(CoService service)
	{
		super(0x826, service);
	}

	public static void sendRequest(CoService service, int listType)
	{
		GetJobListProtocol ccProtocol = (GetJobListProtocol) service.getProtocolHandler().getCCProtocol(0x826);
		ccProtocol.listType = listType;
		ccProtocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer writer)
	{
		writer.writeInt(listType);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer k)
	{
		// The reply's type is read as a short, although the request writes it as an int.
		int listType = k.readShort();
		Logger2.wtf("debug", "NsGetJobList(onRespond) : " + listType);

		if (listType == 0)
		{
			int tag = k.readInt();
			GroupInfoBackground bg = m_service.getObjectManager().getBgV();
            HashList<Integer, String> data = bg.getPendingJobs();
			// The map is cleared before parsing and the catch swallows errors, so a failure
			// partway through leaves a partial list that is still announced by notifyPendingJobs.
			data.clear();

			try
			{
				int size = k.readShort();
				Logger2.wtf("debug", "NsGetJobList(onRespond) : " + size);

				for (int i = 0; i < size; i++)
				{
					int key = k.readInt();
					String values = k.readGbkString();
					// Each value arrives as a GBK string holding Base64 text, which is decoded to
					// bytes and read as UTF-8.
					values = new String(Base64.decodeBase64(values), "utf-8");
                    data.append(key, values);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			bg.notifyPendingJobs(false, tag);

		}

	}

}
