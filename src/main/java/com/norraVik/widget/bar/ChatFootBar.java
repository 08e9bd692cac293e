/*
 * Runs the chat screen's bottom input bar: the text box, the record/send button, the face and tool
 * buttons, the emoticon and tool panels that fill the function area beneath, voice recording, SMS
 * mode, the quick-send thumbnail for a fresh photo and the timed-delete (snap chat) controls. Most
 * behaviour hangs on footMode, which only setMode assigns (apart from resetToolPanel collapsing it
 * to -1); each mode change first restyles the send button, then rebuilds the function area and
 * shows or hides the keyboard. The tool buttons live in two lists built by initToolItems;
 * activeToolItems points at one of them, and group-state callbacks add or remove items in that
 * shared list before the lazily built ToolBar is refreshed. inputState gates which clicks are
 * honoured, and getSendBlockReason vetoes sending in frozen groups. release() must be the last
 * call, since it nulls nearly every field.
 */
package com.norraVik.widget.bar;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.EditSnapshot;
import com.norraVik.chatMsg.content.EmoticonMessage;
import com.norraVik.chatMsg.content.LinkMessage;
import com.norraVik.chatMsg.parser.ColorItemParser;
import com.norraVik.chatMsg.burn.BurnTimeOptions;
import com.norraVik.chatMsg.tag.SpannableTagCache;
import com.norraVik.chatMsg.tag.TagSpanCache.TagStats;
import com.norraVik.core.MainApp;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MediaAlbumHelper;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextAnalysisUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.voice.AudioPlayer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.GuideBubbleManager;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.location.ShareLocationItem;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.ImageFolder;
import com.norraVik.viewData.ImageItem;
import com.norraVik.viewData.MentionViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CCEditText;
import com.norraVik.widget.GifView;
import com.norraVik.widget.ImageTextButton;
import com.norraVik.widget.PageItem;
import com.norraVik.widget.RecordTranslate.RecordingLayout;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.emoticon.EmoticonPanel;
import com.norraVik.widget.emoticon.listener.OnEmoticonClickListener;
import com.norraVik.widget.emoticon.listener.OnEmoticonLongClickListener;
import com.norraVik.widget.newDialog.CommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Built per chat view; the constructor expects the view's context to be a ChatActivity and wires
 * all listeners at once.
 */
public class ChatFootBar {
    /**
     * Static, so it is shared by every instance. The GIF tick thread checks it every 66 ms and
     * exits on the first check that finds it false.
     */
    private static volatile boolean sAnimating = false;
    /**
     * At most one live tick thread is kept: showGifPreview starts a new one only when this is null
     * or has finished.
     */
    private Thread gifTickThread = null;

    // 输入状态：0 正常, 1 已禁用, 2/3/4 部分按钮忽略
    private int inputState = 0;

    // 界面变量
    private ChatView chatView;
    private ChatActivity activity = null;
    private View rootView;
    private RelativeLayout inputBar = null;
    private ImageTextButton recordButton = null;
    private ImageButton faceButton = null;
    private ImageButton toolButton = null;
    private ImageView toolRedDot = null;
    private TextView smsLengthView = null;
    private RelativeLayout fastPhotoSendLayout = null;
    private ImageButton fastPhotoButton = null;
    private RecentPhotoHelper recentPhotoHelper = null;
    private RecordingLayout recordingLayout = null;
    private TextView snapChatSettingsView = null;
    private CCEditText inputEdit = null;
    private LinearLayout functionLayout = null;
    // Face
    private FaceAdapter subPanel = null;
    // Tool
    private ToolBar toolMenuPanel = null;
    private RelativeLayout notReadLayout = null;
    // GIF
    private RelativeLayout facePreviewLayout = null;
    private TextView faceSignView = null;
    private GifView gifView = null;
    private CommonDialog dialog = null;

    // ===============
    // 变量
    // 记录input bar模式：-1/5 收起, 0 键盘, 1 表情, 2 工具, 3 语音, 4 短信
    private int footMode = -1;

    // 模式变量
    private int recordMode = 0;

    // Tools
    private ArrayList<PageItem> toolItems = null;
    private ArrayList<PageItem> compactToolItems = null;
    /**
     * Alias of toolItems or compactToolItems, not a copy, so removals made through it change
     * whichever list it currently points at.
     */
    private ArrayList<PageItem> activeToolItems = null;
    /**
     * Null whenever the timed-delete tool is not offered; setSnapChatEnabled and refreshRedDot use
     * that nullness as the on/off state.
     */
    private ToolBarItem snapChatTool = null;

    // 表情面板页
    private int emoticonPageIndex;
    // emotion, image
    private EmoticonPanel emoticonPanel;
    /**
     * Milliseconds between the newest photo's media-store time and now, set by hasNewRecentImage
     * and read by setMode(2) to choose a delay.
     */
    private long imageTimeOffset;
    private RecordingLayout.RecordingListener recordListener;

