/*
 * Supplies a grid of menu cells, one per entry in itemNames, each showing that name and the icon
 * resource at the same index in itemIcons. Views are recycled through a holder kept in the view
 * tag.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class GridMenuAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private String[] itemNames = null;
    private int[] itemIcons = null;

    public GridMenuAdapter(BaseActivity activity, String[] itemNames, int[] itemIcons) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.itemNames = itemNames;
        this.itemIcons = itemIcons;
    }

    @Override
    public int getCount() {
        // The names array alone sets the cell count; itemIcons may be shorter.
        return itemNames.length;
    }

    @Override
    public Object getItem(int position) {
        return itemNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflateView = convertView;
        GridMenuViewHolder holder;
        // Inflates only when the grid offers no recycled view; the holder saved in the tag spares
        // later findViewById calls.
        if (inflateView == null) {
            inflateView = inflater.inflate(R.layout.grid_menu_item, null);
            holder = new GridMenuViewHolder(inflateView);
            inflateView.setTag(holder);
        } else {
            holder = (GridMenuViewHolder) inflateView.getTag();
        }
        holder.bind(position);

        return inflateView;
    }

    private class GridMenuViewHolder {

        private RelativeLayout itemLayout = null;
        private ImageView iconView = null;
        private TextView nameText = null;

        GridMenuViewHolder(View parent) {
            itemLayout = (RelativeLayout)parent.findViewById(R.id.rl_item);
            iconView = (ImageView)parent.findViewById(R.id.iv_head);
            nameText = (TextView)parent.findViewById(R.id.tv_name);
        }

        void bind(int position) {
            nameText.setText(itemNames[position]);
            // This guard lets the icon array be shorter than the names: with 4 names and 3 icons,
            // cell 3 gets its text but no setImageDrawable call.
            if (position < itemIcons.length) {
                iconView.setImageDrawable(activity.getResources().getDrawable(itemIcons[position]));
            }
        }
    }
}
