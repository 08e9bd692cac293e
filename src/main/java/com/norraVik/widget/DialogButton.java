/*
 * A compound dialog button that inflates dialog_button_layout into itself and sets its text, text
 * colour and divider line from styled attributes. The context must be a BaseActivity, because
 * colours are resolved through it. Clicks are routed to the inner layout, not to this view.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.res.Styleable;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/** 按钮组件  <br>
 * (目前主要用于dialog中)**/

public class DialogButton extends RelativeLayout {
	private BaseActivity activity=null;
	
	private RelativeLayout layout=null;
	private TextView textView=null;
	private RelativeLayout lineLayout=null;
	
	public DialogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity=(BaseActivity)context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_button_layout, this);
		
		// The TypedArray is read once and recycled right away, so applyAttributes must take
		// everything it needs before it returns.
		TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.dialogButton);
		applyAttributes(ta);
		ta.recycle();
		
	}
	
	private void applyAttributes(TypedArray ta){
		// These lookups only work after inflate has added the children, so the constructor's order
		// matters.
		layout=(RelativeLayout) findViewById(R.id.rl);
		textView=(TextView) findViewById(R.id.tv);
		lineLayout = (RelativeLayout) findViewById(R.id.rl_line);
		
		String text = ta.getString(0);
		setText(text);
		
		// Index 1 is read as a colour resource id, not a colour value; setTextColor resolves it.
		int textColorId=ta.getResourceId(1, R.color.cyanblue);
		setTextColor(textColorId);
		
		boolean displayLine = ta.getBoolean(2, true);
		setDisplayLine(displayLine);
	}
	
	
	public void setText(String text){
		if (text == null){
			text = "";
		}
		textView.setText(text);
	}
	
	public void setTextColor(int textColorId){
		// An id of 0 means no resource, so it falls back to cyanblue instead of failing the
		// lookup.
		if (textColorId == 0){
			textColorId = R.color.cyanblue;
		}
		textView.setTextColor(activity.getColorRes(textColorId));
	}
	
	public void setDisplayLine(boolean visible){
		int visibility = RelativeLayout.VISIBLE;
		if (!visible){
			visibility = RelativeLayout.GONE;
		}
		lineLayout.setVisibility(visibility);
	}
	
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener){
	    // The listener is wrapped in DialogButtonClickListener together with this button and
	    // attached to the inner layout, so taps anywhere on that layout reach it.
	    layout.setOnClickListener(new DialogButtonClickListener(this, onClickListener));
	}
	
}
