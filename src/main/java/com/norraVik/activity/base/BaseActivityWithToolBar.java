/*
 * Builds an activity whose layout is a toolbar with the current BaseView's view placed below it,
 * with the toolbar serving as the support action bar. afterCreate inflates the toolbar layout and
 * finds its child views; showContentView must follow, because it attaches the content, sets the
 * layout as the content view, enables the home-as-up button and calls the view's onShow. Menu
 * selections go first to the current view, and an unhandled home press calls backAndRelease.
 * Subclasses choose through hasHeadMenu whether a HeadMenuHelper is built, and when one exists it
 * is wired to the inflated menu in onCreateOptionsMenu. Each text or icon setter also makes its
 * target visible.
 */
package com.norraVik.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.TitleClickListener;
import com.norraVik.view.BaseView;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * Activity使用Toolbar为标题栏
 */
public abstract class BaseActivityWithToolBar extends BaseActivityProxy {

    /**
     * Root of the activity's layout; the toolbar is inflated into it and the content view is added
     * to it later.
     */
    private RelativeLayout toolbarLayout;
    private Toolbar toolbar;
    private RelativeLayout innerLayout;
    private TextView leftRedBgText;
    private TextView leftTitleText;
    private ImageView leftIcon = null;
    private ImageView rightIcon = null;
    /**
     * Stays null unless hasHeadMenu returned true when showContentView ran; onCreateOptionsMenu
     * checks it.
     */
    protected HeadMenuHelper headMenu = null;
    /**
     * Read at click time by the toolbar's listener, so setting a new callback replaces the
     * behavior at once.
     */
    private TitleClickListener toolbarClickCallback = null;

    private TextView secondTitleText;

    private RelativeLayout titleHintLayout;
    private ImageView titleHintIcon = null;
    private ImageView newLabelHint;

    @Override
    public void afterCreate(Bundle savedInstanceState) {
        // Head Bar 涉及的控件
        this.toolbarLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.view_toolbar, null);// 实例化标题栏布局文件
        this.toolbar = (Toolbar) this.toolbarLayout.findViewById(R.id.toolbar);
        this.innerLayout = (RelativeLayout) this.toolbarLayout.findViewById(R.id.toolbar_inner_layout);
        this.leftRedBgText = (TextView) this.toolbarLayout.findViewById(R.id.toolbar_left_redbg_textview);
        this.leftTitleText = (TextView) this.toolbarLayout.findViewById(R.id.txt_toolbar_left);
        this.leftIcon = (ImageView) this.toolbarLayout.findViewById(R.id.iv_toolbar_left);
        this.secondTitleText = (TextView) this.toolbarLayout.findViewById(R.id.tv_second_title);
        this.rightIcon = (ImageView) this.toolbarLayout.findViewById(R.id.iv_toolbar_right);
        this.secondTitleText = (TextView) this.toolbarLayout.findViewById(R.id.tv_second_title);

        this.titleHintLayout = (RelativeLayout) this.toolbarLayout.findViewById(R.id.rlTitleHint);
        this.titleHintIcon = (ImageView) this.toolbarLayout.findViewById(R.id.iv_title_hint);
        this.newLabelHint = (ImageView) this.toolbarLayout.findViewById(R.id.ivTitleNewLabelHint);

