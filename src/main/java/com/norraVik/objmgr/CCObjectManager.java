/*
 * Keeps the in-memory registry of chat objects for the signed-in account: users, normal and
 * discussion groups, departments, app objects, friend lists, department trees, recent contact
 * groups and the account itself. Each per-type getter first looks in its own HashList and, on a
 * miss, asks objectFactory to create the object by type code and id, then caches it, so repeated
 * lookups return the same instance. openDatabase fills these maps from local tables inside one
 * read transaction and then hands several maps to the background managers. Most replace* and
 * delete* methods write single objects or whole maps back, each wrapped in its own begin/end
 * transaction. cleanUp releases the cached objects and clears every background manager. The same
 * numeric type codes (0 user, 1 normal group, 2 discussion group, 3 department, 4 app, 99 account,
 * 100 friend list, 101 department tree, 105 recent group) are used by getObjectByType,
 * releaseObject and replaceObjectByKey.
 */
package com.norraVik.objmgr;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.database.CogroupSpTable;
import com.norraVik.database.CogroupTable;
import com.norraVik.database.DisGroupDb;
import com.norraVik.database.EnterpriseDb;
import com.norraVik.database.FriendDao;
import com.norraVik.database.FriendSpDao;
import com.norraVik.database.NetdiskFileDB;
import com.norraVik.database.NormalGroupDB;
import com.norraVik.database.WebFileDb;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.CoServiceHelper;
import com.norraVik.misc.CrashInfo;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.AppObject;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.ContactGroup;
import com.norraVik.objects.Department;
import com.norraVik.objects.DepartmentTree;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.PairCode;
import com.norraVik.objects.ProfileData;
import com.norraVik.objmgr.background.AppGuideManager;
import com.norraVik.objmgr.background.AttendanceBackground;
import com.norraVik.objmgr.background.CRMBackgroundManager;
import com.norraVik.objmgr.background.CoGroupListBackground;
import com.norraVik.objmgr.background.FriendListBackground;
import com.norraVik.objmgr.background.GroupInfoBackground;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.objmgr.background.ObjectCacheManager;
import com.norraVik.objmgr.background.OaBackgroundManager;
import com.norraVik.objmgr.background.PropagandaBoxBackground;
import com.norraVik.objmgr.background.RecentListBgManager;
import com.norraVik.objmgr.background.RemindBgManager;
import com.norraVik.objmgr.background.SearchChatMsgBG;
import com.norraVik.objmgr.background.SettingBG;
import com.norraVik.objmgr.background.ShortVideoListBg;
import com.norraVik.objmgr.background.SignBg;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.objmgr.background.WorkTaskBackground;
import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.objects.other.TransferTask;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * recent, friend, cogroup, norgroup, disgroup, object factory
 */
public class CCObjectManager
{
    // logic

    private com.norraVik.core.CoService service = null;
    /**
     * Taken from the service at the end of the constructor; openDatabase and all
     * replace/delete/save methods call through it, so they must not run before construction
     * finishes.
     */
    private CCDatabaseManager dbAccess = null;
    /**
     * Reset first thing in cleanUp and otherwise only exposed through getCacheMgr.
     */
    private GroupIdList cacheMgr = null;
    /**
     * Creates objects by (type code, id) for every lazy getter below; the release methods hand
     * objects back through its remove method.
     */
    private ObjectCache objectFactory = null;

    /**
     * Overwritten on every getAccount call, so it holds the last account asked for;
     * isCurrentAccount compares against it and releaseAccount removes it from the factory.
     */
    private GroupObject currentAccount = null;
    private HashList<Integer, FriendEntry> userMap = null;
    /**
     * Departments by id; id 0 is the root and gets fixed defaults the first time getCoGroup
     * creates it.
     */
    private HashList<Integer, Department> coGroupMap = null;
    private HashList<Integer, GroupInfo3> norGroupMap = null;
    private HashList<Integer, DiscussGroup> disGroupMap = null;
    /**
     * Friend lists by id; friendSpIndex maps refs onto these ids, and bindFriendSpList hands this
     * map to friendListBg.
     */
    private HashList<Integer, FriendList> friendSpMap = null;
    /**
     * Department trees by key; replaceCoGroupAll saves their keys through the cogroupSp table and
     * bindFriendSpMap passes this map to coGroupListBg as its department groups.
     */
    private HashList<Integer, DepartmentTree> extraMap = null;
    /**
     * Recent contact groups whose members are GroupInfo3 objects; they are released together with
     * the normal groups and bound to coGroupListBg as its enterprise groups.
     */
    private HashList<Integer, ContactGroup> recentMap = null;
    private HashList<Integer, AppObject> miscMap = null;
    /**
     * Department id to parent id, kept apart from the Department objects; getFullCoGroup applies
     * it to a clone instead of the cached department. cleanUp does not clear it.
     */
    private HashList<Integer, Integer> coGroupPidMap = null;

    /**
     * Filled with ProfileData created directly by getEnterpriseInfo, not through objectFactory;
     * cleanUp leaves this map untouched.
     */
    private HashList<Integer, ProfileData> enterpriseMap = null;//企业id -> ProfileData

    /**
     * The key is the ref given to mapFriendSp, which FriendList.setSortMode passes as its sort
     * mode, so removeFriendSp removes entries by getSortMode(). Entries are only added there.
     */
    private Hashtable<Integer, Integer> friendSpIndex = null;// uid -> id

    // observer
    private ObjectCache2 pStore = null;

    /**
     * One background manager per feature; all are built in the constructor, registered in
     * registerAllMsgHandlers and cleared in cleanUp.
     */
    private RecentListBgManager recentListBg = null;
    private FriendListBackground friendListBg = null;
    private CoGroupListBackground coGroupListBg = null;
    private SettingBG settingBg = null;
    private GroupInfoBackground groupInfoBg = null;
    private ObjectCacheManager objectCacheManager = null;
    private RemindBgManager remindBg = null;
    private WebFileListBG webFileListBg = null;
    private MemorandumBG memorandumBg = null;
    private SignBg signBg = null;
    private OaBackgroundManager oaBackgroundManager = null;
    private WorkTaskBackground workTaskBg = null;
    private PropagandaBoxBackground propagandaBoxBg = null;
    private AppGuideManager appGuideManager = null;
    private NetdiskFileListBG netdiskFileListBg = null;
    private SearchChatMsgBG searchChatMsgBg = null;
    private AttendanceBackground attendanceBg = null;
    private ShortVideoListBg shortVideoListBg = null;
    private CRMBackgroundManager crmBg;

