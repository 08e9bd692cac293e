/*
 * Shows the current memo's images in a swipeable pager with an "n/total" label. It closes itself
 * after a short pause when the image adapter reports a stop event while the pager is idle.
 * attachActivity must run first, because it supplies the activity and the memo manager that
 * onCreateView and initAdapter read. initAdapter builds the adapter and a main-looper handler, and
 * the adapter's callbacks share hideRunnable and ignoreNextMessage with a delayed runnable. A
 * listener on message code 22 also closes the view when the current memo is deleted successfully.
 */
package com.norraVik.view.memorandum;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.memorandum.MemorandumPhotoPreviewActivity;
import com.norraVik.activity.memorandum.MemorandumRichEditTextActivity;
import com.norraVik.adapter.NewImagePagerAdapter;
import com.norraVik.adapter.UploadCallback;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.UrlEncoder;
import com.norraVik.objmgr.list.MemorandumManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ProfileInfo;
import com.norraVik.widget.com.viewpagerindicator.CirclePageIndicator;
import com.norraVik.widget.com.viewpagerindicator.HackyViewPager;
import com.norraVik.widget.com.viewpagerindicator.PageIndicator;
import com.norraVik.widget.JsFunctionHandler;

import java.io.File;
import java.util.ArrayList;

public class MemorandumPhotoPreviewView extends BaseView
{
    private MemorandumPhotoPreviewActivity previewActivity = null;
    private MemorandumManager memoData = null;

    private HackyViewPager pager;
    private NewImagePagerAdapter imageAdapter = null;

    private TextView indexText = null;
    private PageIndicator pageIndicator;

    /**
     * Page to open first, set by create and then kept in step with the selected page;
     * setCurrentItem and the first label both read it.
     */
    private int currentPosition = -1;
    /**
     * True while the pager is dragging or settling, so onStop does not schedule a close during a
     * swipe.
     */
    private boolean scrolling = false;
    /**
     * Set by onStart/onFinish while a close is pending and cleared by the next close message. One such event therefore
     * cancels exactly one pending close.
     */
    private boolean ignoreNextMessage = false;
    /**
     * Pending delayed close; it is non-null from the moment it is posted until it runs, which
     * stops a second one from being posted.
     */
    private Runnable hideRunnable = null;
    private Handler hideHandler = null;


    public MemorandumPhotoPreviewView()
    {
        super();
        setLayoutResId(R.layout.memorandum_photo_preview);
    }

    /**
     * The index argument is not read here; only position is stored before attaching, so
     * onCreateView later opens that page.
     */
    public static MemorandumPhotoPreviewView create(BaseActivity activity, int position, int index)
    {
        MemorandumPhotoPreviewView view = new MemorandumPhotoPreviewView();
        view.currentPosition = position;
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // The cast requires the hosting activity to be a MemorandumPhotoPreviewActivity; any other
        // BaseActivity throws ClassCastException here.
        this.previewActivity = (MemorandumPhotoPreviewActivity) activity;

        this.memoData = this.previewActivity.getMainApp().getMemorandumManager();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        this.pager = (HackyViewPager) this.rootView.findViewById(R.id.pager);
        this.pageIndicator = (CirclePageIndicator) this.rootView.findViewById(R.id.indicator);
        this.indexText = (TextView) this.rootView.findViewById(R.id.textview_index);

        // On API level 17 only, the activity's accessibility state is reset before the pager is
        // built.
        if( android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.previewActivity.resetAccessibilityState();
        }

        // The adapter must exist before showInitialPage, which reads its count for the label, and
        // before setAdapter.
        initAdapter();

        initPageListener();

        showInitialPage();

        this.pager.setAdapter(this.imageAdapter);

        this.pager.setCurrentItem(this.currentPosition);
        // The indicator is linked only after the adapter and current item are set; page changes
        // then reach the listener installed through the indicator in initPageListener.
        this.pageIndicator.setViewPager(this.pager);

        return this.rootView;
    }


