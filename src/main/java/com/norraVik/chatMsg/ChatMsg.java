/*
 * Holds one chat message: who sent it to which chat, its client and server times, the packed byte
 * data and a fingerprint derived from that data, plus flags and parsed forms filled in after
 * receipt. Most setters only store a value. setServerTime also recomputes the date group key, and
 * setData also recomputes the fingerprint from the sender id and client time, so those two ids
 * must be set before the data. parseData turns the bytes into structured content and, on its first
 * run, starts fetching missing image thumbnails, audio and web-file info through the service's
 * managers, URL tables and protocol requests. The URL getters read the same URL tables to build
 * cached name,url strings, and the destruct info is created lazily by the store setters.
 */
package com.norraVik.chatMsg;

import android.content.Context;

import com.norraVik.chatMsg.burn.DestructInfo;
import com.norraVik.chatMsg.pack.ChatDataPacker;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.chatMsg.parser.SegmentParser;
import com.norraVik.chatMsg.SegParser.ChatDataParser;
import com.norraVik.chatMsg.SegParser.ParseMsgData;
import com.norraVik.chatMsg.SegParser.WebFileSegParser;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.ByteConverter;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.MersenneTwisterFast;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.GroupObject;
import com.norraVik.protocol.PhotoVoiceUrlProtocol;
import com.norraVik.task.DownloadAudioTask;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.task.callback.ShareCallback;

import java.util.ArrayList;
import java.util.LinkedList;

public class ChatMsg
{
    public static final int MSG_SEND_STATE_NOT_DEF = -1;  // 未指定
    public static final int MSG_SEND_STATE_SENDING = 1;   // 正在发送中
    public static final int MSG_SEND_STATE_SUCCESS = 2;   // 发送成功
    public static final int MSG_SEND_STATE_FAIL = 3;      // 发送失败

    public static final int PLATFORM_SMS = 5;     // 第三方接入枚举, 5代表短信
    public static final String DATE_FORMAT = "yyyy.MM.dd";
    public static final String DATE_FORMAT_SP = ".";

    private CoService m_service = null;
    private int m_sendID = -1;         // 发送者id
    private int m_recType = 0;        // 接受者(好友/群/讨论组)类型
    private int m_recID = -1;          // 接受者(好友/群/讨论组)的id
    private int m_clientTime = 0;    // 客户端自主添加的时间戳
    private int m_serverTime = 0;    // 服务器生成的时间戳
    private int m_msgID = -1;          // 消息id
    private boolean m_isRead = false;  // 是否显示过
    /**
     * Starts at -1, the value of MSG_SEND_STATE_NOT_DEF; the other MSG_SEND_STATE_ values are
     * written only through setSendState.
     */
    private int m_sendState = -1;         // 消息是否发送成功
    private byte[] m_data = null;              // 数据内容
    /**
     * Recomputed by setData and stored as given by setDataAndFingerprint; setOldMsg copies the old
     * message's value into m_oldFingerprint.
     */
    private String m_msgFingerprint = null;    // 消息指纹, 用以唯一确认消息
    private boolean isAudioRead = false;    // 语音是否播放过

    // 重发的消息需要将其旧的指纹缓存, 用以消息列表再匹配
    private String m_oldFingerprint = null;

    // 从服务端收到的消息需要增加下列字段
    private int m_msgServiceId = 0;      // 服务器记录的消息id
    private boolean m_isSms = false;    // 是否为短信
    private boolean m_isRoam = false;    // 是否为漫游
    private boolean m_isOffLine = false; // 是否为掉线消息
    private boolean m_isRealTime = false;   // 服务器是否需要实时通知
    /**
     * Filled once by parseData; while it is non-null, later parseData calls skip the resource
     * fetching step.
     */
    private ParseMsgData m_parseMsgData = null; // 消息内容的结构化对象
    /**
     * Stays -1 until setServerTime derives it from the date of the server time.
     */
    private int m_groupKey = -1;    // 按服务器日期分组的key
    private boolean m_needPreRoam = true;   // 是否需要进行预漫游

