/*
 * Abstract base for one-field edit screens: it keeps the enterprise id, the old value and a title,
 * and subclasses fill the EditText and submit the new text. A screen calls registerActivity before
 * submit, which passes the activity to the subclass hook for background message handlers.
 */
package com.norraVik.objects.other.modifyPersonInfo;

import android.support.annotation.StringRes;
import android.widget.EditText;

import com.norraVik.activity.BaseActivity;

import java.io.Serializable;

public abstract class ModifyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization until registerActivity runs again.
	 */
	protected transient BaseActivity mAct = null;

	protected String mTitle = null;
	@StringRes
	protected int mTitleRes = -1;
	@StringRes
	protected int mHintRes = -1;
	protected String mOldContent = null;
	protected int mEnterpriseId = -1;
	/**
	 * Returned by isAbleConfirmNone; it stays true unless a subclass changes it.
	 */
	protected boolean mIsAbleSubmitNone = true;

	public ModifyInfo(int enterprisId, String oldContent) {
		this.mEnterpriseId = enterprisId;
		this.mOldContent = oldContent;
	}

	public ModifyInfo(int enterprisId, String oldContent, String title) {
		this.mEnterpriseId = enterprisId;
		this.mOldContent = oldContent;
		this.mTitle = title;
	}

	protected void registerBackgroundMsgHandler(BaseActivity act) {}

	public void registerActivity(BaseActivity act) {
		this.mAct = act;
		this.registerBackgroundMsgHandler(this.mAct);
	}

	public String getOldContent() {
		return this.mOldContent;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getTitleRes() {
		return mTitleRes;
	}

	public int getHintRes() {
		return mHintRes;
	}

	public boolean isAbleConfirmNone() {
		return this.mIsAbleSubmitNone;
	}

	abstract public void initEditText(EditText editText);

	abstract public void submit(String content);
}
