/*
 * Runs the confirm step for the forward and share screens, while subclasses decide what is sent.
 * realConfirm and realConfirmSingle both call initDialog and then displayTransDialog. The dialog
 * shows the targets, a title, an optional image and a note field. Confirming calls transmitSingle
 * or transmit and sends any note as a separate text packet. Only when the transmit call returns
 * true does it toast mSuccessToastStr and switch screens. Subclasses set the dialog fields in
 * initDialog or, for TransponderMsgItem, through the package setters before confirm.
 */
package com.norraVik.serialization.selectMember.transponder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.SearchFilter;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.SelectMemberItemBase;
import com.norraVik.viewData.EnterpriseMemberViewData;
import com.norraVik.viewData.HierarchyViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.newDialog.CommonDialog;

public abstract class TransponderItemBase extends SelectMemberItemBase {

    protected String mDialogStr = "";
    protected String mDialogImagePath;
    /**
     * When set, this URL takes the image slot, and mDialogImagePath is not decoded.
     */
    protected String mDialogImageUrl;
    protected String mSuccessToastStr = "";
    /**
     * Longest note that notifyBGSendTextMsg sends; longer text is cut to this length.
     */
    private static final int MAX_SHARE_TEXT_COUNT = 4000;


    /**
     * Subclass constructors run after this one, so any mTitleRes they assign replaces
     * select_transponder.
     */
    protected TransponderItemBase() {
        this.mTitleRes = R.string.select_transponder;
        this.isNeedCheckNetWork = false; //不检查网络
    }

    protected abstract boolean transmit(HashList<String, ImageViewData> members);//多选确认

    /**
     * By default single-select mode sends nothing but still returns true, so the toast and screen
     * switch happen anyway.
     */
    boolean transmitSingle(ImageViewData imageViewData) {
        return true;
    }//单选确认

    /**
     * Subclasses that call super and then assign mSuccessToastStr override this default.
     */
    protected void initDialog() {
        this.mSuccessToastStr = mAct.getStringRes(R.string.transmit_success);
    }

    @Override
    public final boolean realConfirm(HashList<String, ImageViewData> members) {//多选确认 初始化dialog
        this.initDialog();
        this.displayTransDialog(members);
        // Returns false so the caller stays on the screen. Any switch happens later from the
        // dialog's confirm button.
        return false;//传值不用切换界面
    }

    @Override
    public final boolean realConfirmSingle(ImageViewData imageViewData) {
        this.initDialog();
        HashList<String, ImageViewData> members = new HashList<String, ImageViewData>();
        // The single member is wrapped in a one-entry list so both paths share the same dialog.
        members.append(imageViewData.getKey(), imageViewData);
        this.displayTransDialog(members);
        return false;//传值不用切换界面
    }

    @Override
    public boolean checkDataValid(ImageViewData member) {
        // Types 1 and 3 are invalid when either of their checks returns true. All other types are
        // valid. The casts assume type 1 is an EnterpriseMemberViewData and type 3 a
        // HierarchyViewData; any other class throws ClassCastException.
        switch (member.getType()) {
            case 1: {//普通群
                EnterpriseMemberViewData enterpriseMemberViewData = (EnterpriseMemberViewData) member;
                return !(enterpriseMemberViewData.checkNorGroupNotFrozen(mAct) || enterpriseMemberViewData.checkEnterpriseNotFrozen(mAct));
            }
            case 3: {
                HierarchyViewData hierarchyViewData = (HierarchyViewData) member;
                return !(hierarchyViewData.notifyIfFrozen(mAct) || hierarchyViewData.isTargetAllowed(mAct));
            }
        }
        return true;
    }

    private void displayTransDialog(final HashList<String, ImageViewData> members) {//显示转发弹窗

        Bitmap imageBitmap = null;

        // The file at mDialogImagePath is decoded only when there is no URL. It is rescaled only
        // when the screen's picture scale is not 1.0.
        if (TextUtils.isEmpty(this.mDialogImageUrl)) {

            if (!TextUtils.isEmpty(this.mDialogImagePath)) {
                final float scale = ScreenInfo.getPicScale();
                imageBitmap = com.norraVik.misc.BitmapUtils.decodeFile(this.mDialogImagePath);
                if (imageBitmap != null && scale != 1.0f) {
                    imageBitmap = com.norraVik.misc.BitmapUtils.scaleBitmap(imageBitmap, scale);
                }
            }
        }

        // send_to_1 is used for exactly one target and send_to_2 for any other count.
        new CommonDialog.CommonDialogBuilder(this.mAct).setGravity(Gravity.CENTER_HORIZONTAL)
                .setMessageRes((members.size() == 1) ? R.string.send_to_1 : R.string.send_to_2)
                .setItems(members.values())
                .setTitleStyle(this.mDialogStr, R.color.text_background_gray, 2)
                .setImage(imageBitmap).setImageBase64(this.mDialogImageUrl).setInput(R.string.add_brief, (TextWatcher) null)
                .setConfirmButton(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {

                        boolean isNeedNextAct;
                        // Single-select screens use transmitSingle on the first member; all others
                        // use transmit on the whole list.
                        if (isSingleSelect()) {
                            isNeedNextAct = transmitSingle(members.first());
                        } else {
                            isNeedNextAct = transmit(members);
                        }

                        // The note is sent whether or not transmit returned true, and text that is
                        // only whitespace is skipped.
                        String text = dialog.getInputText();
                        if (TextUtils.isEmpty(text.trim()) == false) {
                            notifyBGSendTextMsg(members, text);
                        }

                        // A false result leaves the screen and the toast to the subclass, as the
                        // net-disk item does from its reply handler.
                        if (isNeedNextAct) {//需execute跳转其他界面成功

                            if (!TextUtils.isEmpty(mSuccessToastStr)) {
                                mAct.showToast(mSuccessToastStr);
                            }
                            switchToNextActivity();
                        }
                        return true;
                    }
                }).setCancelButton(new CommonDialog.OnButtonClickListener() {

            @Override
            public boolean onButtonClick(CommonDialog dialog) {
                return true;
            }

        }).show();
    }

    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        // Replaces any filters set by super, which is why subclasses change the flags only after
        // calling this.
        this.mRecentFilter = SearchFilter.getFilterRecentForTransponder();
        this.mSearchFilter = SearchFilter.getSearchFilterTransponder();
    }

    /**
     * Sends the note in one packet with sub-command 55, carrying the text and every target's hash
     * key in list order. For example, a 4500-character note shows the max_share_words toast and
     * sends the first 4000 characters.
     */
    protected void notifyBGSendTextMsg(HashList<String, ImageViewData> members, String text) {
        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(55);

        if (text.length() > MAX_SHARE_TEXT_COUNT) {
            mAct.showToast(String.format(mAct.getStringRes(R.string.max_share_words), MAX_SHARE_TEXT_COUNT));
            text = text.substring(0, MAX_SHARE_TEXT_COUNT);
        }

        pm.setBatchOriString(text);
        pm.setTransponderSize(members.size());
        for (int i = 0, size = members.size(); i < size; i++) {
            pm.setTransponderHashkey(i, members.getAt(i).getKey());
        }
        this.mAct.sendMessage(pm);
    }

    /**
     * Package-private setters used by TransponderMsgItem's factories before the dialog is shown.
     */
    void setDialogStr(String dialogStr) {
        this.mDialogStr = dialogStr;
    }

    void setDialogImagePath(String dialogImagePath) {
        this.mDialogImagePath = dialogImagePath;
    }


    void setDialogImageUrl(String dialogImageUrl) {
        this.mDialogImageUrl = dialogImageUrl;
    }

}// end of class
