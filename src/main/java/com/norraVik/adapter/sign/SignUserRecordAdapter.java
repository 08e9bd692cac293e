/*
 * Shows a ListView of sign-in records for one date from a SignUserRecordManager, whose records are
 * ListSectionData keyed by an Integer id. Each row shows the owner's head image and name. Selected
 * records also show time, remark, address and up to four photos, while other records have these
 * cleared and, on their first bind, are hidden and trigger a ChatGroupCmd carrying their section
 * id. init must run before rows are built, because it sets the activity, the inflater, a
 * main-looper handler and the image loader. sendRefresh posts an id to that handler, which rebinds
 * the matching row only while it is on screen, and tapping a photo opens a preview of that
 * record's images.
 */
package com.norraVik.adapter.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignReadUserRecordActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.SignUserRecordManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.ListSectionData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class SignUserRecordAdapter extends BaseAdapter {

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Source of every row; getSignsForDate() is read again on each call rather than held here.
	 */
	private SignUserRecordManager recordManager = null;

	private static DisplayImageOptions displayOptions = null; // 显示图片的设置
	private static ImageLoaderConfiguration imageLoaderConfig = null;
	private ImageLoader imageLoader = null;
	private ListView listView = null;

	private boolean readOnly = false;

	public SignUserRecordAdapter(SignUserRecordManager recordManager) {
		this.recordManager = recordManager;

	}

	private Handler handler = null;

	public void init(SignReadUserRecordActivity activity) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();

		// The handler runs on the main looper so views are touched on the UI thread; msg.obj must
		// be an Integer id, as sendRefresh supplies.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				int id = (Integer) msg.obj;
				if (recordManager != null) {
					HashList<Integer, ListSectionData> list = recordManager.getSignsForDate();
					if (list != null) {
						int index = list.indexOfKey(id);
						if (index >= 0 && index < list.size()) {
							refreshItem(index);
						}
					}
				}
			}
		};

		// 以下为图片下载相关逻辑
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = this.activity.getMainApp().getDisplayImageOptions();

		// Built only while the static field is null, so later adapters reuse the first
		// configuration.
		if (this.imageLoaderConfig == null) {
			this.imageLoaderConfig = new ImageLoaderConfiguration.Builder(this.activity).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(
					new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
							.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		}
		this.imageLoader.init(this.imageLoaderConfig);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return ((this.recordManager == null) || (this.recordManager.getSignsForDate() == null)) ?
				0 : this.recordManager.getSignsForDate().size();
	}

	@Override
	public Object getItem(int position) {
		HashList<Integer, ListSectionData> list = this.recordManager.getSignsForDate();
		// A missing list or an out-of-range position gives null, and bind ignores null.
		return ((list == null) || (position < 0) || (position >= list.size())) ?
				null : this.recordManager.getSignsForDate().getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserRecordViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.sign_user_item, null);
			viewHolder = new UserRecordViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserRecordViewHolder) convertView.getTag();
		}
		viewHolder.bind((ListSectionData) this.getItem(position));
		return convertView;
	}

	public void sendRefresh(int id) {
		// The id travels as msg.obj, with what and both args set to 0; before init the handler is
		// null and the request is dropped.
		Message msg = Message.obtain(null, 0, 0, 0, Integer.valueOf(id));
		if (this.handler != null) {
			this.handler.sendMessage(msg);
		}
	}

	private void refreshItem(int index) {
		if (this.listView != null) {
			// Only visible rows are children, so index 7 with first visible position 5 is child 2;
			// an off-screen row gives null and is rebound later by getView.
			int viewIndex = index - this.listView.getFirstVisiblePosition();
			View itemContentView = this.listView.getChildAt(viewIndex);
			if (itemContentView != null) {
				ListSectionData item = (ListSectionData) this.getItem(index);
				UserRecordViewHolder viewHolder = (UserRecordViewHolder) itemContentView.getTag();
				if ((item != null) && (viewHolder != null)) {
					viewHolder.bind(item);
				}
			}
		}
	}

	// 内部类
	public class UserRecordViewHolder implements View.OnClickListener {

		TextView nameText = null;
		ImageView headImage = null;
		TextView timeText = null;
		TextView remarkText = null;
		TextView addressText = null;
		RelativeLayout remarkLayout = null;
		LinearLayout imagesLayout = null;
		ImageView image1 = null;
		ImageView image2 = null;
		ImageView image3 = null;
		ImageView image4 = null;

		/**
		 * Section id of the last selected record bound to this holder; it is set only in the
		 * selected branch of bind and is read by onClick.
		 */
		private int recordIndex = 0;

		UserRecordViewHolder(View view) {
			this.nameText = (TextView) view.findViewById(R.id.tv_name);
			this.headImage = (ImageView) view.findViewById(R.id.iv_head);
			this.timeText = (TextView) view.findViewById(R.id.tv_time);
			this.remarkText = (TextView) view.findViewById(R.id.tv_remark);
			this.addressText = (TextView) view.findViewById(R.id.tv_address);
			this.remarkLayout = (RelativeLayout) view.findViewById(R.id.rl_remark);
			this.imagesLayout = (LinearLayout) view.findViewById(R.id.ll_images);
			this.image1 = (ImageView) view.findViewById(R.id.iv_1);
			this.image2 = (ImageView) view.findViewById(R.id.iv_2);
			this.image3 = (ImageView) view.findViewById(R.id.iv_3);
			this.image4 = (ImageView) view.findViewById(R.id.iv_4);

			// Every photo starts hidden until bind shows as many as the record has.
			this.image1.setVisibility(View.INVISIBLE);
			this.image2.setVisibility(View.INVISIBLE);
			this.image3.setVisibility(View.INVISIBLE);
			this.image4.setVisibility(View.INVISIBLE);

			// 按照屏幕的宽度计算每张图片的宽度
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			// Splits the screen width, less a fixed 48, into four columns; on a 1080-wide screen
			// each column is (1080 - 48) / 4 = 258.
			int selectViewWidth = (wm.getDefaultDisplay().getWidth() - 48) / 4;

			// 图片栏的高度设为图片的宽度
			ViewGroup.LayoutParams layoutParams = this.imagesLayout.getLayoutParams();
			// The photo strip is as tall as one column is wide, so the cells come out square.
			layoutParams.height = selectViewWidth;
			this.imagesLayout.setLayoutParams(layoutParams);

			this.image1.setOnClickListener(this);
			this.image2.setOnClickListener(this);
			this.image3.setOnClickListener(this);
			this.image4.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only the first four urls can match a tapped view, because there are four image
			// views; the preview opens at the tapped index over the record's full urls array.
			ListSectionData record = recordManager.getItem(this.recordIndex);
			if (record != null) {
				String[] urls = record.getTags();
				if (urls != null) {
					int count = (urls.length > 4) ?
							4 : urls.length;
					for (int i = 0; i < count; ++i) {
						if (v == this.getImageView(i)) {
							ActivitySwitcher.openChatPhotoPreviewViewArray(
									activity, i, urls, 4);
							break;
						}
					}
				}
			}
		}

		void bind(ListSectionData record) {
			if (record != null) {
				AttendanceDayMapViewData de = record.getOwner();
				de.loadInto(activity, this.headImage);
				this.nameText.setText(de.getDisplayTextOrDay(recordManager.getSignId()));

				// Time, remark, address and photos are filled only when isSelected() is true;
				// for other records these views are cleared.
				if (record.isSelected()) {
					// Stored here because one listener serves the whole holder, so onClick needs
					// the record that was bound last.
					this.recordIndex = record.getSectionId();

					int timeStamp = record.getCount();
					// getCount carries the sign time as a timestamp, which is shown as hours and
					// minutes.
					this.timeText.setText(TimeUtil.formatTime(timeStamp, "HH:mm"));

					// 签到备注
					if (!"".equals(record.getTitle())) {
						this.remarkText.setText(record.getTitle());
						this.remarkLayout.setVisibility(View.VISIBLE);
					} else {
						this.remarkLayout.setVisibility(View.GONE);
					}

					// 签到地址
					this.addressText.setText(record.getSubtitle());

					// 显示签到照片
					int picCount = 0;
					String[] urls = record.getTags();
					String[] orignUrls = record.getExtraTags();
					if ((urls != null) && (urls.length > 0)) {
						picCount = urls.length;
					}

					this.imagesLayout.setVisibility((picCount > 0) ? View.VISIBLE : View.GONE);

					if (picCount > 0) { // 加载签到照片
						int realShowCount = (picCount > 4) ?
								4 : picCount;
						for (int i = 0; i < 4; ++i) {
							ImageView view = this.getImageView(i);
							if (i < realShowCount) {
								view.setVisibility(View.VISIBLE);
								// The original url is used first and the other url only when it is
								// empty; orignUrls must have at least as many entries as the
								// photos shown.
								String url = orignUrls[i];
								if (TextUtils.isEmpty(url)) {
									url = urls[i];
								}
								String tag = (String) view.getTag();
								// When the view already shows this url the load is skipped, so a
								// rebind after sendRefresh does not reload photos.
								if ((tag != null) && tag.equals(url)) {
									continue;
								}
								view.setTag(url);
								imageLoader.displayImage(url, view, displayOptions, null); // 异步加载
							} else {
								view.setVisibility(View.INVISIBLE);
							}
						}
					}
				} else {
					// Unselected records clear the detail views so a recycled row keeps no data
					// from its previous record.
					this.timeText.setText("");
					this.remarkLayout.setVisibility(View.GONE);
					this.addressText.setText("");
					this.imagesLayout.setVisibility(View.GONE);
				}

				// hide() runs before the send and isHidden() guards the send, so a record that is
				// already hidden is not requested again.
				if (!record.isSelected() && !record.isHidden()) {
					record.hide();
					int recordID = record.getSectionId();
					activity.sendMessage(ChatGroupCmd.createById(recordID));
				}
			}
		}

		private ImageView getImageView(int index) {
			// An index outside 0 to 3 falls back to image1; both callers pass only 0 to 3.
			ImageView view = this.image1;
			switch (index) {
				case 0: {
					view = this.image1;
					break;
				}
				case 1: {
					view = this.image2;
					break;
				}
				case 2: {
					view = this.image3;
					break;
				}
				case 3: {
					view = this.image4;
					break;
				}
			}
			return view;
		}
	}
}
