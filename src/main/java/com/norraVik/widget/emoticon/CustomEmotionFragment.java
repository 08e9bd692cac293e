/*
 * Shows the user's custom emotions in a four-column grid, with a fixed "add" entry kept in the
 * emotion map under a sentinel file name. When the activity is created, a refresh listener is
 * registered with the custom emotion manager; on notify it clears the record of failed loads and
 * reloads the grid. loadImage loads each emotion from its URL and records which URLs failed.
 * onItemClick retries a failed image before sending the emotion through the chat manager, and the
 * add entry opens the screen for adding an emotion instead.
 */
package com.norraVik.widget.emoticon;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityLauncher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.EventStatistics;
import com.norraVik.misc.ListMap;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.imageEngine.ImageLoader;
import com.norraVik.viewData.CustomEmotionData;
import com.norraVik.widget.NotifyHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomEmotionFragment extends BaseEmoticonFragment<CustomEmotionData> {

    /**
     * Maps each URL whose image failed to load to the grid position it was bound at. Entries are
     * added in onLoadFailed and removed on success, on refresh, or when the list is reloaded.
     */
    private ListMap<String, Integer> failedUrls = new ListMap<>();

    public CustomEmotionFragment() {
        super();
        // Set in the constructor so that it is in place before the base class builds the grid in
        // onCreateView.
        spanCount = 4;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_custom_emoticon;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.getMainApp().getCustomEmotionManager()
                    .addListener("notify_key_refresh", newRefreshListener(new WeakReference<>(this)));
        }
    }

    /**
     * Being static, the anonymous listener cannot capture an outer instance; the fragment is
     * reached only through fragmentRef.
     */
    private static NotifyHelper.OnNotifyListener newRefreshListener(final WeakReference<CustomEmotionFragment> fragmentRef) {
        return new NotifyHelper.OnNotifyListener() {
            @Override
            public void onRefresh(boolean isShowToast) {
                Logger2.info("CustomEmotionFragment NOTIFY_KEY_REFRESH ");
                CustomEmotionFragment fragment = fragmentRef.get();
                // isAdded skips refreshes that arrive while the fragment is detached and has no
                // adapter view to update.
                if (fragment != null && fragment.isAdded()) {
                    fragment.refreshEmotions();
                }
            }

            @Override
            public void onUpdate(int currHour, int currMinute, String url) {

            }

        };
    }

    private void refreshEmotions() {
        if (failedUrls != null) {
            failedUrls.clear();
        }
        getAdapter().refresh(true);
    }

    @Override
    protected List<CustomEmotionData> loadItems() {
        ListMap<String, CustomEmotionData> emotionMap = MainApp.getInstance().getCustomEmotionManager().getEmotions();
        // The add item is inserted into the map the manager returned, so later calls find the
        // sentinel key and do not add it again. Without an activity the list is returned without
        // it.
        if (!emotionMap.keys().contains("ADD_FAKE_FILE_NMAME")) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                // 添加虚拟表情 add
                emotionMap.insert("ADD_FAKE_FILE_NMAME", activity.getMainApp().getCustomEmotionManager().getAddItem());
            }
        }
        return emotionMap.valueList();
    }

    @Override
    protected void onItemClick(View view, int position, CustomEmotionData item) {
        BaseActivity activity = (BaseActivity) getActivity();
        if ("ADD_FAKE_FILE_NMAME".equals(item.getFileName())) {
            if (activity != null) {
                ActivityLauncher.openAddCustomEmotion(activity);
            }
        } else if (activity != null) {
            EventStatistics.report(10445, 0);
            // A tap on an emotion whose image failed rebinds that cell, which runs loadImage again
            // as a retry. The send below happens in either case.
            if (this.failedUrls != null && this.failedUrls.containsKey(item.getUrl())) {
                Logger2.warn("CustomEmoticonFragment itemClick retry , url = " + item.getUrl());
                getAdapter().notifyItemChanged(position);
            }
            activity.getMainApp().getChatMsgMgr().sendCustomEmotion(activity, item);
        }
    }

    @Override
    protected boolean onItemLongClick(EmoticonViewHolder viewHolder, CustomEmotionData item) {
        return false;
    }

    @Override
    protected void loadImage(CustomEmotionData item, final int position, ImageView customFace) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The add entry shows a local drawable and does not load from a URL.
            if ("ADD_FAKE_FILE_NMAME".equals(item.getFileName())) {
                MainApp.getInstance().getImageLoader().displayDrawable((BaseActivity) activity, customFace, R.drawable.friend_remark_pic_add);
            } else {
                final BaseActivity baseActivity = (BaseActivity) getActivity();
                final String url = item.getUrl();
                MainApp.getInstance().getImageLoader().displayImage(baseActivity, customFace, Uri.parse(url), new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoadFailed() {
                        Logger2.warn("CustomEmoticonFragment getFaceBitmap load Failed , url = " + url);
                        if (CustomEmotionFragment.this.failedUrls != null) {
                            // The position recorded is the one this cell was bound at when the
                            // load started.
                            CustomEmotionFragment.this.failedUrls.put(url, position);
                        }
                    }

                    @Override
                    public void onLoadSuccess() {
                        if (CustomEmotionFragment.this.failedUrls != null) {
                            CustomEmotionFragment.this.failedUrls.remove(url);
                        }
                        Logger2.debug("CustomEmoticonFragment getFaceBitmap load success , url = " + url);
                    }
                });
            }
        }

    }
}
