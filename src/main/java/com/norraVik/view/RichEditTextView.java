/*
 * Edits a note made of text and image items kept in childItems, an ordered map keyed by id, whose
 * order is copied into the container layout. updateChildViews normalises the map so each image has
 * a text item before it, neighbouring texts are merged and the list ends in text. It then commits
 * the texts, focuses the last item and rebuilds the container. onShow pulls photos chosen in the
 * shared photo selection manager into the map at the recorded cursor, splitting the focused text
 * there, then hides image loading covers and normalises again. Ids come from a per-view counter
 * and also serve as view tags.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.RichEditTextActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.CCResizeLayout;

/**
 * 富文本编辑界面
 *
 */
public class RichEditTextView extends BaseView
{
    RichEditTextActivity activity = null;
    private CCResizeLayout resizeLayout = null;
    private ScrollView scrollView = null;
    /**
     * Layout whose children are replaced in map order on every full updateChildViews pass.
     */
    LinearLayout container = null;

    /*********************************通用************************************************/
    com.norraVik.misc.ObjectMap<Long, com.norraVik.widget.RichItem> childItems = null; // 子View集合
    private com.norraVik.widget.RichImageDeleteListener imageDeleteListener = null; // 图片删除监听器
    private com.norraVik.widget.RichTextFocusListener focusListener = null; // 文本组件焦点监听器
    private com.norraVik.widget.RichTextDelPreviousListener delPreviousListener = null; // 删除前个文字或者图片
    
    /*****************************取图相关*********************************************/
    CursorFocusState focusState = null;
    boolean isPending = false;
    /**
     * Last id handed out; it starts at 0, so the first id is 1.
     */
    private long idCounter = 0;

    /*********************************头部************************************************/
    private Button localImageAlbumButton = null; // 相册和本地加载图片

    public RichEditTextView()
    {
        super();

        setLayoutResource(R.layout.rich_edit_text);
    }

    public static RichEditTextView create(BaseActivity activity)
    {
        RichEditTextView instance = new RichEditTextView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        resizeLayout = (CCResizeLayout) rootView
                .findViewById(R.id.rich_edit_text);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        this.container = (LinearLayout) rootView.findViewById(R.id.container);
        localImageAlbumButton = (Button) rootView
                .findViewById(R.id.local_image_album);

        // Listeners are created before updateChildViews, so the text items it builds get a focus
        // and a delete-previous listener instead of null.
        bindListeners();
        updateChildViews();

        return rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        if (this.activity != activity)
        {
            super.attachActivity(activity);
            this.activity = (RichEditTextActivity) activity;
        }
    }

    private void bindListeners()
    {
        localImageAlbumButton.setOnClickListener(new AlbumButtonClickListener(this));
        this.imageDeleteListener = new ImageDeleteHandler(this);
        this.focusListener = new TextFocusHandler(this);
        this.delPreviousListener = new DelPreviousHandler(this);

        this.resizeLayout.setCCResizeLayoutCallBack(new ResizeLayoutCallback(this));
        this.scrollView.setOnTouchListener(new ScrollTouchListener(this));
    }

    @Override
    public void onShow()
    {
        // Photo import is skipped while hasPendingChildren reports pending work; hiding covers and
        // normalising still run.
        if (!hasPendingChildren())
        {
            importImages(); // 获取图片
        }
        hideAllCovers(); // 停止任何内容的loading动画
        updateChildViews(); // 更新子View

        // DelayedShowTask is posted with a 500 ms delay, after the views are rebuilt.
        activity.postDelayed(new DelayedShowTask(this), 500l);
    }

