/*
 * Shows one page of the emoticon panel: a grid of face or emoji images read from assets, with
 * clicks and long presses forwarded to the owning EmoticonPanel. onCreateView inflates the layout.
 * setupView then reads the key_type argument to pick the mode and column count, builds a
 * FaceAdapter for that mode and attaches forwarding listeners. FaceAdapter lists the image names
 * once, at construction. On each bind it loads the image through the shared BitmapCache and wires
 * click, long-press and touch handlers. A long press asks the listener to show a preview, and the
 * following touch up or cancel asks it to hide.
 */
package com.norraVik.widget.emoticon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.ServerUrls;
import com.norraVik.widget.bar.ChatFootBar;
import com.norraVik.widget.emoticon.listener.OnEmoticonClickListener;
import com.norraVik.widget.emoticon.listener.OnEmoticonLongClickListener;

import java.util.List;

public class EmoticonFragment extends Fragment {

    /**
     * 表情类型
     * 0: 小表情
     * 1: Emoji
     * 2: 首项使用特殊视图的表情列表
     */
    private int type;
    /**
     * Grid column count. It stays 5 when no arguments are given or the type is unknown; otherwise
     * applyArguments sets it from the type.
     */
    private int spanCount = 5;

    /**
     * 列表控件
     */
    private RecyclerView recyclerView;

    private FaceAdapter adapter;

    /**
     * Panel that receives forwarded events. It is null when the fragment is built through the
     * empty constructor, and then clicks and long presses go nowhere.
     */
    private EmoticonPanel listener;

    public EmoticonFragment() {
    }

