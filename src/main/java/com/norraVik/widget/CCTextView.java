/*
 * A TextView whose text the user can select and copy through the long-press context menu, with the
 * cursor shown only while a selection is active. All three constructors cast the context to
 * BaseActivity, so the view must be created inside one or the cast throws ClassCastException.
 * initView sets the view up for selection and installs CCTextViewTouchListener. Menu actions
 * switch cursor visibility based on whether the framework handled them and then hide the soft
 * keyboard. Collapsing the selection to a single point hides the cursor and drops focus.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;

/**@brief 对文本复制进行了拓展的TextView  <br>
 * 主要是继续增加了“全选”、"复制" 这2个contextMenu的响应
 * 
 * */
public class CCTextView extends TextView {
	
	/**
	 * Host activity; onTextContextMenuItem uses it to look up the input method service.
	 */
	private BaseActivity activity=null;
	
	
	RelativeLayout layout=null;
	
	private boolean selectable = true;   //是否可选（复制）

	
	public CCTextView(Context context) {
		super(context);
		initView((BaseActivity)context);
	}

	public CCTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView((BaseActivity)context);
	}
	
	public CCTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView((BaseActivity)context);
		
	}
	
	
	private void initView(BaseActivity activity){
		this.activity = activity;
		setCursorVisible(false);
		
		// Focus in touch mode stays off, so a plain tap does not give the view focus; the final
		// setFocusable(true) allows focus again for keys and selection.
		this.setFocusableInTouchMode(false);
		this.setFocusable(false);
		this.setClickable(true);
		this.setLongClickable(true);
		this.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		this.setFocusable(true);
		
		
		selectable = true;
		super.setOnTouchListener(new CCTextViewTouchListener(this));

	}

    public void setLayout(RelativeLayout layout){
    	this.layout=layout;
    }
	
	
	public void setSelectable(boolean isSelectable) {
        // Acts only when the value changes, so repeated calls with the same value do nothing.
        if (selectable != isSelectable) {
            setClickable(isSelectable);
            setLongClickable(isSelectable);
            // Turning selection off hides the cursor, but turning it on does not show it; the
            // cursor appears later through the menu handlers.
            if (!isSelectable) {
                setCursorVisible(false);
            }
            selectable = isSelectable;
        }
    }

	
	
	/**  重写上下文菜单弹出事件 **/
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		Logger2.debug("CCTextView : onCreateContextMenu");
		String content = this.getText().toString();
		// For empty text it returns before super adds the default items, so long-pressing an empty
		// view offers no copy or select-all entries.
		if(content == null || content.equals("")){
			return;
		}
		
		super.onCreateContextMenu(menu);
	}
	
	/*** 重写上下文菜单的点按事件  *****/
	@Override
	public boolean onTextContextMenuItem(int id) {
		// Super runs first so that result reports whether the framework handled the action; the
		// cursor changes below depend on it.
		boolean result = super.onTextContextMenuItem(id);
		Logger2.debug("CCTextView : onTextContextMenuItem id="+id+" result="+result);
		switch(id){
			case android.R.id.selectAll:   // 全选
				// After a handled select-all the cursor is shown; after a handled copy it is
				// hidden again.
				setCursorVisible(result);
				
				break;
			case android.R.id.copy:          // 复制 
				CCTextView.this.setCursorVisible(!result);
				break;
			case android.R.id.startSelectingText:
				setCursorVisible(result);
				break;
		}
		
		// 将软键盘隐藏
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs after every menu item, whatever its id, so a selection action never leaves the
		// keyboard open.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);    // 将软键盘隐藏
		
		
		return result;
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		// An empty selection, for example start 5 and end 5 after a tap, hides the cursor and
		// clears focus, and super is skipped; only a real range goes to super.
		if(selStart == selEnd){
			setCursorVisible(false);
			clearFocus();
		}else{
			super.onSelectionChanged(selStart, selEnd);
		}
		
		
	}	
	
	/*** 重写焦点改变  ***/
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) 
	{
		Logger2.debug("CCTextView ： onFocusChanged ： focused="+focused);
		
		// The cursor is hidden before super runs, so a selection cursor never stays visible after
		// focus is lost.
		if (!focused){
			setCursorVisible(false);
		}
		
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	
}
