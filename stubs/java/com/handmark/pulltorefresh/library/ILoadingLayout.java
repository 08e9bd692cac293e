// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library) as this project forked it
// (CCExpListView, setFrictionValue, setEnableRefreshListener, onRefreshComplete(boolean) and the
// loading-layout label methods); no repository serves a jar of it.
package com.handmark.pulltorefresh.library;

/** The texts and visibility of the pull header. */
public interface ILoadingLayout {
    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setLoadingImageVisibility(boolean visible);

    void setLoadingTextVisibility(boolean visible);

    /** Shows the label of the current state again, after a label was changed. */
    void updateLoadingText();
}
