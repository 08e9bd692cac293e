// Stand-in for xUtils 2 (com.lidroid.xutils) bitmap loading, which no repository serves.
// Loads a bitmap from a file path, file:// or http(s) URI on a small thread pool, keeps the bytes
// in a disk cache (one file per uri, named by its MD5) and the bitmaps in a memory LRU cache, and
// reports to a BitmapLoadCallBack on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this(context, new File(context.getCacheDir(), "xBitmapCache").getAbsolutePath());
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.diskCacheDir = new File(diskCachePath);
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        display(container, uri, uri, config, callBack);
    }

    /** Like display, with cacheKey naming the bitmap in the memory cache; the disk copy stays under uri. */
    public <T extends View> void display(final T container, final String uri, String cacheKey, final BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack) {
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
        final BitmapDisplayConfig cfg = config != null ? config : new BitmapDisplayConfig();
        final String key = cacheKey != null ? cacheKey : uri;
        cb.onPreLoad(container, uri, cfg);
        if (uri == null || uri.length() == 0) {
            cb.onLoadFailed(container, uri, cfg.getLoadFailedDrawable());
            return;
        }
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            cb.onLoadCompleted(container, uri, cached, cfg, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (container instanceof ImageView && cfg.getLoadingDrawable() != null) {
            ((ImageView) container).setImageDrawable(cfg.getLoadingDrawable());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLoadStarted(container, uri, cfg);
                    }
                });
                BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
                File file = fileOf(uri);
                Bitmap bitmap = null;
                try {
                    // one fetch per file at a time: a second display of the same uri (views show twice on start) waits for it
                    synchronized (file.getPath().intern()) {
                        if (!file.exists()) {
                            from = BitmapLoadFrom.URI;
                            fetch(uri, file, container, cfg, cb);
                        }
                    }
                    InputStream in = new java.io.FileInputStream(file);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException | RuntimeException e) {
                    file.delete();
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from;
                if (result != null) {
                    memoryCache.put(key, result);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            cb.onLoadCompleted(container, uri, result, cfg, source);
                        } else {
                            cb.onLoadFailed(container, uri, cfg.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    /** The cached file for uri, or null when it has not been loaded. */
    public File getBitmapFileFromDiskCache(String uri) {
        File file = fileOf(uri);
        return file.exists() ? file : null;
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private <T extends View> void fetch(final String uri, File target, final T container, final BitmapDisplayConfig cfg,
            final BitmapLoadCallBack<T> cb) throws IOException {
        diskCacheDir.mkdirs();
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in;
        final long total;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            total = conn.getContentLength();
            in = conn.getInputStream();
        } else {
            File src = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
            total = src.length();
            in = new java.io.FileInputStream(src);
        }
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                final long current = done;
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLoading(container, uri, cfg, total, current);
                    }
                });
            }
        } finally {
            in.close();
            out.close();
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot store " + target);
        }
    }

    private File fileOf(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : md5) {
                name.append(String.format("%02x", b));
            }
            return new File(diskCacheDir, name.toString());
        } catch (Exception e) {
            return new File(diskCacheDir, String.valueOf(key.hashCode()));
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