    // setup
    public CCObjectManager(final com.norraVik.core.CoService _service)
    {
        // db
        this.service = _service;
        // observer objects pool
        this.pStore = new ObjectCache2();

        // The object factory and the caches below are created before any background manager, since
        // several managers receive this instance in their constructors.
        this.cacheMgr = new GroupIdList(this.service);

        // create all object from database
        this.objectFactory = new ObjectCache(this.service);

        // reference by id for quick access local data
        this.userMap = new HashList<>();
        // Each map caches objects for one type code; they start empty and are filled by
        // openDatabase or by the lazy getters.
        this.coGroupMap = new HashList<>();
        this.disGroupMap = new HashList<>();
        this.friendSpMap = new HashList<>();
        this.extraMap = new HashList<>();
        this.norGroupMap = new HashList<>();
        this.miscMap = new HashList<>();

        // Parent-id map and ref index are plain lookups with no object ownership; friendSpIndex is
        // cleared only together with friendSpMap.
        this.coGroupPidMap = new HashList<>();
        this.friendSpIndex = new Hashtable<>();
        this.recentMap = new HashList<>();

        // Enterprise profiles are not filled by the factory; getEnterpriseInfo adds entries on
        // demand.
        this.enterpriseMap = new HashList<>();

        // observers intitialize
        this.recentListBg = new RecentListBgManager(this.service, this);
        // The managers that take this instance can call back into the getters; the others receive
        // only the service.
        this.friendListBg = new FriendListBackground(this.service, this);
        this.coGroupListBg = new CoGroupListBackground(this.service, this);
        this.settingBg = new SettingBG(this.service, this);
        this.groupInfoBg = new GroupInfoBackground(this.service);
        this.objectCacheManager = new ObjectCacheManager(this.service);
        this.remindBg = new RemindBgManager(this.service, this);
        this.webFileListBg = new WebFileListBG(this.service);
        this.memorandumBg = new MemorandumBG(this.service, this); // 备忘录列表接收函数
        this.signBg = new SignBg(this.service);
        this.oaBackgroundManager = new OaBackgroundManager(this.service);
        this.workTaskBg = new WorkTaskBackground(this.service);
        // Set after the managers are constructed; nothing in this constructor touches the
        // database.
        this.dbAccess = _service.getDatabaseManager();
        this.propagandaBoxBg = new PropagandaBoxBackground(this.service);
        this.appGuideManager = new AppGuideManager(this.service);
        this.netdiskFileListBg = new NetdiskFileListBG(this.service);
        this.searchChatMsgBg = new SearchChatMsgBG(this.service);
        this.attendanceBg = new AttendanceBackground(this.service);
        this.shortVideoListBg = new ShortVideoListBg(this.service);
        this.crmBg = new CRMBackgroundManager(this.service);
    }

    /**
     * 打开数据库并读取本地数据
     *
     * @return 0 成功, 4 磁盘IO错误, 5 数据库错误, 其他为打开数据库的返回值
     */
    public int openDatabase(String path, boolean create)
    {
        // Result code: the nonzero value from dbAccess.open if opening fails, 4 on a disk IO
        // error, 5 on any other SQLite error, otherwise 0.
        int crashHint = 0;
        // Tracks whether the finally block must still end the read transaction, so a failure
        // midway through loading closes it exactly once.
        boolean inTransaction = false;

        Logger2.debug("read db start path " + path);
        try
        {
            // open database
            crashHint = this.dbAccess.open(this.service, path, create);
            // Returning before beginTransaction leaves inTransaction false, so finally ends
            // nothing.
            if (crashHint != 0)
                return crashHint;
            // Every table load below runs inside this single transaction, ended on the normal path
            // before post-load processing.
            this.dbAccess.beginTransaction(false);
            inTransaction = true;

            Logger2.debug("readDB login");
            this.dbAccess.getGroupMemberTable().load(this.service);

            Logger2.debug("readDB user");
            // When no stored account is found, storage setup and the share table load are skipped
            // and loading continues with the remaining tables.
            GroupObject go = this.dbAccess.getSessionTable().loadUser(this);
            if (go != null)
            {
                // File storage is keyed by the account key and is initialized before the share
                // table loads for that account.
                this.service.getFileManager().initStorage(this.service, go.getAccountKey());
                try
                {
                    this.dbAccess.getShareTable().load(go);
                    // Only fills the flag when it still holds -1, so a value set earlier is kept;
                    // a personal account gives 0, any other account 1.
                    if (this.service.getMsgKeyHolder().personalAccountFlag == -1)
                    {
                        this.service.getMsgKeyHolder().personalAccountFlag = go.isPersonalAccount() ? 0 : 1;
                    }
                }
                catch (JsonParseException e)
                {
                    // A JSON parse failure here is only logged; the rest of the database still
                    // loads.
                    Logger2.error("personalAccount", "CCObjectManager(createOrOpenDatabase): read Enterprise DB failed");
                }
            }

            Logger2.debug("readDB recent");
            // Reaches the webFileListBg-type manager through the service's object manager rather
            // than through the local field.
            this.service.getObjectManager().getBgY().reloadCounters();
            this.dbAccess.getBlacklistTable().loadWebFiles();
            // The message status table is read only while the recent list manager reports that it
            // has not loaded yet.
            if (!this.recentListBg.isLoaded())
                this.dbAccess.getMsgStatusTable().loadAll(this);

            Logger2.debug("readDB friendsp");
            // Friend lists are read before users, and the department-tree table before the
            // department table, following the logged stages.
            this.dbAccess.getFriendTable().load(this);

            Logger2.debug("readDB friend");
            this.dbAccess.getPhoneContactTable().loadCompanies(this);
            this.dbAccess.getUserTable().load(this);

            Logger2.debug("readDB cogroupSP");
            this.dbAccess.getCogroupSpTable().loadAll(this);
            Logger2.debug("readDB cogroup");
            this.dbAccess.getCogroupTable().loadAll(this);

            Logger2.debug("readDB offline");
            this.dbAccess.getChatMsgTable().load(this);
            Logger2.debug("readDB shortVideoFileId");
            this.dbAccess.getReadMarkTable().loadAll();

            this.dbAccess.getLocalFileTable().loadGroups(this);
            this.dbAccess.getChatHistoryTable().loadGroups(this);
            this.dbAccess.getAppGuideTable().loadAll(this);
            this.dbAccess.getExtraTable().loadAll(this);
            this.dbAccess.getStickerTable().loadLabels(this);
            this.dbAccess.getImageGroupTable().loadMemos(this);
            this.dbAccess.getTagTable().loadAttachments(this.service);

            this.dbAccess.getUrlCacheTable().loadPdls(this);
            this.dbAccess.getMsgCacheTable().loadFiles(this);
            this.service.getObjectManager().getBgH().loadKeyRange();
            this.dbAccess.getConfigTable().loadAll();

            // The OA manager is initialized with the styles loaded from the file download table,
            // still inside the transaction.
            this.oaBackgroundManager.init(this.dbAccess.getFileDownloadTable().loadStyles());

            // The transaction is ended here and the flag cleared right after, so the finally block
            // does not end it a second time.
            this.dbAccess.endTransaction();
            inTransaction = false;
            Logger2.debug("read db end");

            // The tree under extra key 1 is computed after the transaction closes, once
            // departments and trees are both loaded.
            this.service.getObjectManager().getExtra(1).computeTree();

            this.service.saveSettingData();

            // 绑定各后台对象的数据
            this.bindFriendSpList();
            // The maps are handed to the background managers only after every table has loaded, so
            // the managers receive the filled maps.
            this.bindFriendSpMap();
            this.bindCoGroupMap();
            this.bindDisGroupMap();
            // Prepares the netdisk file list manager's default data, local file status and cache.
            this.initFriendBG();

            // Send timeouts and pending fake sends are restored only after all objects they may
            // refer to are loaded.
            this.service.getSendingMsgManager().assignSendTimeouts();
            this.service.getFakeSendingMsgManager().initFromDb();

            // for crash stat info
            CrashInfo.initFromService(this.service);
        }
        catch (SQLiteDiskIOException e)
        {
            // SQLiteDiskIOException extends SQLiteException, so this catch must come first; disk
            // errors give code 4 and a crash report.
            e.printStackTrace();
            Logger2.debug("CCObjectManager : CCobject SimplePM.SUB_CRASH_CLOSE _crashHint = 0");
            crashHint = 4;
            CoServiceHelper.reportCrash("loginOP");
        }

        catch (SQLiteException e)
        {
            // Other SQLite errors give code 5 without a crash report; other runtime exceptions
            // leave the method after finally runs.
            Logger2.debug("CCObjectManager : CCobject SimplePM.SUB_CRASH_CLOSE _crashHint = 1");
            e.printStackTrace();
            crashHint = 5;
        }
        finally
        {
            // Ends the read transaction only when an exception arrived between beginTransaction
            // and the normal endTransaction.
            if (inTransaction)
                this.dbAccess.endTransaction();
        }

        return crashHint;
    }

