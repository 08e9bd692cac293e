/*
 * Shows chat tools in a paged grid of 4 columns by 2 lines, eight per page, through the GridPager
 * base. initTools hands the item list to init, and the view holder binds each item's icon and
 * name. A click logs the tool name and calls the item's onToolBtnPress. Every item given must be a
 * ToolItem, since both the click handler and the binding cast to it.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.widget.GridPager;
import com.norraVik.widget.GridPagerItem;
import com.norraVik.widget.GridPagerItemViewHolder;
import com.norraVik.widget.GridPagerOnClickListener;

import java.util.ArrayList;

public class ChatToolGridPage extends GridPager {
	public static final int COLUMNS = 4;
	public static final int LINES = 2;
	
	private ArrayList<GridPagerItem> m_items = null;
	
	public ChatToolGridPage(BaseActivity _act) {
		super(_act);
		
		this.setOnClickListener(new GridPagerOnClickListener() {
            
            @Override
            public void onItemClick(GridPagerItem _item) {
                ToolItem _toolItem = (ToolItem)_item;
                CCLog.d("tool " + _toolItem.getToolName());
                _toolItem.onToolBtnPress();
            }
        });
	}
	
	public void initTools(ArrayList<GridPagerItem> _items){
		// The check compares references: passing the same list object again skips init even if its
		// contents changed, while a different list rebuilds the pages.
		if(m_items != _items){
			m_items = _items;
			init(COLUMNS, LINES, _items);
		}
	}
	
	@Override
	public GridPagerItemViewHolder newGridPagerItemViewHolder(View _view) {
		return new ToolItemViewHolder(_view);
	}

	@Override
	public int getGridPagerItemLayoutID() {
		return R.layout.chat_tool_item;
	}
	
	class ToolItemViewHolder extends GridPagerItemViewHolder {

		private ImageView m_image = null;
		private TextView m_text = null;
		
		public ToolItemViewHolder(View _view) {
			super(_view);
			
			m_image = (ImageView)_view.findViewById(R.id.tool);
			m_text = (TextView)_view.findViewById(R.id.name);
		}

		@Override
		public void setValue(GridPagerItem _item) {
			ToolItem _toolItem = (ToolItem)_item;

			m_image.setImageResource(_toolItem.getResID());
			m_text.setText(_toolItem.getToolName());
		}

	}
	
	interface OnToolItemClick {
		void onToolItemClickCallBack(ToolItem _folderItem);
	}
}
