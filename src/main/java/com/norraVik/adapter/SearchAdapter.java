/*
 * Shows grouped search results as an expandable list on top of BaseListAdapter. Each group of an
 * ordered hash list becomes a header with its title and an arrow that follows the expanded state.
 * Each child becomes a row with an icon and a title, found by group index and then child index.
 * When a row is bound and its data is neither paused nor loading, it is marked as loading and an
 * ItemListMessage carrying its key is sent through the activity.
 */
package com.norraVik.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.base.BaseHeaderViewHolder;
import com.norraVik.adapter.base.BaseListAdapter;
import com.norraVik.adapter.base.BaseViewHolder;
import com.norraVik.adapter.tree.TreeParent;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.ContactListManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;

public class SearchAdapter extends BaseListAdapter {


    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * The same list is passed to the superclass; the local reference lets the bind methods reach
     * typed groups and items by index.
     */
    private HashList<Integer, ContactListManager.Group> data;

    public SearchAdapter(BaseActivity activity, @NonNull HashList<Integer, ContactListManager.Group> data) {
        super(data);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.data = data;
    }

    @NonNull
    @Override
    public BaseHeaderViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int groupIndex) {
        // Inflated without a parent, so layout params declared on the header's root are not
        // applied.
        View view = inflater.inflate(R.layout.search_new_sp_item, null);
        return new SearchGroupViewHolder(view);
    }

    @Override
    public View createItemView(ViewGroup parent, int childIndex) {
        // Inflated against the parent without attaching, so the row's declared layout params are
        // kept.
        return inflater.inflate(R.layout.search_new_item, parent, false);
    }

    @Override
    public BaseViewHolder createChildViewHolder(@NonNull View child, int childIndex) {
        return new SearchItemViewHolder(child);
    }

    /**
     * The tree group argument is not used; the header is bound from the group at the same index in
     * data.
     */
    @Override
    public void bindGroupViewHolder(@NonNull BaseHeaderViewHolder holder, int index, @NonNull TreeParent group) {
        ((SearchGroupViewHolder) holder).bind(data.getAt(index));
    }

    @Override
    public void bindChildViewHolder(@NonNull BaseViewHolder childViewHolder, int groupIndex, int childIndex, @NonNull Object child) {
        // The superclass binding runs first, then the row's icon and title are filled in.
        super.bindChildViewHolder(childViewHolder, groupIndex, childIndex, child);
        ((SearchItemViewHolder) childViewHolder).bind(data.getAt(groupIndex).getItemAt(childIndex));
    }


    public class SearchItemViewHolder extends BaseViewHolder {


        ImageView headIcon;
        TextView nameText;
        ImageView.ScaleType defaultScaleType;

        SearchItemViewHolder(@NonNull View holder) {
            super(holder);
            headIcon = (ImageView) holder.findViewById(R.id.head);
            // The layout's scale type is saved so that a row reused after showing the search icon
            // can return to it.
            defaultScaleType = headIcon.getScaleType();
            nameText = (TextView) holder.findViewById(R.id.name);
        }

        void bind(ImageViewData data) {
            // An index of -100 shows the centred search icon instead of loading an image.
            if (data.getIndex() == -100) {
                headIcon.setScaleType(ImageView.ScaleType.CENTER);
                headIcon.setImageResource(R.drawable.search_icon);
            } else {
                headIcon.setScaleType(defaultScaleType);
                data.loadInto(activity, headIcon);
            }

            String title = data.getTitle();
            nameText.setText(title);

            // The paused and loading checks keep repeated binds of the same row from sending the
            // request again; startLoading runs before the message is sent.
            if (!data.isPaused() && !data.isLoading()) {
                data.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, data.getKey()));
            }
        }
    }


    public class SearchGroupViewHolder extends BaseHeaderViewHolder {

        RelativeLayout rootLayout;
        TextView nameText;
        ImageView arrowIcon;

        SearchGroupViewHolder(@NonNull View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
        }

        void bind(ContactListManager.Group group) {
            nameText.setText(group.getTitle());
            // A group with no children hides its root layout, leaving an empty header.
            rootLayout.setVisibility(group.childCount() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setExpanded(boolean expanded) {
            // The arrow points up when expanded and down when collapsed, and it is set before the
            // base state is updated.
            if (expanded) {
                arrowIcon.setImageResource(R.drawable.icon_up);
            } else {
                arrowIcon.setImageResource(R.drawable.icon_down);
            }
            super.setExpanded(expanded);
        }
    }
}
