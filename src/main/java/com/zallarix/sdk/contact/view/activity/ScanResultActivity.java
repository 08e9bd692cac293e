/*
 * Shows a batch of business-card scan results, lets the user fix, rescan or delete each card, and
 * saves the usable ones as contacts. The list comes from an intent extra or from
 * CardScanActivity's static handoff, and saved state overrides both after recreation. Tapping a
 * row opens ScanAddClientActivity for a result, and onActivityResult then replaces, rescans or
 * removes the entry, using selectedPosition or a position carried in the result intent. The save
 * menu drops cards without a successful code or a display name, asks for confirmation when any are
 * dropped, and passes the rest to ContactAsyncApi, whose callback closes the screen on success.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.api.ContactAsyncApi;
import com.zallarix.sdk.contact.base.BaseTitleActivity;
import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.ScanResponseModel;
import com.zallarix.sdk.contact.model.UserInfo;
import com.zallarix.sdk.contact.model.VCardInfo;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.view.adapter.ScanResultAdapter;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片扫描结果
 */
public class ScanResultActivity extends BaseTitleActivity {
    private List<ScanResponseModel> resultList;
    private ScanResultAdapter resultAdapter;
    private ListView listView;

    /**
     * Stays -1 until a row is tapped, and is written to saved state so a result that arrives after
     * recreation still finds its row.
     */
    private int selectedPosition = -1; //客户信息待完善的名片位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast is unchecked, so the sender must put a serializable list of ScanResponseModel
        // under this key.
        resultList = (List<ScanResponseModel>) getIntent().getSerializableExtra("resultList");
        if(resultList == null){
            // Large batches can be handed over through this static field instead of the intent,
            // which is used only when the extra is absent.
            resultList = CardScanActivity.sharedScanResults;
        }
        // After recreation the saved list and position replace whatever the intent or handoff gave.
        if(savedInstanceState != null){
            List<ScanResponseModel> savedResults = (List<ScanResponseModel>) savedInstanceState.getSerializable("resultList");
            if(savedResults != null){
                resultList = savedResults;
            }
            selectedPosition = savedInstanceState.getInt("selectedPosition", -1);
        }

        // The handoff is cleared even when it was not used, so a later launch without the extra
        // cannot pick up this batch.
        CardScanActivity.sharedScanResults = null;

