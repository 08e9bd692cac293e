/*
 * Keeps the list of digit ids that have logged in, in a static list shared by all callers. It
 * persists the list newline-joined in two stores, the base preferences and a tray AppPreferences,
 * under a key suffixed with the file manager's root path. importFromSp or importFromFiles must run
 * first: until then the list is null, and add and remove do nothing. Each change writes the whole
 * list back to both stores.
 */
package com.norraVik.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.FileManager;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objmgr.HistoryLoginUser;

import java.io.File;

public class UserLoginHistory extends PrefsBase{
    /**
     * Null until an import runs; set to an empty list early in importFromSp even when it returns
     * before loading.
     */
    private static ConcurrentObjectList<String> historyDigitIds = null;
    /**
     * Root path used as the key suffix in both stores, set by importFromSp; loadDigitIds and
     * saveDigitIds read it.
     */
    private static String userKey = null;
    private net.grandcentrix.tray.AppPreferences trayStorage = null;

    private UserLoginHistory(Context context){
        super(context, "user_login_history_data");
        this.trayStorage = new net.grandcentrix.tray.AppPreferences(context);
    }

    private static UserLoginHistory createInstance(Context context){
        return new UserLoginHistory(context);
    }

    public static void importFromSp(Context context, FileManager fm){
        // A non-empty list means an import has already happened, so the stores are not read again.
        if(historyDigitIds != null && historyDigitIds.size() != 0){
            return;
        }


        boolean isNeedSave = false;
        historyDigitIds = new ConcurrentObjectList<String>();
        if(context == null || fm == null){
            return;
        }

        String userKey = fm.getRootPath();
        // Leaves userKey unchanged and the list empty when the root path is empty or missing on
        // disk.
        if(TextUtils.isEmpty(userKey) || !new File(userKey).exists()){
            return;
        }

        UserLoginHistory.userKey = userKey;

        UserLoginHistory his = createInstance(context);
        ConcurrentObjectList<String> curSpHis = his.loadDigitIds();

        if(curSpHis.size() == 0){
            Logger2.info("historyLoginData", "importFromSp, size=0");
            return;
        }

        Logger2.verbose("historyLoginData, UserLoginHistoryDataSP, importSpData, _curSpSize:"+curSpHis.size());
        for(int i = 0; i < curSpHis.size(); i++){
            Logger2.verbose("historyLoginData, _curSpStr:"+curSpHis.get(i));
        }

        String path = fm.getPath("USER");
        File usrRoot = new File(path);
        String[] digitIDs = usrRoot.list();
        if(digitIDs != null){
            int i = 0;
            int len = digitIDs.length;
            Logger2.verbose("historyLoginData, list,_lenth:"+len);
            for(i = 0; i < len; i++){
                String _path = path + digitIDs[i] + File.separator + fm.getValue("U_MISC");
                Logger2.verbose("historyLoginData, importSpData, _path："+_path);
                HistoryLoginUser realHisLUser = HistoryLoginUser.load(_path);
                if(realHisLUser != null) {
                    String userMail = realHisLUser.getName();
                    String _digitID = realHisLUser.getDigitId();

                    Logger2.verbose("historyLoginData, _digitID:" + _digitID);
                    // A stored entry may be either a digit id or the user's name; in both cases
                    // the digit id is what goes into the list.
                    if(curSpHis.contains(_digitID) || curSpHis.contains(userMail)){
                        historyDigitIds.add(_digitID);
                    }else{
                        Logger2.verbose("historyLoginData, curSpHis is not contain");
                    }
                }
            }
        }

        // Example: if the stores hold three entries and only two users are found on disk, the
        // sizes differ and the two ids are written back.
        if(historyDigitIds.size() != curSpHis.size()){
            isNeedSave = true;
        }

        Logger2.info("historyLoginData", "importFromSp, data="+StringUtils.joinStringList(historyDigitIds)
                +", size="+historyDigitIds.size()+", needSave="+isNeedSave);

        if(isNeedSave){
            his.saveDigitIds(historyDigitIds);
        }

    }

    public static ConcurrentObjectList<String> getDigitIds(){
        return historyDigitIds;
    }

    /**
     * Returns false when no import has run yet.
     */
    public static boolean containsDigitId(String digitId){
        boolean isExisted = false;

        if(historyDigitIds == null){
            Logger2.verbose("spDigitIDs is null");
            return isExisted;
        }else
            isExisted = historyDigitIds.contains(digitId);

        return isExisted;
    }

