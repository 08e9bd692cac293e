// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library) as this project forked it
// (CCExpListView, setFrictionValue, setEnableRefreshListener, onRefreshComplete(boolean) and the
// loading-layout label methods); no repository serves a jar of it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Header (or footer) shown while pulling: a spinner and a label for the current state. */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ProgressBar image;
    private final TextView text;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Refreshing...";
    private PullToRefreshBase.State state = PullToRefreshBase.State.RESET;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        image = new ProgressBar(context);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(image, new LayoutParams(size, size));
        text = new TextView(context);
        text.setPadding(size / 2, 0, 0, 0);
        addView(text);
        updateLoadingText();
    }

    void setState(PullToRefreshBase.State state) {
        this.state = state;
        updateLoadingText();
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    @Override
    public void setLoadingImageVisibility(boolean visible) {
        image.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setLoadingTextVisibility(boolean visible) {
        text.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void updateLoadingText() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                text.setText(releaseLabel);
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                text.setText(refreshingLabel);
                break;
            default:
                text.setText(pullLabel);
                break;
        }
    }
}
