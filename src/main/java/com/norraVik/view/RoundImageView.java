/*
 * Shows a grid of twelve image views. Each time the page is shown, one share icon is drawn round
 * into views 3, 7 and 11 through the app's image loader, and drawn as-is into views 4, 8 and 12,
 * so the two forms sit side by side. The other six views keep whatever the layout gives them.
 */
package com.norraVik.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.RoundImageViewActivity;
import com.norraVik.misc.ImageLoader;

public class RoundImageView extends BaseView
{
    private RoundImageViewActivity activity = null;

    private ImageView imageView1 = null;
    private ImageView imageView2 = null;
    private ImageView imageView3 = null;
    private ImageView imageView4 = null;
    private ImageView imageView5 = null;
    private ImageView imageView6 = null;
    private ImageView imageView7 = null;
    private ImageView imageView8 = null;
    private ImageView imageView9 = null;
    private ImageView imageView10 = null;
    private ImageView imageView11 = null;
    private ImageView imageView12 = null;

    public RoundImageView()
    {
        super();
        this.setContentLayout(R.layout.round_image_view);
    }

    public static RoundImageView newInstance(BaseActivity activity)
    {
        RoundImageView roundImageView = new RoundImageView();
        roundImageView.attachActivity(activity);
        return roundImageView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity does nothing; the cast means only a
        // RoundImageViewActivity can be attached.
        if (this.activity != activity)
        {
            super.attachActivity(activity);
            this.activity = (RoundImageViewActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.imageView1 = (ImageView) this.rootView.findViewById(R.id.iv_1);
        this.imageView2 = (ImageView) this.rootView.findViewById(R.id.iv_2);
        this.imageView3 = (ImageView) this.rootView.findViewById(R.id.iv_3);
        this.imageView4 = (ImageView) this.rootView.findViewById(R.id.iv_4);
        this.imageView5 = (ImageView) this.rootView.findViewById(R.id.iv_5);
        this.imageView6 = (ImageView) this.rootView.findViewById(R.id.iv_6);
        this.imageView7 = (ImageView) this.rootView.findViewById(R.id.iv_7);
        this.imageView8 = (ImageView) this.rootView.findViewById(R.id.iv_8);
        this.imageView9 = (ImageView) this.rootView.findViewById(R.id.iv_9);
        this.imageView10 = (ImageView) this.rootView.findViewById(R.id.iv_10);
        this.imageView11 = (ImageView) this.rootView.findViewById(R.id.iv_11);
        this.imageView12 = (ImageView) this.rootView.findViewById(R.id.iv_12);

        return this.rootView;
    }

    @Override
    public void onShow()
    {
        // Runs on every show, so the icons are set again each time the page appears.
        this.loadShareIcons();
    }

    private void loadShareIcons()
    {
        ImageLoader imageLoader = activity.getMainApp().getImageLoader();
        // One drawable instance is shared by all six views, in both its round and plain forms.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.share_to_sina_blog);
        imageLoader.setRoundDrawable(activity, drawable, this.imageView3, -1);
        this.imageView4.setImageDrawable(drawable);
        imageLoader.setRoundDrawable(activity, drawable, this.imageView7, -1);
        this.imageView8.setImageDrawable(drawable);
        imageLoader.setRoundDrawable(activity, drawable, this.imageView11, -1);
        this.imageView12.setImageDrawable(drawable);
    }
}
