/*
 * Holds one remembered login account: its password or digest, head image references and login
 * flags. It persists the account as a history.bin file through EncryptedJsonStore. save writes
 * every field under fixed keys and records the full file path. load reverses this, fills defaults
 * for keys absent from the file, and returns null when the file is missing or reads back empty.
 * resolvePaths picks the target directories from FileManager, loadHead draws the avatar into an
 * ImageView, and isSettingsReady reads the auto-login preference for the account's digitId.
 */
package com.norraVik.objmgr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.EncryptedJsonStore;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.prefs.CcSettingPrefs;

import java.io.File;

public class HistoryLoginUser {

    private String name = "";
    private String password = "";
    private boolean dynaPass = false;
    private String headFile = "";
    private String defaultHead = "";
    private String fullPathFileName = "";
    /**
     * Length of the password as it was given, taken before any hashing. maskedPassword only checks
     * whether it is zero.
     */
    private int passNum = 0;
    private boolean needBGLogin = true;
    private boolean needFGLogin = true;
    private String digitId = "";
    private String phoneNum = "";
    /**
     * Chooses the field getDisplayAccount shows: 1 uses name, 3 uses phoneNum.
     */
    private int recentLoginUseType = 0;
    private boolean rememberPassword = true;
    private boolean personalIndex = true;
    private boolean encryption = false;

    private String headFileUrl;

    public void setHeadFileUrl(String headFileUrl) {
        this.headFileUrl = headFileUrl;
    }

    private String hashKey;

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDigitId(String id) {
        this.digitId = id;
    }

    public String getDigitId() {
        return this.digitId;
    }

