/*
 * The main screen hosts MainView under a search toolbar and selects the page given in the "PAGE"
 * extra. One second after creation it offers to uninstall an app installed under a fixed package
 * name. Pause hides the floating element and resume shows it again. Resume sends the view's topic
 * setting for the talk page, and stop sends it as false. Back moves the whole task to the
 * background. The menu key asks to exit; confirming clears background login and sends a file
 * progress message and an exit request.
 */
package com.norraVik.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PackageUtil;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.view.MainView;
import com.norraVik.widget.ModelDialog;
import com.norraVik.widget.list.JsPageListener;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;

import java.util.List;

public class MainActivity extends BaseActivityWithSearchToolbar {
    private MainView mainView = null;
    private ModelDialog oldVersionDialog = null;
    /**
     * Set only when onBasePause hid the floating element, so onResume shows it again only in that
     * case.
     */
    private boolean floatingHiddenOnPause = false;

    /**
     * 显示主界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(MainActivity.class);
        super.onCreate(savedInstanceState);
        this.mainView = MainView.newInstance(this);
        this.attachView(this.mainView);

        this.setActionBarEnabled(false);
        this.setSearchHint(R.string.search_friend_norgroup_cogroup_disgroup);

        this.setSecondTitleRes(R.string.main_view_talk);

        this.postDelayedOnView(new Runnable() {

            @Override
            public void run() {
                checkOldVersion();
            }

        }, 1000L);

        this.setMenuKeyFlag();
        // -1 means no page was requested; any other value is handed to the view's onValue.
        int pageIndex = getIntent().getIntExtra("PAGE", -1);
        if (pageIndex != -1) {
            this.mainView.onValue(pageIndex);
        }

        getMainApp().setLastActivityName(MainActivity.class.getName());
        getMainApp().checkSwitchSecurityCodeView(this.getActivityClassName(), true, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info("MainActivity : onNewIntent");
        // When the new intent carries extras, both it and the tracked top intent have their extras
        // cleared before the intent is stored. Later reads of either then see no extras.
        if (intent.getExtras() != null) {
            Intent lastIntent = this.getMainApp().getActivityTracker().getTopIntent();
            if (lastIntent != null) {
                lastIntent.replaceExtras((Bundle) null);
            }
            intent.replaceExtras((Bundle) null);
        }
        this.setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApp mainapp = getMainApp();
        if (floatingHiddenOnPause) {
            floatingHiddenOnPause = false;
            mainView.setFloatingShown(true);
        }
        // Sends whether the talk page is selected; onBaseStop sends false instead.
        mainView.sendTopicSetting(mainView.isTalkPageSelected());
        mainapp.getPendingState(this);

        // A search still open when the screen went away is closed on return.
        if (this.isSearchMode()) {
            this.exitSearch();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The tracker's current name is cleared on each restart.
        getMainApp().getActivityTracker().setCurrentName("");
    }

    @Override
    public void finish() {
        // The uninstall dialog is dismissed before the activity finishes.
        this.dismissUninstallDialog();
        super.finish();
    }

    @Override
    public void backAndRelease() {
        this.forceGoBackground();
    }

    @Override
    protected boolean onMenuKey() {
        // Confirming runs exitApp. Both buttons return true from their listeners.
        new CommonDialogBuilder(this).setGravity(2).setMessageRes(R.string.exit_cc).setTitleRes(R.string.logout_to_receive_push_msg)
                .setConfirmButton(R.string.exit, new CommonDialog.OnButtonClickListener() {

                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        exitApp();
                        return true;
                    }
                }).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {

            @Override
            public boolean onButtonClick(CommonDialog dialog) {
                return true;
            }
        }).show();

        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onBasePause() {
        // mainView is set in onCreate before any pause can happen.
        if (mainView.isFloatingShown()) {
            mainView.setFloatingShown(false);
            floatingHiddenOnPause = true;
        }
    }

    @Override
    protected void onBaseStop() {
        if (mainView == null) {
            Logger2.error("MainActivity, onBaseStop, mainView is null.");
        } else {
            mainView.sendTopicSetting(false);
        }

    }

    private void checkOldVersion() {
        // 旧版已安装时提示卸载
        if (PackageUtil.isAppInstalled(this, "com.duoyicc")) {
            this.resetSearch();
        }
    } // end checkOldVersion()

    /**
     * Returns the view's current page, or -1 when no view exists.
     */
    public int registerMessageHandlers() {
        int onResumePageIndex = 0;

        if (this.mainView == null) {
            onResumePageIndex = -1;
        } else {
            onResumePageIndex = this.mainView.getCurrentPage();
        }

        return onResumePageIndex;
    }

