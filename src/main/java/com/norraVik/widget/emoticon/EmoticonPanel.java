/*
 * Builds the emoticon panel view from a horizontal tab strip, a ViewPager of emoticon pages, and
 * delete and send buttons, and relays their events to listeners set by the caller. The constructor
 * normalises the tab list. setupViews then inflates the layout, wires the buttons, links tab
 * clicks and page changes so each keeps the other in step, and moves to the initial tab. Pages
 * call notifyEmoticonClick and notifyEmoticonLongClick, which forward to the registered listeners.
 * Tab and page bitmaps come from the shared BitmapCache, which clearCache empties.
 */
package com.norraVik.widget.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.zallarix.sdk.contact.view.widget.indexrecyclerview.widget.DividerDecoration;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.GuideBubbleManager;
import com.norraVik.widget.emoticon.listener.OnEmoticonClickListener;
import com.norraVik.widget.emoticon.listener.OnEmoticonLongClickListener;
import com.norraVik.widget.emoticon.listener.OnTabClickListener;

import java.util.ArrayList;

/**
 * 表情面板
 */
public class EmoticonPanel {

    private BaseActivity activity;

    private View rootView;

    private TabAdapter tabAdapter;

    private ViewPager viewPager;
    /**
     * The setters may be called any time after construction, because every listener is read only
     * when its event fires.
     */
    private OnEmoticonClickListener emoticonListener;
    private OnEmoticonLongClickListener longPressListener;

    /**
     * Page shown first. Only values greater than the tab count fall back to 0.
     */
    private int initialTab;
    /**
     * Tab count of this panel, reported by its TabAdapter.
     */
    private int tabCount = 1;
    /**
     * Only its size is used, for the tab and page counts. A null or empty list becomes the single
     * entry 0.
     */
    private ArrayList<Integer> tabs;

    public interface DeleteListener {
        void onDelete(View view);
    }

    public interface TabListener {
        void onTabSelected(int position);
    }

    private DeleteListener deleteListener;
    private TabListener tabListener;
    private OnClickListener sendListener;