    // factory methods
    public BaseChatObject getObjectByType(int _type, int _id)
    {
        // Stays null for an unknown type code; for example type 3 with id 12 calls getCoGroup(12),
        // which creates and caches the department if needed.
        BaseChatObject o = null;
        // The codes match the type half of a hash key, so getObjectByKey can route through this
        // switch.
        switch (_type)
        {
            case 0: // user
                o = this.getUser(_id);
                break;
            case 1: // normal group
                o = this.getNorGroup(_id);
                break;
            case 2: // discuss group
                o = this.getDisGroup(_id);
                break;
            case 3: // cogroup
                o = this.getCoGroup(_id);
                break;
            case 4: // misc
                o = this.getMisc(_id);
                break;
            case 100: // friend sp
                o = this.getFriendSp(_id);
                break;
            case 101: // extra
                o = this.getExtra(_id);
                break;
            case 99: // account
                o = this.getAccount(_id);
                break;
            case 105: // recent contact group
                o = this.getRecent(_id);
                break;
            default:
                o = null;
        }
        return o;
    }

    @NonNull
    public ChatObject getChatByType(final int _type, final int _id)
    {
        // For an unknown type the lookup yields null and instanceof fails, so this method throws
        // instead of returning null, keeping its NonNull contract.
        BaseChatObject bo = this.getObjectByType(_type, _id);
        // Only ChatObject subclasses pass; other BaseChatObject types such as a department tree
        // also lead to the exception.
        if (bo instanceof ChatObject)
        {
            return (ChatObject) bo;
        }
        else
        {
            Logger2.errorWithStack("debugTest");
            throw new ClassCastException("not chat type: " + _type + " , " + _id);
        }
    }

    @NonNull
    public ChatObject getChatByKey(final String _key)
    {
        // Same contract as getChatByType, with the type and id taken from the hash key.
        BaseChatObject bo = this.getObjectByKey(_key);
        if (bo instanceof ChatObject)
        {
            return (ChatObject) bo;
        }
        else
        {
            Logger2.errorWithStack("debugTest");
            throw new ClassCastException("not chat type: " + _key);
        }
    }

    public BaseChatObject getObjectByKey(final String _key)
    {
        // parseHashKey yields [type, id], the inverse of makeHashKey used when objects are
        // released.
        int[] arr = BaseChatObject.parseHashKey(_key);
        return this.getObjectByType(arr[0], arr[1]);
    }

    public GroupObject getAccount(int _id)
    {
        // Accounts are not cached in a map; each call asks the factory and also replaces
        // currentAccount with the result.
        this.currentAccount = (GroupObject) this.objectFactory.getOrCreate(99, _id);
        return this.currentAccount;
    }

    /**
     * 查询群
     */
    public GroupInfo3 getNorGroup(int _id)
    {
        // On a miss the group comes from the factory and is appended, so later calls for the same
        // id hit the map.
        GroupInfo3 group = this.norGroupMap.get(_id);
        if (group == null)
        {
            group = (GroupInfo3) this.objectFactory.getOrCreate(1, _id);
            this.norGroupMap.append(_id, group);
        }
        return group;
    }

    public ContactGroup getRecent(int _id)
    {
        ContactGroup recent = this.recentMap.get(_id);
        if (recent == null)
        {
            recent = (ContactGroup) this.objectFactory.getOrCreate(105, _id);
            this.recentMap.append(_id, recent);
        }
        return recent;
    }

    public HashList<Integer, GroupInfo3> getActiveNorGroups()
    {
        // Builds a new map each call holding only groups whose status is nonzero; for statuses 1,
        // 0 and 2 the result has two entries.
        int n = this.norGroupMap.size();
        HashList<Integer, GroupInfo3> list = new HashList<>();
        for (int i = 0; i < n; i++)
        {
            GroupInfo3 group = this.norGroupMap.getAt(i);
            int status = group.getStatus();
            if (status != 0)
            {
                list.append(group.getId(), group);
            }
        }
        return list;
    }

    /**
     * 获取系统app对象
     *
     * @param _id app id
     * @return app对象
     */
    public AppObject getMisc(int _id)
    {
        // Lazy lookup: the factory creates the app object on the first request and the map serves
        // later ones.
        AppObject app = this.miscMap.get(_id);
        if (app == null)
        {
            app = (AppObject) this.objectFactory.getOrCreate(4, _id);
            this.miscMap.append(_id, app);
        }
        return app;
    }

    public HashList<Integer, AppObject> getMiscMap()
    {
        // Returns the live map, not a copy, so callers see and affect later additions and
        // releases.
        return this.miscMap;
    }

    /**
     * 查询部门
     */
    public Department getCoGroup(int _id)
    {
        // Like the other getters this never returns a cached null; a miss creates the department
        // through the factory.
        Department d = this.coGroupMap.get(_id);
        if (d == null)
        {
            d = (Department) this.objectFactory.getOrCreate(3, _id);
            // Id 0 is the root department: parent and original parent -1, status 1, sort weight 0
            // and a fixed name, set only when it is first cached here.
            if (_id == 0)
            {
                // root department
                d.setParentId(-1);
                d.setOriginParentId(-1);
                d.setStatus(1);
                d.setSortWeight(0);
                d.setName("部门");
                d.setDisplayName("部门");
            }

            this.coGroupMap.append(_id, d);
            // Id -1 is still created and cached; the call is only logged with its caller stack.
            if (_id == -1)
            {
                Logger2.error("errorPoint", "objMgr, getCoGroup, error, gid = coGroup empty id !!!" + Logger2.callerStackTrace());
            }
        }
        return d;
    }

    /**
     * @param eid 企业id
     * @return 企业信息 （没有则新建一个）
     */
    @NonNull
    public ProfileData getEnterpriseInfo(int eid)
    {
        // Missing profiles are created with just the id and cached, so this never returns null.
        ProfileData enterProfile = this.enterpriseMap.get(eid);
        if (enterProfile == null)
        {
            enterProfile = new ProfileData(eid);
            this.enterpriseMap.append(eid, enterProfile);
        }
        return enterProfile;
    }

    public boolean hasEnterpriseUnread()
    {
        // Going through getAccount also makes the user's account the currentAccount.
        GroupObject account = this.getAccount(this.service.getMsgKeyHolder().userId);
        List<Integer> setList = account.getEntryIds();
        // True when any enterprise id on the account has a cached profile marked selected; ids
        // with no cached profile are skipped and an empty id list gives false.
        boolean flag = false;
        if (setList.size() != 0)
        {
            for (int i = 0; i < setList.size(); i++)
            {
                ProfileData data = this.enterpriseMap.get(setList.get(i));
                if (data != null)
                {
                    flag = flag || data.isSelected();
                }
            }
        }
        return flag;
    }

    public void clearCurrentDraft()
    {
        // Does nothing when no setting data exists; otherwise turns the security code off, clears
        // the extra data and saves.
        SettingData settingData = this.service.getBackgroundDataMgr().getDataMgr();
        if (settingData != null)
        {
            settingData.setSecurityCodeOpen(false);
            settingData.setExtraData("");
            settingData.save();
        }
    }