    private String m_percent = "";    // 未上传成功的消息显示的上传百分比

    // 重发消息的时候记录原来的消息数据, 用于重发时替换显示消息列表
    private ChatMsg mOldMsg = null;

    private String mImageUrl = null;    // 图片soucreURL
    private String mAudioUrl = null;    // 音频soucreURL

    private boolean m_isMemoPhoto = false;  // 是否为拍照笔记

    private boolean m_isUnnotifyMsg = false; // 是否为不需要通知的系统消息

    /**
     * Re-parsed on every parseData call, unlike m_parseMsgData.
     */
    private MsgData m_content = null;       // 解析后的消息内容
    private int m_displayType = 0;          // 消息显示类型
    /**
     * Read and written through getSendStatus and setSendStatus.
     */
    private int m_clientMsgId = 0;          // 客户端消息id, 随发送包发出
    private int m_chatSeq = 0;              // 聊天序号
    private int m_readState = 0;            // 阅读状态
    private int m_reqId = 0;                // 请求id
    private int m_errorCode = 0;
    private int m_msgFilterType = 0;        // 消息过滤类型
    private int m_appType = 0;              // 办公助手应用类型
    private int m_enterpriseId = 0;         // 企业id
    private int m_applyEnterpriseId = 0;    // 申请加入的企业id
    private int m_applyType = 0;            // 申请类型
    private int m_applyCompanyId = 0;       // 申请加入的公司id
    private byte m_clientFlag = 0;          // 漫游消息的客户端标记
    private boolean m_isSent = false;
    private boolean m_isDeleted = false;
    private boolean m_isDraft = false;
    private boolean m_needNotify = false;   // 是否需要通知
    private boolean m_isUploaded = false;   // 是否带阅后即焚信息
    private boolean m_isHidden = false;     // 是否隐藏
    private boolean m_mediaFlag = false;    // 是否为媒体消息
    private boolean m_isVisible = true;
    private String m_sourceName = null;     // 消息来源
    private String m_customImageUrl = null; // 办公助手自定义图片
    /**
     * Created on demand by the store setters and getMsgStore; the other store getters report
     * defaults while it is null.
     */
    private DestructInfo m_destructInfo = null; // 阅后即焚信息

    /**
     * Every instance depends on this service: isSend, parseData, the URL getters and getHashKey
     * all call into it.
     */
    public ChatMsg( CoService _service )
    {
        this.m_service = _service;
    }

    public CoService getCoService()
    {
        return this.m_service;
    }

    public boolean isSend()
    {
        // Compares the sender id with the logged-in user's id from the key holder; with m_sendID
        // still -1 the result is false unless that user id is also -1.
        return this.m_sendID == this.m_service.getMsgKeyHolder().userId;
    }

    public int getSendID()
    {
        return this.m_sendID;
    }
    public void setSendID( int _sendID )
    {
        this.m_sendID = _sendID;
    }
    public int getRecID()
    {
        return this.m_recID;
    }
    public void setRecID( int _recID )
    {
        this.m_recID = _recID;
    }
    public int getRecType()
    {
        return this.m_recType;
    }
    public void setRecType( int _recType )
    {
        this.m_recType = _recType;
    }
    public int getClientTime()
    {
        return this.m_clientTime;
    }
    public void setClientTime( int _clientTime )
    {
        this.m_clientTime = _clientTime;
    }
    public int getServerTime()
    {
        return this.m_serverTime;
    }
    public void setServerTime( int _serverTime )
    {
        this.m_serverTime = _serverTime;
        // The time is formatted as yyyy.MM.dd and that string is turned into the group key, so the
        // key is refreshed on each call and stays tied to the date, not the exact time.
        String _dateStr = CCClock.getTime(this.m_serverTime, DATE_FORMAT);
        this.m_groupKey = ChatMsgList.dateStr2Key(_dateStr);
    }

