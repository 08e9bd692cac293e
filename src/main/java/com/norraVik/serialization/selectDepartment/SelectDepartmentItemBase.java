/*
 * Holds the state shared by every department-selection mode: the enterprise id, the mutable list
 * of selected ids, the selection limit and whether an empty selection is allowed. Subclasses
 * decide in clickDone what happens to the selection. They may also register message handlers
 * through registerBackGroundMsgHandlers, which does nothing by default.
 */
package com.norraVik.serialization.selectDepartment;

import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.department.SelectDepartmentMgr;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public abstract class SelectDepartmentItemBase implements Serializable {
    public static final int SELECT_NO_LIMIT = 0;
    public static final int SELECT_SINGLE = 1;
    public static final int SELECT_WITH_PARENT = -1;
    private boolean mAllowSelectNone = false;
    protected LinkedList<Integer> mCurrentSelectedIds = null;
    int mEnterpriseId = -1;
    /**
     * Defaults to 1, which isSingleSelectMode treats as single selection.
     */
    private int mMaxSelect = 1;

    public abstract void clickDone(BaseActivity baseActivity, SelectDepartmentMgr selectDepartmentMgr);

    /**
     * The given ids are copied into a new list, so later changes to the caller's list do not
     * affect it; null gives an empty selection.
     */
    SelectDepartmentItemBase(int enterpriseId, List<Integer> list) {
        this.mEnterpriseId = enterpriseId;
        this.mCurrentSelectedIds = new LinkedList<>();
        if (list != null) {
            this.mCurrentSelectedIds.addAll(list);
        }
    }

    protected SelectDepartmentItemBase(int enterpriseId) {
        this(enterpriseId, null);
    }

    /**
     * Returns the live list, so callers that change it change this item's selection.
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
        return this.mMaxSelect;
    }

    public boolean isSingleSelectMode() {
        return this.mMaxSelect == 1;
    }

    public void setMaxSelectMode(int maxSelect) {
        this.mMaxSelect = maxSelect;
    }

    public boolean isAllowSelectNone() {
        return this.mAllowSelectNone;
    }

    public void setAllowSelectNone(boolean canSelectNone) {
        this.mAllowSelectNone = canSelectNone;
    }

    /**
     * Does nothing by default; subclasses that wait for server replies override it.
     */
    public void registerBackGroundMsgHandlers(BaseActivity activity) {
    }
}