    /**
     * @param eid 企业id
     * @return 是否已缓存企业信息
     */
    /**
     * 清除各企业的安全设置(指纹解锁、水印、第三方加密)，等待服务器重新下发
     */
    public void clearProfiles()
    {
        // Resets four flags on every cached profile in memory only; nothing is written here, and
        // afterwards hasEnterpriseUnread returns false until a profile is selected again.
        for (ProfileData d : this.enterpriseMap.values())
        {
            d.setSelected(false);
            d.setLocked(false);
            d.setIndex(0);
            d.setPinned(false);
        }
    }

    public boolean hasEnterprise(int eid)
    {
        // Checks the cache only; unlike getEnterpriseInfo it never creates a profile.
        return this.enterpriseMap.containsKey(eid);
    }

    /**
     * 获取组织架构完整信息
     *
     * @param _id 部门id
     * @return 完整的部门信息
     */
    public Department getFullCoGroup(int _id)
    {
        // Unlike getCoGroup this never creates a department; an id that is not cached gives null.
        if (!this.coGroupMap.containsKey(_id))
        {
            return null;
        }
        Department d = null;
        // Also guards against a null value stored under the key.
        Department cgInfo = this.coGroupMap.get(_id);
        if (cgInfo == null)
        {
            return null;
        }

        try
        {
            // Works on a clone so the parent id from coGroupPidMap does not change the cached
            // department; for department 7 with 7 -> 3 in the map, the clone gets parent 3.
            d = (Department) cgInfo.clone();
            Integer pid = this.coGroupPidMap.get(_id);
            if (pid != null)
            {
                d.setParentId(pid.intValue());
            }
            else
            {
                // Without a parent entry the clone keeps its own parent id and the gap is logged
                // with the map size.
                Logger2.error("debugTest", "CCObjectManager(getFullCoGroup) : pid is null," + _id + " , " + this.coGroupPidMap.size() + " , " + this.coGroupPidMap.containsKey(_id));
            }
        }
        catch (CloneNotSupportedException e1)
        {
            e1.printStackTrace();
            // A failed clone gives null rather than the uncloned department.
            d = null;
        }

        return d;
    }

    /**
     * 设置部门的父部门id（树形结构id，多叉树）
     *
     * @param _groupId    部门id
     * @param _coGroupPid 父部门id
     */
    public void setCoGroupPid(int _groupId, int _coGroupPid)
    {
        // Only the pid map changes; the Department object's own parent id is left as it is.
        this.coGroupPidMap.append(_groupId, _coGroupPid);
    }

    public int getCoGroupPidCount()
    {
        return this.coGroupPidMap.size();
    }

    public HashList<Integer, Integer> getCoGroupPidMap()
    {
        return this.coGroupPidMap;
    }

    public HashList<Integer, Integer> copyCoGroupPidMap()
    {
        // Hands out a copy so callers can iterate while this map keeps changing.
        return this.coGroupPidMap.copy();
    }

    public HashList<Integer, GroupInfo3> copyNorGroupMap()
    {
        return this.norGroupMap.copy();
    }

    public void setCoGroupPidMap(HashList<Integer, Integer> _pidMap)
    {
        // The old map is cleared before the swap, so anyone still holding it from getCoGroupPidMap
        // sees it emptied; the passed map is kept by reference.
        this.coGroupPidMap.clear();
        this.coGroupPidMap = _pidMap;
    }

    /**
     * 移除部门的父部门id
     *
     * @param _id 部门id
     */
    public void removeCoGroupPid(int _id)
    {
        this.coGroupPidMap.remove(_id);
    }

    public LinkedList<Department> getCoGroupList()
    {
        return coGroupMap.values();
    }

    /**
     * 获取讨论组（会话）
     */
    public DiscussGroup getDisGroup(int _id)
    {
        // Same lazy pattern: factory on a miss, then cached under the id.
        DiscussGroup grp = this.disGroupMap.get(_id);
        if (grp == null)
        {
            grp = (DiscussGroup) this.objectFactory.getOrCreate(2, _id);
            this.disGroupMap.append(_id, grp);
        }
        return grp;
    }

    public HashList<Integer, DiscussGroup> getActiveDisGroups()
    {
        // Keeps groups with nonzero status in a fresh map keyed by group id, mirroring
        // getActiveNorGroups.
        int n = this.disGroupMap.size();
        HashList<Integer, DiscussGroup> list = new HashList<>();
        for (int i = 0; i < n; i++)
        {
            DiscussGroup group = this.disGroupMap.getAt(i);
            int status = group.getStatus();
            if (status != 0)
            {
                list.append(group.getId(), group);
            }
        }
        return list;
    }

    /**
     * 获取联系人
     *
     * @param _uid 参数uid
     */
    public FriendEntry getUser(int _uid)
    {
        // The factory creates the entry for an unknown uid, so callers always get a FriendEntry
        // back.
        FriendEntry friend = this.userMap.get(_uid);
        if (friend == null)
        {
            friend = (FriendEntry) this.objectFactory.getOrCreate(0, _uid);
            this.userMap.append(_uid, friend);
        }
        return friend;
    }

    /**
     * 获取联系人组
     *
     * @param _Id 参数id
     * @return FriendList实体
     */
    public FriendList getFriendSp(int _Id)
    {
        // On a miss the list comes from the factory and is cached under the id.
        FriendList spl = this.friendSpMap.get(_Id);
        if (spl == null)
        {
            spl = (FriendList) this.objectFactory.getOrCreate(100, _Id);
            this.friendSpMap.append(_Id, spl);
        }
        return spl;
    }

    /**
     * 根据Uid从全部组中找对应的组
     *
     * @param _Uid _Uid
     * @return friendSp
     */
    public FriendList findFriendSpByUid(int _Uid)
    {
        FriendList spl = null;
        // Linear scan comparing each list's sort mode with the uid; the first match wins and null
        // means none matched.
        for (int i = 0; i < this.friendSpMap.size(); i++)
        {
            if (this.friendSpMap.getAt(i).getSortMode() == _Uid)
            {
                spl = this.friendSpMap.getAt(i);
                break;
            }
        }

        return spl;
    }

    public FriendList getFriendSpByRef(int _ref)
    {
        // Two steps: ref to list id through friendSpIndex, then the cached list; an unmapped ref
        // gives null without creating anything.
        Integer index = this.friendSpIndex.get(_ref);
        if (index == null)
        {
            return null;
        }
        return this.friendSpMap.get(index);
    }

    public DepartmentTree getExtra(int _key)
    {
        // Lazily created department tree per key; openDatabase computes the tree under key 1.
        DepartmentTree extra = this.extraMap.get(_key);
        if (extra == null)
        {
            extra = (DepartmentTree) this.objectFactory.getOrCreate(101, _key);
            this.extraMap.append(_key, extra);
        }
        return extra;
    }

    public void mapFriendSp(int _ref, int _index)
    {
        // The ref is recorded only when a list with that id is already cached; otherwise the call
        // is ignored. A ref mapped twice keeps the later id.
        if (this.friendSpMap.containsKey(_index))
        {
            this.friendSpIndex.put(_ref, _index);
        }
    }

    /**
     * 刷新所有联系人组的状态
     */
    public void refreshFriendSpStatus()
    {
        // The entry cache is trimmed to 300 before sorting every list, then cleared and trimmed to
        // 10 once all lists are done.
        FriendEntry.trimCache(300);
        for (int i = 0; i < this.friendSpMap.size(); i++)
        {
            // Ids come from the map itself, so getFriendSp inside updateFriendSp hits the cache
            // rather than creating lists.
            this.updateFriendSp(this.friendSpMap.getAt(i).getId());
        }
        FriendEntry.clearCache();
        FriendEntry.trimCache(10);
    }

