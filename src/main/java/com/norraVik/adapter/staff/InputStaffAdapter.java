/*
 * Lists staff entries typed in by the user and held by an AddStaffInputManager, with edit, delete
 * and department-select actions on each row. setActivity must be called before rows are built,
 * because it supplies the inflater, colours, strings and the view the actions reach. Each bind
 * shows the entry's name, phone and department. It also asks the activity, once per item, to load
 * department data by sending a message keyed by the item's view data. Deleting asks for
 * confirmation, then removes the item and refreshes the list.
 */
package com.norraVik.adapter.staff;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.addStaff.AddStaffByInputActivity;
import com.norraVik.objmgr.list.AddStaffInputManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.addStaff.AddStaffByInputView;
import com.norraVik.view.addStaff.InputStaffItem;
import com.norraVik.viewData.DataItemHolder;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.newDialog.CommonDialog;

public class InputStaffAdapter extends BaseAdapter
{
    private AddStaffInputManager staffList = null;
    private LayoutInflater inflater;
    private AddStaffByInputActivity activity;
    private ListView listView = null;

    /**
     * The manager is held as given, so removals made through it show on the next refresh.
     */
    public InputStaffAdapter(AddStaffInputManager staffList)
    {
        this.staffList = staffList;
    }

    /**
     * Also sets the inflater; getView cannot inflate rows until this has been called.
     */
    public void setActivity(AddStaffByInputActivity activity)
    {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }


    @Override
    public int getCount()
    {
        return staffList.getItemCount();
    }

    @Override
    public Object getItem(int position)
    {
        return staffList.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void setListView(ListView lv){
        listView = lv;
    }
    public ListView getListView(){
        return listView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        staffList.getItem(position);
        InputStaffHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.input_staff_item, null);
            holder = new InputStaffHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InputStaffHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }


    class InputStaffHolder
    {
        /**
         * Updated on each bind. The listeners, made once per row view, read it at click time so a
         * recycled row acts on its current item.
         */
        int selectedPosition = 0;
        TextView nameView = null;
        TextView phoneView = null;
        TextView departmentView = null;
        RelativeLayout departmentLayout = null;
        TextView deleteView = null;
        TextView editView = null;

        InputStaffHolder(View convertView) {
            this.nameView = (TextView) convertView.findViewById(R.id.tv_staff_item_name);
            this.phoneView = (TextView) convertView.findViewById(R.id.tv_staff_item_phone);
            this.departmentView = (TextView) convertView.findViewById(R.id.tv_staff_item_department);
            this.departmentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_staff_item_department);
            this.editView = (TextView) convertView.findViewById(R.id.tv_edit);
            this.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);

            // Requires the activity's current view to be an AddStaffByInputView, as do the edit
            // action's casts.
            this.departmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddStaffByInputView)activity.getCurrentView()).openDepartmentSelect(selectedPosition);
                }
            });

            // Edit loads the item and its position into the add-staff page in local mode, then
            // opens page 2 of the view.
            this.editView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((AddStaffByInputView)activity.getCurrentView()).getAddStaffPage().setData(staffList.getItem(selectedPosition), selectedPosition);
                    ((AddStaffByInputView)activity.getCurrentView()).getAddStaffPage().setMode(InputStaffItem.TYPE_LOCAL);
                    ((AddStaffByInputView)activity.getCurrentView()).createPage(2);

                }
            });
            this.deleteView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deleteStaff(selectedPosition);
                }
            });
        }

        void bind(final int position) {
            DataItemHolder itemTmp = staffList.getItem(position);
            ImageViewData imageData = itemTmp.getViewData();
            selectedPosition = position;


            nameView.setText(itemTmp.getTitle());
            // Marked entries show their name in red, and all others in gray.
            nameView.setTextColor(activity.getColorRes(itemTmp.isMarked() ? R.color.red : R.color.gray));

            phoneView.setText(itemTmp.getSubtitle());

            String title = imageData.getTitle();
            // Shows a loading placeholder until the item has a non-empty department title.
            if (title != null && !"".equals(title))
            {
                departmentView.setText(title);
            } else
            {
                departmentView.setText(activity.getStringRes(R.string.loading));
            }
            // startLoading is called before the message is sent, so later binds of the same item
            // do not send it again while it loads; paused items send nothing.
            if (!imageData.isPaused() && !imageData.isLoading())
            {
                imageData.startLoading();
                activity.sendMessage(
                        ItemListMessage.createWithText(5,
                                imageData.getKey()));
            }
        }
    }
    /**
     * The position is fixed when the dialog opens. Confirm removes that index, and
     * notifyDataSetChanged redraws the list.
     */
    private void deleteStaff(final int position)
    {
        new CommonDialog.CommonDialogBuilder(activity)
                .setGravity(0)
                .setTitleRes(R.string.confirm_delete_staff).setConfirmButton(R.string.confirm,new CommonDialog.OnButtonClickListener()
        {
            @Override
            public boolean onButtonClick(CommonDialog dialog)
            {
                staffList.removeItem(position);
                notifyDataSetChanged();
                return true;
            }
        }).setCancelButton(R.string.cancel,new CommonDialog.OnButtonClickListener()
        {
            @Override
            public boolean onButtonClick(CommonDialog dialog)
            {
                // Cancel returns true without touching the list.
                return true;
            }
        }).show();
    }
}