    private void resetSearch() {
        Logger2.debug("旧版存在 卸载dialog");
        oldVersionDialog = new ModelDialog(this,
                getStringRes(R.string.metion), getStringRes(R.string.metion_uninstall_old_version),
                getStringRes(R.string.uninstall), getStringRes(R.string.cancel),
                new JsPageListener() {

                    @Override
                    public void onLoadStart() {
                        // Starts the system uninstall flow for the same package that
                        // checkOldVersion looked for.
                        Uri packageUri = Uri.parse("package:com.duoyicc");
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        MainActivity.this.startActivity(uninstallIntent);
                    }

                    @Override
                    public void onLoadEnd() {
                    }
                });
        // If showing the dialog fails, the error is printed and the field cleared, so
        // dismissUninstallDialog has nothing to dismiss.
        try {
            oldVersionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            oldVersionDialog = null;
        }

    }

    private void dismissUninstallDialog() {
        if (oldVersionDialog != null) {
            oldVersionDialog.dismiss();
        }
    }

    /**
     * Background login is switched off and saved first, then a file progress message with
     * sub-command 4 is sent, and finally the exit request.
     */
    private void exitApp() {
        HistoryLoginUser historyUser = getMainApp().getHistoryUserData();
        if (historyUser != null) {
            historyUser.setNeedBGLogin(false);
            getMainApp().saveHistoryLoginUserData();
        }
        FileProgressMessage pm = FileProgressMessage.createWithSubCmd(4);
        this.sendMessage(pm);
        this.sendExitRequest();

        Logger2.info("PhysicalMenu, 触发菜单键退出");
    }

    public MainView getMainView() {
        return this.mainView;
    }

    public void setMainViewState(boolean show, boolean isAnimating) {
        if (this.mainView != null) {
            this.mainView.showTipDialog(show, isAnimating);
        }
    }

    /**
     * 把整个app挂在后台
     */
    private void forceGoBackground() {
        // As task root, only this activity's moveToBackground runs. Otherwise the tracker's
        // activity for the running task's top class is moved to the background. Any exception in
        // that lookup is swallowed, and moveTaskToBack(true) still runs from the finally block.
        if (this.isTaskRoot()) {
            this.moveToBackground();
        } else {
            try {
                ActivityManager am = (ActivityManager) this.getMainApp().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                if (taskList != null) {
                    String topClassName = taskList.get(0).topActivity.getClassName();
                    BaseActivity top = this.getMainApp().getActivityTracker().getActivity(topClassName);
                    Logger2.info("MainActivity, forceGoBackground, topClass=" + topClassName + ", class=" + top);

                    if (top != null) {
                        top.moveToBackground();
                    }
                }

            } catch (Exception e) {
                return;
            } finally {
                this.moveTaskToBack(true);
            }
        }
    } // end forceGoBackground()

    @Override
    public void initContent() {
        // Items 0 and 2 get the search and menu icons and are enabled.
        optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setMenuItem(2, true, R.drawable.btn_menu);
        optionsMenuHelper.setItemEnabled(0, true);
        optionsMenuHelper.setItemEnabled(2, true);

    }


}