    public int getGroupKey()
    {
        return this.m_groupKey;
    }

    public int getMsgID()
    {
        return this.m_msgID;
    }
    public void setMsgID( int _msgID )
    {
        this.m_msgID = _msgID;
    }
    public boolean isRead()
    {
        return this.m_isRead;
    }
    public void setIsRead( boolean _isRead )
    {
        this.m_isRead = _isRead;
    }
    public int getSendState()
    {
        return this.m_sendState;
    }
    public void setSendState( int _sendState )
    {
        this.m_sendState = _sendState;
    }


    public void computeDataFromOriginalString( String _originalStr )
    {
        // Packs the text with this message as context and stores the bytes through setData, so the
        // sender id and client time should already be set for the fingerprint.
        this.setData( ChatDataPacker.packAll( _originalStr, this ) );
    }

    public void setData( byte[] _data )
    {
        this.m_data = _data;
        // Each call recomputes the fingerprint with the sender id and client time current at this
        // moment.
        this.m_msgFingerprint = makeFingerprint(this.m_data, this.m_sendID, this.m_clientTime);
    }

    // 直接设置数据和消息指纹
    public void setDataAndFingerprint( byte[] _data, String _fingerprint )
    {
        this.m_data = _data;
        // No hashing is done: the given string becomes the fingerprint, even if it differs from
        // what makeFingerprint would return for this data.
        this.m_msgFingerprint = _fingerprint;
    }

    public byte[] getData()
    {
        return this.m_data;
    }

    /**
     * Hashes sender id, client time and data together, so the same bytes sent by another user or
     * at another time give a different fingerprint.
     */
    public static String makeFingerprint( byte[] _data, int _sid, int _clientTime )
    {
        // Unset ids are only logged, not rejected; the hash then includes -1 or 0.
        if( _sid == -1 )
        {
            CCLog.e("makeFingerprint m_sendID not init");
        }
        if( _clientTime == 0 )
        {
            CCLog.e("makeFingerprint m_clientTime not init");
        }
        // Buffer layout: four bytes of sender id, four of client time, then the data; for 10 data
        // bytes the buffer is 18 bytes. _data must be non-null, because its length is read.
        byte[] _tmp = new byte[_data.length + 8];
        System.arraycopy( ByteConverter.intToByte4( _sid ), 0, _tmp, 0, 4 );
        System.arraycopy( ByteConverter.intToByte4( _clientTime ), 0, _tmp, 4, 4 );
        System.arraycopy( _data, 0, _tmp, 8, _data.length );

        return MersenneTwisterFast.makeDataFingerprinter( _tmp );
    }
    public String getFingerprint()
    {
        return this.m_msgFingerprint;
    }
    public boolean isOffLine()
    {
        return m_isOffLine;
    }
    public void setIsOffLine( boolean _isOffLine )
    {
        this.m_isOffLine = _isOffLine;
    }
    public void setIsRoam( boolean _isRoam )
    {
        this.m_isRoam = _isRoam;
    }
    public boolean isRoam()
    {
        return m_isRoam;
    }

    public boolean isNeedPreRoam()
    {
        return m_needPreRoam;
    }

    public void setNeedPreRoam( boolean _isNeedPreRoam )
    {
        m_needPreRoam = _isNeedPreRoam;
    }

    public boolean isRealTime()
    {
        return m_isRealTime;
    }
    public void setIsRealTime( boolean _isRealTime )
    {
        this.m_isRealTime = _isRealTime;
    }
    public boolean isSms()
    {
        return m_isSms;
    }
    public void setIsSms( boolean _isSms )
    {
        this.m_isSms = _isSms;
    }

