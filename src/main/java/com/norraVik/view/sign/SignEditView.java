/*
 * Runs the sign-in form. It shows the stored location, asks the host for the sign time, and lets
 * the user add a remark and up to four images, then submits everything as one ChatGroupCmd.
 * Replies arrive through the listener registered on channel 29. Its sub-commands set the time,
 * report the submit result and update each image's upload progress. createPage must supply the
 * enterprise id first: submitSign refuses the default -1, and the result handler ignores replies
 * for other ids. submitState and the loading dialog guard against repeated submits while one is
 * pending.
 */
package com.norraVik.view.sign;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignEditActivity;
import com.norraVik.adapter.sign.SignEditOfImagesAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.LocationUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.nineGrid.NineGridView;
import com.norraVik.widget.nineGrid.OnItemClickListener;

public class SignEditView extends BaseView {

  private SignEditActivity signActivity = null;
  private TextView timeTextView = null;
  private EditText remarkEdit = null;
  private TextView locationTextView = null;
  private NineGridView imageGrid = null; // 用于显示图片的统一控件
  private LoadingDialog loadingDialog = null;

  private SignEditOfImagesAdapter imageAdapter = null; // 图片列表的适配器 nine_grid
  private ImageSelectManager signDataManager = null;   // 签到数据业务类

  private int submitState = 0;  // 用于表示提交状态，0：无在提交的签到记录；大于0：有；超过记录次数
  /**
   * Stays -1 until a time reply arrives. The commit button refuses to submit while it is not
   * positive and asks for the time again.
   */
  private int signTime = -1; // 当前签到的时间，需要重用
  /**
   * Set only by createPage. onKeyEvent and the result handler compare against it, and submitSign
   * rejects -1.
   */
  private int enterpriseId = -1;

  public SignEditView() {
    setLayoutResId(R.layout.sign_edit);
  }

  public static SignEditView newInstance(BaseActivity activity) {
    SignEditView view = new SignEditView();
    view.attachActivity(activity);
    return view;
  }

  @Override
  public void attachActivity(BaseActivity activity) {
    // Both fields come from the cast activity before the base attach runs. The host must be a
    // SignEditActivity, or the cast throws.
    this.signActivity = (SignEditActivity) activity;
    this.signDataManager = this.signActivity.getMainApp().getImageSelectManager();
    super.attachActivity(activity);
  }

  @Override
  public boolean onKeyEvent(int cmd) {
    // Only a command equal to the id from createPage counts as handled; before createPage, that
    // means only -1.
    return this.enterpriseId == cmd;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    super.onCreateView(inflater, container, saved);

    this.timeTextView = (TextView) rootView.findViewById(R.id.tv_sign_when);
    this.locationTextView = (TextView) rootView.findViewById(R.id.tv_sign_where);
    this.remarkEdit = (EditText) rootView.findViewById(R.id.et_sign_remark);
    this.imageGrid = (NineGridView) rootView.findViewById(R.id.gv_sign_imgs);

    this.setupListeners();

    // 获取定位信息
    PoiItem signLocation = this.signActivity.getMainApp().getMemberMgr().getLocationItem();
    this.locationTextView.setText(LocationUtils.getAddressWithDetail(signLocation));

    // 获取时间信息
    this.signActivity.sendMessage(ChatGroupCmd.create(3));

    // 创建列表适配器
    this.imageAdapter = new SignEditOfImagesAdapter(this.signActivity, 4);
    this.imageGrid.setAdapter(this.imageAdapter);

    return this.rootView;
  }

  public void createPage(int enterpriseId) {
    this.enterpriseId = enterpriseId;
  }

