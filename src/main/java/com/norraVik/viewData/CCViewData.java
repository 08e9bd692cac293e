/*
 * Holds the display data for one chat object identified by a type and id pair: its name, online
 * state, service-account flags and the sources of its head picture. Callers fill it through the
 * setters as data arrives, and use isSendRequest, setSendRequestTrue and setIsInit to avoid asking
 * for the same data twice. postLoadHeadDrawable returns a head drawable at once and queues
 * background loads or download requests for anything not yet cached. initViewDataHeadToImageView
 * fills an ImageView directly, loading personal heads by URL through ImageLoader. Both first check
 * for special accounts, and both pass the negated online state to the bitmap cache along with each
 * head.
 */
package com.norraVik.viewData;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileMgr;
import com.norraVik.misc.CCBitmapHead;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCLoadHeadTask;
import com.norraVik.task.OnHeadLoadFinish;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 对象的视图数据，包括名称、头像等显示信息
 *
 */
public class CCViewData {
	
	//头像类型
	final static public int HEAD_NOT_DEF = -1;
	/**
	 * Values stored in m_headType by the head loaders. HEAD_FRIEND_SELF means the user's own head
	 * file was chosen, and HEAD_FRIEND_DEFAULT means their default head or a special-account head.
	 * HEAD_BASE_DEFAULT is the generic fallback, and HEAD_DEFAULT is used for group heads and as
	 * the starting value of each load.
	 */
	final static public int HEAD_FRIEND_SELF = 0;
	final static public int HEAD_FRIEND_DEFAULT = 1;
	final static public int HEAD_DEFAULT = 2;
	final static public int HEAD_BASE_DEFAULT = 3;

	private boolean m_isInitData = false;
	private boolean m_isSendRequest = false;			//是否已发送请求数据
	private int m_id = -1;
	private int m_spID = -1;
	/**
	 * The head code treats types 0 and 99 as personal users, while 1 and 3 select group pictures
	 * and anything else falls to the third group picture; type 0 also starts offline.
	 */
	private int m_type = 0;
	private boolean m_isOnline = false;
	
	private String m_name = "";
	private String m_hashKey = null;
	
	private String m_defaultHead = null;				//默认头像
	private String m_headFile = null;					//头像文件，只有用户头像有此文件
	private String m_headFileFullPath = null;			
	/**
	 * Remote head address, read only by initViewDataHeadToImageView; postLoadHeadDrawable works
	 * from m_headFile instead.
	 */
	private String m_headFileUrl = null;
	private int m_headType = HEAD_NOT_DEF;						//实际显示的头像类型
	
	private boolean m_isServiceAccount = false; //服务号相关
	/**
	 * Starts at 1, so a service account gets the special head in processHeadForSpecialAccount
	 * until some other flag is set.
	 */
	private int m_serviceAccountFlag = 1;
	
	//初始化，构造函数
	public CCViewData(String _hashKey){
		// The array's first two entries are used as type and id.
		int[] _arr = BaseChatObject.parseHashKey(_hashKey);
		consruct(_arr[0], _arr[1], _hashKey);
	}
	
	public CCViewData(int _type, int _id){				
		consruct(_type, _id, BaseChatObject.makeHashKey(_type, _id));
	}
	
	private void consruct(int _type, int _id,String _hashKey){
		m_type = _type;
		m_id = _id;
		// The key passed in is not stored; m_hashKey is always rebuilt by makeHashKey from type
		// and id, so both constructors store a key made the same way.
		m_hashKey = BaseChatObject.makeHashKey(m_type, m_id);
				
		//判断是否为在线数据
		if (m_type == 0)
		{ 
			m_isOnline = false;
		}
		else
		{
			m_isOnline = true;
		}
	}
	
	public boolean isInit(){
		return m_isInitData;
	}		
	
	public boolean isSendRequest(){
		return m_isSendRequest;
	}
	
	public void setSendRequestTrue(){
		m_isSendRequest = true;
	}
	
	public void setIsInit(boolean _is){
		m_isInitData = _is;
		// Once data is in, the pending-request flag is cleared, so isSendRequest returns false
		// again.
		if(m_isInitData)
		{
			m_isSendRequest = false;
		}
	}
	
	public int getID(){
		return m_id;
	}
	
	public int getType(){
		return m_type;
	}
	
	public void setSpID(int _spID){
		m_spID = _spID;
	}
	
	public int getSpID(){
		return m_spID;
	}
	
	public String getHashKey(){		
		return m_hashKey;
	}
	
