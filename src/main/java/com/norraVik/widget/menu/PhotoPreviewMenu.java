/*
 * Shows a popup for a previewed photo with forward, add-to-memo and save-to-phone actions. The
 * add-to-memo button is always hidden, and forward appears only when a message fingerprint is
 * present, with the height chosen to match. Forward opens the forwarding screen with one-element
 * lists holding the fingerprint and URL. Save copies the local file into the app's U_IMAGE folder
 * under a new name and asks the media scanner to index it. The most recently shown menu is kept in
 * a static field so closeMenu can dismiss it.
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
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.MemorandumPM;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewMenu extends CCPopupWindow {

    /**
     * Set by each showPhysicalMenu call, and read only by closeMenu.
     */
    private static PhotoPreviewMenu m_menu = null;
    
    private int m_height = 0;
    private static final int ITEM_HEIGHT_DP = 60;
    
    private Button btnTransmit = null; // 转发
    private Button btnAddMemo = null; // 添加到备忘录
    private Button btnSaveToPhone = null; // 保存到手机
    
    private String m_url = "";
    private String m_filePath = "";
    private String m_hashkey = "";
    private String m_fingerPrint = "";
    
    public PhotoPreviewMenu(BaseActivity _act, String _hashkey, String _fingerPrint, String _url, String _filePath ) {
        super(_act, R.layout.photo_preview_menu);
        m_url = _url;
        m_filePath = _filePath;
        m_hashkey = _hashkey;
        m_fingerPrint = _fingerPrint;
        // Two 60-unit rows (120) when forward is shown alongside save.
        m_height = ITEM_HEIGHT_DP * 2;
        
        btnTransmit = (Button)m_view.findViewById(R.id.btn_transmit);
        btnAddMemo = (Button)m_view.findViewById(R.id.btn_add_memo);
        btnSaveToPhone = (Button)m_view.findViewById(R.id.btn_save_to_phone);
        // 屏蔽添加到备忘录
        btnAddMemo.setVisibility(View.GONE);
        if(m_fingerPrint != null && !m_fingerPrint.equals("")){
            btnTransmit.setVisibility(View.VISIBLE);
        }else{
            // When forward is hidden, the height is 60 + 60 / 4 = 75.
            m_height = ITEM_HEIGHT_DP + ITEM_HEIGHT_DP / 4;
            btnTransmit.setVisibility(View.GONE);
        }
        initListener();
    }
    
    public static void showPhysicalMenu(BaseActivity _act, String _hashkey, String _fingerPrint, String _url, String _filePath) {
        CCLog.d("PhotoPreviewMenu, openMenu, hk="+ _hashkey + " fp="+_fingerPrint );
        m_menu = new PhotoPreviewMenu(_act, _hashkey, _fingerPrint, _url, _filePath);
        m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
    }
    
    public static void closeMenu() {
        if (m_menu != null)
        {
        	m_menu.dismiss();
        }
    }
    
    private void initListener(){
        // 转发
        btnTransmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Rechecks the fingerprint. Since the button is hidden without one, the toast
                // branch applies only if the button is somehow clicked anyway.
                if(m_fingerPrint != null && !m_fingerPrint.equals("")){
                    ArrayList<String> fingers = new ArrayList<String>();
                    fingers.add(m_fingerPrint);
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(m_url);
                    ActivitySwitcher.switchToTransponderMainActivity(m_act, m_hashkey, fingers, urls);
                    
                    CCLog.d("转发测试 ： PhotoPreviewMenu, url=" + m_url);
                }else{
                    m_act.showToast(m_act.getStringRes(R.string.undone_work));                    
                }
                dismiss();
            }
        });
        
        // 添加到备忘录
        btnAddMemo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Still wired even though the constructor hides this button.
                MemorandumPM _pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_BY_PHOTO);
                _pm.setAddPhotoUrl(m_url);
                _pm.setAddPhotoPath(m_filePath);
                m_act.sendMessage(_pm);
                dismiss();
            }
        });
        
        // 保存到手机
        btnSaveToPhone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The file name is appended directly to this path, so the returned folder path
                // must end with a separator.
                String folderPath = m_act.getMainApp().getPathManager().getPath("U_IMAGE");
                File photoFile = new File(m_filePath);
                // If the source file is missing, nothing is copied and no toast appears, but the
                // menu still dismisses.
                if(photoFile.exists()){
                    // Prefixes the source's last path segment with "p". For example, "/a/b/123"
                    // becomes "p123", then "p123.gif" if the file content is a GIF, otherwise
                    // "p123.jpg".
                    String resultFileName = "p" + m_filePath.substring(m_filePath.lastIndexOf("/") + 1);
                    if(FileUtil3.isGif(photoFile)){
                        resultFileName += ".gif";
                    }else{
                        resultFileName += ".jpg";
                    }
                    String resultFileFullPath = folderPath + resultFileName;
                    FileUtil3.copyFile(m_filePath, resultFileFullPath);
                    // The first broadcast asks the scanner to index the new copy. The second
                    // passes the external storage root.
                    m_act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + resultFileFullPath)));
                    m_act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    m_act.showToast(m_act.getResources().getString(R.string.copy_success));
                }
                dismiss();
            }
        });
    }
    
    public int getHeight() {
        return m_height;
    }

}
