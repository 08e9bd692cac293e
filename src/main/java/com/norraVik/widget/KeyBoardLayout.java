/*
 * A numeric keypad made from an inflated layout containing a NoScrollGridView. At construction it
 * reads a layout-type attribute, builds twelve KeyItems in grid order and passes them to a
 * KeyboardAdapter. The click listener maps a grid position back to that item's label.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;
import com.norraVik.adapter.KeyboardAdapter;

import java.util.ArrayList;

/**
 *  用于显示键盘的layout
 * 
 */
public class KeyBoardLayout extends RelativeLayout {
	/** The resource id of keyboard layout */
	private final int layoutResId = R.layout.layout_keyboard;
	
	/** list of key items (label, sub-label) */
	private ArrayList<KeyItem> items = new ArrayList<KeyItem>();

	/**
	 * 0 means digits with letter sub-labels; 1 means digits only with wider vertical spacing. It
	 * is set by loadItems before the adapter is created.
	 */
	private int layoutType = 0;
	
	/** The keyboard grid view */
	private NoScrollGridView gridView;

	/** The keyboard adapter */
	private KeyboardAdapter adapter;
	
	/**
	 * Listener for keyboard grid item click event
	 */
	public interface OnKeyClickListener {
		void onKeyClick(View view, String keyLabel, int position);
	}
	
	/**
	 * Class of keyboard item
	 */
	public static class KeyItem {
		private String label = null;
		private String subLabel = null;
		
		public String getLabel() {
			return label;
		}
		
		/**
		 * The setters are package-private, so only code in this package can change a key's labels.
		 */
		void setLabel(String label) {
			this.label = label;
		}
		
		public String getSubLabel() {
			return subLabel;
		}
		
		void setSubLabel(String subLabel) {
			this.subLabel = subLabel;
		}
	}

	public KeyBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(this.layoutResId, this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.KeyBoardLayout);
		
		// Must be found before loadItems, because type 1 sets the grid's spacing there.
		gridView = (NoScrollGridView) findViewById(R.id.gridView);
		
		loadItems(typedArray);
		typedArray.recycle();
		
		// The adapter receives the list after loadItems has filled it, together with the type it
		// read.
		adapter = new KeyboardAdapter(context, inflater, items, layoutType);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Load all of keyboard item data
	 */
	private void loadItems(TypedArray typeArray) {

		layoutType = typeArray.getInt(0, 0);

		String[] labels = null;
		String[] subLabels = null;
		
		switch (layoutType) {
			case 0:
				// Twelve keys in row order, four rows of three: index 9 is a blank key and index
				// 11 is "delete". subLabels is indexed in parallel with labels.
				labels = new String[] { "1", "2", "3", 
										"4", "5", "6", 
										"7", "8", "9",
										"", "0", "delete"};
				
				subLabels = new String[] { "", "ABC", "DEF", 
												"GHI", "JKL", "MNO", 
												"PQRS", "TUV", "WXYZ",
												"", "", "delete" };
				break;
			case 1:
				gridView.setVerticalSpacing(60);
				
				labels = new String[] { "1", "2", "3", 
										"4", "5", "6", 
										"7", "8", "9",
										"", "0", "delete"};
				break;
		}
		
		int len = labels.length;
		for (int i = 0; i < len; i ++) {
			KeyItem item = new KeyItem();
			item.setLabel(labels[i]);
			// For type 1, subLabel stays null.
			if (subLabels != null) {
				item.setSubLabel(subLabels[i]);
			}
			items.add(item);
		}
	}
	
	/**
	 * Set listener for keyboard item click event
	 */
	public void setOnItemClickListener(final OnKeyClickListener listener) {
		if (gridView != null) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes items directly, which relies on the adapter showing
					// them in list order. The blank key reports "" and the last key reports
					// "delete".
					listener.onKeyClick(view, items.get(position).getLabel(), position);
				}
			});
		}
	}
}