	public void setName(String _name){
		m_name = _name;
	}
	
	public String getName(){
		return m_name;
	}
	
	public void setDefaultHead(String _defaultHead)
	{
		m_defaultHead = _defaultHead;
	}
	
	public String getDefaultHead()
	{
		return m_defaultHead;
	}
	
	/**
	 * 设置头像文件URI
	 * @param _headFile
	 */
	public void setHeadFile(String _headFile)
	{
		// Null or empty names are ignored, so the head file can't be cleared. A new name drops the
		// cached full path so that initHeadFileFullPath rebuilds it.
		if(_headFile !=null &&!_headFile.equals(""))
		{
			this.m_headFile = _headFile;			
			this.m_headFileFullPath = null;
		}
	}
	
	/**
	 * 获取头像文件URI
	 * @return
	 */
	public String getHeadFile()
	{
		return m_headFile;
	}
	
	/**
	 * 设置头像文件url
	 * @param _headFileUrl
	 */
	public void setHeadFileUrl(String _headFileUrl)
	{
		// Null or empty URLs are ignored, so an existing URL is kept.
		if(_headFileUrl !=null && !_headFileUrl.equals(""))
		{
			m_headFileUrl = _headFileUrl;
		}
	}
	
	/**
	 * 获取头像文件URL
	 * @return
	 */
	public String getHeadFileUrl()
	{
		return m_headFileUrl;
	}
		
	public boolean isOnline(){
		return m_isOnline;
	}
	
	public void setIsOnline(boolean _isOnline){
		m_isOnline = _isOnline;
	}
	
	public void setIsServiceAccount(boolean _is){
		m_isServiceAccount = _is;
		// Service accounts are forced online; passing false leaves the online state as it was.
		if(m_isServiceAccount){
			setIsOnline(true);
		}
	}
	
	public boolean isServiceAccount(){
		// Only type 0 objects can report as service accounts, whatever the flag holds.
		if(getType() != 0){
			return false;
		}
		return m_isServiceAccount;			
	}
	
	public void setServiceAccountFlag(int _flag){
		m_serviceAccountFlag = _flag;
	}
	
	public int getServiceAccountFlag(){
		return m_serviceAccountFlag;
	}
	
	/**
	 * 获取要显示的头像，未加载的头像交给后台任务加载
	 * @param _act
	 * @return
	 */
	public Drawable postLoadHeadDrawable(BaseActivity _act, OnHeadLoadFinish _onLoadFinish){
		// Reset first so each call records the kind of head it returns; the special-account check
		// below may overwrite this value.
		m_headType = HEAD_DEFAULT;
		Drawable _dr = processHeadForSpecialAccount(_act);
		if (_dr != null) {
			return _dr;
		}
		
		CCBitmapHead _bitmapHead = _act.getMainApp().getCCBitmapHead();
		
		// Personal heads fall through three tiers: the user's head file, then their default head,
		// then the generic default. A tier whose bitmap isn't cached queues a CCLoadHeadTask that
		// is handed _onLoadFinish, and this call returns a lower tier right away.
		if(m_type == 0 || m_type == 99){
			//个人用户
			
			//个人用户使用头像文件
			
			boolean _isFileExist = false;
			if(m_headFile != null)
			{	
				//内置,系统默认用户特殊处理，肯定在线
				if(m_id == -1990)
				{
					m_isOnline = true;
				}
				
				//首先从bitmap缓存生成BitmapDrawable中获取
				initHeadFileFullPath(_act);
				
				// A cache hit here ends the search with HEAD_FRIEND_SELF.
				_dr = _bitmapHead.getAlreadyLoad(m_headFileFullPath,!m_isOnline);
				m_headType = HEAD_FRIEND_SELF;
				if(_dr == null)
				{	
					//再次判断头像文件是否存在，存在则进行加载
					_isFileExist = FileMgr.isFileExist(m_headFileFullPath);
					// An existing file is loaded in the background. Because _isFileExist then
					// stays true, the default-head tier is skipped and the generic default is
					// returned until the task finishes.
					if(_isFileExist)
					{
						_act.sendMessage(new CCLoadHeadTask(_bitmapHead,false,m_headFileFullPath,!m_isOnline,this, _onLoadFinish));
					}
					else
					{
						//该图片文件不存在，需要请求数据
						ObjectDataPM _pm = ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_DOWNLOAD_HEAD, m_hashKey);
						// The file is missing, so a download is requested for this key, and
						// meanwhile the default-head tier below is tried.
						_act.sendMessage(_pm);
					}
				}
			}			
									
			//如果不存在头像文件，则启动线程加载默认头像
			if(!_isFileExist && _dr == null && m_defaultHead != null)
			{
				m_headType = HEAD_FRIEND_DEFAULT;
				_dr = _bitmapHead.getAlreadyLoad(m_defaultHead,!m_isOnline);
				if(_dr == null)
				{
					// The default head is not cached yet: it is loaded in the background and the
					// generic default is returned for now.
					_act.sendMessage(new CCLoadHeadTask(_bitmapHead,true,m_defaultHead,!m_isOnline,this, _onLoadFinish));						
				}					
			}
			
			if(_dr == null)
			{
				//最后使用通用默认头像
				m_headType = HEAD_BASE_DEFAULT;
				// This is also reached while a load is queued, so m_headType reads
				// HEAD_BASE_DEFAULT until the next call.
				_dr = _bitmapHead.GetHeadDefault("default", !m_isOnline, true);
			}		
		}
		else{
			
			// Group types use bundled resources: 3 and 1 have their own pictures, and any other
			// type uses the disgroup picture.
			if (m_type == 3) 
			{
				m_headType = HEAD_DEFAULT;
				_dr = _act.getResources().getDrawable(R.drawable.head_cogroup);
			}
			else if (m_type == 1)
			{
				m_headType = HEAD_DEFAULT;
				_dr = _act.getResources().getDrawable(R.drawable.head_norgroup);
			}
			else
			{
				m_headType = HEAD_DEFAULT;
				_dr = _act.getResources().getDrawable(R.drawable.head_disgroup);
			}	
		}
		
