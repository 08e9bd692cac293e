/*
 * Owns the per-user SQLite database: open builds the file path, opens writable and readable
 * handles through an SQLiteOpenHelper, constructs one wrapper per fixed table and then creates
 * every schema inside a single transaction. Wrappers for per-chat tables are built lazily and
 * cached in maps keyed by hash key or chat id, so each is constructed and has its table ensured
 * once per open. Callers reach handles and wrappers through getters and group writes with
 * beginTransaction and endTransaction, which share the inWriteTransaction flag, so each begin must
 * be closed by its own end before another begin changes it.
 */
package com.norraVik.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.FileManager;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.prefs.DbVersionPrefs;

import java.util.ArrayList;
import java.util.Hashtable;

public class CCDatabaseManager {

	private Context context = null;
	private String userDir = "";

	// database object
	private DbOpenHelper openHelper = null;
	/**
	 * Both handles come from the same helper in open and stay null until it succeeds; isDbOpen
	 * requires both to be non-null and open.
	 */
	private SQLiteDatabase writableDb = null;
	private SQLiteDatabase readableDb = null;
	/**
	 * Set by beginTransaction and read by endTransaction to pick the handle to commit; a begin
	 * with the other flag in between would make the next end act on the other handle.
	 */
	private boolean inWriteTransaction = false;

	private UserDb sessionTable = null;
	private FriendDao userTable = null;
	private FriendSpDao friendTable = null;
	private RecentlyListDB msgStatusTable = null;
	private CogroupTable cogroupTable = null;
	private LoginDataDao groupMemberTable = null;
	private CogroupSpTable cogroupSpTable = null;
	private WebFileDb blacklistTable = null;
	private MsgSendingDB contactTable = null;
	private ImageSendingDao recentChatTable = null;
	private OfflineFileIdDB chatMsgTable = null;
	private WebFileResDb readStateTable = null;
	private WebfileTranspondingTable webfileTable = null;
	private UploadFileRegistingDB noticeTable = null;
	private Hashtable<String, ChatMsgDb> msgTableMap = null; // 消息表Map key = hashKey
	private Hashtable<String, SnapchatInfoDB> urlMapTable = null;
	/**
	 * Per-chat URL table wrappers, keyed by the integer parseHashId extracts from a hash key.
	 */
	private Hashtable<Integer, ResUrlDB> urlTableMap = null;
	private SendFailMsgInfoDB cogroupMemberTable = null;
	private DisGroupDb chatHistoryTable = null;
	private NormalGroupDB localFileTable = null;
	private ObjectPropertyDB chatBgTable = null;
	private Hashtable<Integer, ChatImageTable> imageTableMap = null; // 图片表Map
	private ShareFileDB syncStateTable = null;
	/**
	 * Per-chat wrappers keyed by chat sequence number, filled by getChatTable and trimmed by
	 * removeChatTable.
	 */
	private HashList<Integer, WebAppDb> chatTableMap = null;
	private OfficeAssistantDB msgSendTable = null;
	private AppGuideSpTable appGuideTable = null; // app拉取表
	private AppGuideDB extraTable = null;

	private MemorandumDB imageGroupTableRef = null;
	private MemorandumLabelDB stickerTableRef = null;
	private MemorandumAssistedDataDao chatSettingTableRef = null;
	private WebAttachDb tagTableRef = null;
	private DraftDb expressionTableRef = null;
	private RTVRecordDB chatObjTableRef = null;
	private UpdateTimeDB voiceTableRef = null;
	private NetdiskFileDB msgCacheTableRef = null;
	private NetdiskDirDownDb msgSetTableRef = null;
	private OaDefineStyleDB fileDownloadTableRef = null;
	private OaOptStateDB fileUploadTableRef = null;
	private EnterpriseDb phoneContactTableRef = null;
	private EnterpriseHumanInfoDao shareTableRef = null;
	private NetdiskPdlDB urlCacheTableRef = null;
	private ShortVideoFileDB configTableRef = null;
	private ShortVideoFileIdDB readMarkTableRef = null;
	private SnapchatInfoDB urlMapTableRef = null;