  /** 为各类控件设置监听回调*/
  private void setupListeners() {

    // 最大1000字限制，达到限制不再接受输入
    this.remarkEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });

    // 图片列表点击
    this.imageGrid.setOnItemClickListener(new OnItemClickListener() {
      // Example with two images: position 0 or 1 previews all paths starting at the tapped one,
      // position 2 is the add slot, and position 3 does nothing. With four images, any position
      // past the last shows the max-four toast.
      @Override
      public void onItemClick(int position) {

        // 收起软键盘
        signActivity.closeSoftInput(remarkEdit);

        // 当前图片数量
        int expectedSize = signDataManager.getImageCount();

        // 响应预览动作
        if (position < expectedSize) {
          String[] urls = new String[expectedSize];
          for (int i = 0; i < expectedSize; i++) {
            urls[i] = signDataManager.getImage(i).getImagePath();
          }
          // The preview opens only when the tapped image's path is a key in the manager's image
          // map; otherwise the tap is ignored.
          if (signDataManager.getImageMap().containsKey(urls[position])) {
            ActivitySwitcher.openChatPhotoPreviewViewArray(signActivity, position, urls, 5);
          }
        }
        // 触发添加图片的动作
        else if (expectedSize >= 4) {
          signActivity.showFormattedToast(R.string.max_upload_n_pic, new Object[] { 4 });
        } else if (position == expectedSize) {
          // Without enterprise data no source is offered. With it, the user gets the
          // album-or-camera choice only when local images are allowed for this enterprise;
          // otherwise the camera opens directly.
          UserViewData user = signActivity.getMainApp().getEnterpriseData();
          if (user == null) {
            signActivity.showToastRes(R.string.not_get_enterprise_info);
          } else if (user.isAbleSelectLocalImg(enterpriseId)) {
            showImageSourceDialog();
          } else {
            signActivity.getMainApp().getImageSelectManager().setSourceType(5);
            ActivitySwitcher.openTakePhotoTmpEmpty(signActivity);
          }
        }
      }
    });

  }

  private void showImageSourceDialog() {
    // Index 0 is the album and 1 the camera. The listener below treats every index other than 0 as
    // the camera.
    HashList<Integer, String> list = new HashList<>();
    list.append(0, this.activity.getStringRes(R.string.modify_head_icon_from_album));
    list.append(1, this.activity.getStringRes(R.string.take_photo));

    // 根据不同按钮，调起不同的页面
    new CommonDialog.CommonDialogBuilder(this.activity).setGravity(2).setItemLabels(list).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
      @Override
      public void onIndexChanged(int selectIndex) {
        ImageSelectManager fg = SignEditView.this.activity.getMainApp().getImageSelectManager();
        if (selectIndex == 0) { // 打开本地相册
          fg.setSourceType(5);
          // Only the album path clears the manager's selection before opening; the camera path
          // keeps it.
          fg.clearSelection();
          ActivitySwitcher.openPhotoAlbum(signActivity);
        } else { // 到相机取图片
          fg.setSourceType(5);
          ActivitySwitcher.openTakePhotoTmpEmpty(signActivity);
        }
      }
    }).show();
  }

  /** 响应toolbar的按键点击事件*/
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // 关闭当前页面
      case android.R.id.home:
        this.signActivity.backAndRelease();
        break;
      // 提交签到请求
      case R.id.item_first:

        // 收起可能存在的输入框，便于页面显示
        signActivity.closeSoftInput(this.remarkEdit);

        // 进行网络判断
        if (this.signActivity.getMainApp().getNetworkState().getState() == 0) {
          this.signActivity.showToastRes(R.string.net_error_please_check);
          break;
        }

        // 有签到时间才能进行签到记录提交
        if (this.signTime <= 0) {
          // The time is requested again here, and the reply handler fills signTime, so a later
          // click can go through.
          this.signActivity.showToastRes(R.string.checking_time_and_wait);
          Logger2.info("sign~", "SignEditView(click commit button) check sign time again");
          this.signActivity.sendMessage(ChatGroupCmd.create(3));
          break;
        }

        // 正在提交时不重复提交，多次点击后重置提交状态
        if (this.submitState > 0) {
          Logger2.info("sign~", "SignEditView(click commit button) size: " + this.submitState);
          // Example: after a submit, submitState is 1. The next three clicks raise it to 2, 3 and
          // 4, and at 4 it drops to 0, so the fourth click submits again even if no reply has
          // come.
          this.submitState++;
          if (this.submitState > 3) {
            this.submitState = 0;
          }
          this.signActivity.showToastRes(R.string.submitting_sign_and_wait);
          break;
        }

        // 提交签到记录
        submitSign();

        break;
      default:
    }
    return true;
  }

  @Override
  public void onShow() {
    // Each show redraws the image grid, once the adapter exists.
    super.onShow();

    if (this.imageAdapter != null) {
      this.imageAdapter.refresh();
    }
  }

  /** 与onCreateView相反，应该清除当前界面的所有资源*/
  @Override
  public void onDestroyState() {
    if (this.imageAdapter != null) {
      this.imageAdapter.release();
    }
    // The grid's listener is cleared and the manager released before the references are dropped.
    this.imageGrid.setOnItemClickListener(null);
    this.signDataManager.release();

    this.signActivity = null;
    this.timeTextView = null;
    this.remarkEdit = null;
    this.locationTextView = null;
    this.imageGrid = null;
    // With false, toggleLoading only dismisses an open dialog and never touches signActivity, so
    // it still works after that field is nulled.
    this.toggleLoading(false);
    this.loadingDialog = null;
    this.signDataManager = null;
    this.imageAdapter = null;
    // Resetting these leaves the instance with no pending submit and no known time.
    this.submitState = 0;
    this.signTime = -1;

    super.onDestroyState();
  }

  /** 注册消息处理器*/
  @Override
  protected void registerMessageHandler() {

    // Every reply on channel 29 is decoded into a ChatGroupCmd and dispatched by sub-command;
    // sub-commands not listed are ignored.
    this.registerListener(29, new ListenerDispatcher.ListenerCallback() {
      @Override
      public void onMessage(Message msg) {
        ChatGroupCmd cmd = ChatGroupCmd.fromBundle(msg.getData());
        switch (cmd.getSubCMD()) {
          case 3: { // 获取签到时间
            // The time is read from slot B index 0 and kept, because submitSign sends the same
            // value back.
            signTime = cmd.getSlotB(0);
            Logger2.wtf("sign~", "SignEditView(SUB_GET_WEB_SIGN_TIME) : " + signTime);
            SignEditView.this.timeTextView.setText(TimeUtil.formatTime(signTime, "yyyy.MM.dd HH:mm"));
            break;
          }
          case 5: { // 提交签到记录的结果
            boolean isSuccess = cmd.isEnabled();
            int enterpriseId = cmd.getType();
            // A result for another enterprise id leaves submitState and the loading dialog
            // unchanged.
            if (enterpriseId != SignEditView.this.enterpriseId) { // 该数据对应的企业不同
              Logger2.wtf("sign~", "SignEditView(SUB_SUBMIT_SIGN_RESULT) :enterprise id not same " + enterpriseId + " , " + SignEditView.this.enterpriseId);
              break;
            }
            // Success and failure both clear the pending state and the dialog, so the user can try
            // again after a failure.
            submitState = 0;
            toggleLoading(false);
            if (isSuccess) {
              StatisticsHelper.recordEvent(10082, 0);
              signActivity.showToastRes(R.string.sign_success);
              // On success the activity first switches to the last activity and then runs its own
              // back handling.
              signActivity.switchToLastActivity();
              signActivity.onBackPressed();
            } else {
              signActivity.showToastRes(R.string.sign_fail);
            }
            break;
          }
          case 7: { // 提交签到记录时，图片提交进度
            String id = cmd.getLabel();
            int progress = cmd.getRank();
            Logger2.wtf("sign~", "SignEditView(SUB_UPLOAD_SIGN_IMAGE_PROGRESS) : " + progress);
            SignEditView.this.imageAdapter.updateProgress(id, progress);
            break;
          }
          case 8: {// 提交签到记录时，更新图片提交结果
            String id = cmd.getLabel();
            int status = cmd.getWeight();
            String url = cmd.getAlias();
            Logger2.wtf("sign~", "SignEditView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + status + " , " + id);
            // KIND_1 means the upload succeeded: the manager stores the URL and the tile shows
            // 100. Any other status marks the image failed and passes -1 as its progress.
            if (status == ChatGroupCmd.KIND_1) {
              SignEditView.this.signDataManager.setUploadedUrl(id, url);
              SignEditView.this.imageAdapter.updateProgress(id, 100);
            } else {
              SignEditView.this.signDataManager.markUploadFailed(id);
              SignEditView.this.imageAdapter.updateProgress(id, -1);
            }
            break;
          }
        }
      }
    });
  }

  /** 真正发送数据到服务器签到的步骤*/
  private void submitSign() {
    // 位置信息必须有，否则无法进行定位
    PoiItem signLocation = this.signActivity.getMainApp().getMemberMgr().getLocationItem();
    // Each early return below leaves submitState at 0 with no dialog shown, so the commit button
    // works again at once.
    if (signLocation == null) {
      this.signActivity.showToastRes(R.string.position_is_wrong);
      Logger2.wtf("sign~", "SignEditView(submitSign) : sign location is null.");
      return;
    }

    // 收集已上传图片资源
    String[] imageIds = this.signDataManager.getUploadedUrls();
    // A null result from getUploadedUrls stops the submit with the uploading-images toast.
    if (imageIds == null) {
      this.signActivity.showToastRes(R.string.is_uploading_sign_images);
      Logger2.wtf("sign~", "SignEditView(submitSign) : is uploading images");
      return;
    }

    if (this.enterpriseId == -1) {
      this.signActivity.showToastRes(R.string.enterprise_data_error_exit_and_try_again);
      Logger2.wtf("sign~", "SignEditView(submitSign) : enterprise id error");
      return;
    }

    // 正式弹出等待框，准备签到
    this.submitState = 1;
    this.toggleLoading(true);

    // 填入各类数据
    ChatGroupCmd cmd = ChatGroupCmd.create(4);
    cmd.setType(this.enterpriseId);
    cmd.setSlotB(0, this.signTime);
    cmd.setNameAt(0, this.remarkEdit.getText().toString());
    LatLonPoint llp = signLocation.getLatLonPoint();
    cmd.setDescAt(0, String.valueOf(llp.getLongitude()));
    cmd.setHintAt(0, String.valueOf(llp.getLatitude()));
    cmd.setTitleAt(0, "");
    cmd.setUrlAt(0, signLocation.getProvinceName() == null ? "" : signLocation.getProvinceName());
    cmd.setIconAt(0, signLocation.getCityName() == null ? "" : signLocation.getCityName());
    cmd.setColorAt(0, signLocation.getAdName() == null ? "" : signLocation.getAdName());
    cmd.setFooterAt(0, signLocation.getSnippet() == null ? "" : signLocation.getSnippet());
    cmd.setRemarkAt(0, signLocation.toString() == null ? "" : signLocation.toString());
    // The uploaded image URLs travel as the command's list.
    cmd.setList(imageIds);
    this.signActivity.sendMessage(cmd);
  }

  // 切换Loading的显示和隐藏
  private void toggleLoading(boolean isShowing) {
    if (isShowing) {
      // The dialog is created once and reused, and show is skipped when it is already showing, so
      // repeated calls do not stack dialogs.
      if (loadingDialog == null) {
        loadingDialog = new LoadingDialog(this.signActivity);
      }
      if (!loadingDialog.isShowing()) {
        // The wait lasts 60000 ms. On timeout, a network toast appears only when the network state
        // is 0.
        loadingDialog.show(this.signActivity.getStringRes(R.string.company_contacts_loading), 60000, new LoadingDialog.LoadingDialogCallback() {
          @Override
          public boolean onTimeout() {
            if (signActivity.getMainApp().getNetworkState().getState() == 0) {
              signActivity.showToastRes(R.string.net_error_please_check);
            }
            return true;
          }
        });
      }
    } else {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    }
  }
}
