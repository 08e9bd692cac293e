package com.norraVik.objmgr.background;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.ItemCollection;
import com.norraVik.objects.MemberEntry;
import com.norraVik.objects.other.OADefineStyle;
import com.norraVik.processPM.AppListMessage;
import com.norraVik.protocol.WebUrlProtocol;

import java.util.List;

/**
 * CoService的组成部分，保存各企业的应用列表(办公助手，ItemCollection)和自定义消息样式，
 * 并处理前端发来的应用列表消息(32)
 */
public class OaBackgroundManager extends BaseBackground
{
	// key为企业id
	private HashList<Integer, ItemCollection> items = new HashList<Integer, ItemCollection>();
	private HashList<Integer, OADefineStyle> defineStyles = null;

	public OaBackgroundManager(CoService service)
	{
		super(service);
	}

	/**
	 * 读取数据库后设置自定义样式
	 */
	public void init(HashList<Integer, OADefineStyle> styles)
	{
		this.defineStyles = styles;
	}

	@Override
	public void clean()
	{
		synchronized (this)
		{
			this.items.clear();
		}
		this.defineStyles = null;
	}

	@Override
	public void registerActivityMsgHandlers()
	{
		this.m_service.registerMsgHandler(32, new NotifyDispatcher.NotifyCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				AppListMessage pm = AppListMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD())
				{
				case 8:		// 办公助手消息中的操作
					WebUrlProtocol.requestApprovalStatus(m_service, pm.getAppTypeCode(), pm.getOptData(), 0);
					break;

				case 10:	// 请求企业的应用列表：本地库没有时向服务器取，回复到达后再发给前台
				{
					int enterpriseId = pm.getEnterpriseId(0);
					if (getOaItem(enterpriseId).checkAndRequest(enterpriseId))
					{
						refreshOaItem(enterpriseId);
					}
					break;
				}

				case 14:	// 已查看应用的提示
				{
					MemberEntry entry = getMember(pm.getEnterpriseId(0), pm.getSendId(0));
					entry.setBonusCount(0);
					entry.sendUpdate();
					break;
				}

				default:
					break;
				}
			}
		});
	}

	/**
	 * 取出企业的应用列表，不存在则新建
	 */
	public synchronized ItemCollection getOaItem(int enterpriseId)
	{
		ItemCollection item = this.items.get(enterpriseId);
		if (item == null)
		{
			item = new ItemCollection(enterpriseId);
			this.items.append(enterpriseId, item);
		}
		return item;
	}

	public synchronized List<ItemCollection> getItemCollections()
	{
		return this.items.values();
	}

	/**
	 * 取出企业中的应用，不存在则新建
	 */
	public MemberEntry getMember(int enterpriseId, int appId)
	{
		return getOaItem(enterpriseId).getOrCreateItem(appId);
	}

	public void clearOaItemData(int enterpriseId)
	{
		getOaItem(enterpriseId).clearItems();
	}

	public synchronized void removeId(int enterpriseId)
	{
		this.items.remove(enterpriseId);
	}

	/**
	 * 应用的展示类型：0、1 为客户端应用(type 区分)，2、3 为H5应用(type 区分)
	 */
	public int resolveBoardType(byte type, byte h5App, byte receiveNumber)
	{
		return (h5App == 1 ? 2 : 0) + type;
	}

	/**
	 * 删除本地缓存的应用图标
	 */
	public void deleteHeadImage(String iconPath)
	{
		if (TextUtils.isEmpty(iconPath))
		{
			return;
		}
		String name = "h_" + iconPath.substring(iconPath.lastIndexOf('/') + 1);
		FileManager.deleteFile(this.m_service.getFileManager().getPath("U_HEAD") + name);
	}

	/**
	 * 应用图标的像素宽度，按屏幕密度取 48dp
	 */
	public int getAdaptiveWidth()
	{
		return (int) (48 * this.m_service.getResources().getDisplayMetrics().density);
	}

	/**
	 * 把一个企业的应用列表发给前台
	 */
	public void refreshOaItem(int enterpriseId)
	{
		ItemCollection item = getOaItem(enterpriseId);
		item.sortItems();
		item.sendToService();
	}

	/**
	 * 把所有企业的应用列表发给前台
	 */
	public void notifyDataChanged()
	{
		for (ItemCollection item : getItemCollections())
		{
			item.sortItems();
			item.sendToService();
		}
	}

	public void setDefineStyles(HashList<Integer, OADefineStyle> styles)
	{
		this.defineStyles = styles;
	}

	public void sendDefineStyles()
	{
		AppListMessage pm = AppListMessage.createWithSubCmd(13);
		pm.setStyles(this.defineStyles);
		this.m_service.postProcessMessage(pm);
		Logger2.verbose("debugTest", "OaBackgroundManager, sendDefineStyles, " + (this.defineStyles == null ? 0 : this.defineStyles.size()));
	}
}
