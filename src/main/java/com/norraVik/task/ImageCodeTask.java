/*
 * Fetches an image verification code over HTTP and hands it to the login process. reset does a GET
 * on the image verify URL with this device's unique ID and keeps the response body. onFinish wraps
 * a non-empty body in a login command of type 30, posts it to the service and then clears it.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.EmulatorDetector;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.task.taskMgr.BaseTask;

public class ImageCodeTask extends BaseTask {

    private CoService service;
    private String imageCode;

    public ImageCodeTask(CoService service) {
        super("getResultForGetImageCode");
        this.service = null;
        this.imageCode = null;

        this.service = service;
    }

    @Override
    public void reset() {
        Logger2.wtf("debugTest", "XTP CCGetImageCodeTask(onHandle) : CCMacro.getSelectedRegisterUrl() " + ServerUrls.getYunBaseUrl());
        // The 1000 ms timeout keeps the request short, and passing cancelFlag lets a task cancel
        // stop the request.
        NetConfig config = NetConfig.Builder.create().setTimeout(1000).setTaskController(this.cancelFlag).build();
        this.imageCode = CcHttp.httpGet(ServerUrls.getImageVerifyUrl() + "?device=" + EmulatorDetector.getDeviceUniqueId(this.service), config);
    }

    @Override
    public void onFinish(Context context) {
        // A null or empty body means nothing is posted, so the login side gets no image code for
        // this attempt.
        if (TextUtils.isEmpty(this.imageCode)) {
            Logger2.info("XTP GetImageCodeTask ImageCode is null");
            return;
        }
        LoginCmd cmd = LoginCmd.create(30);
        cmd.setImageCodeHttpResult(this.imageCode);
        this.service.postProcessMessage(cmd);
        // Clearing the code means a repeated onFinish takes the empty branch instead of posting
        // the same code twice.
        this.imageCode = null;
    }
}
