/*
 * Base for customer sub-pages; subclasses must implement clear, and onDataChanged does nothing
 * unless overridden.
 */
package com.norraVik.view.crm;

import com.norraVik.view.BaseView;

/**
 * 【客户】页面
 */
public abstract class CustomSubBaseView extends BaseView
{

	public CustomSubBaseView()
	{
	}

	public void onDataChanged()
	{
	}

	public abstract void clear();

}
