/*
 * Keeps keyed values under idle and expiry timers and reports timeouts to a TimeoutCallback on the
 * main thread. put stores an entry and starts the loop thread; runTask then scans every entry,
 * removing expired ones and posting message 1, and touching idle ones and posting message 0. The
 * main thread handler asks shouldKeep about idle entries and drops those it rejects, and asks
 * shouldRetry about expired ones and puts them back with fresh timestamps. stop hands the
 * remaining values to the listener first.
 */
package com.norraVik.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

public class TimeoutHandlerMgr extends LoopThread {
    private static final String TAG = TimeoutHandlerMgr.class.getSimpleName();
    private HashList<String, TimeoutEntry> cache = null;
    private TimeoutCallback callback = null;
    private Context context = null;
    /**
     * Both timeouts are compared with differences of System.currentTimeMillis values, so they are
     * in milliseconds.
     */
    private int expireTimeout = 0;
    private Handler handler = null;
    private int idleTimeout = 0;
    private TimeoutListListener listener = null;

    private class TimeoutEntry {
        long createdTime = 0;
        String key = null;
        long lastActiveTime = 0;
        Object value = null;

        TimeoutEntry( String sKey,  Object data) {
            this.key = sKey;
            this.value = data;
            this.createdTime = System.currentTimeMillis();
            this.lastActiveTime = this.createdTime;
        }

        boolean isIdle(long currentTime) {
            // An idleTimeout of 0 or less turns idle checks off; getValue does not touch the
            // entry, so only the scan's own touch resets lastActiveTime.
            return TimeoutHandlerMgr.this.idleTimeout > 0 && currentTime - this.lastActiveTime > ((long) TimeoutHandlerMgr.this.idleTimeout);
        }

        boolean isExpired(long currentTime) {
            // Unlike isIdle, this check applies for any expireTimeout, so with expireTimeout 0 and
            // idleTimeout 5000 an entry counts as expired once at least 1 ms has passed since
            // creation.
            return currentTime - this.createdTime > ((long) TimeoutHandlerMgr.this.expireTimeout);
        }

        /**
         * Resets the idle clock after an idle report, so with idleTimeout 5000 the next idle
         * report for the same entry comes more than 5000 ms later.
         */
        void touch() {
            this.lastActiveTime = System.currentTimeMillis();
        }
    }

    public interface TimeoutCallback {
        boolean shouldExpire( Object obj);

        boolean shouldKeep( Object obj);

        boolean shouldRetry( Object obj);
    }

    public interface TimeoutListListener {
        void onEntries( List<Object> list);
    }

    public TimeoutHandlerMgr( Context context, int idleTimeout, int expireTimeout,  TimeoutCallback appCallback) {
        super(true);
        this.context = null;
        this.handler = null;
        this.cache = null;
        this.idleTimeout = 0;
        this.expireTimeout = 0;
        this.callback = null;
        this.listener = null;
        setLoopDelay(1000);
        this.context = context;
        this.idleTimeout = idleTimeout;
        this.expireTimeout = expireTimeout;
        this.callback = appCallback;
        this.cache = new HashList();
        // Messages are handled on the context's main looper, not on the loop thread that scans the
        // cache.
        this.handler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage( Message msg) {
                int msgid = msg.what;
                TimeoutEntry entry = (TimeoutEntry) msg.obj;
                boolean retry;
                switch (msgid) {
                    case 0:
                        // With no callback an idle entry is kept; otherwise it is removed only
                        // when shouldKeep returns false.
                        if (TimeoutHandlerMgr.this.callback != null ? !TimeoutHandlerMgr.this.callback.shouldKeep(entry.value) : false) {
                            TimeoutHandlerMgr.this.cache.remove(entry.key);
                            return;
                        }
                        return;
                    case 1:
                        retry = false;
                        if (TimeoutHandlerMgr.this.callback != null) {
                            Logger2.debug(TimeoutHandlerMgr.TAG, "TimeoutHandlerMgr(handleMessage)");
                            retry = TimeoutHandlerMgr.this.callback.shouldRetry(entry.value);
                        }
                        // runTask has already removed the entry, so a retry adds it back through
                        // put with new created and active times, which also calls start again.
                        if (retry) {
                            TimeoutHandlerMgr.this.put(entry.key, entry.value);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
    }

    @Override
    protected boolean runTask() {
        long currentTime = System.currentTimeMillis();
        int i = 0;
        while (i < this.cache.size()) {
            TimeoutEntry entry = this.cache.getAt(i);
            if (entry != null) {
                if (entry.isExpired(currentTime)) {
                    // Without a callback every expired entry is removed; when shouldExpire returns
                    // false the entry stays and is tested again on each scan.
                    if (this.callback == null || this.callback.shouldExpire(entry.value)) {
                        this.cache.remove(entry.key);
                        this.handler.sendMessage(Message.obtain(null, 1, entry));
                    }
                } else if (entry.isIdle(currentTime)) {
                    entry.touch();
                    this.handler.sendMessage(Message.obtain(null, 0, entry));
                }
            }
            i++;
        }
        // Reports whether any entries remain after the scan.
        return this.cache.size() != 0;
    }

    public void put( String key,  Object value) {
        // When both timeouts are 0 or less nothing is stored, so getValue and containsKey will
        // report the key as absent.
        if (this.idleTimeout > 0 || this.expireTimeout > 0) {
            this.cache.append(key, new TimeoutEntry(key, value));
            start();
        }
    }

    public void remove( String sKey) {
        this.cache.remove(sKey);
    }

    public void clear() {
        this.cache.clear();
    }

    public boolean containsKey( String sKey) {
        return getValue(sKey) != null;
    }

    public Object getValue( String sKey) {
        TimeoutEntry entry = this.cache.get(sKey);
        return entry == null ? null : entry.value;
    }

    public int size() {
        return this.cache.size();
    }

    public Object getValueAt(int i) {
        TimeoutEntry entry = this.cache.getAt(i);
        return entry == null ? null : entry.value;
    }

    @Override
    public boolean stop() {
        // The listener gets the values still cached, in index order, before the thread stops; the
        // cache itself is not cleared.
        if (this.listener != null) {
            List<Object> entries = new LinkedList();
            for (int i = 0; i < this.cache.size(); i++) {
                entries.add(this.cache.getAt(i).value);
            }
            this.listener.onEntries(entries);
        }
        return super.stop();
    }

    @Override
    protected void onThreadStart() {
    }

    @Override
    protected void onThreadFinish() {
    }

    public void setListener( TimeoutListListener appListener) {
        this.listener = appListener;
    }
}
