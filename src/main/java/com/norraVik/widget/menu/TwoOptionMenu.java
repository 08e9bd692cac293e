/*
 * Shows a pop-up with an optional title, up to four option rows and a bottom button, and reports
 * the tapped one through an OptionSelectListener. The constructor looks up the views, attaches one
 * shared click handler and applies the title. bindButtons then fills texts and colours and picks
 * rounded-corner backgrounds to suit which rows are visible. The handler dismisses the pop-up
 * before calling back, so the callback runs on a closed menu.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class TwoOptionMenu extends BasePopupMenu
{
	private TextView titleText = null;
	private RelativeLayout yesRow1 = null;
	private RelativeLayout lineRow1 = null;
	private TextView btnYes1 = null;
	private RelativeLayout yesRow2 = null;
	private TextView btnYes2 = null;
	private RelativeLayout yesRow3 = null;
	private TextView btnYes3 = null;
	private RelativeLayout yesRow4 = null;
	private TextView btnYes4 = null;
	private Button btnNo = null;

	private OptionSelectListener callback = null;
	private int selectedIndex = -1;
	private boolean checked = false;
	
	private TwoOptionMenu(BaseActivity activity, String title)
	{
		super(activity,R.layout.two_option_menu_new);
		
		this.titleText = (TextView)this.contentView.findViewById(R.id.title);
		this.yesRow1 = (RelativeLayout)this.contentView.findViewById(R.id.rl_yes_1);
		this.lineRow1 = (RelativeLayout)this.contentView.findViewById(R.id.rl_line_1);
		this.btnYes1 = (TextView)this.contentView.findViewById(R.id.btn_yes_1);
		this.yesRow2 = (RelativeLayout)this.contentView.findViewById(R.id.rl_yes_2);
		this.btnYes2 = (TextView)this.contentView.findViewById(R.id.btn_yes_2);
		this.yesRow3 = (RelativeLayout)this.contentView.findViewById(R.id.rl_yes_3);
		this.btnYes3 = (TextView)this.contentView.findViewById(R.id.btn_yes_3);
		this.yesRow4 = (RelativeLayout)this.contentView.findViewById(R.id.rl_yes_4);
		this.btnYes4 = (TextView)this.contentView.findViewById(R.id.btn_yes_4);
		this.btnNo = (Button)this.contentView.findViewById(R.id.btn_no);

		View.OnClickListener clickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{				
				// Results: first to fourth option give 0 to 3, the bottom button 7, and any other
				// view -1.
				int result = 0;
				if (v == TwoOptionMenu.this.btnYes1)
				{
					// For the first two options the dim is turned off when checked is true and on
					// otherwise, before the pop-up is dismissed.
					if( TwoOptionMenu.this.checked)
					{
						TwoOptionMenu.this.setDimEnabled(false);
					}
					else
					{
						TwoOptionMenu.this.setDimEnabled(true);
					}
					result = 0;
				} 
				else if (v == TwoOptionMenu.this.btnYes2)
				{
					if( TwoOptionMenu.this.checked)
					{
						TwoOptionMenu.this.setDimEnabled(false);
					}
					else
					{
						TwoOptionMenu.this.setDimEnabled(true);
					}
					result = 1;
				} 
				else if (v == TwoOptionMenu.this.btnYes3)
				{
					result = 2;
				} 
				else if (v == TwoOptionMenu.this.btnYes4)
				{
					result = 3;
				}				
				else if (v == TwoOptionMenu.this.btnNo)
				{
					result = 7;
				} else
				{
					result = -1;
				}

				TwoOptionMenu.this.dismiss();

				if (TwoOptionMenu.this.callback != null)
				{
					TwoOptionMenu.this.callback.onOptionSelected(result);
				}
			}
		};

		this.btnYes1.setOnClickListener(clickListener);
		this.btnYes2.setOnClickListener(clickListener);
		this.btnYes3.setOnClickListener(clickListener);
		this.btnYes4.setOnClickListener(clickListener);
		this.btnNo.setOnClickListener(clickListener);

		this.setTitle(title);
	}

	public static TwoOptionMenu create(BaseActivity activity, String title, String yesText, String noText, OptionSelectListener callback)
	{
		TwoOptionMenu menu = new TwoOptionMenu(activity, title);
		// Only one red option row and the bottom button show: texts two and three are null, so
		// rows 2 and 3 are hidden. The title flag follows whether a title was given, matching what
		// setTitle hides.
		menu.bindButtons(title != null, yesText, null, null, noText, true, true, false);
		menu.setCallback(callback);
		menu.showAtLocation(activity.getCurrentView().getView());
		return menu;
	}

	private void bindButtons(boolean hasTitle, String txt1, String txt2, String txt3, String noText, boolean isRed1, boolean isRed2, boolean isRed3)
	{
		// resId1 and resId2 are the backgrounds for rows 1 and 2, chosen by how many rows show and
		// whether a title sits above them.
		int resId1;
		int resId2;
		if (txt3 == null)
		{
			this.yesRow3.setVisibility(View.GONE);
			// Example: one option under a title gives row 1 the bottom drawable; one option
			// without a title gives it the only-one drawable.
			if (txt2 == null)
			{
				this.yesRow2.setVisibility(View.GONE);
				
				if (hasTitle)
				{
					resId1 = R.drawable.base_buttons_menu_round_corner_button_bottom;
					resId2 = R.drawable.base_buttons_menu_round_corner_button_normal;
				} else
				{
					resId1 = R.drawable.base_buttons_menu_round_corner_button_only_one;
					resId2 = R.drawable.base_buttons_menu_round_corner_button_normal;
				}
			} else
			{
				this.yesRow2.setVisibility(View.VISIBLE);
				resId1 = R.drawable.base_buttons_menu_round_corner_button_normal;
				resId2 = R.drawable.base_buttons_menu_round_corner_button_bottom;

				// Two options: row 1 is normal under a title or top without one, and row 2 always
				// takes the bottom drawable.
				if (!hasTitle)
				{
					resId1 = R.drawable.base_buttons_menu_round_corner_button_top;
				}
			}
		} else
		{
			// With a third option, row 3 only gets text and colour here; rows 1 and 2 take top and
			// normal without a title, or normal for both under one.
			this.yesRow2.setVisibility(View.VISIBLE);
			this.yesRow3.setVisibility(View.VISIBLE);

			this.btnYes3.setText(txt3);
			this.btnYes3.setTextColor(this.activity.getColorRes(isRed3 ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));

			if (!hasTitle)
			{
				resId1 = R.drawable.base_buttons_menu_round_corner_button_top;
				resId2 = R.drawable.base_buttons_menu_round_corner_button_normal;
			} else
			{
				resId1 = R.drawable.base_buttons_menu_round_corner_button_normal;
				resId2 = R.drawable.base_buttons_menu_round_corner_button_normal;
			}
		}

		// A null first text shows as empty; row 4 is always hidden by this method.
		String text = txt1 == null ? "" : txt1;
		this.btnYes1.setText(text);
		this.yesRow1.setBackgroundResource(resId1);
		this.btnYes1.setBackgroundResource(resId1);
		this.btnYes1.setTextColor(this.activity.getColorRes(isRed1 ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));

		this.yesRow4.setVisibility(View.GONE);
		if (txt2 != null)
		{
			this.btnYes2.setText(txt2);

			this.yesRow2.setBackgroundResource(resId2);
			this.btnYes2.setBackgroundResource(resId2);
			this.btnYes2.setTextColor(this.activity.getColorRes(isRed2 ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));
		}

		// A null bottom-button text falls back to the cancel string.
		if (noText == null)
		{
			noText = this.activity.getStringRes(R.string.cancel);
		}
		this.btnNo.setText(noText);
	}

	private void setTitle(String title)
	{
		// A null title hides both the title text and its line row.
		if (title == null)
		{
			this.titleText.setVisibility(View.GONE);
			this.lineRow1.setVisibility(View.GONE);
		} else
		{
			this.titleText.setText(title);
			
		}
	}

	private void setCallback(OptionSelectListener listener)
	{
		this.callback = listener;
	}
}
