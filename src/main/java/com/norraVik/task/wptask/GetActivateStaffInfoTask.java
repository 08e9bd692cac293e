/*
 * Fetches staff-activation details over HTTP and reports them to the activity side. execute runs
 * the request with the SHORT timeout and stores the raw response in resultStr. onTaskFinishNotify
 * then parses that response into an ActivateStaffPM with command 22 and sends it through
 * CoService, so execute must finish first.
 */
package com.norraVik.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.config.ZallaRixYunConfig.TimeOut;
import com.norraVik.net.HttpConfig;
import com.norraVik.processPM.ActivateStaffPM;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActivateStaffInfoTask extends com.norraVik.task.taskMgr.BaseTask
{
	private String activateCode;
	private String resultStr = null;

	@Retention(RetentionPolicy.SOURCE)
	public @interface RESULT
	{
		byte OK = 0;
		byte CAN_NOT_CONNECT_SERVER = 1;
		byte NOTIFY_TIME_OUT = 2;
	}

	public GetActivateStaffInfoTask(String p_activateCode)
	{
		super("CCGetActivateStaffInfoTask");
		activateCode = p_activateCode;
	}

	@Override
	public void execute()
	{
		HttpConfig config = HttpConfig.Builder.create().setTimeout(TimeOut.SHORT).build();
		resultStr = com.norraVik.net.NetRequest.request(activateCode, config);
		Logger2.info("mirror_zh", "CCGetActivateStaffInfoTask:onHandle:29:resultStr=" + resultStr);
	}

	@Override
	public void onTaskFinishNotify(Context p_context)
	{
		ActivateStaffPM pmBundle = ActivateStaffPM.create(22);
		pmBundle.setActivateCode(activateCode);
		// TextUtils.isEmpty treats null and "" alike, so a failed request, an empty body or a task
		// whose execute never ran all map to CAN_NOT_CONNECT_SERVER.
		if (TextUtils.isEmpty(resultStr) == true)
		{
			Logger2.error("mirror_zh", "CCGetActivateStaffInfoTask:onTaskFinishNotify:43:resultStr = null!");
			pmBundle.setResult(RESULT.CAN_NOT_CONNECT_SERVER);
		}
		else
		{
			try
			{
				JSONObject json = new JSONObject(resultStr);
				// optInt returns 0 for a missing or non-numeric key, so a body such as {} counts
				// as OK; any nonzero code, for example 3, is reported as NOTIFY_TIME_OUT.
				int result = json.optInt("result");
				if (result == 0)
				{
					pmBundle.setResult(RESULT.OK);
					String companyName = json.optString("companyName");
					String telephoneNO = json.optString("sendName");
					pmBundle.setCompanyName(companyName, 0);
					pmBundle.setSendName(telephoneNO, 0);

					JSONArray cellPhoneArr = json.optJSONArray("cellphone");
					// A missing cellphone array gives a count of 0 and no setCellphone calls;
					// otherwise each entry is stored at its own array index.
					int len = cellPhoneArr == null ? 0 : cellPhoneArr.length();
					pmBundle.setPhoneCount(len);
					for (int i = 0; i < len; i++)
					{
						String phone = cellPhoneArr.optString(i);
						pmBundle.setCellphone(phone, i);
					}
				}
				else
					pmBundle.setResult(RESULT.NOTIFY_TIME_OUT);
			}
			catch (JSONException e)
			{
				Logger2.debug("mirror_zh", "CCGetActivateStaffInfoTask:onTaskFinishNotify:51:");
				e.printStackTrace();
			}
		}
		// The message is sent on every path, including after a JSONException.
		CoService.getInstance().sendMessageToActivity(pmBundle);
	}
}
