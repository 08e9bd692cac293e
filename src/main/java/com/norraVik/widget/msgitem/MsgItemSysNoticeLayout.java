/*
 * Shows a system-notice card from the message's ShareCardMsg. The phone field is used as the
 * title, email as the body text, name as the image URL and address as the link. Tapping the card
 * opens the address in the web browser screen, passing the phone value along, and does nothing
 * when the address is empty. bind also sets the body and read-more text size from the adapter's
 * initial count, with the title 3 units larger. The image is loaded through the app's shared
 * BitmapUtils; when loading completes, it is resized to a width cached for all instances, keeping
 * its aspect ratio.
 */
package com.norraVik.widget.msgitem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.chatMsg.content.ShareCardMsg;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextStyleConfig;
import com.norraVik.viewData.ChatMsgViewData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class MsgItemSysNoticeLayout extends MsgItemBase
{
	private RelativeLayout layout = null;
	private TextView titleText = null;
	private TextView timeText = null;
	private ImageView imageView = null;
	private TextView contentText = null;
	private TextView readMoreText = null;

	private ShareCardMsg noticeData = null;
	private ChatMessageAdapter adapter = null;

	/**
	 * Static, so all cards share it. It stays 0 until a completed image load measures the title's
	 * width, and it is kept once nonzero.
	 */
	private static int cachedWidth = 0;

	private BitmapUtils bitmapUtils;

	private BitmapDisplayConfig bitmapDisplayConfig;

	public MsgItemSysNoticeLayout(BaseActivity activity, ChatMessageAdapter adapter, View itemView)
	{
		super(activity, itemView, 4);
		this.adapter = adapter;
		this.bitmapUtils = activity.getMainApp().getBitmapUtils();
		this.bitmapDisplayConfig = activity.getMainApp().getBitmapDisplayConfig();
		initViews();
		setListeners();
	}

	private void initViews()
	{
		this.layout = (RelativeLayout) itemView;
		titleText = (TextView) this.itemView.findViewById(R.id.tv_title);
		timeText = (TextView) this.itemView.findViewById(R.id.tv_time);
		imageView = (ImageView) this.itemView.findViewById(R.id.iv_image);
		contentText = (TextView) this.itemView.findViewById(R.id.tv_content);
		readMoreText = (TextView) this.itemView.findViewById(R.id.tv_read_more);
		this.layout.setBackgroundResource(R.drawable.cc_msg_item_bg_no_header);
	}

	private void setListeners()
	{
		this.layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (noticeData != null)
				{
					String address = noticeData.getAddress();
					if (!TextUtils.isEmpty(address))
					{
						ActivitySwitcher.openWebBrowser(activity, noticeData.getAddress(), noticeData.getPhone(), 0, true, true);
					}
				}
			}
		});

		this.layout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return false;
			}
		});
	}

	public void setLayoutVisible(boolean isV)
	{
		this.layout.setVisibility(isV ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bind(ChatMsgViewData data)
	{
		if (data != null)
		{
			ShareCardMsg noticeData = data.findShareCardMsg();
			if (noticeData == null)
			{
				Logger2.verbose("MsgItemSysNoticeLayout,SystemNoticeData is null");
			} else
			{
				this.noticeData = noticeData;
				titleText.setText(noticeData.getPhone());
				timeText.setText(MsgGroupHolder.TimeFormatter.formatTime(data.getTime()));
				// Only an exactly empty email hides the body view.
				if ("".equals(noticeData.getEmail()))
				{
					contentText.setVisibility(View.GONE);
				} else
				{
					contentText.setText(noticeData.getEmail());
				}

				// 设置文字大小
				float baseSize = TextStyleConfig.fontSizeOf(this.adapter.getInitialCount());
				contentText.setTextSize(baseSize);
				readMoreText.setTextSize(baseSize);
				titleText.setTextSize(baseSize + 3);

				// 设置图片
				String imageUrl = noticeData.getName();
				// A tag equal to this URL returns here, so an image view already showing that
				// image is not reloaded. A null or different tag proceeds. The text above has
				// already been updated either way.
				if (!(imageView.getTag() == null || !imageView.getTag().equals(imageUrl)))
				{
					return;
				}
				imageView.setTag(imageUrl);
				// A loading placeholder background shows until the callback replaces it with the
				// bitmap or a failure drawable.
				imageView.setBackgroundResource(R.drawable.image_white_default_loading);

				this.bitmapUtils.display(this.imageView, imageUrl, this.bitmapDisplayConfig, new BitmapLoadCallBack<ImageView>()
				{

					@Override
					public void onLoadFailed(ImageView container, String uri, Drawable drawable)
					{
						imageView.setBackgroundResource(R.drawable.image_white_default_load_fail);
					}

					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from)
					{
						int bitmapHeight = bitmap.getHeight();
						int bitmapWidth = bitmap.getWidth();
						if (cachedWidth == 0)
						{   // 缓存宽度
							cachedWidth = MsgItemSysNoticeLayout.this.titleText.getWidth();
						}
						ViewGroup.LayoutParams imageParam = imageView.getLayoutParams();
						imageParam.width = cachedWidth;
						// Height scales with the aspect ratio. For a 400×300 bitmap and a cached
						// width of 600, the height is 300 / 400 × 600 = 450.
						double scaleRatio = (bitmapHeight * 1.0 / bitmapWidth) * cachedWidth;
						imageParam.height = (int) scaleRatio;
						imageView.setLayoutParams(imageParam);
						imageView.setImageBitmap(bitmap);
					}

				});
			}
		}
	}
}
