/*
 * Base screen for the SDK's activities. It keeps one shared `dialog` slot: each show method
 * dismisses whatever that slot holds before building a new progress, list or alert dialog, so at
 * most one of them is tracked at a time. onCreate takes a database reference, registers a home-key
 * receiver and pushes the activity onto the ContactSDK stack. onDestroy undoes these steps in
 * reverse. Permission results go to callbacks stored by request code; each callback is registered
 * before the request and dropped after its first result.
 */
package com.zallarix.sdk.contact.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources.AnimRes;
import com.zallarix.sdk.contact.ContactResources.DimenRes;
import com.zallarix.sdk.contact.ContactResources.DrawableResources;
import com.zallarix.sdk.contact.ContactResources.IdRes;
import com.zallarix.sdk.contact.ContactResources.LayoutRes;
import com.zallarix.sdk.contact.ContactSDK;
import com.zallarix.sdk.contact.db.ContactsDbManager;
import com.zallarix.sdk.contact.util.HomeEventReceiver;
import com.zallarix.sdk.contact.view.activity.MyCustomerActivity;
import com.zallarix.sdk.contact.view.widget.ListDialog;

import java.util.HashMap;

/**
 * 基类-上下文
 */
public class BaseActivity extends LogActivity {

    /**
     * Created in onCreate and unregistered in onDestroy, so it lives from creation to destruction
     * of the activity.
     */
    private HomeEventReceiver homeReceiver;
    /**
     * 对话框
     */
    protected Dialog dialog = null;

    /**
     * True only between onResume and onPause, so subclasses can check whether the activity is in
     * the foreground.
     */
    protected boolean resumed = false;

    /**
     * Keyed by permission request code. Registering the same code twice replaces the earlier
     * callback.
     */
    private HashMap<Integer, PermissionCallback> permissionCallbacks = new HashMap<Integer, PermissionCallback>();

