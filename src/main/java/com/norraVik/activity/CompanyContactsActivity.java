package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.companyContacts.CompanyContactsView;
import com.norraVik.widget.Validator;
import com.norraVik.widget.menu.expandmenu.MainMenu;

/**
 * Company directory, by name or by department, under a search toolbar. The title shows the
 * current company; with several companies a tap on it switches company.
 */
public class CompanyContactsActivity extends BaseActivityWithSearchToolbar
{
	private CompanyContactsView contactsView = null;

	// Set by the department page: closes its member drawer before back leaves the screen.
	private Validator backValidator = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(CompanyContactsActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		contactsView = CompanyContactsView.newInstance(this);
		attachView(contactsView);
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public void initContent()
	{
		// Item 0 opens the add menu, item 1 the add-contacts page.
		optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_menu);
		optionsMenuHelper.setMenuItem(1, true, R.drawable.bar_btn_add_staff);
	}

	public void setValidator(Validator validator)
	{
		this.backValidator = validator;
	}

	public void showAddMenu()
	{
		MainMenu.create(this, getToolbar());
	}

	@Override
	protected boolean handleBackKey()
	{
		if (backValidator != null && backValidator.isValid())
		{
			return true;
		}
		return super.handleBackKey();
	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}

	@Override
	public void onDestroy()
	{
		backValidator = null;
		contactsView = null;
		super.onDestroy();
	}
}
