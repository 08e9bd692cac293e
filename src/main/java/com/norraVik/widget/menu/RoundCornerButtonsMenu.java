/*
 * Base for bottom popups built from up to eleven stacked buttons in one fixed layout. The
 * constructor binds a holder and one shared click listener to every button slot. setItems labels
 * slots in order, tags each with its action id and maps action id to holder. show restyles the
 * corners of the visible buttons and then places the popup. A tap dismisses first, then goes to
 * the ButtonSelectListener if one is set, otherwise to the subclass's onItemClick.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;

public abstract class RoundCornerButtonsMenu extends BasePopupMenu {
	public interface ButtonSelectListener {
		public void onButtonSelect(int action);
	}

	/**
	 * Slot order is the on-screen order; setItems fills slots from the first, and the length of
	 * this array caps a menu at eleven items.
	 */
	private static final int[] buttonIds = new int[] {
		R.id.base_buttons_menu_item_1,
		R.id.base_buttons_menu_item_2,
		R.id.base_buttons_menu_item_3,
		R.id.base_buttons_menu_item_4,
		R.id.base_buttons_menu_item_5,
		R.id.base_buttons_menu_item_6,
		R.id.base_buttons_menu_item_7,
		R.id.base_buttons_menu_item_8,
		R.id.base_buttons_menu_item_9,
		R.id.base_buttons_menu_item_10,
		R.id.base_buttons_menu_item_11,
	};

	protected class ItemHolder {
		RelativeLayout rootLayout = null;
		TextView contentText = null;
		ImageView chooseIcon = null;
		View sepLine = null;

		ItemHolder(View parent, int buttonId) {
			rootLayout = (RelativeLayout)parent.findViewById(buttonId);
			contentText = (TextView)rootLayout.findViewById(R.id.tv_content);
			chooseIcon = (ImageView)rootLayout.findViewById(R.id.iv_choose);
			sepLine = rootLayout.findViewById(R.id.v_sep_line);
		}
	}


	private HashList<Integer, ItemHolder> items = null;
	private int count = buttonIds.length;
	private int visibleCount = 0;

	private ItemHolder[] itemViews = null;

	private ButtonSelectListener buttonSelectListener = null;

	protected RoundCornerButtonsMenu(BaseActivity activity) {
		super(activity, R.layout.base_buttons_menu_for_round_corner);
		items = new HashList<Integer, ItemHolder>();
		itemViews = new ItemHolder[count];

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the action id stored by setItems, not the slot index.
				int action = ((Integer) v.getTag()).intValue();
				dismiss();

				// A set listener takes over completely, and onItemClick is then not called.
				if (buttonSelectListener!= null) {
					buttonSelectListener.onButtonSelect(action);
				} else {
					onItemClick(action);
				}
			}
		};

		for (int i = 0; i < count; ++i) {
			itemViews[i] = new ItemHolder(contentView, buttonIds[i]);
			itemViews[i].rootLayout.setOnClickListener(clickListener);
		}
	}

	protected void setItems(final int[] actionIds, final int[] labelIds) {
		items.clear();

		// Null, empty or length-mismatched arrays leave no action mapped after the clear.
		if (actionIds == null || labelIds == null || actionIds.length == 0 || actionIds.length != labelIds.length) {
			return;
		}

		// Actions beyond the eleventh slot are dropped, and slots not reached keep their layout
		// visibility.
		for (int i = 0; i < actionIds.length && i < itemViews.length; ++i) {
			ItemHolder item = itemViews[i];
			RelativeLayout root = item.rootLayout;
			item.contentText.setText(activity.getStringRes(labelIds[i]));

			int action = actionIds[i];
			itemViews[i].rootLayout.setTag(action);

			items.append(action, item);

			// isItemVisible is package-private, so only subclasses in this package can override
			// it.
			if (isItemVisible(action)) {
				root.setVisibility(View.VISIBLE);
			}
		}

	}

	ItemHolder getItem(int action) {
		return items.get(action);
	}

	protected void show() {
		updateBackgrounds();
		showAtLocation(activity.getCurrentView().getView(), LayoutParams.WRAP_CONTENT);
	}

	boolean isItemVisible(int action) {
		return true;
	}

	/**
	 * Walks the first items.size() slots, which relies on setItems filling slots from index 0. The
	 * first visible button gets the top background and later ones the normal one. The last visible
	 * button then gets the bottom background, or the single-button one if it is alone, and its
	 * separator is hidden. Example: slot 0 hidden, slots 1 and 2 visible gives slot 1 top and slot
	 * 2 bottom with no separator.
	 */
	private void updateBackgrounds() {
		visibleCount = 0;

		int num = items.size();
		int lastVisible = -1;
		int firstVisible = -1;
		int lastShowVisible = -1;
		for (int i = 0; i < num; ++i) {
			if (itemViews[i].rootLayout.getVisibility() == View.VISIBLE) {
				++visibleCount;

				if (visibleCount == 1) {
					itemViews[i].rootLayout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_top);
					firstVisible = i;
				} else {
					itemViews[i].rootLayout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_normal);
				}

				lastVisible = i;
			}
		}

		lastShowVisible = lastVisible;

		if (visibleCount == 0) {
			return;
		} else if (visibleCount == 1) {
			itemViews[firstVisible].rootLayout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_only_one);
		} else {
			itemViews[lastVisible].rootLayout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_bottom);
		}
		itemViews[lastShowVisible].sepLine.setVisibility(View.INVISIBLE);
	}

	public void setListener(ButtonSelectListener listener) {
		buttonSelectListener = listener;
	}

	protected abstract void onItemClick(int action);
}
