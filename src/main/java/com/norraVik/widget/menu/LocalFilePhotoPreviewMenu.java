/*
 * Shows a three-button popup for a photo picked from local files: forward, open with another app,
 * and save to the backup disk. Each button shows the same resource toast and then closes the
 * popup. The file path passed in is stored on the instance. The popup height is a fixed value
 * rather than being computed from ITEM_HEIGHT_DP.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class LocalFilePhotoPreviewMenu extends CCPopupWindow {
    private static final int RES_ID = R.layout.file_select_photo_preview_menu;
    private static final int ITEM_HEIGHT_DP = 60;

    private int m_height = 0;

    private Button m_btnTransmit = null;// 发送给我的人
    private Button m_btnOpenWithOtherApp = null;
    private Button m_btnSaveToWebDisk = null;

    private String m_filePath = null;


    public LocalFilePhotoPreviewMenu(BaseActivity _act, String _filePath) {
        super(_act, RES_ID);

        m_filePath = _filePath;

        // Fixed at 168 for three buttons, with no use of ITEM_HEIGHT_DP, so adding or hiding a
        // button means changing this number by hand.
        m_height = 168; // 按钮个数：3

        m_btnTransmit = (Button) m_view.findViewById(R.id.btn_transmit);
        m_btnOpenWithOtherApp = (Button) m_view.findViewById(R.id.btn_open_with_other_app);
        m_btnSaveToWebDisk = (Button) m_view.findViewById(R.id.btn_save_to_webdisk);

        initListener();
    }

    /**
     * The instance is not kept anywhere, so only the popup itself can close it, through a button
     * tap.
     */
    public static void showPhysicalMenu(BaseActivity _act, String _filePath) {
        LocalFilePhotoPreviewMenu _menu = new LocalFilePhotoPreviewMenu(_act, _filePath);
        _menu.show(_act.getCurrentView().getView(), _menu.getHeight());
    }

    private void initListener() {

        m_btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO 发送给我的人, 需要复制
                m_act.showToast(m_act.getStringRes(R.string.undone_work));
                dismiss();
            }
        });

        m_btnOpenWithOtherApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO 使用其他应用打开, 需要复制
                m_act.showToast(m_act.getStringRes(R.string.undone_work));
                dismiss();
            }
        });

        m_btnSaveToWebDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO 转存备份盘, 需要复制
                m_act.showToast(m_act.getStringRes(R.string.undone_work));
                dismiss();
            }
        });
    }

    public int getHeight() {
        return m_height;
    }

}
