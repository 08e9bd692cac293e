package com.handmark.pulltorefresh.library;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
  public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY }
  public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING }
  public interface OnRefreshListener<V extends View> { void onRefresh(PullToRefreshBase<V> refreshView); }
  public interface OnPullEventListener<V extends View> { void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction); }
  public PullToRefreshBase(Context c, AttributeSet a) { super(c, a); }
}
