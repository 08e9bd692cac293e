/*
 * Drives a draggable list of friend groups on top of DraggableAdapter and a MovableDataSource,
 * reading each row from SpManagerListManager. Rows whose cursor is 0 can be dragged and deleted
 * and show the edit overlay; other rows are drawn grey with those controls hidden. A drag runs
 * setSelectedPosition, then any number of moveSelectedTo steps, then clearSelection.
 * clearSelection sends the new order of the movable groups through the activity when the item
 * ended on a different row from where it began. Deleting goes through a confirm dialog that sends
 * a delete message and then a refresh request.
 */
package com.norraVik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysatro.draggablelist.DraggableAdapter;
import com.sysatro.draggablelist.MovableDataSource;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.SpManagerListManager;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class SpManagerDragAdapter extends DraggableAdapter {
    /**
     * Row where the current drag began; clearSelection compares it with dragPosition to tell
     * whether anything moved.
     */
    private int originPosition = 0;
    /**
     * Row that currently holds the dragged item, or -1 when no drag is in progress; onBindView
     * draws the placeholder overlay on this row.
     */
    private int dragPosition = -1;
    private boolean editMode = false;
    private BaseActivity activity = null;
    private SpManagerListManager spGroupMgr = null;
    private WaitDialog loadingDialog = null;
    /**
     * -1 means no delete is pending; the confirm listener sets it to 1 and showLoadingForState
     * sets it back to -1.
     */
    private int pendingState = -1;
    private CommonDialog pendingDialog = null;

    private BitmapDrawable placeholderBackground2;
    private BitmapDrawable deleteIcon;

    public SpManagerDragAdapter(Context context,
                            MovableDataSource dataSource,
                            int layoutResourceId,
                            String[] fromColumns,
                            int[] toResourceIds,
                            int backgroundResourceId,
                            int deleteResourceId,

                            BaseActivity activity,
                            SpManagerListManager spGroupMgr) {
        super(context,
                dataSource,
                layoutResourceId,
                fromColumns,
                toResourceIds,
                backgroundResourceId,
                deleteResourceId);

        // Both casts require the resources to be bitmap drawables. A LightingColorFilter that adds
        // full white to every channel saturates the bitmap to plain white, and repeat tiling lets
        // it fill a row of any size.
        placeholderBackground2 = (BitmapDrawable)this.context.getResources().getDrawable(backgroundResourceId);
        placeholderBackground2.setColorFilter(new LightingColorFilter(android.graphics.Color.WHITE, android.graphics.Color.WHITE));
        placeholderBackground2.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        deleteIcon = (BitmapDrawable)this.context.getResources().getDrawable(deleteResourceId);
        this.activity = activity;
        this.spGroupMgr = spGroupMgr;
    }

    @Override
    public void setSelectedPosition(int position){
        this.originPosition = position;
        // Both positions start at the pressed row, so a drag released without moving sends
        // nothing.
        this.dragPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public void clearSelection(){
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<Integer> newPositions = new ArrayList<Integer>();
        // Walks every row after the drag and records each movable row's group index and its new
        // position. Fixed rows are skipped but still count in the positions. For example, with a
        // fixed row at 0 and movable groups at 1 and 2, the lists hold those two groups with
        // positions 1 and 2.
        for (int i = 0; i < spGroupMgr.getViewCount(); i++) {
            if(spGroupMgr.peekView(i).getCursor() == 0){   // 只记录移动项的新排序
                ids.add(spGroupMgr.peekView(i).getIndex());
                newPositions.add(i);
            }
        }
        // Only a net change of row sends the order and shows the done toast; a drag that ends back
        // where it began leaves the order as it was.
        if(originPosition != dragPosition){
            notifyMoveSpGroups(ids, newPositions);
            activity.showToast(activity.getStringRes(R.string.modify_already_done));
        }
        // Resetting to -1 removes the placeholder on the next redraw.
        this.dragPosition = -1;
        this.notifyDataSetChanged();
    }

    @Override
    public void setButtonsVisible(boolean visibility) {
        this.editMode = visibility;
        notifyDataSetChanged();
    }

    @Override
    public int getButtonWidth() {
        // The button column is as wide as the delete icon's intrinsic width.
        return deleteIcon.getIntrinsicWidth();
    }

    @Override
    public void moveSelectedTo(int targetPosition){
        //先做规避,如果是自身自由分组(不可拖动),则不做处理
        if(targetPosition == -1 || targetPosition >= spGroupMgr.getViewCount() || !(spGroupMgr.peekView(targetPosition).getCursor() == 0 )){
            return;
        }

        // The item moves one adjacent step at a time so that dragPosition keeps tracking it. From
        // row 5 to target 2 it moves 5 to 4, 4 to 3 and 3 to 2, ending with dragPosition at 2;
        // from 2 to 4 it moves 2 to 3, then 3 to 4.
        if (this.dragPosition > targetPosition) {
            for(int position = dragPosition; position> targetPosition; position--){
                ((MovableDataSource)this.dataSource).moveItem(position, position - 1);
                this.dragPosition -= 1;
            }
        }
        else {
            for(int position = dragPosition; position< targetPosition; position++){
                ((MovableDataSource)this.dataSource).moveItem(position, position + 1);
                this.dragPosition += 1;
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    protected View onBindView(final int position, View convertView, boolean isDragItemOutside) {
        // Overlays are added only when isDragItemOutside is false; the ma_button_overlay and
        // ma_placeholder_overlay lookups below find these views by id.
        if (!isDragItemOutside) {
            addButtonOverlay((ViewGroup)convertView);
            addPlaceholderOverlay((ViewGroup)convertView);
        }
        //获取相应的控件
        RelativeLayout item = (RelativeLayout) convertView.findViewById(R.id.sp_manager_item);
        ImageView deleteItem = (ImageView) convertView.findViewById(R.id.sp_del);
        TextView nameItem = (TextView) convertView.findViewById(R.id.sp_name);
        ImageView moveItem = (ImageView)convertView.findViewById(R.id.sp_move);
        // Cursor 0 marks a group that can be moved and deleted; any other value hides both
        // controls and greys the name, the same test that isItemDraggable uses.
        if (this.spGroupMgr.peekView(position).getCursor() != 0) {
            deleteItem.setVisibility(View.GONE);
            moveItem.setVisibility(View.GONE);
            item.setBackgroundResource(R.color.pure_white);
            nameItem.setTextColor(Color.GRAY);

        } else {
            deleteItem.setVisibility(View.VISIBLE);
            moveItem.setVisibility(View.VISIBLE);
            item.setBackgroundResource(R.drawable.cc_layout_bg_white);
            nameItem.setTextColor(Color.BLACK);

        }

        deleteItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommonDialog.OnButtonClickListener confirmListener = new CommonDialog.OnButtonClickListener() {

                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        // A confirm that arrives while pendingState is not -1 sends nothing.
                        if (pendingState != -1) {
                            return true;
                        }

                        // Network state 0 blocks the delete and shows the offline toast, as
                        // isDragEnabled does.
                        if (activity.getMainApp().getNetworkState().getState() == 0) {
                            activity.showToast(activity.getStringRes(R.string.net_error_operation_not_available));
                        } else {
                            pendingState = 1;
                            // The delete message goes first. With state 1, the next call then
                            // resets pendingState to -1, sends the refresh request and shows the
                            // done toast.
                            notifyDeleteSpGroup(BaseChatObject.parseHashId(spGroupMgr.peekView(position).getKey()));
                            showLoadingForState(true, pendingState);
                        }
                        return true;
                    }

                };

                CommonDialog.OnButtonClickListener cancelListener = new CommonDialog.OnButtonClickListener() {

                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        return true;
                    }

                };
                // The dialog is kept in pendingDialog so the owner can reach it through
                // getPendingDialog. Its message asks the user to confirm deleting the named group,
                // and its title says that the group's contacts will move to the contacts group.
                pendingDialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setMessage(
                        "确定删除“" + spGroupMgr.peekView(position).getTitle() + "”分组?").setTitle(
                        "移除该分组后，组内所有联系人将移动至“联系人”分组。")
                        .setConfirmButton(confirmListener).setCancelButton(cancelListener).show();

            }
        });

        RelativeLayout buttonOverlayView =
                (RelativeLayout) convertView.findViewById(R.id.ma_button_overlay);
        // In edit mode the overlay is raised above the row content, but it is shown only for
        // movable rows.
        if (this.editMode) {
            buttonOverlayView.bringToFront();
            if (this.spGroupMgr.peekView(position).getCursor() != 0) {
                buttonOverlayView.setVisibility(View.GONE);
            } else {
                buttonOverlayView.setVisibility(View.VISIBLE);
            }

        } else {
            buttonOverlayView.setVisibility(View.GONE);
        }

        RelativeLayout placeholderOverlayView =
                (RelativeLayout) convertView.findViewById(R.id.ma_placeholder_overlay);

        if (position == dragPosition) {

            //采用占位置的方式来保证视觉上的统一
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)placeholderOverlayView.getLayoutParams();
            // The placeholder takes the row's current height so the gap left by the dragged item
            // keeps the row's size.
            layoutParams.height = ((View)placeholderOverlayView.getParent()).getHeight();
            placeholderOverlayView.setLayoutParams(layoutParams);

            // bringToFront places the white placeholder over the row's own content.
            placeholderOverlayView.bringToFront();

            placeholderOverlayView.setVisibility(View.VISIBLE);

        } else {
            placeholderOverlayView.setVisibility(View.GONE);
        }


        return convertView;
    }


    private void addPlaceholderOverlay(ViewGroup parent) {
        RelativeLayout wrapper = new RelativeLayout(this.context);
        wrapper.setId(R.id.ma_placeholder_overlay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        wrapper.setLayoutParams(params);


        wrapper.setId(R.id.ma_placeholder_overlay);
        // Every placeholder shares the single white tiled drawable built in the constructor.
        wrapper.setBackgroundDrawable(this.placeholderBackground2);

        parent.addView(wrapper);
    }

    private void addButtonOverlay(ViewGroup parent) {
        RelativeLayout wrapper = new RelativeLayout(this.context);
        wrapper.setId(R.id.ma_button_overlay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(params);

        ImageView deleteButton = new ImageView(this.context);
        deleteButton.setImageDrawable(this.deleteIcon);
        // The icon starts INVISIBLE, so it still takes its space in the overlay's layout.
        deleteButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels: 12 above and below, and 32 on the right.
        deleteParams.setMargins(0, 12, 32, 12);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        wrapper.addView(deleteButton, deleteParams);

        parent.addView(wrapper, params);
    }

    /**
     * With isLoading true, any wait dialog that is showing is dismissed and the state's follow-up
     * runs. For state 1 that means clearing pendingState, requesting a refresh and showing the
     * done toast; other states run no follow-up. With isLoading false it only dismisses a dialog
     * that is showing.
     */
    private void showLoadingForState(boolean isLoading, int state) {
        if (isLoading) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialog(activity);
            }
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }

            switch (state) {
            case 1:// 删除分组
                pendingState = -1;
                notifyRefreshSpGroups();
                activity.showToast(activity.getStringRes(R.string.modify_already_done));
                break;
            }

        } else {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    private void notifyDeleteSpGroup(int spGroupId) {
        Logger2.info("spManager", "SpManagerDragAdapter, notifyBGDeleteFriendSp, 通知后台删除非默认好友分组, delSpId= " + spGroupId);
        // Message type 2 carries the group id parsed from the row's hash key.
        FriendSpData fsd = FriendSpData.create(2);
        fsd.setDeleteSpId(spGroupId);
        activity.sendMessage(fsd);
    }

    private void notifyRefreshSpGroups(){
        FriendSpData fsd = FriendSpData.create(4);
        activity.sendMessage(fsd);
    }

    /**
     * The two lists are parallel: the group id at index k belongs at the position held at index k.
     */
    private void notifyMoveSpGroups(ArrayList<Integer> ids, ArrayList<Integer> positions){

        FriendSpData fsd = FriendSpData.create(17);
        fsd.setFriendSpOrderIds(ids);
        fsd.setFriendSpOrderPositions(positions);
        activity.sendMessage(fsd);
    }

    /**
     * Returns the dialog from the most recent delete click, or null before any such click and
     * after clearPendingDialog.
     */
    public CommonDialog getPendingDialog() {
        return this.pendingDialog;
    }

    public void clearPendingDialog() {
        this.pendingDialog = null;
    }

    @Override
    public boolean isItemDraggable(int position){
        // Only rows with cursor 0 can be dragged. The same test decides valid moveSelectedTo
        // targets and whether the delete and move controls appear.
        return spGroupMgr.peekView(position).getCursor() == 0;
    }

    @Override
    public boolean isDragEnabled(){
        // Returns false when net state is 0, after showing the offline toast. It returns true
        // otherwise.
        if (this.activity.getMainApp().getNetworkState().getState() == 0) {
            this.activity.showToast(activity.getStringRes(R.string.net_error_operation_not_available));
            return false;
        }
        return true;
    }
}
