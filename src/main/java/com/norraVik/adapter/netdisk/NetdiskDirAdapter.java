/*
 * Lists the children of the folder navigator taken from the file sync manager's upload manager in
 * a ListView, with one icon and name per row. The count and the rows are read from the navigator
 * on every call, so a notifyDataSetChanged after the navigator changes is enough to refresh the
 * list. Rows reuse convertView and keep their DirViewHolder in the view's tag.
 */
package com.norraVik.adapter.netdisk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.FolderNavigator;
import com.norraVik.viewData.FileItemData;

public class NetdiskDirAdapter extends BaseAdapter {
	private FolderNavigator dirData = null;
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;

	public NetdiskDirAdapter(BaseActivity activity) {
		this.activity = activity;
		this.dirData = this.activity.getMainApp().getFileSyncMgr().getUploadManager();
		this.inflater = this.activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return this.dirData.getChildCount();
	}

	@Override
	public Object getItem(int position) {
		return this.dirData.getChild(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		DirViewHolder itemHolder = null;
		
		// A fresh row is inflated only when no recycled view is offered; a recycled view already
		// carries its holder in the tag.
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.netdisk_dir_item_layout, null);
			itemHolder = new DirViewHolder(view);
			view.setTag(itemHolder);
		} else {
			view = convertView;
			itemHolder = (DirViewHolder)view.getTag();
		}
		
		itemHolder.bind( this.dirData.getChild(position) );
		
		return view;
	}
	
	private class DirViewHolder {
		private ImageView iconView = null;
		private TextView nameView = null;
		
		DirViewHolder(View view) {
			this.iconView = (ImageView)view.findViewById(R.id.iv_logo);
			this.nameView = (TextView)view.findViewById(R.id.tv_name);
		}
		
		void bind(FileItemData fileInfo) {
			// A null child leaves the row as it was, so a recycled view keeps its previous icon
			// and name.
			if (fileInfo != null) {
				this.iconView.setImageResource(fileInfo.getIconResId());
				this.nameView.setText(fileInfo.getFileName());
			}
		}
	};
}
