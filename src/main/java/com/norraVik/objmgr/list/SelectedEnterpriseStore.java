/*
 * Remembers which enterprise is chosen for each of two uses, the main view and the company contact
 * list, for one owner, and saves each choice in EnterprisePrefs. Entries are read from prefs once,
 * and reloaded when the owner changes. Every public call must give the owner id it was built for.
 * On a mismatch, the call only logs an error, and the getters return -1.
 */
package com.norraVik.objmgr.list;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.prefs.EnterprisePrefs;

import java.util.LinkedList;

public class SelectedEnterpriseStore
{
	private HashList<String, Integer> selectedIds;
	private int ownerId;

	public SelectedEnterpriseStore(Context context, int ownerId)
	{
		loadSelections(context, ownerId);
	}

	private void loadSelections(@NonNull Context context, int ownerId)
	{
		// ownerId starts at 0, but selectedIds is still null on the first call, so prefs are
		// always read on construction.
		if (this.ownerId != ownerId)
		{ // 企业的所有者已经更换，要清空
			this.ownerId = ownerId;
			selectedIds = null;
		}

		if (selectedIds == null)
		{
			selectedIds = new HashList<String, Integer>();

			EnterprisePrefs ePrefs = EnterprisePrefs.getInstance(context);
			selectedIds.append("type_main_view_app",
					ePrefs.getEnterpriseId(buildPrefKey(ownerId,
							"type_main_view_app")));
			selectedIds.append("type_company_contact",
					ePrefs.getEnterpriseId(buildPrefKey(ownerId,
							"type_company_contact")));
		}
	}

	public void updateSelectedEnterprises(@NonNull Context context, int nOwnerId, @NonNull LinkedList<Integer> validList)
	{
		if (this.ownerId != nOwnerId)
		{
			Logger2.error("multipleEnterprise", "SelectedEnterpriseMgr(updateSelectedEnterprise) : " + nOwnerId + " , " + this.ownerId);
		}
		else
		{
			int mySize = selectedIds.size();
			// validList must not be empty, because LinkedList.get(0) on an empty list throws.
			int firstValidId = validList.get(0);
			boolean needUpdate = false;
			for (int i = 0; i < mySize; i++)
			{
				int selectedId = selectedIds.getAt(i);
				String key = selectedIds.keyAt(i);

				// An entry that is -1 or not in validList is reset to the first valid id. When any
				// entry changed, both entries are written back to prefs.
				if (selectedId == -1 || !validList.contains(selectedId))
				{
					selectedIds.addFirst(key, firstValidId);
					needUpdate = true;
				}
			}

			if (needUpdate)
			{
				EnterprisePrefs ePrefs = EnterprisePrefs.getInstance(context);
				for (int i = 0; i < mySize; i++)
				{
					ePrefs.setEnterpriseId(buildPrefKey(ownerId, selectedIds.keyAt(i)),
							selectedIds.getAt(i));
				}
			}
		}
	}

	public void exitEnterprise(@NonNull Context context, int nOwnerId, int exitEId, int swapEId, boolean isForce)
	{
		if (this.ownerId != nOwnerId)
		{
			Logger2.error("multipleEnterprise", "SelectedEnterpriseMgr(exitEnterprise) : " + nOwnerId + " , " + this.ownerId);
		}
		else
		{
			int mySize = selectedIds.size();
			for (int i = 0; i < mySize; i++)
			{
				int selectedId = selectedIds.getAt(i);
				String key = selectedIds.keyAt(i);

				if (selectedId == exitEId)
				{
					// The main-view choice always moves to swapEId. Other uses move only when
					// isForce is true.
					if (isForce || "type_main_view_app".equals(key))
					{
						setSelectedEnterpriseId(context, nOwnerId, key, swapEId);
					}
				}
			}
		}
	}

	public void setSelectedEnterpriseId(Context context, int nOwnerId, String key, int id)
	{
		if (this.ownerId != nOwnerId)
		{
			Logger2.error("multipleEnterprise", "SelectedEnterpriseMgr(setSelectedEnterpriseId) : " + nOwnerId + " , " + this.ownerId);
		}
		else
		{
			Integer targetId = selectedIds.get(key);
			// Prefs are written only when the value really changes.
			if (targetId == null || targetId != id)
			{
				selectedIds.append(key, id);
				EnterprisePrefs.getInstance(context).setEnterpriseId(buildPrefKey(this.ownerId, key), id);
			}
		}
	}

	public int getSelectedEnterpriseId(int nOwnerId, String key)
	{
		int enterpriseId = -1;
		if (this.ownerId != nOwnerId)
		{
			Logger2.error("multipleEnterprise", "SelectedEnterpriseMgr(setSelectedEnterpriseId) : " + nOwnerId + " , " + this.ownerId);
		}
		else
		{
			Integer targetId = selectedIds.get(key);
			if (targetId == null)
			{
				Logger2.wtf("multipleEnterprise", "SelectedEnterpriseMgr(getSelectedEnterpriseId) : " + nOwnerId + " , " + key);
			}
			else
			{
				enterpriseId = targetId;
			}
		}
		return enterpriseId;
	}

	public int getDefaultEnterpriseId(int nOwnerId)
	{
		int enterpriseId = -1;
		if (this.ownerId != nOwnerId)
		{
			Logger2.error("multipleEnterprise", "SelectedEnterpriseMgr(getDefaultEnterpriseId) : " + nOwnerId + " , " + this.ownerId);
		}
		else
		{
			// The default is the first entry in the map's current order.
			Integer targetId = selectedIds.first();
			if (targetId != null)
			{
				enterpriseId = targetId;
			}
		}
		return enterpriseId;
	}

	private static String buildPrefKey(int userId, String type)
	{
		// Example: owner 42 and type "type_company_contact" give the key "42type_company_contact".
		return String.valueOf(userId) + type;
	}
}