    public void parseData()
    {
        // Without data nothing is parsed, and the content and parsed data keep their previous
        // values.
        if( this.m_data == null )
        {
            return;
        }
        // The segment content is parsed on every call, even when the resource step below is
        // skipped.
        m_content = SegmentParser.parseMessages( m_data, this, 0 );
        // The resource step runs only while m_parseMsgData is null, so it happens once per message
        // unless setParseMsgData clears the value again.
        if( m_parseMsgData == null )
        {
            m_parseMsgData = ChatDataParser.parse( m_data, this );
            // Thumbnails are checked under the U_IMG folder, using the thumb name derived from
            // each image file name.
            String _imgPath = m_service.getFileManager().getPath( "U_IMG" );
            ArrayList<String> _imgArr = m_parseMsgData.getImgFnArray();
            if( _imgArr != null )
            {
                for( String _fn : _imgArr )
                {
                    // Only images whose thumbnail file is absent or empty are fetched.
                    if( !FileManager.isFileNonEmpty( _imgPath + DownloadThumImageTask.getThumbFileName( _fn ) ) )
                    {
                        // The message is registered under this file name so the download callback
                        // can update every message waiting on the same image.
                        m_service.getChatMsgManager().addMsgResourceMap( _fn, this );
                        // With no receiver id the image is registered, but no lookup or request is
                        // made.
                        if( m_recID != -1 )
                        {
                            // The first lookup uses the chat key type&receiverId; for example,
                            // type 0 and receiver 42 give 0&42.
                            String hashkey = m_recType + "&" + m_recID;
                            String[] _str = m_service.getDatabaseManager().getUrlTable( hashkey ).queryById( _fn );
                            // If that lookup fails and the sender is known, it is repeated with
                            // type&senderId.
                            if( _str == null && m_sendID != -1 )
                            {
                                hashkey = m_recType + "&" + m_sendID;
                                _str = m_service.getDatabaseManager().getUrlTable( hashkey ).queryById( _fn );
                                if( _str == null )
                                {
                                    // With no stored URL the server is asked for one. In a private
                                    // chat (type 0) where the receiver is the current user, the
                                    // request names the sender as the object.
                                    int _userID = m_service.getMsgKeyHolder().userId;
                                    int _objID = m_recID;
                                    if( m_recType == 0 && _userID == _objID )
                                    {
                                        _objID = m_sendID;
                                    }
                                    // The request needs the full name, so the parsed image postfix
                                    // is appended to the file name.
                                    String _fullImageName = _fn + m_parseMsgData.getImgPostFix( _fn );
                                    PhotoVoiceUrlProtocol.sendGetImageUrl( m_service, _objID, m_sendID, _fullImageName, m_recType );
                                    // Moves on to the next image; a download can start only once a
                                    // URL record exists.
                                    continue;
                                }
                            }
                            // Reached with a record from either lookup; when the first lookup
                            // failed and the sender id is -1, _str is still null and nothing is
                            // started.
                            if( _str != null )
                            {
                                // The first two record fields are passed to the thumbnail task
                                // together with the image name.
                                DownloadThumImageTask _task = new DownloadThumImageTask( m_service, _str[0], _str[1], _fn, new ShareCallback()
                                {
                                    @Override
                                    public void onShare( Context context, int _result, String _thumFn, String _url , String _hashKey, String _originalFn )
                                    {
                                        // The callback casts its context to CoService, so the task
                                        // must report back with the service as context.
                                        CoService _service = (CoService)context;
                                        // A result of 0 is treated as failure and is only logged.
                                        if( _result == 0 )
                                        {
                                            CCLog.e( "图片下载失败 fileName: " + _thumFn + " url: " + _url );
                                        }
                                        else
                                        {
                                            // On success, every message registered for the
                                            // original name is updated locally with the hash key
                                            // the task reports.
                                            LinkedList<ChatMsg> _ret = _service.getChatMsgManager().getMsgResourceMap( _originalFn );
                                            if( _ret == null )
                                            {
                                                // With no waiting message it returns before the
                                                // removal below.
                                                return;
                                            }
                                            for( ChatMsg _msg : _ret )
                                            {
                                                _service.getChatMsgManager().updateMsgLocal( _hashKey, _msg );
                                            }
                                        }
                                        // Both the failure path and the success path drop the
                                        // registrations for this name.
                                        _service.getChatMsgManager().removeMsgResourceMap( _originalFn );
                                    }
                                }, 0 );
                                // Thumbnail downloads go to the thumb task manager; the audio
                                // download below goes to the HTTP download manager.
                                m_service.getThumbDownloadTaskMgr().addTask( _task );
                            }
                        }
                    }
                }
            }
            String _amrPath = m_service.getFileManager().getPath( "U_AUD" );
            String _amrstr = m_parseMsgData.getAudioFn();
            if( _amrstr != null )
            {
                // Audio is fetched only when the file under U_AUD is missing or empty.
                if( !FileManager.isFileNonEmpty( _amrPath + _amrstr ) )
                {
                    m_service.getChatMsgManager().addMsgResourceMap( _amrstr, this );
                    String hashkey = m_recType + "&" + m_recID;
                    // URL records are keyed by the name without its extension; for a.amr the id
                    // queried is a.
                    String[] _str = m_service.getDatabaseManager().getUrlTable( hashkey ).queryById( _amrstr.substring( 0, _amrstr.lastIndexOf( "." ) ) );
                    if( _str == null )
                    {
                        // The second lookup uses type&senderId.
                        hashkey = m_recType + "&" + m_sendID;
                        _str = m_service.getDatabaseManager().getUrlTable( hashkey ).queryById( _amrstr.substring( 0, _amrstr.lastIndexOf( "." ) ) );
                        if( _str == null )
                        {
                            int _userID = m_service.getMsgKeyHolder().userId;
                            int _objID = m_recID;
                            if( m_recType == 0 && _userID == _objID )
                            {
                                // Same owner rule as for images: in a private chat addressed to
                                // the current user, the sender is the object.
                                _objID = m_sendID;
                            }
                            // After asking the server for the voice URL the method returns, so the
                            // web-file step below is skipped. Because m_parseMsgData is now set,
                            // later calls skip that step too.
                            PhotoVoiceUrlProtocol.sendGetVoiceUrl( m_service, _objID, m_sendID, _amrstr, m_recType );
                            return;
                        }
                    }
                    // Record fields 0 and 1 go to the task together with the audio file name.
                    DownloadAudioTask _task = new DownloadAudioTask( m_service, _str[0], _str[1], _amrstr );
                    m_service.getHttpDownloadTaskMgr().addTask( _task );
                }
            }
            String _webFileStr = m_parseMsgData.getWebFileStr();
            // Runs only for a non-empty web-file string.
            if( _webFileStr != null && !_webFileStr.equals( "" ) )
            {
                // When the info parses, the matching file object refreshes its base info from this
                // message.
                String[] _arr = WebFileSegParser.parseInfo( _webFileStr );
                if( _arr != null )
                {
                    // The web file's local id is the type the segment parser gave the content.
                    ChatMessageBase _file = m_service.getObjectManager().getBgY().getFileById( m_content.getType() );
                    if( _file != null )
                    {
                        _file.parseBaseInfo( this );
                    }
                }
                else
                {
                    // When the info cannot be parsed, the file object named by the parsed ns id is
                    // disabled instead.
                    int _nsID = m_parseMsgData.getWebFileNsID();
                    ChatMessageBase _file = m_service.getObjectManager().getBgY().getFileById( _nsID );
                    if( _file != null )
                    {
                        _file.setEnabled( false );
                    }
                }
            }
        }
    }

