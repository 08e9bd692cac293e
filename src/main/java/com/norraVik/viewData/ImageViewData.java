/*
 * Describes an image tied to a type and index pair, kept in step with a string key that is built
 * from or parsed into that pair. It tracks loading and paused flags and chooses how an ImageView
 * is filled through the application's HeadImageEngine. It also keeps a queue of listeners, which
 * addListener also registers with the view data manager, so that notifyListeners can report
 * changes by key.
 */
package com.norraVik.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.objects.BaseChatObject;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageViewData {
    String key = null;

    private String title = "";
    private String filePath = null;
    private String thumbPath = null;
    private String fileName = "";
    private String note = null;
    /**
     * Defaults to the creation time until setTimestamp overrides it.
     */
    private long timestamp = System.currentTimeMillis();
    private ConcurrentLinkedQueue<ViewDataListener> listeners = null;
    private int loadState = 0;

    private boolean paused = false;
    private boolean loading = false;

    int type;
    int index;

    public ImageViewData(int type, int index) {
        this.type = type;
        this.index = index;
        this.key = BaseChatObject.makeHashKey(type, index);
    }

    /**
     * Takes type and index from the first two parsed parts, so the key must be in the form
     * BaseChatObject.parseHashKey accepts.
     */
    public ImageViewData(String key) {
        int[] parts = BaseChatObject.parseHashKey(key);
        this.type = parts[0];
        this.index = parts[1];
        this.key = key;
    }

    static ImageViewData create(String key) {
        return new NullViewData(key);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        loading = true;
    }

    /**
     * Pausing also clears loading; unpausing leaves loading false until startLoading runs again.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (this.paused) {
            loading = false;
        }
    }

    public void stopLoading() {
        loading = false;
        paused = false;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDisplayTitle() {
        return this.title;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }


    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Null or empty names are ignored, keeping the previous name or the empty default.
     */
    public void setFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            this.fileName = fileName;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A system head drawable for the type and index takes precedence; otherwise types 0 and 99
     * load a user head bound to this object, and every other type loads a group head by type.
     */
    public void loadInto(BaseActivity activity, ImageView iv) {
        HeadImageEngine model = activity.getMainApp().getImageEngine();
        Drawable src = model.getSystemHead(type, index, false, 0);
        if (src != null) {
            model.setHeadDrawable(iv, ImageView.ScaleType.FIT_CENTER, src);
        } else if (type == 0) {
            model.showUserHead(activity, iv, this);
        } else if (type == 99) {
            model.showUserHead(activity, iv, this);
        } else {
            model.showGroupHead(type, iv);
        }
    }

    /**
     * Null listeners are ignored and listeners equal to one already queued are not added twice,
     * but a non-null activity still gets addWatcher called on every call, including repeats.
     */
    public void addListener(BaseActivity activity, ViewDataListener l) {
        if (l == null) {
            return;
        }

        if (listeners == null) {
            listeners = new ConcurrentLinkedQueue<>();
        }

        if (!listeners.contains(l)) {
            listeners.add(l);
        }

        if (activity != null) {
            activity.getMainApp().getViewDataMgr().addWatcher(activity, this, l);
        }
    }

    public void removeListener(ViewDataListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    /**
     * Iterates the concurrent queue, so listeners added or removed from inside onChanged do not
     * cause ConcurrentModificationException.
     */
    public void notifyListeners() {
        if (listeners != null) {
            for (ViewDataListener l : listeners) {
                l.onChanged(key, this);
            }

        }
    }

    public void setLoadState(int state) {
        this.loadState = state;
    }


    public interface ViewDataListener {
        void onChanged(String key, ImageViewData vd);
    }
}
