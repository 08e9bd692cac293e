package com.sysatro.draggablelist;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sysatro.draggablelist.ResourceIds.Ids;

/**
 * Each row gets two overlays, added once per inflated view and shown or hidden on every bind: a
 * right-aligned button icon and a tiled placeholder marking the dragged item's slot.
 */
public class DraggableAdapter extends TemplateAdapter {
	
	/** Drawable used as background of the placeholder which is shown 
	 * for the item which now being dragged */
	private BitmapDrawable placeholderBackground;
	
	/** The item which is now being dragged */
	private int selectedPosition = ListView.INVALID_POSITION;
	
	/** True when delete/rename buttons should be visible */
	private boolean buttonsVisible = false;
	
	/** Icon which is overlayed when there should be some buttons over list item for 
	 * editing/deleting the row 
	 */
	private BitmapDrawable buttonIcon;
	
	public DraggableAdapter(Context context, 
			MovableDataSource dataSource, 
			int layoutId,
			String[] fromKeys,
			int[] toIds,
			int placeholderBackgroundResource,
			int buttonResource) {
		
		super(context, dataSource, layoutId, fromKeys, toIds);		
		
		// The resource must decode to a BitmapDrawable or this cast throws. Tile mode is only
		// available on a BitmapDrawable.
		placeholderBackground = (BitmapDrawable)context.getResources().getDrawable(placeholderBackgroundResource);
		// Repeating in both directions lets the pattern fill a placeholder of any row height
		// without stretching.
		placeholderBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);	
		
		buttonIcon = (BitmapDrawable)context.getResources().getDrawable(buttonResource);
				
	}
	
	/** Sets drag selection - shows empty space in its place */
	public void setSelectedPosition(int position) { 
		this.selectedPosition = position; 
		notifyDataSetChanged();
	}
	
	/** Removes drag selection */
	public void clearSelection() {
		selectedPosition = ListView.INVALID_POSITION;
		notifyDataSetChanged();
	}
	
	/** Puts list in state where item has rename/delete buttons ready to be clicked upon */
	public void setButtonsVisible(boolean visible) {
		buttonsVisible = visible;
		notifyDataSetChanged();
	}
	
	/** @return the width of button on the right side of list item */
	public int getButtonWidth() {
		return buttonIcon.getIntrinsicWidth();
	}

	public boolean isItemDraggable(int position) { return true; }

	public boolean isDragEnabled() { return false; }

	/** Moves the selected item step by step to the given position */
	public void moveSelectedTo(int position) {
		// INVALID_POSITION is ignored, so the data and selection stay unchanged.
		if(position != ListView.INVALID_POSITION) {
			if(selectedPosition > position) {
				while(selectedPosition > position) {
					((MovableDataSource)dataSource).moveItem(selectedPosition, selectedPosition - 1);
					selectedPosition--;
				}				
			} else {
				while(selectedPosition < position) {
					((MovableDataSource)dataSource).moveItem(selectedPosition, selectedPosition + 1);
					selectedPosition++;
				}
			}			
			// The list is notified once after all steps, not once per swap.
			notifyDataSetChanged();
		}
	}
	
	

	/** Overriden method - called from TemplateAdapter on each
	 * view which is presented as a list row
	 */
	@Override
	protected View onBindView(int position, View convertView, boolean existed) {
		
		// add additional layout on top of existing ones
		if(!existed) {
			// Only freshly inflated rows get overlays. Recycled rows already have them, and adding
			// again would put two views with the same id in one row.
			addButtonOverlay((ViewGroup)convertView);
			addPlaceholderOverlay((ViewGroup)convertView);
		}
				
		// show/hide button overlay for this specific row
		RelativeLayout buttons = (RelativeLayout)convertView.findViewById(
				Ids.ma_button_overlay);
		if(buttonsVisible) {  
			// Raised above the row layout's own children so the icon draws on top.
			buttons.bringToFront();
			buttons.setVisibility(View.VISIBLE);  
		} else buttons.setVisibility(View.GONE);
		
		// show/hide placeholder overlay for this specific row
		RelativeLayout placeholder = (RelativeLayout)convertView.findViewById(
				Ids.ma_placeholder_overlay);
		if(position != selectedPosition) {
			placeholder.setVisibility(View.GONE);
		} else {
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) placeholder.getLayoutParams();
			// The placeholder takes the row's current height. Before the row has been laid out
			// this height is 0.
			lp.height = ((View)placeholder.getParent()).getHeight();
			placeholder.setLayoutParams(lp);
			placeholder.bringToFront(); 
			placeholder.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/** Adds placeholder overlay over the list item
	 */
	private void addPlaceholderOverlay(ViewGroup item) {
		
		RelativeLayout rl = new RelativeLayout(context);
		rl.setId(Ids.ma_placeholder_overlay);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		rl.setId(Ids.ma_placeholder_overlay);
		
		
		rl.setBackgroundDrawable(placeholderBackground);				
		item.addView(rl);
	}
	

	/** Adds button(s) over list item. Could be hidden and is generated only once
	 */
	private void addButtonOverlay(ViewGroup item) {
		RelativeLayout rl = new RelativeLayout(context);
		rl.setId(Ids.ma_button_overlay);			
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(rlp);				
				
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(buttonIcon);
		RelativeLayout.LayoutParams inner = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		inner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(iv, inner);					
		
		// Full width, so ALIGN_PARENT_RIGHT puts the icon at the row's right edge.
		item.addView(rl, rlp);
	}

	
	
}
