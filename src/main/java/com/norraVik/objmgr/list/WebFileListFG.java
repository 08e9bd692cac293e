/*
 * Keeps the client-side state of a web-disk file list and turns user actions into
 * ChatMessageRequest commands sent through a BaseActivity. Items are shared by nsId in
 * webFileItems, and each directory class id maps to an ordered HashList that holds those same item
 * objects, so updating one item changes every list that contains it. Replies arrive through the
 * handlers that registerCallbacks installs: sub-command 0 fills an item, 11 drops one, and 13 and
 * 14 extend a directory list through refreshFromBackground. The view is woken through listener
 * keys made of "notify_web_file_list" plus a class id. setCurrentDir and a non-null hashKey are
 * both needed before notifyBgRefresh sends anything.
 */
package com.norraVik.objmgr.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.webdisk.WebFileListView;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.WebFileSaveDurationMenu;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class WebFileListFG extends BaseViewManager {
	/**
	 * Master map from nsId to item; refreshFromBackground and getOrCreateFileItem put items here
	 * first and then append these same objects to the directory lists.
	 */
	private Hashtable<Integer, WebFileItem> webFileItems = null; // 网络文件Items
	/**
	 * Filled lazily by getViewData; the type-2 handler later finds entries by the same string key
	 * and updates them in place.
	 */
	private HashList<String, ImageViewData> viewDataCache = null; // ViewData缓存
	private Hashtable<String, Integer> offlineHashKeyToNsId = null; // 离线文件 hashKey -> nsID
	/**
	 * Only this set is consulted when a sub-command 0 reply arrives, to decide whether the
	 * conversation lists must be told to redraw.
	 */
	private HashSet<Integer> offlineNsIds = null; // 离线文件nsId集合

	private boolean editMode = false; // 编辑模式
	/**
	 * Keeps selection order, which is the order items are sent in a batch delete; an nsId is never
	 * stored twice because toggleSelected removes before it adds.
	 */
	private LinkedList<Integer> selectedNsIds = null; // 选中的条目的nsID
	/**
	 * null means no target, so notifyBgRefresh sends nothing; the sub-command 13 handler accepts a
	 * reply only when its tag equals this value.
	 */
	private String hashKey = null;
	/**
	 * -1 means no directory is open; any other value indexes WebFileListView.tabTypes, not a
	 * class id itself.
	 */
	private int currentDirIndex = -1; // 当前目录的索引值
	/**
	 * Sent as the notify flag of every refresh request; refreshFromBackground drops replies whose
	 * flag differs, so flipping it discards answers to requests sent before the flip.
	 */
	private boolean isBgRefresh = true;

	/**
	 * Keyed by a tabTypes value; each list keeps append order, and the background refresh requests
	 * take its first or last item as their comparison base.
	 */
	private HashList<Integer, HashList<Integer, WebFileItem>> fileListsByNsId = null; // 文件列表 key:目录classID value:WebFileItem列表

	public WebFileListFG() {
		this.webFileItems = new Hashtable<Integer, WebFileItem>();
		this.offlineHashKeyToNsId = new Hashtable<String, Integer>();
		this.offlineNsIds = new HashSet<Integer>();
		this.fileListsByNsId = new HashList<Integer, HashList<Integer, WebFileItem>>();
		this.viewDataCache = new HashList<String, ImageViewData>();
		this.selectedNsIds = new LinkedList<Integer>();
	}

	public void onMemberDelete(String key)
	{
		// Only stores the key; the background refresh requests and the sub-command 13 handler read
		// it later.
		this.hashKey = key;
	}

	public String getHashKey() {
		return this.hashKey;
	}

	// 获取某类别文件数
	public int getCountByNsId(int classId) {
		HashList<Integer, WebFileItem> map = this.fileListsByNsId.get(classId);
		return (map != null ? map.size() : 0);
	}

	public void toggleEditMode() {
		this.editMode = !this.editMode;
		// Leaving edit mode empties the selection, so a later batch delete cannot pick up stale
		// choices.
		if (!this.editMode) {
			this.selectedNsIds.clear();
		}
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	/**
	 * The Integer parameter makes remove(Object) run rather than remove(int index). Example: with
	 * [5, 7], toggling 5 leaves [7] and returns 1; toggling 9 then gives [7, 9] and returns 2.
	 */
	public int toggleSelected(Integer nsId) {
		if (!this.selectedNsIds.remove(nsId)) {
			this.selectedNsIds.add(nsId);
		}
		return this.selectedNsIds.size();
	}

	public boolean isSelected(int nsId) {
		return this.selectedNsIds.contains(nsId);
	}

	public int getSelectedCount() {
		return this.selectedNsIds.size();
	}

	public boolean isListAbsent(int classId) {
		// Tells a list never loaded (true) apart from one loaded but empty (false, while
		// getCountByNsId gives 0).
		return (this.fileListsByNsId.get(classId) == null);
	}

	public WebFileItem getFileItem(int classId, int index) {
		HashList<Integer, WebFileItem> items = this.fileListsByNsId.get(classId);
		if (items != null) {
			// An index at or past the end yields null rather than an exception.
			return (index < items.size() ? items.getAt(index) : null);
		} else {
			return null;
		}
	}

	// 重置一些状态
	public void resetState() {
		this.hashKey = null;
		this.currentDirIndex = -1;

		int[] arrNsId = WebFileListView.tabTypes;
		for (int v : arrNsId) {
			String key = ("notify_web_file_list" + v);
			this.getItemByKey(key);
		}
		this.isBgRefresh = true;

		// Emptying both caches makes isListAbsent true for every class until replies rebuild them.
		this.viewDataCache.clear();
		this.fileListsByNsId.clear();

		this.editMode = false;
		this.selectedNsIds.clear();
	}
	
	// 置换刷新模式位
	public void toggleBgRefresh() {
		this.isBgRefresh = !this.isBgRefresh;
		// The lists go with the flip, so each directory reads as absent until a reply carrying the
		// new flag appends to it.
		this.fileListsByNsId.clear();
	}

	public ImageViewData getViewData(String key) {
		// Never returns null: the first request for a key creates and caches a fresh
		// ImageViewData.
		ImageViewData v = this.viewDataCache.get(key);
		if (v == null) {
			v = new ImageViewData(key);
			this.viewDataCache.append(key, v);
		}
		return v;
	}

	/**
	 * Lets a reply for a class not seen before still get a list to append to.
	 */
	private HashList<Integer, WebFileItem> getOrCreateFileList(int nsId) {
		HashList<Integer, WebFileItem> items = this.fileListsByNsId.get(nsId);
		if (items == null) {
			items = new HashList<Integer, WebFileItem>();
			this.fileListsByNsId.append(nsId, items);
		}

		return items;
	}

	public int getFileNsId(int classId, int index) {
		HashList<Integer, WebFileItem> items = this.fileListsByNsId.get(classId);
		if (items != null) {
			WebFileItem item = items.getAt(index);
			// -1 covers both a class with no list and an index with no item.
			return (item != null ? item.getNsId() : -1);
		}

		return -1;
	}

	// 判断id是否是当前目录中的文件的id
	private boolean isInCurrentDir(int nsId) {
		boolean ret = false;
		// False while no directory is open; otherwise only the list stored under
		// tabTypes[currentDirIndex] is searched, e.g. index 1 searches the list for tabTypes[1].
		if (this.currentDirIndex != -1) {
			HashList<Integer, WebFileItem> map = this.fileListsByNsId.get(WebFileListView.tabTypes[this.currentDirIndex]);
			ret = (map != null && map.containsKey(nsId));
		}

		return ret;
	}

	// 设置当前目录的索引值，并注册该目录的监听
	public void setCurrentDir(int index, JsEventListener listener) {
		// index must lie within tabTypes, or the lookup on the next line throws; the listener is
		// stored under the same key that the notify helpers pass to checkItem.
		this.currentDirIndex = index;
		this.putItem("notify_web_file_list" + WebFileListView.tabTypes[index], listener);
	}

	public int getCurrentDirIndex() {
		return this.currentDirIndex;
	}

	// 添加离线文件nsId映射
	public void addOfflineFile(String hashKey, int nsId) {
		// A null key is skipped; Hashtable.put would throw on it.
		if (hashKey != null) {
			this.offlineHashKeyToNsId.put(hashKey, nsId);
			this.offlineNsIds.add(nsId);
		}
	}

	public void clearOfflineFiles() {
		this.offlineHashKeyToNsId.clear();
		this.offlineNsIds.clear();
		Logger2.debug("webFile~", "WebFileListFG, clean offLineFile and msg connection");
	}

	private boolean isOfflineNsId(int nsId) {
		return this.offlineNsIds.contains(nsId);
	}

	// 根据ID获取WebFileItem，若无，则创建
	@NonNull
	public WebFileItem getOrCreateFileItem(int nsId) {
		// An unknown nsId gets a default item (netResult -1, allowed true), which is then kept, so
		// any caller passing a new id adds an entry.
		WebFileItem item = this.webFileItems.get(nsId);
		if (item == null) {
			item = new WebFileItem(nsId);
			this.webFileItems.put(nsId, item);
		}

		return item;
	}

	// 获取WebFileItem
	public WebFileItem findFileItem(int nsId) {
		return this.webFileItems.get(nsId);
	}

	private void notifyWebFileList(int classId) {
		String key = ("notify_web_file_list" + classId);
		// Builds the key from a class id directly, while notifyCurrentWebFileList derives it from
		// a directory index.
		this.checkItem(key);
	}

	// 通知当前webFileList的刷新
	private void notifyCurrentWebFileList(int dirIdx) {
		// Does nothing while no directory is open.
		if (dirIdx != -1) {
			String key = ("notify_web_file_list" + WebFileListView.tabTypes[dirIdx]);
			this.checkItem(key);
		}
	}

	public void removeFiles(ChatMessageRequest rmsg) {
		// Reads the same slots sendDeleteRequest fills: the count from getQuota and each nsId from
		// getChoice.
		if (rmsg.getSubCMD() == 19) {
			int count = rmsg.getQuota();
			for (int i = 0; i < count; i++) {
				int nsId = rmsg.getChoice(i);
				this.webFileItems.remove(nsId);

				// Each removed id is taken out of every directory list as well as the master map.
				int classCount = this.fileListsByNsId.size();
				for (int j = 0; j < classCount; j++) {
					this.fileListsByNsId.getAt(j).remove(nsId);
				}
			}

			// A finished delete leaves edit mode and drops the selection.
			this.editMode = false;
			this.selectedNsIds.clear();
		}
	}

	public void registerCallbacks(BaseActivity activity) {
		// Type-21 messages carry ChatMessageRequest bundles; the sub-command picks the branch.
		activity.addMessageHandler(21, new ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				ChatMessageRequest rmsg = ChatMessageRequest.fromBundle(msg.getData());
				switch (rmsg.getSubCMD()) {
				case 0: // 获取网络文件列表回执
				{
					int nsId = rmsg.getMsgKind();
					WebFileItem item = WebFileListFG.this.getOrCreateFileItem(nsId);
					item.updateFromMessage(rmsg);
					// Marks the item as filled by a reply; refreshFromBackground and
					// resetOfflineState set it back to false.
					item.setChecked(true);

					// 若本item在离线文件列表中，通知会话列表刷新
					if (WebFileListFG.this.isOfflineNsId(nsId)) {
						WebFileListFG.this.checkItem("notify_msg");
						WebFileListFG.this.checkItem("notify_msg_record");
					}

					// 若在当前目录中，通知当前目录刷新
					if (WebFileListFG.this.isInCurrentDir(nsId)) {
						WebFileListFG.this.notifyCurrentWebFileList(WebFileListFG.this.currentDirIndex);
					}
				}
					break;

				case 11:
				{
					int nsId = rmsg.getMsgKind();
					// Only the master map is changed here; directory lists keep their reference to
					// the item.
					WebFileListFG.this.webFileItems.remove(nsId);
				}
					break;

				case 13: // 网盘文件背景刷新
				{
					String hashKey = rmsg.getTag();
					// A reply whose tag differs from the current hashKey is logged and ignored, so
					// answers for an earlier target cannot fill the list.
					if (hashKey.equals(WebFileListFG.this.hashKey)) {
						WebFileListFG.this.refreshFromBackground(rmsg);
					} else {
						Logger2.wtf("webFile~", "WebFileListFG(SUB_REFRESH_WEB_FILE_LIST) : " + hashKey + " , "
								+ WebFileListFG.this.hashKey);
					}
				}
					break;

				case 14: // 网盘所有文件背景刷新
				{
					// Only a non-null hashKey is required here; the tag is not compared.
					if (WebFileListFG.this.hashKey == null) {
						Logger2.wtf("webFile~",
								"WebFileListFG(SUB_REFRESH_ALL_WEB_FILE_LIST) :hashKey null ");
					} else {
						WebFileListFG.this.refreshFromBackground(rmsg);
					}
				}
					break;

				default:
					break;
				}
			}

		});

		// Type-2 messages carry ItemListMessage bundles; only sub-command 3 is handled.
		activity.addMessageHandler(2, new ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				ItemListMessage rmsg = ItemListMessage.fromBundle(msg.getData());
				switch (rmsg.getSubCMD()) {
				case 3: {
					int count = rmsg.getCount();
					for (int i = 0; i < count; i++) {
						// Entries are looked up by the hash key in getText(i), and keys not in the cache are
						// skipped. The current directory is notified once, after the whole loop.
						ImageViewData v = WebFileListFG.this.viewDataCache.get(rmsg.getText(i));
						if (v != null) {
							v.setTitle(rmsg.getTitle(i));
							v.setPaused(true);
						}
					}
					WebFileListFG.this.notifyCurrentWebFileList(WebFileListFG.this.currentDirIndex);
				}
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void reset() {
		// Clears the items after the base reset, then resetState clears the lists, view data and
		// selection; the offline maps are left for clearOfflineFiles.
		super.reset();
		this.webFileItems.clear();
		this.resetState();
	}

	// 将所有文件checked状态置为false
	public void resetOfflineState() {
		// Clears the checked mark on every known item, including ones in no directory list.
		for (WebFileItem item : this.webFileItems.values()) {
			item.setChecked(false);
		}
		Logger2.debug("webFile~", "WebFileListFG, reset offline state");
	}

	// 用后台返回的nsId列表刷新对应目录的文件列表
	private void refreshFromBackground(ChatMessageRequest rmsg) {
		// The reply's notify flag must match the current isBgRefresh, else the whole reply is
		// logged and dropped.
		if (this.isBgRefresh != rmsg.getNotify()) {
			Logger2.wtf("webFile~", "WebFileListFG(refreshWebFileListFromBG) : " + this.isBgRefresh + " , "
					+ rmsg.getNotify());
		} else {
			// The class id comes back in the quality slot, where the refresh requests put it.
			int classId = rmsg.getQuality();
			LinkedList<Integer> nsIds = rmsg.getIds();
			HashList<Integer, WebFileItem> currentMap = this.getOrCreateFileList(classId);
			int size = nsIds.size();

			Logger2.wtf("webFile~", "WebFileListFG(refreshWebFileListFromBG) : " + size + " , " + classId + " , "
					+ this.currentDirIndex);

			// Ids are appended to the class's existing list, not swapped in for it; each item is
			// created if needed and marked unchecked.
			for (int i = 0; i < size; i++) {
				int nsId = nsIds.get(i);
				WebFileItem item = this.getOrCreateFileItem(nsId);
				item.setChecked(false);
				currentMap.append(nsId, item);
			}

			// Only a reply for the open directory triggers a redraw.
			if (this.currentDirIndex != -1 && classId == WebFileListView.tabTypes[this.currentDirIndex]) {
				this.notifyWebFileList(classId);
			}
		}

	}

	// 请求保存到网盘
	public void requestSaveToWebDisk(BaseActivity activity, int nsId) {
		WebFileItem item = getOrCreateFileItem(nsId);

		Logger2.debug("webFile~", "WebFileListFG, \u8bf7\u6c42\u4fdd\u5b58\u5230\u7f51\u76d8, nsID="+ nsId + ", isAllowed=" + item.isAllowed()
				+ ", netState=" + activity.getMainApp().getNetworkState().getState());

		// Any network state other than 3 stops here with a toast.
		if (activity.getMainApp().getNetworkState().getState() != 3) {
			activity.showToast(activity
					.getStringRes(R.string.save_fail_check_net_and_retry));

		} else
			if (!activity.getMainApp().checkHasEnterprise()) {
				// allowed blocks repeats: after sending it is set false, so a second tap shows a
				// toast until a sub-command 0 reply sets it again from getHidden.
				if (!item.isAllowed()) {
					activity.showToast(activity.getStringRes(R.string.saving_in_webdisk));
				} else {
					ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(1);
					rmsg.setMsgKind(nsId);
					activity.sendMessage(rmsg);
					
					// 置为不可触发
					item.setAllowed(false);
				}
			}
	}

	// 触发下载
	public void requestDownload(BaseActivity activity, int nsId) {
		Logger2.debug("webFile~", 
				"WebFileListFG, \u8bf7\u6c42\u542f\u52a8\u4e0b\u8f7d, nsID="
			  + nsId 
			  + ", netState=" + activity.getMainApp().getNetworkState().getState());
		
		// Same network gate as saving: any state other than 3 shows a toast and sends nothing.
		if (activity.getMainApp().getNetworkState().getState() != 3) {
			activity.showToast(activity.getStringRes(R.string.download_fail_check_net_and_retry));
		} else {
			ChatMessageRequest req = ChatMessageRequest.fromSubCmd(2);
			req.setMsgKind(nsId);
			activity.sendMessage(req);
		}
	}

	// 暂停下载
	public void requestPauseDownload(BaseActivity activity, int nsId) {
		Logger2.debug("webFile~", "WebFileListFG, \u8bf7\u6c42\u6682\u505c\u4e0b\u8f7d, nsID="+ nsId);
		// Pausing sends at once, with no network check.
		ChatMessageRequest req = ChatMessageRequest.fromSubCmd(3);
		req.setMsgKind(nsId);
		activity.sendMessage(req);
	}

	// 触发上传离线文件
	public void requestOfflineUpload(BaseActivity activity, String[] absPaths, String hashKey) {
		Logger2.info("offlineFile", "WebFileListFG, filePaths= "
				+  StringUtils.joinStringArray(absPaths) + ", recHk=" + hashKey 
				+ ", netState= "+ activity.getMainApp().getNetworkState().getState());

		// Sent without a network check; the paths go in the images slot and the hash key in the
		// name slot.
		ChatMessageRequest req = ChatMessageRequest.fromSubCmd(4);
		req.setImages(absPaths);
		req.setName(hashKey);
		activity.sendMessage(req);
	}

	// 上传文件到网盘
	public void requestAddFiles(BaseActivity activity, int dir, List<String> filePaths) {
		// The target directory goes in the msgKind slot and the local paths in aliases.
		ChatMessageRequest req = ChatMessageRequest.fromSubCmd(15);
		req.setMsgKind(dir);
		req.setAliases(filePaths); // 添加多个本地文件的地址
		activity.sendMessage(req);
	}

	// 删除离线文件
	public void requestRemoveOffline(BaseActivity activity, int nsId) {
		ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(16);
		rmsg.setMsgKind(nsId);
		activity.sendMessage(rmsg);
	}
	
	// 删除网盘文件
	public void requestRemoveFile(BaseActivity activity, int nsId)
	{
		ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(17);
		rmsg.setMsgKind(nsId);
		activity.sendMessage(rmsg);
	}

	// 暂停上传文件
	public void requestPauseUpload(BaseActivity activity, int nsId) {
		Logger2.debug("WebFileListFG, \u8bf7\u6c42\u6682\u505c\u4e0a\u4f20, nsID=" + nsId);
		ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(7);
		rmsg.setMsgKind(nsId);
		activity.sendMessage(rmsg);
	}

	// 继续上传文件
	public void requestResumeUpload(BaseActivity activity, int nsId) {
		Logger2.debug("WebFileListFG, \u8bf7\u6c42\u7ee7\u7eed\u4e0a\u4f20, nsID="
				+ nsId + ", netState=" + activity.getMainApp().getNetworkState().getState());
		// Resuming needs network state 3; pausing and cancelling do not.
		if (activity.getMainApp().getNetworkState().getState() != 3) {
			activity.showToast(activity.getStringRes(R.string.net_error_please_check));
		} else {
			ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(8);
			rmsg.setMsgKind(nsId);
			activity.sendMessage(rmsg);
		}
	}

	// 取消上传离线文件
	public void requestCancelUpload(BaseActivity activity, int nsId) {
		Logger2.debug("WebFileListFG, \u8bf7\u6c42\u53d6\u6d88\u4e0a\u4f20, nsID="+ nsId);
		ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(9);
		rmsg.setMsgKind(nsId); 
		activity.sendMessage(rmsg);
	}

	// 触发显示 共享保存时间菜单
	public WebFileSaveDurationMenu showSaveMenu(BaseActivity activity, int nsId, int nodeTime) {
		Logger2.debug("WebFileListFG, \u663e\u793aSaveMenu, nsID=" + nsId + ", defType=" + nodeTime);
		return WebFileSaveDurationMenu.create(activity, nsId, nodeTime);
	}

	// 请求设置共享时间
	public void requestSetShareTime(BaseActivity activity, int nsId, int shareState, int shareDays) {
		Logger2.debug("WebFileListFG, \u8bf7\u6c42\u8bbe\u7f6e\u5171\u4eab\u65f6\u95f4, nsID=" + nsId
				+ ", saveState=" + shareState
				+ ", saveDays=" + shareDays
				+ ", netState=" + activity.getMainApp().getNetworkState().getState());
		        
		// Sends only in network state 3; shareState travels as level and shareDays as order.
		if (activity.getMainApp().getNetworkState().getState() != 3) {
			activity.showToast(activity.getStringRes(R.string.net_error_please_check));

		} else {
			ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(10);

			rmsg.setMsgKind(nsId);
			rmsg.setLevel(shareState);
			rmsg.setOrder(shareDays);
			activity.sendMessage(rmsg);
		}
	}

	// 背景刷新：hashKey为空串时刷新所有文件，否则刷新对应用户的文件
	public void notifyBgRefresh(BaseActivity activity, boolean main) {
		// Needs an open directory as well as a non-null hashKey; main then picks the last list
		// item as the base, otherwise the first.
		if (this.currentDirIndex >= 0 && this.hashKey != null) {
			if ("".equals(this.hashKey)) {
				this.notifyBgRefreshAll(activity, main);
			} else {
				this.notifyBgRefreshWebFileList(activity, main);
			}
		}
	}

	// 发送删除网络文件指令
	private void sendDeleteRequest(BaseActivity activity, boolean construct, LinkedList<WebFileItem> items) {
		// Every item fills index i of each parallel slot and quota holds the count. Example: two
		// items fill slots 0 and 1 and set quota to 2, which removeFiles later reads back.
		ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(19);

		int i = 0;
		for (WebFileItem item : items) {
			Logger2.wtf("webFile~", "WebFileListFG(deleteWebFileList) : " + i + " , " + item.getFileId() + " , "
					+ item.getStatus() + " , " + item.getShareKey() + " , " + item.getNetResult() + " , "
					+ item.getFileType() + " , " + item.getLocalPath());
			rmsg.setExtra(i, item.getFileId()); // 网盘文件id
			rmsg.setChoice(i, item.getNsId());
			rmsg.setMark(i, item.getStatus());
			// The share key is split into ints; the first two go to bonus and penalty.
			int[] shareCode = BaseChatObject.parseHashKey(item.getShareKey());
			rmsg.setBonus(i, shareCode[0]);
			rmsg.setPenalty(i, shareCode[1]);
			rmsg.setWeight(i, item.getNetResult());
			rmsg.setOption(i, item.getFileType());
			rmsg.setLabel(i, item.getLocalPath());
			i++;
		}

		// The caller's construct flag travels in the visible slot.
		rmsg.setVisible(construct);
		rmsg.setQuota(i);
		activity.sendMessage(rmsg);
	}

	// 用第三方打开文件的请求
	public void openWithThirdParty(BaseActivity activity, int nsId) {
		// An unknown nsId gets a default item whose path is empty, so nothing happens; a path to a
		// missing file shows a toast.
		String filePath = this.getOrCreateFileItem(nsId).getLocalPath();
		Logger2.debug("webFile~", "WebFileListFG, \u8bf7\u6c42\u7528\u7b2c\u4e09\u65b9\u6253\u5f00, keyID=" + nsId
				+ ", filePath=" + filePath);

		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			if (file.exists()) {
				openFile(activity, file);

			} else {
				activity.showToast(activity.getStringRes(R.string.web_file_miss_or_broken));
			}
		}
	}

	// 打开文件夹的请求
	public void openFolder(BaseActivity activity, int nsId) {
		WebFileItem item = this.getOrCreateFileItem(nsId);
		String filePath = item.getLocalPath();

		// Same checks as openWithThirdParty; the file path and the trimmed directory path are
		// passed to the file-select screen.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				ActivitySwitcher.openFileSelect(activity, 1,
						2, filePath, item.getDirPathTrimmed(), filePath);
			} else {
				activity.showToast(activity.getStringRes(R.string.web_file_folder_miss_or_broken));
			}
		}
	}

	// 用第三方应用程序打开file
	public static void openFile(BaseActivity activity, File file) {
		// APK files go to the activity's installer; any other file opens through an ACTION_VIEW
		// intent typed by its MIME type.
		if (FileTypeUtil.isApk(file.getAbsolutePath())) {
			activity.installApk(file.getAbsolutePath());
		} else {
			String type = FileTypeUtil.getMimeType(file.getAbsolutePath());
			Intent intent = new Intent();
			// NEW_TASK lets the viewer start in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, type);
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				activity.showToast(activity.getStringRes(R.string.no_app_for_this_file));
			} catch (Throwable e) {
				Logger2.error("webFile~", "ygd open file with other app throwable");
				activity.showToast(activity.getStringRes(R.string.no_app_for_this_file));
			}
		}
	}

	// 更新文件列表
	public void requestFileInfo(BaseActivity activity, int dir, boolean all) {
		ChatMessageRequest refreshReq = ChatMessageRequest
				.fromSubCmd(0);
		refreshReq.setMsgKind(dir);
		// all travels in the read slot, the directory in msgKind.
		refreshReq.setRead(all);
		activity.sendMessage(refreshReq);
	}

	// 删除文件
	public void requestDeleteFiles(BaseActivity activity, boolean construct, @Nullable WebFileItem item) {
		// 如果是删除单个文件
		LinkedList<WebFileItem> deleteItems = new LinkedList<WebFileItem>();
		// A single item whose netResult is negative is refused with a toast and nothing is sent.
		if (item != null) {
			if (item.getNetResult() < 0) {
				activity.showToastRes(R.string.please_check_net_refresh_again);
				return;
			}
			deleteItems.add(item);
			this.sendDeleteRequest(activity, construct, deleteItems);
		} else {
			// 如果是批量删除文件
			if (this.selectedNsIds.size() != 0) {
				// 先判断是否存在网络异常的文件
				for (Integer nsId : this.selectedNsIds) {
					// Selected ids with no item are skipped; one item with a negative netResult
					// aborts the whole batch. Example: selection [4, 8] with item 8 at -1 sends
					// nothing.
					WebFileItem tempItem = this.webFileItems.get(nsId);
					if (tempItem == null) {
						continue;
					}
					if (tempItem.getNetResult() < 0) {
						activity.showToastRes(R.string.please_check_net_refresh_again);
						return;
					}
					deleteItems.add(tempItem);
				}
				this.sendDeleteRequest(activity, construct, deleteItems);
			} else {
				activity.showToastRes(R.string.please_select_file);
			}
		}
	}

	/**
	 * 检测当前选中的文件中是否有已下载到本地下载目录的文件，如果有返回true，没有则返回false
	 */
	public boolean hasDownloadingInSelection(MainApp mainApp) {

		// Returns at the first selected item that isDownloadedFrom reports; ids with no item are
		// skipped.
		for (Integer nsId : this.selectedNsIds) {
			WebFileItem tempItem = this.webFileItems.get(nsId);
			if (tempItem != null) {
				if (tempItem.isDownloadedFrom(mainApp)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 背景静默刷新所有文件
	 */
	private void notifyBgRefreshAll(BaseActivity activity, boolean main) {
		// Starts from elapsed seconds when isBgRefresh is set, else 0; a base item, if present,
		// replaces it with its getFileType value. Example: flag false and no list sends mode 0,
		// msgKind 0, mark 0 and a null tag.
		int updateTime = (this.isBgRefresh ? TimeUtil.getElapsedSeconds() : 0);
		int nsId = WebFileListView.tabTypes[this.currentDirIndex];
		HashList<Integer, WebFileItem> items = this.fileListsByNsId.get(nsId);
		int itemId = 0;
		int state = 0;
		String shareKey = null;
		if (items != null) // 取目录中最后一个或第一个文件作为比较基准
		{
			// main takes the last appended item, otherwise the first.
			WebFileItem item = (main ? items.last() : items.first());
			if (item != null) {
				updateTime = item.getFileType();
				itemId = item.getFileId();
				state = item.getStatus();
				shareKey = item.getShareKey();
			}

		}
		String info = ("WebFileListFG(notifyBGRefreshAllWebFileList) : : " + this.currentDirIndex + " , " + nsId
				+ " , " + this.isBgRefresh + " , " + (items != null) + " , " + updateTime + " , "
				+ TimeUtil.formatTime(updateTime, "yyyy-MM-dd HH:mm"));
		Logger2.wtf("webFile~", info);

		// Sub-command 14 also sends the base item's status and share key, which the per-target
		// request leaves out.
		ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(14);
		rmsg.setQuality(nsId);
		rmsg.setNotify(this.isBgRefresh);
		rmsg.setMode(updateTime);
		rmsg.setMsgKind(itemId);
		rmsg.setMark(0, state);
		rmsg.setTag(shareKey);
		activity.sendMessage(rmsg);
	}

	// 消息背景刷新,检测当前目录首个或最后一个文件的信息,传到后台做判断
	private void notifyBgRefreshWebFileList(BaseActivity activity, boolean main) {
		// Same base-item rule as notifyBgRefreshAll, but only the time and file id are taken.
		int updateTime = (this.isBgRefresh ? TimeUtil.getElapsedSeconds() : 0);
		int nsId = WebFileListView.tabTypes[this.currentDirIndex];
		HashList<Integer, WebFileItem> items = this.fileListsByNsId.get(nsId);

		int itemId = 0;
		if (items != null) // 取目录中最后一个或第一个文件作为比较基准
		{
			WebFileItem item = (main ? items.last() : items.first());
			if (item != null) {
				updateTime = item.getFileType();
				itemId = item.getFileId();
			}
		}

		String info = ("WebFileListFG(notifyBGRefreshWebFileList) : : " + this.currentDirIndex + " , " + nsId + " , "
				+ this.isBgRefresh + " , " + (items != null) + " , " + updateTime + " , "
				+ TimeUtil.formatTime(updateTime, "yyyy-MM-dd HH:mm"));
		Logger2.wtf("webFile~", info);
		ChatMessageRequest rmsg = ChatMessageRequest.fromSubCmd(13);
		// The tag carries hashKey so the sub-command 13 handler can match the reply to this
		// target.
		rmsg.setTag(this.hashKey);
		rmsg.setQuality(nsId);
		rmsg.setNotify(this.isBgRefresh);
		rmsg.setMode(updateTime);
		rmsg.setMsgKind(itemId);
		activity.sendMessage(rmsg);
	}

	// webFile 单条数据
	public static class WebFileItem {
		private int nsId = -1;

		private int fileId = -1; // 网盘文件id
		private String fileKey = null;

		private String remoteName = null; // 服务器文件名
		private String dirPath = null; // 目录路径
		private String fileName = null; // 网盘文件名

		private long fileSize = 0; // 文件大小
		private long modifiedTime = 0; // 最后修改时间
		private int fileType = -1; // 网盘文件类型
		private int downloadedBytes = 0;
		private int uploadedBytes = 0;
		private int downloadState = 0;

		private int status = -1;
		private int count = 0;
		private int flagO = 0;

		private String localPath = ""; // 网盘下载文件地址

		/**
		 * Cleared after a save request and refilled from getHidden on each reply.
		 */
		private boolean allowed = true; // 指令是否可触发
		private boolean checked = false;
		private String shareKey = null; // 共享key
		private int shareState = -1; // 共享状态
		private int shareDays = -1; // 共享天数
		private int shareLevel = 0;

		private boolean visible = true;
		/**
		 * Starts at -1 and setNetResult ignores negatives, so an item stays deletable only once a
		 * reply has stored a non-negative value.
		 */
		private int netResult = -1;

		WebFileItem(int nsId) {
			this.nsId = nsId;
		}

		public void updateFromMessage(ChatMessageRequest msg) {
			// A null message leaves every field as it was; netResult goes through setNetResult, so
			// a negative value there is ignored.
			if (msg != null) {
				this.setFileId(msg.getExtra(0));
				this.setFileKey(msg.getTitle());

				this.setRemoteName(msg.getText());
				this.setDirPath(msg.getDescription());
				this.setFileName(msg.getNickname());

				this.setFileSize(msg.getTimestamp());
				this.setModifiedTime(msg.getDuration());
				this.setFileType(msg.getOption(0));

				this.setDownloadedBytes(msg.getRank());
				this.setUploadedBytes(msg.getGroup());
				this.setDownloadState(msg.getScore());

				this.setStatus(msg.getMark(0));
				this.setCount(msg.getRanking());
				this.setFlagO(msg.getCategory());

				this.setLocalPath(msg.getLabel(0));

				this.setAllowed(msg.getHidden());

				this.setShareKey(msg.getTag());
				this.setShareState(msg.getChannel());
				this.setShareDays(msg.getLevel());
				this.setShareLevel(msg.getRevision());
				this.setVisible(msg.getSent());

				this.setNetResult(msg.getWeight(0));
			}
		}

		public int getNsId() {
			return this.nsId;
		}

		public boolean isDownloadedFrom(MainApp mainApp) {
			// All three must hold: a non-empty path, under the app's download directory, and a
			// file present on disk.
			return !TextUtils.isEmpty(localPath)
					&& localPath.startsWith(mainApp.getPathManager().getPath("U_DOWNLOAD")) && FileUtil3.fileExists(localPath);
		}

		void setFileId(int fileId) {
			this.fileId = fileId;
		}

		public int getFileId() {
			return this.fileId;
		}

		void setFileKey(String fileKey) {
			this.fileKey = fileKey;
		}

		public String getFileKey() {
			return this.fileKey;
		}

		void setCount(int count) {
			this.count = count;
		}

		public int getCount() {
			return this.count;
		}

		public int getFlagO() {
			return this.flagO;
		}

		void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public String getLocalPath() {
			return this.localPath;
		}

		public void setAllowed(boolean allowed) {
			this.allowed = allowed;
		}

		boolean isAllowed() {
			return this.allowed;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public boolean isChecked() {
			return this.checked;
		}

		void setRemoteName(String remoteName) {
			this.remoteName = remoteName;
		}

		public void setDirPath(String dirPath) {
			this.dirPath = dirPath;
		}

		public String getDirPath() {
			return this.dirPath;
		}

		public String getDirPathTrimmed() {
			// null reads as ""; one trailing slash or backslash is cut, e.g. "a/b/" gives "a/b"
			// but "a//" gives "a/".
			String dir = (this.dirPath == null ? "" : this.dirPath);
			return (dir.endsWith("/") || dir.endsWith("\\") ? dir.substring(0, dir.length() - 1) : dir);
		}

		void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return this.fileName;
		}

		void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		void setModifiedTime(long modifiedTime) {
			this.modifiedTime = modifiedTime;
		}

		void setFileType(int fileType) {
			this.fileType = fileType;
		}

		public int getFileType() {
			return this.fileType;
		}

		void setDownloadedBytes(int downloadedBytes) {
			this.downloadedBytes = downloadedBytes;
		}

		void setUploadedBytes(int uploadedBytes) {
			this.uploadedBytes = uploadedBytes;
		}

		void setDownloadState(int downloadState) {
			this.downloadState = downloadState;
		}

		void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return this.status;
		}

		void setShareKey(String shareKey) {
			this.shareKey = shareKey;
		}

		public String getShareKey() {
			return this.shareKey;
		}

		void setFlagO(int flagO) {
			this.flagO = flagO;
		}

		public int getFlagOValue() {
			return this.flagO;
		}

		// 共享状态
		void setShareState(int shareState) {
			this.shareState = shareState;
		}

		public int getShareState() {
			return this.shareState;
		}

		// 共享天数
		void setShareDays(int shareDays) {
			this.shareDays = shareDays;
		}

		public int getShareDays() {
			return this.shareDays;
		}

		
		public boolean hasLocalFile()
		{
			// Unlike isDownloadedFrom, any existing local path counts, wherever it lies.
			return !TextUtils.isEmpty(this.localPath) && new File(this.localPath).exists();
		}
		
		void setShareLevel(int shareLevel) {
			this.shareLevel = shareLevel;
		}

		public int getShareLevel() {
			return this.shareLevel;
		}

		void setVisible(boolean visible) {
			this.visible = visible;
		}

		// The percent of the file's transfer, as the upload and download tasks compute it.
		public int getNetResult() {
			return this.netResult;
		}

		// 只接受非负的网络返回码
		void setNetResult(int netResult) {
			// A negative value keeps the old one: a stored 40 stays 40 when -2 arrives, and a
			// fresh item stays at -1.
			if (netResult >= 0) {
				this.netResult = netResult;
			}
		}
	}
}
