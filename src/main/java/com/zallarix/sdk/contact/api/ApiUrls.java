package com.zallarix.sdk.contact.api;

import com.zallarix.sdk.contact.ContactSDK;

public class ApiUrls {

	private static int serverType = 1;

	/**
	 * The card server the host app points the SDK at (its own server setting); empty: the one of
	 * the app type.
	 */
	private static String customServerUrl = "";

	public static void setServerType(int type){
		serverType = type;
	}

	public static void setCustomServerUrl(String url) {
		customServerUrl = url == null ? "" : url.replaceAll("/+$", "");
	}

	public static String getIfaceUrl() {
		return getBaseUrl() + "/func/iface.aspx";
	}

	public static String getRecognitionUrl() {
		return getBaseUrl() + "/func/iface.aspx";
	}

	private static String getBaseUrl() {
		String baseUrl = "";
		if (!customServerUrl.isEmpty()) {
			return customServerUrl;
		}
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