        // Cleared before the toolbar becomes the action bar, so no title shows until
        // setToolbarTitle supplies one.
        this.toolbar.setTitle("");
        this.setSupportActionBar(this.toolbar);
    }

    /**
     * 显示content view的view
     *
     * @param view 以实现BaseView接口的view
     */
    protected void showContentView(BaseView view) {
        // The head menu helper must exist before the options menu is created, since
        // onCreateOptionsMenu only inflates the menu when headMenu is set.
        this.registerMessageHandlers();
        // Body 涉及的控件
        // view 加入
        view.onCreateView(this.getLayoutInflater(), null, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchors the content under the toolbar inside the same relative layout.
        params.addRule(RelativeLayout.BELOW, this.toolbar.getId());
        this.toolbarLayout.addView(view.getView(), params);
        this.setContentView(this.toolbarLayout);// 定制标题栏
        this.setStatusBarColor(R.color.background_head_bar);

        // Order matters: the current view is set first because refreshCurrentView calls onShow on
        // it.
        this.setCurrentViewOnly(view);
        this.queryFlag(true);
        this.refreshCurrentView();
    }

    /**
     * 创建标题栏菜单
     */
    private void registerMessageHandlers() {
        if (this.hasHeadMenu()) {
            this.headMenu = new HeadMenuHelper(new HeadMenuHelper.OptionsMenuCallback() {
                @Override
                public void onItemSelected(MenuItem item) {
                    // Routes helper menu picks into onOptionsItemSelected, so they get the same
                    // handling as toolbar items.
                    BaseActivityWithToolBar.this.onOptionsItemSelected(item);
                }
            });
            // Runs right after the helper is built, so headMenu is already non-null inside this
            // hook.
            this.setupHeadMenuButtons();
        }
    }

    public View canStop() {
        // Returns the root layout holding both toolbar and content.
        return this.toolbarLayout;
    }

    private void refreshCurrentView() {
        this.currentView.onShow();
    }

    private void queryFlag(boolean isShowHomeAsUp) {
        ActionBar actionBar = this.getSupportActionBar();// getSupportActionBar需要在setSupportActionBar(toolbar) 执行之后。
        if (actionBar != null) {
            // One flag drives all three action bar settings, so the home button is either fully
            // shown or fully hidden.
            actionBar.setHomeButtonEnabled(isShowHomeAsUp);
            actionBar.setDisplayHomeAsUpEnabled(isShowHomeAsUp);
            actionBar.setDisplayShowHomeEnabled(isShowHomeAsUp);
        }
    }

    public void setTitleHintImage(int resId) {
        // Showing the hint icon goes through setTranslucentStatusBar, which here only toggles the
        // icon's visibility.
        setTranslucentStatusBar(true);
        this.titleHintIcon.setImageResource(resId);
    }

    public void setTranslucentStatusBar(boolean isTranslucent) {
        this.titleHintIcon.setVisibility(isTranslucent ? View.VISIBLE : View.GONE);
    }

    public void setTitleClickListener(View.OnClickListener l) {
        // The same listener serves both the second title text and the title hint area.
        this.secondTitleText.setOnClickListener(l);
        this.titleHintLayout.setOnClickListener(l);
    }

    /**
     * 設定標題文字
     */
    protected void setSecondTitle(String strSecondTitle) {
        // pageName keeps the raw text while the displayed text goes through hashString.
        this.pageName = strSecondTitle;
        this.secondTitleText.setText(this.hashString(strSecondTitle));
        this.setSecondTitleVisible(true);
    }

    public void setSecondTitleRes(int id) {
        this.setSecondTitle(this.getStringRes(id));
    }

    /**
     * 設定標題是否可見
     */
    private void setSecondTitleVisible(boolean visible) {
        this.secondTitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showPopupBelowTitle(CommonDialog dialog) {
        // Only positions the dialog's window; it does not show the dialog.
        Window popupWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = popupWindow.getAttributes();
        popupWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        // getX and getY are relative to the title's parent, so the window's top-left lands at the
        // title's left edge and bottom edge, e.g. title y 20 and height 40 give lp.y 60.
        lp.x = (int) this.secondTitleText.getX();
        lp.y = (int) (this.secondTitleText.getY() + this.secondTitleText.getHeight());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        popupWindow.setAttributes(lp);
    }

    public void setToolbarVisible(boolean visible) {
        this.toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(int id) {
        this.setToolbarTitle(this.getStringRes(id));
    }

    public void setToolbarTitle(String strTitleLeft) {
        this.pageName = strTitleLeft;
        this.toolbar.setTitle(this.hashString(strTitleLeft));
    }

    public void setLeftTitleVisible(boolean visible) {
        this.leftTitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftTitleRes(int strLeftID) {
        this.setLeftTitle(this.getString(strLeftID));
    }

    public void setLeftTitle(String string) {
        this.setLeftTitleVisible(true);
        this.leftTitleText.setText(string);
    }

    public void setLeftIconVisible(boolean visible) {
        this.leftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftIconRes(int resId) {
        this.setLeftIconVisible(true);
        this.leftIcon.setImageResource(resId);
    }

    public void setRightIconVisible(boolean visible) {
        this.rightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightIconRes(int resId) {
        this.setRightIconVisible(true);
        this.rightIcon.setImageResource(resId);
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public TextView getLeftTitleText() {
        return this.leftTitleText;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The current view gets first chance; this method always returns true, so the system never
        // handles the item further.
        boolean handle = this.currentView.onOptionsItemSelected(menuItem);
        if (!handle) {
            switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.backAndRelease();
                break;
            default:
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated only when a head menu helper exists; otherwise the menu
        // stays empty.
        if (this.headMenu != null) {
            this.getMenuInflater().inflate(R.menu.head_menu_buttons, menu);
            this.headMenu.setupMenu(menu, this.toolbar);
        }

        return true;
    }

    public void setLeftRedBgVisible(boolean visible) {
        this.leftRedBgText.setVisibility(visible ? TextView.VISIBLE : TextView.GONE);
    }

    public void setLeftRedBgText(String title) {
        this.setLeftRedBgVisible(true);
        this.leftRedBgText.setText(title);
    }

    public HeadMenuHelper getHeadMenu() {
        return this.headMenu;
    }

    /**
     * 实现menu
     *
     * @return 如果menu消息已被处理返回true，否则返回false
     */
    public boolean handleMenuItem(MenuItem menuItem) {
        // Same home handling as onOptionsItemSelected, but reports whether the item was handled so
        // callers can fall through.
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            this.backAndRelease();
            return true;

        default:
            return false;
        }
    }

    protected void notifyActivityReady() {
        // Forwards toolbar clicks to the current view's onTitleBarClick.
        this.setToolbarClickListener(new TitleClickListener() {

            @Override
            public void onTitleClick() {
                BaseActivityWithToolBar.this.currentView.onTitleBarClick();
            }
        });
    }

    /**
     * 设定Toolbar被点击后响应
     *
     * @param callback 标题被点击后的响应
     */
    public void setToolbarClickListener(TitleClickListener callback) {
        this.toolbarClickCallback = callback;
        // A fresh click listener is set on each call; it reads the stored callback, so it uses
        // whichever callback was set last.
        this.toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivityWithToolBar.this.toolbarClickCallback.onTitleClick();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decides whether showContentView builds a HeadMenuHelper and calls setupHeadMenuButtons.
     */
    protected abstract boolean hasHeadMenu();

    protected abstract void setupHeadMenuButtons();
}
