/*
 * Pages full-screen through photos in a ViewPager, lets the user tick photos into the shared
 * selection (capped at 9), and either sends them or opens a file menu. m_opt picks the source: 0
 * pages the current album list held in PhotoSelectListFG, and any other value pages a snapshot of
 * the selected items. m_type picks the mode: 0 shows the footer, the checkbox and a send button,
 * while 1 hides them and makes the right header button open a menu for the shown file. setType has
 * to be called before onCreateView, because initData reads m_type there. pagerPosition follows the
 * pager and is the index getCurrentItem reads.
 */
package com.norraVik.view.webdisk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileSelectPhotoPreviewActivity;
import com.norraVik.adapter.ImagePagerAdapter;
import com.norraVik.objmgr.foreground.PhotoSelectListFG;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.bar.PageHeaderBar;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;
import com.norraVik.widget.com.viewpagerindicator.CirclePageIndicator;
import com.norraVik.widget.com.viewpagerindicator.HackyViewPager;
import com.norraVik.widget.com.viewpagerindicator.PageIndicator;
import com.norraVik.widget.menu.LocalFilePhotoPreviewMenu;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class FileSelectPhotoPreviewView extends BaseView
{
	private static final int RES_ID = R.layout.file_select_photo_preview;
	private FileSelectPhotoPreviewActivity m_act = null;
	private HackyViewPager pager ;
	private PageIndicator mIndicator ;
	/**
	 * Holds the ImageLoader singleton; initImageLoader configures that same singleton, and the
	 * adapter receives this reference.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options ;
	private PhotoSelectListFG mPhotoFG = null;
	private ImagePagerAdapter m_adapter = null;
	private int pagerPosition = 0;
	private int m_opt = 0;
	private int m_type = 0;
	private RelativeLayout m_rlFoot = null;
	private PhotoSelectImageCheckBox boxSelected = null;
	private TextView textViewPageIndex = null;
	private PageHeaderBar m_head = null;
	private ArrayList<ImageItem> listSelectPreview = null;


	public FileSelectPhotoPreviewView()
	{
		super.setResID(RES_ID);
	}
	
	
	/**
	 * _index becomes the first page shown and the index getCurrentItem uses until the user swipes;
	 * _opt selects the image source in initAdapter.
	 */
	public static FileSelectPhotoPreviewView newFileSelectPhotoPreviewView(BaseActivity _act, int _index, int _opt)
	{
		FileSelectPhotoPreviewView _ret = new FileSelectPhotoPreviewView();
		_ret.m_opt = _opt;
		_ret.attachActivity(_act);
		_ret.pagerPosition = _index;
		return _ret;
	}
	
	@Override
	public void attachActivity(BaseActivity _activity)
	{
		super.attachActivity(_activity);
		m_act = (FileSelectPhotoPreviewActivity)_activity;
		mPhotoFG = m_act.getMainApp().getPhotoSelectListFG();
		initImageLoader(m_act);
		initOptions();
		
	}
	

	private void initOptions()
	{
		
		// Shows placeholder drawables for empty or failed loads and clears a reused page before
		// loading. It also caches on disc, scales to the view size and fades images in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}
	
	
	@SuppressWarnings("deprecation")
	private void initImageLoader(Context context) {
 		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
 			.threadPriority(Thread.NORM_PRIORITY - 2)
 			.denyCacheImageMultipleSizesInMemory()
 			.discCacheFileNameGenerator(new Md5FileNameGenerator())
 			.tasksProcessingOrder(QueueProcessingType.LIFO)
 			.writeDebugLogs()
 			.build();
 		// Initialize ImageLoader with configuration.
 		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		pager = (HackyViewPager) m_view.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) m_view.findViewById(R.id.indicator);
		textViewPageIndex = (TextView) m_view.findViewById(R.id.textview_index);
		boxSelected = (PhotoSelectImageCheckBox) m_view.findViewById(R.id.box_selected);
		m_head = new PageHeaderBar(m_view);
		m_rlFoot = (RelativeLayout) m_view.findViewById(R.id.rl_foot_content);
		
		// initAdapter must come before initData, because refreshViewData reads
		// m_adapter.getCount() for the page label.
		initAdapter();
		initListener();
        initData();
        
        boxSelected.setEnabled(true);
        
		pager.setAdapter(m_adapter);
		// Moves to the starting page; initData has already refreshed the label and checkbox for
		// that same pagerPosition.
		pager.setCurrentItem(pagerPosition);
		// The page-change listener is registered on the indicator rather than on the pager, so
		// binding it here is what routes swipes to onPageSelected.
		mIndicator.setViewPager(pager);
		
		
		return m_view;
	}
	
	private void initData()
	{
		// The footer is visible only in mode 0.
		m_rlFoot.setVisibility(m_type == 0? View.VISIBLE: View.GONE);
		
		refreshViewData(pagerPosition);
	}
	
	
	private void initListener()
	{
		m_head.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				m_act.backAndRelease();
				
			}
		});
		
		m_head.setRightClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (m_type == 0) 
				{
					int _size = mPhotoFG.getSelectedSize();
					boolean _result;
					// nothing selected: upload the photo currently shown
					if(_size == 0)
					{
						// With nothing ticked, only the photo currently shown is sent; either way,
						// the screen moves to chat only when the notify call returns true.
						_result = mPhotoFG.notifyBGUploadWebFile(m_act, getCurrentItem());
					}
					else
					{
						 _result = mPhotoFG.notifyBGUploadWebFile(m_act);
					}
						
					if(_result)
					{
						String _hashkey = m_act.getMainApp().getChatMsgMgrFG().getChatObjectHashKey();
						ActivitySwitcher.switchToChat(m_act, _hashkey, "");
					}
				}
				else
				{
					// In mode 1 the right button opens a menu for the local path of the shown
					// photo.
					String _filePath = getCurrentItem().getImagePath();
					LocalFilePhotoPreviewMenu.showPhysicalMenu(m_act, _filePath);
				}

			}
		});
		
		boxSelected.setOnCheckChangeListener(new OnCheckChangeListener() 
		{

			@Override
			public void onCheckChanged(BaseImageCheckBox imageCheckBox,boolean isChecked) 
			{
				ImageItem currentItem = getCurrentItem();
				if(isChecked)
				{
					// Caps the selection at 9: when 9 are already ticked, checking another unticks
					// the box again and shows a toast instead of adding the photo.
					if(mPhotoFG.getSelectedSize() >= 9)
					{	
						boxSelected.setChecked(false);
						m_act.showToast(
							m_act.getStringRes(R.string.metion_max_upload_size));
					}
					else
					{
						mPhotoFG.addSelectedItemByImageCheckBox(currentItem);	
						refreshSendButtonBackground();
					}
				}
				else
				{
					mPhotoFG.removeSelectedItemByImageCheckBox(currentItem);
					refreshSendButtonBackground();
				}
				
				
			}

		});
		
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// pagerPosition must be updated before refreshViewData, because getCurrentItem
				// reads it.
				pagerPosition = position;
				refreshViewData(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	private void refreshSendButtonBackground()
	{
		// Mode 1 turns the right button into an always-enabled icon button with no text.
		if(m_type == 1)
		{
			m_head.setRightBtnVisibility(true);
			m_head.setRightBtnText("");
			m_head.setRightBtnEnabled(true);
			m_head.setRightBtnBackGroundResWithoutChange(
					R.drawable.bar_btn_more);
			
		}
		else
		{
			m_head.setRightBtnVisibility(true);
			// With a selection, the label gets the count appended, e.g. 3 ticked gives the send
			// text followed by "(3)". With none, only the text is reset, and the enabled state and
			// background are left as they were.
			if(mPhotoFG.getSelectedSize() > 0)
			{
				m_head.setRightBtnEnabled(true);
				m_head.setRightBtnText(
						m_act.getStringRes(R.string.send) + "(" + mPhotoFG.getSelectedSize() + ")");
				m_head.setRightBtnBackGroundResWithoutChange(
						R.drawable.cc_btn_light_blue);
			}
			else
			{
			    m_head.setRightBtnText(m_act.getStringRes(R.string.send));
			}
		}
	}
	
	private void refreshViewData(int position)
	{
		refreshSendButtonBackground();
		// The label is 1-based, so position 0 of 12 pages reads "1/12".
		textViewPageIndex.setText((position + 1) +"/" + m_adapter.getCount() );
		if(m_type == 1)
		{
			boxSelected.setVisibility(View.INVISIBLE);
		}
		else
		{
			boxSelected.setVisibility(View.VISIBLE);
			String currentPath = getCurrentItem().getImagePath();
			// The checkbox mirrors whether the shown path is in the selection, so swiping back to
			// a ticked photo shows it ticked.
			if(mPhotoFG.isSelected(currentPath))
			{	
				boxSelected.setChecked(true);
			}
			else
			{
				boxSelected.setChecked(false);
			}
		}
	}
	
	private void initAdapter()
	{
		if(m_opt == 0)
		{
			int size = mPhotoFG.getCurrentImageList().size();
			String[] imageUrls = new String[size];
			String[] thumImages = new String[size];
			
			for (int i = 0; i < size; i++) 
			{
				imageUrls[i] = "file:///" + ((ImageItem) mPhotoFG.getCurrentImageList().get(i)).getImagePath();
				thumImages[i] = "";
			}
			m_adapter = new ImagePagerAdapter(m_act, imageUrls, thumImages, imageLoader, options);
		}
		else
		{
			// Copies the selected items into a separate list, so the page order stays fixed even
			// if the selection changes while previewing.
			listSelectPreview = new ArrayList<ImageItem>();
			int size = mPhotoFG.getSelectedSize();
			String[] imageUrls = new String[size];
			String[] thumImages = new String[size];
			
			for(int i = 0; i < size; i++)
			{
				listSelectPreview.add(mPhotoFG.getSelectedItem(i));
				imageUrls[i] = "file:///" + mPhotoFG.getSelectedItem(i).getImagePath();
				thumImages[i] = "";
			}
	
			m_adapter = new ImagePagerAdapter(m_act, imageUrls, new String[imageUrls.length], imageLoader, options);
		}

	}
	
	@Override
	public void onShow() 
	{
		super.onShow();
		// Restarts GIF playback each time the preview is shown.
		ImagePagerAdapter.startGifRun();
	}
	
	public void setType(int _type) {
		m_type = _type;
	}
	
	public int getType() {
		return m_type;
	}
	/**
	 * Reads pagerPosition from the same source initAdapter used, so page indexes and list indexes
	 * match.
	 */
	public ImageItem getCurrentItem() 
	{
		ImageItem item;
		if(m_opt == 0)
		{
			item = (ImageItem) mPhotoFG.getCurrentImageList().get(pagerPosition);
		}
		else
		{
			item =  listSelectPreview.get(pagerPosition);
		}
		return item;
	}
	
}
