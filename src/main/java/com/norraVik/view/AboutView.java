/*
 * Shows the About screen: the app version, an underlined link that opens a web page, a
 * version-notes row, an open-source row, and an update row. The update row's hint and click action
 * follow a download state kept in the app's StateHolder. Listener-17 messages move that state and
 * refresh the row, and onShow re-reads it each time the screen appears. The StateHolder is fetched
 * from the main app object rather than kept in this view, so a rebuilt screen shows the same
 * state.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.VersionUtils;
import com.norraVik.misc.debug.DebugFlags;
import com.norraVik.objmgr.StateHolder;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.widget.CommonViewRL;

@SuppressLint("ValidFragment")
public class AboutView extends BaseView
{

    private TextView ccLinkText = null;

    /**
     * These rows are looked up in onCreateView and stay null until then, so bindListeners, onShow
     * and the show*Hint helpers need the view to have been created first.
     */
    private CommonViewRL versionDescriptionView = null;
    private CommonViewRL versionUpdateView = null;
    private CommonViewRL openDescriptionView = null;


    public AboutView()
    {
        super();
        setLayoutResId(R.layout.about);
    }


    /**
     * Builds the view and attaches the owning activity, which the click and message handlers later
     * use for strings, messages and the StateHolder.
     */
    public static AboutView newInstance(BaseActivity belongActivity)
    {
        AboutView instance = new AboutView();
        instance.attachActivity(belongActivity);
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The version name is read from the inflated root view's context; the same call later
        // supplies the version parameter of the notes URL.
        TextView versionCodeTextView = (TextView) rootView.findViewById(R.id.textView_version_code);
        versionCodeTextView.setText(VersionUtils.getVersionName(rootView.getContext()));

        this.ccLinkText = (TextView) rootView.findViewById(R.id.textView_cc_link);
        // Html.fromHtml turns the wrapping u tags into an underline span, so the resource text
        // shows as an underlined link.
        this.ccLinkText.setText(Html.fromHtml("<u>" + this.activity.getStringRes(R.string.inc_cc_home_page) + "</u>"));

        versionUpdateView = (CommonViewRL)rootView.findViewById(R.id.cvVersionUpdate);
        versionDescriptionView = (CommonViewRL)rootView.findViewById(R.id.cvVersionDescription);
        openDescriptionView = (CommonViewRL)rootView.findViewById(R.id.cvOpenDescription);
        // Listeners are bound only after all four views are found; binding earlier would
        // dereference null fields.
        this.bindListeners();
        return rootView;
    }


    private void bindListeners()
    {
        this.ccLinkText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StatisticsHelper.recordEvent(10000, 0);
                // Opens the link address from resources in the in-app browser, titled with a
                // second string resource.
                ActivitySwitcher.openWebBrowser(AboutView.this.activity, AboutView.this.activity.getStringRes(R.string.cc_link_address),
                        AboutView.this.activity.getStringRes(R.string.cc_inc), 0, false, false);
            }
        });

        this.versionUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.recordEvent(10002, 0);
                // The click action depends on the stored state, and each branch matches the hint
                // that onShow paints for that state.
                StateHolder stateHolder = activity.getMainApp().getStateHolder();

                // 1 新版本已下载, 2 可下载, 3 下载中, 4 下载失败
                switch(stateHolder.getState())
                {
                    case 1:
                        // The path was stored by the listener-17 handler together with state 1;
                        // when it is null or empty, installation is skipped and the click does
                        // nothing.
                        String filePath = stateHolder.getText();
                        if ( filePath != null && !"".equals(filePath) ) {
                            activity.installApk(filePath);
                        }
                        break;
                    case 2:
                        // States 2 and 4 both send a FileProgressMessage with subcommand 1 and set
                        // state 3 at once, so a second click before any reply lands in case 3 and
                        // only shows the wait toast.
                        activity.sendMessage(FileProgressMessage.createWithSubCmd(1));
                        stateHolder.setState(3);
                        showDownloadingHint();
                        break;
                    case 3:
                        activity.showToast(activity.getStringRes(R.string.downloading_update_and_wait));
                        break;
                    case 4:
                        activity.sendMessage(FileProgressMessage.createWithSubCmd(1));
                        stateHolder.setState(3);
                        showDownloadingHint();
                        break;
                    default:
                        break;
                }
            }
        });

        this.versionDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.recordEvent(10001, 0);
                // The base URL defaults to dmUrl and is replaced by a backup URL when a debug flag
                // selects a test server; the public-test check runs first, so it wins if both
                // flags are set.
                String baseUrl = ServerUrls.dmUrl;
                if( DebugFlags.isPublicTestServer() )
                {
                    baseUrl = ServerUrls.backupUrlA;
                }
                else if( DebugFlags.isInnerTestServer() )
                {
                    baseUrl = ServerUrls.backupUrlB;
                }

                // The address is built by plain string concatenation in this order: base, notes
                // resource, '&', version resource, version name, '&', type resource, then the
                // literal 2.
                String url = baseUrl + activity.getStringRes(R.string.version_descriptions) + "&" + activity.getStringRes(R.string.version_is) + VersionUtils.getVersionName(rootView.getContext())
                                + "&" + activity.getStringRes(R.string.type_is) + "2";
                ActivitySwitcher.openWebBrowser(AboutView.this.activity, url,
                        AboutView.this.activity.getStringRes(R.string.version_description), 0, false, false);
            }
        });

        this.openDescriptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitySwitcher.openOpenSourceDescription(activity);
            }
        });
    }

    /**
     * The base attach runs only when the activity differs, so attaching the same activity again
     * changes nothing.
     */
    @Override
    public void attachActivity(BaseActivity belongActivity){
        if ( this.activity != belongActivity ) {
            super.attachActivity(belongActivity);
        }
    }

    @Override
    public void onShow()
    {
        // Repaints the update row from the stored state each time the screen shows; a state
        // outside 1 to 4 leaves the row as it was.
        StateHolder stateHolder = activity.getMainApp().getStateHolder();

        switch(stateHolder.getState())
        {
            case 1:
                showNewVersionHint();
                break;
            case 2:
                showDownloadHint();
                break;
            case 3:
                showDownloadingHint();
                break;
            case 4:
                showDownloadFailHint();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerMessageHandler() {

        // For file-progress messages, subcommand 0 stores the downloaded file path as the
        // StateHolder text with state 1, subcommand 1 sets state 2, and subcommand 2 sets state 4.
        // Each then repaints the row, and other subcommands are ignored.
        this.registerListener(17, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                FileProgressMessage fpm = FileProgressMessage.fromBundle(msg.getData());
                StateHolder stateHolder = activity.getMainApp().getStateHolder();

                switch(fpm.getSubCMD())
                {
                    case 0:
                        String filePath = fpm.getFilePath();
                        stateHolder.setState(1);

                        stateHolder.setText(filePath); // 存储新版本apk路径
                        showNewVersionHint();
                        break;

                    case 1:
                        stateHolder.setState(2);
                        showDownloadHint();
                        break;
                    case 2:
                        stateHolder.setState(4);
                        showDownloadFailHint();
                        break;

                    default:
                        break;
                }
            }
        });

    }

    /**
     * All four hint helpers turn the red dot on and differ only in the right-hand text; none turns
     * it off, so once shown the dot stays for this view.
     */
    private void showNewVersionHint()
    {
        this.versionUpdateView.setRedPointHintVisible(true);
        this.versionUpdateView.setRightContentText(R.string.new_version_click_to_update);
    }

    private void showDownloadHint()
    {
        this.versionUpdateView.setRedPointHintVisible(true);
        this.versionUpdateView.setRightContentText(R.string.new_version_click_to_download);
    }

    private void showDownloadingHint()
    {
        this.versionUpdateView.setRedPointHintVisible(true);
        this.versionUpdateView.setRightContentText(R.string.downloading_update);
    }

    private void showDownloadFailHint()
    {
        this.versionUpdateView.setRedPointHintVisible(true);
        this.versionUpdateView.setRightContentText(R.string.new_version_fail_to_download);
    }

}
