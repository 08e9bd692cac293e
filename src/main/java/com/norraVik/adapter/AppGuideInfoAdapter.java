/*
 * Feeds a ViewPager with guide tabs, one page per TabItem, each showing an optional image, title
 * and content text. Pages are recycled: destroyItem adds removed views to recycledViews, and
 * instantiateItem reuses the first of them, taking its GuideItemHolder from the view's tag.
 * setContentSizes must run before pages are created, because a holder applies imageHeight and
 * contentLines only in its constructor. Images load from a local file when it exists and is
 * non-empty, and from the tab's URL otherwise.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileManager;
import com.norraVik.misc.UrlHelper;
import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.widget.AppGuideInfoTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class AppGuideInfoAdapter extends PagerAdapter {

	/**
	 * Its size sets the page count and decides whether the bottom padding is shown.
	 */
	private List<AppGuideObject.TabItem> tabItems = null;
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions displayOptions = null;
	/**
	 * Every content view ever created is appended here, including ones in recycled pages.
	 */
	private List<TextView> contentViews = null;
	private List<View> recycledViews = null;
	private int imageHeight = 0;
	private int contentLines = 0;

	public AppGuideInfoAdapter(BaseActivity activity, List<AppGuideObject.TabItem> tabItems) {
		this.tabItems = tabItems;
		this.activity = activity;
		this.contentViews = new LinkedList<TextView>();
		this.inflater = activity.getLayoutInflater();
		this.recycledViews = new LinkedList<View>();
		// The loading image stands in for empty URIs and failed loads; results are cached in
		// memory and on disk, scaled exactly and decoded as ARGB_8888.
		this.displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_guide_loading_image).showImageOnFail(R.drawable.app_guide_loading_image)
				.cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码码方式显示
				.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
				.build();
	}

	/**
	 * Holders that already exist keep their old sizes, so only pages inflated after this call get
	 * the new values.
	 */
	public void setContentSizes(int imageHeight, int contentLines) {
		this.imageHeight = imageHeight;
		this.contentLines = contentLines;
	}

	@Override
	public int getCount() {
		return this.tabItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		// The view keeps its holder in its tag, so it can be rebound later without another lookup.
		recycledViews.add((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		GuideItemHolder holder = null;
		View view = null;

		if (recycledViews.size() > 0) {
			// The oldest recycled view is reused first, in first-in, first-out order.
			view = recycledViews.remove(0);
			holder = (GuideItemHolder) view.getTag();
		} else {
			// Inflated with a null parent, so the layout's root parameters are not applied against
			// the pager.
			view = inflater.inflate(R.layout.item_image, null);
			holder = new GuideItemHolder(view);
			view.setTag(holder);
		}
		((ViewPager) container).addView(view, 0);

		AppGuideObject.TabItem tabItem = this.tabItems.get(position);
		holder.bindItem(tabItem);

		return view;
	}

	private class GuideItemHolder {

		View rootView = null;
		ImageView imageView = null;
		TextView titleView = null;
		AppGuideInfoTextView contentView = null;
		RelativeLayout textArea = null;
		View bottomPadding = null;

		GuideItemHolder(View rootView) {
			this.rootView = rootView.findViewById(R.id.rl_root);
			this.imageView = (ImageView) rootView.findViewById(R.id.iv);
			this.titleView = (TextView) rootView.findViewById(R.id.tv_title);
			this.contentView = (AppGuideInfoTextView) rootView.findViewById(R.id.tv_content);
			this.textArea = (RelativeLayout) rootView.findViewById(R.id.rl_tv_area);
			this.bottomPadding = rootView.findViewById(R.id.v_padding_bottom);

			contentViews.add(this.contentView);

			// A fresh holder with contentLines still at 0 passes 0 lines to the content view.
			this.contentView.setLines(contentLines);

			{
				ViewGroup.LayoutParams params = this.imageView.getLayoutParams();
				params.height = imageHeight;
				this.imageView.setLayoutParams(params);
			}

			// The placeholder is centered; a successful load switches the scale type to
			// CENTER_CROP.
			this.imageView.setScaleType(ImageView.ScaleType.CENTER);
			this.imageView.setImageResource(R.drawable.app_guide_loading_image);
		}

		void bindItem(AppGuideObject.TabItem tabItem) {

			{
				// Bottom padding appears only when there is more than one tab; with a single tab
				// it is removed from the layout.
				boolean hasTabs = AppGuideInfoAdapter.this.tabItems.size() > 1;
				this.bottomPadding.setVisibility(hasTabs ? View.VISIBLE : View.GONE);
			}

			boolean hasTitle = false;
			boolean hasContent = false;
			hasTitle = !TextUtils.isEmpty(tabItem.m_title);
			hasContent = !TextUtils.isEmpty(tabItem.m_content);
			// The whole text area is hidden when both the title and the content are empty.
			this.textArea.setVisibility((hasTitle || hasContent) ? View.VISIBLE : View.GONE);
			this.titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
			this.contentView.setVisibility(hasContent ? View.VISIBLE : View.GONE);

			if (hasTitle) {
				this.titleView.setText(tabItem.m_title);
			}
			if (hasContent) {
				this.contentView.setText(tabItem.m_content);
			}

			boolean hasImage = false;
			// An empty URL hides the image view, and no load is started.
			hasImage = !TextUtils.isEmpty(tabItem.m_url);
			this.imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);

			if (hasImage) {
				final String url = tabItem.m_url;
				// The tab's local image path is resolved through the app's path manager.
				String path = tabItem.getImagePath(activity.getMainApp().getPathManager());

				ImageLoadingListener l = new ImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						GuideItemHolder.this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// 本地图片加载失败时改用原地址重新加载
						if (!(TextUtils.isEmpty(imageUri)) && UrlHelper.hasScheme(imageUri, 3)) {
							ImageLoader.getInstance().displayImage(url, GuideItemHolder.this.imageView, displayOptions, null);
						}
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				};

				// A missing or empty file falls back to the remote URL, which still uses the same
				// listener.
				if (FileManager.isFileNonEmpty(path)) {
					ImageLoader.getInstance().displayImage("file://" + path, this.imageView, displayOptions, l);
				} else {
					ImageLoader.getInstance().displayImage(tabItem.m_url, this.imageView, displayOptions, l);
				}
			}
		}
	}
}
