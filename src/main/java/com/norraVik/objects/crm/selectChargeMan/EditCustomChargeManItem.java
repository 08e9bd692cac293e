/*
 * Completes a charge-person pick for one customer. It builds a CRMFilterMessage with code 27
 * carrying company_id, custom_id and the chosen staff key as charge_id, and sends it through the
 * activity. It then lets the base class return to the previous screen.
 */
package com.norraVik.objects.crm.selectChargeMan;

import android.util.SparseArray;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.CRMFilterMessage;

public class EditCustomChargeManItem extends SelectChargeManBase
{
	private int enterpriseId;
	private int customId;

	public EditCustomChargeManItem(int enterpriseId, int customId)
	{
		this.enterpriseId = enterpriseId;
		this.customId = customId;
	}

	@Override
	public void done(BaseActivity act, SparseArray<String> selectData)
	{
		CRMFilterMessage filter = CRMFilterMessage.create(27);
		filter.setInt("company_id", enterpriseId);
		filter.setInt("custom_id", customId);
		// Only the first selected key is sent, so selectData must hold at least one entry.
		filter.setInt("charge_id", selectData.keyAt(0));
		Logger2.wtf("crm~", "EditCustomChargeManItem,done, " + enterpriseId + " , " + customId + " , " + selectData.keyAt(0));
		act.sendMessage(filter);
		// Runs after sendMessage, so the message is queued before the screen switches away.
		super.done(act, selectData);
	}
}