    public void setLongPressListener(OnEmoticonLongClickListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setSendListener(OnClickListener listener) {
        this.sendListener = listener;
    }


    public EmoticonPanel(BaseActivity activity, int initialTab, ArrayList<Integer> tabs) {
        this.activity = activity;
        if (tabs == null || tabs.size() == 0) {
            this.tabs = new ArrayList<>();
            this.tabs.add(0);
        } else {
            this.tabs = tabs;
        }
        // For example, with 3 tabs an initial tab of 4 becomes 0, but 3 is kept.
        this.initialTab = initialTab > this.tabs.size() ? 0 : initialTab;
        // Must be set before setupViews, because TabAdapter reports tabCount as its item count.
        tabCount = this.tabs.size();
        setupViews();
    }

    public View getView() {
        return rootView;
    }

    @SuppressLint("InflateParams")
    private void setupViews () {

        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_emoticon_base, null);
        View icon_delete = rootView.findViewById(R.id.icon_delete);
        View iconEmoticonSend = rootView.findViewById(R.id.rl_image);
        final View ivSmallEmojiRedDot = rootView.findViewById(R.id.iv_red_dot);

        // The account manager serves as the guide-bubble store. Its "6/" entry decides whether the
        // red dot shows.
        final GuideBubbleManager guideBubbleManager = activity.getMainApp().getAccountMgr();

        ivSmallEmojiRedDot.setVisibility(guideBubbleManager.isNeedShowGuide(activity, "6/") ? View.VISIBLE : View.GONE);

        icon_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(v);
                }
            }
        });

        iconEmoticonSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red dot is dismissed and recorded as shown only when a send listener exists;
                // a press without one leaves the dot in place.
                if (sendListener != null) {
                    sendListener.onClick(v);
                    guideBubbleManager.setGuideShown(activity, "6/");
                    ivSmallEmojiRedDot.setVisibility(View.GONE);
                }
            }
        });

        //Tab列表
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_emotion_base);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_emoticon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
            LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tabAdapter = new TabAdapter(activity, layoutManager);
        recyclerView.setAdapter(tabAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(activity));
        // A tab click moves the pager. If the page changes, onPageSelected reports it, so the tab
        // listener is called here only when the clicked tab is already current. That gives one
        // callback per click.
        tabAdapter.setTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(View view, int position) {
                boolean pageChanges = position != viewPager.getCurrentItem();
                selectTab(position);
                if (!pageChanges && tabListener != null) {
                    tabListener.onTabSelected(position);
                }
            }
        });
        // No tab views are laid out yet, so this mostly sets selectedTab, which bindIcon applies
        // as the tabs bind.
        tabAdapter.selectTab(0);
        //表情页
        EmoticonPagerAdapter pagerAdapter = new EmoticonPagerAdapter(activity, this, tabs.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (tabListener != null) {
                    tabListener.onTabSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is added above first, so a move to a non-zero initial tab also updates
        // the tab highlight through onPageSelected.
        viewPager.setCurrentItem(initialTab);
    }

    /**
     * 设置表情点击事件
     */
    public void setEmoticonListener(OnEmoticonClickListener listener) {
        emoticonListener = listener;
    }

    /**
     * Keeps the tab highlight and the pager in step. When called from onPageSelected, the pager is
     * already on this page, so setCurrentItem doesn't select it again.
     */
    private void selectTab(int position) {
        tabAdapter.selectTab(position);
        viewPager.setCurrentItem(position);
    }


    /**
     * Called by each EmoticonFragment; it forwards only when a listener is set.
     */
    public void notifyEmoticonClick(View view, int posInList, int type, String param) {
        if (emoticonListener != null) {
            emoticonListener.onEmoticonClick(view, posInList, type, param);
        }
    }


    public void notifyEmoticonLongClick (String path, int posX, int posY, boolean isShow) {
        if (longPressListener != null) {
            longPressListener.onEmoticonLongClick(path, posX, posY, isShow);
        }
    }

    /**
     * Tab 图标适配器
     */
    class TabAdapter extends RecyclerView.Adapter{
        /**
         * Read by bindIcon for tabs bound later, and applied by selectTab to tabs already on
         * screen.
         */
        int selectedTab;
        OnTabClickListener tabClickListener;
        Context context;
        LinearLayoutManager layoutManager;

        TabAdapter(BaseActivity activity, LinearLayoutManager layoutManager) {
            this.context = activity;
            this.layoutManager = layoutManager;
            selectedTab = 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createIconHolder(parent, viewType);
        }

        public IconViewHolder createIconHolder (ViewGroup parent, int viewType) {
            View iconView = LayoutInflater.from(context).inflate(R.layout.item_emoticon_main, parent, false);
            return new IconViewHolder(iconView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindTab((IconViewHolder) holder, position);
        }


        public void bindTab(IconViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.bindIcon(context, position, selectedTab);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(view, position);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Reads the panel's tabCount, so the strip shows one icon per entry in tabs.
            return tabCount;
        }

        /**
         * 选择某项Tab
         *
         * @param position 位于列表中的位置
         */
        void selectTab (int position) {
            selectedTab = position;
            // Updates only attached tab views, from 0 up to the last visible one; tabs bound later
            // pick up the selection in bindIcon. Before layout the last position is -1, so the
            // loop does nothing.
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            for (int i=0;i<=lastPosition; ++i) {
                View itemView = layoutManager.findViewByPosition(i);
                if (itemView != null) {
                    itemView.setSelected(selectedTab == i);
                }
            }
        }

        void setTabClickListener (OnTabClickListener listener) {
            this.tabClickListener = listener;
        }
    }

    /**
     * Tab 图标容器
     */
    class IconViewHolder extends RecyclerView.ViewHolder{

        String [] iconPaths = null;

        IconViewHolder(View itemView) {
            super(itemView);
            initIconPaths();
        }

        /**
         * 初始化 Tab 图标路径
         */
        private void initIconPaths () {
            // Indexed by tab position: tab 0 uses a face asset and tab 1 an emoji asset.
            iconPaths = new String[] {
                "png_face/#01.png",
                "png_emoji/1f601.png",
                "",
            };
        }


        void bindIcon (Context context, int position, int selectedTab) {
            // Selection is set on every bind because a recycled view keeps its old selected state.
            itemView.setSelected(position == selectedTab);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_icon);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(BitmapCache.getInstance().loadBitmap(context, iconPaths[position]));
        }
    }

    /**
     * 清空表情图片缓存
     */
    public void clearCache () {
        // Empties the cache shared by every page and tab, so images are decoded again on their
        // next bind.
        BitmapCache.getInstance().clear();
    }

}