    /**
     * 刷新联系人组并通知好友列表
     *
     * @param _groupId 联系人组id
     */
    private void updateFriendSp(int _groupId)
    {
        // Goes through getFriendSp, which creates missing lists, so the null check only guards a
        // null from the factory.
        FriendList group = this.getFriendSp(_groupId);
        if (group != null)
        {
            group.sortFriends();
            this.friendListBg.sendFriendInfo(_groupId);
        }
    }

    // release functions
    private void releaseObject(int _type, int _id)
    {
        // Types 4 and 105 fall to default and free nothing here, yet their recent list item is
        // still removed below.
        switch (_type)
        {
            case 0: // user
                this.removeUser(_id);
                break;
            case 1: // normal group
                this.removeNorGroup(_id);
                break;
            case 2: // discuss group
                this.removeDisGroup(_id);
                break;
            case 3: // cogroup
                this.removeCoGroup(_id);
                break;
            case 100: // friend sp
                this.removeFriendSp(_id);
                break;
            case 101: // extra
                this.removeExtra(_id);
                break;
            case 99: // account
                this.releaseAccount();
                break;
            default:
                break;
        }
        // The key is built the same way for every type, so the recent list entry is dropped even
        // when no map held the object.
        String hashKey = BaseChatObject.makeHashKey(_type, _id);
        this.recentListBg.removeItem(hashKey, false);
    }

    private void releaseObject(BaseChatObject o)
    {
        this.releaseObject(o.getType(), o.getId());
    }

    private void releaseAccount()
    {
        // Does nothing when no account has been fetched since the last release.
        if (this.currentAccount != null)
        {
            this.objectFactory.remove(this.currentAccount);
            this.currentAccount = null;
        }
    }

    public void removeUser(int _id)
    {
        // Only drops the userMap entry; an absent id is a no-op.
        FriendEntry user = this.userMap.get(_id);
        if (user != null)
        {
            this.userMap.remove(_id);
        }
    }

    private void releaseUsers()
    {
        // The size is read once; removing from the factory does not change userMap, which is
        // cleared after the loop.
        int n = this.userMap.size();
        FriendEntry user = null;
        for (int i = 0; i < n; i++)
        {
            user = this.userMap.getAt(i);
            this.objectFactory.remove(user);
        }
        this.userMap.clear();
    }

    private void removeCoGroup(int _id)
    {
        // Removes from both the map and the factory; an uncached id is a no-op.
        Department d = this.coGroupMap.get(_id);
        if (d != null)
        {
            this.coGroupMap.remove(_id);
            this.objectFactory.remove(d);
        }
    }

    public void removeNorGroup(int _id)
    {
        // Besides the map and the factory, the group is taken out of the first recent group that
        // lists it.
        GroupInfo3 group = this.norGroupMap.get(_id);
        if (group != null)
        {
            this.norGroupMap.remove(_id);
            this.removeFromRecentGroups(_id);
            this.objectFactory.remove(group);
        }
    }

    /**
     * 从第一个包含该群的最近联系组中移除该群
     */
    private void removeFromRecentGroups(int _gid)
    {
        // Scans recent groups in map order.
        for (int i = 0; i < this.recentMap.size(); i++)
        {
            ContactGroup recent = this.recentMap.getAt(i);
            if (recent.containsMember(_gid))
            {
                recent.removeMember(_gid);
                break;
            }
        }
    }

    private void releaseCoGroups()
    {
        int n = this.coGroupMap.size();
        Department team = null;
        for (int i = 0; i < n; i++)
        {
            team = this.coGroupMap.getAt(i);
            this.objectFactory.remove(team);
        }
        this.coGroupMap.clear();
    }

    public void removeDisGroup(int _id)
    {
        DiscussGroup group = this.disGroupMap.get(_id);
        if (group != null)
        {
            this.disGroupMap.remove(_id);
            this.objectFactory.remove(group);
        }
    }

    private void releaseDisGroups()
    {
        int n = this.disGroupMap.size();
        DiscussGroup group = null;
        for (int i = 0; i < n; i++)
        {
            group = this.disGroupMap.getAt(i);
            this.objectFactory.remove(group);
        }
        this.disGroupMap.clear();
    }

    private void releaseNorGroups()
    {
        int n = this.norGroupMap.size();
        GroupInfo3 group;
        for (int i = 0; i < n; i++)
        {
            group = this.norGroupMap.getAt(i);
            this.objectFactory.remove(group);
        }
        // Recent groups are released together with normal groups, since their members are normal
        // groups.
        for (int i = 0; i < this.recentMap.size(); i++)
        {
            ContactGroup recent = this.recentMap.getAt(i);
            this.objectFactory.remove(recent);
        }
        this.norGroupMap.clear();
        this.recentMap.clear();
    }

    public void releaseMiscs()
    {
        // Guards a null map; the same release loop as the other types.
        if (this.miscMap != null)
        {
            int n = this.miscMap.size();
            AppObject app;
            for (int i = 0; i < n; i++)
            {
                app = this.miscMap.getAt(i);
                this.objectFactory.remove(app);
            }
            this.miscMap.clear();
        }
    }

    public void removeFriendSp(int _id)
    {
        FriendList spl = this.friendSpMap.get(_id);
        if (spl != null)
        {
            this.friendSpMap.remove(_id);
            this.objectFactory.remove(spl);
            // The index is keyed by the list's sort mode, so the ref entry is found through
            // getSortMode.
            this.friendSpIndex.remove(spl.getSortMode());
        }
    }

    private void releaseFriendSps()
    {
        int n = this.friendSpMap.size();
        FriendList spl = null;
        for (int i = 0; i < n; i++)
        {
            spl = this.friendSpMap.getAt(i);
            this.objectFactory.remove(spl);
        }
        // The ref index is cleared together with the lists, so no ref points at a released list.
        this.friendSpMap.clear();
        this.friendSpIndex.clear();
    }

    private void removeExtra(int _key)
    {
        DepartmentTree extra = this.extraMap.get(_key);
        if (extra != null)
        {
            this.extraMap.remove(_key);
            this.objectFactory.remove(extra);
        }
    }

    /**
     * 移除最近联系组并释放其中的群
     *
     * @param _gid       gid
     * @param nameCounts 收集被释放群的名字
     */
    public void removeRecentGroup(int _gid, @NonNull LinkedList<String> nameCounts)
    {
        // The group is taken out of recentMap first, so removeNorGroup for its members cannot find
        // and change it through removeFromRecentGroups, keeping n valid for the loop.
        ContactGroup childList = this.recentMap.remove(_gid);
        if (childList != null)
        {
            int n = childList.getMemberCount();
            // An empty recent group is handed back to the factory at once and nothing is added to
            // nameCounts.
            if (n == 0)
            {
                this.objectFactory.remove(childList);
                return;
            }
            GroupInfo3 group;
            for (int i = 0; i < n; i++)
            {
                // Each member goes through releaseObject, which frees the normal group and drops
                // its recent list item.
                group = childList.getMember(i);
                this.releaseObject(group);
                // Collects each released group's draft text, one entry per member, in member
                // order.
                nameCounts.add(group.getDraftText());
            }

            this.objectFactory.remove(childList);
        }
    }

    private void releaseExtras()
    {
        int n = this.extraMap.size();
        DepartmentTree extra = null;
        for (int i = 0; i < n; i++)
        {
            extra = this.extraMap.getAt(i);
            this.objectFactory.remove(extra);
        }
        this.extraMap.clear();
    }

