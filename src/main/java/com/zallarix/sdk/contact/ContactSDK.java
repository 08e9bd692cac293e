/*
 * Acts as the process-wide entry point that host apps use to configure, start and query the
 * contact SDK. init requires a ContactSDKCallback, selects the server through ApiUrls, initializes
 * xUtils and the contacts database, then runs a background migration of legacy plugin files and
 * sets the volatile initialized flag when that task ends. setAccountInfo and the UI launchers run
 * background tasks that poll initialized, and for the launchers also Account.isAccountExist,
 * before acting; the launchers share one progress dialog and either start an activity or show a
 * toast when the task finishes. share(String) depends on a prior startShareFromContact call, which
 * stores the activity weakly, while getContactListInfo and share(Context, ...) write the given
 * credentials to Account and report through ContactSDKCallback2. The class also implements
 * ContactSDKCallback itself, forwarding each call to the host's callback when one is set.
 */
package com.zallarix.sdk.contact;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallarix.sdk.contact.api.ApiUrls;
import com.zallarix.sdk.contact.api.CardSyncApi;
import com.zallarix.sdk.contact.api.HttpException;
import com.zallarix.sdk.contact.db.ContactsDbManager;
import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.task.BackgroundTask;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.util.ContactShareHelper;
import com.zallarix.sdk.contact.util.FileUtils;
import com.zallarix.sdk.contact.util.RegexFileFilter;
import com.zallarix.sdk.contact.util.SdkLog;
import com.zallarix.sdk.contact.view.activity.CardScanActivity;
import com.zallarix.sdk.contact.view.activity.ContactDetailActivity;
import com.zallarix.sdk.contact.view.activity.MyCustomerActivity;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Contact SDK entry class for integration
 * <ul>
 * <li>Set {@link ContactSDKCallback}
 * <li>Set {@link ContactSDKLogCallback}
 * <li>{@link #getInstance() getInstance()}
 * <li>{@link #init(Application) init(Application)}
 * </ul>
 */
public class ContactSDK implements ContactSDKCallback {

    private static final String TAG = ContactSDK.class.getSimpleName();

    /**
     * Singleton slot. release() sets it to null, so the next getInstance() builds a fresh object
     * with no callbacks, RELEASE type and initialized false.
     */
    private static ContactSDK instance;

    /**
     * Read by init and setAppType, which both pass it to ApiUrls.setServerType, so a value set
     * before or after init reaches ApiUrls.
     */
    private int appType = RELEASE;

    /**
     * Source-retention marker for the app-type parameters; the three int constants below are the
     * values used with it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppType {}
    public static final int RELEASE = 1;
    public static final int DEBUG = 2;
    public static final int DEVELOP = 3;

    /**
     * Held only for getSaveIntent; no method in this class reads it otherwise.
     */
    private Intent saveIntent;

    /**
     * Must be non-null when init runs. It is the forwarding target of pushActivity, popActivity
     * and startShareFromContact, and release() clears it.
     */
    private ContactSDKCallback callback;
    private ContactSDKLogCallback logCallback;

    /**
     * Weak so the SDK does not keep the Application alive; release() and the toast in
     * share(String) read it and skip their work when it returns null.
     */
    private WeakReference<Application> applicationRef;

    /**
     * One dialog shared by every flow; showProgress dismisses the previous one before creating a
     * new one, so this class shows at most one at a time.
     */
    private ProgressDialog progressDialog;
    /**
     * Volatile because the init task's callback writes it while the polling loops in background
     * tasks read it on other threads.
     */
    private volatile boolean initialized = false;

    /**
     * Set by startShareFromContact, read by share(String) and cleared when that share finishes.
     */
    private WeakReference<Activity> activityRef;

    private ContactSDK() {
    }

    /**
     * Double-checked creation: only the first caller that finds the slot empty inside the lock
     * constructs the object, and later calls return that same instance until release().
     */
    public static ContactSDK getInstance() {
        if (null == instance) {
            synchronized (ContactSDK.class) {
                if (null == instance) {
                    instance = new ContactSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Set {@link ContactSDKCallback} to care about lifecycle
     *
     * @param callback contact sdk callback
     */
    public void setContactSDKCallback(ContactSDKCallback callback) {
        this.callback = callback;
    }

    /**
     * Set {@link ContactSDKLogCallback} to record something
     *
     * @param logCallback log callback
     */
    public void setContactSDKLogCallback(ContactSDKLogCallback logCallback) {
        this.logCallback = logCallback;
    }

    /**
     * Set contact sdk running type based on your application type.<br/>
     * Default is {@link #RELEASE release}
     *
     * @param type app type
     */
    public void setAppType(@AppType String type) {
        // Matching is exact and case-sensitive: "debug" gives DEBUG, "develop" gives DEVELOP, and
        // any other value, including null, "release" or "Debug", falls through to RELEASE.
        int iType = RELEASE;
        if (TextUtils.equals("debug", type)) {
            iType = DEBUG;
        } else if (TextUtils.equals("develop", type)) {
            iType = DEVELOP;
        }
        setAppType(iType);
    }

    public void setAppType(@AppType int type) {
        this.appType = type;
        // Pushes the type to ApiUrls at once, so a change made after init still switches the
        // server.
        ApiUrls.setServerType(appType);
    }

    /**
     * Get contact sdk running type
     *
     * @return app type
     */
    public int getAppType() {
        return appType;
    }

    /**
     * Method to initialize contact sdk. <br/>
     * Must set {@link ContactSDKCallback} before call this method,
     * or else throw {@link IllegalArgumentException}
     *
     * @param application application
     */
    public void init(final Application application) {
        // Precondition: without a callback nothing else in init runs.
        if (null == callback) {
            throw new IllegalArgumentException("Please set ContactSDKCallback before init.");
        }

        // Only a log callback set before init reaches SdkLog here; setContactSDKLogCallback alone
        // just stores the field.
        if (null != logCallback) {
            SdkLog.setLogCallback(logCallback);
        }

        // Applies the default or earlier-set type even when setAppType was never called.
        ApiUrls.setServerType(appType);

        // Sets up xUtils with the application; the x.task() calls here and in the other methods
        // run tasks through it.
        x.Ext.init(application);
        // Creates the database manager for this application early; the returned instance is not
        // kept.
        ContactsDbManager.getInstance(application);

        applicationRef = new WeakReference<>(application);

        // Migration runs in a BackgroundTask, so init returns before it ends; a Throwable thrown
        // by migrateLegacyData reaches onError below.
        BackgroundTask<Boolean> initTask = new BackgroundTask<Boolean>() {
            @Override
            protected Boolean doBackground() throws Throwable {
                migrateLegacyData(application);
                return true;
            }
        };

        initTask.setCallback(new Callback.CommonCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // initialized becomes true here after migration returns, and in onError after a
                // failed migration. On cancel it stays false.
                initialized = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed migration is logged and does not keep the SDK from working.
                SdkLog.logErrorWithThrowable(TAG, "init()", ex);
                initialized = true;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Nothing to do
            }

            @Override
            public void onFinished() {
                // Nothing to do
            }
        });

        // Once started, code that needs migration to be finished must wait on initialized instead
        // of on init's return.
        x.task().start(initTask);
    }

    /**
     * Set account info
     *
     * @param accountId account id
     * @param token     token
     */
    public void setAccountInfo(final String accountId, final String token) {
        // Returns immediately; the id, the token and the login broadcast are all applied later
        // inside the task.
        BackgroundTask<Boolean> broadcastTask = new BackgroundTask<Boolean>() {
            @Override
            protected Boolean doBackground() throws Throwable {
                // Blocks this background task until init's task has finished. Credentials and the
                // login broadcast therefore come only after migration has run. It polls
                // every 10 ms with no timeout.
                while (!initialized) {
                    SystemClock.sleep(10);
                }
                // The id is written before the token; isValidAccount is checked only after both
                // are set.
                Account.setCurrentAccountId(accountId);
                Account.setCurrentAccountToken(token);

                // If valid, send the IMS login broadcast
                if (Account.isValidAccount()) {
                    // The broadcast goes out only when Account.isValidAccount accepts the pair
                    // just stored.
                    BroadcastUtils.sendAppBroadcast("ACTION_IMS_LOGIN");
                }

                return true;
            }
        };

        x.task().start(broadcastTask);
    }

    /**
     * Clear account info<br/>
     * Call it on user logout
     */
    public void clearAccountInfo() {
        // Runs synchronously on the caller's thread, unlike setAccountInfo.
        Account.clear();
    }

    /**
     * Set the intent to show in contact sdk
     *
     * @param intent Optional parameter
     */
    public void setSaveIntent(Intent intent) {
        this.saveIntent = intent;
    }

    public Intent getSaveIntent() {
        return saveIntent;
    }

    /**
     * Release contact sdk resources
     */
    public void release() {
        // Dismisses any open dialog before the references it depends on are dropped.
        dismissProgress();

        // With the callback cleared, a later init on this object throws until a new callback is
        // set.
        setContactSDKCallback(null);

        // Clears the copy held by SdkLog as well as this object's field.
        SdkLog.setLogCallback(null);
        setContactSDKLogCallback(null);

        // The Application may already be collected; the database is then left untouched.
        Application application = applicationRef.get();
        if (application != null) {
            ContactsDbManager.getInstance(application).close();
        }

        // Drops the singleton so the next getInstance() starts from defaults.
        instance = null;
    }

    /**
     * Show the contact info UI
     *
     * @param activity activity to start contact info module
     */
    public void showContactList(final Activity activity) {
        // A null activity gets no dialog and no task.
        if (null == activity) {
            return;
        }

        final Intent listIntent = new Intent(activity, MyCustomerActivity.class);

        // The dialog stays up while the task below waits on init and the account.
        showProgress(activity, ContactResources.StringRes2.sdk_contact_loading_info);

        BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
            @Override
            protected Boolean doBackground() throws Throwable {
                // Waits until init finished and an account exists. The wait does not end if
                // neither ever happens.
                while (!initialized || !Account.isAccountExist()) {
                    SystemClock.sleep(10);
                }
                // Succeeds when the current account id is non-empty; the other launchers use
                // Account.isValidAccount instead.
                return TextUtils.isEmpty(Account.getCurrentAccountId()) ? false : true;
            }
        };

        task.setCallback(new Callback.CommonCallback<Boolean>() {
            // Starts false and only onSuccess changes it, so an error or cancellation ends in the
            // invalid-user toast in onFinished.
            boolean success = false;

            @Override
            public void onSuccess(Boolean result) {
                success = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error or cancellation alike, so the dialog is always
                // dismissed before the activity starts or the toast shows.
                dismissProgress();
                if (success) {
                    startActivityWithAnimation(activity, listIntent);
                } else {
                    Toast.makeText(activity, ContactResources.StringRes2.sdk_contact_invalid_user_info, Toast.LENGTH_SHORT).show();
                }
            }
        });

        x.task().start(task);

    }

    /**
     * Show the shared contact info
     *
     * @param activity  activity
     * @param contactId contact id
     */
    public void showSharedContactInfo(final Activity activity, long contactId) {
        if (null == activity) {
            return;
        }

        final Intent infoIntent = new Intent(activity, ContactDetailActivity.class);
        // Passes the mode value and the contact id to ContactDetailActivity under the keys it
        // reads.
        infoIntent.putExtra("startMode", 1);
        infoIntent.putExtra("customId", contactId);

        // The detail screen opens only after the shared init-and-login wait below succeeds.
        startAfterLoginCheck(activity, infoIntent);
    }

    /**
     * Start card-scan ui
     *
     * @param activity activity to start card scan page
     */
    public void startScanActivity(final Activity activity) {
        if (null == activity) {
            return;
        }

        final Intent scanIntent = new Intent(activity, CardScanActivity.class);

        // The scan screen is gated by the same init-and-login wait as the shared-contact screen.
        startAfterLoginCheck(activity, scanIntent);
    }

    /**
     * Shared by showSharedContactInfo and startScanActivity: show the dialog, wait in the
     * background for initialization and an existing account, then start the intent with animation
     * or show the invalid-user toast.
     */
    private void startAfterLoginCheck(final Activity activity, final Intent intent) {
        showProgress(activity, ContactResources.StringRes2.sdk_contact_loading_info);

        BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
            @Override
            protected Boolean doBackground() throws Throwable {
                while (!initialized || !Account.isAccountExist()) {
                    SystemClock.sleep(10);
                }
                // Unlike showContactList, the result is Account.isValidAccount rather than a
                // non-empty id check.
                return Account.isValidAccount();
            }
        };

        task.setCallback(new Callback.CommonCallback<Boolean>() {
            // Stays false on error or cancellation, so those outcomes end in the toast.
            boolean success = false;

            @Override
            public void onSuccess(Boolean result) {
                success = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the dialog never outlives the task.
                dismissProgress();
                if (success) {
                    startActivityWithAnimation(activity, intent);
                } else {
                    Toast.makeText(activity, ContactResources.StringRes2.sdk_contact_invalid_user_info, Toast.LENGTH_SHORT).show();
                }
            }
        });

        x.task().start(task);
    }

    /**
     * Share a contact from the activity set by {@link #startShareFromContact(Activity)}
     *
     * @param uri contact to share
     */
    public void share(String uri) {
        // A null or empty uri returns silently, while the missing-activity cases below are logged.
        if (!TextUtils.isEmpty(uri)) {
            // Null until startShareFromContact has been called at least once.
            if (null != activityRef) {
                final Activity activity = activityRef.get();
                if (null != activity) {
                    // A finishing activity only skips the dialog; the share itself still goes
                    // ahead with that activity.
                    if (!activity.isFinishing()) {
                        showProgress(activity, ContactResources.StringRes2.sdk_contact_share_waiting_info);
                    }
                    ContactShareHelper.shareContact(activity, uri, new Callback.CommonCallback<Boolean>() {
                        // Left false unless onSuccess reports true, so errors and cancellations
                        // produce the failure toast.
                        boolean success = false;

                        @Override
                        public void onSuccess(Boolean result) {
                            success = result;
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            dismissProgress();
                            // The helper's current contact is reset after every outcome, not only
                            // on success.
                            ContactShareHelper.setCurrentContact(null);
                            // The toast uses the Application context because the sharing activity
                            // may be gone by the time the share finishes.
                            Application application = applicationRef.get();
                            if (application != null) {
                                Toast.makeText(
                                        application,
                                        success ? ContactResources.StringRes2.sdk_contact_share_success_info : ContactResources.StringRes2.sdk_contact_share_failed_info,
                                        Toast.LENGTH_SHORT
                                ).show();
                            }

                            // Clearing makes a second share(uri) without a new
                            // startShareFromContact log "activity is null", since the reference
                            // object remains but returns null.
                            activityRef.clear();
                        }
                    });
                } else {
                    SdkLog.logError(TAG, "share(): failed for activity is null");
                }
            } else {
                SdkLog.logError(TAG, "share(): failed for not set activity");
            }
        }
    }

    /**
     * Get contact list information, and a {@link ContactSDKCallback2#onSuccess(Object)} will receive
     * the {@link List<ContactInfo>}
     *
     * @param context   application context
     * @param accountId account id
     * @param token     token
     * @param callback  callback for value type {@link List<ContactInfo>}
     */
    public void getContactListInfo(final Context context, final String accountId, final String token, final ContactSDKCallback2<List<ContactInfo>> callback) {
        // Runs sync and query in the background; the outcome reaches the caller's
        // ContactSDKCallback2 through the task callback.
        BackgroundTask<List<ContactInfo>> task = new BackgroundTask<List<ContactInfo>>() {
            @Override
            protected List<ContactInfo> doBackground() throws Throwable {
                // Stays null when accountId is empty or the cursor is null, and onSuccess then
                // receives null rather than onException being called.
                List<ContactInfo> contactInfos = null;

                if (TextUtils.isEmpty(accountId)) {
                    return null;
                } else {
                    // Save account id and token, then sync
                    Account.setCurrentAccountId(accountId);
                    // Without a token the stored account id is still replaced, but no sync runs
                    // and the list comes from local database rows only.
                    if (!TextUtils.isEmpty(token)) {
                        Account.setCurrentAccountToken(token);
                        try {
                            // A false result is logged and the local query still runs, so the
                            // caller gets whatever data is stored.
                            if (!CardSyncApi.syncContacts(context)) {
                                SdkLog.logError(TAG, "failed to sync contact info");
                            }
                        } catch (HttpException | JSONException e) {
                            // Only these two exception types are swallowed here; any other
                            // Throwable ends the task and goes to onError.
                            e.printStackTrace();
                        }
                    }

                    // Get contact list info
                    Cursor cursor = ContactsDbManager.getInstance(context).queryContactList(
                            Account.getCurrentAccountId(),
                            0
                    );
                    if (cursor != null) {
                        contactInfos = new ArrayList<>();
                        try {
                            // Column indexes are looked up once per cursor instead of once per
                            // row.
                            final int idIndex = cursor.getColumnIndex("_id");
                            final int serviceIdIndex = cursor.getColumnIndex("service_id");
                            final int sortKeyIndex = cursor.getColumnIndex("sort_key1");
                            final int displayNameIndex = cursor.getColumnIndex("display_name");
                            final int titleIndex = cursor.getColumnIndex("title");
                            final int companyIndex = cursor.getColumnIndex("company");
                            // sync1 feeds setSync and sync2 feeds setSync2; only the value 1 maps
                            // to true, so sync1=1 and sync2=0 give true and false.
                            final int isMyCustomerIndex = cursor.getColumnIndex("sync1");
                            final int isClientIndex = cursor.getColumnIndex("sync2");

                            ContactInfo contactInfo;
                            while (cursor.moveToNext()) {
                                contactInfo = new ContactInfo();
                                contactInfo.setId(cursor.getLong(idIndex));
                                contactInfo.setServiceId(cursor.getLong(serviceIdIndex));
                                contactInfo.setSortKey(cursor.getString(sortKeyIndex));
                                contactInfo.setDisplayName(cursor.getString(displayNameIndex));
                                contactInfo.setSync(1 == cursor.getInt(isMyCustomerIndex));
                                contactInfo.setSync2(1 == cursor.getInt(isClientIndex));

                                String title = cursor.getString(titleIndex);
                                String company = cursor.getString(companyIndex);
                                // Organization info is attached only when title or company is
                                // non-empty; title "Engineer" with an empty company yields an
                                // object with just the title, and both empty leave it unset.
                                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(company)) {
                                    OrganizationInfo organizationInfo = new OrganizationInfo();
                                    if (!TextUtils.isEmpty(title)) {
                                        organizationInfo.setTitle(title);
                                    }
                                    if (!TextUtils.isEmpty(company)) {
                                        organizationInfo.setCompany(company);
                                    }
                                    contactInfo.setOrganizationInfo(organizationInfo);
                                }

                                contactInfos.add(contactInfo);
                            }
                        } finally {
                            // The finally block closes the cursor even when reading a row throws.
                            cursor.close();
                        }
                    }
                }
                return contactInfos;
            }
        };
        task.setCallback(new Callback.CommonCallback<List<ContactInfo>>() {
            @Override
            public void onSuccess(List<ContactInfo> result) {
                // A null callback is allowed; the result is then dropped.
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are logged before they are handed to the caller.
                SdkLog.logErrorWithThrowable(TAG, "getContactListInfo()", ex);
                if (null != callback) {
                    callback.onException(ex);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        x.task().start(task);
    }

    /**
     * Share contact based on some conditions, and a {@link ContactSDKCallback2#onSuccess(Object)} will
     * receive whether the result T is true or false.
     *
     * @param context   application context
     * @param accountId account id
     * @param token     token
     * @param ids       contact id info list
     * @param receiver  receiver of the shared contacts
     * @param callback  callback for value type {@link Boolean}
     */
    public void share(final Context context, final String accountId, final String token, final List<ContactInfo> ids, final String receiver, final ContactSDKCallback2<Boolean> callback) {
        // Credential rules below decide whether uploadContacts runs at all; a false from them is
        // delivered through onSuccess, not onException.
        BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
            @Override
            protected Boolean doBackground() throws Throwable {
                // An empty account id returns false with no upload.
                if (TextUtils.isEmpty(accountId)) {
                    return false;
                } else {
                    // With no token, the call only proceeds when accountId equals the stored
                    // account and a stored token exists; stored "a1" with a token and a call for
                    // "a1" uploads, while a call for "a2" returns false.
                    if (TextUtils.isEmpty(token)) {
                        if (!TextUtils.equals(Account.getCurrentAccountId(), accountId)) {
                            return false;
                        } else if (TextUtils.isEmpty(Account.getCurrentAccountToken())) {
                            return false;
                        }
                    } else {
                        // Save account id and token
                        Account.setCurrentAccountId(accountId);
                        // A supplied token replaces the stored credentials even when accountId
                        // names a different account.
                        Account.setCurrentAccountToken(token);
                    }
                }
                // Whatever uploadContacts returns becomes the result handed to onSuccess.
                return ContactShareHelper.uploadContacts(context, ids, receiver);
            }
        };
        task.setCallback(new Callback.CommonCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (null != callback) {
                    // Both true and false arrive here; only thrown errors reach onException.
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs under "share()", the same tag text the single-argument share uses.
                SdkLog.logErrorWithThrowable(TAG, "share()", ex);
                if (null != callback) {
                    callback.onException(ex);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        x.task().start(task);
    }

    /**
     * overridePendingTransition is called straight after startActivity so the slide animation
     * applies to this launch.
     */
    private void startActivityWithAnimation(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(
                ContactResources.AnimRes.sdk_contact_anim_right_in,
                ContactResources.AnimRes.sdk_contact_anim_slide_remain
        );
    }

    /**
     * A null activity leaves any current dialog as it is; otherwise the old one is dismissed
     * first.
     */
    private void showProgress(Activity activity, @StringRes int resId) {
        if (null != activity) {
            dismissProgress();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The message is resolved from the activity's resources when the dialog is built.
            progressDialog.setMessage(activity.getString(resId));
            progressDialog.show();
        }
    }

    /**
     * Exceptions from dismiss are printed and ignored, so callers in onFinished and release()
     * still go on to their next step.
     */
    private void dismissProgress() {
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies legacy contacts databases and shared preferences from the old plugin folder into the
     * app's own data dirs, then deletes the old plugin folder.
     */
    private void migrateLegacyData(Application application) {
        File destDataDir = new File(application.getApplicationInfo().dataDir);

        // Legacy data sits under
        // dataDir/Plugin/com.zallarix.yunsdk.contacts/data/com.zallarix.yunsdk.contacts/, holding its
        // own databases and shared_prefs folders.
        File pluginDataDirRoot = new File(destDataDir.getAbsolutePath() + "/Plugin/com.zallarix.yunsdk.contacts/data/com.zallarix.yunsdk.contacts/");

        // Source folders inside the legacy root.
        File pluginDbDir = new File(pluginDataDirRoot, "databases");
        File pluginPrefsDir = new File(pluginDataDirRoot, "shared_prefs");

        // Destinations are the app's standard databases and shared_prefs folders under dataDir.
        File appDbDir = new File(destDataDir, "databases");
        File appPrefsDir = new File(destDataDir, "shared_prefs");

        // Nothing happens unless the legacy databases folder exists; once it does, the plugin
        // folder is deleted even when listing its files returns null.
        if (pluginDbDir.exists()) {
            // Migrate database file in plugin to new dir
            File[] dbFiles = pluginDbDir.listFiles(new RegexFileFilter("contacts"));
            // Each file accepted by the filter built from "contacts" is copied into appDbDir
            // through FileUtils.copyFileInto.
            if (dbFiles != null) {
                for (File file : dbFiles) {
                    SdkLog.logDebug(TAG, "database file: " + file);
                    FileUtils.copyFileInto(appDbDir, file);
                }

                // Migrate sharedPreference file in plugin to new dir
                if (pluginPrefsDir.exists()) {
                    // Preferences are migrated only when the database listing succeeded, using the
                    // filter built from "\\.xml".
                    File[] prefFiles = pluginPrefsDir.listFiles(new RegexFileFilter("\\.xml"));
                    if (prefFiles != null) {
                        for (File file : prefFiles) {
                            SdkLog.logDebug(TAG, "sharedPreference file: " + file);
                            FileUtils.copyFileInto(appPrefsDir, file);
                        }
                    }
                }
            }

            // Delete plugin data dir recursively
            FileUtils.deleteRecursively(new File(destDataDir, "/Plugin/com.zallarix.yunsdk.contacts/"));
        }
    }

    @Override
    public void pushActivity(Activity activity) {
        // A no-op once release() has cleared the callback.
        if (null != callback) {
            callback.pushActivity(activity);
        }
    }

    @Override
    public void popActivity(Activity activity) {
        // Same null guard as pushActivity.
        if (null != callback) {
            callback.popActivity(activity);
        }
    }

    @Override
    public void startShareFromContact(Activity activity) {
        // Stored before the host callback runs, so the host can call share(uri) from inside its
        // startShareFromContact.
        activityRef = new WeakReference<>(activity);
        if (null != callback) {
            callback.startShareFromContact(activity);
        }
    }

}
