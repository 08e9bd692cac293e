package com.norraVik.widget;

import android.view.View;

/**
 * 每个自定义的GridPagerItemView要提供一个方法如此用法：
 *      View _convertView = ...;
 *      XXXItemViewHolder _viewHolder = (xxx)_convertView.getTag();
 *      if (_viewHolder == null) {
 *          _viewHolder = XXXItemViewHolder.newXXXItemViewHolder(_convertView);
 *          _convertView.setTag(_viewHolder);
 *      }
 */
public abstract class GridPagerItemViewHolder {

    /**
     * The base class ignores convertView; subclasses look up their own child views from it.
     */
    public GridPagerItemViewHolder(View convertView) {
    }

    /**
     * 设置数据
     * @param data
     */
    public abstract void setValue(GridPagerItem data);
}