    private void initPageListener()
    {
        this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position)
            {
                currentPosition = position;
                createPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                scrolling = (state != ViewPager.SCROLL_STATE_IDLE);

            }
        });
    }

    private void initAdapter()
    {
        HashList<String, String> urlHashList = this.memoData.getCurrentMemo().getUrlHashList();
        ArrayList<String> imageFnList = this.memoData.getCurrentMemo().getImageFnList();
        int length = imageFnList.size();
        ProfileInfo[] infos = new ProfileInfo[length];
        for( int i=0; i<length; i++ )
        {
            // One ProfileInfo per image file name, in list order, so pager position i shows
            // imageFnList entry i; a name with no URL yields a ProfileInfo built with null.
            String url = urlHashList.get(imageFnList.get(i));

            if( url != null )
            {
                if( !url.equals("") && !url.startsWith("file:///") &&
                        !UrlEncoder.isEncodedUrl(url) )
                {
                    url = UrlEncoder.encodeUrl(url);
                }
            }

            ProfileInfo info = new ProfileInfo(url);
            infos[i] = info;
        }

        this.imageAdapter = new NewImagePagerAdapter(this.previewActivity, infos, 2);

        // Bound to the main looper, so the close in handleMessage runs on the UI thread even
        // though the message is sent from the delayed runnable.
        this.hideHandler = new Handler(this.previewActivity.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Message 0 is the only one sent; it closes the preview unless an onStart or
                // onFinish arrived while the close was pending.
                if( !ignoreNextMessage )
                {
                    previewActivity.backAndRelease();
                }
                ignoreNextMessage = false;
            }
        };

        this.imageAdapter.setImageEventListener(new UploadCallback()
        {
            @Override
            public void onResult(int result, String md5, File file) {}

            @Override
            public void onStart()
            {
                // hasMessages(0) covers the gap after the runnable has fired but before the
                // handler has run, so a start event in that window still cancels the close.
                if( hideRunnable != null || hideHandler.hasMessages(0) )
                {
                    ignoreNextMessage = true;
                }
            }

            @Override
            public void onStop()
            {
                // Example: a stop event on an idle pager posts the runnable; 500 ms later it sends
                // message 0 and the preview closes, unless an onStart or onFinish came in
                // meanwhile.
                if( !scrolling )
                {
                    if( hideRunnable == null )
                    {
                        hideRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Cleared before sending so a later stop event can schedule a new
                                // close.
                                hideRunnable = null;

                                if( hideHandler != null )
                                {
                                    hideHandler.sendEmptyMessage(0);
                                }
                            }
                        };

                        previewActivity.postDelayed2(hideRunnable, 500L);
                    }
                }
            }

            @Override
            public void onFinish()
            {
                if( hideRunnable != null || hideHandler.hasMessages(0) )
                {
                    ignoreNextMessage = true;
                }
            }
        });

    }


    private void showInitialPage()
    {
        createPage(this.currentPosition);

    }

    private void createPage(int position)
    {
        // Shows a 1-based index over the adapter count, e.g. position 2 of 5 images gives "3/5".
        this.indexText.setText((position + 1) + "/" + this.imageAdapter.getCount());
    }


    @Override
    public void onShow()
    {
        super.onShow();

    }


    @Override
    protected void registerMessageHandler()
    {
        // Reacts only to SUB_DEL_MEMO; every other sub-command is ignored.
        registerListener(22, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
                switch( pm.getSubCMD() )
                {
                    case MemorandumPM.SUB_DEL_MEMO:
                    {
                        boolean result = pm.getResult();
                        int memoID = pm.getMemoID(0);

                        Logger2.debug("xyz memo current = "+ memoData.getCurrentMemoId()+" / "+memoID);
                        // Closes only when the delete succeeded and its first memo ID matches the
                        // memo being previewed, so deletes of other memos leave the preview open.
                        if (result && memoData.getCurrentMemoId() == memoID)
                        {
                            // Before closing, registers a navigation item with code 2 whose handle
                            // matches only the class name of MemorandumRichEditTextActivity.
                            previewActivity.addNavigationItem(new JsFunctionHandler()
                                {
                                    @Override
                                    public int getCode()
                                    {
                                        return 2;
                                    }

                                    @Override
                                    public boolean handle(String url)
                                    {
                                        return MemorandumRichEditTextActivity.class.getName().equals(url);
                                    }


                                }
                            );

                            previewActivity.backAndRelease();
                        }
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        });
    }
}
