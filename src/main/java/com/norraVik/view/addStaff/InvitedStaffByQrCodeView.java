/*
 * Shows a company invitation QR code with the company name and an optional deadline, and lets the
 * user save or share it. create stores the content, name and deadline before onCreateView renders
 * them, so views should be built through create. The QR bitmap is drawn from the stored content.
 * Saving and sharing capture the whole content layout, so the shared image also carries the name
 * and deadline text.
 */
package com.norraVik.view.addStaff;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.qqapi.QQApiManager;
import com.zallarix.iminc.wxapi.WXApiManager;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.InvitedStaffByQrCodeActivity;
import com.norraVik.misc.BitmapSaver;
import com.norraVik.misc.TimeUtil;
import com.norraVik.view.BaseView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.norraVik.view.addStaff.QrUtil.QrCodeWriter;
import com.norraVik.widget.menu.expandmenu.SelectListMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 通过二维码邀请员工的页面
 */
public class InvitedStaffByQrCodeView extends BaseView{
    private InvitedStaffByQrCodeActivity invitedStaffByQrCodeActivity = null;
    private String qrContent;
    private String companyName;
    /**
     * A value of -1 hides the deadline line; any other value is formatted with
     * TimeUtil.formatTime.
     */
    private int deadlineTime;

    private RelativeLayout contentLayout;
    private ImageView qrImageView;
    private TextView companyNameView;
    private TextView deadlineView;

    /**
     * The QR is encoded and drawn at 500 by 500, so the pixel buffer holds 250000 ints.
     */
    private int qrWidth = 500;
    private int qrHeight = 500;

    public InvitedStaffByQrCodeView() {
        this.setLayoutResId(R.layout.invited_staff_by_qrcode);
    }

