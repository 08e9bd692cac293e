/*
 * Lets the user pick weekdays in a dialog and keeps the choice both as seven boolean flags and as
 * a comma-separated string of day numbers from 1 to 7. setDaysString turns a string into flags,
 * and the confirm button copies the flags back from the list adapter and rebuilds the string with
 * remakeDaysString. The inner DaysDialogView reads and replaces the outer flags directly and
 * reports the confirmed string to the OnDaysSelectEnsureListener. Static helpers check day strings
 * and turn them into a readable label.
 */
package com.norraVik.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.RemindDaysAdapter;
import com.norraVik.widget.menu.RemindLoopTypeMenu;

public class DaysDialog
{
	public static final String DAYS_SEP = ",";

	private String m_daysString = "";
	/**
	 * Index i holds day i+1, so index 0 is day 1 and index 6 is day 7.
	 */
	private boolean[] m_isDaysSelected = { false, false, false, false, false, false, false };
	AlertDialog m_dialog = null;
	OnDaysSelectEnsureListener m_lser = null;

	public DaysDialog(final BaseActivity _act, final String _initDays, final OnDaysSelectEnsureListener _lser)
	{
		initWithXmlStyle(_act, _initDays, _lser);
	}

	public void initWithXmlStyle(final BaseActivity _act, final String _initDays, final OnDaysSelectEnsureListener _lser)
	{
		// Parsed before the view is built, so the adapter created in getDayDialogView starts from
		// these flags.
		this.setDaysString(_initDays);
		this.m_lser = _lser;
		AlertDialog.Builder _builder = new AlertDialog.Builder(_act);
		_builder.setCancelable(true);
		_builder.setView(this.getDayDialogView(_act));

		this.m_dialog = _builder.create();
	}

	/**
	 * Lists each selected index plus one in ascending order: flags at indexes 0, 2 and 6 give
	 * "1,3,7", and no selected flag gives an empty string.
	 */
	private void remakeDaysString()
	{
		String _tmp = "";
		for(int _i = 0; _i < this.m_isDaysSelected.length; _i++){
			if (this.m_isDaysSelected[_i] == true) {
				if (_tmp.equals("")) {
					_tmp = _tmp + (_i + 1);
				} else {
					_tmp = _tmp + DAYS_SEP + (_i + 1);
				}
			}
		}
		this.m_daysString = _tmp;
	}

	public String getDaysString()
	{
		return m_daysString;
	}

	public void setDaysString(final String _str)
	{
		// Cleared first so a new string never keeps days from an earlier one, and a string that
		// fails to parse leaves no day selected.
		for (int _i = 0; _i < m_isDaysSelected.length; _i++) {
			m_isDaysSelected[_i] = false;
		}
		int[] _arr = fromStringToIntArr(_str);
		if (_arr != null) {
			// The input is stored as given, so "3,1" stays "3,1" while the flags for days 1 and 3
			// are set.
			m_daysString = _str;
			for (int _i = 0; _i < _arr.length; _i++) {
				m_isDaysSelected[_arr[_i] - 1] = true;
			}
		} else {
			m_daysString = "";
		}
	}

	/**
	 * Returns null for a null string, for any part that is not an integer, or for any value
	 * outside 1 to 7. For example, "2,5" gives {2, 5} and "2,8" gives null.
	 */
	public static int[] fromStringToIntArr(final String _days)
	{
		int[] _data = null;
		if (_days != null) {
			try {
				String[] _raws = _days.split(DAYS_SEP);
				_data = new int[_raws.length];
				for (int _i = 0; _i < _raws.length; _i++) {
					_data[_i] = Integer.parseInt(_raws[_i]);
					if (_data[_i] < 1 || _data[_i] > 7) {
						return null;
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				_data = null;
			}
		}
		return _data;
	}

	public static String getReadableDayString(final BaseActivity _act, final String _str)
	{
		int[] _arr = fromStringToIntArr(_str);
		String _data;
		if (_arr == null) {
			_data = "";
		} else {
			// Each day is looked up at its value minus one, so "1,3" gives the prefix, then
			// DAYS_SIMPLE[0], "、" and DAYS_SIMPLE[2].
			_data = _act.getString(R.string.per_week_prefix) + RemindLoopTypeMenu.DAYS_SIMPLE[_arr[0] - 1];
			for (int _i = 1; _i < _arr.length; _i++) {
				_data = _data + "、" + RemindLoopTypeMenu.DAYS_SIMPLE[_arr[_i] - 1];
			}
		}
		return _data;
	}

	public void show()
	{
		this.m_dialog.show();
	}

	public void dismiss()
	{
		this.m_dialog.cancel();
	}

	private View getDayDialogView(final BaseActivity _act)
	{
		DaysDialogView _ddv = new DaysDialogView(_act);
		return _ddv.getView();
	}

	/**
	 * Non-static, so its listeners read and replace the enclosing dialog's flags, string and
	 * dialog fields.
	 */
	public class DaysDialogView
	{
		private static final int RES_ID = R.layout.weekday_multichoice;

		private BaseActivity m_act = null;
		private View m_view = null;

		private ListView m_listView = null;
		private Button m_btnConfirm = null;
		private Button m_btnCancel = null;

		private RemindDaysAdapter m_adapter = null;

		public DaysDialogView(final BaseActivity _act)
		{
			this.m_act = _act;
			this.m_view = this.m_act.getLayoutInflater().inflate(RES_ID, null);
			this.m_listView = (ListView) m_view.findViewById(R.id.listview);
			this.m_btnConfirm = (Button) m_view.findViewById(R.id.btn_yes);
			this.m_btnCancel = (Button) m_view.findViewById(R.id.btn_no);

			this.m_adapter = new RemindDaysAdapter(this.m_act);
			this.m_listView.setAdapter(m_adapter);
			// The outer flags go to the adapter so the list opens showing the current selection.
			this.m_adapter.setSelection(m_isDaysSelected);

			this.m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					m_adapter.reverseItemSelection(arg2);
				}
			});

			this.m_btnConfirm.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// With no day selected the click is ignored and the dialog stays open. The
					// flags are copied and the string rebuilt before the listener runs, so the
					// listener receives the new value.
					if (m_adapter.isAtLeastOneSelected()) {
						m_isDaysSelected = m_adapter.getSelection();

						remakeDaysString();

						if (m_lser != null) {
							m_lser.onDaysSelected(m_daysString);
						}
						m_dialog.dismiss();
					}
				}
			});

			this.m_btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_dialog.dismiss();
				}
			});
		}

		public View getView()
		{
			return this.m_view;
		}
	}
}
