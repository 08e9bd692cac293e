/*
 * Title and EditText pair inflated from a layout and set up from styleable attributes, with its
 * own length and number-format limits. The view is the EditText's TextWatcher: beforeTextChanged
 * saves the old text, and onTextChanged cuts text over maxTextLength, then in decimal mode asks
 * filterInput whether to restore the old text or prefix a 0. Only accepted text reaches the
 * TextChangedCallback; each correction goes back through the watcher as a nested edit.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;

public class CommonEditView extends RelativeLayout implements TextWatcher{

	// 状态
	private EditText editText = null;
	private TextView titleView = null;

	// 增加内容
	private int inputMode = 0;
	private int maxTextLength = 15;	// 文字长度
	private int maxIntegerDigits = 0; // 小数点前数字数目
	private int maxDecimalDigits = 0; // 小数点后数字数目
	private String previousText; // 前一个值
	
	private TextChangedCallback textChangedCallback;

	public interface TextChangedCallback {
		public void onContentChanged(String content);
	}

	// ------------------------------------------------------------------------构造函数
	public CommonEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.common_edit_view, this);

		this.titleView = (TextView) findViewById(R.id.titleTv);
		this.editText = (EditText) findViewById(R.id.textEditEt);

		// Attributes are read after inflation because applyAttributes writes into the inflated
		// views.
		TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.CommonEditView);
		applyAttributes(array);
		array.recycle();

	}

	public CommonEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonEditView(Context context) {
		this(context, null);
	}

	// --------------------------------------------------------------------------Public Function
	public String getTitle() {
		return this.titleView.getText().toString();
	}

	public void setHint(String hint) {
		this.editText.setHint(hint);
	}

	public void setHint(int hintId) {
		this.editText.setHint(hintId);
	}

	// -------------------------------------------------------------------------------Attr
	private void applyAttributes(TypedArray attributes) {
		String titleStr = attributes.getString(0);
		String hintStr = attributes.getString(1);
		// Index 2 picks the mode: 1 is decimal with digit limits and no length cap, 2 is digits
		// only with a 15-character cap, and anything else keeps plain text with the default cap of
		// 15.
		inputMode = attributes.getInt(2, 0);

		if (inputMode == 1) {
			// Defaults are 9 digits before the point and 2 after.
			maxIntegerDigits = attributes.getInt(3, 9);
			maxDecimalDigits = attributes.getInt(4, 2);

			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// 0 turns off the length cut in onTextChanged, leaving the decimal limits to
			// filterInput.
			maxTextLength = 0;
		} else if (inputMode == 2) {
			inputMode = 2;
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			maxTextLength = 15;
		}

		titleView.setText(titleStr);
		if (!TextUtils.isEmpty(hintStr)) {
			editText.setHint(hintStr);
		}
		editText.addTextChangedListener(this);
	}

	/**
	 * A value of 0 or less turns off the length cut.
	 */
	public void setMaxTextNum(int maxTextNum) {
		this.maxTextLength = maxTextNum;
	}

	public void setOnTextChangedCallback(TextChangedCallback callback) {
		textChangedCallback = callback;
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		this.editText.setFocusable(focusable);
	}

	@Override
	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		super.setFocusableInTouchMode(focusableInTouchMode);
		this.editText.setFocusableInTouchMode(focusableInTouchMode);
	}

	public String getEditContent() {
		return this.editText.getText().toString();
	}

	public void setEditText(String text) {
		this.editText.setText(text);
	}

	public void setEditTextColor(int colorResId) {
		this.editText.setTextColor(ContextCompat.getColor(getContext(), colorResId));
	}

	public void disableInput() {
		editText.setClickable(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		// Removing the watcher also switches off the length and decimal limits and the callback
		// for later setEditText calls.
		editText.removeTextChangedListener(this);
	}

	public void hideKeyboard() {
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	// --------------------------------------TextWatcher
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Saved on every edit so filterInput can put it back when the new value breaks the digit
		// limits.
		previousText = (s == null) ? "" : s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Too-long input is cut and the cursor moved to the end; the nested onTextChanged from
		// setText then checks and reports the shortened text.
		if (maxTextLength > 0 && s.length() > maxTextLength) {
			editText.setText(s.subSequence(0, maxTextLength));
			editText.setSelection(maxTextLength);
			return;
		}

		String str = (s == null) ? "" : s.toString();

		switch (inputMode) {
		case 1:
			String replacement = filterInput(previousText, str, maxIntegerDigits, maxDecimalDigits);
			if (replacement != null) {
				editText.setText(replacement);
				// Returning skips the callback for the rejected text; the setText above already
				// ran the watcher for the replacement.
				editText.setSelection(replacement.length());
				return;
			}
			break;
		}

		if (textChangedCallback != null) {
			textChangedCallback.onContentChanged(str);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 返回需要替换成的文字，超出位数时恢复前一个值，无需替换时返回null
	 */
	private static String filterInput(String previousText, String newText, int maxIntegerDigits, int maxDecimalDigits) {
		String replacement = null;
		if (TextUtils.isEmpty(newText)) {
			// nothing to filter
		} else {

			String str = "";
			int dotIndex = newText.indexOf(".");
			if (dotIndex < 0) {
				// Without a point, with 9 integer digits allowed, a tenth digit restores the
				// previous text.
				if (newText.length() > maxIntegerDigits) {
					replacement = previousText;
				} else {
					// do nothing
				}

			} else if (dotIndex == 0) {
				// With a leading point and 2 decimals, ".5" becomes "0.5", while ".123" restores
				// the previous text.
				if (newText.length() - 1 > maxDecimalDigits) {
					replacement = previousText;
				} else {
					str = "0" + newText;
					replacement = str;
				}

			} else {
				// With limits 9 and 2, "12.34" passes, but "12.345" has 3 decimals and
				// "1234567890.1" has 10 integer digits, so both restore the previous text.
				if ((newText.length() - dotIndex - 1) > maxDecimalDigits || (dotIndex > maxIntegerDigits)) {
					replacement = previousText;
				} else {
					// do nothing
				}
			}
		}

		return replacement;
	}

}
