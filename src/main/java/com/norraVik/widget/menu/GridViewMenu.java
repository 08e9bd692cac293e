/*
 * Shows a titled grid of icon-and-name cells in a popup at the bottom of the screen. Names come
 * either as string resource ids, resolved up front by the public constructor, or as strings
 * through create, which also shows the menu. A cell tap reports its position to the listener. The
 * menu closes when there is no listener or when the listener returns true.
 */
package com.norraVik.widget.menu;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.GridMenuAdapter;

public class GridViewMenu extends BasePopupMenu {
	public interface GridSelectListener {
		/**
		 * 用户选择了一个item
		 * 返回true时关闭菜单，反之不关闭
		 */
		public boolean onItemSelected(int pos);
	}

	private TextView title = null;
	private GridView list = null;
	private GridMenuAdapter adapter = null;

	private GridSelectListener listener = null;

	/**
	 * 
	 * @param activity 当前activity
	 * @param title 弹框标题
	 * @param nameResIds  item名称
	 * @param iconResIds 各个item的icon
	 * @param listener item监听器
	 */
	public GridViewMenu(BaseActivity activity, String title, int[] nameResIds, int[] iconResIds, GridSelectListener listener) {
		super(activity, R.layout.grid_view_menu);

		// Resource ids are turned into strings here so that both constructors can share setup; a
		// null nameResIds array throws on its length.
		String[] newNames = new String[nameResIds.length];

		for (int i = 0; i < nameResIds.length; ++i) {
			newNames[i] = activity.getStringRes(nameResIds[i]);
		}

		setup(title, newNames, iconResIds, listener);
	}

	private GridViewMenu(BaseActivity activity, String title, String[] names, int[] iconResIds, GridSelectListener listener) {
		super(activity, R.layout.grid_view_menu);

		setup(title, names, iconResIds, listener);
	}

	public static GridViewMenu create(BaseActivity activity, String title, String[] names, int[] iconResIds, GridSelectListener listener) {
		GridViewMenu menu = new GridViewMenu(activity, title, names, iconResIds, listener);
		// The public constructor does not show the menu, so callers that use it must call
		// showAtLocation themselves.
		menu.showAtLocation(activity.getCurrentView().getView());

		return menu;
	}

	private void setup(String title, String[] names, int[] iconResIds, GridSelectListener listener) {
		this.title = (TextView) contentView.findViewById(R.id.tv_title);
		list = (GridView) contentView.findViewById(R.id.gv_list);

		this.title.setText(title);

		adapter = new GridMenuAdapter(activity, names, iconResIds);
		list.setAdapter(adapter);
		// A transparent selector removes the grid's default press highlight.
		list.setSelector(new ColorDrawable(0));

		this.listener = listener;

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A listener returning false keeps the menu open, for example so the user can pick
				// again.
				if (GridViewMenu.this.listener == null || GridViewMenu.this.listener.onItemSelected(position)) {
					dismiss();
				}
			}
		});
	}
}
