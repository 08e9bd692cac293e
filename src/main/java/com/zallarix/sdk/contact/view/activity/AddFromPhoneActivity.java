/*
 * Lets the user pick contacts from the device address book and import them as cards. Loader 0, a
 * CursorLoader built from ContactQuery, is restarted by startSearch when the contacts permission
 * is granted and on every change of the search text. Its cursor goes into SystemContactAdapter,
 * and the empty view is toggled to match. Selection callbacks from the adapter keep selectedCount,
 * which is shown in the title of the first toolbar menu item. Import passes the selected ids to
 * ContactAsyncApi and gives every result a display name; a single contact then opens
 * ScanAddClientActivity, while any other count is saved together and refresh and finish actions
 * are broadcast.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.api.ContactAsyncApi;
import com.zallarix.sdk.contact.base.BaseTitleActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.db.ContactQuery;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.NameInfo;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.view.adapter.SystemContactAdapter;

import org.xutils.common.Callback;

import java.util.List;

/**
 * 从本地通讯录选择联系人
 */
public class AddFromPhoneActivity extends BaseTitleActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    // 系统通讯录联系人列表控件
    protected ListView contactListView;
    // 系统通讯录列表适配器
    protected SystemContactAdapter contactAdapter;
    // 搜索按钮
    private LinearLayout searchPreLayout;
    // 搜索栏
    private LinearLayout searchLayout;
    // 搜索的关键词
    private EditText searchKeyEdit;
    // 清空按钮
    private ImageView searchEmptyImage;

    /**
     * Shown when the loaded cursor is null, closed or empty, and hidden otherwise (see
     * updateContacts).
     */
    private TextView emptyView;

    /**
     * The raw LoaderCallbacks type hands data over as Object; the only loader created is the
     * CursorLoader from onCreateLoader, so the cast to Cursor holds.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        updateContacts(loader, cursor);
    }

    /**
     * initViews must run first, because setupAdapter and bindListeners use the view fields it
     * fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(ContactResources.LayoutRes.sdk_contact_layout_activity_add_from_phone);
        initViews();
        setupAdapter();
        bindListeners();
        // Registered for the same action that importSelectedContacts broadcasts after a successful
        // batch save, and unregistered in onDestroy.
        finishReceiver = new FinishReceiver();
        BroadcastUtils.registerReceiverForAction(this, finishReceiver, "ACTION_FINISH_ACTIVITY");
    }

    private void initViews() {
        contactListView = (ListView) findViewById(ContactResources.IdRes.lv_label);
        searchPreLayout = (LinearLayout) findViewById(ContactResources.IdRes.add_from_phone_search_pre);
        searchLayout = (LinearLayout) findViewById(ContactResources.IdRes.add_from_phone_search);
        searchKeyEdit = (EditText) findViewById(ContactResources.IdRes.add_from_phone_search_key);
        searchEmptyImage = (ImageView) findViewById(ContactResources.IdRes.add_from_phone_search_empty);
        emptyView = (TextView) findViewById(ContactResources.IdRes.empty_view);
    }

    private void setupAdapter() {
        toolbar.setTitle("选择联系人");
        // The adapter starts with no cursor; one arrives later through changeCursor when loader 0
        // delivers.
        contactAdapter = new SystemContactAdapter(this, null);
        contactAdapter.setSelectionListener(new SystemContactAdapter.SelectionListener() {
            @Override
            public void onSelected() {
                // Each select adds one and each deselect subtracts one; for example, selecting two
                // and deselecting one gives 1 and the title "导入(1)".
                selectedCount++;
                if (selectedCount > 0) {
                    toolbar.getMenu().getItem(0).setTitle("导入(" + selectedCount + ")");
                }
            }

            @Override
            public void onDeselected() {
                selectedCount--;
                // At zero or below, the count is dropped from the title and only "导入" is shown.
                if (selectedCount <= 0) {
                    toolbar.getMenu().getItem(0).setTitle("导入");
                } else {
                    toolbar.getMenu().getItem(0).setTitle("导入(" + selectedCount + ")");
                }
            }
        });
        contactListView.setAdapter(contactAdapter);

        // Nothing is loaded until the permission is granted; null args mean no search key, so the
        // full list is loaded, sorted by the sort key column. If the permission is denied, a toast
        // is shown and the list keeps its null cursor.
        PermissionHelper.requestContactsPermission(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                // 获得权限后加载通讯录联系人
                startSearch(null);
            }

            @Override
            public void onDenied() {
                Toast.makeText(getBaseContext(), ContactResources.StringRes2.sdk_contact_contact_permission_info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindListeners() {
        // 列表项点击交给适配器处理
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contactAdapter.toggleItem(view, position);
            }
        });

        // 触摸列表项时,隐藏软键盘
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // reports item clicks after the keyboard is hidden.
                return false;
            }
        });

        // 设置搜索按钮被点击的监听
        searchPreLayout.setOnClickListener(this);

        // 设置清空按钮被点击的监听
        searchEmptyImage.setOnClickListener(this);

        // 搜索关键词修改事件监听
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts loader 0 with the trimmed text. An all-space entry trims to
                // empty, which onCreateLoader treats as no search, so the full sorted list comes
                // back.
                String searchKey = s.toString().trim();
                Bundle bundle = new Bundle();
                bundle.putString("search", searchKey);
                startSearch(bundle);
            }
        };
        searchKeyEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is detached, changeCursor(null) releases its current cursor, and loader 0 is
        // destroyed so that no late onLoadFinished reaches the torn-down views.
        contactListView.setOnItemClickListener(null);
        contactListView.setAdapter(null);
        contactAdapter.changeCursor(null);
        getSupportLoaderManager().destroyLoader(0);
        BroadcastUtils.unregisterReceiver(this, finishReceiver);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(ContactResources.MenuRes.sdk_contact_menu_add, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int itemId = item.getItemId();
        // Only the import item is handled here; any other item goes to the base class.
        if (itemId == ContactResources.IdRes.menu_phone_add) {
            importSelectedContacts();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private void importSelectedContacts() {
        List<Long> ids = contactAdapter.getSelectedIds();
        // A null list from the adapter stops the import with a prompt to select contacts; a
        // non-null list, even an empty one, goes on to the async fetch.
        if (ids == null) {
            Toast.makeText(this, ContactResources.StringRes2.sdk_contact_system_contact_select_info, Toast.LENGTH_SHORT).show();
            return;
        }
        ContactAsyncApi.getContactsByIdsAsync(this, ids, new Callback.CommonCallback<List<ContactInfo>>() {
            @Override
            public void onSuccess(List<ContactInfo> result) {
                // Each callback checks isFinishing so that no toast or navigation happens after
                // the screen has started closing.
                if (isFinishing()) return;
                // This guarantees a non-empty display name: a missing NameInfo is replaced by a
                // new one, and an empty name is overwritten, both with the default-name string.
                for (ContactInfo contact : result) {
                    if (contact.getNameInfo() == null) {
                        NameInfo nameInfo = new NameInfo();
                        nameInfo.setDisplayName(getString(ContactResources.StringRes2.sdk_contact_system_contact_default_name_info));
                        contact.setNameInfo(nameInfo);
                    } else {
                        if (TextUtils.isEmpty(contact.getNameInfo().getDisplayName())) {
                            contact.getNameInfo().setDisplayName(getString(ContactResources.StringRes2.sdk_contact_system_contact_default_name_info));
                        }
                    }
                }
                // Exactly one contact goes to ScanAddClientActivity with mode 3, and this screen
                // closes. Zero or two or more contacts are saved here in one batch.
                if (result.size() == 1) {
                    ScanAddClientActivity.start(AddFromPhoneActivity.this, 3, result.get(0));
                    AddFromPhoneActivity.this.finish();
                } else {
                    ContactAsyncApi.saveContactsAsync(getBaseContext(), result,
                            new Callback.CommonCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    if (isFinishing()) return;
                                    // On true, the refresh broadcast lets contact lists reload.
                                    // The finish broadcast closes every screen listening for it,
                                    // this one included through its own receiver.
                                    if (result) {
                                        Toast.makeText(getBaseContext(), ContactResources.StringRes2.sdk_contact_system_contact_save_success_info, Toast.LENGTH_LONG).show();
                                        // 名片保存成功后,发送广播,用于联系人列表自动刷新
                                        BroadcastUtils.sendBroadcast(AddFromPhoneActivity.this, "ACTION_REFRESH_CONTACT_LIST");
                                        // 通知相关界面关闭
                                        BroadcastUtils.sendBroadcast(getApplicationContext(), "ACTION_FINISH_ACTIVITY");
                                        AddFromPhoneActivity.this.finish();
                                    } else {
                                        Toast.makeText(getBaseContext(), ContactResources.StringRes2.sdk_contact_system_contact_save_failed_info, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    if (isFinishing()) return;
                                    Toast.makeText(getBaseContext(), ContactResources.StringRes2.sdk_contact_system_contact_save_failed_info, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isFinishing()) return;
                Toast.makeText(getBaseContext(), ContactResources.StringRes2.sdk_contact_system_contact_save_failed_info, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Tapping the search placeholder swaps it for the search bar, focuses the key field and
        // toggles the soft keyboard.
        if (id == ContactResources.IdRes.add_from_phone_search_pre) {
            searchPreLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchKeyEdit.setFocusable(true);
            searchKeyEdit.setFocusableInTouchMode(true);
            searchKeyEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) searchKeyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (id == ContactResources.IdRes.add_from_phone_search_empty) {
            // Clearing the text fires afterTextChanged with an empty key, which reloads the full
            // list; the clear icon is then hidden.
            searchKeyEdit.setText("");
            searchEmptyImage.setVisibility(View.GONE);
        }
    }


    private void startSearch(Bundle args) {
        // restartLoader drops the current loader 0 and builds a new one from args through
        // onCreateLoader, so only the latest search key produces results.
        getSupportLoaderManager().restartLoader(0, args, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        String searchKey = null;
        if (args != null) {
            searchKey = args.getString("search");
        }
        // Results are sorted by the sort key only when there is no search; a search keeps the
        // order the provider returns. The key, possibly null, is passed to buildContactFilterUri
        // either way.
        boolean isSearch = !TextUtils.isEmpty(searchKey);
        String sortOrder = null;
        if (!isSearch) {
            sortOrder = ContactQuery.getSortKeyColumn();
        }
        Uri contentUri = ContactQuery.buildContactFilterUri(searchKey);

        CursorLoader cursorLoader = new CursorLoader(this, contentUri, ContactQuery.projection, null, null, sortOrder);
        // The throttle limits how often content changes in the provider redeliver a new cursor to
        // at most one every 300 ms.
        cursorLoader.setUpdateThrottle(300L);

        return cursorLoader;
    }


    public void updateContacts(Loader loader, Cursor cursor) {
        // The new cursor is swapped in before the check, so the empty view always reflects what
        // the adapter now holds.
        contactAdapter.changeCursor(cursor);
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter's cursor so it keeps no reference to a cursor the loader is about to
        // release.
        contactAdapter.changeCursor(null);
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AddFromPhoneActivity.this.finish();
        }
    }

    // 已选联系人数量
    private final int initialSelectedCount = 0;
    /**
     * Changed only by the adapter's selection listener and used to build the import menu title.
     */
    private int selectedCount = 0;
    private FinishReceiver finishReceiver;
}
