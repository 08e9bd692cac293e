/*
 * Refreshes a single on-screen row of an ExpandableListView without rebuilding the list. Messages
 * handled on the main looper carry an element that the subclass turns, via parseMessage, into
 * {groupPos, childPos, position}. The position is converted to a child index of the list view, and
 * the matching view is handed to onGroupUpdate or onChildUpdate. setListView must be called first;
 * otherwise updates are dropped.
 */
package com.norraVik.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

public abstract class ExpandableListItemUpdater<T> {
    private ExpandableListView listView = null;
    private int headerCount = 0;  // 列表头部视图数
    private Handler handler = null;


    public ExpandableListItemUpdater(Context context) {
        // Bound to the main looper, so the update callbacks run on the UI thread whichever thread
        // sent the message.
        this.handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                T elem = (T) msg.obj;

                int[] posInfo = parseMessage(elem);
                // Anything other than a three-element array is ignored, so parseMessage can return
                // null to skip an element.
                if (posInfo == null || posInfo.length != 3) {
                    return;
                }
                dispatchUpdate(posInfo);
            }
        };
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
        this.headerCount = this.listView.getHeaderViewsCount();
    }

    private void dispatchUpdate(int[] posInfo) {
        if (this.listView == null) {
            return;
        }
        int visiblePos = this.listView.getFirstVisiblePosition();
        // Turns the position into an index among the currently attached children, e.g. position
        // 10, first visible 7 and one header give child 4; rows off-screen yield null below and
        // are skipped.
        int offset = posInfo[2] - visiblePos + this.headerCount;

        View view = this.listView.getChildAt(offset);
        if (view == null) {
            return;
        }

        // A child position of -1 marks a group row.
        if (posInfo[1] == -1) {
            onGroupUpdate(view, posInfo[0]);
        } else {
            onChildUpdate(view, posInfo[0], posInfo[1]);
        }
    }

    protected abstract void onGroupUpdate(View view, int groupPos);

    protected abstract void onChildUpdate(View view, int groupPos, int childPos);

    protected abstract int[] parseMessage(T elem);
}
