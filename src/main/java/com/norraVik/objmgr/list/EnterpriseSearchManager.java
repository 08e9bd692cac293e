/*
 * Keeps the list of enterprises returned by a search, keyed by enterprise id, and tracks whether
 * the user belongs to each. Subcommand 0 of message 41 replaces the list. Subcommands 1 and 2
 * switch one enterprise's state between 1 and 0 and add or remove its id as a label on the user's
 * enterprise data. After each change the view is notified with "notify_conf_list".
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.viewData.UserViewData;

import java.util.List;

public class EnterpriseSearchManager extends BaseViewManager
{
	private HashList<Integer, SearchedEnterprise> enterprises;


	public int getEnterpriseCount()
	{
		return enterprises.size();
	}

	public SearchedEnterprise getEnterprise(int index)
	{
		return enterprises.getAt(index);
	}


	public EnterpriseSearchManager()
	{
		enterprises = new HashList<Integer, SearchedEnterprise>();
	}


	public void registerListeners(final BaseActivity activity)
	{
		activity.addMessageHandler(41, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				EnterpriseInfoRequest packet = EnterpriseInfoRequest.fromBundle(msg.getData());
				UserViewData self = activity.getMainApp().getEnterpriseData();

				switch (packet.getSubCMD())
				{
					case 0:
					{
						// The old list is cleared even when the new one is empty, and no
						// notification is sent in that case.
						enterprises.clear();
						List<SearchedEnterprise> list = packet.getEnterpriseList();

						Logger2.wtf("debugTest","YGD SearchedEnterpriseListFG(onBackGroundMsg) : size="+list.size());

						if (!list.isEmpty())
						{
							for (SearchedEnterprise s: list)
							{
								enterprises.append(s.getEnterpriseId(), s);
							}
							checkItem("notify_conf_list");
						}
					}
					break;

					case 1:
					{
						// The state changes only when slot 16 is 0. Ids missing from the list are
						// ignored.
						if (packet.getIntSlot16() == 0)
						{
							SearchedEnterprise e = enterprises.get(packet.getIntSlot1());
							if (e != null)
							{
								e.setState(1);
								self.addLabel(packet.getIntSlot1());
								checkItem("notify_conf_list");
							}
						}
					}
					break;

					case 2:
					{
						SearchedEnterprise e = enterprises.get(packet.getIntSlot1());
						if (e != null)
						{
							e.setState(0);
							self.removeLabel(packet.getIntSlot1());
							checkItem("notify_conf_list");
						}
					}
					break;
				}
			}
		});
	}

	@Override
	public void reset()
	{
		super.reset();

		enterprises.clear();
	}

}
