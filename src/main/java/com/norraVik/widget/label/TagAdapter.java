package com.norraVik.widget.label;

import android.view.View;

import com.norraVik.misc.HashList;

/**
 * Supplies the tag views of a {@link TagFlowLayout} from a keyed list. The list is shared, not
 * copied: after changing it call {@link #notifyChanged()} so the layout rebuilds its views.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final HashList<Integer, T> data;
    private OnDataChangedListener listener = null;

    public TagAdapter(HashList<Integer, T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Integer getKey(int position) {
        return data.keyAt(position);
    }

    public T getItem(int position) {
        return data.getAt(position);
    }

    public abstract View getView(FlowLayout parent, int position, Integer key, T value);

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }
}
