/*
 * Binds a list of people to rows for picking one or more of them, drawing each row's avatar, name
 * and selection mark. The caller owns dataList and selectedMap, and the adapter only reads them
 * while binding, so a change to either shows only when the affected rows are bound again. On every
 * bind, chargeMan decides whether rows show checkboxes or a single mark, and which rows are
 * locked. Each bind also asks the activity to load avatar data for a row that is neither paused
 * nor already loading.
 */
package com.norraVik.adapter.crm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.objects.crm.selectChargeMan.SelectChargeManBase;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;

import java.lang.ref.SoftReference;

public class CRMChargeManAdapter extends ClickableRecyclerAdapter {
    /**
     * Held softly so the adapter does not keep the activity alive; once the reference is cleared,
     * bindData leaves rows untouched.
     */
    private SoftReference<BaseActivity> activityRef;
    private HashList<String, AvatarViewData> dataList;
    /**
     * Keys of the people currently chosen; in multi-select mode a row counts as chosen when its
     * data key is in this map.
     */
    private HashList<String, AvatarViewData> selectedMap;
    private SelectChargeManBase chargeMan;


    public CRMChargeManAdapter(BaseActivity activity, SelectChargeManBase base, HashList<String, AvatarViewData> dataList,
                               HashList<String, AvatarViewData> selectedMap) {
        activityRef = new SoftReference<>(activity);
        this.chargeMan = base;
        this.dataList = dataList;
        this.selectedMap = selectedMap;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class handles the holder first, then the row is filled from dataList at the
        // same position.
        super.onBindViewHolder(holder, position);
        ((ChargeManViewHolder) holder).bindData(position);
    }

    /**
     * Inflating without a parent means the root's layout_ attributes are not resolved against the
     * RecyclerView; the annotation silences the lint warning about that.
     */
    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_charge_man, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View convertView, int viewType) {
        return new ChargeManViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return (dataList == null) ? 0 : dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names the same person only while the list order stays
        // the same.
        return position;
    }

    public class ChargeManViewHolder extends RecyclerView.ViewHolder {
        private int position;
        private TextView nameView;
        private ImageView checkboxView;

        private TextView addView;
        private ImageView inView;

        private ImageView headView;
        private View bgView;

        ChargeManViewHolder(View convertView) {
            super(convertView);

            nameView = convertView.findViewById(R.id.name);
            checkboxView = convertView.findViewById(R.id.checkbox_select_item);
            addView = convertView.findViewById(R.id.is_add);
            inView = convertView.findViewById(R.id.is_in_iv);
            headView = convertView.findViewById(R.id.head);
            bgView = convertView.findViewById(R.id.vBottomBackground);
            bgView.setClickable(true);
        }

        void bindData(int position) {
            this.position = position;

            if (dataList != null) {
                AvatarViewData data = dataList.getAt(position);
                if (data != null) {
                    BaseActivity activity = activityRef.get();
                    if (activity != null) {
                        bgView.setVisibility(data.getIndex() == 1 ? View.VISIBLE : View.GONE);
                        data.loadInto(activity, headView);
                        nameView.setText(data.getTitle());

                        String userId = data.getKey();

                        // Single-select mode hides the checkbox and the add text. A row whose
                        // index chargeMan reports as unable shows the selected image in inView,
                        // and every other row hides inView.
                        if (chargeMan.isSingleSelect()) {
                            checkboxView.setVisibility(View.GONE);
                            addView.setVisibility(View.GONE);

                            if (chargeMan.isInUnableSelectList(data.getIndex())) {
                                inView.setVisibility(View.VISIBLE);
                                inView.setImageResource(R.drawable.selected);
                            } else {
                                inView.setVisibility(View.GONE);
                            }
                        } else {
                            // In multi-select mode a locked row shows the unable image plus
                            // chargeMan's text, and an open row shows selected or unselected by
                            // whether its key is in selectedMap.
                            if (chargeMan.isInUnableSelectList(data.getIndex())) {
                                checkboxView.setImageResource(R.drawable.bg_unable_select);
                                addView.setVisibility(View.VISIBLE);

                                addView.setText(chargeMan.getUnableSelectedStringRes());
                            } else {
                                addView.setVisibility(View.GONE);

                                if (selectedMap.containsKey(userId)) {
                                    checkboxView.setImageResource(R.drawable.bg_selected);
                                } else {
                                    checkboxView.setImageResource(R.drawable.bg_unselect);
                                }
                            }
                        }

                        // Avatar data is requested only for rows that are neither paused nor
                        // loading; startLoading runs before the message, which carries code 0 and
                        // the row's key to the activity.
                        if (!data.isPaused() && !data.isLoading()) {
                            data.startLoading();
                            activity.sendMessage(ItemListMessage.createWithText(0, userId));
                        }
                    }
                }
            }
        }
    }
}