	public CCDatabaseManager() {
	}

	// ------------- 数据库访问接口集合 start -------------

	public int open(Context tmpCtx, String dbDir, boolean debug) {
		// Any helper from an earlier open is closed before being replaced. The wrappers below are
		// built only after both handles open, so after a failed open the getters still return the
		// objects of an earlier open, or null.
		this.context = tmpCtx;
		this.closeOpenHelper();

		// Example: dbDir "/sd/user/abc/data/" with debug false gives
		// "/sd/user/abc/data/cc_data53.bin", and with debug true
		// "/sd/user/abc/data/cc_data_test53.bin"; no separator is added, so dbDir must end with
		// one.
		String dbFinalPath = dbDir + "cc_data" + (debug ? "_test" : "")
				+ 53 + ".bin";

		DbUpgrader.deleteMismatchedDbFiles(dbDir);

		// ensure dir exists
		FileManager.ensureDir(dbDir);

		// userDir is the segment between "/user/" and "/data/", "abc" for the example above. It is
		// reset first, so a failing substring, such as when "/data/" is absent and indexOf returns
		// -1, leaves the reset value rather than one from a previous open.
		this.userDir = "";
		try {
			this.userDir = dbDir.substring(dbDir.indexOf("/user/") + "/user/".length(),
					dbDir.indexOf("/data/"));
		} catch (Exception ex) {
		}

		// A missing or empty file means a fresh database, so the per-user preference is stamped
		// with the current elapsed seconds; the preference is looked up by userDir, so this must
		// follow the extraction above.
		if (!FileManager.isFileNonEmpty(dbFinalPath)) {
			Logger2.info("database", "createOrOpenDatabase, db file is not found, reset SP.");
			DbVersionPrefs.getInstance(tmpCtx, this.userDir).setQueryDelChatTime(
					TimeUtil.getElapsedSeconds());
		}

		// Schema version 1 is passed to the helper; its onCreate does nothing because
		// createAllTables builds the tables once both handles are open.
		this.openHelper = new DbOpenHelper(
				tmpCtx,
				dbFinalPath,
				null,
				1
		);

		// 打开失败时按失败的阶段返回不同的状态码
		int statusFlag = 7;
		try {
			this.writableDb = this.openHelper.getWritableDatabase();

			statusFlag = 3;
			this.readableDb = this.openHelper.getReadableDatabase();
		} catch (SQLiteException sEx) {
			return statusFlag;
		}

		// 初始化所有表的对象，以便这些对象能够做一些数据初始化的工作
		this.sessionTable = new UserDb(this);
		this.userTable = new FriendDao(this);
		this.friendTable = new FriendSpDao(this);
		this.msgStatusTable = new RecentlyListDB(this);
		this.cogroupTable = new CogroupTable(this);
		this.groupMemberTable = new LoginDataDao(this);
		this.cogroupSpTable = new CogroupSpTable(this);
		this.contactTable = new MsgSendingDB(this);
		this.recentChatTable = new ImageSendingDao(this);
		this.blacklistTable = new WebFileDb(this);
		this.chatMsgTable = new OfflineFileIdDB(this);
		this.readStateTable = new WebFileResDb(this);
		this.webfileTable = new WebfileTranspondingTable(this);
		this.noticeTable = new UploadFileRegistingDB(this);
		this.cogroupMemberTable = new SendFailMsgInfoDB(this);
		this.chatHistoryTable = new DisGroupDb(this);
		this.localFileTable = new NormalGroupDB(this);
		this.chatBgTable = new ObjectPropertyDB(this);

		// The per-chat caches are recreated empty on each successful open, so wrappers from an
		// earlier database are not reused.
		this.chatTableMap = new HashList<Integer, WebAppDb>();
		this.msgTableMap = new Hashtable<String, ChatMsgDb>();
		this.urlMapTable = new Hashtable<String, SnapchatInfoDB>();
		this.urlTableMap = new Hashtable<Integer, ResUrlDB>();
		this.imageTableMap = new Hashtable<Integer, ChatImageTable>();
		this.syncStateTable = new ShareFileDB(this);
		this.msgSendTable = new OfficeAssistantDB(this);
		this.appGuideTable = new AppGuideSpTable(this);
		this.extraTable = new AppGuideDB(this);

		this.imageGroupTableRef = new MemorandumDB(this);
		this.stickerTableRef = new MemorandumLabelDB(this);
		this.chatSettingTableRef = new MemorandumAssistedDataDao(this);
		this.tagTableRef = new WebAttachDb(this);
		this.expressionTableRef = new DraftDb(this);
		this.chatObjTableRef = new RTVRecordDB(this);
		this.voiceTableRef = new UpdateTimeDB(this);
		this.msgCacheTableRef = new NetdiskFileDB(this);
		this.msgSetTableRef = new NetdiskDirDownDb(this);
		this.fileDownloadTableRef = new OaDefineStyleDB(this);
		this.fileUploadTableRef = new OaOptStateDB(this);
		this.phoneContactTableRef = new EnterpriseDb(this);
		this.shareTableRef = new EnterpriseHumanInfoDao(this);
		this.urlCacheTableRef = new NetdiskPdlDB(this);
		this.configTableRef = new ShortVideoFileDB(this);
		this.readMarkTableRef = new ShortVideoFileIdDB(this);
		this.urlMapTableRef = new SnapchatInfoDB(this);

		// 创建所有表的表结构
		this.createAllTables();

		return 0;
	}

