/*
 * Drives a grid of chat images grouped under sticky headers, reading items from the image list
 * returned by the app's ChatImageListManager and loading thumbnails through the Universal Image
 * Loader singleton. Each cell's holder stores its current ChatImage as a tag on the cover and
 * checkbox, and the click listeners read that tag, so a recycled cell acts on the image it now
 * shows. While the activity's isChoosing flag is set, taps toggle selection through the manager up
 * to its limit and refresh the current ChatImageView's action buttons. Otherwise a tap opens the
 * preview at the image's index, and a long press goes to that view.
 */
package com.norraVik.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatImageActivity;
import com.norraVik.objects.ChatImage;
import com.norraVik.objmgr.list.ChatImageListManager;
import com.norraVik.view.ChatImageView;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;
import com.norraVik.widget.stickygridheaders.StickyHeaderAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class ChatImageGridAdapter extends BaseAdapter implements StickyHeaderAdapter {
    private ArrayList<ChatImage> chatImages;
    private ChatImageListManager selectionManager;
    private ChatImageActivity activity;
    private DisplayImageOptions options = null;
    private ImageLoader imageLoader = null;


    public ChatImageGridAdapter(ChatImageActivity activity) {
        this.activity = activity;
        selectionManager = activity.getMainApp().getChatImageListManager();
        chatImages = selectionManager.getImages();
        // The list starts empty here; the grid shows nothing until it is filled elsewhere and the
        // adapter is notified.
        chatImages.clear();

        imageLoader = ImageLoader.getInstance();
        options = activity.getMainApp().getDisplayImageOptions();

        // Configures the shared loader with MD5-hashed disk cache file names, one cached size per
        // image in memory, and LIFO order, so the thumbnails requested last, usually the cells
        // just scrolled into view, are processed first.
        imageLoader.init(new ImageLoaderConfiguration.Builder(activity).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder
                (QueueProcessingType.LIFO).writeDebugLogs().build());
    }


    @Override
    public long getHeaderId(int position) {
        // Images that share a header id are grouped under one sticky header, whose title comes
        // from the image at the header's position.
        return chatImages != null ? chatImages.get(position).getHeader_id() : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        if (null == convertView) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.chat_image_header, parent, false);
            headerHolder = new HeaderHolder(convertView);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        headerHolder.bindHeader(position);
        return convertView;
    }




    @Override
    public int getCount() {
        return chatImages != null ? chatImages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chatImages != null ? chatImages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.photo_item, parent,
                    false);
            holder = new ImageItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }

        if (null != holder) {
            holder.bind(position);
        }
        return convertView;
    }


    private class HeaderHolder {
        TextView titleView = null;

        HeaderHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_group_title);
        }

        void bindHeader(int index) {
            // The size check keeps a header bind from indexing into a list cleared by the
            // constructor.
            if (chatImages.size() > 0) {
                ChatImage chatImage = chatImages.get(index);
                titleView.setText(chatImage.getHeader_name());
            }
        }
    }

    private class ImageItemHolder{
        ImageView imageView = null;
        PhotoSelectImageCheckBox checkBox = null;
        ImageView coverView = null;
        ImageView gifMarkView = null;

        ImageItemHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView_photo);
            checkBox = (PhotoSelectImageCheckBox) view.findViewById(R.id.checkbox_select_item);
            coverView = (ImageView) view.findViewById(R.id.cover);
            gifMarkView = (ImageView) view.findViewById(R.id.gifMarkIv);
        }

        /**
         * Runs on every bind and replaces the previous listeners, which is harmless because each
         * listener reads the image from a view tag at click time rather than capturing it.
         */
        void bindListeners() {
            coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ChatImage chatImage = (ChatImage) coverView.getTag();

                    // In choosing mode a tap toggles selection. Selecting is refused with the
                    // max_image toast once canSelectMore() is false; deselecting is always
                    // allowed.
                    if (activity.isChoosing) {
                        if (!chatImage.isCheck()) {

                            if (selectionManager.canSelectMore()) {
                                chatImage.setCheck(true);
                                selectionManager.selectImage(chatImage);
                                checkBox.setChecked(true);

                            } else {
                                activity.showToast(activity.getString(R.string.max_image));
                            }

                        } else {
                            chatImage.setCheck(false);
                            selectionManager.deselectImage(chatImage);
                            checkBox.setChecked(false);
                        }

                        ChatImageView chatImageView = (ChatImageView) activity.getCurrentView();
                        chatImageView.updateActionButtons();

                    } else {
                        // The manager's image URLs are updated before the preview opens, and the
                        // preview receives the image's index in the manager.
                        activity.getMainApp().getChatImageListManager().updateImageUrls(true, null);
                        ActivitySwitcher.openImagePreviewFromChat(activity,
                                selectionManager.indexOfImage(chatImage));
                    }
                }
            });

            coverView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!activity.isChoosing) {
                        ChatImageView chatImageView = (ChatImageView) activity.getCurrentView();
                        chatImageView.onImageLongClick();
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire; outside choosing mode the current view handles it.
                    return true;
                }
            });

            // Toggles like the cover tap but without checking isChoosing. The checkbox is only
            // visible while choosing, because bind calls setCheckVisible.
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChatImage chatImage = (ChatImage) checkBox.getTag();
                    if (!chatImage.isCheck()) {
                        if (selectionManager.canSelectMore()) {
                            chatImage.setCheck(true);
                            selectionManager.selectImage(chatImage);
                            checkBox.setChecked(true);
                        } else {
                            activity.showToast(activity.getString(R.string.max_image));
                        }
                    } else {
                        chatImage.setCheck(false);
                        selectionManager.deselectImage(chatImage);
                        checkBox.setChecked(false);
                    }

                    ChatImageView chatImageView = (ChatImageView) activity.getCurrentView();
                    chatImageView.updateActionButtons();
                }
            });
        }

        /**
         * INVISIBLE keeps the checkbox's space in the cell layout, whereas the GIF mark below uses
         * GONE.
         */
        void setCheckVisible(boolean isVisible) {
            if (isVisible) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
        }

        void setGifVisible(boolean isVisible){
            if (isVisible) {
                gifMarkView.setVisibility(View.VISIBLE);
            } else {
                gifMarkView.setVisibility(View.GONE);
            }
        }

        void bind(int position) {
            if (chatImages.size() > 0) {
                ChatImage chatImage = chatImages.get(position);

                checkBox.setTag(chatImage);
                coverView.setTag(chatImage);

                // The image view's tag remembers which image it shows, so rebinding a recycled
                // cell to the same image does not restart the thumbnail load; equals decides what
                // counts as the same image.
                if(!chatImage.equals(imageView.getTag())) {
                    imageView.setTag(chatImage);
                    imageLoader.displayImage(chatImage.getNailUrl(), imageView, options);
                }
                checkBox.setChecked(chatImage.isCheck());

                setCheckVisible(activity.isChoosing);
                // The GIF mark follows the full URL's extension, compared case-insensitively, so
                // ".GIF" also matches.
                setGifVisible(chatImage.getUrl().toLowerCase().endsWith(".gif"));
                bindListeners();
            }

        }
    }

}
