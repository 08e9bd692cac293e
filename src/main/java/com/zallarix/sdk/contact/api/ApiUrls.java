package com.zallarix.sdk.contact.api;

import com.zallarix.sdk.contact.ContactSDK;

public class ApiUrls {

	private static int serverType = 1;

	public static void setServerType(int type){
		serverType = type;
	}

	public static String getIfaceUrl() {
		return getBaseUrl() + "/func/iface.aspx";
	}

	public static String getRecognitionUrl() {
		return getBaseUrl() + "/func/iface.aspx";
	}

	private static String getBaseUrl() {
		String baseUrl = "";
		int sdkServerType = ContactSDK.getInstance().getAppType();
		switch (sdkServerType) {
			case 2:
				baseUrl = "http://203.0.113.10:20156";
				break;
			case 3:
				baseUrl = "http://10.17.64.84:20156";
				break;
			default:
				baseUrl = "http://contacts.example";
				break;
		}

		return baseUrl;
	}
}
