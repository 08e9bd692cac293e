/*
 * Offers actions on a previewed image: forward, add to memo, save to the phone, browse the chat's
 * images, enter multi-select, edit, or read a QR code. create() passes its arguments to the
 * constructor, which stores them before calling buildItems(). buildItems() chooses entries from
 * fingerPrint, url, disType, hashKey and menuType, and the dialog is then shown with selections
 * routed to onItemSelected. showQrCodeOption() can later add entry 6 to the open dialog, storing
 * the decoded text and callback that case 6 uses.
 */
package com.norraVik.widget.menu.optionmenu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.UrlHelper;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.view.ChatImageView;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPreviewMenu extends BaseOptionMenu {
    /**
     * 1 enables forwarding and, with a url, the memo entry; 2 enables forwarding only.
     */
    private int disType = -1;

    /**
     * 2 adds the multi-select entry.
     */
    private int menuType = 0;
    private ImageUrlCallback callback;
    private String url = "";//收藏，转发用
    private String filePath = "";//编辑图片时用
    private String hashKey = "";//图库预览用
    private String fingerPrint = "";//如果图片收到消息的图片，就要取到它的fingerPrint才能用msgid进行转发，否用只能用url角色的就直接进行转发
    /**
     * Filled by showQrCodeOption() and handed to the callback when entry 6 is chosen.
     */
    private String qrCodeText = "";



    private PhotoPreviewMenu(BaseActivity activity, int type, String hashKey, String msgId, String url, String filePath, final int disType) {
        super(activity);
        this.menuType = type;
        this.hashKey = hashKey;
        this.fingerPrint = msgId;
        this.url = url;
        this.filePath = filePath;
        this.disType = disType;
        Logger2.wtf("debugTest", "YGD PhotoPreviewMenu(PhotoPreviewMenu) : disType=" + disType);

        buildItems();

        this.dialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(items).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {

            @Override
            public void onIndexChanged(int which) {
                PhotoPreviewMenu.this.onItemSelected(which);
            }
        }).show();
    }


    public static PhotoPreviewMenu create(BaseActivity activity, final int type, final String hashKey, String msgId, final String url, String filePath, final int disType) {

        final PhotoPreviewMenu menu = new PhotoPreviewMenu(activity, type, hashKey, msgId, url, filePath, disType);
        Logger2.debug("PhotoPreviewMenu, showPhysicalMenu, hk= " + hashKey + ", fp=" + msgId);
        return menu;

    }

    @Override
    protected void onItemSelected(int which) {

        switch (which) {
            case 0: {
                ArrayList<String> mediaUrlList = new ArrayList<>();

                // An empty url or one that passes hasScheme(url, 3) is treated as not yet
                // uploaded; return and break end the method the same way here.
                if (TextUtils.isEmpty(url) || UrlHelper.hasScheme(url, 3)) {
                    activity.showToast(activity.getStringRes(R.string.operate_fail_please_try_after_uploading_image_successfully));
                    return;
                }

                // With a message id, forwarding goes by id and carries the url along; without one,
                // only the url list is sent as an image transmit.
                if (TextUtils.isEmpty(fingerPrint)) {
                    //没有 fingerPrint 时按 url 转发
                    mediaUrlList.add(url);
                    CCTransmit transmit = TransponderMsgItem.getImageTransmit(hashKey, mediaUrlList);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, transmit));

                } else {

                    ArrayList<String> mediaMsgIdList = new ArrayList<String>();
                    mediaMsgIdList.add(fingerPrint);
                    mediaUrlList.add(url);
                    CCTransmit transmit = TransponderMsgItem.getMsgTransmit(hashKey, mediaMsgIdList, mediaUrlList, 0);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, transmit));
                    Logger2.debug("PhotoPreviewMenu, 转发测试 , url= " + url);
                }
                break;
            }

            case 4: {
                ActivitySwitcher.openChatImageWithStats(activity, hashKey);
                break;
            }
            case 5:
                ChatImageView imgView = (ChatImageView) activity.getCurrentView();
                // Enters the grid's multi-select mode.
                imgView.toggleSelectMode();
                break;
            case 2:
                // Same url check as forwarding. Like ImagePreviewMenu, the memo request is sent
                // without a further availability check.
                if (!TextUtils.isEmpty(url) && !UrlHelper.hasScheme(url, 3)) {
                    MemorandumPM memoPM = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_BY_PHOTO);
                    memoPM.setAddPhotoUrl(url);
                    activity.sendMessage(memoPM);
                } else {
                    activity.showToast(activity.getStringRes(R.string.operate_fail_please_try_after_uploading_image_successfully));
                }
                break;
            case 3:

                // Saves a copy into the U_IMAGE directory. The name is "p" plus everything after
                // the last "/", with an extension chosen from the file's content. For example,
                // "/x/y/123" that is not a GIF becomes pathDir + "p123.jpg". pathDir is joined to
                // the name with no separator added.
                if (filePath != null) {
                    String pathDir = activity.getMainApp().getPathManager().getPath("U_IMAGE");
                    File file = new File(filePath);
                    if (file.exists()) {
                        int index_dot = filePath.lastIndexOf("/");
                        String sysPath = pathDir;
                        String pictureName = "p" + filePath.substring(index_dot + 1);
                        if (FileUtil3.isGif(file)) {
                            pictureName += ".gif";
                        } else {
                            pictureName += ".jpg";
                        }
                        sysPath += pictureName;
                        if (FileUtil3.copyFile(filePath, sysPath)) {
                            StatisticsHelper.recordEvent(10207, 0);
                            // The media-scan broadcast makes the new file visible to gallery apps.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(sysPath)));
                            activity.sendBroadcast(intent);
                            activity.showToast(activity.getResources().getString(R.string.copy_success));
                        } else {
                            FileInputStream fis = null;
                            try {
                                // 文件大于可用空间时提示空间不足
                                fis = new FileInputStream(file);
                                // available() serves as the file size; a file bigger than the free
                                // space gets the "lack of space" message, anything else the
                                // generic failure.
                                if (fis.available() > activity.getMainApp().getPathManager().getAvailableSize()) {
                                    activity.showToast(activity.getResources().getString(R.string.save_fail_lack));
                                } else {
                                    activity.showToast(activity.getResources().getString(R.string.save_fail_unknown));
                                }
                            } catch (IOException e) {
                                activity.showToast(activity.getResources().getString(R.string.save_fail_unknown));
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                    } else {
                        activity.showToast(activity.getResources().getString(R.string.file_is_inexist));
                        Logger2.error("WEX " + activity.getStringRes(R.string.file_is_inexist));
                    }
                }
                break;

            case 1:
                // Opens the editor only for an existing file at filePath.
                File imageFile = new File(filePath);
                if (imageFile.exists()) {
                    ActivitySwitcher.openEditPhoto(activity, filePath, 1);
                } else {
                    activity.showToast(activity.getStringRes(R.string.photo_path_not_exist));
                    Logger2.info("WEX ImagePreviewMenu Edit Image Error,image path = " + filePath);
                }

                break;

            case 6:
                if(this.callback != null) {
                    this.callback.onResult(qrCodeText);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void buildItems() {
        // Forwarding needs either a message id or disType 1 or 2; saving to the phone is always
        // offered.
        if (!TextUtils.isEmpty(fingerPrint) || disType == 1 || disType == 2) {
            items.append(0, activity.getStringRes(R.string.transmit));
        }
        if (!TextUtils.isEmpty(url) && disType == 1) {
            items.append(2, activity.getStringRes(R.string.memo));
        }
        items.append(3, activity.getStringRes(R.string.save_to_phone));
        if (!TextUtils.isEmpty(hashKey)) {
            items.append(4, activity.getStringRes(R.string.preview_chat_images));
        }

        if (menuType == 2) {
            items.append(5, activity.getStringRes(R.string.multiple_choose));
        }

    }

    /**
     * Acts only while the dialog is showing, for the same file, and when entry 6 is absent, so
     * repeated calls add it once. addFirst puts it at the head of the list and refreshList()
     * redraws the open dialog.
     */
    public void showQrCodeOption(String filePath, String qrCodeText, ImageUrlCallback callback) {
        if(this.dialog.isShowing() && this.filePath.equals(filePath) && !this.items.containsKey(6) ) {
            this.qrCodeText =qrCodeText;
            this.callback = callback;
            this.items.addFirst(6, activity.getStringRes(R.string.check_image_qr_code));
            this.dialog.refreshList();
        }
    }

    /**
     * Receives the decoded QR text when entry 6 is chosen.
     */
    public interface ImageUrlCallback {
        void onResult(String url);
    }
}
