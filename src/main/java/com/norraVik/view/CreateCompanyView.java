/*
 * Lets the user create a company from a typed name. A text watcher keeps the clear icon and the
 * confirm button in step with the field. The confirm click checks the name, the network state and
 * any pending request, then sends an EnterpriseInfoRequest with sub-command 5 behind a loading
 * dialog that times out after 5 seconds. The message 41 listener handles the sub-command 5 reply:
 * it either stores the new company's name, code and level, selects it and opens the enterprise
 * main page, or shows the failure reason. pendingRequestId is the state shared by the click, the
 * timeout and the reply.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CreateCompanyActivity;
import com.norraVik.activity.PersonalIndexActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsFunctionHandler;

public class CreateCompanyView extends BaseView {
    private final static String TAG = CreateCompanyView.class.getSimpleName();

    private EditText nameInput = null;
    private ImageView clearButton = null;
    private Button confirmButton = null;
    private LoadingDialog progressDialog = null;
    private TextWatcher nameWatcher;
    /**
     * Zero means no request is in flight; sending stores the elapsed-seconds value, and both the
     * reply and the loading timeout set it back to 0.
     */
    private int pendingRequestId = 0;

    public CreateCompanyView() {
        setLayoutResId(R.layout.act_create_company);
    }

    public static CreateCompanyView newInstance(BaseActivity activity) {
        CreateCompanyView instance = new CreateCompanyView();
        instance.attachActivity(activity);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup uselessContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, uselessContainer, savedInstanceState);

        nameInput = (EditText) rootView.findViewById(R.id.et_company_name);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_del);
        confirmButton = (Button) rootView.findViewById(R.id.btn_operation);

        bindListeners();
        return rootView;
    }

    private void bindListeners() {

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; an empty field hides the clear icon and disables
                // confirm, while any text, spaces included, shows and enables them.
                boolean enable = !TextUtils.isEmpty(nameInput.getText());
                clearButton.setVisibility(enable ? View.VISIBLE : View.GONE);
                confirmButton.setEnabled(enable);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        nameInput.addTextChangedListener(nameWatcher);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enterpriseName = nameInput.getText().toString();
                // The checks run in order: an all-blank name, then a network state other than 3,
                // then a pending request; only when all pass is the request sent. Example: a name
                // of two spaces enables the button but gets the all-blank toast here.
                if (enterpriseName.trim().length() == 0) {
                    activity.showToastRes(R.string.company_name_cannot_with_all_blank);
                } else if (activity.getMainApp().getNetworkState().getState() != 3) {
                    activity.showToastRes(R.string.net_error_please_check);
                } else {
                    if (pendingRequestId != 0) {
                        activity.showToastRes(R.string.company_is_creating);
                    } else {
                        showProgress(true);
                        activity.closeSoftInput(nameInput);
                        // The mark is set before sending, so a second tap during the wait gets the
                        // creating toast instead of sending another request.
                        pendingRequestId = TimeUtil.getElapsedSeconds();
                        EnterpriseInfoRequest request = EnterpriseInfoRequest.ofSubCmd(5);
                        request.setName(enterpriseName);
                        activity.sendMessage(request);
                    }
                }
            }
        });
    }

    private void showProgress(boolean show) {
        if (show) {
            // The dialog is built once and reused, and show is skipped while it is already
            // showing.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(activity);
            }
            if (!progressDialog.isShowing()) {
                progressDialog
                        .show(activity.getStringRes(R.string.company_is_creating_wait), 5 * 1000, null, new LoadingDialog.LoadingDialogCallback() {
                            @Override
                            public boolean onTimeout() {
                                activity.showToastRes(R.string.timeout_creating_company);
                                pendingRequestId = 0;
                                return true;
                            }
                        });
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    protected void registerMessageHandler() {
        registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseInfoRequest request = EnterpriseInfoRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    case 5: {
                        // Every sub-command 5 reply hides the dialog and clears the pending mark,
                        // whether it succeeded or not and even after the timeout.
                        showProgress(false);
                        pendingRequestId = 0;
                        boolean isSuccess = request.isBoolSlot17();
                        String failReason = request.getRetString();

                        int enterpriseId = request.getIntSlot1();
                        String enterpriseName = request.getName();
                        String enterpriseNo = request.getStringSlot4();
                        int globalFlag = request.getIntSlot13();
                        request.getIntSlot14();
                        request.getIntSlot12();

                        if (isSuccess) {
                            HistoryLoginUser loginUser = activity.getMainApp().getHistoryUserData();
                            if (null != loginUser) {
                                Logger2.debug("personalAccount", "CreateCompanyView(onBackGroundMsg): Create");
                                loginUser.setPersonalIndex(false);
                            }

                            UserViewData user = activity.getMainApp().getEnterpriseData();
                            if (user != null) {
                                // getOrCreateDayItem(enterpriseId) gives the entry for the new id,
                                // whose detail receives the returned name, code and flag; this is
                                // skipped when there is no enterprise data.
                                AttendanceGroupData newGroup =
                                        user.getOrCreateDayItem(enterpriseId).getDetail();
                                newGroup.setName(enterpriseName);
                                newGroup.setCode(enterpriseNo);
                                newGroup.setLevel(globalFlag);
                            }
                            // The new id is selected before the enterprise main page is opened.
                            activity.getMainApp().setSelectedEnterpriseId("type_main_view_app", enterpriseId);
                            activity.showToastRes(R.string.success_to_create_company);
                            ActivitySwitcher.openEnterpriseMain(activity);
                            // The handler added here returns true only for the class names of
                            // PersonalIndexActivity and CreateCompanyActivity.
                            activity.addNavigationItem(new JsFunctionHandler(){
                                @Override
                                public boolean handle(String className) {
                                    return PersonalIndexActivity.class.getName().equals(className) || CreateCompanyActivity.class.getName().equals(className);
                                }
                            });
                        } else {
                            // An empty returned reason falls back to the generic failure string.
                            if (TextUtils.isEmpty(failReason)) {
                                failReason = activity.getStringRes(R.string.fail_to_create_company);
                            }
                            activity.showToast(failReason);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }


}
