package com.norraVik.adapter.base;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.adapter.tree.TreeNode;
import com.norraVik.adapter.tree.TreeParent;
import com.norraVik.misc.HashList;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表的适配器基类
 *
 * Shows the groups of the data, each a header row followed (while the group is open) by its
 * children. Subclasses create and bind the rows; this class keeps the flat row list, opens and
 * closes groups on header taps, passes child taps to the OnChildClickListener and pins the
 * header of the group at the top of the list over its rows.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CHILD = 2;

    private final HashList<Integer, ? extends TreeParent> groups;
    private final List<TreeNode<TreeParent, Object>> nodes = new ArrayList<>();
    /** each row as {group index, child index, node index}; child index -1 is the group header */
    private final List<int[]> rows = new ArrayList<>();
    private boolean allExpanded = true;
    private boolean searching = false;
    private boolean headerVisible = true;

    private OnChildClickListener childClickListener = null;
    private OnHeaderClickListener headerClickListener = null;
    private final StickyHeaderDecoration stickyHeader = new StickyHeaderDecoration();

    public BaseListAdapter(@NonNull HashList<Integer, ? extends TreeParent> groups) {
        this.groups = groups;
        buildRows();
    }

    public interface OnChildClickListener {
        void onChildClick(View view, int groupPosition, int childPosition, Object child);

        boolean onChildLongClick(View view, int groupPosition, int childPosition, Object child);
    }

    /**
     * Return true to take the click; false lets the header open or close its group.
     */
    public interface OnHeaderClickListener {
        boolean onHeaderClick(View view, int groupPosition);
    }

    @NonNull
    public abstract BaseHeaderViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract BaseViewHolder createChildViewHolder(@NonNull View view, int viewType);

    public abstract void bindGroupViewHolder(@NonNull BaseHeaderViewHolder holder, int groupPosition, @NonNull TreeParent group);

    public void bindChildViewHolder(@NonNull BaseViewHolder holder, int groupPosition, int childPosition, @NonNull Object child) {
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /**
     * Shows or hides the pinned header; it shows again at the next scroll.
     */
    public void setHeaderVisible(boolean visible) {
        this.headerVisible = visible;
    }

    /**
     * While searching, the list shows no rows.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setAllExpanded(boolean expanded) {
        this.allExpanded = expanded;
        for (TreeNode<TreeParent, Object> node : nodes) {
            node.setExpanded(expanded);
        }
    }

    /**
     * Reads the groups again and redraws the whole list. Groups keep their open state.
     */
    public void refreshData() {
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Redraws one child row.
     */
    public void refreshChildAt(int groupPosition, int childPosition) {
        for (int i = 0; i < rows.size(); i++) {
            int[] row = rows.get(i);
            if (row[0] == groupPosition && row[1] == childPosition) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    private void buildRows() {
        List<TreeNode<TreeParent, Object>> oldNodes = new ArrayList<>(nodes);
        nodes.clear();
        rows.clear();
        for (int g = 0; g < groups.size(); g++) {
            TreeParent parent = groups.getAt(g);
            if (parent == null) {
                continue;
            }
            TreeNode<TreeParent, Object> node = new TreeNode<TreeParent, Object>(parent);
            node.setExpanded(wasExpanded(oldNodes, parent));
            nodes.add(node);
            int n = nodes.size() - 1;
            rows.add(new int[]{g, -1, n});
            if (node.isExpanded()) {
                for (int c = 0; c < node.getChildren().size(); c++) {
                    rows.add(new int[]{g, c, n});
                }
            }
        }
    }

    private boolean wasExpanded(List<TreeNode<TreeParent, Object>> oldNodes, TreeParent parent) {
        for (TreeNode<TreeParent, Object> old : oldNodes) {
            if (old.getParent() == parent) {
                return old.isExpanded();
            }
        }
        return allExpanded;
    }

    private Object getChild(int groupPosition, int childPosition) {
        return nodes.get(groupPosition).getChildren().get(childPosition).getValue();
    }

    @Override
    public int getItemCount() {
        return searching ? 0 : rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_HEADER : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createGroupViewHolder(parent, viewType);
        }
        return createChildViewHolder(createItemView(parent, viewType), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int[] row = rows.get(position);
        final int groupPosition = row[0];
        if (row[1] < 0) {
            final BaseHeaderViewHolder header = (BaseHeaderViewHolder) holder;
            final TreeNode<TreeParent, Object> node = nodes.get(row[2]);
            header.setExpanded(node.isExpanded());
            bindGroupViewHolder(header, groupPosition, node.getParent());
            header.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerClickListener != null && headerClickListener.onHeaderClick(v, groupPosition)) {
                        return;
                    }
                    if (header.canExpand()) {
                        node.setExpanded(!node.isExpanded());
                        refreshData();
                    }
                }
            });
            return;
        }

        final int childPosition = row[1];
        final Object child = getChild(row[2], childPosition);
        BaseViewHolder childHolder = (BaseViewHolder) holder;
        bindChildViewHolder(childHolder, groupPosition, childPosition, child);
        childHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(v, groupPosition, childPosition, child);
                }
            }
        });
        childHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return childClickListener != null
                        && childClickListener.onChildLongClick(v, groupPosition, childPosition, child);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(stickyHeader);
        recyclerView.addOnScrollListener(stickyHeader.scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(stickyHeader);
        recyclerView.removeOnScrollListener(stickyHeader.scrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Draws the header of the group of the first visible row over the top of the list. When the
     * next group's header comes up, it pushes the pinned one out.
     */
    private class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        private BaseHeaderViewHolder pinned = null;

        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                headerVisible = true;
            }
        };

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (!headerVisible || getItemCount() == 0 || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION || first >= rows.size()) {
                return;
            }
            int groupPosition = rows.get(first)[0];
            if (pinned == null) {
                pinned = createGroupViewHolder(parent, TYPE_HEADER);
            }
            TreeNode<TreeParent, Object> node = nodes.get(rows.get(first)[2]);
            pinned.setExpanded(node.isExpanded());
            bindGroupViewHolder(pinned, groupPosition, node.getParent());
            if (!pinned.isHeaderSticky()) {
                return;
            }
            View header = pinned.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            // The next group's header pushes this one up as it reaches it.
            int offset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position > first && position < rows.size() && rows.get(position)[1] < 0) {
                    if (child.getTop() < header.getMeasuredHeight()) {
                        offset = child.getTop() - header.getMeasuredHeight();
                    }
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
