package com.sysatro.draggablelist;

import java.util.HashMap;

/** Interface for the objects which will be used as a lists 
 * data source 
 */
public interface DataSource2 {
	
	/** @return number of items in a DataSource */
	int getCount();
	/**
	 * Row as key to value; the keys read are the adapter's fromKeys.
	 */
	HashMap<String,String> getRow(int pos);
	long getItemId(int pos);
}