    /*************************************************私有方法***************************************************/
    /**
     * 父布局刷新
     */
    final void updateChildViews()
    {
        // The map is created lazily on the first call, which comes from onCreateView.
        if (childItems == null) // 初始化
        {
            childItems = new com.norraVik.misc.ObjectMap<Long, com.norraVik.widget.RichItem>();
        }

        // 如果第一个子项不是文本，需要添加一个（文本->图片），如果第一个是图片，需要压入一个
        long firstId = nextId();
        // On the first, empty pass only a blank text item is put into the map; the container is
        // filled on a later pass, such as the one from onShow.
        if (childItems.size() == 0) // 第一次为空
        {
            com.norraVik.widget.RichTextItem firstItem = createTextItem(firstId, null);
            childItems.put(firstId, firstItem);
        } else
        {
            for (int i = 0; i < childItems.size(); i++)
            {
                com.norraVik.widget.RichItem item = childItems.getByIndex(i);
                // Example of a merge: text "ab" followed by text "c" becomes one item "abc". The
                // second item is removed and i steps back, so the element that slides into its
                // place is not skipped.
                if (item.getType() == 0)
                {
                    if (i > 0)
                    {
                        if (childItems.getByIndex(i - 1).getType() == 0) // 合并文本
                        {
                            com.norraVik.widget.RichTextItem lastTextItem = (com.norraVik.widget.RichTextItem) childItems
                                    .getByIndex(i - 1);
                            lastTextItem
                                    .setText(lastTextItem.getText()
                                            + ((com.norraVik.widget.RichTextItem) item)
                                                    .getText());
                            childItems.removeAt(i);
                            i--;
                        }
                    }
                } else
                {
                    // Example: [image] gets a text inserted at index 0 and i moves past the image;
                    // the end check below then appends another text, giving [text, image, text].
                    // Two images in a row get a text between them.
                    if (i == 0 || childItems.getByIndex(i - 1).getType() != 0) // 优先添加文本
                    {
                        long currentId = nextId();
                        com.norraVik.widget.RichTextItem preTextItem = createTextItem(
                                currentId, null);
                        childItems.putAt(currentId, i, preTextItem);
                        i++;
                    }
                }
            }

            if (childItems.getLast().getType() != 0) // 末尾文本项
            {
                long lastId = nextId();
                com.norraVik.widget.RichTextItem lastItem = createTextItem(lastId, null);
                childItems.put(lastId, lastItem);
            }

            // Texts are committed before focus moves and the views are rebuilt; after the check
            // above the last item is always text, so the cast is valid.
            commitTextItems(); // 所有可提交的文本提交

            ((com.norraVik.widget.RichTextItem) childItems.getLast()).requestItemFocus(); // 设置获取焦点

            // The container is cleared and refilled so its child order matches the map order
            // exactly.
            container.removeAllViews();
            String str = "count=" + childItems.size() + " ";
            for (int i = 0; i < childItems.size(); i++)
            {
                container.addView(childItems.getByIndex(i), i);
                str += ("," + childItems.getByIndex(i).toString());
            }

            Logger2.debug("updateChilds, " + str);
        }
    }

    /**
     * 记录光标位置
     */
    final void recordCursorPosition()
    {
        // Stores the selection end of the focused text item only when the focus state says it has
        // focus and that item is still in the map; otherwise the old cursorPosition is kept.
        if (focusState != null)
        {
            com.norraVik.widget.RichTextItem focusedItem = focusState.textItem;
            if (focusState.hasFocus) // 记录焦点情况
            {
                if (childItems.containsValue(focusedItem))
                {
                    focusState.cursorPosition = focusedItem.getSelectionEnd();
                }
            }
        }
    }

    /**
     * 文本项创建
     * 
     * @param text
     */
    private com.norraVik.widget.RichTextItem createTextItem(long id, String text)
    {
        // A null text leaves the new item empty; the id is stored as the view tag.
        com.norraVik.widget.RichTextItem newItem = new com.norraVik.widget.RichTextItem(activity);
        if (text != null)
        {
            newItem.setText(text);
        }
        newItem.setOnFocusListener(focusListener);
        newItem.setOnDelPreviousListener(delPreviousListener);
        newItem.setTag(id);
        return newItem;
    }

    /**
     * 图片项创建
     * 
     * @param imagePath
     */
    private com.norraVik.widget.RichImageItem createImageItem(long id, String imagePath)
    {
        // A null path leaves the image unset; the item gets the shared delete listener and the id
        // as its tag.
        com.norraVik.widget.RichImageItem newItem = new com.norraVik.widget.RichImageItem(activity);
        if (imagePath != null)
        {
            newItem.setImage(imagePath);
        }
        newItem.setOnImageDeleteListener(imageDeleteListener);
        newItem.setTag(id);
        return newItem;
    }

