/*
 * Shows a feed of dynamic entries in a header-footer list, each row with the author's avatar,
 * name, content and update time. Avatar objects live in userCache, keyed by a hash key built from
 * the entry's user id, so all rows of the same user share one AvatarViewData. The cache outlives
 * row reuse, and other code can read it through hasUserInfo and getUserInfo. Binding asks the
 * activity to load an avatar only when that avatar is neither paused nor loading.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.crm.CRMDynamicData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.UserViewData;

public class CRMDynamicAdapter extends HeaderFooterRecyclerAdapter {
    private BaseActivity activity;
    private HashList<Integer, CRMDynamicData> dataList;
    /**
     * Created empty here and only grown by bindData; the shown code never removes an entry.
     */
    private HashList<String, AvatarViewData> userCache;


    public CRMDynamicAdapter(BaseActivity activity, HashList<Integer, CRMDynamicData> dataList) {
        super();

        this.activity = activity;
        this.dataList = dataList;

        userCache = new HashList<>();
    }

    public boolean hasUserInfo(String key) {
        return userCache.containsKey(key);
    }
    public AvatarViewData getUserInfo(String key) {
        return userCache.get(key);
    }
    
    @Override
    public void bindItem(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        ((DynamicViewHolder) recyclerViewHolder).bindData(dataList.getAt(position));
    }

    @Override
    public long itemIdAt(int position) {
        return position;
    }

    @Override
    public int itemCount() {
        return dataList.size();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.dynamic_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View convertView, int viewType) {
        return new DynamicViewHolder(convertView);
    }   
    
    private class DynamicViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private ImageView avatarView;
        private TextView detailView;
        private String userId;

        DynamicViewHolder(View convertView) {
            super(convertView);
            
            nameView = convertView.findViewById(R.id.nameTv);
            timeView = convertView.findViewById(R.id.timeTv);
            avatarView = convertView.findViewById(R.id.headIv);
            detailView = convertView.findViewById(R.id.detailTv);
        }

        void bindData(CRMDynamicData data) {
            final UserViewData user = activity.getMainApp().getEnterpriseData();

            // When the entry's user id equals the index of the app's enterprise data, the key is
            // made with 99; otherwise it is made with 0.
            if (user != null && data.getUserID() == user.getIndex()) {
                userId = BaseChatObject.makeHashKey(99, data.getUserID());
            } else {
                userId = BaseChatObject.makeHashKey(0, data.getUserID());
            }

            AvatarViewData avatar;
            // The first bind for a key creates and caches its avatar; later binds reuse that
            // object, loading state included.
            if (userCache.containsKey(userId)) {
                avatar = userCache.get(userId);
            } else {
                avatar = new AvatarViewData(userId);
                userCache.append(userId, avatar);
            }

            avatar.loadInto(activity, avatarView);
            String userName = data.getUserName();
            // A resign value of 1 appends the already-left-company text to the name.
            if (data.getResign() == 1) {
                userName += activity.getStringRes(R.string.already_leave_company_with_brackets);
            }
            nameView.setText(userName);
            detailView.setText(data.getContent());
            timeView.setText(TimeUtil.formatTime(data.getUpdateTime(), "MM-dd HH:mm"));

            // The request carries code 5 and the avatar's key, and startLoading runs before it is
            // sent.
            if (!avatar.isPaused() && !avatar.isLoading()) {
                avatar.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(5, avatar.getKey()));
            }
        }
    }
}