    public ParseMsgData getParseMsgData()
    {
        return m_parseMsgData;
    }

    public void setParseMsgData( ParseMsgData _parseMsgData )
    {
        // A non-null value set before parseData makes parseData skip its resource fetching; null
        // lets that step run again.
        m_parseMsgData = _parseMsgData;
    }

    public void setSendPercent( String _percent )
    {
        m_percent = _percent;
    }

    public String getSendPercent()
    {
        return m_percent;
    }

    public static String getUserTextHeader( CoService _service )
    {
        // Builds the current user's label as draft text followed by the digit id in parentheses,
        // or Unknown(null) when no account object is found.
        GroupObject _obj = _service.getObjectManager().getAccount( _service.getMsgKeyHolder().userId );
        String _header = "Unknown(null)";
        if( _obj != null )
        {
            _header = _obj.getDraftText()+"(" + _obj.getDigitId() +")";
        }

        return _header;
    }

    public void setOldMsg( ChatMsg m_msg )
    {
        mOldMsg = m_msg;
        // The old message must be non-null; this call also overwrites any value given earlier
        // through setOldFingerprint.
        m_oldFingerprint = m_msg.getFingerprint();
    }

    public ChatMsg getOldMsg()
    {
        return mOldMsg;
    }

    public void setImageUrl( String url )
    {
        mImageUrl = url;
    }

