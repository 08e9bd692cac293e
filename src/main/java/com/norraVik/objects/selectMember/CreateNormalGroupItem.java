/*
 * Picks contacts for a new normal group through the department picker. The constructor sets the
 * max-select mode to -1, allows an empty selection, and marks the ids of already chosen contacts
 * as selected. clickDone turns the selected ids back into contacts, stores them in the normal
 * group manager, opens the next page and leaves this one.
 */
package com.norraVik.objects.selectMember;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.selectDepartment.SelectDepartmentItemBase;
import com.norraVik.objmgr.data.contact.ContactDataSource;
import com.norraVik.viewData.ContactData;

import java.util.LinkedList;

public class CreateNormalGroupItem extends SelectDepartmentItemBase
{
	public CreateNormalGroupItem(int alreadtSelectedId, LinkedList<ContactData> alreadySelectedContactList)
	{
		super(alreadtSelectedId);
		setMaxSelectMode(-1);
		setAllowSelectNone(true);
		if (alreadySelectedContactList == null)
		{
			return;
		}

		// Reached only with a non-null list; a null list returns early above, and then nothing is
		// pre-selected.
		for (int i = 0, size = alreadySelectedContactList.size(); i < size; ++i)
		{
			ContactData contact = alreadySelectedContactList.get(i);
			mCurrentSelectedIds.add(contact.getId());
		}
	}

	@Override
	public void clickDone(BaseActivity act, ContactDataSource contactDataSource)
	{
		LinkedList<ContactData> selectedContactList = new LinkedList<ContactData>();

		for (Integer id : mCurrentSelectedIds)
		{
			ContactData contact = contactDataSource.getContactData(id);
			if (contact == null)
			{
				// Ids with no matching contact in the data source are dropped silently.
				continue;
			}

			String desc = contact.getDisplayName();
			// A single contact without a display name aborts the whole step. The toast shows, and
			// nothing is stored or opened.
			if (TextUtils.isEmpty(desc))
			{
				act.showToast(R.string.data_is_initing);
				return;
			}

			selectedContactList.add(contact);
		}

		act.getAppCore().getNormalGroupManager().setSelectedList(selectedContactList);
		ActivityNavigator.startPage(act, 2);
		act.onBackPressed();

	}

}
