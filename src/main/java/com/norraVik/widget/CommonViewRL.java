/*
 * Turns itself into a settings-style row by inflating a shared layout into this RelativeLayout and
 * configuring its children from styled attributes. The row has a title, an optional head icon and
 * subtitle, and a right side in one of three modes: a checkbox, an image, or text with a hint and
 * an arrow. The two mode flags are read once in the constructor and never change afterwards. Most
 * public setters check these flags first and return silently when the call does not fit the
 * current mode.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;

public class CommonViewRL extends RelativeLayout
{
	private TextView titleView = null;
	private TextView subTitleView = null;
	private TextView rightContentView = null;
	private ImageView rightImageView = null;
	private ImageView arrowView = null;
	private ImageView redPointView = null;
	private TextView redPointTextView = null;
	private ProgressBar progressBar = null;
	private ItemSelectedImageCheckBox checkBox = null;

	/**
	 * Set only in applyAttributes. Checkbox mode takes priority over right image mode when both
	 * attributes are true.
	 */
	private boolean checkBoxMode = false;
	private boolean rightImageMode = false;
	/**
	 * Zero or negative means no truncation of the right-hand text; -1 is the default when the
	 * attribute is absent.
	 */
	private int rightContentMaxLength = -1;

	public CommonViewRL(Context context)
	{
		this(context, null);
	}

	public CommonViewRL(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CommonViewRL(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// The layout must be inflated before applyAttributes runs, because that method finds its
		// children with findViewById.
		LayoutInflater.from(context).inflate(R.layout.common_view, this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.CommonViewRL);
		applyAttributes(typedArray);
		typedArray.recycle();
	}

	private void applyAttributes(TypedArray typedArray) {
		// A value of -1 means no head icon was given, and the head image view is then hidden
		// below.
		int headIv = typedArray.getResourceId(1, -1);
		String titleTv = typedArray.getString(0);
		String subTitle = typedArray.getString(3);
		checkBoxMode = typedArray.getBoolean(4, false);
		rightImageMode = typedArray.getBoolean(5, false);
		boolean isShowArrow = typedArray.getBoolean(6, true);
		int rightImageResId = typedArray.getResourceId(7, -1);
		String rightText = typedArray.getString(8);
		String rightHint = typedArray.getString(10);
		rightContentMaxLength = typedArray.getInteger(9, -1);

		titleView = (TextView) findViewById(R.id.tvTitle);
		subTitleView = (TextView) findViewById(R.id.tvSubTitle);
		ImageView headIvView = (ImageView) findViewById(R.id.ivHead);
		arrowView = (ImageView) findViewById(R.id.ivArrow);
		redPointView = (ImageView) findViewById(R.id.ivRedPoint);
		redPointTextView = (TextView) findViewById(R.id.tvRedPointText);
		rightContentView = (TextView) findViewById(R.id.tvRightText);
		rightImageView = (ImageView) findViewById(R.id.tvRightIcon);
		progressBar = (ProgressBar) findViewById(R.id.pbProgressLoading);
		checkBox = (ItemSelectedImageCheckBox) findViewById(R.id.icbCommon);

		if (headIv == -1) {
			headIvView.setVisibility(View.GONE);
		} else {
			headIvView.setImageResource(headIv);
		}
		titleView.setText(titleTv);
		// The subtitle view is only made visible here, so with no subtitle attribute it keeps the
		// visibility set in the inflated layout.
		if (!TextUtils.isEmpty(subTitle)) {
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(subTitle);
		}
		// Checkbox mode hides the arrow even when the arrow attribute is true.
		if (checkBoxMode) {
			checkBox.setVisibility(View.VISIBLE);
			rightContentView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.GONE);
			arrowView.setVisibility(View.GONE);
			redPointView.setVisibility(View.GONE);
			redPointTextView.setVisibility(View.GONE);
		} else {
			if (!isShowArrow) {
				arrowView.setVisibility(View.GONE);
			}
			if (rightImageMode) {
				rightImageView.setVisibility(View.VISIBLE);
				rightImageView.setImageResource(rightImageResId);
				rightContentView.setVisibility(View.GONE);
			} else {
				// Empty hint or text leaves whatever the inflated layout already set.
				if (!TextUtils.isEmpty(rightHint)) {
					rightContentView.setHint(rightHint);
				}
				if (!TextUtils.isEmpty(rightText)) {
					rightContentView.setText(rightText);
				}
			}
		}
	}

	public void setTitleText(int id)
	{
		titleView.setText(id);
	}

	public void setTitleText(String text)
	{
		titleView.setText(text);
	}

	public String getTitle()
	{
		return titleView.getText().toString();
	}

	/**
	 * The resource overload always shows the subtitle. The String overload hides it only for null,
	 * so an empty string shows an empty subtitle.
	 */
	public void setSubTitleText(@StringRes int resId)
	{
		subTitleView.setVisibility(View.VISIBLE);
		subTitleView.setText(resId);
	}

	public void setSubTitleText(String text) {
		if (text == null) {
			subTitleView.setVisibility(View.GONE);
		} else {
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(text);
		}
	}

	public void setRightContentText(int id) {
		setRightContentText(getContext().getResources().getText(id));
	}

	public void setRightContentText(CharSequence text)
	{
		if(checkBoxMode || rightImageMode) return;
		if (TextUtils.isEmpty(text))
		{
			rightContentView.setText(text);
		}
		else
		{
			String content = text.toString();
			// Example: with a max length of 5, "abcdefgh" becomes "abcde...", which is max length
			// plus 3 characters. Text of 5 characters or fewer is set unchanged.
			if(rightContentMaxLength > 0 && content.length() > rightContentMaxLength)
			{
				rightContentView.setText(String.format("%s...", content.substring(0, rightContentMaxLength)));
			}
			else
			{
				rightContentView.setText(text);
			}
		}
	}

	public void setRightContentHint(String hint)
	{
		if (checkBoxMode || rightImageMode) {
			return;
		}
		rightContentView.setHint(hint);
	}

	public boolean isRightContentEmpty()
	{
		// Surrounding whitespace is trimmed, so "  " counts as empty. The mode flags are not
		// checked, so this reads the hidden text view in other modes too.
		return TextUtils.isEmpty(rightContentView.getText().toString().trim());
	}

	public String getRightContent()
	{
		// Returns an empty string rather than the hidden view's text outside text mode.
		if(checkBoxMode || rightImageMode) return "";

		return rightContentView.getText().toString();
	}

	public void setRightContentHint(int id)
	{
		if(checkBoxMode || rightImageMode) return;

		rightContentView.setHint(id);
	}


	public void setRightArrowVisible(boolean visible)
	{
		if (checkBoxMode) return;

		arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRedPointText(@StringRes int redPointText) {
		if (checkBoxMode) return;

		redPointTextView.setVisibility(View.VISIBLE);
		redPointTextView.setText(redPointText);
	}


	public void setRedPointHintVisible(boolean visible)
	{
		if (checkBoxMode) return;

		redPointView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public ImageView getRightImageView()
	{
		// Returns null outside right image mode, so callers must check the result.
		if (!rightImageMode) return null;

		return rightImageView;
	}

	public void setRightImageClickListener(OnClickListener listener)
	{
		if (rightImageMode)
			rightImageView.setOnClickListener(listener);
	}

	public void setRightImageVisible(boolean visible) {
		if (rightImageMode) {
			rightImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setProgressLoading(boolean visible)
	{
		if(checkBoxMode) return;
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean toggleCheckBox()
	{
		// Outside checkbox mode this returns false without touching the checkbox.
		boolean checked = false;
		if (checkBoxMode)
		{
			checked = !checkBox.isChecked();
			checkBox.setChecked(checked);
		}

		return checked;
	}

	public void setIsChecked(boolean isChecked)
	{
		if (checkBoxMode)
			checkBox.setChecked(isChecked);
	}

	public boolean isCheckBoxChecked()
	{
		return checkBoxMode && checkBox.isChecked();
	}

	public void disableCheckBox()
	{
		// Unlike the other checkbox methods, this does not check the mode.
		checkBox.setEnabled(false);
	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		super.setOnClickListener(listener);
		// The checkbox would otherwise take its own clicks, so in checkbox mode they are forwarded
		// to the row's performClick and both reach the same listener. This only happens when a
		// listener is set after construction.
		if (checkBoxMode)
		{
			checkBox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					performClick();
				}
			});
		}
	}

	/**
	 * This is an overload, not an override; false gives GONE rather than INVISIBLE.
	 */
	public void setVisibility(boolean visible)
	{
		super.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