    /**
     * If the chat view has no root view yet, nothing is looked up or bound and every view field
     * stays null.
     */
    public ChatFootBar(ChatView chatView) {
        this.chatView = chatView;
        this.rootView = this.chatView.getView();
        if (rootView == null) {
            return;
        }
        // The cast fails with ClassCastException unless the root view was inflated by a
        // ChatActivity.
        this.activity = (ChatActivity) this.rootView.getContext();
        this.inputBar = (RelativeLayout) this.rootView.findViewById(R.id.input_bar);
        this.smsLengthView = (TextView) this.rootView.findViewById(R.id.sms_lenth);
        this.recordButton = (ImageTextButton) this.rootView.findViewById(R.id.record_button);
        this.faceButton = (ImageButton) this.rootView.findViewById(R.id.face);
        this.toolButton = (ImageButton) this.rootView.findViewById(R.id.tool);
        this.toolRedDot = (ImageView) this.rootView.findViewById(R.id.toolRedIv);
        this.fastPhotoSendLayout = (RelativeLayout) this.rootView.findViewById(R.id.fast_photo_send);
        this.fastPhotoButton = (ImageButton) this.rootView.findViewById(R.id.fast_photo);
        this.snapChatSettingsView = (TextView) this.rootView.findViewById(R.id.snapchatSettingsTv);
        this.inputEdit = (CCEditText) this.rootView.findViewById(R.id.edit_msg);
        this.functionLayout = (LinearLayout) this.rootView.findViewById(R.id.function);
        this.notReadLayout = (RelativeLayout) this.rootView.findViewById(R.id.not_read);
        // Gif
        this.facePreviewLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_face_preview);
        this.faceSignView = (TextView) this.rootView.findViewById(R.id.tv_face_sign);
        this.gifView = (GifView) this.rootView.findViewById(R.id.gifview_image);
        // 在光标处插入文本
        activity.getMainApp().getChatMsgMgr().setHashKeyListener(new ChatMsgManager.HashKeyListener() {
            @Override
            public void onHashKeyChanged(String hashKey) {
                if (inputEdit != null) {
                    int selectionStart = inputEdit.getSelectionStart();
                    Editable editable = inputEdit.getEditableText();
                    editable.insert(selectionStart, hashKey);
                    activity.getMainApp().getChatMsgMgr().getMessageParser().getRichTags().render(editable);

                    activity.postDelayedOnView(new Runnable() {
                        @Override
                        public void run() {
                            showInputMethod();
                        }
                    }, 80);
                }
            }
        });
        // 语音输入
        this.recordingLayout = (RecordingLayout) this.rootView.findViewById(R.id.recordLayout);
        // One listener for the recording layout; it is dropped again in release().
        this.recordListener = new RecordingLayout.RecordingListener() {

            @Override
            public void onCancel() {
                stopRecording();
            }

            @Override
            public void onSend(String text, String path) {
                // A frozen group blocks the send with a toast; in that branch the recording layout
                // is not dismissed here.
                int blockReason = getSendBlockReason(activity);
                if (blockReason != 0) {
                    activity.showToast(activity.getStringRes(blockReason));
                } else {
                    // Any recordMode other than 0, 1 or 2 sends nothing but still dismisses the
                    // recorder below.
                    switch (recordMode) {
                        case 0:
                            // 发送录音
                            if (FileUtil3.fileExists(path)) {
                                activity.getMainApp().getChatMsgMgr().sendFile(activity, path,
                                        AudioPlayer.getDurationSeconds(path), text);
                            } else {
                                activity.showToastRes(R.string.send_record_fail);
                            }
                            break;
                        case 1:
                            if (FileUtil3.fileExists(path)) {
                                activity.getMainApp().getChatMsgMgr().sendFile(activity, path,
                                        AudioPlayer.getDurationSeconds(path), null);
                            } else {
                                activity.showToastRes(R.string.send_record_fail);
                            }
                            break;
                        case 2:
                            // 删除录音，转文字
                            FileUtil3.deleteFile(path);
                            if (TextUtils.isEmpty(text)) {
                                activity.showToastRes(R.string.send_record_text_fail);
                            } else {
                                activity.getMainApp().getChatMsgMgr().sendText(activity, text);
                            }
                            break;
                    }

                    // Posting the dismiss to the layout's queue lets this callback return before
                    // the recording layout tears itself down.
                    recordingLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    });
                }
            }

            @Override
            public void onRecordStateChanged(boolean isDisplay) {
                Logger2.verbose("mirror_zh", "ChatFootBar:changeMenuDisplay:253:isDisplay=" + isDisplay);
                recordButton.setBackgroundResource(isDisplay ? R.drawable.audio_inputing
                        : R.drawable.rec);
                inputBar.setClickable(!isDisplay);
                inputEdit.setClickable(!isDisplay);
                inputEdit.setFocusable(!isDisplay);
                inputEdit.setFocusableInTouchMode(!isDisplay);
                inputEdit.setEnabled(!isDisplay);
                faceButton.setClickable(!isDisplay);
                toolButton.setClickable(!isDisplay);
                chatView.setHomeEnabled(!isDisplay);
                activity.getHeadMenu().setItemEnabled(1, !isDisplay);
                chatView.setChatListInterceptable(!isDisplay);
            }
        };
        this.recordingLayout.setListener(recordListener);
        this.recentPhotoHelper = new RecentPhotoHelper();
        setNotReadVisible(false);
        this.smsLengthView.setVisibility(View.GONE);
        // ---
        // 绑定事件
        // ---
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputState == 1) { // 已禁用
                    return;
                }
                // Example: in state 2 a record-button tap with "hi" typed passes through and
                // sends, while the same tap with an empty box is ignored.
                if (inputState == 2 && (view == toolButton || view == faceButton
                        || (view == recordButton && inputEdit.getText().length() == 0))) {
                    return;
                }
                if (inputState == 3 && (view == toolButton
                        || (view == recordButton && inputEdit.getText().length() == 0))) {
                    return;
                }
                if (inputState == 4 && view == recordButton && inputEdit.getText().length() == 0) {
                    return;
                }
                // The face button and the edit box stay usable in a frozen group; only sending and
                // tool actions are vetoed.
                if (view != faceButton && view != inputEdit) {
                    int blockReason = getSendBlockReason(activity);
                    if (blockReason != 0) {
                        activity.showToast(activity.getStringRes(blockReason));
                        return;
                    }
                }
                if (view == recordButton) {
                    onSendButtonClick();
                } else if (view == faceButton) {
                    onFaceButtonClick();
                } else if (view == toolButton) {
                    onToolButtonClick();
                } else if (view == notReadLayout) {
                    boolean isSpFilter = activity.getMainApp().getChatMsgMgr().isInFilterType();
                    String hashKey = activity.getMainApp().getChatMsgMgr().getSessionKey();
                    Logger2.warn("officeAssistant, ChatFootBar, isInFilterType= " + isSpFilter + ", hashKey= " + hashKey);
                    // Filter roaming is switched on only for sessions whose parsed hash id is 6
                    // and only if it is not already on; the bottom panel is disabled in every
                    // case.
                    if (BaseChatObject.parseHashId(hashKey) == 6 && !isSpFilter) {
                        activity.getMainApp().getChatMsgMgr().setInFilterType(true);
                        activity.getMainApp().getChatMsgMgr().notifyFilterRoam(activity, null, false, true);
                    }
                    chatView.setBottomPanelEnabled(false);
                } else if (view == inputEdit) {
                    if (inputState != 1) {
                        // SMS mode keeps its own hint and delayed keyboard, so tapping the edit
                        // box there leaves the mode alone.
                        if (footMode != 4) {
                            ChatFootBar.this.setMode(0);
                        }
                    } else {
                        ChatFootBar.this.setMode(-1);
                    }

                } else if (view == snapChatSettingsView) {
                    showSnapChatSettings();
                } else { // 其他操作均收起Tools
                    collapseTools();
                }
            }
        };
        this.recordButton.setOnClickListener(clickListener);
        this.faceButton.setOnClickListener(clickListener);
        this.toolButton.setOnClickListener(clickListener);
        this.inputEdit.setOnClickListener(clickListener);
        this.notReadLayout.setOnClickListener(clickListener);
        this.snapChatSettingsView.setOnClickListener(clickListener);
        // Gives the edit box a back reference so its sendContent can change this bar's mode
        // itself.
        this.inputEdit.setChatFootBar(this);
        // ---
        // 初始化
        // ---
        initToolItems();
        // Replaces the manager's resource listener with one bound to this bar; release() clears it
        // to null.
        activity.getMainApp().getChatMsgMgr().setResourceListener(new ChatMsgManager.ResourceListener() {
            @Override
            public void onResourceReady() {
                refreshSnapChatBar();
            }

            @Override
            public void onResourceReleased() {
                activity.showToastRes(R.string.deal_fail_please_try_letter);
            }
        });
    }

    /**
     * Setting the same state again does nothing, so panels are not collapsed twice. States 1 and 2
     * always collapse the panels, 3 collapses unless the face panel (mode 1) is open, and 0 and 4
     * only toggle chat input.
     */
    public void setInputState(int state) {
        if (this.inputState != state) {
            this.inputState = state;
            switch (state) {
                case 0: {
                    this.inputEdit.setChatAble(true);
                    break;
                }
                case 1: { // 已禁用
                    this.inputEdit.setChatAble(false);
                    resetToolPanel();
                    break;
                }
                case 2: {
                    this.inputEdit.setChatAble(true);
                    resetToolPanel();
                    break;
                }
                case 3: { // 表情面板打开时不收起
                    this.inputEdit.setChatAble(true);
                    if (footMode != 1) {
                        resetToolPanel();
                    }
                    break;
                }
                case 4: {
                    this.inputEdit.setChatAble(true);
                    break;
                }
            }
        }
    }

    /**
     * 初始化 更多栏选中按钮和 图片缩略图
     */
    public void initToolItems() {
        toolItems = new ArrayList<>();
        compactToolItems = new ArrayList<>();
        activeToolItems = toolItems;
        final MainApp app = activity.getMainApp();
        final ChatMsgManager chatMsgManager = app.getChatMsgMgr();

        final String hashKey = chatMsgManager.getSessionKey();
        if (TextUtils.isEmpty(hashKey)) {
            Logger2.error("debugTest", "ChatFootBar(initToolItems) :hashKey is null");
            return;
        }
        // parseHashKey yields the chat type at index 0 and the chat id at index 1; both decide
        // which tools are added below.
        int[] hashKeys = BaseChatObject.parseHashKey(hashKey);
        int chatType = hashKeys[0];
        int chatId = hashKeys[1];
        // Quick-send tap: it needs a remembered recent path, reloads the album buckets, takes
        // bucket "-1" and opens the photo preview on that bucket's first image as the current
        // selection.
        this.fastPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String recentImagePath = recentPhotoHelper.getRecentImagePath();
                if (recentImagePath == null || recentImagePath.equals("")) {
                    return;
                }
                MediaAlbumHelper albumHelper = MediaAlbumHelper.getInstance();
                albumHelper.init(activity.getApplicationContext());
                albumHelper.getImageBuckets(true);
                ImageFolder imageFolder = albumHelper.getImageBucket("-1");
                if (imageFolder == null || imageFolder.getImages() == null) {
                    return;
                }
                String hashKey = chatMsgManager.getSessionKey();
                String name = chatMsgManager.getChatName();
                ImageSelectManager imageSelectManager = activity.getMainApp().getImageSelectManager();
                imageSelectManager.reset();
                imageSelectManager.setTarget(hashKey, name);
                imageSelectManager.setImageList(imageFolder.getImages());
                imageSelectManager.setFolderPath(imageFolder.getFolderPath());
                imageSelectManager.setSelectIndex(0);
                imageSelectManager.setCurrent(imageFolder.getImages().get(0));
                // Every tool that leaves this screen sets pending index 5 on the manager before or
                // right after switching.
                chatMsgManager.setPendingIndex(5);
                ActivitySwitcher.openChatPhotoPreview(activity, 0, 0, hashKey, name);
            }
        });

        // The photo item is offered in both lists.
        ToolBarItem photoItem = new ToolBarItem(activity.getString(R.string.photo),
                R.drawable.tool_pic, new ToolBar.ToolClickListener() {
                    @Override
                    public void onToolClicked(ToolBarItem toolItem) {
                        StatisticsHelper.recordEvent(10236, 0);
                        recentPhotoHelper.hideFastPhotoView();

                        final String hashKey = chatMsgManager.getSessionKey();
                        final String name = chatMsgManager.getChatName();
                        app.getImageSelectManager().reset();
                        app.getImageSelectManager().setTarget(hashKey, name);
                        app.getImageSelectManager().setSelectIndex(0);
                        chatMsgManager.setPendingIndex(5);
                        ActivitySwitcher.openPhotoAlbum(activity);
                    }
                });

        toolItems.add(photoItem);
        compactToolItems.add(photoItem);

        ToolBarItem takePhotoItem = null;

        {
            // The red-dot flag is read from the "short_video" guide once, when the item is built;
            // the click clears the guide, unchecks the item and refreshes the panel and the tool
            // button's dot.
            boolean isPhotoVideoRedDotVisible = app.getAccountMgr().isNeedShowGuide(activity, "short_video");
            takePhotoItem = new ToolBarItem(activity.getString(R.string.take_photo_or_video),
                    R.drawable.tool_photo, isPhotoVideoRedDotVisible, new ToolBar.ToolClickListener() {
                        @Override
                        public void onToolClicked(ToolBarItem toolItem) {
                            if (toolItem.isChecked()) {
                                app.getAccountMgr().setGuideShown(activity, "short_video");
                                toolItem.uncheck();
                                if (toolMenuPanel != null) {
                                    toolMenuPanel.refresh();
                                }
                                refreshRedDot();
                            }

                            StatisticsHelper.recordEvent(10233, 0);
                            recentPhotoHelper.hideFastPhotoView();

                            final String name = chatMsgManager.getChatName();
                            final String hashKey = chatMsgManager.getSessionKey();

                            ActivitySwitcher.openTakePhotoTmp2(activity, hashKey, name);
                            chatMsgManager.setPendingIndex(5);
                        }
                    });
        }
        toolItems.add(takePhotoItem);
        compactToolItems.add(takePhotoItem);

        // 实时通信
        if (chatType == 0) {
            int chatFriendId = chatId;
            // 判断是否是oa
            boolean isOffice = false;
            if (chatFriendId == 5) {
                isOffice = true;
            }
            // 判断是否是公众号
            SettingItem officeItem = app.getLoginMgr().getItem(chatFriendId);
            boolean isNotPublicNum = officeItem != null ? !officeItem.isPinned() : false;
            if (isNotPublicNum && isOffice == false) {
                ToolBarItem rtvToolItem = new ToolBarItem(activity.getString(R.string.real_time_call), R.drawable.tool_rtv,
                        new ToolBar.ToolClickListener() {
                            @Override
                            public void onToolClicked(ToolBarItem toolItem) {
                                recentPhotoHelper.hideFastPhotoView();
                                activity.getHeadMenu().setItemEnabled(0, true);
                                // The dialog offers keys 0 and 2; the chosen position is passed
                                // straight to createOrEnterRtvChannel, while the conference tool
                                // below uses 1.
                                HashList<Integer, String> typeList = new HashList<Integer, String>();
                                typeList.put(0, activity.getStringRes(R.string.real_time_call));
                                typeList.put(2, activity.getStringRes(R.string.video_call));
                                new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(typeList)
                                        .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {

                                    @Override
                                    public void onIndexChanged(int position) {
                                        if (position == 0) {
                                            StatisticsHelper.recordEvent(10232, 0);
                                        } else if (position == 2) {
                                            StatisticsHelper.recordEvent(10231, 0);
                                        }
                                        activity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(activity, hashKey, position);
                                    }
                                }).show();
                                chatMsgManager.setPendingIndex(5);
                            }
                        });
                toolItems.add(rtvToolItem);
            }
        }

        // The conference tool goes only into the compact list and only when @-input is allowed for
        // this session.
        if (CCEditText.canAtInput(activity, hashKey) == true) {
            ToolBarItem rtvConferenceToolItem = new ToolBarItem(activity.getString(R.string.rtv_conference),
                    R.drawable.tool_rtv_conf, new ToolBar.ToolClickListener() {

                        @Override
                        public void onToolClicked(ToolBarItem toolItem) {
                            StatisticsHelper.recordEvent(10226, 0);

                            recentPhotoHelper.hideFastPhotoView();

                            activity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(activity, hashKey, 1);
                            chatMsgManager.setPendingIndex(5);
                        }
                    });
            compactToolItems.add(rtvConferenceToolItem);
        }

        ToolBarItem sendFileToolItem = new ToolBarItem(activity.getString(R.string.send_file),
                R.drawable.tool_file, new ToolBar.ToolClickListener() {
                    @Override
                    public void onToolClicked(ToolBarItem toolItem) {
                        // Checked at tap time, so the tool stays listed but refuses to act while
                        // timed-delete mode is on.
                        if (chatMsgManager.isSnapChatMode()) {
                            activity.showToastRes(R.string.snap_chat_cannot_send_file);
                            return;
                        }
                        StatisticsHelper.recordEvent(10227, 0);

                        final String name = chatMsgManager.getChatName();
                        final String hashKey = chatMsgManager.getSessionKey();
                        final MainApp app = activity.getMainApp();
                        app.getImageSelectManager().reset();
                        app.getImageSelectManager().setTarget(hashKey, name);
                        chatMsgManager.setPendingIndex(5);
                        ActivitySwitcher.openLocalFile(activity, 0);
                    }
                });

        // The send-file tool is left out of the full list for one fixed chat id, and goes into the
        // compact list only for chat types 1, 2 and 3.
        if (chatId != 694038984) {
            toolItems.add(sendFileToolItem);
        }
        // 部门群、普通群、讨论组
        if (chatType == 3 || chatType == 1 || chatType == 2) {
            compactToolItems.add(sendFileToolItem);
        }

        ToolBarItem getNameCardToolItem = new ToolBarItem(activity.getString(R.string.get_card),
                R.drawable.tool_card, new ToolBar.ToolClickListener() {
                    @Override
                    public void onToolClicked(ToolBarItem toolItem) {
                        StatisticsHelper.recordEvent(10229, 0);

                        // Network state 0 shows a toast instead of opening the screen; the
                        // location tool uses the same check.
                        if (activity.getMainApp().getNetworkState().getState() == 0) {
                            activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                        } else {
                            chatMsgManager.setPendingIndex(5);
                            ActivitySwitcher.openGetNameCard(activity, hashKey);
                        }
                    }
                });
        ToolBarItem locationToolItem = new ToolBarItem(activity.getString(R.string.location),
                R.drawable.tool_location, new ToolBar.ToolClickListener() {
                    @Override
                    public void onToolClicked(ToolBarItem toolItem) {
                        StatisticsHelper.recordEvent(10228, 0);

                        if (activity.getMainApp().getNetworkState().getState() == 0) {
                            activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                        } else {
                            chatMsgManager.setPendingIndex(5);
                            // The share carries the selected burn seconds when timed-delete mode
                            // is on, or -1 otherwise.
                            ShareLocationItem data = new ShareLocationItem(hashKey,
                                    chatMsgManager.isSnapChatMode() ? chatMsgManager.getSnapChatManager().getSelectedSeconds() : -1);
                            ActivitySwitcher.openShareLocation(activity, data);
                        }
                    }
                });

        if (chatType == 0) {
            SettingItem settingItem = app.getLoginMgr().getItem(chatId);
            // Card, location and the timed-delete tool follow the same unpinned, id-not-5 rule as
            // the call tool. The timed-delete tool is added unless enterprise data is missing or
            // reports FALSE for the item, so an unknown value still enables it.
            if (settingItem != null && !settingItem.isPinned() && chatId != 5) {
                toolItems.add(getNameCardToolItem);
                toolItems.add(locationToolItem);

                if (activity.getMainApp().getEnterpriseData() != null
                        && activity.getMainApp().getEnterpriseData().getAbleExtra(settingItem.getIndex()) != BooleanExtended.FALSE) {
                    initSnapChatTool();
                    toolItems.add(snapChatTool);
                }
            }
        }

        // Called even when no snap tool exists, so the bar background, hint and settings label
        // always match the manager's current mode.
        refreshSnapChatBar();

        // Group types 1, 2 and 3 get card and location in the compact list; type 0 gets neither
        // there.
        switch (chatType) {
            case 1:
                compactToolItems.add(getNameCardToolItem);
                compactToolItems.add(locationToolItem);

                break;
            case 2:
                compactToolItems.add(getNameCardToolItem);
                compactToolItems.add(locationToolItem);

                break;
            case 3:
                compactToolItems.add(getNameCardToolItem);
                compactToolItems.add(locationToolItem);

                break;
        }
        // A failed permission check removes send-file from both lists after they are built; remove
        // is a no-op where it was never added.
        UserViewData userViewData = app.getEnterpriseData();
        if (userViewData != null) {
            if (userViewData.checkPermission(activity) == false) {
                toolItems.remove(sendFileToolItem);
                compactToolItems.remove(sendFileToolItem);
            }
        }

        refreshRedDot();
    }

    /**
     * Creates a fresh item on each call and replaces the field, so callers must also put the new
     * item into a list.
     */
    private void initSnapChatTool() {
        final MainApp app = activity.getMainApp();

        boolean snapChatRedDot = app.getAccountMgr().isNeedShowGuide(activity, "snap_chat_red_pot");

        snapChatTool = new ToolBarItem(activity.getString(R.string.snapchat), R.drawable.tool_snapchat, snapChatRedDot,
                new ToolBar.ToolClickListener() {
                    @Override
                    public void onToolClicked(ToolBarItem item) {
                        StatisticsHelper.recordEvent(10224, 0);

                        // The flag is captured when the item is built, so for this item's lifetime
                        // every tap re-marks the guide shown and refreshes the panel.
                        if (snapChatRedDot) {
                            app.getAccountMgr().setGuideShown(activity, "snap_chat_red_pot");
                            snapChatTool.uncheck();
                            if (toolMenuPanel != null) {
                                toolMenuPanel.refresh();
                            }
                        }

                        refreshRedDot();
                        afterSnapChatChange();
                    }
                });
    }

    /**
     * Flips timed-delete mode, then restyles the bar and the send button for the current mode.
     * Only when the mode is now on does it leave the current footMode: SMS goes to the keyboard if
     * the resize layout is shown, otherwise it collapses; every other mode goes to the keyboard.
     * Turning the mode off leaves footMode unchanged.
     */
    private void afterSnapChatChange() {
        final ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgMgr();

        chatMsgManager.toggleSnapChatMode();

        refreshSnapChatBar();
        updateSendButton(footMode);

        if (chatMsgManager.isSnapChatMode()) {
            if (footMode == 4) {
                if (chatView.isResizeLayoutShown()) {
                    setMode(0);
                } else {
                    setMode(-1);
                }
            } else {
                setMode(0);
            }
        }
    }

    // sendButton功能处理
    private void onSendButtonClick() {
        // Examples: voice mode returns to the keyboard; SMS mode sends non-empty text or toasts;
        // in other modes a tap sends text if there is some, otherwise it enters voice mode.
        if (footMode == 3) {
            setMode(0);
        } else if (footMode == 4) {
            if (inputEdit.hasTextContent()) {
                inputEdit.sendContent(true); // 内部会设置Mode
            } else {
                activity.showToast(activity.getStringRes(R.string.metion_not_allow_send_empty_sms));
            }
        } else if (inputEdit.hasTextContent()) {
            inputEdit.sendContent(false);
        } else {
            setMode(3);
        }
    }

    // faceButton功能处理
    private void onFaceButtonClick() {
        // Toggle: from the face panel back to the keyboard, from any other mode to the face panel.
        if (footMode == 1) {
            setMode(0);
        } else {
            setMode(1);
        }
    }

    // toolButton功能处理
    private void onToolButtonClick() {
        // From the tool panel it collapses and drops the quick-send thumbnail; from SMS it behaves
        // like the tool button's collapse; otherwise it opens the tool panel.
        if (footMode == 2) { // 如果当前为工具模式
            recentPhotoHelper.hideFastPhotoView();
            setMode(-1);
        } else if (footMode == 4) {
            if (chatView.isResizeLayoutShown()) {
                setMode(0);
            } else {
                setMode(-1);
            }
        } else {
            setMode(2);
        }
    }

    // 隐藏快拍
    public void hideFastPhoto() {
        this.recentPhotoHelper.hideFastPhotoView();
    }

    /**
     * Preselects the option whose key equals the current burn seconds, or the first option when
     * none matches.
     */
    private void showSnapChatSettings() {
        final HashList<Integer, String> burnTimeOptions = BurnTimeOptions.getOptions();

        int snapChatTime = activity.getMainApp().getChatMsgMgr().getSnapChatManager().getSelectedSeconds();
        int defaultBurnMsgIndex = burnTimeOptions.indexOfKeyValue(snapChatTime);
        if (defaultBurnMsgIndex < 0) {
            defaultBurnMsgIndex = 0;
        }

        new CommonDialog.CommonDialogBuilder(activity)
                .setSingleChoice(defaultBurnMsgIndex, burnTimeOptions.values().toArray(new String[0]))
                .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {

                    @Override
                    public void onMultiChoice(int[] selectedIndexes) {
                        // Single choice, so only the first selected index is read. Key -1 switches
                        // timed-delete mode off locally; any other key is sent to the server as a
                        // period setting, gated by checkFlag(true).
                        int bestBurnTime = burnTimeOptions.keyAt(selectedIndexes[0]);

                        if (bestBurnTime == -1) {
                            afterSnapChatChange();

                        } else if (activity.checkFlag(true)) {
                            LoginSettingsMessage settingsMsg = LoginSettingsMessage.create(3);
                            settingsMsg.setSdmsgPeriod(bestBurnTime);

                            activity.sendMessage(settingsMsg);
                        }
                    }
                }).show();
    }

    /**
     * Drives all timed-delete styling from the manager's flag: background, settings label and hint
     * when on; blank hint and white background when off; tool tint and settings-view visibility
     * either way.
     */
    private void refreshSnapChatBar() {
        final ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgMgr();

        boolean snapChatMode = chatMsgManager.isSnapChatMode();
        if (snapChatMode) {
            inputBar.setBackgroundResource(R.drawable.inputbar_snapchat_bg);
            snapChatSettingsView.setText(chatMsgManager.getSnapChatManager().getSelectedLabel());

            inputEdit.setHint(R.string.send_snap_chat_to_other);
        } else {

            inputEdit.setHint("");
            inputBar.setBackgroundColor(activity.getColorRes(R.color.background_white));
        }

        if (snapChatTool != null) {
            snapChatTool.setNormalColor(
                    chatMsgManager.isSnapChatMode() ? R.color.snapchat_msg_background_orange : R.color.tool_bar_normal);
        }

        snapChatSettingsView.setVisibility(snapChatMode ? View.VISIBLE : View.GONE);

        if (toolMenuPanel != null) {
            toolMenuPanel.refresh();
        }
    }

    public void refreshMode() {
        updateSendButton(footMode);
    }

    // 收取Tool菜单
    private void collapseTools() {
        resetToolPanel();
    }

    public void hideSoftInput() {
        activity.closeSoftInput(inputEdit);
    }

    /**
     * Only flips the shared flag; a running tick thread reads it on its next 66 ms wake-up.
     */
    public static void setAnimating(boolean isAnimating) {
        sAnimating = isAnimating;
    }

    /**
     * The ToolBar is created on first use, and a first build always resets to the first page
     * whatever the caller asked.
     */
    private void refreshToolMenu(boolean resetPage) {
        if (toolMenuPanel == null) {
            toolMenuPanel = new ToolBar(activity);
            resetPage = true;
        }

        toolMenuPanel.setItems(activeToolItems, resetPage);
        toolMenuPanel.refresh();
    }

    // 重置footbar状态，当界面切换时，同时收起输入法和表情、Tools
    public void resetToolPanel() {
        if (footMode != 4) {
            if (ValueUtil.contains(footMode, 2, 1, 5)) {
                footMode = -1;
            }

            setFunctionHeight(0);
            // In timed-delete mode the hint is kept so the "send timed message" prompt survives a
            // collapse.
            if (!activity.getMainApp().getChatMsgMgr().isSnapChatMode()) {
                inputEdit.setHint("");
            }
            toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);
            faceButton.setVisibility(View.VISIBLE);
            faceButton.setImageResource(R.drawable.cc_chat_face_bg);
            functionLayout.removeAllViews();
            this.recentPhotoHelper.hideFastPhotoView();
        }
    }

    public boolean isToolPanelOpen() {
        // Voice mode counts as an open panel along with the face and tool panels.
        return footMode == 1 || footMode == 3 || footMode == 2;

    }

    // 显示，隐藏未读提示
    public void setNotReadVisible(boolean visible) {
        this.notReadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    // 设置翻转界面标记
    public void setToolListType(int type) {
        // Only swaps the reference; a shown ToolBar picks up the new list the next time
        // refreshToolMenu runs, which happens on entering mode 2.
        if (type == 0) {
            activeToolItems = toolItems;
        } else {
            activeToolItems = compactToolItems;
        }
    }

    // 设置群聊状态
    public void onGroupStateChanged(ItemListMessage itemList, int groupIndex) {
        // Called for group chats. In input state 4 everything but the photo tools is dropped; in a
        // pinned group only the first tool whose drawable is tool_voip is removed.
        if (itemList == null || activeToolItems == null) {
            return;
        }

        boolean freeze = itemList.isPinned(groupIndex);
        boolean needRefresh = false;

        if (inputState == 4) { // 删除所有非基本功能
            removeNonBasicTools();
        } else if (freeze) { // 去掉语音功能
            for (int i = 0; i < activeToolItems.size(); i++) {
                PageItem item = activeToolItems.get(i);
                if (item instanceof ToolBarItem) {
                    if (((ToolBarItem) item).getCount() == R.drawable.tool_voip) {
                        activeToolItems.remove(i);
                        needRefresh = true;
                        break;
                    }
                }
            }
        }

        // The menu is refreshed here only if updateEnterpriseTools did not already rebuild it,
        // which avoids a second page reset.
        if (!updateEnterpriseTools(itemList, groupIndex) && needRefresh) {
            refreshToolMenu(true);
        }
    }

    /**
     * Applies only to groups in mode 0 that are enabled: any member whose enterprise extra is TRUE
     * turns the timed-delete tool on, and none turns it off. Otherwise nothing changes and false
     * is returned.
     */
    private boolean updateEnterpriseTools(ItemListMessage itemList, int groupIndex) {
        boolean needRefresh = false;

        UserViewData userViewData = activity.getMainApp().getEnterpriseData();
        if (userViewData != null && activeToolItems != null && itemList.getMode(groupIndex) == 0
                && itemList.isEnabled()) {
            boolean isSubscribe = false;

            int count = itemList.getRowCount(groupIndex);
            for (int i = 0; i < count; i++) {
                int friendId = itemList.getCellValue(groupIndex, i);
                if (userViewData.getAbleExtra(friendId) == BooleanExtended.TRUE) {
                    isSubscribe = true;
                    break;
                }
            }
            return setSnapChatEnabled(isSubscribe);
        }

        return needRefresh;
    }

    /**
     * The tool button's dot shows while either the timed-delete guide (only when that tool exists)
     * or the short-video guide is still pending.
     */
    private void refreshRedDot() {
        GuideBubbleManager gbm = activity.getMainApp().getAccountMgr();
        this.toolRedDot.setVisibility(
                ((this.snapChatTool != null && gbm.isNeedShowGuide(activity, "snap_chat_red_pot"))
                        || gbm.isNeedShowGuide(activity, "short_video")) ? View.VISIBLE : View.GONE);
    }

    // 添加或移除阅后即焚工具
    public boolean setSnapChatEnabled(boolean enable) {
        // Returns true only when the tool was actually added or removed and the menu rebuilt.
        boolean needRefresh = false;

        // Disabling while the mode is on first toggles it off, so the bar never stays in a mode
        // whose tool is gone.
        if (!enable) {
            if (activity.getMainApp().getChatMsgMgr().isSnapChatMode()) {
                afterSnapChatChange();
            }
        }

        // No change when the request matches the current state. Example: with 10 items the new
        // tool is inserted at index 7, becoming the eighth; with 5 items it is appended as the
        // sixth.
        if (enable != (this.snapChatTool != null)) {
            if (enable) {
                initSnapChatTool();
                if (this.activeToolItems.size() >= 8) {
                    this.activeToolItems.add(7, this.snapChatTool);
                } else {
                    this.activeToolItems.add(this.snapChatTool);
                }
            } else {
                // Removed from the active list and also from the full list, since the active list
                // may be the compact one.
                this.activeToolItems.remove(this.snapChatTool);
                this.toolItems.remove(this.snapChatTool);
                this.snapChatTool = null;
            }

            refreshRedDot();
            refreshToolMenu(true);
            needRefresh = true;
        }

        return needRefresh;
    }

    // 删除所有非基本功能的工具
    public void removeNonBasicTools() {
        boolean needRefresh = false;

        // Keeps photo and take-photo items and anything that is not a ToolBarItem; the index
        // advances only when an item is kept, because remove shifts later items down.
        for (int i = 0; i < activeToolItems.size(); ) {
            PageItem item = activeToolItems.get(i);
            if ((item instanceof ToolBarItem) && ((ToolBarItem) item).getCount() != R.drawable.tool_pic
                    && ((ToolBarItem) item).getCount() != R.drawable.tool_photo) {
                activeToolItems.remove(i);
                needRefresh = true;
            } else {
                i++;
            }
        }

        if (needRefresh) {
            refreshToolMenu(true);
        }
    }

    // 获取草稿
    public EditSnapshot getDraft() {
        // The plain text is normalised (blank becomes empty, photo tags and face tags become
        // readable text) while the editable keeps its spans and selection.
        String text = replaceFastPhotoTags(inputEdit.getText().toString());
        return new EditSnapshot(inputEdit.getEditableText(), text, inputEdit.getSelectionStart(),
                inputEdit.getSelectionEnd());
    }

    // 特殊情况缓存到editSnapshot到缓存
    public EditSnapshot createDraft(String text) {
        // Spans are rebuilt from the raw text and the cursor is placed at the end.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        activity.getMainApp().getChatMsgMgr().getMessageParser().getRichTags().render(ssb);
        return new EditSnapshot(ssb, text, text.length());
    }

    // 装载草稿
    public void restoreDraft(EditSnapshot es) {
        // Null clears the box. Empty draft text clears it only if something is there, identical
        // text leaves it untouched, and different text clears it and rebuilds the content.
        if (es == null) {
            inputEdit.setText("");
        } else {
            final String oldContent = inputEdit.getEditableText().toString();
            String content = es.getText();

            if (TextUtils.isEmpty(content)) {
                if (!TextUtils.isEmpty(oldContent)) {
                    inputEdit.setText("");
                }
            } else if (!content.equals(oldContent)) {
                if (!TextUtils.isEmpty(oldContent)) {
                    inputEdit.setText("");
                }
                // 输入框是空，说明需要装载草稿
                inputEdit.setIsSettingDraft(true);

                final Editable target = inputEdit.getEditableText();
                content = es.getText();
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);

                activity.getMainApp().getChatMsgMgr().getMessageParser().getRichTags().render(ssb);

                TextAnalysisUtil.AnalysisCallback callback = new TextAnalysisUtil.AnalysisCallback() {

                    @Override
                    public void onAnalysisDone(Editable src) {
                        target.append(src);
                    }
                };

                // Rich tags are rendered first, then emoji spans are added, and the result is
                // appended to the cleared editable through the callback rather than set directly.
                TextAnalysisUtil.addEmojiSpans(ssb, activity, callback);

                // Passing a null tag stats asks the edit box to recompute its input limit for the
                // restored content.
                inputEdit.refreshInputLimit((TagStats) null);
            }
        }
    }

    private String replaceFastPhotoTags(String text) {
        // Text made only of spaces, tabs and newlines becomes empty; otherwise the original text,
        // whitespace included, is kept.
        String result = text.replace("\n", "").replace(" ", "").replace("\t", "");
        if (result.equals("")) {
            result = "";
        } else {
            result = text;
        }
        // Each photo tag of the form @!#2&…#!@ is replaced by the photo label in square brackets,
        // e.g. "@!#2&abc=#!@ hi" becomes "[Photo] hi" when the label is "Photo".
        result = result.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + activity.getStringRes(R.string.photo) + "]");

        result = EmojiUtil.replaceFaceTags(activity, result, false);

        return result;
    }

    // 插入@消息到输入框
    public void insertAtMentions(ProcessMsgPacket packet) {
        Editable editable = inputEdit.getEditableText();
        ArrayList<String> refIds = packet.getList19();
        if (refIds == null) {
            return;
        }
        int at_num = refIds.size();
        if (at_num < 1) {
            return;
        }
        boolean isInputAt = packet.isInputAt();

        // The bar is collapsed before inserting, which also hides the keyboard.
        setMode(-1);

        int editIndex = inputEdit.getSelectionStart();
        int start;

        // When the mention came from typing '@', the '@' just before the cursor is deleted so the
        // mention replaces it.
        if (isInputAt && editIndex > 0 && editIndex <= editable.length()
                && editable.charAt(editIndex - 1) == '@') {
            editable.delete(editIndex - 1, editIndex);
        }

        String mentionText;
        String userName;
        ArrayList<String> refNames = packet.getList20();

        for (int i = 0; i < at_num; i++) {
            String refId = refIds.get(i);
            userName = refNames.get(i);
            mentionText = MentionViewData.toMentionText(userName);

            // Each mention is inserted at the current cursor and the cursor is moved past it, so
            // several mentions land in order one after another.
            start = inputEdit.getSelectionStart();

            LinkMessage link = new LinkMessage();

            link.setFlag(true);
            link.setRefId(refId);
            link.setPayload(mentionText);
            link.setKind(ColorItemParser.defaultColor);
            link.setRange(0, mentionText.length());

            SpannableString spanString = new SpannableString(mentionText);
            link.applySpan(activity.getMainApp(), spanString);

            // The link is registered under its visible text so the manager can match the mention
            // again when the message is built.
            activity.getMainApp().getChatMsgMgr().putContentFilter(mentionText, link);

            editable.insert(start, spanString);
            inputEdit.setSelection(start + spanString.length());
        }

        ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgMgr();
        // If a draft snapshot is registered for this session it is brought up to date, keeping a
        // saved draft in step with the inserted mentions.
        EditSnapshot callback = chatMsgManager.getCallback(chatMsgManager.getSessionKey());
        if (callback != null) {
            String text = replaceFastPhotoTags(inputEdit.getText().toString());
            callback.update(inputEdit.getEditableText(), text);
            callback.setSelection(inputEdit.getSelectionStart());
        }
    }

    // 显示输入法面板
    private void showInputMethod() {
        // Face, tool and voice modes turn touch focus off on the edit box; this turns it back on
        // before raising the keyboard.
        inputEdit.setFocusableInTouchMode(true);
        activity.showSoftInput(inputEdit);
    }

    public void clearInput() {
        inputEdit.clearFocus();
        hideSoftInput();
    }

    // 是否在录音中
    public boolean isRecording() {
        return this.recordingLayout.isRecording();
    }

    // 停止录音
    public void stopRecording() {
        this.recordingLayout.dismiss();
    }

    public void updateSmsCount(int count) {
        // Shown only in SMS mode once the text wraps to three or more lines. Under 500 the count
        // is black; from 500 on the red value is 500 minus the count, e.g. 520 shows "-20".
        if (footMode == 4 && inputEdit.getLineCount() >= 3) {
            smsLengthView.setVisibility(View.VISIBLE);
            if (count < 500) {
                smsLengthView.setText(String.valueOf(count));
                smsLengthView.setTextColor(activity.getColorRes(R.color.black));
            } else {
                smsLengthView.setText(String.valueOf(500 - count));
                smsLengthView.setTextColor(activity.getColorRes(R.color.red));
            }
        } else {
            smsLengthView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the target mode rather than footMode, because setMode calls it before storing the
     * new mode.
     */
    private void updateSendButton(int footMode) {
        switch (footMode) {
            case 3: {
                this.recordButton.setText("");
                this.recordButton.setTextBackgroundResource(R.drawable.cc_chat_write_bg);
                break;
            }
            case 4: {
                this.recordButton.setText(R.string.send);
                this.recordButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                this.recordButton.setTextBackgroundResource(R.drawable.cc_btn_light_blue);
                break;
            }
            default: {
                if (this.inputEdit.hasTextContent()) {
                    this.recordButton.setText(R.string.send);
                    if (activity.getMainApp().getChatMsgMgr().isSnapChatMode()) {
                        this.recordButton.setTextColor(
                                ContextCompat.getColor(activity, R.color.snapchat_msg_background_orange));
                        this.recordButton.setTextBackgroundResource(R.drawable.cc_btn_snapchat_while);
                    } else {
                        this.recordButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        this.recordButton.setTextBackgroundResource(R.drawable.cc_btn_light_light_blue);
                    }
                } else {
                    this.recordButton.setText("");
                    // While recording, the button keeps the audio_inputing background set by
                    // onRecordStateChanged.
                    if (!isRecording()) {
                        this.recordButton.setBackgroundResource(R.drawable.rec);
                    }
                }
                break;
            }
        }
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public int getRecordMode() {
        return this.recordMode;
    }

    // 切换输入状态（表情、工具、输入）
    public void setMode(int footMode) {
        // Example: voice to keyboard restyles the button, stores 0, raises the keyboard and
        // collapses any panel. Any switch into or out of SMS mode first refreshes the SMS length
        // counter.
        updateSendButton(footMode);
        int preFootMode = this.footMode;
        this.footMode = footMode;
        Logger2.debug("ChatFootBar setMode : " + footMode);

        if (preFootMode == 4 || this.footMode == 4) {
            updateSmsCount(inputEdit.getTextLenIfSmsMode());
        }
        switch (footMode) {
            case -1:
            case 5:
                hideSoftInput();
                resetToolPanel();
                break;

            case 0: // 键盘
                this.showInputMethod();
                this.resetToolPanel();
                break;

            case 1: // 展开表情面板
                // 在切换face模式前，应隐藏fastPhoto控件
                recentPhotoHelper.hideFastPhotoView();
                // With the keyboard up, the first tap only hides the keyboard and footMode is
                // already 1 without the panel; the panel opens when the edit box is not focused or
                // the resize layout is gone.
                if (!inputEdit.isFocused() || !chatView.isResizeLayoutShown()) { // 展开
                    inputEdit.setHint("");
                    setFunctionHeight(220);

                    functionLayout.removeAllViews();
                    inputEdit.setFocusableInTouchMode(false);
                    toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);
                    faceButton.setVisibility(View.VISIBLE);
                    faceButton.setImageResource(R.drawable.cc_chat_write_bg);

                    // A new EmoticonPanel is built on each opening and the function area is
                    // resized to 220 dp to hold it.
                    this.initEmoticonPanel();
                    functionLayout.addView(this.emoticonPanel.getView());

                    animateToolPanelOpen();
                } else { // 收起
                    this.hideSoftInput();
                    Logger2.debug("ChatFootBar hideInputMethod");
                }
                break;

            case 2: { // 展开功能按钮面板
                // 在切换tool模式前，应显示fastPhoto控件
                if (recentPhotoHelper.hasNewRecentImage()) {
                    // A photo taken under 1.5 s ago gets its thumbnail after 800 ms; older ones
                    // (up to the 30 s limit in hasNewRecentImage) show at once.
                    if (imageTimeOffset < 1500) { // 最近拍的照片，0.8秒后显示
                        activity.postDelayedOnView(
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity != null && recentPhotoHelper != null) {
                                            recentPhotoHelper.showFastPhoto();
                                        }
                                    }
                                }), 800);

                    } else { // 超出1.5秒，则直接显示
                        recentPhotoHelper.showFastPhoto();
                    }
                }

                // As with the face panel, the first tap while the keyboard is up only hides it.
                if (chatView.isResizeLayoutShown()) { // 收起
                    hideSoftInput();
                } else { // 展开
                    inputEdit.setHint("");

                    toolButton.setImageResource(R.drawable.cc_chat_tool_collapse_bg);
                    faceButton.setVisibility(View.VISIBLE);
                    faceButton.setImageResource(R.drawable.cc_chat_face_bg);

                    hideSoftInput();
                    setFunctionHeight(220);

                    functionLayout.removeAllViews();
                    inputEdit.setFocusableInTouchMode(false);

                    this.refreshToolMenu(false);
                    functionLayout.addView(this.toolMenuPanel.getView());

                    animateToolPanelOpen();
                }
                break;
            }
            case 3: { // 语音
                recentPhotoHelper.hideFastPhotoView();
                if (inputEdit.isFocused() && chatView.isResizeLayoutShown()) { // 收起
                    this.hideSoftInput();

                } else { // 展开
                    // When the phone's call state is 2 or a real-time voice session is running,
                    // only a toast appears; footMode is still 3 at that point.
                    if (PhoneUtil.getCallState(activity) == 2) {
                        activity.showToast(activity.getString(R.string.rtv_opp_gsm_offhook));

                    } else if (activity.getMainApp().getRealTimeVoice().isInProgress()) {
                        activity.showToast(activity.getString(R.string.rtv_speaking_realtime_voice));

                    } else {
                        inputEdit.setHint("");

                        toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);
                        faceButton.setVisibility(View.VISIBLE);
                        faceButton.setImageResource(R.drawable.cc_chat_face_bg);

                        this.hideSoftInput();
                        inputEdit.setFocusableInTouchMode(false);

                        animateToolPanelOpen();
                        activity.getMainApp().getMiscCache().onActivityChanged(this.activity);
                        // Recording starts in the current recordMode, a login command 34 is sent,
                        // and setMode(-1) then collapses the bar, so footMode ends at -1 rather
                        // than staying at 3.
                        recordingLayout.startRecording(this.recordMode);

                        LoginCmd loginCmd = LoginCmd.create(34);
                        activity.sendMessage(loginCmd);

                        setMode(-1);
                    }
                }
            }
            break;

            case 4: { // 短信
                recentPhotoHelper.hideFastPhotoView();
                toolButton.setImageResource(R.drawable.cc_chat_tool_sms_bg);
                faceButton.setVisibility(View.GONE);
                ChatMsgManager csm = activity.getMainApp().getChatMsgMgr();

                // SMS and timed-delete mode are exclusive; entering SMS toggles timed-delete off.
                if (csm.isSnapChatMode()) {
                    afterSnapChatChange();
                }
                String hint = activity.getString(R.string.send_sms);
                String hashKey = csm.getSessionKey();
                int type = BaseChatObject.parseHashKey(hashKey)[0];
                // The hint names the recipient: the friend's name for type 0, a member-list label
                // for types 1, 2 and 3, and the bare prefix for any other type.
                switch (type) {
                    case 0: { // 好友，需要获取好友显示名称
                        hint += csm.getChatName();
                        break;
                    }
                    case 1: // 普通群
                        hint += activity.getString(R.string.normal_group_member_list);
                        break;

                    case 2: // 讨论组
                        hint += activity.getString(R.string.to_disgroup_member);
                        break;

                    case 3: // 部门群
                        hint += activity.getString(R.string.department_group_member);
                        break;

                    default:
                        break;
                }
                inputEdit.setHint(hint);
                // The keyboard comes up 80 ms later, and only if the bar is still in SMS mode by
                // then.
                activity.postDelayedOnView(new Runnable() {

                    @Override
                    public void run() {
                        if (ChatFootBar.this.footMode == 4) {
                            showInputMethod();
                        }
                    }
                }, 80);

                setFunctionHeight(0);
                functionLayout.removeAllViews();

            }
            break;
        }
    }

    // 初始化表情面板
    private void initEmoticonPanel() {
        // 初始化各个界面的数量，包括扩展面板
        ArrayList<Integer> emoticonTypes = new ArrayList<Integer>();
        // Tab type 0 is always present; type 1 is added when the "7/" guide reports true, with
        // false as its default.
        emoticonTypes.add(0);
        final boolean addExtraEmoticonPage = activity.getMainApp().getAccountMgr().isNeedShowGuideDefault(activity,
                "7/", false);
        if (addExtraEmoticonPage) {
            emoticonTypes.add(1);
        }

        this.emoticonPanel = new EmoticonPanel(activity, this.emoticonPageIndex, emoticonTypes);

        this.emoticonPanel.setEmoticonListener(new OnEmoticonClickListener() {

            @Override
            public void onEmoticonClick(View view, int position, int type, String tag) {
                insertEmoticon(tag, type);
            }
        });
        this.emoticonPanel.setDeleteListener(new EmoticonPanel.DeleteListener() {

            @Override
            public void onDelete(View view) {
                inputEdit.deleteLastChar();
            }
        });
        this.emoticonPanel.setSendListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ActivitySwitcher.openEmoticonManager(activity, addExtraEmoticonPage);
            }
        });
        this.emoticonPanel.setLongPressListener(new OnEmoticonLongClickListener() {

            @Override
            public void onEmoticonLongClick(String viewTag, int x, int y, boolean isShow) {
                // The preview looks for a GIF asset by swapping "png" for "gif" in the tag and
                // uses the face text for the number parsed from the tag.
                String gifViewTag = viewTag.replace("png", "gif");
                String contentText = EmojiUtil.getFaceText(activity, EmojiUtil.parseNumber(viewTag));
                showGifPreview(gifViewTag, contentText, x, y, isShow);
            }
        });
        this.emoticonPanel.setTabListener(new EmoticonPanel.TabListener() {

            @Override
            public void onTabSelected(int position) {
                emoticonPageIndex = position;
            }
        });
    }

    private void insertEmoticon(String tag, int type) {
        // 统计
        StatisticsHelper.recordEvent(parseEmoticonCode(tag), 0);

        int start = inputEdit.getSelectionStart();
        Editable editable = inputEdit.getEditableText();

        String actTag = tag;

        // Only the part after the last '/' is used for lookup, e.g. "emoji/1f600.png" becomes
        // "1f600.png".
        int index = actTag.lastIndexOf("/");
        if (index != -1) {
            actTag = actTag.substring(index + 1);
        }

        // Tags recognised by isBqEmoji get the "image-emotion-" prefix before they go to the tag
        // cache.
        if (EmojiUtil.isBqEmoji(actTag)) {
            actTag = "image-emotion-" + actTag;
        }

        // Type 1 keeps the full tag, including any path, as its path and reads its code from the
        // file name. Other types go through the tag cache, and a null span is skipped.
        if ((type) == 1) {
            EmoticonMessage emoticon = new EmoticonMessage();
            emoticon.setPath(tag);
            // index is the same last-'/' position computed from tag, so when tag has no '/' it is
            // -1 and the whole tag is converted.
            String emojiText = this.emoticonCodeToText(tag.substring(index + 1));
            emoticon.setCode(emojiText);
            editable.insert(start, emoticon.toSpannable(emojiText));
            return;
        }

        SpannableTagCache stc = activity.getMainApp().getChatMsgMgr().getMessageParser().getRichTags();
        SpannableString spannable = stc.toSpannable(stc.toTag(actTag));
        // A tag the cache cannot turn into a span is dropped silently.
        if (spannable != null) {
            editable.insert(start, spannable);
        }
    }

    private int parseEmoticonCode(String code) {
        // Strips every non-digit and adds the result to 10300, e.g. "face/12.png" gives 12 and
        // returns 10312. No digits, or a number too large for int (the exception is swallowed),
        // returns 10300.
        final int normalEmoticonCodeStart = 10300;
        int result = normalEmoticonCodeStart;

        Pattern p = Pattern.compile("[^0-9]");
        String parsedNumber = p.matcher(code).replaceAll("").trim();
        if (TextUtils.isEmpty(parsedNumber) == false) {
            try {
                result = Integer.valueOf(parsedNumber) + normalEmoticonCodeStart;

            } catch (Exception e) {
            }
        }

        return result;
    }

    private void showGifPreview(String gifViewTag, String contentText, int x, int y, boolean isShow) {
        // isShow false just hides the layout. If the asset cannot be opened the layout stays
        // visible and nothing else is set.
        if (this.facePreviewLayout != null) {
            this.facePreviewLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow == true) {
                // A new handler is made per call, but a tick thread that is still running keeps
                // posting to the handler it was started with.
                final FootBarHandler handler = new FootBarHandler(this);
                String faceAssetPath = ServerUrls.getFaceDefaultPath(gifViewTag);
                InputStream is;
                try {
                    is = activity.getAssets().open(faceAssetPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                this.gifView.setScale(ScreenInfo.getPicScale() * 0.9f);
                this.gifView.setGifImage(is);
                this.gifView.setPause(false);
                this.gifView.resume();

                if (gifTickThread == null || !gifTickThread.isAlive()) {
                gifTickThread = new Thread() {
                    @Override
                    public void run() {
                        // Ticks about every 66 ms while sAnimating is true; each tick advances a
                        // GIF frame on the handler's thread. The loop ends only when the flag is
                        // false.
                        while (true) {
                            SystemClock.sleep(66);
                            if (sAnimating) {
                                handler.sendMessage(handler.obtainMessage());
                            } else {
                                break;
                            }
                        }

                    }
                };
                gifTickThread.start();
                }

                this.faceSignView.setText(contentText);
                RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                        this.facePreviewLayout.getLayoutParams());
                // The preview is placed at the touch point, raised 20 pixels.
                previewParams.setMargins(x, y - 20, 0, 0);
                this.facePreviewLayout.setLayoutParams(previewParams);
            }
        }
    }

    private String emoticonCodeToText(String tag) {
        // Expects a ".png" suffix, splits the rest on '-' and turns each hex part into one code
        // point, e.g. "263a-fe0f.png" gives U+263A then U+FE0F. A non-hex part throws
        // NumberFormatException.
        String text = tag.substring(0, tag.length() - ".png".length());

        String[] codes = text.split("-");

        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            int c = Integer.valueOf(code, 16);
            char[] cc = Character.toChars(c);
            sb.append(new String(cc));
        }

        return sb.toString();
    }

    private void animateToolPanelOpen() {
        // Queues 17 scroll updates with 220 as the second argument and the third running 50, 75, …
        // 450.
        for (int i = 50; i < 451; i += 25) {
            chatView.setUpdateScroll(true, 220, i);
        }
    }

    // 滾動到列表底部
    public void scrollChatToBottom() {
        chatView.setUpdateScroll(true, 0, 50);
    }

    public int getMode() {
        return footMode;
    }

    public void refreshCurrentMode() {
        // Re-applies the current mode, rebuilding its panel and the button style.
        Logger2.debug("ChatFootBar setCurMode : " + this.footMode);
        setMode(this.footMode);
    }

    public void resetMode() {
        setMode(-1);
    }

    public boolean isSmsMode() {
        return footMode == 4;
    }

    private void setFunctionHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) functionLayout.getLayoutParams();
        // Heights are in dp, converted to pixels for this screen; 220 is used for the face and
        // tool panels and 0 to collapse.
        params.height = ScreenInfo.dipToPx(height, activity);

        functionLayout.setLayoutParams(params);
    }

    /**
     * Returns a string resource id explaining why sending is blocked, or 0 when it is allowed.
     * Only chat types 3 and 1 are checked; checks run in order (last offset 1, frozen user,
     * history loading), so the first match wins. Example: a type 3 chat whose history is still
     * loading returns the department-group message.
     */
    public static int getSendBlockReason(BaseActivity activity) {
        MainApp app = activity.getMainApp();
        ChatMsgManager chatMsgManager = app.getChatMsgMgr();
        String hashKey = chatMsgManager.getSessionKey();
        if (TextUtils.isEmpty(hashKey)) {
            return 0;
        }
        int type = BaseChatObject.parseHashType(hashKey);

        // 仅部门群和普通群需要检查冻结状态
        if (type != 3 && type != 1) {
            return 0;

        } else {
            int userId = chatMsgManager.getLastPosition();
            UserViewData myVd = app.getEnterpriseData();

            if (chatMsgManager.getLastOffset() == 1) {
                return R.string.this_enterprise_is_freeze;
            }

            if (myVd != null && myVd.isEnterpriseFrozen(userId)) {
                return R.string.enterprise_admin_unfreeze_you;
            }

            if (chatMsgManager.isLoadingHistory()) {
                return type == 3 ? R.string.freeze_department_group_please_check : R.string.freeze_normal_group_please_check;
            }

            return 0;
        }
    }

    // 释放资源
    public void release() {
        // Detaches listeners and releases child widgets before the fields are nulled; afterwards
        // no other method of this object can be used.
        if (subPanel != null) {
            subPanel.release();
        }
        if (toolMenuPanel != null) {
            toolMenuPanel.release();
        }
        if (recentPhotoHelper != null) {
            recentPhotoHelper.clearRecentImage();
        }
        if (recordingLayout != null) {
            recordingLayout.setListener(null);
            recordingLayout.destroy();
            recordingLayout = null;
        }
        if (recordListener != null) {
            recordListener = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (inputEdit != null) {
            inputEdit.release();
        }
        if (emoticonPanel != null) {
            emoticonPanel.setEmoticonListener(null);
        }
        if (activity != null && activity.getMainApp().getChatMsgMgr() != null) {
            activity.getMainApp().getChatMsgMgr().setResourceListener(null);
        }
        toolItems.clear();
        compactToolItems.clear();
        // activeToolItems is one of the two lists just cleared, so this clear only repeats one of
        // them.
        activeToolItems.clear();
        inputEdit = null;
        subPanel = null;
        toolMenuPanel = null;
        recentPhotoHelper = null;
        chatView = null;
        rootView = null;
        inputBar = null;
        recordButton = null;
        faceButton = null;
        toolButton = null;
        smsLengthView = null;
        fastPhotoSendLayout = null;
        fastPhotoButton = null;
        notReadLayout = null;
        facePreviewLayout = null;
        faceSignView = null;
        faceSignView = null;
        if (gifView != null) {
            gifView.release();
            gifView = null;
        }
        dialog = null;
        toolItems = null;
        compactToolItems = null;
        activeToolItems = null;
    }

    /**
     * 定时刷新动态表情预览，外部对象已回收时清除消息
     */
    static class FootBarHandler extends Handler {

        private WeakReference<ChatFootBar> activityRef;

        FootBarHandler(ChatFootBar activity) {
            this.activityRef = new WeakReference<ChatFootBar>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatFootBar activity = this.activityRef.get();
            if (activity != null) {
                // gifView is null after release(), so late ticks do nothing.
                if (activity.gifView != null) {
                    activity.gifView.invalidate();
                    activity.gifView.advanceFrame();
                }
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * 查询最近的照片，并显示快捷发图缩略图
     */
    private class RecentPhotoHelper {

        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = activity.getMainApp().getDisplayImageOptions();
        private ImageItem recentImage = activity.getMainApp().getChatMsgMgr().getPendingImage();
        /**
         * The auto-hide goes through hideHandler, which checks the outer recentPhotoHelper field
         * and so becomes a no-op after release().
         */
        private Runnable hideRunnable = new Runnable() {

            @Override
            public void run() {
                hideHandler.sendMessage(hideHandler.obtainMessage());
            }
        };
        private Handler hideHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (recentPhotoHelper != null) {
                    recentPhotoHelper.hideFastPhotoView();
                }
            }

        };

        RecentPhotoHelper() {

        }

        // 记录最近照片
        boolean hasNewRecentImage() {
            // True only when the newest media-store image has a different path from the remembered
            // one and is at most 30 s old. The remembered image is updated even when older than 30
            // s, so it is not offered on a later check.
            boolean hasNewRecentImage = false;
            ImageItem newImage = queryLatestImage(activity);
            Logger2.info("ChatFootBar, 检查快捷发图1, newImage, " + newImage);

            if (newImage != null && (recentImage == null || recentImage
                    .getImagePath() == null
                    || !recentImage.getImagePath().equals(newImage.getImagePath()))) {
                recentImage = newImage;
                activity.getMainApp().getChatMsgMgr().setPendingImage(recentImage);
                // Media-store times are in seconds, hence the ×1000. Example: a photo stamped 5 s
                // ago gives 5000, which passes the 30 s test and shows at once in setMode(2).
                imageTimeOffset = Math.abs(recentImage.getDateAdded() * 1000L - System.currentTimeMillis());
                Logger2.info("ChatFootBar, 检查快捷发图2, thumb =" + newImage.getThumbnailPath() + ", image=" + newImage.getImagePath() + ", timeOffset=" + imageTimeOffset + ", dateAdded=" + recentImage.getDateAdded());
                if (imageTimeOffset <= 30000) { // 30秒内的照片才显示快捷发图
                    hasNewRecentImage = true;
                }
            }

            return hasNewRecentImage;
        }

        private ImageItem queryLatestImage(Context ctx) {
            ImageItem mostRecent = null;
            if (ctx != null) {
                // Sorted newest first by date_added; only the first row is read, taking its
                // date_modified seconds and its _data path, and the cursor is always closed.
                Cursor imageCursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, "date_added DESC");
                if (imageCursor != null) {
                    if (imageCursor.moveToNext()) {
                        mostRecent = new ImageItem();
                        long dateModified = imageCursor.getLong(imageCursor.getColumnIndexOrThrow("date_modified"));
                        mostRecent.setDateAdded(dateModified);
                        String absolutePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow("_data"));
                        mostRecent.setImagePath(absolutePath);
                    }
                    imageCursor.close();
                }
            }

            return mostRecent;
        }

        // 显示视图
        void showFastPhoto() {
            // Falls back to the full image when there is no thumbnail, and skips a photo whose
            // path matches the last image handled by the select manager.
            if (recentImage != null) {
                String thumb = recentImage.getThumbnailPath();
                String image = recentImage.getImagePath();
                if (thumb == null || thumb.equals("")) {
                    thumb = image;
                }
                if (image.equals(activity.getMainApp().getImageSelectManager().getLastImagePath())) {
                    return;
                }

                imageLoader.displayImage("file://" + thumb, fastPhotoButton, options);
                fastPhotoSendLayout.setVisibility(View.VISIBLE);
                // 10秒后自动隐藏
                fastPhotoSendLayout.postDelayed(hideRunnable, 10000);
            }
        }

        // 隐藏快拍
        void hideFastPhotoView() {
            // Hides the thumbnail and drops any pending auto-hide so it cannot fire later.
            fastPhotoSendLayout.setVisibility(View.GONE);
            fastPhotoSendLayout.removeCallbacks(hideRunnable);
        }

        // 最近照片
        String getRecentImagePath() {
            if (recentImage != null) {
                return recentImage.getImagePath();
            }

            return null;
        }

        // 清除最近照片记录
        void clearRecentImage() {
            recentImage = null;
        }
    }
}
