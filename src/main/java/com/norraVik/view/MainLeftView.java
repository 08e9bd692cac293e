/*
 * Builds the side-menu page that shows the signed-in user's avatar and name, with rows that open
 * other screens. Most row clicks navigate first and then close the side menu 300 ms later through
 * the activity's delayed post. The name and avatar are filled from the app's own contact data each
 * time the page is shown, and again when a message with code 0 arrives. That message also swaps
 * which rows are visible.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.core.MessageCenter;
import com.norraVik.processPM.UserInfoProcessor;
import com.norraVik.task.image.AvatarLoadCallback;
import com.norraVik.viewData.ContactData;
import com.norraVik.viewData.AvatarSource;

@SuppressLint("ValidFragment")
public class MainLeftView extends BaseView
{
    private MainActivity activity = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private RelativeLayout myInfoLayout = null;
    private RelativeLayout discussGroupLayout = null;
    private RelativeLayout remindLayout = null;
    private RelativeLayout addFriendLayout = null;
    private RelativeLayout localFileLayout = null;
    private RelativeLayout memorandumLayout = null;
    private RelativeLayout line1Layout = null;

    public MainLeftView()
    {
        super();
        this.setContentLayout(R.layout.main_left_page);
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity does nothing; the cast limits this view to a
        // MainActivity.
        if (this.activity != activity)
        {
            super.attachActivity(activity);
            this.activity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The return value is not stored, so the lines below depend on the base class having set
        // rootView itself.
        super.onCreateView(inflater, container, savedInstanceState);

        this.myInfoLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_my_info);
        this.headImage = (ImageView) this.rootView.findViewById(R.id.head);
        // A default head drawable is shown until refreshUserInfo loads the real avatar.
        this.headImage.setImageDrawable(this.activity.getMainApp().getImageLoader().getHeadDrawable("default", false, true));
        this.nameText = (TextView) this.rootView.findViewById(R.id.txt_name);
        this.nameText.setText("");

        this.discussGroupLayout = (RelativeLayout) this.rootView.findViewById(R.id.disgroup);

        this.line1Layout = (RelativeLayout) this.rootView.findViewById(R.id.line1);

        this.myInfoLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {

                // The menu is closed after a 300 ms delay while the navigation call below runs
                // immediately.
                activity.postDelayedOnView(new Runnable()
                {
                    public void run()
                    {
                        activity.closeSideMenu();
                    }
                }, 300L);

                ActivityNavigator.openMyInfo(activity, 2);
            }
        });

        this.discussGroupLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {


            }
        });


        this.remindLayout = (RelativeLayout) this.rootView.findViewById(R.id.remind);
        this.remindLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                int state = activity.getMainApp().getNetworkState().getState();
                // Remind opens only when the network state is exactly 3; every other state shows
                // the network-error toast.
                if (state == 3)
                {
                    ActivityNavigator.openRemind(activity);
                    refreshAfterDelay();
                } else
                {
                    activity.showToast(activity.getString(R.string.net_error_please_check));
                }
            }
        });
        this.addFriendLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_add_friend);

        this.addFriendLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.showToast(activity.getString(R.string.undone_work));
            }
        });

        this.localFileLayout = (RelativeLayout) this.rootView.findViewById(R.id.local_file);
        this.localFileLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {

                activity.postDelayedOnView(new Runnable()
                {
                    public void run()
                    {
                        activity.closeSideMenu();
                    }
                }, 300L);

                ActivityNavigator.openLocalFile(activity, 1);
            }
        });

        this.memorandumLayout = (RelativeLayout) this.rootView.findViewById(R.id.memorandum);
        this.memorandumLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int state = activity.getMainApp().getNetworkState().getState();
                // Memorandum opens for any network state other than 0, which is a looser check
                // than the remind row uses.
                if (state != 0)
                {
                    ActivityNavigator.openMemorandum(activity);
                    refreshAfterDelay();
                } else
                {
                    activity.showToast(activity.getString(R.string.net_error_please_check));
                }
            }
        });

        return this.rootView;
    }

    @Override
    public void onShow()
    {
        // The name and avatar are reloaded on every show, so changes made on other screens appear
        // when the menu reopens.
        this.refreshUserInfo();
    }

    @Override
    protected void registerMessageHandler()
    {
        this.registerHandler(0, new MessageCenter.MessageCallback()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // On message 0 the user info is reloaded, the discuss-group row and line1 are
                // shown, and the add-friend row is hidden.
                refreshUserInfo();
                UserInfoProcessor.fromBundle(msg.getData());
                discussGroupLayout.setVisibility(View.VISIBLE);
                addFriendLayout.setVisibility(View.GONE);
                line1Layout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void refreshUserInfo()
    {
        ContactData myData = this.activity.getMainApp().getSelfData();
        // Without self data, the name stays empty and the default head drawable stays in place.
        if (myData != null)
        {
            this.nameText.setText(myData.getName());
            // The avatar is loaded asynchronously; the callback replaces the head image once it
            // arrives.
            myData.loadHead(this.activity, new AvatarLoadCallback()
            {
                public void onLoaded(AvatarSource target, Drawable avatar)
                {
                    headImage.setImageDrawable(avatar);
                }
            }, this.headImage);
        }
    }

    /**
     * Its only effect is to close the side menu after 300 ms.
     */
    private void refreshAfterDelay()
    {
        this.activity.postDelayedOnView(new Runnable()
        {
            public void run()
            {
                activity.closeSideMenu();
            }
        }, 300L);
    }
}
