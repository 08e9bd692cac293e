/*
 * Shows an image message inside a shape-masked view. The constructor picks left or right mask and
 * stroke drawables, bind loads the image drawable from the message's first element, and a click
 * opens a preview using the message id and sequence number saved by bind.
 */
package com.norraVik.widget.msgitem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.EmojiSpanData;
import com.norraVik.chatMsg.span.PreviewSpan;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.ShapeMaskView;

/**
 * 图片消息item
 */

public class ImageItemHolder extends MsgItemBase {
    /**
     * LEFT or RIGHT from the constructor; it is separate from MsgItemBase's private viewType,
     * which this class always sets to 7.
     */
    private int viewType = -1;
    private static final int RIGHT = 1;
    private static final int LEFT = 0;

    //  组合View
    private LinearLayout container = null;
    private ShapeMaskView shapeView = null;
    private ImageView cornerImage = null;

    private String imageUrl = null;
    private String msgId = null;
    /**
     * Set from item.getProgress() in bind and passed to the preview; it stays 0 until the first
     * bind.
     */
    private int seqNo = 0;

    private int isGif = 0;

    public ImageItemHolder(BaseActivity activity, View itemView, int type) {
        super(activity, itemView, 7);
        this.viewType = type;
        this.initViews();
        this.setupListeners();
    }

    private void initViews() {
        container = (LinearLayout) itemView;
        shapeView = (ShapeMaskView) itemView.findViewById(R.id.iv);
        int iconLayoutId = 0;
        int frameLayoutId = 0;

        switch (this.viewType) {
            case LEFT:
                iconLayoutId = R.drawable.chatrec_image_content;
                frameLayoutId = R.drawable.chatrec_image_stroke;

                cornerImage = (ImageView) container.findViewById(R.id.chatRecCornerImageView);
                break;
            case RIGHT:
                iconLayoutId = R.drawable.chatto_image_content;
                frameLayoutId = R.drawable.chatto_image_stroke;
                cornerImage = (ImageView) container.findViewById(R.id.chatToCornerImageView);
                break;
        }
        // For a type other than LEFT or RIGHT, no mask is applied and cornerImage stays null.
        if (iconLayoutId != 0) {
            shapeView.setShapeMask(activity.getDrawableRes(iconLayoutId));// 这两句连用
            shapeView.setStrokeMask(activity.getDrawableRes(frameLayoutId));
            cornerImage.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        shapeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses msgId and seqNo from the most recent bind, so a click before bind passes a
                // null id.
                PreviewSpan.open(activity.getMainApp(), v, seqNo, msgId, 0);
            }
        });
        shapeView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(ChatMsgViewData item) {
        if (item == null) {
            return;
        }

        // The first element must be an EmojiSpanData; the cast fails for any other element type.
        EmojiSpanData data = (EmojiSpanData) item.getElements().get(0);
        String imgURL = data.getUrl();
        if (imgURL.toLowerCase().endsWith("gif")) {
            isGif = 1;
        }
        Drawable drawable = data.getDrawable();
        if (drawable == null) {// 图片未加载时重新生成后再取
            // getDisplayText is called for its side effect of rebuilding the elements, so element
            // 0 is read again afterwards.
            item.getDisplayText();
            data = (EmojiSpanData) item.getElements().get(0);
            drawable = data.getDrawable();
        }
        shapeView.setImageDrawable(drawable);

        this.msgId = item.getMsgId();
        this.imageUrl = data.getCachePath();
        this.seqNo = item.getProgress();
    }
}
