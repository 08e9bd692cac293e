/*
 * Builds a form row with a label and a check icon that acts as a toggle. Tapping the row container
 * flips the checked flag, swaps the icon and then notifies the OnCheckedListener with the new
 * value, while setChecked changes state and icon without notifying. The initial text and checked
 * state come from the layoutItem styled attributes.
 */
package com.norraVik.widget.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.res.StyleableAttrs;

@SuppressLint("Recycle")
public class SwitchItem extends RelativeLayout 
{
	public interface OnCheckedListener { void onCheckedChanged(boolean checked); }
	
	private OnCheckedListener listener = null;
	private boolean checked = false;
	
	private RelativeLayout container = null;
	private TextView label = null;
	private ImageView icon = null;
	public SwitchItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_switch_button, this);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.layoutItem);
		readAttributes(ta);
		ta.recycle();
	}
	
	private void readAttributes(TypedArray ta)
	{
		container = (RelativeLayout) findViewById(R.id.rl);
		label = (TextView) findViewById(R.id.tv);
		icon = (ImageView) findViewById(R.id.iv);

		container.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// State flips first so the listener receives the new value, e.g. a row showing
				// false becomes true and true is passed.
				setChecked(!checked);
				if(listener != null)
					listener.onCheckedChanged(checked);
			}
		});
		
		setText(ta.getString(0));
		// Index 1 of layoutItem gives the starting state, false when absent.
		checked = ta.getBoolean(1, false);
		setChecked(checked);
	}
	
	public void setText(String str)
	{
		label.setText(str);
	}
	
	public void setChecked(boolean enable)
	{
		checked = enable;
		icon.setImageResource(checked ? R.drawable.check : R.drawable.uncheck);
	}
	
	public boolean isChecked()
	{
		return checked;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		// This replaces the toggle handler installed in readAttributes, so after the call taps no
		// longer flip the state unless the new listener calls setChecked itself.
		container.setOnClickListener(listener);
	}
	
	public View getClickableView()
	{
		// Returns the container that receives taps, not the icon.
		return container;
	}
	
	public void setOnCheckedChangedListener(OnCheckedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		icon.setEnabled(enabled);
		container.setEnabled(enabled);
		label.setEnabled(enabled);
	}
}
