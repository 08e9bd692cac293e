/*
 * Holds the header views of one group row and fills them from an UnreadGroupList; the expanded
 * flag picks the down or right arrow icon.
 */
package com.norraVik.adapter.cogroup;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.viewData.UnreadGroupList;

public class GroupViewHolder {
	private RelativeLayout divider = null;
	private RelativeLayout panel = null;
	private ImageView arrow = null;
	private TextView nameText = null;
	private TextView onlineText = null;
	
	public GroupViewHolder(View view){
		divider = (RelativeLayout)view.findViewById(R.id.sp_div);
		panel = (RelativeLayout)view.findViewById(R.id.sp_show);
		arrow = (ImageView) view.findViewById(R.id.arrow);
		nameText = (TextView)view.findViewById(R.id.name);
		onlineText = (TextView)view.findViewById(R.id.online_num);
	}

	/**
	 * Both containers are hidden first, so a recycled row keeps nothing from an earlier group; a
	 * null group, or one with index 1, leaves the row with no header shown.
	 */
	public void bind(boolean expanded, UnreadGroupList unreadGroup) {
		divider.setVisibility(View.GONE);
		panel.setVisibility(View.GONE);

		if (unreadGroup == null) {
			return;
		}

		// groups with index 1 are not shown with a header
		if (unreadGroup.getIndex() == 1) {
			return;
		}

		panel.setVisibility(View.VISIBLE);
		arrow.setImageResource(expanded ? R.drawable.icon_down : R.drawable.icon_right);

		nameText.setText(unreadGroup.getTitle());

		// The count is made INVISIBLE rather than GONE, so it still holds its space in the layout.
		onlineText.setVisibility(View.INVISIBLE);
	}
}
