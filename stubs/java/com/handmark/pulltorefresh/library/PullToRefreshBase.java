// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library) as this project forked it
// (CCExpListView, setFrictionValue, setEnableRefreshListener, onRefreshComplete(boolean) and the
// loading-layout label methods); no repository serves a jar of it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout of header, refreshable view and footer. Dragging down at the top (or up at the
 * end) opens the header by the drag distance divided by the friction; released past the header's
 * height it starts refreshing and calls the OnRefreshListener until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int refreshHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode pullDirection = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private float friction = 2.0f;
    private boolean refreshListenerEnabled = true;
    private boolean showIndicator = true;
    private boolean overScrollEnabled = true;
    private boolean dragging;
    private float downY;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    /** Drag distance per pixel the header opens; larger is stiffer. */
    public final void setFrictionValue(float friction) {
        this.friction = friction;
    }

    /** When false a released pull shows "refreshing" but does not call the OnRefreshListener. */
    public final void setEnableRefreshListener(boolean enabled) {
        this.refreshListenerEnabled = enabled;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        this.overScrollEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        this.onPullEventListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setRefreshingLabel(CharSequence label) {
                header.setRefreshingLabel(label);
                footer.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                header.setReleaseLabel(label);
                footer.setReleaseLabel(label);
            }

            @Override
            public void setLoadingImageVisibility(boolean visible) {
                header.setLoadingImageVisibility(visible);
                footer.setLoadingImageVisibility(visible);
            }

            @Override
            public void setLoadingTextVisibility(boolean visible) {
                header.setLoadingTextVisibility(visible);
                footer.setLoadingTextVisibility(visible);
            }

            @Override
            public void updateLoadingText() {
                header.updateLoadingText();
                footer.updateLoadingText();
            }
        };
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
            setPull(0);
        }
    }

    /** The fork's variant; the caller shows success or failure in the label before completing. */
    public final void onRefreshComplete(boolean success) {
        onRefreshComplete();
    }

    private boolean canPull(Mode direction) {
        return (mode == direction || mode == Mode.BOTH)
                && (direction == Mode.PULL_FROM_START ? isReadyForPullStart() : isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && canPull(Mode.PULL_FROM_START)) {
                    pullDirection = Mode.PULL_FROM_START;
                    dragging = true;
                } else if (dy < -touchSlop && canPull(Mode.PULL_FROM_END)) {
                    pullDirection = Mode.PULL_FROM_END;
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                int pull = (int) (Math.max(0, pullDirection == Mode.PULL_FROM_START ? dy : -dy) / friction);
                setPull(pull);
                setState(pull >= refreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == State.RELEASE_TO_REFRESH) {
                    setPull(refreshHeight);
                    setState(State.REFRESHING);
                    if (refreshListenerEnabled && onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    setState(State.RESET);
                    setPull(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setState(State newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        (pullDirection == Mode.PULL_FROM_START ? header : footer).setState(newState);
        if (onPullEventListener != null && newState != State.RESET) {
            onPullEventListener.onPullEvent(this, newState, pullDirection);
        }
    }

    private void setPull(int height) {
        LoadingLayout layout = pullDirection == Mode.PULL_FROM_START ? header : footer;
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.height = height;
        layout.setLayoutParams(lp);
    }
}
