/*
 * Maps a notify type code to its text and icon resources, and applies a remind setting to a
 * Department.
 */
package com.norraVik.viewData;

import com.zallarix.iminc.R;
import com.norraVik.objects.Department;

public class NotifyTypeHelper {
	
	 /**
	  * Codes 0, 1, 2 and 4 have their own texts; any other code, 3 included, gets the loading
	  * string.
	  */
	 public static int getNotifyTypeText(int notifyType){
		 int resId = 0;
		 switch(notifyType){
		 case 0:
			 resId = R.string.receive_and_remind;
			 break;
		 case 1:
			 resId = R.string.more_attention;
			 break;
		 case 2:
			 resId = R.string.not_receive_not_remind;
			 break;
		 case 4:
			 resId = R.string.receive_not_remind;
			 break;
		default:
			resId = R.string.loading;
		 }
		 
		 return resId;
	 }
	 
	 /**
	  * Type 0 and unknown codes keep the transparent hint drawable.
	  */
	 public static int getNotifyTypeIcon(int notifyType){
		 int resId = R.drawable.msg_hint_transparent;
		 switch(notifyType){
		 case 1:
			 resId = R.drawable.msg_more_attention;
			 break;
		 case 2:
			 resId = R.drawable.msg_not_receive;
			 break;
		 case 4:
			 resId = R.drawable.msg_not_remind;
			 break;
		 }
		 
		 return resId;
	 }
	 
	 /**
	  * Does nothing once the department reports isChanged; otherwise it stores the flag via
	  * setLoaded and resets the mode to 0.
	  */
	 public static void setGroupNotify(Department groupInfo , boolean isAbleRemind) {
		if (!groupInfo.isChanged()) {
			groupInfo.setLoaded(isAbleRemind);
			groupInfo.setMode(0);
		}
	}
}