	/**
	 * Runs every ensureTable inside one writable transaction and marks it successful; there is no
	 * try block, so an exception from any ensureTable propagates out of open.
	 */
	private void createAllTables() {
		this.writableDb.beginTransaction();

		this.sessionTable.ensureTable();
		this.userTable.ensureTable();
		this.friendTable.ensureTable();
		this.msgStatusTable.ensureTable();
		this.cogroupTable.ensureTable();
		this.groupMemberTable.ensureTable();
		this.cogroupSpTable.ensureTable();
		this.contactTable.ensureTable();
		this.recentChatTable.ensureTable();
		this.blacklistTable.ensureTable();
		this.chatMsgTable.ensureTable();
		this.readStateTable.ensureTable();
		this.webfileTable.ensureTable();
		this.noticeTable.ensureTable();
		this.cogroupMemberTable.ensureTable();
		this.chatHistoryTable.ensureTable();
		this.localFileTable.ensureTable();
		this.chatBgTable.ensureTable();
		this.syncStateTable.ensureTable();
		this.msgSendTable.ensureTable();
		this.appGuideTable.ensureTable();
		this.extraTable.ensureTable();

		this.imageGroupTableRef.ensureTable();
		this.stickerTableRef.ensureTable();
		this.chatSettingTableRef.ensureTable();
		this.tagTableRef.ensureTable();
		this.expressionTableRef.ensureTable();
		this.chatObjTableRef.ensureTable();
		this.voiceTableRef.ensureTable();
		this.msgCacheTableRef.ensureTable();
		this.msgSetTableRef.ensureTable();
		this.fileDownloadTableRef.ensureTable();
		this.fileUploadTableRef.ensureTable();
		this.phoneContactTableRef.ensureTable();
		this.shareTableRef.ensureTable();
		this.urlCacheTableRef.ensureTable();
		this.configTableRef.ensureTable();
		this.readMarkTableRef.ensureTable();
		this.urlMapTableRef.ensureTable();

		this.writableDb.setTransactionSuccessful();
		this.writableDb.endTransaction();
	}

	/**
	 * closeOpenHelper relies on this so that it closes the helper only when both handles exist and
	 * report open.
	 */
	private boolean isDbOpen() {
		return this.writableDb != null && this.readableDb != null
				&& this.writableDb.isOpen() && this.readableDb.isOpen();
	}