    /**
     * 创建方法
     */
    public static InvitedStaffByQrCodeView create(BaseActivity activity, String content, String companyName, int deadlineTime) {
        InvitedStaffByQrCodeView view = new InvitedStaffByQrCodeView();
        view.attachActivity(activity);
        view.setShareParams(content, companyName, deadlineTime);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        invitedStaffByQrCodeActivity = (InvitedStaffByQrCodeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // 获取各控件的引用
        this.contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        this.qrImageView = (ImageView) rootView.findViewById(R.id.iv_qr);
        this.companyNameView = (TextView) rootView.findViewById(R.id.tv_company_name);
        this.deadlineView = (TextView) rootView.findViewById(R.id.tv_deadline);

        // 设置企业名称
        this.companyNameView.setText(TextUtils.isEmpty(this.companyName) ? "" : this.companyName);

        //设置二维码
        Bitmap bitmap = this.createQrBitmap(this.qrContent);
        if (bitmap != null) {
            this.qrImageView.setImageBitmap(bitmap);
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the layout when no QR could be
            // made, for example with empty content.
            this.qrImageView.setVisibility(View.INVISIBLE);
        }

        //设置日期
        if (this.deadlineTime != -1) {
            this.deadlineView.setText(invitedStaffByQrCodeActivity.getStringRes(R.string.this_qr_code) + TimeUtil.formatTime(this.deadlineTime, "MM月dd日")
                    + invitedStaffByQrCodeActivity.getStringRes(R.string.before_this_time));
        } else {
            this.deadlineView.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    private void setShareParams(String content, String companyName, int deadlineTime){
        this.qrContent = content;
        this.companyName = companyName;
        this.deadlineTime = deadlineTime;
    }

    /**
     * Returns null for empty content, or when encoding, drawing or allocation throws; the error is
     * only printed.
     */
    private Bitmap createQrBitmap(String content){
        Bitmap bitmap = null;
        if(TextUtils.isEmpty(content))
            return bitmap;
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 二维码内容的字符编码

        try {
            BitMatrix bitMatrix = new QrCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

            int[] pixels = new int[qrWidth * qrHeight];

            // 逐个像素生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    // Set modules become opaque black and the rest opaque white. The buffer is
                    // row-major, so x=10, y=2 lands at 2*500+10=1010.
                    if (bitMatrix.get(x, y))
                        pixels[y * qrWidth + x] = 0xff000000;
                    else
                        pixels[y * qrWidth + x] = 0xffffffff;
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            // The stride equals qrWidth, matching the row-major layout of the pixel buffer.
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the saved file path, or null when content is empty, the capture yields no bitmap or
     * saving fails.
     */
    private String saveQrImage(){//保存二维码成图片
        String path = null;
        if(TextUtils.isEmpty(qrContent))
            return path;

        Bitmap bitmap = this.captureContentBitmap();

        if(bitmap == null){
            return path;
        }

        String dir = invitedStaffByQrCodeActivity.getMainApp().getPathManager().getPath("U_IMAGE");
        // The name is built from TimeUtil.getElapsedSeconds, and any file already at that path is
        // deleted before writing.
        String imgName = "p" + TimeUtil.getElapsedSeconds() + ".jpg";
        path = dir + imgName;
        File outputFile = new File(path);
        if (outputFile.exists())
        {
            outputFile.delete();
        }

        if(BitmapSaver.saveBitmap(bitmap,path)){
            // The media-scan broadcast registers the new file with the device's media store, so
            // gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            invitedStaffByQrCodeActivity.sendBroadcast(intent);
            // The captured bitmap is recycled only after a successful save.
            bitmap.recycle();
        }else{
            path = null;
        }

        return path;
    }

    private Bitmap captureContentBitmap(){//获取截图content部分的bitmap
        // Captures the whole content layout, not only the QR image.
        return BitmapSaver.captureView(this.contentLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.invitedStaffByQrCodeActivity.backAndRelease();
                break;
            case R.id.item_first:
                // The titles are added in the order that handleShareOption's indexes expect: 0
                // saves, 1 shares to QQ and 2 shares to WeChat.
                ArrayList<Integer> idList = new ArrayList<>();
                idList.add(R.string.save_to_phone);
                idList.add(R.string.share_to_qq_friend);
                idList.add(R.string.share_to_wechat_friend);

                new SelectListMenu.SelectListMenuBuilder().setTitleIds(idList)
                        .setClickListener(new SelectListMenu.ItemClickListener() {
                            @Override
                            public boolean onItemClick(int index) {
                                handleShareOption(index);
                                return true;
                            }
                        })
                        .build(invitedStaffByQrCodeActivity, invitedStaffByQrCodeActivity.canStop());
                break;
        }
        return true;
    }

    private void handleShareOption(int operation){
        switch (operation){
            case 0:
                // The save runs on the activity's current view, cast to this class, and the toast
                // depends only on whether a path came back.
                String path = ((InvitedStaffByQrCodeView)invitedStaffByQrCodeActivity.getCurrentView()).saveQrImage();

                if(path != null){
                    invitedStaffByQrCodeActivity.showToastRes(R.string.copy_success2);
                } else {
                    invitedStaffByQrCodeActivity.showToastRes(R.string.save_fail_unknown);
                }
                break;
            case 1:
                QQApiManager api = QQApiManager.getInstance(invitedStaffByQrCodeActivity);
                if (api.isReady()) {
                    // QQ shares the file that saveQrImage has just written.
                    path = ((InvitedStaffByQrCodeView)invitedStaffByQrCodeActivity.getCurrentView()).saveQrImage();
                    api.shareImage(invitedStaffByQrCodeActivity, path);
                } else {
                    invitedStaffByQrCodeActivity.showToastRes(R.string.qq_is_not_install);
                }
                break;
            case 2:
                WXApiManager wxApiManager = WXApiManager.getInstance(invitedStaffByQrCodeActivity);
                if (wxApiManager.isAvailable()) {
                    // WeChat instead gets a MediaStore entry made from a fresh capture.
                    // insertImage returns its URI string, or null, in which case a toast is shown
                    // and the method returns.
                    String url = MediaStore.Images.Media.insertImage(invitedStaffByQrCodeActivity.getContentResolver(), ((InvitedStaffByQrCodeView)invitedStaffByQrCodeActivity.getCurrentView()).captureContentBitmap(), null, null);
                    if(url == null){
                        invitedStaffByQrCodeActivity.showToastRes(R.string.current_environment_not_support_share_to_wechat);
                        return;
                    }

                    wxApiManager.shareImage(invitedStaffByQrCodeActivity, url);
                }
                else {
                    invitedStaffByQrCodeActivity.showToastRes(R.string.wechat_is_not_install);
                }
                break;
            default:
                break;
        }
    }
}