    /**
     * The urls set so far, as the packers add to them while the message is packed (before it is
     * parsed); getImageUrl also derives them from the parsed images.
     */
    public String getImageUrls()
    {
        return mImageUrl;
    }

    public void setMsgServiceId( int _id )
    {
        m_msgServiceId = _id;
    }

    public int getMsgServiceId()
    {
        return m_msgServiceId;
    }

    public void setIsUnnotifyMsg( boolean _flag )
    {
        m_isUnnotifyMsg = _flag;
    }

    public boolean isUnnotifyMsg()
    {
        return m_isUnnotifyMsg;
    }

    public void setIsMemoPhoto( boolean _isMemoPhoto )
    {
        m_isMemoPhoto = _isMemoPhoto;
    }

    public boolean isMemoPhoto()
    {
        return m_isMemoPhoto;
    }

    public String getImageUrl()
    {
        // Builds name,url| entries for every image with a stored URL and caches the result. A
        // result that stays empty is rebuilt on the next call. parseData must already have set the
        // parsed data, because getParseMsgData is used directly.
        if( mImageUrl == null || "".equals( mImageUrl ) )
        {
            mImageUrl = "";
            ArrayList<String> listImageFn = getParseMsgData().getImgFnArray();
            
            if( listImageFn != null )
            {
            	int _id = m_recID;
                if( m_recType == 0 )
                {
                    if( m_recID == m_service.getMsgKeyHolder().userId)
                    {
                    	// 联系人属性存储消息图源URL 联系人ID为 m_sendID
                    	_id = m_sendID;
                    }
                }
            	// Unlike parseData, only this one key is queried.
            	String hashKey = BaseChatObject.makeHashKey( m_recType, _id );
            	
            	for( String tmp : listImageFn )
                {
                	// The lookup id is the name without its extension; a name without a dot is
                	// used whole.
                	String s = tmp.lastIndexOf(".") == -1 ? tmp : tmp.substring( 0, tmp.lastIndexOf(".") );
                    String[] rets = m_service.getDatabaseManager().getUrlTable( hashKey ).queryById( s );
                    // A record's second field is the URL (queryById gives hash key, url, local path).
                    if( rets != null && rets.length > 1 )
                    {
                    	if( tmp.lastIndexOf(".") == -1 )
                    	{
                    		// A name without an extension borrows it from the URL: abc with a URL
                    		// ending in x.jpg becomes abc.jpg.
                    		tmp += rets[1].substring( rets[1].lastIndexOf(".") );
                    	}
                    	// Each entry ends with |, so two images give name1,url1|name2,url2|.
                    	mImageUrl += tmp +"," + rets[1] + "|";
                    }
                }
            }
        }
        return mImageUrl;
    }