        setContentLayout(ContactResources.LayoutRes.sdk_contact_layout_activity_scan_result);
        // This must run before initData sets the adapter and before initListeners attaches the
        // click listener.
        initViews();
        initData();
        initListeners();
    }

    public void initViews() {
        listView = (ListView)findViewById(ContactResources.IdRes.scan_result_lv);
    }

    public void initData() {
        toolbar.setTitle("识别结果");


        //编辑适配器
        resultAdapter = new ScanResultAdapter(this, resultList);
        listView.setAdapter(resultAdapter);
    }

    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into resultList, the same list object
                // given to the adapter.
                ScanResponseModel scanResponseModel = resultList.get(position);
                ContactInfo contactInfo = scanResponseModel.getContactInfo();
                // A card that produced no contact data still gets a blank ContactInfo with the
                // current account and the card image path, so the editor has something to fill in.
                if(contactInfo == null){
                    contactInfo = new ContactInfo();
                    //设置所属客户id
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(Account.getCurrentAccountId());
                    contactInfo.setUserInfo(userInfo);
                    //设置名片
                    VCardInfo vCardInfo = new VCardInfo();
                    vCardInfo.setPath(scanResponseModel.getFilePath());
                    contactInfo.setVCardInfo(vCardInfo);
                }

                //选择的位置
                selectedPosition = position;

                // 进入更新客户联系人资料界面
                ScanAddClientActivity.startForResult(ScanResultActivity.this, 5, contactInfo, 3001);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ContactResources.MenuRes.sdk_contact_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == ContactResources.IdRes.menu_save) {
            // An empty batch has nothing to save, so the screen just closes.
            if (resultList == null || resultList.size() == 0) {
                finish();
            } else {
                //统计失败数
                int failCount = 0;

                // 如果要保存的联系人中有的联系人检查信息不完整，则提示取消或确认，默认剔除这些联系人，保存其他的
                final List<ContactInfo> savedList = new ArrayList<ContactInfo>();
                if (resultList != null) {
                    for (ScanResponseModel scanResponseModel : resultList) {
                        // A card counts as failed if its code is not 0, or it has no contact info,
                        // no name info or an empty display name. For example, 3 cards where one
                        // has code 1 give failCount 1 and a savedList of 2, which leads to the
                        // confirmation dialog.
                        if (scanResponseModel.getCode() != 0
                                || scanResponseModel.getContactInfo() == null
                                || scanResponseModel.getContactInfo().getNameInfo() == null
                                || TextUtils.isEmpty(scanResponseModel.getContactInfo().getNameInfo().getDisplayName())) {
                            failCount++;
                        } else {
                            //设置所属客户，客服id
                            UserInfo userInfo = new UserInfo();
                            // Each saved contact is stamped with the current account id before it
                            // is queued.
                            userInfo.setUserId(""+Account.getCurrentAccountId());
                            scanResponseModel.getContactInfo().setUserInfo(userInfo);

                            savedList.add(scanResponseModel.getContactInfo());
                        }
                    }
                }

                if (failCount > 0) {
                    // Any dialog already on screen is closed before the confirmation is shown.
                    dismissDialog();
                    showAlertDialog(null, "只保存识别成功的名片", "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            //识别成功数
                            int successCount = 0;
                            // This count checks only the code, not the name rules above. When
                            // every card has a nonzero code, nothing is sent and the screen
                            // closes.
                            for (int i = 0; i < resultList.size(); i++) {
                                if (resultList.get(i).getCode() == 0) {
                                    successCount++;
                                }
                            }

                            if (successCount == 0) {//识别失败地话就不做任何操作了，只管关闭就行了
                                finish();
                            } else {
                                // savedList holds only the entries that passed the filter, and the
                                // listener captures it as a final local.
                                ContactAsyncApi.saveContactsAsync(ScanResultActivity.this, savedList, saveCallback);
                            }
                        }
                    });
                } else {
                    ContactAsyncApi.saveContactsAsync(ScanResultActivity.this, savedList, saveCallback);
                }
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Shared by both save paths. Each branch first checks isFinishing so that no toast or
     * broadcast follows a screen that is already closing.
     */
    Callback.CommonCallback<Boolean> saveCallback = new Callback.CommonCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
            if(isFinishing()){
                return;
            }
            // Only a true result closes the screen. A false result leaves the list in place so the
            // user can try saving again.
            if(result){
                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                // These two action names are broadcast through BroadcastUtils before this screen
                // finishes.
                BroadcastUtils.sendBroadcast(getApplicationContext(), "ACTION_FINISH_ACTIVITY");
                BroadcastUtils.sendBroadcast(getApplicationContext(), "ACTION_REFRESH_CONTACT_LIST");
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The stack trace is printed even when the screen is finishing. Only the toast is
            // skipped.
            ex.printStackTrace();
            if(isFinishing()){
                return;
            }
            Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001) {//编辑客户信息
            if (resultCode == RESULT_OK) {
                // On success the editor returns the edited contact under "contactInfo", and it
                // replaces the data of the tapped row.
                ContactInfo contactInfo = (ContactInfo) data.getSerializableExtra("contactInfo");
                if (contactInfo != null) {
                    ScanResponseModel scanResponseModel = resultList.get(selectedPosition);
                    scanResponseModel.setContactInfo(contactInfo);
                    // Marking the row as a success code lets the save filter accept it, provided
                    // it has a display name.
                    scanResponseModel.setCode(0);//设置为识别成功
                    resultAdapter.notifyDataSetChanged();
                }
            } else if(resultCode == 1001){
                // Result 1001 starts a rescan of the same card. The row index goes in extras, and
                // the rescan result comes back under request 3003.
                Bundle extras = new Bundle();
                extras.putInt("position", selectedPosition);
                CardScanActivity.startForResult(this, 3, extras, 3003);
            } else if(resultCode == 1002){//删除
                // selectedPosition is an int, so remove(int) deletes by index rather than by
                // value.
                resultList.remove(selectedPosition);
                resultAdapter.notifyDataSetChanged();
            }
        } else if(requestCode == 3002){//编辑有误名片信息
            if (resultCode == RESULT_OK) {
                ScanResponseModel scanResponseModel = (ScanResponseModel) data.getSerializableExtra("scanResponseModel");
                // In these branches the row index comes from the result intent rather than
                // selectedPosition, and defaults to 0 when absent.
                int selectPosition = data.getIntExtra("position", 0);
                if (scanResponseModel != null) {
                    resultList.set(selectPosition, scanResponseModel);
                    resultAdapter.notifyDataSetChanged();
                }
            } else if(resultCode == 1002){//删除
                int selectPosition = data.getIntExtra("position", 0);
                resultList.remove(selectPosition);
                resultAdapter.notifyDataSetChanged();
            }
        } else if(requestCode == 3003){//重新识别编辑名片信息
            if (resultCode == RESULT_OK) {
                ScanResponseModel scanResponseModel = (ScanResponseModel) data.getSerializableExtra("scanResponseModel");
                int selectPosition = data.getIntExtra("position", 0);
                if (scanResponseModel != null) {
                    resultList.set(selectPosition, scanResponseModel);
                    resultAdapter.notifyDataSetChanged();
                }
            } else if(resultCode == 1002){//删除
                int selectPosition = data.getIntExtra("position", 0);
                resultList.remove(selectPosition);
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (resultList != null) {
            // Copying into an ArrayList makes the saved value Serializable whatever List type
            // resultList happens to be.
            outState.putSerializable("resultList", new ArrayList<ScanResponseModel>(resultList));
        }
        outState.putInt("selectedPosition", selectedPosition);
    }

    @Override
    public void onBackPressed() {
        // The dialog field comes from the base class. A back press first closes any open dialog.
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        } else {
            // With results still pending, leaving needs confirmation because unsaved scans would
            // be lost.
            if (resultList != null && resultList.size() > 0) {
				showAlertDialog(null, "放弃保存全部扫描结果", "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        }
    }
}