		return _dr;
	}
	
	/**
	 * 获得当前显示的这个头像的类型
	 * @return
	 */
	public int getDisplayHeadType(){
		return m_headType;
	}

	/**
	 * 将头像显示到ImageView上
	 * @param _act
	 * @param _loader
	 * @param _iv
	 */
	public void initViewDataHeadToImageView(final BaseActivity _act, final ImageLoader _loader, final ImageView _iv)
	{	
		// Starts centered; only a head loaded by ImageLoader switches the view to FIT_CENTER.
		_iv.setScaleType(ImageView.ScaleType.CENTER);
		
		// 先对系统账号和服务号等特殊账号显示特别的头像
		Drawable _dr = processHeadForSpecialAccount(_act);
		if (_dr != null) {
			_iv.setImageDrawable(_dr);
		}else if (_act != null && _loader != null && _iv != null) {
			final CCBitmapHead _bitmapHead = _act.getMainApp()
					.getCCBitmapHead();

			if (m_type == 0 || m_type == 99)
			{
				// 个人用户

				if (m_headFileUrl != null && !m_headFileUrl.equals("")) {
					// 首先从bitmap缓存生成BitmapDrawable中获取
					_dr = _bitmapHead.getAlreadyLoad(m_headFileUrl, !m_isOnline);
					if(_dr != null)
					{
						_iv.setImageDrawable(_dr);
					}
					else{
						// Cache miss: ImageLoader fetches the URL with the head options, and the
						// listener below stores the result in the head cache.
						_loader.displayImage(m_headFileUrl, _iv, _act.getMainApp().getImageLoaderMgr().getOptionForHead(),
								
								new ImageLoadingListener() {

									// The URL and the offline flag are captured when the load
									// starts, so the bitmap is saved under the values it was
									// requested with, even if the fields change meanwhile.
									String m_headUrl = m_headFileUrl;// 记录发起加载时的URL
									boolean m_isGray = !m_isOnline;
									
									public void onLoadingStarted(String imageUri, View view) {
										
									}

									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										// A failed download falls back to the user's default head
										// or the generic head.
										initViewDataHeadToImageViewWithDefaultHead(_act, _loader, _iv);
									}

									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
										// If saveDrawable returns null, the view's drawable is not
										// replaced here, but the scale type still changes.
										Drawable _savedDr = _bitmapHead.saveDrawable(m_headUrl, m_isGray, loadedImage);
										if(_savedDr != null)
										{
											((ImageView)view).setImageDrawable(_savedDr);
										}
										((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
									}

									public void onLoadingCancelled(String imageUri, View view) {
										
									}
								});
					}
				}else {
					// Without a URL, the default-head path is used right away.
					initViewDataHeadToImageViewWithDefaultHead(_act, _loader, _iv);
				}

			} else {

				// Group heads come from the bitmap cache with the offline flag always false; types
				// 3 and 1 both use the cogroup key.
				if (m_type == 3) {
					Drawable _cogroupDr = _bitmapHead.GetHeadDefault("cogroup", false, true);
					_iv.setImageDrawable(_cogroupDr);
				} else if (m_type == 1) {
					Drawable _norgroupDr = _bitmapHead.GetHeadDefault("cogroup", false, true);
					_iv.setImageDrawable(_norgroupDr);
				} else {
					Drawable _disgroupDr = _bitmapHead.GetHeadDefault("disgroup", false,
							true);
					_iv.setImageDrawable(_disgroupDr);
				}
			}
		}
		
	}
	
	
	/**
	 * Sets the user's default head if it is cached; otherwise it queues a CCLoadHeadTask whose
	 * callback sets _iv once the head is loaded. Meanwhile, or when no default head exists, the
	 * generic default is shown, so the view is always given a drawable.
	 */
	private void initViewDataHeadToImageViewWithDefaultHead(BaseActivity _act, ImageLoader _loader, final ImageView _iv) {
		Drawable _dr = null;
		
		CCBitmapHead _bitmapHead = _act.getMainApp().getCCBitmapHead();
		// 个人用户优先使用默认头像
		if (m_defaultHead != null) {
			_dr = _bitmapHead.getAlreadyLoad(m_defaultHead, !m_isOnline);

			if (_dr == null) {
				_act.sendMessage(new CCLoadHeadTask(_bitmapHead, true, m_defaultHead,
						!m_isOnline, this, new OnHeadLoadFinish() {
							
							@Override
							public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
								_iv.setImageDrawable(_dr);
							}
				}));
			}
		}

		// 最后使用通用默认头像
		if (_dr == null) {
			_dr = _bitmapHead.GetHeadDefault("default", !m_isOnline, true);

		}
		_iv.setImageDrawable(_dr);
	}
	
	// 对特殊账号作特殊处理
	public Drawable processHeadForSpecialAccount(BaseActivity _act) {
		// Returns null for ordinary objects so that callers go on to their own lookup. A match
		// also sets m_headType to HEAD_FRIEND_DEFAULT, and special heads are never passed as
		// offline.
		Drawable _dr = null;
		if (_act == null) {
			return _dr;
		}

		CCBitmapHead _bitmapHead = _act.getMainApp().getCCBitmapHead();

		boolean _isServiceAccount = isServiceAccount();
		// 1.系统账号
		if (m_type == 0 && m_id == 0) {
			_dr = _bitmapHead.GetHeadDefault("speaker", false, true);
			m_headType = HEAD_FRIEND_DEFAULT;
		}
		// 2.服务号账号
		else if (_isServiceAccount && m_serviceAccountFlag == 1) {
			_dr = _bitmapHead.GetHeadDefault("zhlly", false, true);
			m_headType = HEAD_FRIEND_DEFAULT;
		}

		return _dr;
	}

	/**
	 * 获取View的默认头像(不受离线或在线的影响)
	 */
	public Drawable getDefaultHeadDrawable(BaseActivity _act){	
		// Only the group types 3, 1 and 2 map to a resource; any other type, personal users
		// included, gets null.
		Drawable _dr = null;
		CCBitmapHead _bitmapHead = _act.getMainApp().getCCBitmapHead();
		
		if(m_type == 3){
			_dr = _act.getResources().getDrawable(R.drawable.head_cogroup);
		}
		else if (m_type == 1) {
			_dr = _act.getResources().getDrawable(R.drawable.head_norgroup);
		}
		else if (m_type == 2) {
			_dr = _act.getResources().getDrawable(R.drawable.head_disgroup);
		}
		return _dr;
	}
	
	/**
	 * 设置头像文件完全路径
	 */
	private void initHeadFileFullPath(BaseActivity _act)
	{
		// The path is rebuilt when unset or when it equals the bare file name, which is what
		// remains if the path manager had no U_HEAD path, so a later call retries the prefix. The
		// parts are joined by plain concatenation: a U_HEAD path P and a file a.png give Pa.png.
		if(m_headFileFullPath == null || m_headFileFullPath.equals(m_headFile)){
			m_headFileFullPath = _act.getMainApp().getPathManager().getPath("U_HEAD");
			if(m_headFileFullPath != null){
				m_headFileFullPath += m_headFile;
			}
			else{
				m_headFileFullPath = m_headFile;
			}
		}			
	}	
}