    public void setPhoneNum(String num) {
        this.phoneNum = num;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public String getDisplayAccount() {
        String mailName = null;
        switch (this.recentLoginUseType) {
            case 1:
                mailName = this.name;
                break;

            case 3:
                mailName = this.phoneNum;
                break;
        }

        // Any other type, or an empty name or phone for types 1 and 3, falls back to digitId. For
        // example, type 3 with phoneNum "" shows digitId.
        if (TextUtils.isEmpty(mailName)) {
            mailName = this.digitId;
        }

        return mailName;
    }

    public void setRecentLoginUseType(int type) {
        this.recentLoginUseType = type;
    }

    public int getRecentLoginUseType() {
        return this.recentLoginUseType;
    }

    /**
     * Removes at most one leading $, so "$$a" becomes "$a", and a string without one comes back
     * unchanged. A null argument throws at startsWith.
     */
    public static String stripLeadingDollar(String str) {
        if (str.startsWith("$")) {
            str = str.substring(1);
        }
        return str;
    }

    /**
     * Gives the same result as stripLeadingDollar: one leading $ is dropped.
     */
    public static String removeDollarPrefix(String str) {
        if (str.startsWith("$")) {
            str = str.substring(1);
        }
        return str;
    }

    /**
     * When plain is false, the stored value is the result of DigestUtil.md5String, while passNum
     * still counts the characters of the given text. A null password throws at length().
     */
    public void setPassword(String password, boolean plain, boolean isDynaPass) {
        this.passNum = password.length();
        this.password = plain ? password : DigestUtil.md5String(password);
        this.dynaPass = isDynaPass;
    }

    public boolean isDynaPass() {
        return this.dynaPass;
    }

    /**
     * Also clears the encryption flag, so a later save records encryption as false.
     */
    public void clearPassword() {
        this.passNum = 0;
        this.password = "";
        this.encryption=false;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Returns eight x characters whatever the recorded length, or an empty string when the length
     * is zero, so the real length never shows.
     */
    public String maskedPassword() {
        if (this.passNum == 0) {
            return "";
        }
        char[] ca = new char[8];
        for (int i = 0; i < ca.length; i++) {
            ca[i] = 'x';
        }
        return new String(ca);
    }

    public void setDefaultHead(String defaultHead) {
        this.defaultHead = defaultHead;
    }

    public void setHeadFile(String headFile) {
        this.headFile = headFile;
    }


    /**
     * A non-empty headFileUrl is loaded asynchronously and set in the callback. Otherwise
     * defaultHead is resolved at once. In both paths a null drawable shows R.drawable.logo_new.
     */
    public void loadHead(final BaseActivity baseActivity, final ImageView imageView) {
        HeadImageEngine imageEngine = MainApp.getInstance().getImageEngine();
        if (!TextUtils.isEmpty(headFileUrl)) {
            imageEngine.loadHeadAsync(baseActivity, headFileUrl, new HeadImageEngine.Callback2<Drawable>() {
                @Override
                public void onResult(Drawable drawable) {
                    if (null == drawable) {
                        imageView.setImageResource(R.drawable.logo_new);
                    } else {
                        imageView.setImageDrawable(drawable);
                    }
                }
            });
        } else {
            Drawable drawable = imageEngine.getHeadDrawable(defaultHead);
            if (null == drawable) {
                imageView.setImageResource(R.drawable.logo_new);
            } else {
                imageView.setImageDrawable(drawable);
            }
        }

    }

    public void setNeedBGLogin(boolean needBGLogin) {
        this.needBGLogin = needBGLogin;
    }

    public boolean isNeedBGLogin() {
        return this.needBGLogin;
    }

    public boolean isNeedFGLogin() {
        return this.needFGLogin;
    }

    public String getFullPathFileName() {
        return fullPathFileName;
    }


    public boolean isRememberPassword() {
        return this.rememberPassword;
    }

    public boolean getPersonalIndex() {
        return this.personalIndex;
    }

    public void setPersonalIndex(boolean index) {
        this.personalIndex = index;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public boolean isEncryption() {
        return this.encryption;
    }

    public boolean hasPassword() {
        return !TextUtils.isEmpty(this.password);
    }

    /**
     * path is joined to the file name directly, so it must end with a separator. fullPathFileName
     * is set before the puts so that the stored copy names this same file.
     */
    public void save(String path) {
        EncryptedJsonStore prefs = new EncryptedJsonStore(path, "history.bin");
		
		//fullpath file name
		this.fullPathFileName = path + "history.bin";
		prefs.putString("m_name", this.name);
		prefs.putString("m_pass", this.password);
		prefs.putString("m_passNum", String.valueOf(this.passNum));
		prefs.putBoolean("m_isDynaPass", this.dynaPass);
		prefs.putString("m_headFile", this.headFile);
		prefs.putString("m_defaultHead", this.defaultHead);
		prefs.putString("m_fullPathAndfileName", this.fullPathFileName);
		prefs.putBoolean("m_needBGLogin", this.needBGLogin);
		prefs.putBoolean("m_needFGLogin", this.needFGLogin);
		prefs.putString("m_digitID", this.digitId);
		prefs.putString("m_phoneNum", this.phoneNum);
		prefs.putString("m_recentLoginUseType", String.valueOf(this.recentLoginUseType));
		prefs.putBoolean("m_isRememberPassword", this.rememberPassword);
		prefs.putString("m_hashKey", this.hashKey);
		prefs.putString("m_headFileUrl", headFileUrl);

        Logger2.debug("personalAccount","HistoryLoginUserData(save): "+this.digitId+" , "+this.personalIndex + " , " + this.encryption);
        prefs.putBoolean("m_personalIndex", this.personalIndex);
        prefs.putBoolean("encryption", this.encryption);

        prefs.save();
    }
    
    /**
     * With flag set, the record is also written to the MISC directory. It is always written to the
     * per-user directory built from USER, digitId and the U_MISC value. Each save overwrites
     * fullPathFileName, so afterwards it names the per-user file.
     */
    public void resolvePaths(FileManager fm, boolean flag) {
    	if (flag) {
            save(fm.getPath("MISC"));
    	}
        save(fm.getPath("USER") + this.digitId + File.separator + fm.getValue("U_MISC"));
    }

    public static HistoryLoginUser load(String path) {
        HistoryLoginUser userData = null;
        // A missing file returns null after a debug log, and so does a store that reads back
        // empty.
        if (!FileManager.fileExists(path + "history.bin")) {
            Logger2.debug("read HistoryLoginUserData not exists. path: " + path + "history.bin");
        } else {
            userData = new HistoryLoginUser();
            EncryptedJsonStore prefs = new EncryptedJsonStore(path, "history.bin");
            if (prefs.isEmpty()) {
                userData = null;
                Logger2.debug("HistoryLoginUserData data error. path: " + path + "history.bin");
            } else {
                userData.name = prefs.getString("m_name");
                userData.password = prefs.getString("m_pass");
                // Integer.valueOf throws NumberFormatException when m_passNum is absent, so a
                // readable file needs this key.
                userData.passNum = Integer.valueOf(prefs.getString("m_passNum"));
                userData.headFile = prefs.getString("m_headFile");
                userData.defaultHead = prefs.getString("m_defaultHead");

                userData.fullPathFileName = prefs.getString("m_fullPathAndfileName");
                // Boolean.valueOf turns a missing value, or anything other than "true" ignoring
                // case, into false.
                userData.needBGLogin = Boolean.valueOf(prefs.getString("m_needBGLogin"));
                userData.digitId = prefs.getString("m_digitID");

                // Without m_digitID, the type is fixed at 1 and the stored type is not read. With
                // it, m_recentLoginUseType must parse as an int.
                if (userData.digitId == null) {
                    userData.digitId = "";
                    userData.recentLoginUseType = 1;
                } else {
                    userData.recentLoginUseType = Integer
                            .valueOf(prefs.getString("m_recentLoginUseType"));
                }

                userData.phoneNum = prefs.getString("m_phoneNum");
                if (TextUtils.isEmpty(userData.phoneNum)) {
                    userData.phoneNum = "";
                }

                String needFGLogin = prefs.getString("m_needFGLogin");
                // A file without m_needFGLogin copies the background flag.
                if (needFGLogin == null) {
                    userData.needFGLogin = userData.needBGLogin;
                } else {
                    userData.needFGLogin = Boolean.valueOf(needFGLogin);
                }

                String rememberPassword = prefs.getString("m_isRememberPassword");
                // Absent keys take the same defaults as a new object: rememberPassword and
                // personalIndex true, encryption false.
                if (rememberPassword == null) {
                    userData.rememberPassword = true;
                } else {
                    userData.rememberPassword = Boolean.valueOf(rememberPassword);
                }

                userData.dynaPass = Boolean.valueOf(prefs.getString("m_isDynaPass"));

                String personalIndex = prefs.getString("m_personalIndex");
                String encryption = prefs.getString("encryption");
                Logger2.debug("personalAccount","HistoryLoginUserData(read): "+userData.digitId+" , "+personalIndex+" , "+encryption);
                if (personalIndex == null) {
                    userData.personalIndex = true;
                } else {
                    userData.personalIndex = Boolean.valueOf(personalIndex);
                }

                if (encryption == null) {
                    userData.encryption = false;
                }else {
                    userData.encryption = Boolean.valueOf(encryption);
                }

                // hashKey and headFileUrl stay null when absent. TextUtils.isEmpty treats null as
                // empty, so loadHead then uses defaultHead.
                userData.hashKey = prefs.getString("m_hashKey");
                userData.headFileUrl = prefs.getString("m_headFileUrl");

            }
        }

        return userData;

    }

    /**
     * Returns the auto-login preference stored for this digitId, defaulting to true. It also
     * returns true when no preference object is available.
     */
    public boolean isSettingsReady(Context context) {
        boolean autoLogin = true;
        CcSettingPrefs pref = CcSettingPrefs.getInstance(context, this.getDigitId(), false);
        if (pref != null) {
            autoLogin = pref.getAutoLogin(true);
        }
        
        return autoLogin;
    }

    /**
     * Compares only defaultHead and headFile, each through StringUtils.equalsNullable, and both
     * must match.
     */
    public boolean matchesCredentials(String defaultHead, String headFile) {
        return StringUtils.equalsNullable(this.defaultHead, defaultHead)
                && StringUtils.equalsNullable(this.headFile, headFile);
    }

}
