/*
 * Common state for department pickers: the enterprise id, the list of selected department ids, a
 * selection limit and a select-none flag. Each subclass decides in clickDone what to do with the
 * selection, and may register background message handlers.
 */
package com.norraVik.objects.selectDepartment;

import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.contact.ContactDataSource;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public abstract class SelectDepartmentItemBase implements Serializable {
	public static final int SELECT_WITH_PARENT = -1;
	public static final int SELECT_SINGLE = 1; // 单选模式
	public static final int SELECT_NO_LIMIT = 0; // 不限选择个数

	/**
	 * Defaults to single selection until a subclass calls setMaxSelectMode.
	 */
	private int mMaxSelect = SELECT_SINGLE;
	private boolean mAllowSelectNone = false;

	protected int mEnterpriseId = -1;
	protected LinkedList<Integer> mCurrentSelectedIds = null;

	public SelectDepartmentItemBase(int EnterpriseId, List<Integer> currentSelectIds) {
		this.mEnterpriseId = EnterpriseId;
		this.mCurrentSelectedIds = new LinkedList<Integer>();
		// The ids are copied into a new list, so later changes to the caller's list do not reach
		// the selection; null starts it empty.
		if (currentSelectIds != null) {
			this.mCurrentSelectedIds.addAll(currentSelectIds);
		}
	}

	public SelectDepartmentItemBase(int EnterpriseId) {
		this(EnterpriseId, null);
	}

	public void registerBackGroundMsgHandlers(BaseActivity act) {
	}

	/**
	 * Returns the live list, so callers that change it change the selection.
	 */
	public LinkedList<Integer> getCurrentSelectedIds() {
		return this.mCurrentSelectedIds;
	}

	public int getCurrentSelectSize() {
		return this.mCurrentSelectedIds.size();
	}

	public int getEnterpriseId() {
		return this.mEnterpriseId;
	}

	public int getMaxSelect() {
		return mMaxSelect;
	}

	public boolean isSingleSelectMode() {
		return this.mMaxSelect == SELECT_SINGLE;
	}

	public void setMaxSelectMode(int maxSelect) {
		this.mMaxSelect = maxSelect;
	}

	abstract public void clickDone(BaseActivity act, ContactDataSource cds);

	public boolean isAllowSelectNone() {
		return this.mAllowSelectNone;
	}

	public void setAllowSelectNone(boolean allowSelectNone) {
		this.mAllowSelectNone = allowSelectNone;
	}

}
