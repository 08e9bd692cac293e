/*
 * Gives subclasses two lazily filled caches: items by id, made by createItem, and list views by
 * id, made by createView and kept in viewMap order. The package-private helpers add, fill and
 * empty views using items taken from the item cache. As a result, one item object is shared by
 * every view that holds it.
 */
package com.norraVik.objmgr.list;

import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.viewData.CursorListViewData;

import java.util.Hashtable;
import java.util.List;

public abstract class IndexedViewManager<T, V extends CursorListViewData<T>> extends BaseViewManager {

    Hashtable<Integer, T> itemCache = null;
    HashList<Integer, V> viewMap = null;

    IndexedViewManager() {
        this.itemCache = new Hashtable<>();
        this.viewMap = new HashList<>();
    }

    public T getItem(int id) {
        T item = null;
        // onItemLoaded runs on every call, for cached and newly created items alike.
        if (itemCache.containsKey(id)) {
            item = itemCache.get(id);
        } else {
            item = createItem(id);
            itemCache.put(id, item);
        }

        onItemLoaded(item);

        return item;
    }

    public V getView(int id) {
        V listViewData = null;
        // Missing ids get a view from createView, which is appended to viewMap.
        if (viewMap.containsKey(id)) {
            listViewData = viewMap.get(id);
        } else {
            listViewData = createView(id);
            viewMap.append(id, listViewData);

        }

        return listViewData;
    }

    public void clearViews() {
        this.viewMap.clear();
    }

    void refreshView(int viewId) {
        V view = getView(viewId);

        this.viewMap.append(viewId, view);

    }

    void addViewItem(int memberId, int viewId) {
        V listViewData = getView(viewId);
        viewMap.insert(viewId, memberId, listViewData);
    }

    void bindViewItem(int listKey, int peerKey, int memberId) {
        // Unlike getView, this never creates the view; an unknown list key is only logged.
        if (!viewMap.containsKey(listKey)) {
            Logger2.error("putView 失败,不存在 spID " + listKey);
            return;
        }

        V listViewData = getView(listKey);
        listViewData.insertItem(peerKey, memberId, getItem(memberId));
    }

    void setViewMembers(int listKey, List<Integer> members) {
        // Null members are ignored. Otherwise the view's items are cleared and refilled in list
        // order from the item cache.
        if (members == null) {
            return;
        }

        if (!viewMap.containsKey(listKey)) {
            Logger2.error("putFriendViews 失败,不存在spID " + listKey);
            return;
        }

        V listViewData = getView(listKey);
        listViewData.clearItems();

        for (Integer id : members) {
            listViewData.putItem(id, getItem(id));
        }
    }

    public V peekView(int index) {
        return viewMap.getAt(index);
    }

    /**
     * Scans views in order and removes the item from the first view that holds it, returning that
     * item, or null when no view has it.
     */
    T findItemInViews(int id) {
        T item = null;

        int size = viewMap.size();
        for (int i = 0; i < size; i++) {
            V listViewData = viewMap.getAt(i);
            if (listViewData.hasItem(id)) {
                item = listViewData.removeItem(id);
                break;
            }
        }
        return item;
    }

    void removeView(int key) {
        if (viewMap.containsKey(key)) {
            viewMap.remove(key);
        }
    }

    public int getViewCount() {
        return this.viewMap.size();
    }

    protected abstract T createItem(int id);

    protected abstract V createView(int id);

    protected abstract void onItemLoaded(T item);

    @Override
    public void reset() {
        super.reset();

        this.viewMap.clear();
        this.itemCache.clear();
    }
}
