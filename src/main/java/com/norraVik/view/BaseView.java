package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ViewUtils;
import com.norraVik.widget.menu.BasePopupMenu;

import java.lang.reflect.Field;

/**
 * Lint check suppressed so the extra non-default constructor is allowed on this Fragment.
 */
@SuppressLint("ValidFragment")
public class BaseView extends Fragment
{
    // layoutId
    private int layoutResId_ = 0;

    protected View rootView = null;


    // 所依附的Activity
    protected BaseActivity activity = null;

    // 当前的显示状态
    private boolean visible = true;

    // 一个BaseView包含一个menu
    protected BasePopupMenu optionsMenu = null;

    /**
     * The layout comes from a ViewLayoutId annotation on the concrete class. Without one,
     * layoutResId_ stays 0 until it is set, and onCreateView returns null.
     */
    public BaseView()
    {
        ViewLayoutId annotaion = this.getClass().getAnnotation(ViewLayoutId.class);

        if(annotaion != null)
        {
            createPage(annotaion.value());
        }
    }

    protected BaseView(int layoutResId)
    {
        this.createPage(layoutResId);
    }

    public static BaseView create(BaseActivity activity, int layoutResId)
    {
        BaseView baseView = new BaseView(layoutResId);
        baseView.attachActivity(activity);
        return baseView;
    }

    /**
     * Calling this again overwrites the layout id and only logs that one was already set. It also
     * resets visibility to true and drops the menu.
     */
    private void createPage(int layoutId)
    {
        if(layoutResId_ != 0)
        {
            Logger2.trace("debugTest", "BaseView,setResId, has set");
        }

        this.layoutResId_ = layoutId;
        this.visible = true;

        this.optionsMenu = null;
    }

    @Deprecated
    public void setLayoutResId(int layoutId)
    {
        this.createPage(layoutId);
    }

    public void attachActivity(BaseActivity activity)
    {
        // Handlers are registered on every call, so attaching twice registers them twice unless a
        // subclass guards against it.
        this.activity = activity;
        this.registerMessageHandler();
    }

    /**
     * Called by a page once it has taken its activity and set up what it needs from it.
     */
    protected void afterAttach()
    {
        this.onInit();
    }

    /**
     * The page's own setup after it was attached.
     */
    protected void onInit()
    {
    }

    /**
     * 使用fragment的创建机制
     */
    public void createView()
    {
        // Inflates outside the fragment manager; activity must already be attached or this throws.
        this.onCreateView(activity.getLayoutInflater(), null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(layoutResId_ == 0)
        {
            Logger2.error("错误 BaseView未初始化");
            return null;
        }

        // Inflated once and cached, so repeated calls return the same root view.
        if(this.rootView == null)
        {
            this.rootView = inflater.inflate(layoutResId_, null);
        }

        if(activity == null)
        {
            // Assumes the inflater's context is a BaseActivity; otherwise the cast throws.
            attachActivity((BaseActivity)this.rootView.getContext());
        }
        return this.rootView;
    }

    @Override
    public View getView()
    {
        if (this.rootView == null && activity != null) {
            this.rootView = activity.getLayoutInflater().inflate(layoutResId_, null);
        }

        return this.rootView;
    }


    protected BaseActivity getBaseActivity()
    {
        return this.activity;
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    /**
     * Called by the activity when it starts and resumes, after onShow, to reload what the page
     * shows.
     */
    public void refreshData()
    {
    }

    /**
     * Called by the activity on every resume.
     */
    public void onViewResume()
    {
    }

    /**
     * Whether the page shows the given enterprise, so that its state messages concern it. A page
     * tied to one enterprise overrides this.
     */
    public boolean matchesEnterprise(int enterpriseId)
    {
        return true;
    }

    /**
     * Called after an enterprise state tip was shown, for the page to redraw that state.
     */
    public void onEnterpriseStateChanged()
    {
    }

    /**
     * Called when the title bar of the hosting toolbar activity is clicked.
     */
    public void onTitleBarClick()
    {
    }

    public void markInvisible()
    {
        this.visible = false;
    }

    public boolean isVisibleState()
    {
        return this.visible;
    }

    protected void registerMessageHandler()
    {
    }

    protected void registerListener(int msgID, ListenerDispatcher.ListenerCallback callback)
    {
        activity.addMessageHandler(msgID, callback);
    }

    // 页面数据是否已刷新过、页面是否已显示过
    private boolean refreshed = false;
    private boolean shown = false;

    /**
     * True until markRefreshed is called, so a page asks for its data until a reply arrived.
     */
    protected boolean needsRefresh()
    {
        return !this.refreshed;
    }

    protected void markRefreshed()
    {
        this.refreshed = true;
    }

    /**
     * True until setShown is called, so a page can do its first-show work once.
     */
    protected boolean isFirstShow()
    {
        return !this.shown;
    }

    protected void setShown()
    {
        this.shown = true;
    }

    protected boolean isViewCreated()
    {
        return this.rootView != null;
    }

    // 通过反射清空子FragmentManager
    @Override
    public void onDetach()
    {
        super.onDetach();
        try {
            // Clears the child FragmentManager so a later attach creates a new one instead of
            // reusing one bound to the detached host. Reflection failures are ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            // ignore
        }
    }

    public void onViewPause()
    {
    }

    public void onViewStop()
    {
    }

    @CallSuper
    public void onDestroyState()
    {
    }

    @CallSuper
    public void onViewDestroy()
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    public void applyViewUtils()
    {
        ViewUtils.apply(this);
    }

    public boolean onKeyEvent(int keyCode)
    {
        return false;
    }

    public void goBack() {
        // The main screen is opened before the back press finishes this activity.
        ActivitySwitcher.openMainDefault(this.activity);
        this.activity.onBackPressed();
    }

    public void onClickView(View view)
    {
    }
}
