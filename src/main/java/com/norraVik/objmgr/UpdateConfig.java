/*
 * Fetches an update descriptor XML over HTTP and exposes values parsed from it. load builds an
 * instance and runs refresh synchronously: buildConfigUrls appends the descriptor path to each
 * base URL, and parseConfig tries them in order, keeps the first response and reads version,
 * package name, checksum, server lists and download mirrors with a pull parser. The device-check
 * text from the XML is passed to CoService as a side effect. If no URL answers, every field of a
 * freshly loaded instance stays null and getDownloadUrls returns null.
 */
package com.norraVik.objmgr;

import android.text.TextUtils;
import android.util.Xml;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateConfig {
    /**
     * Base URLs tried in this order; the first one that returns a body wins.
     */
    private static final String[] SERVER_URLS = new String[]{
            "http://update.example",
            "http://203.0.113.1",
            "http://203.0.113.2",
            "http://203.0.113.3",
            "http://203.0.113.4",
    };
    /**
     * Appended to every base URL, the built-in ones and the custom one alike.
     */
    private static final String VERSION_FILE_PATH = "/update/android/config/Update.xml";

    private String serverBaseUrl = null;
    private String versionName = null;
    private String testVersion = null;
    private String apkName = null;
    private String description = null;
    private String md5 = null;
    private String serverAddress = null;
    private ArrayList<String> serverList = null;
    private ArrayList<String> nsServerList = null;
    private ArrayList<String> webdiskServerList = null;
    private ArrayList<String> downloadList = null;

    private UpdateConfig() {
    }

    public static UpdateConfig load() {
        UpdateConfig config = new UpdateConfig();
        // The HTTP requests run on the calling thread, so load blocks until a server answers or
        // every URL has failed.
        config.refresh();
        return config;
    }

    private void refresh() {
        parseConfig(buildConfigUrls());
    }

    private String[] buildConfigUrls() {
        // 5 为自定义服务器地址
        final String[] urls = DebugSettings.loginServer == 5 ? new String[]{DebugSettings.customServerUrl}
                : Arrays.copyOf(SERVER_URLS, SERVER_URLS.length);
        // Only the copy made by Arrays.copyOf is modified, so SERVER_URLS keeps its bare bases
        // across repeated loads; each entry becomes base + VERSION_FILE_PATH.
        for (int i = 0; i < urls.length; i++) {
            urls[i] += VERSION_FILE_PATH;
        }
        return urls;
    }

    private void parseConfig(String[] urls) {
        if (urls == null) {
            Logger2.error("无法初始化UpdateXML");
            return;
        }

        serverBaseUrl = null;
        NetConfig netConfig = NetConfig.Builder.create().setTimeout(5000).build();
        String xmlString = null;
        for (String url : urls) {
            xmlString = CcHttp.httpGet(url, netConfig);
            if (xmlString != null) {
                // Holds the full descriptor URL that answered, not just its base.
                serverBaseUrl = url;
                break;
            }
        }
        if (xmlString == null) {
            Logger2.error("无法初始化UpdateXML");
            return;
        }

        // The lists are created only after a successful fetch, which is why they remain null when
        // every URL fails.
        serverList = new ArrayList<>();
        nsServerList = new ArrayList<>();
        webdiskServerList = new ArrayList<>();
        downloadList = new ArrayList<>();


        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), "UTF-8");

            String devicecheckstring = null;

            // Only START_TAG events are handled; nextText consumes the element's text, so the loop
            // resumes after its end tag.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {

                if (eventType == XmlPullParser.START_TAG) {
                    if ("versionname".equals(parser.getName())) {
                        versionName = parser.nextText();
                    } else if ("testversion".equals(parser.getName())) {
                        testVersion = parser.nextText();
                    } else if ("apk".equals(parser.getName())) {
                        apkName = parser.nextText();
                    } else if ("description".equals(parser.getName())) {
                        description = parser.nextText();
                    } else if ("serverAddress".equals(parser.getName())) {
                        serverAddress = parser.nextText();
                    } else if ("serverList".equals(parser.getName())) {
                        String string = parser.nextText();
                        // Lines shorter than 8 characters are skipped; from the rest the text
                        // after "TCP:" is kept, so "TCP:host:1234" becomes "host:1234".
                        String[] strings = string.split("\n");

                        serverList.clear();
                        for (String tempServer : strings) {
                            if (tempServer.length() >= 8) {
                                int idx = tempServer.indexOf("TCP:");
                                String serverAddr = tempServer.substring(idx + "TCP:".length());
                                serverList.add(serverAddr);
                            }
                        }
                    } else if ("nsServerList".equals(parser.getName())) {
                        String tempServerList = parser.nextText();
                        String[] servers = tempServerList.split("\n");
                        nsServerList.clear();

                        // Unlike serverList, these lines are kept whole with no prefix stripped,
                        // still dropping any under 8 characters.
                        for (String temp : servers) {
                            if (temp.length() >= 8) {
                                nsServerList.add(temp);
                            }
                        }
                    } else if ("webdiskServerList".equals(parser.getName())) {
                        String tempServerList = parser.nextText();
                        String[] servers = tempServerList.split("\n");
                        webdiskServerList.clear();
                        for (String temp : servers) {
                            if (temp.length() >= 8) {
                                webdiskServerList.add(temp);
                            }
                        }
                    } else if ("md5".equals(parser.getName())) {
                        md5 = parser.nextText();
                    } else if ("downloadlist".equals(parser.getName())) {
                        String t_string = parser.nextText();
                        // The bar is escaped because split takes a regex, and a bare "|" would
                        // match the empty string and split between every character.
                        String[] strings = t_string == null ? null : t_string.split("\\|");
                        downloadList.clear();
                        if (strings != null) {
                            Collections.addAll(downloadList, strings);
                        }
                    } else if ("deviceCheckFunction".equals(parser.getName())) {
                        devicecheckstring = parser.nextText();
                    }
                }
            }

            // Reached only when parsing finishes without an exception; passes null when the XML
            // has no deviceCheckFunction element.
            CoService.getInstance().saveDeviceCheckStr(devicecheckstring);
        } catch (XmlPullParserException | IOException e) {
            // Fields parsed before the failure keep their values; the others keep whatever they
            // held before.
            e.printStackTrace();
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }

    public List<String> getDownloadUrls() {
        // Returns null rather than an empty list when there are no mirrors or no package name to
        // append.
        if (downloadList == null || downloadList.size() == 0 || TextUtils.isEmpty(apkName)) {
            return null;
        } else {
            List<String> results = new LinkedList<>();
            for (String item : downloadList) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                if (!item.startsWith("http")) {
                    item = "http://" + item;
                }
                results.add(item + apkName);
            }
            return results;
        }
    }
}
