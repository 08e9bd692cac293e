/*
 * Holds fixed integer view ids in a nested Ids class; the two ma_ ids are set on the overlay
 * layouts that the drag adapter adds to each row.
 */
package com.sysatro.draggablelist;

public final class ResourceIds {
	
	public static final class Ids { 
	    public static final int sp_manager_item=2131492883;
	    public static final int sp_name=2131492885;	  
	    public static final int sp_del=2131492882;
	    public static final int sp_move=2131492884;
	    
	    // ids of the overlays added by the adapter
	    public static final int ma_button_overlay=2131492874;
	    public static final int ma_placeholder_overlay=2131492875;
	    
	}

}
