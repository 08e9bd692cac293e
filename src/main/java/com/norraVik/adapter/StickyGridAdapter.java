/*
 * Fills a grid of chat image thumbnails grouped under sticky headers, one header for each header
 * id carried by a ChatImage. Thumbnails load through the shared Universal Image Loader instance,
 * which the constructor configures. Each cell stores its ChatImage in the tags of its image and
 * its check box, so the click listeners act on the item the cell shows right now. Selection lives
 * both in each ChatImage's check flag and in ChatImageListFG; every toggle updates both and then
 * refreshes the current view's action buttons. The activity's isChoosing flag decides whether a
 * tap on a thumbnail selects it or opens a preview.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatImageActivity;
import com.norraVik.objects.ChatImage;
import com.norraVik.objmgr.foreground.ChatImageListFG;
import com.norraVik.view.ChatImageView;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.NotFitRoundedBitmapDisplayer;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private DisplayImageOptions m_imageOption = null;
	private ImageLoaderConfiguration m_imageConfig = null;
	private ImageLoader m_loader = null;
	private ArrayList<ChatImage> m_data;
	private ChatImageActivity m_act;
	private ChatImageListFG m_chatPicFG;
	
	public StickyGridAdapter(ChatImageActivity _ctx,
			ArrayList<ChatImage> _data) {
		m_data = _data;
		m_act = _ctx;
		// Selection list obtained from the application; toggles in this adapter add items to it
		// and remove them.
		m_chatPicFG = m_act.getMainApp().getChatPictureFG();
		
		// Process-wide singleton; each adapter built calls init on it with the configuration
		// below.
		m_loader = ImageLoader.getInstance();
	        
		if (m_imageOption == null) {
			// Thumbnails are cached in memory and on disk, get placeholder images while loading
			// and on an empty URI or failure, and are decoded with a power-of-two subsample to
			// save memory.
			m_imageOption = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.showImageOnLoading(R.drawable.image_default_loading)
						.showImageForEmptyUri(R.drawable.image_default_load_fail)
						.showImageOnFail(R.drawable.image_default_load_fail)
						.resetViewBeforeLoading(true)
						// 设置下载的图片是否缓存在SD卡中
						.cacheOnDisc(true)
						// 设置图片以如何的编码方式显示
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						// 设置图片的解码类型
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						// 添加设置整圆角的方法
						.displayer(new NotFitRoundedBitmapDisplayer(10, 500))// 是否设置为圆角，弧度为多少
						.build();
		}
		if (m_imageConfig == null) {
			// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3, below normal; LIFO order
			// serves the most recently requested cells first.
			m_imageConfig = new ImageLoaderConfiguration.Builder(m_act)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
					.build();
		}
		m_loader.init(m_imageConfig);
	}

	@Override
	public long getHeaderId(int position) {
		// Consecutive items with the same id share one header in the sticky grid; with no list the
		// id is 0.
		return m_data != null ? m_data.get(position).getHeader_id() : 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new HeaderViewHolder();

			view = m_act.getLayoutInflater().inflate(R.layout.chat_image_header,
					null);
			holder.tv_tab = (TextView) view.findViewById(R.id.tv_group_title);

			view.setTag(holder);
		} else {
			holder = (HeaderViewHolder) view.getTag();
		}
		// Checks for an empty list before reading the item at this position.
		if (m_data.size() > 0) {
			holder.tv_tab.setText(m_data.get(position).getHeader_name());
		}
		return view;
	}

	@Override
	public int getCount() {
		return m_data != null ? m_data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return m_data != null ? m_data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BodyViewHolder holder;
		View view = convertView;
		if (view == null) {
			// init
			holder = new BodyViewHolder();
			view = m_act.getLayoutInflater().inflate(R.layout.photo_item, null);

			holder.iv_content = (ImageView) view
					.findViewById(R.id.imageView_photo);
			holder.cb_box = (PhotoSelectImageCheckBox) view
					.findViewById(R.id.checkbox_select_item);

			view.setTag(holder);
		} else {
			holder = (BodyViewHolder) view.getTag();
		}

		if (m_data.size() > 0) {
			final ChatImage obj = m_data.get(position);
			// The tags are set on every bind because a recycled cell may have shown another image,
			// and the listeners read them at click time.
			holder.iv_content.setTag(obj);
			holder.cb_box.setTag(obj);
			m_loader.displayImage(obj.getNailUrl(), holder.iv_content,
					m_imageOption);
			// The check box state comes from the item, and the box is visible only in choosing
			// mode; INVISIBLE keeps its space in the layout.
			holder.cb_box.setChecked(obj.isCheck());
			holder.showCheckBox(m_act.isChoosing);
			// New listeners replace the old ones on each bind.
			holder.setListener();
		}
		return view;
	}

	private class HeaderViewHolder {

		public TextView tv_tab;
	}

	private class BodyViewHolder {

		public ImageView iv_content;
		public PhotoSelectImageCheckBox cb_box;

		public void showCheckBox(boolean _isShow) {
			cb_box.setVisibility(_isShow ? View.VISIBLE : View.INVISIBLE);
		}

		public void setListener() {

			iv_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatImage _tmp = (ChatImage) iv_content.getTag();
					// In choosing mode a tap on the thumbnail toggles selection; otherwise it
					// opens the preview at the position ChatImageListFG reports for the item.
					if (m_act.isChoosing == true) {
						if (_tmp.isCheck() == false) {
							// checkSelected decides whether another item may be added; when it
							// refuses, the item stays unchecked and the max_image toast is shown.
							if (m_chatPicFG.checkSelected()) {
								_tmp.setCheck(true);
								m_chatPicFG.addSelected(_tmp);
								cb_box.setChecked(true);
							} else {
								m_act.showToast(m_act
										.getString(R.string.max_image));
							}
						} else {
							_tmp.setCheck(false);
							m_chatPicFG.removeSelected(_tmp);
							cb_box.setChecked(false);
						}
						((ChatImageView) (m_act
								.getCurrentView())).updateActionButtons();
					} else {
						ActivitySwitcher.openImagePreviewFromChat(
								m_act,
								m_chatPicFG.getObjPosition(_tmp));
					}
				}

			});

			// Runs the same toggle as a thumbnail tap in choosing mode, without checking the mode,
			// since the box is visible only while choosing.
			cb_box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatImage _tmp = (ChatImage) cb_box.getTag();
					if (_tmp.isCheck() == false) {
						if (m_chatPicFG.checkSelected()) {
							_tmp.setCheck(true);
							m_chatPicFG.addSelected(_tmp);
							cb_box.setChecked(true);
						} else {
							m_act.showToast(m_act.getString(R.string.max_image));
						}
					} else {
						_tmp.setCheck(false);
						m_chatPicFG.removeSelected(_tmp);
						cb_box.setChecked(false);
					}
					((ChatImageView) (m_act
							.getCurrentView())).updateActionButtons();
				}

			});
		}
	}
}
