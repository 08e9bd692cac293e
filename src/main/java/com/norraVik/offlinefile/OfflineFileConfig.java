/*
 * Parses the server's offline-file configuration JSON into fields that the login and upload code
 * reads, and tells registered listeners when a new configuration has been applied. setData is the
 * only writer. It unwraps the nested configuration string and passes it to ConfigStore, then
 * copies limits and names and hands the encryption key to WpEncryptUtil. It also builds the upload
 * host list and resolves the two system directory ids by matching names against the SysDirs array.
 * Listeners added with addListener are called one by one on the caller's thread, after every field
 * is set.
 */
package com.norraVik.offlinefile;

import android.text.TextUtils;

import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.webdisk.config.ConfigStore;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineFileConfig {
    public interface ConfigListener {
        void onConfigLoaded(OfflineFileConfig config);
    }

    /**
     * Listeners keyed by name; each one is called at the end of every setData that manages to
     * parse the configuration.
     */
    private HashList<String, ConfigListener> listeners = null;

    private long capacity = 0;

    //离线文件
    private String offDirName = null;
    //电脑端
    private String pcDirName = null;

    //离线文件
    private int offDirId = 9999;

    //电脑端
    private int pcDirId = 10001;

    //根目录id=0
    private int pdlRootDirId = 0;

    private String shareUrl = null;
    private long singleNumber = 0;
    private String previewSet = null;
    private int totalNumber = 0;
    private String videoSize = null;
    private String key = null;
    private List<String> netUrls = null;

    /**
     * These stay 0 until setData runs, and OfflineFileMgr.uploadFile skips its size check when a
     * limit is 0.
     */
    private long fileSizeLimit = 0;
    private long singleFileSizeLimit = 0;


    public OfflineFileConfig() {
        this.listeners = new HashList<>();
    }

    public void addListener(String name, ConfigListener listener) {
        this.listeners.append(name, listener);
    }

    public void setData(JSONObject json) {
        JSONObject configuration;
        try {
            // The configuration arrives as a JSON string inside the outer object. If it is
            // missing, optString yields an empty string and parsing throws, so the method returns
            // without changing any field or calling listeners.
            configuration = new JSONObject(json.optString("configuration"));
        } catch (Exception e) {
            return;
        }
        Logger2.trace("测试", "OfflineFileConfiguration, setData, json=" + configuration);
        ConfigStore.save(configuration.toString());

        this.capacity = configuration.optLong("capacitylimit");
        this.offDirName = configuration.optString("offlinedirname");
        this.pcDirName = configuration.optString("pcdirname");
        this.shareUrl = configuration.optString("shareurl");
        this.singleNumber = configuration.optInt("singlenumber");
        this.previewSet = configuration.optString("suffix");
        this.totalNumber = configuration.optInt("totalnumber");
        this.videoSize = configuration.optString("videosize");
        // A missing limit becomes Long.MAX_VALUE, which no upload size can exceed.
        this.fileSizeLimit = configuration.optLong("filesizelimit",Long.MAX_VALUE);
        this.singleFileSizeLimit = configuration.optLong("singlefilesizelimit",Long.MAX_VALUE);
        // key, encryptKey and PDLRootDirId are read from the outer object, not from the nested
        // configuration.
        this.key = json.optString("key");

        WpEncryptUtil.setKey(json.optString("encryptKey"));

        pdlRootDirId =  json.optInt("PDLRootDirId");

        //获取上传服务器列表
        parseNetUrls(configuration.optString("nettype"));

        // Each SysDirs entry whose SysDirName equals the configured offline or PC directory name
        // supplies that directory's id. An entry without SysDirId gets the matching default (9999
        // or 10001), and when several entries match, the last one wins. If SysDirs is absent, ids
        // from an earlier call stay.
        JSONArray sysDirs = configuration.optJSONArray("SysDirs");
        if (sysDirs != null) {
            for (int i = 0; i < sysDirs.length(); ++i) {
                JSONObject dirObj = sysDirs.optJSONObject(i);
                if (dirObj == null) {
                    continue;
                }
                String sysDirName = dirObj.optString("SysDirName");
                int sysDirId = dirObj.optInt("SysDirId", -1);
                if (!TextUtils.isEmpty(offDirName)) {
                    if (offDirName.equals(sysDirName)) {
                        if (sysDirId == -1) {
                            sysDirId = 9999;
                        }
                        this.offDirId = sysDirId;
                        // Stops an entry that matched the offline name from also being taken as
                        // the PC directory.
                        continue;
                    }
                }

                if (!TextUtils.isEmpty(pcDirName)) {
                    if (pcDirName.equals(sysDirName)) {
                        if (sysDirId == -1) {
                            sysDirId = 10001;
                        }
                        this.pcDirId = sysDirId;
                    }
                }
            }
        }
        int listenerNum = this.listeners.size();
        for (int i = 0; i < listenerNum; ++i) {
            this.listeners.getAt(i).onConfigLoaded(this);
        }
    }

    /**
     * Takes the text after the first comma, splits it on semicolons and appends /API to each
     * trimmed host. For example "x, h1; h2;" gives [h1/API, h2/API], and empty pieces are skipped.
     * The list is reset first and stays null when the text is empty, has no comma or holds no
     * non-empty host.
     */
    private void parseNetUrls(String nettype) {
        String text = nettype;

        this.netUrls = null;
        if (TextUtils.isEmpty(text)) {
            return;
        } else {
            int index = text.indexOf(",");
            if (index < 0) {
                return;
            }

            text = text.substring(index + 1).trim();

            String[] parts = text.split(";");
            for (String host : parts) {
                host = host.trim();

                if (host.length() == 0) {
                    continue;
                }

                if (this.netUrls == null) {
                    this.netUrls = new LinkedList<>();
                }

                this.netUrls.add(host + "/API");
            }
        }
    }

    public int getOffDirId() {
        return this.offDirId;
    }

    public int getPcDirId() {
        return this.pcDirId;
    }

    public int getRootDirId() {
        return this.pdlRootDirId;
    }

    /**
     * May be null; see parseNetUrls.
     */
    public List<String> getNetUrls() {
        return this.netUrls;
    }

    public long getFileSizeLimit() {
        return fileSizeLimit;
    }

    public long getSingleFileSizeLimit() {
        return singleFileSizeLimit;
    }

    @Override
    public String toString() {
        return " [capacity=" + capacity + ", offDirName=" + offDirName + ", pcDirName=" + pcDirName
                + ", shareUrlPrefix=" + shareUrl + ", singleNumber=" + singleNumber + ", previewSet=" + previewSet + ", totalNumber="
                + totalNumber + ", videoSize=" + videoSize + ", netUrls=" + StringUtils.listToString(this.netUrls) + ", key=" + key + " ]";
    }
}