    /**
     * Takes the panel directly instead of through arguments. A fragment re-created by the
     * framework goes through the empty constructor, so listener is null in that case.
     */
    @SuppressLint("ValidFragment")
    public EmoticonFragment (EmoticonPanel listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Must run before the adapter is built, because both FaceAdapter's mode and the grid's span
     * count come from here. For example, key_type 1 gives 6 columns, while an unlisted value keeps
     * 5.
     */
    private void applyArguments () {
        Bundle bundle =getArguments();
        if (bundle != null) {
            type = bundle.getInt("key_type");

            switch (type) {
                case 0:
                    spanCount = 6;
                    break;
                case 1:
                    spanCount = 6;
                    break;
                case 2:
                    spanCount = 5;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 将列表控件和表情适配器关联
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // resolved against the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_emoticon, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_emoticon);
        // recyclerView has to be assigned before setupView, which sets its layout manager and
        // adapter.
        setupView();
        return view;
    }

    private void setupView () {
        applyArguments();
        adapter = new FaceAdapter(getActivity(), type);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.setAdapter(adapter);

        // Adapter events pass through this fragment to the panel, and listener is re-checked on
        // every event.
        setClickListener(new OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(View view, int posInList, int type, String param) {
                if (listener != null) {
                    listener.notifyEmoticonClick(view, posInList, type, param);
                }
            }
        });

        setLongPressListener(new OnEmoticonLongClickListener() {
            @Override
            public void onEmoticonLongClick(String path, int posX, int posY, boolean isShow) {
                if (listener != null) {
                    listener.notifyEmoticonLongClick(path, posX, posY, isShow);
                }
            }
        });
    }

    private void setLongPressListener(OnEmoticonLongClickListener listener) {
        adapter.setLongPressListener(listener);
    }

    private void setClickListener(OnEmoticonClickListener listener) {
        adapter.setClickListener(listener);
    }

    /**
     * 表情适配器
     */
    class FaceAdapter extends RecyclerView.Adapter {
        /**
         * Same values as the fragment's type. It decides which name list loadFaces builds and
         * which asset folder bindFace builds the path from.
         */
        int mode;
        Activity activity;
        /**
         * Set only by loadFaces. It stays 0 for modes other than 0 and 1, or when loading throws,
         * and that gives an empty grid.
         */
        int itemCount;
        private OnEmoticonClickListener clickListener;
        private OnEmoticonLongClickListener longPressListener;
        private List<String> faces;
        /**
         * View type ids from getItemViewType; only position 0 in mode 2 gets typeSpecial.
         */
        final int typeNormal = 0;
        final int typeSpecial = 1;

        FaceAdapter(Activity activity, int mode) {
            this.activity = activity;
            this.mode = mode;
            loadFaces(mode);
        }

        void setClickListener(OnEmoticonClickListener listener) {
            this.clickListener = listener;
        }

        void setLongPressListener(OnEmoticonLongClickListener listener) {
            this.longPressListener = listener;
        }

        /**
         * 初始化表情
         *
         * @param mode 表情类型
         */
        private void loadFaces(int mode) {
            try {
                switch (mode) {
                    case 0:
                        // Mode 0 lists the png_face asset folder, filters it through EmojiUtil and
                        // sorts it by number, so grid positions follow that sorted order.
                        faces = EmojiUtil.filterAllowed((activity.getAssets().list("png_face")));
                        EmojiUtil.sortByNumber(faces);
                        itemCount = faces.size();
                        break;
                    case 1:
                        // Mode 1 takes its emoji file names from EmojiUtil instead of listing
                        // assets here.
                        faces = EmojiUtil.getEmojiFileNames();
                        itemCount = faces.size();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 绑定具体试图到列表项目中，供RecyclerView调用
         *
         * @param holder   绑定适配器
         * @param position 项目位置
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindFace((FaceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFaceHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first item of mode 2 gets the special type; everything else is normal.
            return mode == 2 && position == 0 ? typeSpecial : typeNormal;
        }

        /**
         * 创建列表项视图容器
         */
        public FaceViewHolder createFaceHolder(ViewGroup parent, int viewType) {
            FaceViewHolder holder = null;
            // Every branch inflates item_emoticon, so the two view types differ only in their id.
            switch (viewType) {
                case typeNormal:
                    holder = new FaceViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.item_emoticon, parent, false));
                    break;
                case typeSpecial:
                    holder = new FaceViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.item_emoticon, parent, false));
                    break;
                default:
                    holder = new FaceViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.item_emoticon, parent, false));
                    break;
            }
            return holder;
        }

        /**
         * 绑定具体图片到图片框中
         *
         * @param holder   图片视图容器
         * @param position 项目位置
         */
        public void bindFace(final FaceViewHolder holder,  @SuppressLint("RecyclerView") final int position) {
            // The file name at this position becomes an asset path through ServerUrls: the face
            // folder for modes 0 and 2, and the emoji folder for mode 1.
            String iconPath = "";
            switch (mode) {
                case 0:
                    iconPath = ServerUrls.getPngFacePath(faces.get(position));
                    break;

                case 1:
                    iconPath = ServerUrls.getPngEmojiPath(faces.get(position));
                    break;

                case 2:
                    iconPath = ServerUrls.getPngFacePath(faces.get(position));
                    break;

                default:
                    break;
            }

            final ImageView iv = (ImageView) holder.itemView.findViewById(R.id.face);
            // Listeners are set again on every bind so they capture this position. A click reports
            // the file name at that position, not the asset path.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onEmoticonClick(view, position, mode, faces.get(position));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press without any preview, so only mode 0
                    // shows one.
                    if (mode!=0){//只有小表情支持长按预览
                        return true;
                    }
                    if (longPressListener != null) {
                        // Marks the chat foot bar as animating while the preview is up; the touch
                        // listener below clears it on release.
                        ChatFootBar.setAnimating(true);
                        int[] location = new int[2];
                        holder.itemView.getLocationInWindow(location);
                        // The preview sits at the item's window x, three item heights above its
                        // top, then moved down by 12dp. For example, a 60px item at y=900 with
                        // 12dp=36px gives 900-180+36=756.
                        longPressListener.onEmoticonLongClick(faces.get(position), location[0],
                            location[1] -holder.itemView.getHeight()*3 + ScreenInfo.dipToPx(12.0f, activity), true);
                    }
                    return false;
                }
            });
            // Any lift or cancel, even after a plain tap, tells the listener to hide the preview
            // with an empty path and isShow false.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                            if (longPressListener != null) {
                                ChatFootBar.setAnimating(false);
                                longPressListener.onEmoticonLongClick("", 0, 0, false);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (longPressListener != null) {
                                ChatFootBar.setAnimating(false);
                                longPressListener.onEmoticonLongClick("", 0, 0, false);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so the click and long-click
                    // handlers above still receive it.
                    return false;
                }
            });
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The bitmap comes from the shared cache, so rebinding an item reuses the decoded
            // image. A null result leaves the view without a bitmap.
            iv.setImageBitmap(BitmapCache.getInstance().loadBitmap(activity, iconPath));
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * 图片视图容器
     */
    class FaceViewHolder extends RecyclerView.ViewHolder {

        FaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
