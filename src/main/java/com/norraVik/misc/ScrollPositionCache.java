/*
 * Remembers ListView scroll positions per key and restores them later. Entries are kept in save
 * order in a HashList that is used like a stack. Saving or restoring a key drops that key and
 * every key saved after it, so positions nest like a path down and back up through levels of a
 * list.
 */
package com.norraVik.misc;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.norraVik.activity.BaseActivity;

public class ScrollPositionCache<T>
{ 
    private ListView listView = null;
    /**
     * Kept in insertion order; append adds at the end, and removals are taken from the end.
     */
    private HashList<T, ScrollPosition> scrollPositions = null;
    
    public ScrollPositionCache(ListView listview)
    {
        this.listView = listview;
        this.scrollPositions = new HashList<T, ScrollPositionCache<T>.ScrollPosition>();
    }

    public void clear()
    {
        this.scrollPositions.clear();
    }

    private class ScrollPosition
    {
        /**
         * index is the adapter position of the first visible row, and top is that row's pixel
         * offset from the list's top edge.
         */
        int index = 0;
        int top = 0;

        ScrollPosition(int index, int top)
        {
            this.index = index;
            this.top = top;
        }
    }

    private void removeScrollPosition(T id)
    {
        if (id != null)
        {
            // Pops from the end until the given id has been removed: with saves A, B, C, removing
            // B pops C then B and leaves A. If the id is absent, every entry is popped.
            while(true)
            {
                if (scrollPositions.size() <= 0)
                {
                    break;
                }
                
                T tmp = scrollPositions.lastKey();
                scrollPositions.removeLast();
                if (tmp.equals(id))
                {
                    break;
                }
            }
        }
        else
        {
            clear();
        }
    }

    public void saveScrollPosition(T id)
    {
        if (listView == null || id == null)
        {
            return;
        }

        View firstVisibleView = listView.getChildAt(0);
        if (firstVisibleView == null)
        {
            return;
        }

        // getChildAt(0) is the first visible row, so its top is the offset that
        // setSelectionFromTop needs later.
        int clickPosition = listView.getFirstVisiblePosition();
        int clickPositionTop = firstVisibleView.getTop();
        // Re-saving a key removes it and everything saved after it, then appends it at the end.
        if (scrollPositions.containsKey(id))
        {
            removeScrollPosition(id);
        }

        ScrollPosition sp = new ScrollPosition(clickPosition, clickPositionTop);
        scrollPositions.append(id, sp);
    }

    public void restoreScrollPosition(Context context, T key)
    {
        if (listView == null || key == null)
        {
            return;
        }

        ScrollPosition sp = scrollPositions.get(key);
        if (sp != null)
        {
            final ScrollPosition position = sp;
            // The entry is used up, so a second restore for the same key does nothing until it is
            // saved again.
            removeScrollPosition(key);

            if (context != null && context instanceof BaseActivity)
            {
                BaseActivity activity = (BaseActivity)(context);
                activity.postDelayedOnView(
                        new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                listView.setSelectionFromTop(position.index, position.top);
                            }
                        }, 20L);

            }
            else
            { // if context不为BaseActivity，使用立即执行代替postDelayed2
                listView.setSelectionFromTop(position.index, position.top);
            }
        }
    }
}
