/*
 * WeChat returns to this activity. onCreate passes its launch intent to the shared API, which
 * calls onResp. onResp turns the result code into a toast and then finishes the activity. Requests
 * from WeChat, handled in onReq, are ignored.
 */
package com.zallarix.iminc.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		WXApiManager.getInstance(this).getApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger2.info("recommendAppToFriend", "WXEntryActivity, resq=" + resp.errCode + ", errStr= " + resp.errStr);
		
		// OK, user cancel and auth denied each map to their own string; any other code shows the
		// unknown message.
		int resStr;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			resStr = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			resStr = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			resStr = R.string.errcode_deny;
			break;
		default:
			resStr = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, resStr, Toast.LENGTH_LONG).show();
		
		// The activity closes right after showing the result, so it exists only to receive the
		// response; the toast stays on screen after finish.
		finish();
	}
}
