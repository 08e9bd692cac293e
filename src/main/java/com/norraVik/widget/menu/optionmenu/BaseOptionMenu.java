/*
 * Holds what the option-menu subclasses share: the hosting activity, a keyed list of option
 * labels, an optional dialog and a listener type. Subclasses fill items in buildItems and route
 * dialog choices into onItemSelected.
 */
package com.norraVik.widget.menu.optionmenu;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 若同一Activity中有多种菜单,共同点可以都放置到这里;<br>
 * 比如:列表项数据的装配和填充
 */
public abstract class BaseOptionMenu {
	//activity
	protected BaseActivity activity = null;
    
    //option items
    protected HashList<Integer,String> items = null;
    HashList<Integer, Integer> indexMap = null;
    
    //dialog
    protected CommonDialog dialog = null;
    
    //click listener
    protected OptionClickListener listener = null;
    
    /**
     * items starts empty, and a subclass has to fill it in buildItems before handing it to a
     * dialog.
     */
    protected BaseOptionMenu(BaseActivity activity) {
    	this.activity = activity;
    	
    	items = new HashList<Integer,String>();
	}
    
    /*
     * interface
     */
    
    public interface OptionClickListener{
    	void onItemSelected(int itemId);
    }
    
    /**
     * Does nothing unless a subclass stored its dialog in dialog and that dialog is still showing.
     */
    public void dismiss() {
    	if (dialog == null || !dialog.isShowing()) {
    		return;
    	}
    	dialog.dismiss();
    }
    
	/*
	 * protectedFunction
	 */
	protected abstract void onItemSelected(int index);
	protected abstract void buildItems();

	public enum ColorType {
		COLOR_BLACK,
		COLOR_GRAY
	}
}
