/*
 * Shows a message's text in a copyable text view over a clickable background. A click on the
 * background, or a short tap on the text, closes the screen. A long press keeps it open so text
 * can be selected. The text view cannot take focus while it is created and becomes focusable 80 ms
 * later. onShow toasts a hint about long-press excerpting when the view is visible. setExcerptText
 * must be called before onCreateView, since the text is applied there.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MsgExcerptActivity;
import com.norraVik.widget.CopyableTextView;

public class MsgExcerptView extends BaseView
{
    private MsgExcerptActivity msgExcerptActivity = null;
    private String excerptText = null;
    /**
     * Set on ACTION_DOWN and cleared by a long click or by ACTION_UP. It tells a plain tap, which
     * closes the screen, from a long press, which does not.
     */
    private boolean touchActive = false;

    private RelativeLayout rootLayout = null;
    private ScrollView scrollView = null;
    private CopyableTextView contentText = null;

    public MsgExcerptView()
    {
        this.setLayoutResId(R.layout.msg_excerpt_layout);
    }

    public static MsgExcerptView create(BaseActivity activity)
    {
        MsgExcerptView view = new MsgExcerptView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        if (this.msgExcerptActivity != activity)
        {
            super.attachActivity(activity);
            this.msgExcerptActivity = (MsgExcerptActivity) activity;
        }
    }

    public void setExcerptText(String text)
    {
        this.excerptText = text;
        // Turns null into an empty string, so setSourceText always receives a non-null value.
        if (this.excerptText == null)
        {
            this.excerptText = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_bg);
        this.scrollView = (ScrollView) this.rootView.findViewById(R.id.scroll_view);
        this.contentText = (CopyableTextView) this.rootView.findViewById(R.id.tv_content);

        this.initListeners();

        // Focus is switched off here and switched back on by the delayed runnable below. The text
        // view therefore cannot take focus for the first 80 ms after creation.
        this.contentText.clearFocus();
        this.contentText.setFocusable(false);
        this.contentText.setFocusableInTouchMode(false);

        this.contentText.setSourceText(this.excerptText);

        this.msgExcerptActivity.postDelayedOnView(new Runnable()
        {
            @Override
            public void run()
            {
                contentText.setFocusable(true);
                contentText.setFocusableInTouchMode(true);
            }
        }, 80);

        return this.rootView;
    }

    private void initListeners()
    {
        // A click on the background layout, outside the text, closes the excerpt screen.
        this.rootLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                msgExcerptActivity.backAndRelease();
            }
        });

        this.contentText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Clearing the flag makes the ACTION_UP that follows a long press leave the screen
                // open. Returning false does not consume the long click.
                touchActive = false;
                return false;
            }
        });
        this.contentText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Records the touch point in the text view before any selection starts.
                    contentText.updateSelectionOffset(event.getX(), event.getY());
                    touchActive = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Down then up with no long press closes the screen. Down, then a long press,
                    // then up keeps it open.
                    if (touchActive)
                    {
                        msgExcerptActivity.backAndRelease();
                    }
                    touchActive = false;
                }

                // Returning false leaves every event to the text view's own handling as well.
                return false;
            }
        });
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // The hint toast appears only when the view is in the visible state.
        if (this.isVisibleState())
        {
            this.msgExcerptActivity.showToast(this.msgExcerptActivity.getStringRes(R.string.long_click_to_excerpt_msg));
        }
    }
}
