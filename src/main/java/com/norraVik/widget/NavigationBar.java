/*
 * Builds a horizontal row of text items inside an inflated layout, with one MenuItemView per
 * string, and fits the row into the root layout's measured width. Items are added from the last
 * one backwards; when the next item would not fit, a "..." text is put in front and the loop
 * stops. Each item view reports taps to the listener set with setOnNavigationBarClickListener,
 * passing its index and shown text. setData rebuilds the whole row on each call, and release drops
 * the data, the listener and the child views, so it should be the last call.
 */
package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;

import java.util.LinkedList;

public class NavigationBar extends RelativeLayout{
	private BaseActivity activity = null;
	
	private LinkedList<String> items = null;
	
	private OnNavigationBarClickListener clickListener = null;
	
	public NavigationBar(Context context) {
		this(context, null);
	}
	
	public NavigationBar(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public NavigationBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// The Context must be a BaseActivity; any other Context throws ClassCastException here,
		// and both inflaters below depend on it.
		this.activity = (BaseActivity)context;
		this.items = new LinkedList<String>();
				
		this.setBackgroundResource(0);
		
		// Inflates into this view, so rl_root and rl_bar are found as children of this bar.
		this.activity.getLayoutInflater().inflate(R.layout.navigation_bar_layout, this);
		
		this.rootLayout = (RelativeLayout)this.findViewById(R.id.rl_root);
		this.barLayout = (LinearLayout)this.findViewById(R.id.rl_bar);
	}
	
	public void setOnNavigationBarClickListener(OnNavigationBarClickListener listener){
		this.clickListener = listener;
	}
	
	public void setData(LinkedList<String> items){
		if(items == null){
			this.items.clear();
		}else{
			// Keeps the caller's list itself rather than a copy, so later changes to it, and the
			// clear() in release, act on the caller's list.
			this.items = items;
		}
		
		ConcurrentObjectList<MenuItemView> viewList = new ConcurrentObjectList<MenuItemView>();
		LinkedList<Integer> widthList = new LinkedList<Integer>();
		
		for(int i = 0;i < this.items.size();++ i){
			// create view
			MenuItemView view = new MenuItemView(this.activity);
			view.bind(i, this.items.get(i));
			// The separator symbol is shown after every item except the last one.
			view.setSymbolVisible(i != this.items.size() - 1);
			viewList.add(view);
        	view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Each view is measured before it is attached, so its width can be summed against the
			// root width below.
			view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	widthList.add(view.getMeasuredWidth());
		}
		
		int rootWidth = this.rootLayout.getMeasuredWidth();
		// A width of 0 means the root has not been measured yet; it is then treated as unbounded,
		// so every item fits and nothing is elided.
		if(rootWidth == 0){
			rootWidth = Integer.MAX_VALUE;
		}
		
		TextView omisionText = new TextView(this.activity);
		omisionText.setText("...");
    	omisionText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		omisionText.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int omisionWidth = omisionText.getMeasuredWidth();
		
		this.barLayout.removeAllViews();
		
		// curWidth starts with the first item's width, reserving room for it before any later item
		// is placed.
		int curWidth = widthList.size() == 0 ? 0 : widthList.getFirst();
		// Walks from the last item down and inserts each at position 0, so the row keeps list
		// order while the rightmost items claim space first.
		for(int i = viewList.size() - 1;i >= 0;-- i){
			if(i == 0){
				// add home
				this.barLayout.addView(viewList.get(i), 0);
				curWidth += widthList.get(i);
			}else{
				// At index 1 only the first item is left, so no room for "..." is reserved.
				// Example: root 300, first item 60, three more of 80, ellipsis 20: i=3 gives 160,
				// i=2 gives 240, i=1 gives 300, none over 300, so all four fit.
				if((i == 1 && curWidth + widthList.get(i) > rootWidth)
						|| (i != 1 && curWidth + widthList.get(i) + omisionWidth > rootWidth)){
					// add ...
					this.barLayout.addView(omisionText, 0);
					// add last
					this.barLayout.addView(viewList.getLast(), 0);
					break;
				}else{
					// add item
					this.barLayout.addView(viewList.get(i), 0);
					curWidth += widthList.get(i);
				}
			}
		}
	}
	
	/**
	 * Afterwards rootLayout and barLayout are null, so setData must not be called again.
	 */
	public void release(){
		this.items.clear();
		this.clickListener = null;
		
		this.rootLayout = null;
		this.barLayout = null;
		this.removeAllViews();
	}
	
	private RelativeLayout rootLayout = null;
	private LinearLayout barLayout = null;
	
	public interface OnNavigationBarClickListener{
		public void onItemClick(int index, String info);
	}
	
	private class MenuItemView extends RelativeLayout{
		public MenuItemView(Context context){
			this(context, null);
		}
		
		public MenuItemView(Context context, AttributeSet attrs){
			this(context, attrs, 0);
		}
		
		public MenuItemView(Context context, AttributeSet attrs, int defStyle){
			super(context, attrs, defStyle);
			
			NavigationBar.this.activity.getLayoutInflater().inflate(R.layout.navigation_bar_menu_layout, this);
			
			this.menuItemLayout = (RelativeLayout)this.findViewById(R.id.rl_menu_item);
			this.nameView = (TextView)this.findViewById(R.id.tv_name);
			this.symbolView = this.findViewById(R.id.iv_symbol);
			
		    this.menuItemLayout.setOnClickListener(
		    		new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The listener is read on each tap, so one set after setData still
							// receives clicks.
							if(NavigationBar.this.clickListener != null){
								NavigationBar.this.clickListener.onItemClick(MenuItemView.this.index, 
										MenuItemView.this.nameView.getText().toString());
							}
						}
		    		});
		}
		
		/**
		 * index is the item's position in the list, reported back to the listener on click.
		 */
		void bind(int index, String name){
			this.index = index;
			this.nameView.setText(name);
		}
		
		void setSymbolVisible(boolean bVisible){
			this.symbolView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		}
		
		private RelativeLayout menuItemLayout = null;
		private TextView nameView = null;
		private View symbolView = null;
		
		private int index = 0;
	}
}
