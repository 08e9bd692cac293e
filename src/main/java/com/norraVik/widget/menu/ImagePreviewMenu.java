/*
 * Pops up actions for a previewed image: forward, add to memo and save to the phone, with the
 * show-all-images button hidden. The constructor stores the image URL, local file path and hash
 * key, sizes the popup from the visible buttons, and attaches one listener per button. Each
 * listener closes the menu after acting. Forwarding passes the URL to another screen, and memo
 * creation sends the URL and path in a MemorandumPM message. Saving copies the local file into the
 * app's image folder and asks the media scanner to index it. The last shown instance is kept
 * statically for closeMenu.
 */
package com.norraVik.widget.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.FileUtil3;
import com.norraVik.processPM.MemorandumPM;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览菜单
 */
public class ImagePreviewMenu extends CCPopupWindow {

    private static final int ITEM_HEIGHT_DP = 60; // 按钮高度
    private static ImagePreviewMenu m_menu = null;

    private int m_height = 0;
    private int m_currentVisibleItemCount = 0;


    private Button btnTransmit = null; // 转发
    private Button btnAddMemo = null; // 添加备忘录
    private Button btnSaveToPhone = null; // 保存到手机
    private Button btnChatImage = null; // 更多图片

    private String m_url = "", m_filePath = "";

    private String m_hashkey = "";

    private String m_imageQRCodeInfo = "";


    public ImagePreviewMenu(BaseActivity _act, String _hashkey, String _url, String filePath) {

        super(_act, R.layout.photo_preview_menu);

        m_url = _url;
        m_filePath = filePath;

        m_hashkey = _hashkey;

        btnTransmit = (Button) m_view.findViewById(R.id.btn_transmit);
        btnAddMemo = (Button) m_view.findViewById(R.id.btn_add_memo);
        btnSaveToPhone = (Button) m_view.findViewById(R.id.btn_save_to_phone);
        btnChatImage = (Button) m_view.findViewById(R.id.btn_show_all_image);

        btnChatImage.setVisibility(View.GONE);

        // Forward, memo and save are the visible buttons; this count drives the height.
        m_currentVisibleItemCount = 3;

        btnTransmit.setVisibility(View.VISIBLE);

        // Height comes from the inherited helper, fed the visible button count.
        m_height = calculateMenuHeightFromBtnCount(m_currentVisibleItemCount);
        initListener();

    }

    public static ImagePreviewMenu showPhysicalMenu(BaseActivity _act, String _hashkey, String _url, String filePath) {

        m_menu = new ImagePreviewMenu(_act, _hashkey, _url, filePath);
        m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
        return m_menu;
    }

    public static void closeMenu() {
        if (m_menu != null) m_menu.dismiss();
    }

    private void initListener() {

        btnTransmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The forwarding screen takes a list, so the single URL is wrapped in a
                // one-element list.
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(m_url);
                ActivitySwitcher.switchToTransponderSelectActivity(m_act, m_hashkey, urls);
                dismiss();

            }
        });

        btnAddMemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemorandumPM _pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_BY_PHOTO);
                _pm.setAddPhotoUrl(m_url);
                _pm.setAddPhotoPath(m_filePath);
                m_act.sendMessage(_pm);
                dismiss();
            }
        });

        btnSaveToPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderPath = m_act.getMainApp().getPathManager().getPath("U_IMAGE");
                File photoFile = new File(m_filePath);
                // If the local file is missing, nothing is copied and no toast appears, but the
                // menu still closes.
                if (photoFile.exists()) {
                    // The new name is "p" plus the text after the last slash plus an extension;
                    // "/data/img/ab12" gives "pab12.jpg", or "pab12.gif" when FileUtil3 detects a
                    // GIF. A path with no slash keeps the whole string, and the name is appended
                    // to the folder path as-is, so that path must end with a separator.
                    String resultFileName = "p" + m_filePath.substring(m_filePath.lastIndexOf("/") + 1);
                    if (FileUtil3.isGif(photoFile)) resultFileName += ".gif";
                    else resultFileName += ".jpg";
                    String resultFileFullPath = folderPath + resultFileName;

                    FileUtil3.copyFile(m_filePath, resultFileFullPath);
                    // Two scan broadcasts follow, one for the copied file and one for the external
                    // storage root, so the gallery can pick up the new image.
                    m_act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + resultFileFullPath)));
                    m_act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    m_act.showToast(m_act.getResources().getString(R.string.copy_success2));
                }
                dismiss();
            }
        });

    }

    public int getHeight() {
        return m_height;
    }

    /**
     * Returns the local path given at construction, not the path of the saved copy.
     */
    public String getImageFilePath() {
        return m_filePath;
    }

}