	/**
	 * Only the helper reference is cleared; writableDb and readableDb keep their references until
	 * open assigns new ones.
	 */
	private void closeOpenHelper() {
		if (this.isDbOpen()) {
			this.openHelper.close();
		}
		this.openHelper = null;
	}

	/**
	 * Delegates version changes to DbUpgrader; with the version fixed at 1 in open,
	 * SQLiteOpenHelper calls onUpgrade when an existing file has a lower version and onDowngrade
	 * when it has a higher one.
	 */
	class DbOpenHelper extends SQLiteOpenHelper {
		DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// do nothing
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DbUpgrader.upgradeDb(db, oldVersion, newVersion);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			DbUpgrader.downgradeDb(db, oldVersion, newVersion);
		}
	}

	public SQLiteDatabase getWritableDb() {
		return this.writableDb;
	}

	public SQLiteDatabase getReadableDb() {
		return this.readableDb;
	}

	/**
	 * writable chooses the handle; exceptions are logged and swallowed, so a failed begin is still
	 * followed by the caller's end, whose own exception is logged too.
	 */
	public void beginTransaction(boolean writable) {
		this.inWriteTransaction = writable;

		try {
			if (this.inWriteTransaction) {
				this.writableDb.beginTransaction();
			} else {
				this.readableDb.beginTransaction();
			}
		} catch (Exception e) {
			Logger2.error("beginTransaction exception:" + e.getMessage());
		}
	}

	/**
	 * Always marks the transaction successful before ending it, so every begin/end pair commits;
	 * this method has no rollback path.
	 */
	public void endTransaction() {
		try {
			if (this.inWriteTransaction) {
				this.writableDb.setTransactionSuccessful();
				this.writableDb.endTransaction();
			} else {
				this.readableDb.setTransactionSuccessful();
				this.readableDb.endTransaction();
			}
		} catch (Exception e) {
			Logger2.error("endTransaction exception:" + e.getMessage());
		}
	}

	// --------------- 数据库访问函数集合 end ---------------

	// --------------- Get'er and Setter'er start -----------

	public Context getContext() {
		return this.context;
	}

	public void setContext(Context tmpCtx) {
		this.context = tmpCtx;
	}

	public String getUserDir() {
		return this.userDir;
	}

	public UserDb getSessionTable() {
		return this.sessionTable;
	}

	public FriendDao getUserTable() {
		return this.userTable;
	}

	public FriendSpDao getFriendTable() {
		return this.friendTable;
	}

	public RecentlyListDB getMsgStatusTable() {
		return this.msgStatusTable;
	}

	public CogroupTable getCogroupTable() {
		return this.cogroupTable;
	}

	public LoginDataDao getGroupMemberTable() {
		return this.groupMemberTable;
	}

	public CogroupSpTable getCogroupSpTable() {
		return this.cogroupSpTable;
	}

	public WebFileDb getBlacklistTable() {
		return this.blacklistTable;
	}
	
	public ShortVideoFileDB getConfigTable(){
		return this.configTableRef;
	}

	public OfflineFileIdDB getChatMsgTable() {
		return this.chatMsgTable;
	}

	public WebFileResDb getReadStateTable() {
		return this.readStateTable;
	}

	public WebfileTranspondingTable getWebfileTable() {
		return this.webfileTable;
	}

	public UploadFileRegistingDB getNoticeTable() {
		return this.noticeTable;
	}

	public OfficeAssistantDB getMsgSendTable() {
		return this.msgSendTable;
	}

	public AppGuideSpTable getAppGuideTable() {
		return this.appGuideTable;
	}

	public AppGuideDB getExtraTable() {
		return this.extraTable;
	}

	public MemorandumDB getImageGroupTable() {
		return this.imageGroupTableRef;
	}

	public MemorandumLabelDB getStickerTable() {
		return this.stickerTableRef;
	}

	public MemorandumAssistedDataDao getChatSettingTable() {
		return this.chatSettingTableRef;
	}

	public WebAttachDb getTagTable() {
		return this.tagTableRef;
	}

	public DraftDb getExpressionTable() {
		return this.expressionTableRef;
	}

	public RTVRecordDB getChatObjTable() {
		return this.chatObjTableRef;
	}

	public UpdateTimeDB getVoiceTable() {
		return this.voiceTableRef;
	}

	public NetdiskFileDB getMsgCacheTable() {
		return this.msgCacheTableRef;
	}

	public NetdiskDirDownDb getMsgSetTable() {
		return this.msgSetTableRef;
	}

	public OaDefineStyleDB getFileDownloadTable() {
		return this.fileDownloadTableRef;
	}

	public OaOptStateDB getFileUploadTable() {
		return this.fileUploadTableRef;
	}

	public EnterpriseDb getPhoneContactTable() {
		return this.phoneContactTableRef;
	}

	public EnterpriseHumanInfoDao getShareTable() {
		return this.shareTableRef;
	}

	public NetdiskPdlDB getUrlCacheTable() {
		return this.urlCacheTableRef;
	}

	public ShortVideoFileIdDB getReadMarkTable() {
		return this.readMarkTableRef;
	}

	public SnapchatInfoDB getUrlMapTable() {
		return this.urlMapTableRef;
	}

	/**
	 * Returns null before the first successful open, while the map does not yet exist. Otherwise a
	 * wrapper is built and its table ensured only on the first request for a hashKey, then reused.
	 */
	public ChatMsgDb getMsgTable(String hashKey) {
		if (this.msgTableMap == null) {
			return null;
		}

		if (this.msgTableMap.containsKey(hashKey)) {
			return this.msgTableMap.get(hashKey);
		} else {
			ChatMsgDb tmpTable = new ChatMsgDb(this, hashKey);
			tmpTable.ensureTable();
			this.msgTableMap.put(hashKey, tmpTable);
			return tmpTable;
		}
	}

	/**
	 * Same lazy pattern as getMsgTable, keyed by chat sequence and stored with HashList.append.
	 */
	public WebAppDb getChatTable(int chatSeq) {
		if (this.chatTableMap == null) {
			return null;
		}

		if (this.chatTableMap.containsKey(chatSeq)) {
			return this.chatTableMap.get(chatSeq);
		} else {
			WebAppDb tmpTable = new WebAppDb(this, chatSeq);
			tmpTable.ensureTable();
			this.chatTableMap.append(chatSeq, tmpTable);
			return tmpTable;
		}
	}

	/**
	 * Only drops the cached wrapper and issues no SQL, so the table and its rows stay in the file
	 * and the next getChatTable builds a fresh wrapper.
	 */
	public void removeChatTable(int chatSeq) {
		if (this.chatTableMap != null) {
			this.chatTableMap.remove(chatSeq);
		}
	}

	/**
	 * The key is the integer parseHashId extracts, so different hash keys yielding the same id
	 * share one wrapper; the map is used without a null check, so this needs a prior successful
	 * open.
	 */
	public ResUrlDB getUrlTable(String hashKey) {
		int chatSeq = BaseChatObject.parseHashId(hashKey);
		if (this.urlTableMap.containsKey(chatSeq)) {
			return this.urlTableMap.get(chatSeq);
		} else {
			ResUrlDB tmpTable = new ResUrlDB(this, chatSeq);
			tmpTable.ensureTable();
			this.urlTableMap.put(chatSeq, tmpTable);
			return tmpTable;
		}
	}

	/**
	 * Creates and ensures the table when absent, exactly like getUrlTable; it differs only in
	 * returning null, with a log entry, when the map does not exist yet.
	 */
	public ResUrlDB getUrlTableIfExists(String hashKey) {
		int chatSeq = BaseChatObject.parseHashId(hashKey);

		if (this.urlTableMap == null) {
			Logger2.error("errorPoint", "getURLDBItExist, hk=" + hashKey + ", DB=null");
			return null;
		}

		if (this.urlTableMap.containsKey(chatSeq)) {
			return this.urlTableMap.get(chatSeq);
		} else {
			ResUrlDB tmpTable = new ResUrlDB(this, chatSeq);
			tmpTable.ensureTable();
			this.urlTableMap.put(chatSeq, tmpTable);
			return tmpTable;
		}
	}

	/**
	 * 清空若干表以及符合条件的会话的消息表，返回被清空消息表的会话hashKey
	 */
	@NonNull
	public ArrayList<String> getValidChatObjects() {
		// Called before open, it logs and returns this empty list.
		ArrayList<String> tables = new ArrayList<>();

		if (this.msgTableMap == null) {
			Logger2.error("msgInfo", "CCDatabaseManager(deleteValidChatObjectMsg) :msg db map error");

		} else {
			// All clears below share one write transaction, which endTransaction commits at the
			// end.
			beginTransaction(true);

            getExpressionTable().clearTable();
            getCogroupMemberTable().clearTable();
            getContactTable().clearTable();
            getRecentChatTable().clearTable();

			// 获取数据库中的全部表名
			Cursor qTable = this.writableDb.rawQuery("select name from sqlite_master where type='table' order by name", null);
			String tmpTableName;
			while (qTable.moveToNext()) {
				tmpTableName = qTable.getString(0);
				if (tmpTableName != null) {
					// Only names of exactly three underscore parts starting with "msg" qualify:
					// "msg_3_1001" gives nsId 3 and hostId 1001, "msg_a_1" fails parsing and is
					// skipped by continue, and "msg_1_2_3" has four parts and is ignored.
					String[] tableInfo = tmpTableName.split("_");
					if ((tableInfo.length == 3) && "msg".equals(tableInfo[0])) {

						// 根据表名解析聊天对象
						int nsId;
						int hostId;

						try {
							nsId = Integer.parseInt(tableInfo[1]);
							hostId = Integer.parseInt(tableInfo[2]);
						} catch (NumberFormatException e) {
							continue;
						}

						// 清空会话数据
						String hash = BaseChatObject.makeHashKey(nsId, hostId);
						if (ChatMsg.isSpecialText(hash)) {
							getMsgTable(hash).clearTable();

							tables.add(hash);
						}
					}
				}
			}
			qTable.close();

			endTransaction();
		}
		return tables;
	}

	/**
	 * @return  the contactTable
	 */
	public MsgSendingDB getContactTable() {
		return contactTable;
	}

	/**
	 * @return  the recentChatTable
	 */
	public ImageSendingDao getRecentChatTable() {
		return recentChatTable;
	}

	/**
	 * @return  the cogroupMemberTable
	 */
	public SendFailMsgInfoDB getCogroupMemberTable() {
		return cogroupMemberTable;
	}

	/**
	 * @return  the chatHistoryTable
	 */
	public DisGroupDb getChatHistoryTable() {
		return chatHistoryTable;
	}

	public NormalGroupDB getLocalFileTable() {
		return localFileTable;
	}

	public ShareFileDB getSyncStateTable() {
		return syncStateTable;
	}

	/**
	 * Keyed like getUrlTable by parseHashId's result, and likewise used without a null check on
	 * the map.
	 */
	public ChatImageTable getImageTable(String hashKey) {
		int chatSeq = BaseChatObject.parseHashId(hashKey);
		if (this.imageTableMap.containsKey(chatSeq)) {
			return this.imageTableMap.get(chatSeq);
		} else {
			ChatImageTable tmpTable = new ChatImageTable(this, chatSeq);
			tmpTable.ensureTable();
			this.imageTableMap.put(chatSeq, tmpTable);
			return tmpTable;
		}
	}

	// --------------- Get'er and Setter'er end -----------
}
