package com.zallarix.sdk.contact.task;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.os.CancellationSignal;
import android.support.v4.os.OperationCanceledException;

import com.zallarix.sdk.contact.db.ContactsDbManager;

/**
 * Searches the cards of one account through ContactsDbManager.searchContacts. cancelLoad stops
 * a query that is still running.
 */
public class SearchCustomerLoader extends CursorLoader {
    private final String accountId;
    private final String searchKey;
    private CancellationSignal cancellationSignal;

    public SearchCustomerLoader(Context context, String accountId, String searchKey) {
        super(context);
        this.accountId = accountId;
        this.searchKey = searchKey;
    }

    @Override
    public Cursor loadInBackground() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        try {
            Cursor cursor = ContactsDbManager.getInstance(getContext())
                    .searchContacts(accountId, searchKey, cancellationSignal);
            if (cursor != null) {
                try {
                    cursor.getCount();
                } catch (RuntimeException e) {
                    cursor.close();
                    throw e;
                }
            }
            return cursor;
        } finally {
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }
}
