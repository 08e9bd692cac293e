/*
 * Grid adapter for one page of a GridPagerView: the host supplies the row layout and creates the
 * GridItemHolder, so the host alone decides how a PageItem looks, and this adapter only recycles
 * views and hands each item to its holder. The list passed in is read directly on every call, so
 * count and items follow the host's current data.
 */
package com.norraVik.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.GridItemHolder;
import com.norraVik.widget.GridPagerView;
import com.norraVik.widget.PageItem;

import java.util.ArrayList;

class WidgetItemAdapter extends BaseAdapter
{
    private BaseActivity activity = null;
    private GridPagerView widgetHost = null;
    private ArrayList<PageItem> items = null;
    
    public WidgetItemAdapter(GridPagerView host, ArrayList<PageItem> data)
    {
        this.activity = host.getActivity();
        this.widgetHost = host;
        this.items = data;
    }
    
    @Override
    public int getCount()
    {
        return this.items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return this.items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GridItemHolder holder;
        if (convertView == null)
        {
            // The holder is made once per inflated view and kept in its tag; recycled views reuse
            // it and only rebind.
            convertView = View.inflate(this.activity, this.widgetHost.getLayoutRes(), null);
            holder = this.widgetHost.createItemHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GridItemHolder) convertView.getTag();
        }
        
        holder.bind(this.items.get(position));
        return convertView;
    }
}
