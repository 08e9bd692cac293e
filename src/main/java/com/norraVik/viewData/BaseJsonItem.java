/*
 * Abstract base for string-indexed image view items that can serialize themselves to a JSONObject.
 */
package com.norraVik.viewData;

import org.json.JSONObject;

public abstract class BaseJsonItem extends ImageViewData {

	BaseJsonItem(String index){
		super(index);
	}

	public abstract JSONObject toJson();
	
}
