/*
 * Extends the image view data with picture metadata such as size, caption, ordering, quality,
 * orientation, position, description, path and progress. It replaces the inherited loading path
 * with a web-app head lookup and offers a special icon for two reserved index values.
 */
package com.norraVik.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.imageEngine.HeadImageEngine;

public class PictureViewData extends ImageViewData {


    private String caption = "";
    private int width = 0;
    private int height = 0;
    private boolean original = false;
    /**
     * The default -1 sorts pictures whose order was never set ahead of ones with non-negative
     * orders when ViewDataList sorts.
     */
    private int sortOrder = -1;
    private int quality = -1;
    private int orientation = -1;
    private int position = -1;
    private String desc = "";
    private String path = null;
    private int progress = -1;

    /**
     * Fixes the type at 4 and uses the id as the index, so the key comes from that pair.
     */
    public PictureViewData(int id) {
        super(4, id);
    }

    public PictureViewData(String key) {
        super(key);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public boolean isOriginal() {
        return this.original;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int level) {
        this.sortOrder = level;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Prefixes the last path segment with h_; for example /a/b/c.jpg gives h_c.jpg, while a null
     * or empty path, or one without a slash, gives an empty string.
     */
    public String getThumbName() {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int n = path.lastIndexOf('/');
        if (n != -1) {
            return "h_" + path.substring(n + 1);
        }

        return "";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void loadInto(BaseActivity activity, ImageView iv) {
        HeadImageEngine model = activity.getMainApp().getImageEngine();
        model.showWebAppHead(this, activity, iv);
    }

    /**
     * Returns a special icon only for index 21 or 22; any other index, or a null activity, gives
     * null.
     */
    public Drawable getIconDrawable(BaseActivity activity) {

        if (activity == null) {
            return null;
        }

        HeadImageEngine model = activity.getMainApp().getImageEngine();
        if (getIndex() == 21 || getIndex() == 22) {
            return model.getSpecialIcon(activity, getIndex());
        } else {
            return null;
        }
    }
}