    // load and unload
    public void cleanUp()
    {
        // Order: cache reset, then the account and each object map, then every background manager;
        // enterpriseMap and coGroupPidMap keep their contents.
        this.cacheMgr.reset();

        this.releaseAccount();
        this.releaseUsers();
        this.releaseCoGroups();
        this.releaseDisGroups();
        this.releaseNorGroups();
        this.releaseFriendSps();
        this.releaseExtras();
        this.releaseMiscs();
        this.recentListBg.clean();
        this.friendListBg.clean();
        this.coGroupListBg.clean();
        this.settingBg.clean();
        this.groupInfoBg.clean();
        this.objectCacheManager.clean();
        this.remindBg.clean();
        this.propagandaBoxBg.clean();
        this.webFileListBg.clean();
        this.memorandumBg.clean();
        this.signBg.clean();
        this.oaBackgroundManager.clean();
        this.workTaskBg.clean();
        this.attendanceBg.clean();
        this.appGuideManager.clean();
        this.netdiskFileListBg.clean();
        this.searchChatMsgBg.clean();
        this.shortVideoListBg.clean();
        this.crmBg.clean();
    }

    /**
     * 替换帐户和登陆信息
     */
    public void replaceUserAndLoginData()
    {
        Logger2.debug("replaceUserAndLoginData db start");
        // Login data and the user record are written in one transaction.
        this.dbAccess.beginTransaction(true);
        this.dbAccess.getGroupMemberTable().save(this.service);
        this.dbAccess.getSessionTable().saveUser(this, this.service.getMsgKeyHolder().userId);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceUserAndLoginData db end");
    }

    /**
     * 按key替换对象数据
     *
     * @param hashKey type uid
     */
    public void replaceObjectByKey(final String hashKey)
    {
        // An empty or null key is ignored; only types 0 to 3 are written, the rest fall to
        // default.
        if (!TextUtils.isEmpty(hashKey))
        {
            // For a user key the uid is passed on to replaceFriend, which opens its own
            // transaction.
            int[] ids = BaseChatObject.parseHashKey(hashKey);
            switch (ids[0])
            {
                case 0: // user
                    this.replaceFriend(ids[1]);
                    break;
                case 1: // normal group
                    this.replaceNorGroupDb(ids[1]);
                    break;
                case 2: // discuss group
                    this.replaceDisGroupDb(ids[1]);
                    break;
                case 3: // cogroup
                    this.replaceCoGroupDb(ids[1]);
                    break;
                default:
                    break;
            }
        }
    }

    public void replaceObjectsByKeys(@NonNull ArrayList<String> hashKeys)
    {
        // One outer transaction wraps the batch; each replace helper still calls begin and end
        // itself inside it.
        this.dbAccess.beginTransaction(true);
        for (String hashKey : hashKeys)
        {
            if (!TextUtils.isEmpty(hashKey))
            {
                // Same dispatch as replaceObjectByKey, repeated per key.
                int[] ids = BaseChatObject.parseHashKey(hashKey);
                switch (ids[0])
                {
                    case 0: // user
                        this.replaceFriend(ids[1]);
                        break;
                    case 1: // normal group
                        this.replaceNorGroupDb(ids[1]);
                        break;
                    case 2: // discuss group
                        this.replaceDisGroupDb(ids[1]);
                        break;
                    case 3: // cogroup
                        this.replaceCoGroupDb(ids[1]);
                        break;
                    default:
                        break;
                }
            }
        }
        this.dbAccess.endTransaction();
    }

    /**
     * 对话组替换方法
     */
    public void replaceRecentlyDb()
    {
        Logger2.debug("replaceRencetly db start");
        this.dbAccess.beginTransaction(true);
        // The whole recent-message status table is saved from this manager in one transaction.
        this.dbAccess.getMsgStatusTable().saveAll(this);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceRencetly db end");
    }

    /**
     * 部门替换方法
     */
    public void replaceCoGroupAll(@Nullable LinkedList<Integer> enterPriseIdList)
    {
        int cntCogroup;
        int i;
        Logger2.debug("replaceCoGroup db start");
        this.dbAccess.beginTransaction(true);
        CogroupSpTable cogroupSpTable = this.dbAccess.getCogroupSpTable();
        // Department trees are saved first by key, then departments by key, then the listed
        // enterprises, all in one transaction.
        cntCogroup = this.extraMap.size();
        for (i = 0; i < cntCogroup; i++)
        {
            cogroupSpTable.saveGroupSp(this, this.extraMap.keyAt(i));
        }
        CogroupTable cogroupTable = this.dbAccess.getCogroupTable();
        cntCogroup = this.coGroupMap.size();
        for (i = 0; i < cntCogroup; i++)
        {
            cogroupTable.saveGroup(this, this.coGroupMap.keyAt(i));
        }
        // A null list skips enterprises entirely; ids with no cached profile are skipped.
        if (enterPriseIdList != null)
        {
            EnterpriseDb enterTable = this.dbAccess.getPhoneContactTable();
            int listSize = enterPriseIdList.size();
            Integer enterpriseId;
            for (i = 0; i < listSize; i++)
            {
                enterpriseId = enterPriseIdList.get(i);
                ProfileData enterPriseData = this.enterpriseMap.get(enterpriseId);
                if (enterPriseData != null)
                {
                    enterTable.saveCompany(enterPriseData);
                }
            }
        }
        this.dbAccess.endTransaction();
        Logger2.debug("replaceCoGroup db end");
    }

    public void replaceCoGroupDb(int _gid)
    {
        Logger2.debug("replaceCoGroup db start");
        this.dbAccess.beginTransaction(true);
        CogroupTable cogroupTable = this.dbAccess.getCogroupTable();
        // The group is saved by id; the table reads its data back through this manager.
        cogroupTable.saveGroup(this, _gid);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceCoGroup db end");
    }

    /**
     * 本地群替换方法
     */
    public void replaceNorGroupAll()
    {
        Logger2.debug("replaceNorGroup db start");
        this.dbAccess.beginTransaction(true);
        NormalGroupDB table = this.dbAccess.getLocalFileTable();
        int size = this.norGroupMap.size();
        for (int i = 0; i < size; i++)
        {
            // Saves every cached normal group by key within one transaction.
            table.insertGroup(this, this.norGroupMap.keyAt(i));
        }
        this.dbAccess.endTransaction();
        Logger2.debug("replaceNorGroup db end");
    }

    public void replaceNorGroupDb(int _gid)
    {
        Logger2.debug("replaceNorGroup db start gid= " + _gid);
        this.dbAccess.beginTransaction(true);
        NormalGroupDB table = this.dbAccess.getLocalFileTable();
        // Single-group variant with its own transaction.
        table.insertGroup(this, _gid);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceNorGroup db end gid= " + _gid);
    }

    /**
     * 会话替换方法
     */
    public void replaceDisGroupAll()
    {
        Logger2.debug("replaceDisGroup db start");
        this.dbAccess.beginTransaction(true);
        DisGroupDb table = this.dbAccess.getChatHistoryTable();

        int size = this.disGroupMap.size();
        for (int i = 0; i < size; i++)
        {
            // Saves every cached discussion group by key.
            table.saveGroup(this, this.disGroupMap.keyAt(i));
        }

        this.dbAccess.endTransaction();
        Logger2.debug("replaceDisGroup db end");
    }

    public void replaceDisGroupDb(int _gid)
    {
        Logger2.debug("replaceDisGroup db start");
        this.dbAccess.beginTransaction(true);
        DisGroupDb table = this.dbAccess.getChatHistoryTable();
        table.saveGroup(this, _gid);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceDisGroup db end");
    }

