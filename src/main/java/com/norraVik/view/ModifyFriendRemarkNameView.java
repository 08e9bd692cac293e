/*
 * Edits the remark name, a description and up to 9 pictures for one friend. `setFriendId` requests
 * the current remark data, and the listener on channel 2 fills the fields and pictures from the
 * reply and records a hash of them as the baseline. Server pictures sit in `picMap`, and newly
 * picked local images come from the app-wide `ImageSelectManager` `picData`. The grid shows the
 * server pictures first, then the local ones. On save, `hasChanges` compares the current hash with
 * the baseline; if they differ, `submit` either sends the update at once or sets `pendingSubmit`
 * and waits. In the waiting case, the upload listener on channel 29 calls `submit` again once an
 * upload succeeds, and the loading dialog gives up after 10 seconds.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyFriendRemarkNameActivity;
import com.norraVik.adapter.RemarkPicAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextFilters;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.nineGrid.NineGridView;
import com.norraVik.widget.nineGrid.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.MD5;

public class ModifyFriendRemarkNameView extends BaseView
{
    /**
     * Upper limit on total pictures; it is shared by the adapter, the grid click check and the
     * album's remaining-selection count.
     */
    private static int maxPicCount = 9;

    private String friendId = null;
    private ModifyFriendRemarkNameActivity activity = null;
    private RemarkPicAdapter adapter = null;
    private NineGridView gridView = null;
    private EditText remarkNameEdit = null;
    private EditText remarkInfoEdit = null;
    private ImageSelectManager picData = null;
    /**
     * Set when a save was requested while `getUploadedUrls` still returned null. A successful
     * upload result re-runs `submit`, and a loading timeout clears the flag.
     */
    private boolean pendingSubmit = false;
    /**
     * Baseline hash starts as the hash of empty text. This equals `computeHash("", "", empty
     * list)`, so blank fields with no pictures count as unchanged until server data replaces the
     * baseline.
     */
    private String originalHash = MD5.md5("");
    private LoadingDialog loadingDialog = null;
    private int failCount = 0;
    /**
     * In the channel 2 handler, entries are appended with keys "local/0", "local/1", … and the
     * server's picture strings as values.
     */
    private HashList<String, String> picMap = null;// Map的key为url，value为localPath

    public static ModifyFriendRemarkNameView create(ModifyFriendRemarkNameActivity act)
    {
        ModifyFriendRemarkNameView view = new ModifyFriendRemarkNameView();
        view.attachActivity(act);
        return view;
    }

    public ModifyFriendRemarkNameView()
    {
        this.setLayoutResId(R.layout.layout_friend_remark_info);
    }

    /**
     * Must run after `attachActivity` because it sends through `this.activity`; an empty or null
     * id stores the id but sends no request. Sub-command 5 asks for this friend's remark data,
     * which comes back on channel 2.
     */
    public void setFriendId(String friendId)
    {
        this.friendId = friendId;
        if (!TextUtils.isEmpty(this.friendId))
        {
            this.activity.sendMessage(ItemListMessage.createWithTextFlag(5, this.friendId, true));
        }
    }

    @Override
    public void attachActivity(BaseActivity arg0)
    {
        // Only a new activity resets state: the image manager is fetched from the app, and a fresh
        // `picMap` drops any pictures held before.
        if (this.activity != arg0)
        {
            super.attachActivity(arg0);
            this.activity = (ModifyFriendRemarkNameActivity)arg0;
            this.picData = this.activity.getMainApp().getImageSelectManager();
            this.picMap = new HashList<String, String>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.gridView = (NineGridView)this.rootView.findViewById(R.id.listGV);
        this.remarkNameEdit = (EditText)this.rootView.findViewById(R.id.modifyRemarkNameEt);
        this.remarkInfoEdit = (EditText)this.rootView.findViewById(R.id.modifyRemarkInfoEt);

        this.adapter = new RemarkPicAdapter(this.activity, this.picMap, ModifyFriendRemarkNameView.maxPicCount);
        this.gridView.setAdapter(this.adapter);
        this.remarkNameEdit.setFilters(TextFilters.maxLengthFilter(15));

        this.gridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                activity.closeSoftInput(remarkInfoEdit);
                activity.closeSoftInput(remarkNameEdit);
                // Grid slots are ordered server pictures first, then local selections. For
                // example, 3 in `picMap` plus 2 selected gives `picCount` 5: positions 0–4 open
                // the preview, and position 5 opens the chooser.
                int onlinePicCount = picMap.size();
                int picCount = onlinePicCount + picData.getImageCount();
                if (position < picCount)
                {
                    // Builds one path array for the preview. Indexes below `picMap.size()` come
                    // from `picMap`, and the rest are shifted down to index into `picData`.
                    String[] picArray = new String[picCount];
                    for (int i = 0; i < picCount; i++)
                    {
                        if (i < picMap.size())
                        {
                            picArray[i] = picMap.getAt(i);
                        } else
                        {
                            picArray[i] = picData.getImage(i - picMap.size()).getImagePath();
                        }
                    }

                    ActivitySwitcher.openChatPhotoPreviewViewArray(activity, position, picArray, 5);
                } else if (picCount >= ModifyFriendRemarkNameView.maxPicCount)
                {
                    activity.showFormattedToast(R.string.max_upload_n_pic, Integer.valueOf(ModifyFriendRemarkNameView.maxPicCount));
                } else if (position == picCount)
                {
                    showPicChooser();
                }
            }
        });

        return this.rootView;
    }

    @Override
    public void onShow()
    {
        super.onShow();
        if (this.adapter != null)
        {
            this.adapter.refresh();
        }
    }

    @Override
    public void onDestroyState()
    {
        if (this.adapter != null)
        {
            this.adapter.release();
        }
        this.gridView.setOnItemClickListener(null);
        this.gridView = null;
        this.picData.release();
        this.activity = null;
        this.picData = null;
        this.adapter = null;
        this.remarkNameEdit = null;
        this.remarkInfoEdit = null;
        super.onDestroyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Logger2.wtf("realTimeVoice ", "测试 ModifyFriendRemarkNameView(onOptionsItemSelected) : id=" + item.getItemId());
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;
            case R.id.item_first:
                // Unchanged data closes the screen without sending anything.
                if (this.hasChanges())
                {
                    this.submit();
                } else
                {
                    activity.switchBack(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void showPicChooser()
    {
        HashList<Integer, String> items = new HashList<Integer, String>();
        items.append(0, this.activity.getStringRes(R.string.modify_head_icon_from_album));
        items.append(1, this.activity.getStringRes(R.string.take_photo));

        new CommonDialog.CommonDialogBuilder(this.activity).setGravity(2).setItemLabels(items)
                .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener()
                {
                    @Override
                    public void onIndexChanged(int index)
                    {
                        ImageSelectManager dataRegistry = ModifyFriendRemarkNameView.this.activity.getMainApp().getImageSelectManager();
                        // The album may pick only the slots left after server pictures; with 3 in
                        // `picMap`, it allows 6. Source type 12 is set before either path opens.
                        ImageSelectManager.maxSelectCount = ModifyFriendRemarkNameView.maxPicCount - ModifyFriendRemarkNameView.this.picMap.size();
                        dataRegistry.setSourceType(12);
                        if (index == 0)
                        {
                            // 相册
                            dataRegistry.clearSelection();
                            ActivitySwitcher.openPhotoAlbum(ModifyFriendRemarkNameView.this.activity);
                        } else
                        {
                            // 拍照
                            ActivitySwitcher.openTakePhotoTmpEmpty(ModifyFriendRemarkNameView.this.activity);
                        }
                    }
                }).show();
    }

    /**
     * Null and empty inputs both hash as "". Picture strings are concatenated in list order, so
     * the same pictures in a different order give a different hash.
     */
    private String computeHash(String remark, String signature, List<String> picList)
    {
        if (TextUtils.isEmpty(remark))
        {
            remark = "";
        }
        if (TextUtils.isEmpty(signature))
        {
            signature = "";
        }
        String hashString;
        if (picList == null || picList.size() == 0)
        {
            hashString = MD5.md5(remark + signature);
        } else
        {
            String picUrlString = new String();
            for (String s : picList)
            {
                picUrlString = picUrlString + s;
            }
            hashString = MD5.md5(remark + signature + picUrlString);
        }
        return hashString;
    }

    /**
     * Any newly selected local image counts as a change without hashing. Otherwise the current
     * text and `picMap` values are hashed and compared with the baseline from the server reply.
     */
    public boolean hasChanges()
    {
        if (this.picData.getImageCount() > 0)
        {
            return true;
        }
        String nickHash = computeHash(this.remarkNameEdit.getText().toString(), this.remarkInfoEdit.getText().toString(), this.picMap.values());
        return !nickHash.equals(this.originalHash);
    }

    public void submit()
    {
        // Nothing is sent unless the activity reports back-setting as enabled.
        if (this.activity.isBackSettingEnabled())
        {
            List<String> remotePicUrlList;
            if (this.picData.getImageCount() > 0)
            {
                remotePicUrlList = new ArrayList<String>();
                // A null result means uploads are not finished yet. `pendingSubmit` is set,
                // `remotePicUrlList` stays empty, and only the loading dialog is shown.
                String[] uploadedUrls = this.picData.getUploadedUrls();
                if (uploadedUrls == null)
                {
                    this.pendingSubmit = true;
                } else
                {
                    // The final list keeps server pictures first, then newly uploaded ones,
                    // matching the grid order.
                    for (String url : this.picMap.values())
                    {
                        remotePicUrlList.add(url);
                    }

                    for (String url : uploadedUrls)
                    {
                        remotePicUrlList.add(url);
                    }
                    this.pendingSubmit = false;
                }
            } else
            {
                remotePicUrlList = new ArrayList<String>(this.picMap.values());
            }

            if (!this.pendingSubmit)
            {
                StatisticsHelper.recordEvent(10196, 0);
                // Sub-command 8 carries the friend id, the trimmed remark in the nickname slot,
                // the trimmed description in the avatar-URL slot and a copy of the picture list.
                // The screen closes right after sending, without waiting for a reply.
                ItemListMessage alm = ItemListMessage.ofSubCmd(8);
                alm.setTextInfo(0, this.friendId);
                alm.setNickname(0, this.remarkNameEdit.getText().toString().trim());
                alm.setAvatarUrl(0, this.remarkInfoEdit.getText().toString().trim());
                alm.setTagList(0, new ArrayList<String>(remotePicUrlList));
                this.activity.sendMessage(alm);
                this.activity.switchBack(false);
                this.showLoading(false);
            } else
            {
                this.showLoading(true);
            }
        }
    }

    /**
     * Shows or hides the saving dialog and creates it lazily on first show. Hiding is a no-op if
     * the dialog was never created or is not showing.
     */
    private void showLoading(boolean show)
    {
        if (show)
        {
            if (this.loadingDialog == null)
            {
                this.loadingDialog = new LoadingDialog(this.activity);
            }
            if (!this.loadingDialog.isShowing())
            {
                // The timeout is 10 * 1000 = 10 000 ms.
                this.loadingDialog.show(this.activity.getStringRes(R.string.remind_opt_saving), 10 * 1000,
                        new LoadingDialog.LoadingDialogCallback()
                        {
                            @Override
                            public boolean onTimeout()
                            {
                                // On timeout, offline takes priority. Otherwise, if a save is
                                // still waiting on uploads, an image-send error is shown and the
                                // pending flag is cleared, so a late upload success no longer
                                // triggers a submit.
                                if (ModifyFriendRemarkNameView.this.activity.getMainApp().getNetworkState().getState() == 0)
                                {
                                    ModifyFriendRemarkNameView.this.activity.showToast(ModifyFriendRemarkNameView.this.activity.getStringRes(
                                            R.string.net_error_please_check));
                                } else if (ModifyFriendRemarkNameView.this.pendingSubmit)
                                {
                                    ModifyFriendRemarkNameView.this.activity.showToast(ModifyFriendRemarkNameView.this.activity.getStringRes(
                                            R.string.something_error_during_image_send));
                                    ModifyFriendRemarkNameView.this.pendingSubmit = false;
                                }
                                return true;
                            }
                        });
            }
        } else
        {
            if (this.loadingDialog != null)
            {
                if (this.loadingDialog.isShowing())
                {
                    this.loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Null or empty arrays send nothing; otherwise sub-command 6 on `ChatGroupCmd` asks for the
     * listed local paths to be uploaded.
     */
    private void uploadImages(String[] arr)
    {
        if (arr != null && arr.length > 0)
        {
            ChatGroupCmd cgc = ChatGroupCmd.create(6);
            cgc.setList(arr);
            this.activity.sendMessage(cgc);
        }
    }

    @Override
    protected void registerMessageHandler()
    {
        this.registerListener(29, new ListenerDispatcher.ListenerCallback()
        {
            public void onMessage(Message msg)
            {
                ChatGroupCmd cgc = ChatGroupCmd.fromBundle(msg.getData());
                switch (cgc.getSubCMD())
                {
                    case 8:
                        String localPath = cgc.getLabel();
                        // The reply packs the local path in the label, the result code in the
                        // weight and the remote URL in the alias.
                        int resultCode = cgc.getWeight();
                        String resultUrl = cgc.getAlias();
                        Logger2.wtf("remark", "ModifyFriendRemarkNameView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + resultCode + " , " + localPath);
                        if (resultCode == ChatGroupCmd.KIND_1)
                        {
                            // 上传成功
                            ModifyFriendRemarkNameView.this.picData.setUploadedUrl(localPath, resultUrl);

                            // Records the remote URL against the local path in both the image
                            // manager and the adapter. This lets `getUploadedUrls` eventually
                            // return non-null so a pending submit can go through.
                            ModifyFriendRemarkNameView.this.adapter.updateUploadingImage(localPath, resultUrl);

                            if (ModifyFriendRemarkNameView.this.pendingSubmit)
                            {
                                ModifyFriendRemarkNameView.this.submit();
                            }
                        } else
                        {
                            // 上传失败
                            ModifyFriendRemarkNameView.this.failCount++;
                            ModifyFriendRemarkNameView.this.picData.markUploadFailed(localPath);

                            if (ModifyFriendRemarkNameView.this.failCount < 2)
                            {
                                // 允许重传一次
                                ModifyFriendRemarkNameView.this.uploadImages(new String[]{localPath});
                                ModifyFriendRemarkNameView.this.picData.markUploading(localPath);
                            } else
                            {
                                ModifyFriendRemarkNameView.this.activity.showToastRes(R.string.something_error_during_image_send);

                                // Passing the local path as the URL stops the adapter treating the
                                // image as still uploading.
                                ModifyFriendRemarkNameView.this.adapter.updateUploadingImage(localPath, localPath);
                            }
                        }
                        break;
                }
            }
        });

        this.registerListener(2, new ListenerDispatcher.ListenerCallback()
        {

            @Override
            public void onMessage(Message msg)
            {
                ItemListMessage ilm = ItemListMessage.fromBundle(msg.getData());

                int count = ilm.getCount();
                for (int i = 0; i < count; i++)
                {
                    String uid = ilm.getText(i);
                    // Replies for other users are skipped, as are all replies once
                    // `onDestroyState` has nulled the activity.
                    if (!ModifyFriendRemarkNameView.this.friendId.equals(uid) || ModifyFriendRemarkNameView.this.activity == null)
                    {
                        continue;
                    }
                    switch (ilm.getSubCMD())
                    {
                        case 3:
                            String remark = ilm.getNickname(i);
                            String signature = ilm.getAvatarUrl(i);
                            ArrayList<String> picList = ilm.getTagList(i);
                            // 有效原始数据不能为空，为空则用更改后的备注名
                            if (!TextUtils.isEmpty(remark))
                            {
                                ModifyFriendRemarkNameView.this.remarkNameEdit.setText(remark);
                            }
                            if (!TextUtils.isEmpty(signature))
                            {
                                ModifyFriendRemarkNameView.this.remarkInfoEdit.setText(signature);
                            }
                            if (picList != null && picList.size() > 0)
                            {
                                int size = picList.size();
                                for (int index = 0; index < size; index++)
                                {
                                    ModifyFriendRemarkNameView.this.picMap.append("local/" + index, picList.get(index));
                                }
                            }
                            // The baseline hash uses the server values, not the edit boxes. If the
                            // server sends an empty remark while the box holds text, `hasChanges`
                            // will report a change.
                            ModifyFriendRemarkNameView.this.originalHash = ModifyFriendRemarkNameView.this.computeHash(remark, signature, picList);
                            ModifyFriendRemarkNameView.this.adapter.refresh();
                            break;
                        default:
                            break;
                    }
                    // Stops after the first item matching this friend, so only one record is
                    // applied.
                    break;
                }
            }

        });
    }

}