    public String getAudioUrl()
    {
        // Looks up the audio URL under the type&receiverId key only, without the sender swap used
        // for images, and caches audioFile,url. It needs parsed data with an audio name, and an
        // empty result is retried on each call.
        if( mAudioUrl == null || "".equals( mAudioUrl ) )
        {
            mAudioUrl = "";
            String hashKey = BaseChatObject.makeHashKey( m_recType, m_recID );
            String audioFn = getParseMsgData().getAudioFn();
            String dbAudioName = audioFn.substring( 0, audioFn.lastIndexOf(".") );
            String[] rets = m_service.getDatabaseManager().getUrlTable( hashKey ).queryById( dbAudioName );
            if( rets != null && rets.length > 1 )
            {
                String url = rets[1];
                mAudioUrl = audioFn + "," + url;
            }
        }
        return mAudioUrl;
    }

    public boolean getAudioRead()
    {
        return isAudioRead;
    }
    public void setIsAudioRead( boolean b )
    {
        isAudioRead = b;
    }

    public String getOldFingerprint()
    {
        return m_oldFingerprint;
    }

    public void setOldFingerprint( String _print )
    {
        this.m_oldFingerprint = _print;
    }

    public ChatMsg getCopyMsg()
    {
        // Copies identity, times, flags and the data. setServerTime rebuilds the group key, and
        // setData comes last so the fingerprint is rebuilt from the copied sender id and client
        // time. Send state, parsed content, destruct info and the other fields keep their
        // defaults.
        ChatMsg _msg = new ChatMsg( this.m_service );
        _msg.setSendID( this.m_sendID );
        _msg.setRecType( this.m_recType );
        _msg.setRecID( this.m_recID );
        _msg.setClientTime( this.m_clientTime );
        _msg.setServerTime( this.m_serverTime );
        _msg.setMsgID( this.m_msgID );
        _msg.setIsOffLine( this.m_isOffLine );
        _msg.setIsRead( this.m_isRead );
        _msg.setIsRoam( this.m_isRoam );
        _msg.setIsRealTime( this.m_isRealTime );
        // The copy stores the same byte array reference, not a clone.
        _msg.setData( this.m_data );
        return _msg;
    }

    public MsgData getContent()
    {
        return m_content;
    }

    public void setContent( MsgData _content )
    {
        m_content = _content;
    }

    public int getDisplayType()
    {
        return m_displayType;
    }

    public void setDisplayType( int _displayType )
    {
        m_displayType = _displayType;
    }

    public int getSendStatus()
    {
        // Backed by m_clientMsgId, the client message id.
        return m_clientMsgId;
    }

    public void setSendStatus( int _clientMsgId )
    {
        m_clientMsgId = _clientMsgId;
    }

    public int getChatSeq()
    {
        return m_chatSeq;
    }

    public void setChatSeq( int _chatSeq )
    {
        m_chatSeq = _chatSeq;
    }

    public int getReadState()
    {
        return m_readState;
    }

    public void setReadState( int _readState )
    {
        m_readState = _readState;
    }

    public int getReqId()
    {
        return m_reqId;
    }

