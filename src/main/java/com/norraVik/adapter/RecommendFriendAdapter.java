/*
 * Lists recommended friends from FriendListManager's current list, each row showing avatar,
 * display name and an add or already-added button. Binding a row can send one info request per
 * item. Passing an item's key to requestLocate posts it to PositionHandler, which finds the item's
 * position and rebinds just that row if it is on screen. Button taps go to OnItemActionListener
 * with the item's own index.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.FriendListManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.SettingItem;

import java.lang.ref.WeakReference;

public class RecommendFriendAdapter extends BaseAdapter {

    private BaseActivity activity;
    private FriendListManager dataSource;
    private OnItemActionListener listener;
    // when true, item info is not requested while binding
    private boolean autoLoadEnabled = false;
    /**
     * Holds the adapter only through a weak reference, so queued messages do not keep it alive.
     */
    private PositionHandler handler;
    /**
     * refreshItem needs this to map positions to on-screen children; while it is unset,
     * requestLocate changes nothing.
     */
    private ListView listView = null;

    public RecommendFriendAdapter(BaseActivity activity, FriendListManager dataSource, OnItemActionListener listener) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.listener = listener;
        this.handler = new PositionHandler(this);
    }

    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        this.autoLoadEnabled = autoLoadEnabled;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return dataSource.getCurrentList().size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getCurrentList().getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void refreshItem(int position) {
        if (listView != null) {
            // Converts the list position to a child index; for example, position 12 with first
            // visible 10 gives child 2. Off-screen rows make getChildAt return null and are
            // skipped, since they get bound normally when scrolled in.
            int visiblePosition = position - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(visiblePosition);
            if (view != null) {
                SettingItem item = dataSource.getCurrentList().getAt(position);
                RecommendViewHolder holder = (RecommendViewHolder) view.getTag();
                if (item != null && holder != null) {
                    holder.bind(item);
                }
            }
        }
    }

    public void requestLocate(String posKey) {
        // Only the key in obj is read; what and both args are 0. Going through the handler defers
        // the refresh to the handler's thread instead of running it inside the caller.
        Message msg = Message.obtain(null, 0, 0, 0, posKey);
        handler.sendMessage(msg);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflateView = convertView;
        RecommendViewHolder holder;
        if (inflateView == null) {
            inflateView = activity.getLayoutInflater().inflate(R.layout.recommend_friend_item, null);
            holder = new RecommendViewHolder(inflateView);
            inflateView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) inflateView.getTag();
        }

        holder.bind(dataSource.getCurrentList().getAt(position));

        return inflateView;
    }

    public interface OnItemActionListener {
        void onPositionClick(int position);
    }

    static class PositionHandler extends Handler{
        private WeakReference<RecommendFriendAdapter> adapterRef;

        PositionHandler(RecommendFriendAdapter adapter) {
            // The no-argument Handler binds to the Looper of the thread that constructs the
            // adapter, so handleMessage runs on that thread.
            super();
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecommendFriendAdapter adapter = adapterRef.get();
            if (adapter != null) {
                String posKey = (String) msg.obj;
                // The range check drops keys that map to no valid position, such as a negative
                // index.
                int pos = adapter.dataSource.getCurrentList().indexOfKey(posKey);
                if (pos >= 0 && pos < adapter.dataSource.getCurrentList().size()) {
                    adapter.refreshItem(pos);
                }
            } else {
                // Once the adapter has been collected, all pending messages are discarded.
                this.removeCallbacksAndMessages(null);
            }
        }
    }

    public class RecommendViewHolder {
        private ImageView headImage;
        private TextView nameText;
        private TextView stateButton;
        /**
         * Holds the item's index, not the row position; the click listener reads it at tap time,
         * so a recycled view reports the item it currently shows.
         */
        private int position = -1;

        RecommendViewHolder(View view) {
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            nameText = (TextView) view.findViewById(R.id.name);

            stateButton = (TextView) view.findViewById(R.id.tv_state);
            bindClickListener();
        }

        private void bindClickListener() {
            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositionClick(position);
                    }
                }
            });
        }

        void bind(SettingItem item) {
            position = item.getIndex();

            item.loadInto(activity, headImage);
            String name = item.getDisplayName();
            nameText.setText(name);

            updateStateButton(item);

            // startLoading is called before the send, so later rebinds while the request is
            // pending send nothing more.
            if (!autoLoadEnabled && !item.isPaused() && !item.isLoading()) {
                item.startLoading();

                // The key is built from 0 and the item's index, and it is sent as a kind-5
                // item-list message.
                String hashKey = BaseChatObject.makeHashKey(0, item.getIndex());
                ItemListMessage pm = ItemListMessage.createWithText(5, hashKey);
                activity.sendMessage(pm);
            }
        }

        private void updateStateButton(SettingItem item) {
            // Sort order 0 gives a disabled already-added button with no background; every other
            // value gives the enabled add button. Putting default first does not change how the
            // cases match.
            switch (item.getSortOrder()) {
            default:
                stateButton.setEnabled(true);
                stateButton.setBackgroundResource(R.drawable.cc_btn_light_light_blue);
                stateButton.setText(activity.getStringRes(R.string.add));
                stateButton.setTextColor(activity.getColorRes(R.color.white));
                break;
            case 0:
                stateButton.setEnabled(false);
                stateButton.setBackgroundResource(0);
                stateButton.setText(activity.getStringRes(R.string.already_add));
                stateButton.setTextColor(activity.getColorRes(R.color.gray));
                break;
            }
        }
    }
}