    /**
     * 组替换方法
     */
    public void replaceFriendSpAll()
    {
        Logger2.debug("replaceFriendSp db start");
        this.dbAccess.beginTransaction(true);
        FriendSpDao table = this.dbAccess.getFriendTable();

        int size = this.friendSpMap.size();
        for (int i = 0; i < size; i++)
        {
            // Uses each list's own id rather than its map key.
            table.save(this, this.friendSpMap.getAt(i).getId());
        }

        this.dbAccess.endTransaction();
        Logger2.debug("replaceFriendSp db end");
    }

    /**
     * 联系人替换方法
     */
    public void replaceFriendsAll(final ArrayList<Integer> list)
    {
        Logger2.debug("replaceFriends db start");
        this.dbAccess.beginTransaction(true);
        FriendDao table = this.dbAccess.getUserTable();

        // Saves the uids the caller lists, not the contents of userMap; an empty list still opens
        // and ends a transaction.
        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            table.save(this, list.get(i));
        }
        this.dbAccess.endTransaction();
        Logger2.debug("replaceFriends db end");
    }

    /**
     * 联系人替换方法
     */
    public void replaceFriend(int _uid)
    {
        Logger2.debug("replaceFriend db start");
        this.dbAccess.beginTransaction(true);
        // Single user saved by uid in its own transaction.
        this.dbAccess.getUserTable().save(this, _uid);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceFriend db end");
    }


    /**
     * 联系人替换方法
     */
    public void replaceFriendList(final List<Integer> uidList)
    {
        Logger2.debug("replaceFriend db start");
        this.dbAccess.beginTransaction(true);
        FriendDao table = this.dbAccess.getUserTable();
        // Same as replaceFriendsAll but accepts any List.
        for (int i = 0; i < uidList.size(); i++)
        {
            table.save(this, uidList.get(i));
        }
        this.dbAccess.endTransaction();
        Logger2.debug("replaceFriend db end");
    }

    /**
     * 企业信息替换方法
     * 企业号id列表
     */
    public void replaceEnterpriseInfoList(@NonNull final List<Integer> eIdList)
    {
        int size = eIdList.size();
        Logger2.debug("replaceEnterpriseInfo db start" + size);
        // An empty list opens no transaction; enterprise writes pass false to beginTransaction
        // where most other writes pass true.
        if (!eIdList.isEmpty())
        {
            this.dbAccess.beginTransaction(false);
            EnterpriseDb table = this.dbAccess.getPhoneContactTable();
            for (int i = 0; i < size; i++)
            {
                // Ids with no cached profile are skipped.
                ProfileData data = this.enterpriseMap.get(eIdList.get(i));
                if (data != null)
                {
                    table.saveCompany(data);
                }
            }
            this.dbAccess.endTransaction();
            Logger2.debug("replaceEnterpriseInfo db end");
        }
    }

    public void replaceEnterpriseInfo(@NonNull ProfileData d)
    {
        Logger2.debug("replaceEnterpriseInfo db start " + d.getId());
        this.dbAccess.beginTransaction(false);
        EnterpriseDb table = this.dbAccess.getPhoneContactTable();
        // Writes the given profile directly, whether or not it is in enterpriseMap.
        table.saveCompany(d);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceEnterpriseInfo db end ");
    }

    /**
     * 替换所有已缓存的企业信息
     */
    public void replaceEnterpriseInfoAll()
    {
        this.dbAccess.beginTransaction(false);
        for (ProfileData data : this.enterpriseMap.values())
        {
            // Writes every cached profile, including flags reset by clearProfiles.
            this.dbAccess.getPhoneContactTable().saveCompany(data);
        }
        this.dbAccess.endTransaction();
    }

    /**
     * 替换消息到数据库中
     */
    public void replaceChatMsg(ChatMessageBase _cm)
    {
        this.dbAccess.beginTransaction(true);
        // Chat messages are stored through the table returned by getBlacklistTable.
        this.dbAccess.getBlacklistTable().saveWebFile(_cm);
        this.dbAccess.endTransaction();
    }

    public void replaceChatMsgs(ConcurrentObjectList<ChatMessageBase> _cms)
    {
        this.dbAccess.beginTransaction(false);
        WebFileDb table = this.dbAccess.getBlacklistTable();
        // The list size is read on every pass, so the loop follows the list's current length.
        for (int i = 0; i < _cms.size(); i++)
        {
            table.saveWebFile(_cms.get(i));
        }
        this.dbAccess.endTransaction();
    }

    /**
     * 批量替换消息到数据库中
     */
    public void replaceChatMsgMap(HashList<Integer, ChatMessageBase> _cmsMap)
    {
        this.dbAccess.beginTransaction(false);
        WebFileDb table = this.dbAccess.getBlacklistTable();
        // Values are saved in map order; keys are not used.
        int s = _cmsMap.size();
        for (int i = 0; i < s; i++)
        {
            table.saveWebFile(_cmsMap.getAt(i));
        }

        this.dbAccess.endTransaction();
    }

    public void replaceShortVideoFile(VideoMsg msg)
    {
        Logger2.debug("replaceShortVideoFile db start");
        // The message is saved in its own transaction before a second one inserts it into the
        // config table.
        this.replaceChatMsg(msg);
        this.dbAccess.beginTransaction(true);
        this.dbAccess.getConfigTable().insert(msg);
        this.dbAccess.endTransaction();
        Logger2.debug("replaceShortVideoFile db end");
    }

    /**
     * 保存传输任务
     */
    public void saveTransferTask(final TransferTask _t)
    {
        // No transaction is opened here, unlike saveNetdiskFiles.
        this.dbAccess.getMsgCacheTable().insertFile(_t);
    }

    public void saveKeyId(long _kfid, String _open)
    {
        // Written without opening a transaction.
        this.dbAccess.getUrlCacheTable().insertPdl(_kfid, _open);
    }

    /**
     * 网盘任务替换
     */
    public void updateNetdiskTasks(final ConcurrentObjectList<TransferTask> _ts)
    {
        // Only queues the tasks on the netdisk manager's save queue; nothing is written here.
        this.netdiskFileListBg.getSaveQueue().enqueueAll(_ts);
    }

    /**
     * 一张我的网盘表, 文件夹和文件通用
     */
    public void saveNetdiskFiles(final ConcurrentObjectList<TransferTask> tsList)
    {
        // The elapsed time of the whole batch write is logged in milliseconds.
        long time = System.currentTimeMillis();
        this.dbAccess.beginTransaction(true);// **---------------------------------------- db begin --------------------------------------**

        NetdiskFileDB table = this.dbAccess.getMsgCacheTable();
        for (int i = 0; i < tsList.size(); i++)
        {
            TransferTask task = tsList.get(i);
            table.insertFile(task);
        }

        this.dbAccess.endTransaction();// **---------------------------------------- db end ---------------------------------------**
        Logger2.info("Netdisk, saveToDB, files, timeCost=" + (System.currentTimeMillis() - time) + "ms.");
    }

    /**
     * 删除数据库的文件
     */
    public void deleteNetdiskFile(String fileKey)
    {
        this.dbAccess.beginTransaction(true);
        // Deletes by file key in its own transaction.
        this.dbAccess.getMsgCacheTable().deleteFileByKey(fileKey);
        this.dbAccess.endTransaction();
    }

    /**
     * 删除组
     */
    public void deleteFriendSpDb(int _id)
    {
        Logger2.debug("deleteFriendSp db start");
        this.dbAccess.beginTransaction(true);
        // Deletes the friend list row only; the cached list in friendSpMap is left as it is.
        this.dbAccess.getFriendTable().removeById(_id);
        this.dbAccess.endTransaction();
        Logger2.debug("deleteFriendSp db end");
    }

    public void deleteWebFileDb(int _fid)
    {
        Logger2.debug("deleteWebFile db start");
        this.dbAccess.beginTransaction(true);
        this.dbAccess.getBlacklistTable().deleteWebFile(_fid);
        this.dbAccess.endTransaction();
        Logger2.debug("deleteWebFile db end");
    }

    /**
     * 删除本地群
     */
    public void deleteNorGroupDb(int _gid)
    {
        Logger2.debug("deleteNorGroupDB db start gid= " + _gid);
        this.dbAccess.beginTransaction(true);
        NormalGroupDB table = this.dbAccess.getLocalFileTable();
        table.deleteGroup(_gid);
        this.dbAccess.endTransaction();
        Logger2.debug("deleteNorGroupDB db end gid= " + _gid);
    }

    public boolean hasObjectKey(final String _key)
    {
        // Checks the factory's store, not the per-type maps used by hasUser and the other has*
        // methods.
        return this.objectFactory.contains(_key);
    }

    public boolean hasObjectByType(int _type, int _id)
    {
        // Builds the same key as releaseObject, e.g. type 1 and id 5 give the key for normal group
        // 5.
        String _key = BaseChatObject.makeHashKey(_type, _id);
        return this.hasObjectKey(_key);
    }

    public boolean isCurrentAccount(int _id)
    {
        // False when no account was fetched or it was released; otherwise compares ids.
        return this.currentAccount == null ? false : (this.currentAccount.getId() == _id ? true : false);
    }

    public boolean hasUser(int _id)
    {
        // Checks the cache only and never creates the user.
        return this.userMap.containsKey(_id);
    }

    public boolean hasCoGroup(int _id)
    {
        return this.coGroupMap.containsKey(_id);
    }

    public boolean hasCoGroupPid(int _id)
    {
        // Tells whether a parent id is recorded, independent of whether the department is cached.
        return this.coGroupPidMap.containsKey(_id);
    }

    public boolean hasDisGroup(int _id)
    {
        return this.disGroupMap.containsKey(_id);
    }

    public boolean hasNorGroup(int _id)
    {
        return this.norGroupMap.containsKey(_id);
    }

    public boolean hasFriendSp(int _id)
    {
        return this.friendSpMap.containsKey(_id);
    }

    public boolean hasMisc(int _id)
    {
        return this.miscMap.containsKey(_id);
    }

    // observer methods
    public void registerAllMsgHandlers()
    {
        // Registration is separate from construction, so managers receive messages only after this
        // call.
        this.recentListBg.registerActivityMsgHandlers();
        this.friendListBg.registerActivityMsgHandlers();
        this.coGroupListBg.registerActivityMsgHandlers();
        this.settingBg.registerActivityMsgHandlers();
        this.groupInfoBg.registerActivityMsgHandlers();
        this.objectCacheManager.registerActivityMsgHandlers();
        this.remindBg.registerActivityMsgHandlers();
        this.webFileListBg.registerActivityMsgHandlers();
        this.memorandumBg.registerActivityMsgHandlers(); // 备忘录列表接收函数
        this.signBg.registerActivityMsgHandlers();
        this.oaBackgroundManager.registerActivityMsgHandlers();
        this.workTaskBg.registerActivityMsgHandlers();
        this.propagandaBoxBg.registerActivityMsgHandlers();
        this.appGuideManager.registerActivityMsgHandlers();
        this.netdiskFileListBg.registerActivityMsgHandlers();
        this.searchChatMsgBg.registerActivityMsgHandlers();
        this.attendanceBg.registerActivityMsgHandlers();
        this.shortVideoListBg.registerActivityMsgHandlers();
        this.crmBg.registerActivityMsgHandlers();
    }

    /**
     * 取最近联系人列表后台对象
     */
    public RecentListBgManager getAccountBG()
    {
        return this.recentListBg;
    }

    public FriendListBackground getBgS()
    {
        return friendListBg;
    }

    public CoGroupListBackground getBgT()
    {
        return coGroupListBg;
    }

    public SettingBG getBgU()
    {
        return settingBg;
    }

    public GroupInfoBackground getBgV()
    {
        return groupInfoBg;
    }

    public ObjectCacheManager getBgW()
    {
        return objectCacheManager;
    }

    public RemindBgManager getBgX()
    {
        return remindBg;
    }

    public WebFileListBG getBgY()
    {
        // openDatabase reaches this manager through the service's object manager to reload
        // counters.
        return webFileListBg;
    }

    public MemorandumBG getMemorandumBG() // 获取备忘录主函数
    {
        return memorandumBg;
    }

    public SignBg getBgA()
    {
        return signBg;
    }

    public OaBackgroundManager getBgB()
    {
        return oaBackgroundManager;
    }

    public NetdiskFileListBG getBgF()
    {
        return netdiskFileListBg;
    }

    public WorkTaskBackground getBgC()
    {
        return workTaskBg;
    }

    public HashList<Integer, DiscussGroup> getDisGroupMap()
    {
        return disGroupMap;
    }

    public AttendanceBackground getBgI() // 考勤列表
    {
        return attendanceBg;
    }

    public PropagandaBoxBackground getBgJ() // 宣传画列表获取函数
    {
        return propagandaBoxBg;
    }

    public AppGuideManager getBgE()
    {
        return appGuideManager;
    }

    public SearchChatMsgBG getBgG()
    {
        return searchChatMsgBg;
    }

    public ShortVideoListBg getBgH()
    {
        return shortVideoListBg;
    }

    public CRMBackgroundManager getBgK()
    {
        return crmBg;
    }

    // recent methods
    public void initRecentlyBG(final HashList<String, PairCode> list)
    {
        Logger2.debug("CCObjectManager, initRecentlyBG, size=" + list.size());
        // Replaces the recent list with the given entries; updateRecentlyBG merges instead.
        this.recentListBg.initList(list);
    }

    public void updateRecentlyBG(final HashList<String, PairCode> list, final boolean _isSort)
    {
        Logger2.debug("CCObjectManager, updateRecentlyBG, size=" + list.size() + " , " + _isSort);
        // Merges the entries into the existing recent list, sorting only when asked.
        this.recentListBg.mergeList(list, _isSort);
    }

    // 绑定FriendSpList
    public void bindFriendSpList()
    {
        // Hands the friend list map to the friend list manager.
        this.friendListBg.replaceSpList(this.friendSpMap);
    }

    public void bindFriendSpMap()
    {
        // Passes extraMap, the department trees, to the department list manager.
        this.coGroupListBg.setDepartGroups(this.extraMap);
    }

    private void bindCoGroupMap()
    {
        // Passes recentMap as the enterprise groups.
        this.coGroupListBg.setEnterpriseGroups(this.recentMap);
    }

    public void bindDisGroupMap()
    {
        // Passes the discussion group map as the friend groups.
        this.coGroupListBg.setFriendGroups(this.disGroupMap);
    }

    public GroupIdList getCacheMgr()
    {
        return cacheMgr;
    }

    public ObjectCache2 getPStore()
    {
        return pStore;
    }

    private void initFriendBG()
    {
        // The cast to String[] picks the array overload for the null argument.
        this.netdiskFileListBg.initDefaultData();
        this.netdiskFileListBg.refreshLocalFileStatus((String[]) null);
        this.netdiskFileListBg.getCache().initCache();
    }

    /**
     * 获取部门map的拷贝
     */
    public HashList<Integer, Department> getCoGroupMap()
    {
        // Returns a copy, unlike getCoGroupList, getDisGroupMap and getMiscMap.
        return coGroupMap.copy();
    }
}