    public static void addHistoryData(Context context, String newLoginDigitID){
        // Does nothing before an import, because the list is still null.
        if(newLoginDigitID == null || newLoginDigitID.equals("") || historyDigitIds == null)
            return;

        if(historyDigitIds.contains(newLoginDigitID)){
            Logger2.info("historyLoginData", "addHistoryDataToSp, existed, usermail="+newLoginDigitID);
            return;
        }

        Logger2.info("historyLoginData", "addHistoryDataToSp, OK, usermail="+newLoginDigitID);

        // New ids are appended, so order follows first login; the whole list is then written to
        // both stores.
        historyDigitIds.add(newLoginDigitID);

        UserLoginHistory his = createInstance(context);
        his.saveDigitIds(historyDigitIds);
    }

    public static void removeHistoryData(Context context, String delDigitId){
        if(delDigitId == null || delDigitId.equals("") || historyDigitIds == null)
            return;
        // Only writes to the stores when the id was actually present.
        if(historyDigitIds.contains(delDigitId)){
            historyDigitIds.remove(delDigitId);

            UserLoginHistory his = createInstance(context);
            his.saveDigitIds(historyDigitIds);
        }
    }

    /**
     * Reads the per-root key from both stores and prefers the base store's value, falling back to
     * the tray value. A missing base entry (null, not empty) triggers a one-time copy from the
     * unsuffixed key. That copy goes to the base store only.
     */
    private ConcurrentObjectList<String> loadDigitIds(){
        ConcurrentObjectList<String> digitIds = new ConcurrentObjectList<String>();

        String spHisDigitIDs = getStringDefault("user_mail" + userKey, null);
        String trayHisDigitIds = this.trayStorage.getString("user_mail"+userKey, null);
        boolean isMigrated = spHisDigitIDs == null;

        //migrate data stored under the old key
        if(isMigrated){
            spHisDigitIDs = getStringDefault("user_mail", "");
            trayHisDigitIds = this.trayStorage.getString("user_mail", "");
            // The value that wins below is copied to the new key.
            this.putString("user_mail"+userKey, TextUtils.isEmpty(spHisDigitIDs) ? trayHisDigitIds : spHisDigitIDs);
        }

        String[] digitIdArray = null;
        if(TextUtils.isEmpty(spHisDigitIDs)){
            if(TextUtils.isEmpty(trayHisDigitIds)){
                // Both sources empty gives an empty list, not null.
                return digitIds;
            }else{
                digitIdArray = trayHisDigitIds.split("\n");
            }

        }else{
            // Example: a stored value of "a\nb" gives the list [a, b].
            digitIdArray = spHisDigitIDs.split("\n");
        }

        if(digitIdArray != null){
            int len = digitIdArray.length;
            for(int i = 0; i < len; i++){
                digitIds.add(digitIdArray[i]);
            }
        }

        return digitIds;
    }

    private void saveDigitIds(ConcurrentObjectList<String> digitIds){
        String allBuffStr = "";
        if(digitIds != null){
            int len = digitIds.size();
            if(len > 0){
                allBuffStr = digitIds.getLast();
                for(int i = 1; i < len; i++){
                    allBuffStr += "\n" + digitIds.get(i);
                }
            }
        }

        // Both stores get the same value; an empty list stores an empty value, which loadDigitIds
        // reads as no history.
        this.putString("user_mail"+userKey, allBuffStr);
        this.trayStorage.put("user_mail"+userKey, allBuffStr);
    }


    /**
     * 从文件加数据
     */
    public static void importFromFiles(Context context, FileManager fm){
        // Same guard as importFromSp: an already populated list skips the rebuild.
        if(historyDigitIds != null && historyDigitIds.size() != 0){
            return;
        }

        if(context == null || fm == null){
            return;
        }

        UserLoginHistory sp = createInstance(context);
        String path = "";
        ConcurrentObjectList<String> data = new ConcurrentObjectList<String>();
        path = fm.getPath("USER");
        File usrRoot = new File(path);
        String[] digitIDs = usrRoot.list();
        Logger2.info("UserLoginHistoryDataSP, import, mainPath="+path);
        if(digitIDs != null){
            for(int i = 0; i < digitIDs.length; i++){
                String usrno = digitIDs[i];
                String _path = path + usrno + File.separator + fm.getValue("U_MISC");
                HistoryLoginUser realHisLUser = HistoryLoginUser.load(_path);

                Logger2.info("UserLoginHistoryDataSP, import, path="+_path+", data="+(realHisLUser == null ? "null" : realHisLUser.getName()));
                if(realHisLUser != null){
                    // Every user directory with a readable HistoryLoginUser contributes its digit
                    // id, with no filtering.
                    data.add(realHisLUser.getDigitId());
                }
            }
        }

        // The ids are saved first, so the importFromSp call below reads them back and matches them
        // against the same directories.
        sp.saveDigitIds(data);
        importFromSp(context, fm);
    }
}
