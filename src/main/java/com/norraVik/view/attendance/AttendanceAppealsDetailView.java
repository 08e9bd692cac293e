/*
 * Shows one attendance appeal with its applicant, punch times, reason, photos and approval state,
 * and lets the viewer approve, reject or revoke it. setData must run first: it creates the
 * SignRecord and, when a group id is given, a day map and a request for its list data. onShow then
 * asks for the appeal details. The type-44 listener copies that reply into the record and the
 * type-2 listener fills the day map, and either may call refreshAppealsData to redraw the page.
 * Approve, reject and revoke each send an AttendancePM whose result comes back through the type-44
 * listener.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceAppealsDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.AttendanceRecordViewData;
import com.norraVik.viewData.SignRecord;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.HeadMenuHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AttendanceAppealsDetailView extends BaseView implements View.OnClickListener {
    private TextView nameText;
    private ImageView headImage;
    private TextView typeText;
    private TextView timeText;
    private TextView statusText;

    private TextView groupNameText;
    private TextView defaultTimeText;
    private TextView punchInfoText;
    private TextView punchErrorText;
    private TextView locationText;

    private TextView reasonText;

    /**
     * Four fixed thumbnail slots: createPage maps index 0 to 3 onto them, and onClick maps them
     * back.
     */
    private LinearLayout imagesLayout = null;
    private ImageView photo1 = null;
    private ImageView photo2 = null;
    private ImageView photo3 = null;
    private ImageView photo4 = null;

    /**
     * Footer holding the approve and reject actions; updateFooterBar controls whether it is shown.
     */
    private LinearLayout footBar;
    private TextView agreeText;
    private TextView overruleText;

    // 原始数据
    private int appealsId;
    /**
     * Created in setData and filled by the detail reply. onShow reads its id without a null check,
     * so setData must come first.
     */
    private SignRecord appealsData;

    private ImageLoader imageLoader = null;


    public AttendanceAppealsDetailView() {
        this.setLayoutResId(R.layout.act_attendance_appeals_detail);
    }


    public static AttendanceAppealsDetailView create(BaseActivity activity) {
        AttendanceAppealsDetailView view = new AttendanceAppealsDetailView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    /**
     * Binds every view before initImageLayout and the listeners run, because both use these
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.nameText = (TextView) this.rootView.findViewById(R.id.nameTv);
        this.headImage = (ImageView) this.rootView.findViewById(R.id.headIv);
        this.typeText = (TextView) this.rootView.findViewById(R.id.typeTv);
        this.timeText = (TextView) this.rootView.findViewById(R.id.timeTv);
        this.statusText = (TextView) this.rootView.findViewById(R.id.statusTv);
        this.groupNameText = (TextView) this.rootView.findViewById(R.id.attendanceGroupNameTv);
        this.defaultTimeText = (TextView) this.rootView.findViewById(R.id.defaultTimeTv);
        this.punchInfoText = (TextView) this.rootView.findViewById(R.id.punchCardInfoTv);
        this.punchErrorText = (TextView) this.rootView.findViewById(R.id.punchCardErrorInfoTv);
        this.locationText = (TextView) this.rootView.findViewById(R.id.locationAddressTv);
        this.reasonText = (TextView) this.rootView.findViewById(R.id.appealsReasonTv);
        this.footBar = (LinearLayout) this.rootView.findViewById(R.id.pageFootBarLl);
        this.agreeText = (TextView) this.rootView.findViewById(R.id.agreeTv);
        this.overruleText = (TextView) this.rootView.findViewById(R.id.overruleTv);
        this.imagesLayout = (LinearLayout) this.rootView.findViewById(R.id.imagesLl);
        this.photo1 = (ImageView) this.rootView.findViewById(R.id.iv_1);
        this.photo2 = (ImageView) this.rootView.findViewById(R.id.iv_2);
        this.photo3 = (ImageView) this.rootView.findViewById(R.id.iv_3);
        this.photo4 = (ImageView) this.rootView.findViewById(R.id.iv_4);

        this.initImageLayout();
        this.bindClickListeners();

        return rootView;
    }


    /**
     * recordId becomes appealsId, which each AttendancePM request carries and onKeyEvent matches,
     * and dayIndex seeds the SignRecord. With an empty or null groupId no day map is created here;
     * the detail reply builds one from the applicant id instead.
     */
    public void setData(int recordId, String groupId, int dayIndex) {
        this.appealsId = recordId;
        this.appealsData = new SignRecord(dayIndex);

        if (!TextUtils.isEmpty(groupId)) {
            AttendanceDayMapViewData dayMap = new AttendanceDayMapViewData(groupId);

            // Requests list data for groupId. The type-2 listener later fills this day map from
            // rows whose text matches its key.
            activity.sendMessage(ItemListMessage.createWithTextFlag(0, groupId, true));

            appealsData.setParent(dayMap);
        }
    }

    @Override
    public boolean onKeyEvent(int userId) {
        return this.appealsId == userId;
    }

    /**
     * Runs from onCreateView after imagesLayout is bound, and also fetches the shared ImageLoader
     * that refreshAppealsData uses.
     */
    private void initImageLayout() {
        final int PHOTO_COLUMN_COUNT = 4;
        final int PHOTO_EXTRA_WIDTH = activity.getResources().getDimensionPixelSize(R.dimen.attendance_appeals_detail_pic_extra_all_width); // 其他宽度

        int screenWidth = 0;
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;

        ViewGroup.LayoutParams imgCtrLp = imagesLayout.getLayoutParams();
        // The photo row's height is a quarter of the screen width left after the fixed extra
        // width. For a 1080-pixel screen and a 120-pixel extra, the row is 240 pixels high.
        imgCtrLp.height = (screenWidth - PHOTO_EXTRA_WIDTH) / PHOTO_COLUMN_COUNT;
        imagesLayout.setLayoutParams(imgCtrLp);

        this.imageLoader = ImageLoader.getInstance();
    }


    /**
     * All seven views share this class's onClick, which tells them apart by identity.
     */
    private void bindClickListeners() {
        this.photo1.setOnClickListener(this);
        this.photo2.setOnClickListener(this);
        this.photo3.setOnClickListener(this);
        this.photo4.setOnClickListener(this);
        this.agreeText.setOnClickListener(this);
        this.overruleText.setOnClickListener(this);
        this.locationText.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ids not listed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.backAndRelease();
                return true;
            case R.id.item_first:
                this.cancelAppeals();
                return true;
        }

        return true;
    }


    /**
     * 点击事件
     *
     * @param v
     *         点击的view
     */
    @Override
    public void onClick(View v) {
        // No click does anything until setData has created the record.
        if (this.appealsData == null) {
            return;
        }

        int index = -1;
        if (v == this.photo1) {
            index = 0;
        } else if (v == this.photo2) {
            index = 1;
        } else if (v == this.photo3) {
            index = 2;
        } else if (v == this.photo4) {
            index = 3;
        }

        if (index != -1) {
            // The preview gets the full-size URLs and the tapped index, not the thumbnails shown
            // in the slots.
            String[] urls = this.appealsData.getSelectedIds();
            if (urls != null) {
                ActivitySwitcher
                        .openChatPhotoPreviewViewArray(this.activity, index, urls, 4);
            }
        } else {
            // Approve and reject go through the same request and differ only in the flag passed.
            if (v == this.agreeText) {
                this.dealAppeals(true);
            } else if (v == this.overruleText) {
                this.dealAppeals(false);
            }
        }
    }


    /**
     * Any index outside 1 to 3, including 0, yields photo1.
     */
    private ImageView createPage(final int index) {
        ImageView img = this.photo1;
        switch (index) {
            case 1:
                img = this.photo2;
                break;
            case 2:
                img = this.photo3;
                break;
            case 3:
                img = this.photo4;
                break;
        }

        return img;
    }


    /**
     * Redraws the whole page from appealsData and its day map. It is called after each detail
     * reply and after the day map is initialized.
     */
    private void refreshAppealsData() {
        if (this.appealsData != null) {
            AttendanceDayMapViewData dayMap = this.appealsData.getParent();
            // The head image and name wait until the type-2 reply has marked the day map
            // initialized; the rest of the page is drawn from the record alone.
            if (dayMap != null && dayMap.isInitialized()) {
                dayMap.loadInto(this.activity, this.headImage);
                this.nameText.setText(dayMap.getDayTextOrDefault(this.appealsId));
            }

            this.typeText.setText(this.appealsData.getCancelTextRes());
            // The appeal's own time is shown with minutes, while the day line below uses only
            // month and day.
            this.timeText.setText(TimeUtil.formatTime(this.appealsData.getTime(), "yyyy-MM-dd HH:mm"));
            this.appealsData.applyApprovalStatus(this.activity, this.statusText);


            // count holds the day's base time value. position and subState are offsets added to it
            // to give the default start and end of work shown after the date and week day.
            int date = this.appealsData.getCount();
            String duration = TimeUtil.formatTime(date, "MM-dd");     // 时间
            duration += " " + String.format(this.activity.getStringRes(R.string.week_day_info), TimeUtil.getWeekDayName(this.activity, date, true)) + " "
                    + this.activity.getStringRes(R.string.default_work_time_info) + " " + TimeUtil.formatTime(this.appealsData.getPosition() + date, "HH:mm") + "-"
                    + TimeUtil.formatTime(date + this.appealsData.getSubState(), "HH:mm");

            String punchinfo = "";
            // limit 1 labels sortOrder as the start-of-work punch and 2 as the end-of-work punch;
            // any other value leaves the punch line empty.
            if (this.appealsData.getLimit() == 1) {
                punchinfo = this.activity.getStringRes(R.string.start_work) + " " + TimeUtil.formatTime(this.appealsData.getSortOrder(), "MM-dd HH:mm");
            } else if (this.appealsData.getLimit() == 2) {
                punchinfo = this.activity.getStringRes(R.string.end_work) + " " + TimeUtil.formatTime(this.appealsData.getSortOrder(), "MM-dd HH:mm");
            }


            Logger2.wtf("attendance~", "AttendanceAppealsDetailView(refreshAppealsData) : " + this.appealsData.getLimit() + " , " + this.appealsData
                    .getSortOrder());


            this.defaultTimeText.setText(duration);             // 日期，星期，默认上班时间
            this.punchErrorText.setText(AttendanceRecordViewData.getStatusTextRes(this.appealsData.getStatusCode()));        // 状态
            this.punchInfoText.setText(punchinfo);           // 某点上班&打卡信息
            this.groupNameText.setText(this.appealsData.getTitle());
            if (!TextUtils.isEmpty(this.appealsData.getAddressText())) {
                this.locationText.setVisibility(View.VISIBLE);
                this.locationText.setText(this.appealsData.getAddressText());
            } else {
                this.locationText.setVisibility(View.GONE);
            }
            this.reasonText.setText(this.appealsData.getDesc());


            String[] urls = this.appealsData.getSelectedIds();
            String[] thumbs = this.appealsData.getChoices();
            // At most four images are shown, and a slot uses the full URL when its thumbnail is
            // empty. With two URLs, slots 0 and 1 show images and slots 2 and 3 turn INVISIBLE, so
            // the row keeps its spacing.
            if (urls != null && urls.length > 0) {
                this.imagesLayout.setVisibility(View.VISIBLE);
                int count = urls.length > 4 ? 4 : urls.length;
                for (int i = 0; i < 4; i++) {
                    ImageView img = this.createPage(i);
                    if (i < count) {
                        img.setVisibility(View.VISIBLE);
                        String iconUrl = thumbs[i];
                        if (TextUtils.isEmpty(iconUrl)) {
                            iconUrl = urls[i];
                        }
                        // The tag remembers the URL last loaded into a slot, so repeated refreshes
                        // skip reloading an image that is already shown.
                        String lastIconUrl = (String) img.getTag();
                        if (lastIconUrl != null && lastIconUrl.equals(iconUrl)) {
                            continue;
                        }
                        img.setTag(iconUrl);

                        this.imageLoader.displayImage(iconUrl, img, this.activity.getMainApp().getDisplayImageOptions(), null);
                    } else {
                        img.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                this.imagesLayout.setVisibility(View.GONE);
            }

            this.updateFooterBar();
        }
    }

    private void updateFooterBar() {
        // The cast relies on this view being hosted by AttendanceAppealsDetailActivity, which owns
        // the header menu.
        UserViewData httpUser = this.activity.getMainApp().getEnterpriseData();

        AttendanceAppealsDetailActivity act = (AttendanceAppealsDetailActivity) this.activity;
        HeadMenuHelper menuHelper = act.getHeadMenu();
        // Action buttons appear only for approvalStatus 1 with a logged-in enterprise user. The
        // footer then follows the record's checked flag, and menu item 0 shows only when
        // parentKind equals the user's index.
        if (this.appealsData.getApprovalStatus() == 1 && httpUser != null) {
            this.footBar.setVisibility(this.appealsData.isChecked() ? View.VISIBLE : View.GONE);
            // 菜单按钮
            menuHelper.setItemVisible(0, this.appealsData.getParentKind() == httpUser.getIndex());
        } else {
            menuHelper.setItemVisible(0, false);
            this.footBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // The request goes out only after the layout exists, because the reply calls
        // refreshAppealsData, which writes into the views.
        if (this.rootView != null) {
            AttendancePM pm = AttendancePM.createCogroupInfo(this.appealsData.getId());
            pm.setParam15(this.appealsId);
            this.activity.sendMessage(pm);
        }
    }

    /**
     * Sends a revoke request, whose reply comes back as sub-command 12 of the type-44 listener.
     */
    private void cancelAppeals() {
        if (this.appealsData == null) {
            Logger2.error("attendance~", "AttendanceAppealsDetailView(cancelAppeals) : appeals data is null");
            return;
        }

        // Revocation goes ahead only when parentTitle is 99 and, if a user is logged in, that
        // user's index equals parentKind. Every other case is logged and dropped.
        if (this.appealsData.getParentTitle() != 99) {
            Logger2.error("attendance~", "AttendanceAppealsDetailView(cancelAppeals) 1: it't me");
            return;
        }

        UserViewData httpUser = this.activity.getMainApp().getEnterpriseData();
        if (httpUser == null || httpUser.getIndex() == this.appealsData.getParentKind()) {
            Logger2.wtf("attendance~", "AttendanceAppealsDetailView(cancelAppeals) : cancel appeals");

            AttendancePM pm = AttendancePM.createState(this.appealsId, this.appealsData.getId());
            this.activity.sendMessage(pm);
        } else {
            Logger2.error("attendance~", "AttendanceAppealsDetailView(cancelAppeals) 2: it't me");
        }
    }

    private void dealAppeals(boolean isAgree) {
        if (this.appealsData == null) {
            Logger2.error("attendance~", "AttendanceAppealsDetailView(dealAppeals) : appeals data is null");
            return;
        }

        // isAgree selects approval or rejection, and the outcome arrives as sub-command 13 of the
        // type-44 listener.
        AttendancePM pm = AttendancePM.createDisgroup(this.appealsId, this.appealsData.getId(), isAgree);
        this.activity.sendMessage(pm);
    }


    @Override
    protected void registerMessageHandler() {
        // Each handled sub-command checks that indexedParam22(0) equals the record id, so replies
        // for other appeals are ignored.
        this.registerListener(44, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                // Sub-commands 11, 12 and 13 carry the detail reply, the revoke result and the
                // approve or reject result; any other sub-command is ignored.
                AttendancePM pm = AttendancePM.fromBundle(msg.getData());

                switch (pm.getSubCMD()) {
                    case 11:
                        // 请求申请详情
                        if (AttendanceAppealsDetailView.this.appealsData != null && AttendanceAppealsDetailView.this.appealsData.getId() == pm
                                .getIndexedParam22(0)) {
                            // All fields are copied into the record before the single refresh
                            // below.
                            AttendanceAppealsDetailView.this.appealsData.setSortOrder(pm.getIndexedParam16(0));
                            AttendanceAppealsDetailView.this.appealsData.setLimit(pm.getIndexedParam17(0));
                            AttendanceAppealsDetailView.this.appealsData.setCount(pm.getIndexedParam52(0));
                            AttendanceAppealsDetailView.this.appealsData.setStatusCode(pm.getIndexedParam18(0));
                            AttendanceAppealsDetailView.this.appealsData.setChecked(pm.isFlag54());
                            AttendanceAppealsDetailView.this.appealsData.setTitle(pm.getText32());
                            AttendanceAppealsDetailView.this.appealsData.setPosition(pm.getRecordedParam20());
                            AttendanceAppealsDetailView.this.appealsData.setSubState(pm.getParam31());
                            AttendanceAppealsDetailView.this.appealsData.setDesc(pm.getText28());
                            AttendanceAppealsDetailView.this.appealsData.setSelectedIds(pm.getNames29());
                            AttendanceAppealsDetailView.this.appealsData.setChoices(pm.getNames34());
                            AttendanceAppealsDetailView.this.appealsData.setApprovalStatus(pm.getIndexedParam25(0));
                            AttendanceAppealsDetailView.this.appealsData.setCancelReason(pm.getIndexedParam24(0));
                            AttendanceAppealsDetailView.this.appealsData.setTime(pm.getIndexedParam23(0));
                            AttendanceAppealsDetailView.this.appealsData.setAddress(pm.getAddress(0));

                            // Only the first reply builds a day map, so a later reply does not
                            // send another list request. The key uses 99 when the applicant id
                            // equals the logged-in user's index and 0 otherwise. With no user,
                            // httpId is -1.
                            if (AttendanceAppealsDetailView.this.appealsData.getParent() == null) {
                                int uid = pm.getIndexedParam27(0);
                                UserViewData httpUser = AttendanceAppealsDetailView.this.activity.getMainApp().getEnterpriseData();

                                int httpId = httpUser != null ? httpUser.getIndex() : -1;
                                String flag = BaseChatObject.makeHashKey(uid == httpId ? 99 : 0, uid);
                                AttendanceDayMapViewData dayMap = new AttendanceDayMapViewData(flag);

                                // The list reply for this key arrives at the type-2 listener,
                                // which then completes the header.
                                AttendanceAppealsDetailView.this.activity.sendMessage(ItemListMessage.createWithTextFlag(0, flag, true));

                                AttendanceAppealsDetailView.this.appealsData.setParent(dayMap);
                            }

                            Logger2.wtf("attendance~", "AttendanceAppealsDetailView(onBackGroundMsg) : " + AttendanceAppealsDetailView.this.appealsData.getSortOrder());


                            AttendanceAppealsDetailView.this.refreshAppealsData();
                        }

                        break;
                    case 12:              // 状态返回
                        if (AttendanceAppealsDetailView.this.appealsData != null && AttendanceAppealsDetailView.this.appealsData.getId() == pm
                                .getIndexedParam22(0)) {
                            // A result code of 0 means the cancel succeeded, and the page returns to
                            // the previous activity.
                            if (pm.getResultCode() == 0) {
                                AttendanceAppealsDetailView.this.activity.showToastRes(R.string.revoke_success);
                                AttendanceAppealsDetailView.this.activity.switchToLastActivity();
                            } else {
                                AttendanceAppealsDetailView.this.activity.showToastRes(R.string.revoke_fail);
                            }
                        }

                        break;
                    case 13:               // 通过 || 拒绝
                        if (AttendanceAppealsDetailView.this.appealsData != null && AttendanceAppealsDetailView.this.appealsData.getId() == pm
                                .getIndexedParam22(0)) {
                            // On success the page closes, and the server hint is shown only if it
                            // is non-empty. On failure an empty hint is replaced by a default
                            // message, so the failure is reported even without a hint.
                            int error = pm.getResultCode();
                            String errorInfo = pm.getResultHint();

                            if (error == 0) {
                                AttendanceAppealsDetailView.this.activity.switchToLastActivity();
                            } else if (TextUtils.isEmpty(errorInfo)) {
                                errorInfo = AttendanceAppealsDetailView.this.activity.getStringRes(R.string.deal_fail_please_try_letter);
                            }

                            if (!TextUtils.isEmpty(errorInfo)) {
                                AttendanceAppealsDetailView.this.activity.showToast(errorInfo);
                            }
                        }

                        break;
                }
            }
        });


        // Fills the day map created by setData or by the detail reply, using list rows whose text
        // equals its key.
        this.registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage message = ItemListMessage.fromBundle(msg.getData());
                // The day map must already exist; messages that arrive before setData or the
                // detail reply are dropped.
                int count = message.getCount();

                if (AttendanceAppealsDetailView.this.appealsData == null) {
                    return;
                }

                AttendanceDayMapViewData dayMap = AttendanceAppealsDetailView.this.appealsData.getParent();
                if (dayMap == null) {
                    return;
                }

                switch (message.getSubCMD()) {
                    case 3:
                        String flag = dayMap.getKey();
                        for (int index = 0; index < count; index++) {
                            if (flag.equals(message.getText(index))) {
                                dayMap.setTitle(message.getTitle(index));
                                dayMap.setNickname(message.getNickname(index));
                                dayMap.setThumbPath(message.getThumbnail(index));
                                dayMap.setAuthor(message.getAuthor(index));
                                dayMap.setFileName(message.getDescription(index));

                                // Only an enabled message adds the day items, marks the map
                                // initialized and redraws the page. A disabled one updates the
                                // title, nickname, thumbnail, author and file name without a
                                // redraw.
                                if (message.isEnabled()) {
                                    int cellCount = message.getRowCount(index);
                                    for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                                        // Each cell value selects or creates a day item, whose
                                        // title is set from the matching cell note.
                                        dayMap.getOrCreateDayItem(message.getCellValue(index, cellIndex)).setTitle(message.getCellNote(index, cellIndex));
                                    }

                                    dayMap.setInitialized(true);
                                    AttendanceAppealsDetailView.this.refreshAppealsData();
                                }
                            }
                        }

                        break;
                }
            }
        });
    }

}