    public void setReqId( int _reqId )
    {
        m_reqId = _reqId;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public void setErrorCode( int _errorCode )
    {
        m_errorCode = _errorCode;
    }

    public int getMsgFilterType()
    {
        return m_msgFilterType;
    }

    public void setMsgFilterType( int _type )
    {
        m_msgFilterType = _type;
    }

    public void setAppType( int _appType )
    {
        m_appType = _appType;
    }

    public void setEnterpriseId( int _enterpriseId )
    {
        m_enterpriseId = _enterpriseId;
    }

    public void setApplyEnterpriseId( int _id )
    {
        m_applyEnterpriseId = _id;
    }

    public void setApplyType( int _type )
    {
        m_applyType = _type;
    }

    public void setApplyCompanyId( int _id )
    {
        m_applyCompanyId = _id;
    }

    public void setClientFlag( byte _flag )
    {
        m_clientFlag = _flag;
    }

    public void setSent( boolean _isSent )
    {
        m_isSent = _isSent;
    }

    public void setDeleted( boolean _isDeleted )
    {
        m_isDeleted = _isDeleted;
    }

    public void setDraft( boolean _isDraft )
    {
        m_isDraft = _isDraft;
    }

    public void setNeedNotify( boolean _needNotify )
    {
        m_needNotify = _needNotify;
    }

    public boolean isUploaded()
    {
        return m_isUploaded;
    }

    public void setUploaded( boolean _isUploaded )
    {
        m_isUploaded = _isUploaded;
    }

    public boolean isHidden()
    {
        return m_isHidden;
    }

    public void setHidden( boolean _isHidden )
    {
        m_isHidden = _isHidden;
    }

    public void setMediaFlag( boolean _mediaFlag )
    {
        m_mediaFlag = _mediaFlag;
    }

    public void setVisible( boolean _isVisible )
    {
        m_isVisible = _isVisible;
    }

    public String getSourceName()
    {
        return m_sourceName;
    }

    public void setSourceName( String _sourceName )
    {
        m_sourceName = _sourceName;
    }

    public void setCustomImageUrl( String _url )
    {
        m_customImageUrl = _url;
    }

    /**
     * The key of the chat this message belongs to. In a private chat where the receiver is the
     * current user, the chat partner is the sender.
     */
    public String getHashKey()
    {
        int _id = m_recID;
        // For example, a type 0 message from user 7 to the current user 42 gives the key for 7,
        // and one sent by 42 to 7 also gives 7, so both directions share one key.
        if( m_recType == 0 && m_recID == m_service.getMsgKeyHolder().userId )
        {
            _id = m_sendID;
        }
        return BaseChatObject.makeHashKey( m_recType, _id );
    }

    /**
     * True when the hash key names a chat (types 0 to 4), whose message table may be cleared.
     */
    public static boolean isSpecialText( String _hashKey )
    {
        return BaseChatObject.isValidType( BaseChatObject.parseHashType( _hashKey ) );
    }

    /**
     * True when the parsed content reminds (@) the current user.
     */
    public boolean hasAt()
    {
        // No content or no id list means no reminder; parseData fills the content.
        if( m_content == null || m_content.getIntList() == null )
        {
            return false;
        }
        // The list is searched for the current user's id as read from the key holder.
        return m_content.getIntList().contains( m_service.getMsgKeyHolder().userId );
    }

    public DestructInfo getMsgStore()
    {
        // Always returns an info object, creating one if needed, unlike the store getters below,
        // which only read defaults.
        return getOrCreateMsgStore();
    }

    public void setMsgStore( DestructInfo _info )
    {
        m_destructInfo = _info;
    }

    // 阅后即焚信息以消息指纹为key, 以会话key为label
    private DestructInfo getOrCreateMsgStore()
    {
        if( m_destructInfo == null )
        {
            // The fingerprint and chat key are taken at creation, so the data and ids should be
            // set before the first store call; a later setData does not change the key held here.
            m_destructInfo = new DestructInfo( m_msgFingerprint, getHashKey() );
        }
        return m_destructInfo;
    }

    /**
     * The destruct duration in seconds, 0 when the message has no destruct info.
     */
    public int getStoreFlag()
    {
        return m_destructInfo == null ? 0 : m_destructInfo.getDuration();
    }

    public void setStoreFlag( int _duration )
    {
        // Writing any store field creates the info if needed.
        getOrCreateMsgStore().setDuration( _duration );
    }

    /**
     * When the destruct count-down started (elapsed seconds), -1 before the message is opened.
     */
    public int getStoreCount()
    {
        return m_destructInfo == null ? -1 : m_destructInfo.getRemaining();
    }

    public void setStoreCount( int _remaining )
    {
        getOrCreateMsgStore().setRemaining( _remaining );
    }

    public boolean isStoreLocked()
    {
        // False while no info exists; reading never creates one.
        return m_destructInfo != null && m_destructInfo.isFlagged();
    }

    public void setStoreLocked( boolean _flagged )
    {
        getOrCreateMsgStore().setFlagged( _flagged );
    }
}
