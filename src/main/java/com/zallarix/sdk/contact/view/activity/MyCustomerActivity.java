/*
 * Shows the current account's contacts in a RecyclerView with sticky headers, fed by a cursor
 * loader and kept in step with a remote sync. Broadcasts and onNewIntent set loadMode, and
 * syncData reads it to decide between reloading the local cursor only or also starting
 * CardSyncApi. syncCallback reloads again only when the sync reports new data. reloadData restarts
 * the loader whose id equals sortMode, and onLoadFinished passes the cursor to the adapter and
 * updates the empty view. A tap opens the contact's details, and a long press fetches the contact
 * and opens a share/call menu.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.ContactSDK;
import com.zallarix.sdk.contact.api.CardSyncApi;
import com.zallarix.sdk.contact.api.ContactAsyncApi;
import com.zallarix.sdk.contact.base.BaseTitleActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.db.ContactsDbManager;
import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;
import com.zallarix.sdk.contact.task.CustomLoader;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.util.ContactShareHelper;
import com.zallarix.sdk.contact.util.ItemClickSupport;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.util.PrefsUtil;
import com.zallarix.sdk.contact.util.SdkLog;
import com.zallarix.sdk.contact.view.adapter.ContactRecyclerAdapter;
import com.zallarix.sdk.contact.view.adapter.header.StickyHeaderDecoration;
import com.zallarix.sdk.contact.view.widget.ListDialog;
import com.zallarix.sdk.contact.view.widget.indexrecyclerview.widget.DividerDecoration;
import com.zallarix.sdk.contact.view.widget.indexrecyclerview.widget.SideBar;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class MyCustomerActivity extends BaseTitleActivity implements LoaderManager.LoaderCallbacks {

    private static final String LOG_TAG = MyCustomerActivity.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private SideBar sideBar;
    private TextView dialogText;
    private RecyclerView recyclerView;
    private TextView sortTypeText;
    private View noContactTip;
    private ContactRecyclerAdapter adapter;
    /**
     * Set when a pull-to-refresh starts a sync and cleared in syncCallback.onFinished, so repeated
     * pulls cannot start a second sync while one is still running.
     */
    private boolean refreshing = false;
    //0.按名称排序 1.按时间排序
    private int sortMode = 0;
    //0.不加载 1.读取本地 2.读取本地并同步
    private int loadMode = 2;
    /**
     * Re-read from the per-account is_first_load preference in syncData; while true, the next
     * syncCallback.onFinished dismisses the progress dialog that syncData opened.
     */
    private boolean firstLoad = true;
    private View sideBarParent;
    /**
     * One callback instance serves both pull-to-refresh and syncData, so its resultCode field is
     * shared state between successive syncs.
     */
    private Callback.CommonCallback<Integer> syncCallback = new Callback.CommonCallback<Integer>() {

        // onSuccess sets this and onFinished resets it, so onFinished tells success from failure by its sign.
        int resultCode = -1;//-1.失败 0.没数据更新 1.数据更新

        @Override
        public void onSuccess(Integer code) {
            resultCode = code;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // resultCode stays at -1 here, so onFinished shows the failure toast.
            ex.printStackTrace();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // The dialog is dismissed only once; later syncs leave dialogs alone.
            if (firstLoad) {
                firstLoad = false;
                dismissDialog();
            }

            //仅成功才处理数据
            if (resultCode >= 0) {
                // Any non-negative code, including 0 (no new data), marks the account as synced,
                // so later syncData calls skip the progress dialog.
                PrefsUtil.putHashedBoolean(Account.getCurrentAccountId(), "is_first_load", false);
                if (resultCode == 1) {
                    //只有同步到数据时才更新
                    reloadData();
                }
            }

            // The spinner is stopped only if it is showing; a sync started by syncData never set
            // it.
            if (refreshLayout.isRefreshing()) {
                refreshing = false;
                refreshLayout.setRefreshing(false);
            }

            if (resultCode < 0) {
                Toast.makeText(getBaseContext(), ContactResources.StringRes2.sdk_contact_failed_refresh_info, Toast.LENGTH_SHORT).show();
            }
            // Reset so that the next sync counts as failed unless its own onSuccess runs.
            resultCode = -1;

        }
    };
    private BroadcastReceiver contactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SdkLog.logDebug(LOG_TAG, "action：" + intent.getAction());
            // A contact-list refresh or login broadcast asks for a local reload plus a sync, and a
            // local refresh asks for a reload only. Other actions leave loadMode unchanged.
            if ("ACTION_REFRESH_CONTACT_LIST".equals(intent.getAction())
                    || "ACTION_IMS_LOGIN".equals(intent.getAction())) {
                loadMode = 2;
            } else if ("ACTION_REFRESH_LOCAL_CONTACT_LIST".equals(intent.getAction())) {
                loadMode = 1;
            }
            // When resumed is false, the new loadMode is kept and onResume runs syncData because
            // loadMode is above zero.
            if (resumed) {
                syncData();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(ContactResources.LayoutRes.sdk_contact_layout_activity_my_customer);

        initViews();
        initList();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Click support and the adapter are detached first. Then both loaders are destroyed (ids 0
        // and 1, one per sortMode), the database manager is closed and the receiver registered in
        // initList is unregistered.
        ItemClickSupport.remove(recyclerView);
        recyclerView.setAdapter(null);
        adapter.changeCursor(null);

        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().destroyLoader(1);
        ContactsDbManager.getInstance(this).close();
        BroadcastUtils.unregisterReceiver(this, contactReceiver);
    }

    private void initViews() {
        toolbar.setTitle("名片夹");
        refreshLayout = (SwipeRefreshLayout) findViewById(ContactResources.IdRes.swipe_layout);
        sideBar = (SideBar) findViewById(ContactResources.IdRes.contact_sidebar);
        sideBarParent = findViewById(ContactResources.IdRes.contact_sidebar_parent);
        dialogText = (TextView) findViewById(ContactResources.IdRes.contact_dialog);
        recyclerView = (RecyclerView) findViewById(ContactResources.IdRes.contact_member);
        sortTypeText = (TextView) findViewById(ContactResources.IdRes.contact_sort_type);
        noContactTip = findViewById(ContactResources.IdRes.no_contact_tip);
        sideBar.setTextView(dialogText);

        sortTypeText.setVisibility(View.GONE);

        // Touches anywhere on the parent strip are forwarded to the sidebar and consumed, so the
        // whole strip works as the index bar.
        sideBarParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sideBar.dispatchTouchEvent(event);
                return true;
            }
        });
    }

    private void initList() {
        // The adapter starts with no cursor; showCursor supplies one when the loader finishes.
        adapter = new ContactRecyclerAdapter(this, null, sortMode);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final StickyHeaderDecoration headerAdapter = new StickyHeaderDecoration(adapter);
        recyclerView.addItemDecoration(headerAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(this));

        // Sticky headers are recomputed whenever the adapter reports a full data change, so they
        // match the new rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerAdapter.invalidateHeaders();
            }
        });

        refreshLayout.setColorSchemeColors(Color.BLUE);

        BroadcastUtils.registerReceiverForActions(this, contactReceiver,
                "ACTION_REFRESH_CONTACT_LIST", "ACTION_REFRESH_LOCAL_CONTACT_LIST", "ACTION_IMS_LOGIN");
        // checkAccount may call finish, but setup still runs to the end of this method.
        checkAccount();
        // Passing firstLoad true also hides the no-contact tip, so the empty message does not
        // appear before the first cursor arrives.
        updateEmptyState(true, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Android calls onResume after onNewIntent, so setting loadMode to 2 here makes that
        // resume run a local reload plus a sync.
        checkAccount();
        loadMode = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadMode starts at 2, so the first resume syncs. syncData then resets it to 0, so
        // returning from another screen does not reload unless a broadcast or onNewIntent set it
        // again.
        if (loadMode > 0) {
            syncData();
        }
    }

    private void checkAccount() {
        // A null or empty account id ends the screen, because loaders and sync are keyed by that
        // id.
        if (TextUtils.isEmpty(Account.getCurrentAccountId())) {
            Toast.makeText(this, ContactResources.StringRes2.sdk_contact_invalid_user_info, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void callPhone(String phone) {
        try {
            // ACTION_CALL needs the CALL_PHONE permission; if it is missing, the SecurityException
            // is caught and no call is placed.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        } catch (SecurityException e) {
        }
    }

    public void showContactMenu(final ContactInfo contactInfo) {
        final List<PhoneInfo> phoneInfos = contactInfo.getPhoneInfo();
        String title = contactInfo.getDisplayName();

        final List<String> items = new ArrayList<>();
        items.add("分享名片");
        // The menu is laid out as share at index 0, then one entry per phone, then cancel last.
        // With two phones the list has 4 items, and phones sit at 1 and 2.
        final int headerCount = items.size();
        for (PhoneInfo phoneInfo : phoneInfos) {
            items.add("拨打" + phoneInfo.getLabel() + ":" + phoneInfo.getNumber());
        }
        items.add("取消");

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Example with two phones: position 2 is neither 0 nor 3 (the last index), so it
                // is a call entry and maps to phoneInfos.get(2 - 1), the second phone.
                if (position == 0) {
                    //分享
                    ContactShareHelper.setCurrentContact(contactInfo);
                    ContactSDK.getInstance().startShareFromContact(MyCustomerActivity.this);
                } else if (position == items.size() - 1) {
                    //cancel
                } else {
                    //call phone
                    PermissionCallback permissionCallback = new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PhoneInfo phoneInfo = phoneInfos.get(position - headerCount);
                            callPhone(phoneInfo.getNumber());
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(getApplicationContext(), ContactResources.StringRes2.sdk_contact_phone_permission_info, Toast.LENGTH_SHORT).show();
                        }
                    };
                    // Dialing starts only in onGranted; a denial shows a toast instead.
                    PermissionHelper.requestCallPhonePermission(MyCustomerActivity.this, permissionCallback);
                }
            }
        };

        showListDialog(title, items.toArray(new String[items.size()]), itemClickListener, true);
    }

    private void initListeners() {

        sortTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1; the adapter mode is set before the reload so rows are
                // bound in the new mode.
                sortMode = sortMode == 0 ? 1 : 0;
                adapter.setMode(sortMode);

                // The loader id becomes the new sortMode, so each sort order has its own loader.
                reloadData();
                if (sortMode == 0) {
                    sortTypeText.setText("按名称排序");
                    sideBar.setVisibility(View.VISIBLE);
                } else {
                    sortTypeText.setText("按时间排序");
                    sideBar.setVisibility(View.GONE);
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForLetter(s);
                // getPositionForLetter gives -1 when no row starts with the letter. Otherwise the
                // row is scrolled to the very top with zero offset.
                if (position != -1) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }

        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!refreshing) {
                    refreshing = true;
                    CardSyncApi.syncContactsAsync(MyCustomerActivity.this, syncCallback);
                }
            }
        });

        ItemClickSupport itemClick = ItemClickSupport.from(recyclerView);
        itemClick.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // A negative position, such as -1 for a row with no adapter position, is ignored.
                if (position < 0) {
                    return;
                }
                long contactId = adapter.getContactId(position);
                Intent intent = new Intent(MyCustomerActivity.this, ContactDetailActivity.class);
                intent.putExtra("contact_id", contactId);
                startActivity(intent);
            }
        });
        itemClick.setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, final View itemView) {
                long contactId = adapter.getContactId(position);
                // The full contact is loaded asynchronously before the menu opens. A null result
                // shows a toast, and errors are ignored.
                ContactAsyncApi.getContactAsync(MyCustomerActivity.this, contactId, new Callback.CommonCallback<ContactInfo>() {
                    @Override
                    public void onSuccess(ContactInfo contactInfo) {
                        if (contactInfo != null) {
                            showContactMenu(contactInfo);
                            final View pressedView = itemView;
                            // The pressed row is tinted grey while the menu is open, and its
                            // original background is put back in the dismiss callback.
                            final Drawable background = itemView.getBackground();
                            itemView.setBackgroundDrawable(new ColorDrawable(0xffdddddd));
                            // If getDialog returns null, no dismiss callback is set and the grey
                            // tint stays on the row.
                            ListDialog dialog = (ListDialog) getDialog();
                            if (dialog != null) {
                                dialog.setDismissCallback(new ListDialog.DismissCallback() {
                                    @Override
                                    public void onDismiss() {
                                        pressedView.setBackgroundDrawable(background);
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), ContactResources.StringRes2.sdk_contact_get_contact_failed_info, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ContactResources.MenuRes.sdk_contact_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ContactResources.IdRes.title_add) {
            startActivity(new Intent(this, AddNewClientActivity.class));
        } else if (id == ContactResources.IdRes.title_search) {
            startActivity(new Intent(this, SearchActivity.class));
            // Passing 0 for both animations opens search with no transition.
            overridePendingTransition(0, 0);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void updateEmptyState(boolean empty, boolean firstLoad) {
        if (!empty) {
            // The letter sidebar is shown only in name order; time order hides it.
            if (sortMode == 0) {
                sideBar.setVisibility(View.VISIBLE);
            }
            noContactTip.setVisibility(View.GONE);
        } else {
            sideBar.setVisibility(View.GONE);
            sortTypeText.setVisibility(View.GONE);
            // firstLoad is true only in the call from initList, so the tip stays hidden until a
            // cursor has actually been loaded.
            if (firstLoad) {
                noContactTip.setVisibility(View.GONE);
            } else {
                noContactTip.setVisibility(View.VISIBLE);
            }

        }

    }

    private void syncData() {
        if (loadMode == 2) {
            // The preference defaults to true, so an account with no stored flag gets the progress
            // dialog.
            firstLoad = PrefsUtil.getHashedBoolean(Account.getCurrentAccountId(), "is_first_load", true);
            if (firstLoad) {
                //首次进入显示对话框
                showProgressDialog(getString(ContactResources.StringRes2.sdk_contact_sync_data_info));
            }
        }
        // The local cursor is reloaded before the sync starts, so cached rows appear without
        // waiting for the network.
        reloadData();

        if (loadMode == 2) {
            CardSyncApi.syncContactsAsync(this, syncCallback);
        }
        // Resetting to 0 stops later onResume calls from reloading until a broadcast or
        // onNewIntent sets loadMode again.
        loadMode = 0;
    }

    private void reloadData() {
        // restartLoader drops any earlier load for this id and starts a new one with the current
        // sortMode.
        getSupportLoaderManager().restartLoader(sortMode, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored; the sort order comes from sortMode at the time the loader is
        // created.
        String accountId = String.valueOf(Account.getCurrentAccountId());
        return new CustomLoader(this, accountId, sortMode);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        showCursor(loader, (Cursor) o);
    }

    public void showCursor(Loader loader, Cursor cursor) {
        adapter.setMode(sortMode);
        adapter.changeCursor(cursor);
        // A null cursor, a closed cursor or zero rows all count as empty, which hides the sidebar
        // and shows the no-contact tip.
        boolean empty = cursor == null || cursor.isClosed() || cursor.getCount() == 0;
        updateEmptyState(empty, false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter drops the cursor the loader is about to release.
        adapter.changeCursor(null);
    }

}