    /**
     * 图片导入,在当前焦点位置插入
     */
    private void importImages()
    {
        com.norraVik.objmgr.photo.PhotoSelectionMgr info = activity.getMainApp().getPhotoSelectionMgr();

        // Only mode 6 triggers an import, and the mode is reset to -1 at once, so the same
        // selection is not imported again on the next show.
        if (info.getMode() == 6) // 多图模式
        {
            info.setMode(-1); // 重置属性

            if (info.getSelectedCount() != 0) // 有多张图
            {
                // Without a focused text item that is still in the map, the images go to the end
                // of the list.
                int importIndex = childItems.size(); // 导入位置
                if (focusState != null && focusState.hasFocus)
                {
                    com.norraVik.widget.RichTextItem focusView = focusState.textItem;
                    int position = childItems.indexOfValue(focusView);
                    if (position >= 0) // 存在
                    {
                        String text = focusView.getText();
                        // Example: focused "hello" at position 0 with the cursor at 2 gives "he"
                        // at 1 and "llo" at 2; removing position 0 leaves [he, llo], and
                        // importIndex 1 puts the images between them. A cursor at or past the end
                        // splits nothing, and the images follow the whole item.
                        if (focusState.cursorPosition < text.length())// 需要拆开
                        {
                            long currentId = nextId();
                            com.norraVik.widget.RichTextItem frontItem = createTextItem(currentId,
                                    text.substring(0, focusState.cursorPosition));
                            childItems.putAt(currentId, position + 1, frontItem);
                            long afterId = nextId();
                            com.norraVik.widget.RichTextItem afterItem = createTextItem(afterId,
                                    text.substring(focusState.cursorPosition));
                            childItems.putAt(afterId, position + 2, afterItem);
                            childItems.removeAt(position);
                        }
                        importIndex = position + 1;
                    }
                }

                String str = "photoCount=" + info.getSelectedCount();
                for (int i = 0; i < info.getSelectedCount(); i++)
                {
                    ImageItem item = info.getSelectedImage(i);

                    long currentId = nextId();
                    com.norraVik.widget.RichImageItem imageItem = createImageItem(currentId,
                            item.getImagePath());

                    // Each image goes right after the one before, keeping selection order; the
                    // updateChildViews call below then puts blank texts between neighbouring
                    // images.
                    childItems.putAt(currentId, importIndex, imageItem);
                    importIndex = importIndex + 1;
                }
                // The selection is cleared after copying, so the manager holds nothing for the
                // next pick.
                info.clearSelected();

                str += (", count=" + childItems.size() + " ");
                for (int i = 0; i < childItems.size(); i++)
                {
                    str += ("," + childItems.getByIndex(i).toString());
                }
                Logger2.debug("importImage, " + str);

                updateChildViews();
            }
        }
    }

    /**
     * 隐藏掉所有等待封面
     */
    final void hideAllCovers()
    {
        // Only type 1 items are images; their loading covers are hidden, and text items are left
        // untouched.
        for (int i = 0; i < childItems.size(); i++) // 更新列表
        {
            com.norraVik.widget.RichItem item = childItems.getByIndex(i);
            if (item.getType() == 1) // 图片
            {
                ((com.norraVik.widget.RichImageItem) item).setCoverVisible(false);
            }
        }
    }

    /**
     * 提交所有文本项
     */
    private void commitTextItems()
    {
        for (int i = 0; i < childItems.size(); i++)
        {
            com.norraVik.widget.RichItem item = childItems.getByIndex(i);
            // Only type 0 items are text; each one commits its current text.
            if (item.getType() == 0)
            {
                ((com.norraVik.widget.RichTextItem) item).commitText();
            }
        }
    }

    /**
     * 获取某个ID
     */
    private long nextId()
    {
        // The counter is incremented before it is returned, so ids only grow and are never reused
        // within this view.
        idCounter++;
        return idCounter;
    }

}