    /**
     * 显示进度条
     *
     * @param message 提示文本
     */
    public void showProgressDialog(String message) {
        // No window is shown on an activity that is finishing. Any earlier dialog in the shared
        // slot is dismissed before it is replaced.
        if (!isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = ProgressDialog.show(this, null, message);
            // The back key can cancel the progress dialog, but touching outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 显示列表对话框
     *
     * @param title             标签
     * @param content           内容
     * @param onItemClickListener Item点击回调
     */
    public void showListDialog(String title, String[] content, AdapterView.OnItemClickListener onItemClickListener, boolean isBottom) {
        if (!isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The title is passed to ListDialog. Item views get the middle-item selector drawable
            // as their bottom padding resource.
            dialog = new ListDialog(this, title);
            ((ListDialog) dialog).setItems(content);
            ((ListDialog) dialog).setOnItemClickListener(onItemClickListener);
            ((ListDialog) dialog).setBottomPadding(DrawableResources.sdk_contact_drawable_bg_selector_middle_dialog2_itemview);
            // When isBottom is false, the dialog keeps ListDialog's default gravity.
            if (isBottom) {
                ((ListDialog) dialog).setGravity(Gravity.BOTTOM);
            }
            dialog.show();
        }
    }

    /**
     * 在窗口底部显示
     * @param content             列表项
     * @param onItemClickListener Item点击回调
     */
    public void showBottomListDialog(String[] content, AdapterView.OnItemClickListener onItemClickListener) {
        if (!isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Same as showListDialog with a null title and isBottom set to true.
            dialog = new ListDialog(this, null);
            ((ListDialog) dialog).setItems(content);
            ((ListDialog) dialog).setOnItemClickListener(onItemClickListener);
            ((ListDialog) dialog).setGravity(Gravity.BOTTOM);
            ((ListDialog) dialog).setBottomPadding(DrawableResources.sdk_contact_drawable_bg_selector_middle_dialog2_itemview);
            dialog.show();
        }
    }

    /**
     * 显示提示对话框
     *
     * @param title         标签
     * @param content       内容
     * @param leftText      左边按钮文本
     * @param leftListener  左边按钮点击回调
     * @param rightText     右边按钮文本
     * @param rightListener 右边按钮点击回调
     */
    public void showAlertDialog(String title, String content,
                                String leftText, final DialogInterface.OnClickListener leftListener,
                                String rightText, final DialogInterface.OnClickListener rightListener) {
        if (!isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // A plain Dialog with no title bar. The empty BitmapDrawable replaces the default
            // window background, so only the inflated layout's own background is drawn.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

            View dialogView = LayoutInflater.from(this).inflate(LayoutRes.sdk_contact_layout_dialog_alert, null);
            // The width is fixed by a dimension resource and the height wraps the content.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(DimenRes.sdk_contact_alert_dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(dialogView, linearLayoutParams);
            TextView dialogTitle = (TextView) dialogView.findViewById(IdRes.dialog_title);
            TextView dialogContent = (TextView) dialogView.findViewById(IdRes.dialog_content);
            TextView leftButton = (TextView) dialogView.findViewById(IdRes.dialog_left_btn);
            TextView rightButton = (TextView) dialogView.findViewById(IdRes.dialog_right_btn);
            View buttonLine = dialogView.findViewById(IdRes.dialog_btn_line);

            // A null or empty title hides the title view. The content text is handled the same way
            // below.
            if (TextUtils.isEmpty(title)){
                dialogTitle.setVisibility(View.GONE);
            }else {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            }

            if (TextUtils.isEmpty(content)){
                dialogContent.setVisibility(View.GONE);
            }else {
                dialogContent.setVisibility(View.VISIBLE);
                dialogContent.setText(content);
            }

            // Captures the dialog built here, so the click handler dismisses this instance. The
            // listeners, however, receive the current value of the `dialog` field, with which = 0
            // for either button.
            final Dialog alertDialog = dialog;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == IdRes.dialog_left_btn) {
                        if (leftListener != null) {
                            leftListener.onClick(dialog, 0);
                        }
                    } else if (id == IdRes.dialog_right_btn) {
                        if (rightListener != null) {
                            rightListener.onClick(dialog, 0);
                        }
                    }
                    // Either button always dismisses the dialog, even when its listener is null.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            };

            leftButton.setOnClickListener(onClickListener);
            rightButton.setOnClickListener(onClickListener);
            // The divider is hidden whenever either button is missing. This method never makes it
            // visible, so it shows only if the layout shows it and both texts are non-empty.
            if (TextUtils.isEmpty(leftText)) {
                leftButton.setVisibility(View.GONE);
                buttonLine.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(leftText);
            }

            if (TextUtils.isEmpty(rightText)) {
                rightButton.setVisibility(View.GONE);
                buttonLine.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(rightText);
            }
            dialog.show();
        }
    }

    /**
     * 隐藏对话框
     */
    public void dismissDialog() {
        // Clearing the field means getDialog returns null afterwards, and the next show call has
        // nothing to dismiss.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 获取当前Dialog
     *
     * @return Dialog
     */
    public Dialog getDialog() {
        // The dialog returned may already be closed by a button or a cancel, because only
        // dismissDialog resets the field.
        return dialog;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order of setup: take the database reference, register for home-key events, then push
        // onto the SDK's activity stack.
        super.onCreate(savedInstanceState);
        //保持数据库引用
        retainSdkReference();
        //注册Home事件
        registerHomeReceiver();
        ContactSDK.getInstance().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before teardown so that no window stays attached to a destroyed
        // activity. The remaining steps reverse onCreate before super.onDestroy runs.
        dismissDialog();
        //释放数据库引用
        releaseSdkReference();
        //反注册Home事件
        unregisterHomeReceiver();
        ContactSDK.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The toolbar's up arrow behaves like the back key. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch slides the new screen in from the right while the current one stays in
        // place. finish uses the opposite pair of animations.
        super.startActivity(intent);
        overridePendingTransition(AnimRes.sdk_contact_anim_right_in, AnimRes.sdk_contact_anim_slide_remain);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(AnimRes.sdk_contact_anim_right_in, AnimRes.sdk_contact_anim_slide_remain);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimRes.sdk_contact_anim_slide_remain, AnimRes.sdk_contact_anim_left_out);
    }

    /**
     * Call this with the same code before requesting the permission, so the result can be routed
     * here.
     */
    public void registerPermissionCallback(int requestCode, PermissionCallback callback) {
        permissionCallbacks.put(Integer.valueOf(requestCode), callback);
    }

    public void removePermissionCallback(int requestCode) {
        permissionCallbacks.remove(Integer.valueOf(requestCode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes with no registered callback fall through to the default handling.
        final PermissionCallback permissionCallback = permissionCallbacks.get(requestCode);
        if(permissionCallback == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // 请求被中断时结果为空，按拒绝处理
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked. For example, grantResults {GRANTED, DENIED}
                // counts as granted. Exceptions thrown by onGranted are caught and printed, but
                // onDenied is not wrapped.
                try {
                    permissionCallback.onGranted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                permissionCallback.onDenied();
            }
            // The callback is removed after either outcome, so each registration fires at most
            // once.
            removePermissionCallback(requestCode);
        }
    }

    public void retainSdkReference() {
        // Paired with releaseSdkReference through onCreate and onDestroy. Any extra public call
        // needs its own matching release.
        ContactsDbManager.getInstance(this).acquireReference();
    }

    public void releaseSdkReference() {
        ContactsDbManager.getInstance(this).releaseReference();
    }

    /**
     * 隐藏键盘
     */
    protected void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            // Focus is cleared and the keyboard hidden only when the input method is active for
            // the focused view. With no focused view, nothing happens.
            if (inputMethodManager.isActive(view)) {
                //隐藏输入键盘
                view.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void registerHomeReceiver() {
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast that HomeEventReceiver filters for home-key
        // presses. On a press, an Intent for MyCustomerActivity is stored in ContactSDK through
        // setSaveIntent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeReceiver = new HomeEventReceiver(new HomeEventReceiver.OnHomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                Intent intent = new Intent(BaseActivity.this, MyCustomerActivity.class);
                ContactSDK.getInstance().setSaveIntent(intent);
            }
        });
        registerReceiver(homeReceiver, filter);
    }

    private void unregisterHomeReceiver() {
        // Balances the registration made in onCreate.
        unregisterReceiver(homeReceiver);
    }
}
