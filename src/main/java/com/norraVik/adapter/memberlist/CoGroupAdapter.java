/*
 * Shows a hierarchical member map in a ListView, where entries whose level is not visible are
 * skipped, so list positions count only visible entries and are mapped back to raw map indexes.
 * The number of hidden entries is cached and recounted only after countDirty is set, by
 * invalidateCount or by a row's expand toggle. scrollToName posts a member key to a main-looper
 * handler, which finds that member's row on screen and rebinds it in place. Rows request their
 * data through the activity the first time they are bound. release clears pending messages and
 * drops the activity and map, after which bind returns early.
 */
package com.norraVik.adapter.memberlist;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.HierarchyViewData;

public class CoGroupAdapter extends BaseAdapter {
    private BaseActivity activity = null;
    private HashList<String, HierarchyViewData> memberMap = null;
    private int hiddenCount = 0;
    /**
     * Starts dirty so the first getCount walks the map instead of returning the initial zero.
     */
    private boolean countDirty = true;
    private SelectMemberFG memberFG = null;
    private Handler scrollHandler = null;
    private ListView listView;

    public CoGroupAdapter(BaseActivity activity, SelectMemberFG memberFG) {
        this.activity = activity;
        this.memberFG = memberFG;
        this.memberMap = memberFG.getCoGroupMap();
        // Bound to the main looper, so a key sent from any thread is looked up and rebound on the
        // UI thread; msg.obj carries the member key.
        this.scrollHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String area = (String) msg.obj;
                HierarchyViewData member = CoGroupAdapter.this.memberMap.get(area);
                if( member != null && member.isLevelVisible() ){
                    CoGroupAdapter.this.scrollToMember(member);
                }
            }
        };
    }

    @Override
    public int getCount() {
        // Visible rows only: 5 entries with 2 hidden gives a count of 3.
        return this.memberMap.size() - countHidden();
    }

    @Override
    public Object getItem(int position) {
        return this.memberMap.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not move the list: the handler rebinds the member's row only if that member exists, is
     * visible and is currently on screen.
     */
    public void scrollToName(String value) {
        if( this.scrollHandler != null ){
            this.scrollHandler.sendMessage(
                    Message.obtain(null, 0, 0, 0, value));
        }
    }

    /**
     * The visible index minus the first visible position, plus the header count, gives the child
     * index inside the ListView. With visible index 7, first visible 5 and one header, child 3 is
     * rebound. Rows that are off screen give an out-of-range index, getChildAt returns null, and
     * nothing happens.
     */
    private void scrollToMember(@NonNull HierarchyViewData member) {
        if( listView != null ){
            int[] indexes = getMemberIndexes(member);
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int offsetPosition = indexes[1] - firstVisiblePosition;
            View childView = listView.getChildAt(offsetPosition + listView.getHeaderViewsCount());
            if( childView != null ){
                CoGroupViewHolder holder = (CoGroupViewHolder) childView.getTag();
                if( holder != null ){
                    holder.bind(member, indexes[0]);
                }
            }
        }
    }

    /**
     * Returns the cached value while clean, so each change to entry visibility must be followed by
     * invalidateCount or the count goes stale.
     */
    private int countHidden() {
        if( !this.countDirty ){
            return this.hiddenCount;
        }
        this.countDirty = false;
        this.hiddenCount = 0;
        int size = this.memberMap.size();
        for(int index = 0 ; index < size ; index++ ){
            if( !this.memberMap.getAt(index).isLevelVisible() ){
                this.hiddenCount++;
            }
        }
        return this.hiddenCount;
    }

    public void invalidateCount() {
        this.countDirty = true;
    }

    /**
     * Walks the raw map counting visible entries and returns the raw index of the (position+1)-th
     * one. With visibility [yes, no, yes, yes], position 1 maps to raw index 2. If no such entry
     * exists, it falls back to 0.
     */
    public int getRawPosition(int position) {
        int visibleIndex = 0;
        for(int index = 0 ; index < this.memberMap.size() ; index++ ){
            if( this.memberMap.getAt(index).isLevelVisible() ){
                visibleIndex++;
                if( visibleIndex == position + 1 ){
                    return index;
                }
            }
        }
        return 0;
    }

    // 返回值: 第一个值为原始索引 其余值为可见节点位置索引
    private int[] getMemberIndexes(HierarchyViewData member) {
        // Counts the visible entries up to and including the member's raw index, starting from -1
        // so the result is zero-based. With visibility [yes, no, yes] and the member at raw 2, the
        // loop gives 0, 0, 1, so the result is {2, 1}.
        int rawIndex = this.memberMap.indexOfValue(member);
        int visibleIndex = -1;
        int[] indexes = new int[2];
        for(int index = 0 ; index <= rawIndex ; index++ ){
            HierarchyViewData viewData = this.memberMap.getAt(index);
            visibleIndex = viewData.isLevelVisible() ? visibleIndex + 1 : visibleIndex;
        }
        indexes[0] = rawIndex;
        indexes[1] = visibleIndex;
        return indexes;
    }

    public void release() {
        if( this.scrollHandler != null ){
            // Drops queued scroll messages so none runs after the map is cleared below.
            this.scrollHandler.removeCallbacksAndMessages(null);
            this.scrollHandler = null;
        }

        this.activity = null;
        this.memberMap = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent ListView is kept for scrollToMember, which has nothing to work on until
        // getView has run at least once.
        if(parent instanceof ListView && parent != listView){
            this.listView = (ListView) parent;
        }
        CoGroupViewHolder holder = null;
        if( convertView == null ){
            convertView = this.activity.getLayoutInflater()
                    .inflate(R.layout.transponder_cogroup_item, parent, false);
            holder = new CoGroupViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (CoGroupViewHolder) convertView.getTag();
        }
        // The holder gets the raw index, not the list position, because toggleExpand passes it to
        // applyExpand along with the raw map.
        int realPosition = getRawPosition(position);
        holder.bind(this.memberMap.getAt(realPosition), realPosition);
        return convertView;
    }

    private class CoGroupViewHolder {
        private ImageView checkIcon = null;
        private ImageView headIcon = null;
        private TextView nameText = null;
        private ImageView markIcon = null;
        private ImageView expandIcon = null;
        private RelativeLayout headLayout = null;
        private RelativeLayout underMarkLayout = null;
        private HierarchyViewData member = null;
        private View headDivider = null;
        private int position = 0;

        CoGroupViewHolder(View view) {
            this.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            this.headIcon = (ImageView) view.findViewById(R.id.iv_head);
            this.nameText = (TextView) view.findViewById(R.id.tv_name);
            this.underMarkLayout = (RelativeLayout) view.findViewById(R.id.rl_under_mark_expand);
            this.markIcon = (ImageView) view.findViewById(R.id.iv_under_mark);
            this.headLayout = (RelativeLayout) view.findViewById(R.id.rl_head);
            this.expandIcon = (ImageView) view.findViewById(R.id.iv_expand);
            this.headDivider = view.findViewById(R.id.headSpV);

            // Expanding or collapsing is triggered only from the under-mark area, not from the
            // whole row.
            this.underMarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpand();
                }
            });
        }

        void toggleExpand() {
            // Does nothing before the first bind and for level-1 entries.
            if( this.member == null || this.member.getLevel() == 1 ){
                return;
            }
            // Marked dirty before applyExpand changes which entries are visible, so the getCount
            // that follows the notify recounts them.
            CoGroupAdapter.this.countDirty = true;
            boolean value = !this.member.isExpanded();
            this.member.applyExpand(value, CoGroupAdapter.this.memberMap, this.position);
            notifyDataSetChanged();
        }

        void bind(HierarchyViewData member, int position) {
            if( CoGroupAdapter.this.activity == null || member == null ){
                return;
            }
            this.position = position;
            this.member = member;
            // The divider appears only on level-1 entries that have a positive target id.
            boolean showDivider = member.getLevel() == 1 &&
                    member.getTargetId() > 0;
            this.headDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            this.checkIcon.setVisibility(
                    CoGroupAdapter.this.memberFG.isSingleSelect() ? View.GONE : View.VISIBLE);
            this.checkIcon.setImageResource(memberFG.isSelected(member.getKey()) ? R.drawable
                    .bg_selected : R.drawable.bg_unselect);

            String title = member.getTitle();
            this.nameText.setText(title);

            // startLoading runs before the request is sent, so a second bind before the data
            // arrives does not send it again. Paused entries never send a request.
            if( !member.isPaused() && !member.isLoading() ){
                member.startLoading();
                CoGroupAdapter.this.activity.sendMessage(
                        ItemListMessage.createWithText(0, member.getKey()));
            }
        }
    }
}
