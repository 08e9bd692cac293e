/*
 * Builds a form row with a label and a drop-down Spinner. setItems installs a fresh adapter over
 * the given strings, selects and records the start index, then attaches a listener that keeps
 * selectedIndex in step with user picks and forwards each pick to the optional OnSelectedListener.
 * setEnabled switches the row, the spinner and the label together.
 */
package com.norraVik.widget.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.res.StyleableAttrs;

@SuppressLint("Recycle")
public class SpinnerItem extends RelativeLayout 
{
	public interface OnSelectedListener { void onSelected(int index); }

	private OnSelectedListener listener = null;
	/**
	 * -1 until setItems runs; afterwards the last position set there or reported by the spinner.
	 */
	private int selectedIndex = -1;
	
	private RelativeLayout container = null;
	private TextView label = null;
	private Spinner spinner = null;
	public SpinnerItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_spinner, this);
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.layoutItem);
		readAttributes(ta);
		ta.recycle();
	}
	
	private void readAttributes(TypedArray ta)
	{
		// The styled attributes are not read here; the label text comes only from setText.
		container = (RelativeLayout) findViewById(R.id.rl);
		label = (TextView) findViewById(R.id.tv);
		spinner = (Spinner) findViewById(R.id.spinner);
	}
	
	public void setText(String str)
	{
		label.setText(str);
	}
	
	public void setItems(String[] items, int selectIndex)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_text_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The index is recorded right below instead of relying on the callback, which is attached
		// only afterwards. Each call replaces both the adapter and the selection listener.
		spinner.setSelection(selectIndex, true);
		selectedIndex = selectIndex;
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				selectedIndex = position;
				// The listener field is read at callback time, so setOnSelectedChangedListener may
				// be called before or after setItems.
				if(listener != null)
					listener.onSelected(selectedIndex);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		// Routes clicks to the row container rather than to this layout.
		container.setOnClickListener(listener);
	}
	
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public void setOnSelectedChangedListener(OnSelectedListener listener)
	{
		this.listener = listener;
	}

	// 这里需要设置三个子元素的可点击性。Layout、Spinner、TextView三个都要设置
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
		container.setEnabled(enabled);
		label.setEnabled(enabled);
	}
}
