/*
 * Requests an SMS login verification code for one account and passes the server's reply to login
 * processing. reset tries the base server up to twice, then each fallback check server in turn. It
 * stops at the first non-empty reply or when the task is cancelled. If every attempt is empty, it
 * puts in a JSON object whose message is the localized retry prompt. onFinish wraps the text in a
 * LoginCmd of type 23, posts it, then clears both fields.
 */
package com.norraVik.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.task.taskMgr.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeTask extends BaseTask{
	private CoService m_coService = null;

	private String m_account = null;
	private String m_resultStr = null;



	public GetVerifyCodeTask(CoService coService, String account){
		super("getVerifyCode"+account);
		m_coService = coService;
		m_account = account;
		Logger2.trace("debugTest","CCGetVerifyCodeTask, "+m_account);
	}

	@Override
	public void reset() {
	    // One config serves every attempt below: a 15000 timeout and the task's cancelFlag as
	    // controller, so cancelling can also stop a request in progress.
	    final NetConfig config = NetConfig.Builder.create().setTimeout(15000).setTaskController(cancelFlag).build();
		// 发送请求获取短信验证码
        for(int i = 0; !isCancelled() && i < 2; i++) {
            // Uri.encode escapes the account so characters such as & or + cannot split or change
            // the query.
            String url =  ServerUrls.getYunBaseUrl() + "api/function.html?" +
                    "passport=YOUR_CHECK_SERVER_PASSPORT" +
                    "&act=" + "Sms_Auth_Login" +
                    "&acct=" + Uri.encode(m_account) +
                    "&version=2";
            Logger2.trace("debugTest", "CCGetVerifyCodeTask, onHandle, " + "get before, " + url);
            m_resultStr = CcHttp.httpGet(url, config);
            Logger2.trace("debugTest", "CCGetVerifyCodeTask, onHandle, " + "get after, result, " + m_resultStr);
            if(!TextUtils.isEmpty(m_resultStr)) {
                break;
            }
        }

        // The fallback requests send the same act and account but leave out version=2.
        if(TextUtils.isEmpty(m_resultStr)) {
            String[] checkServerUrls = new String[]{
                    "http://203.0.113.1:8096/",
                    "http://203.0.113.2:8096/",
            };
            for(int i = 0; i < checkServerUrls.length && !isCancelled(); i++){
                String url = checkServerUrls[i] + "api/function.html?" +
                        "passport=YOUR_CHECK_SERVER_PASSPORT" +
                        "&act=" + "Sms_Auth_Login" +
                        "&acct=" + Uri.encode(m_account);
                m_resultStr =CcHttp.httpGet(url, config);

                Logger2.trace("debugTest", "CCGetVerifyCodeTask, onHandle, " + "get IP, result, " + m_resultStr);

                if(!TextUtils.isEmpty(m_resultStr)) {
                    break;
                }
            }
        }
		// 如果未能成功获得验证码, 提示用户重试
		if(TextUtils.isEmpty(m_resultStr))
		{
		    try {
		        JSONObject json = new JSONObject();
		        // Because of this prompt, m_resultStr is empty afterwards only if building the
		        // JSON throws, so a failed request still reaches onFinish and is posted as a
		        // LoginCmd carrying the retry message.
		        json.put("message", m_coService.getString(R.string.get_fail_and_retry));
		        m_resultStr = json.toString();
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		}
	}

	@Override
	public void onFinish(Context ctx){
		Logger2.verbose("testMessageChecking, CCGetVerifyCodeTask, onTaskFinishNotify, m_resultStr= " + m_resultStr);
		if (!TextUtils.isEmpty(m_resultStr))
		{
			LoginCmd cmd = LoginCmd.create(23);
			cmd.setPhone(m_account);
			cmd.setVerifyCodeText(m_resultStr);
			m_coService.postProcessMessage(cmd);		
		}
		
		m_account = null;
		m_resultStr = null;
	}
	
}
