/*
 * Wraps a SellerTargetData for avatar list display: the base class gets the date and target id,
 * the title is the target's name, and totals and monthly figures pass through to the target.
 */
package com.norraVik.viewData;

import com.norraVik.objects.crm.SellerTargetData;

/**
 * 销售目标
 */

public class SellerTargetItem extends AvatarViewData {

	private SellerTargetData target;

	public SellerTargetItem(int date, SellerTargetData target) {
        super(date, target.getId());
        this.target = target;
    }
	
	@Override
    public String getTitle() {
		return target.getName();
	}

	public double getTotalTarget() {
		return target.getAllTarget();
	}

	public double[] getMonthTargetCopy() {
		return target.getCopyMonthTargetData();
	}

	public void setMonthTargetData(double[] monthTarget) {
		target.setMonthTargetData(monthTarget);
	}
}
