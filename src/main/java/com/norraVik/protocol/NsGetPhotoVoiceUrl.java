/*
 * Fetches download URLs for images and voice clips sent by a friend or within a group, and passes
 * each returned URL to a ReceiveChatMsgHandler. Both static senders load the object ID, send ID
 * and file name into the shared registered instance. They then map the object type (0 friend, 1
 * normal group, 2 discussion group, 3 enterprise group) to a sub-command. onSend lays out the
 * fields for that sub-command. onRespond reads a list of URL entries, builds the hash key of the
 * owning object and routes each URL to the image or audio handler.
 */
package com.norraVik.protocol;

import android.util.Log;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;

public class NsGetPhotoVoiceUrl extends CCBaseSubProtocol
{
	public static final int CMD = 0x598;
	
	public static final int QUERY_FRIEND_IMAGE_URL = 0x00;
	public static final int QUERY_COGROUP_IMAGE_URL = 0x01;
	public static final int QUERY_FRIEND_VOICE_URL = 0x02;
	public static final int QUERY_COGROUP_VOICE_URL = 0x03;
	public static final int QUERY_DISGROUP_IMAGE_URL = 0x05;
	public static final int QUERY_DISGROUP_VOICE_URL = 0x06;
	public static final int QUERY_NORGROUP_IMAGE_URL = 0x07;
	public static final int QUERY_NORGROUP_VOICE_URL = 0x08;
	
	public static void sendNsGetImageUrl( CoService _service, 
			int _objID, int _sendID, String _imageName, int _objType )
	{
		NsGetPhotoVoiceUrl _ret = (NsGetPhotoVoiceUrl)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.setParamObjectID( _objID );
		_ret.setParamSendID(_sendID);
		_ret.setParamImageName( _imageName );
		// An _objType outside 0 to 3 sends nothing. The parameters stay set on the instance and
		// the log line below still runs.
		switch ( _objType )
		{
		case 3:		// 企业群
			_ret.send(QUERY_COGROUP_IMAGE_URL);
			break;
		case 0:		// 好友
			_ret.send(QUERY_FRIEND_IMAGE_URL);
			break;
		case 1:		// 普通群
			_ret.send(QUERY_NORGROUP_IMAGE_URL);
			break;
		case 2:		// 讨论组
			_ret.send(QUERY_DISGROUP_IMAGE_URL);
			break;
		default:
			break;
		}
		Log.d("hmh", "NsGetPhotoVoiceUrl, type=" + _objType + ", objID=" + _objID + ", sendID=" + _sendID + ", image=" + _imageName );
	}
	
	
	/**
	 * Same flow as sendNsGetImageUrl, but it stores the voice name, picks the voice sub-commands
	 * and writes no log line.
	 */
	public static void sendNsGetVoiceUrl( CoService _service, 
			int _objID, int _sendID, String _voiceName, int _objType  )
	{
		NsGetPhotoVoiceUrl _ret = (NsGetPhotoVoiceUrl)_service.getCCProtocolHandler().getCCProtocol(CMD);
		_ret.setParamObjectID( _objID );
		_ret.setParamSendID(_sendID);
		_ret.setParamVoiceName( _voiceName );
		
		switch ( _objType )
		{
		case 3:		// 企业群
			_ret.send(QUERY_COGROUP_VOICE_URL);
			break;
		case 0:		// 好友
			_ret.send(QUERY_FRIEND_VOICE_URL);
			break;
		case 1:		// 普通群
			_ret.send(QUERY_NORGROUP_VOICE_URL);
			break;
		case 2:		// 讨论组
			_ret.send(QUERY_DISGROUP_VOICE_URL);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created once per protocol instance with the service, and used by onRespond for every URL in
	 * every reply.
	 */
	private ReceiveChatMsgHandler m_mgr = null;
	public NsGetPhotoVoiceUrl(CoService _service)
	{
		super(CMD, _service);
		m_mgr = new ReceiveChatMsgHandler(m_service);
	}

	
	/**
	 * Request parameters shared by both senders. They persist between sends until a setter
	 * overwrites them.
	 */
	private int m_paramSendID = 0;
	private String m_paramImageName = null;
	private String m_paramVoiceName = null;
	private int m_paramObjectID = 0;
	
	public void setParamSendID( int _id )
	{
		m_paramSendID = _id;
	}
	public void setParamObjectID( int _id )
	{
		m_paramObjectID = _id;
	}	
	public void setParamImageName( String _name )
	{
		m_paramImageName = _name;
	}
	public void setParamVoiceName( String _name )
	{
		m_paramVoiceName = _name;
	}
	
	
	/**
	 * 依据子命令打包发送数据
	 * @param _subCMD
	 * @param _sendbuf
	 * @return
	 */
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		// Group requests (sub-commands 1, 3 and 5 to 8) write the object ID, then the send ID,
		// then the file name. Sub-command 4, or any value above 8, writes no body.
		switch (_subCMD)
		{
		case QUERY_COGROUP_IMAGE_URL:
		case QUERY_DISGROUP_IMAGE_URL:
		case QUERY_NORGROUP_IMAGE_URL:
			_sendbuf.setint(m_paramObjectID);
			_sendbuf.setint(m_paramSendID);
			_sendbuf.setstring(m_paramImageName);
			break;
		case QUERY_COGROUP_VOICE_URL:
		case QUERY_DISGROUP_VOICE_URL:
		case QUERY_NORGROUP_VOICE_URL:
			_sendbuf.setint(m_paramObjectID);
			_sendbuf.setint(m_paramSendID);
			_sendbuf.setstring(m_paramVoiceName);
			break;
		// Friend requests use a different order: send ID, file name, then object ID last.
		case QUERY_FRIEND_IMAGE_URL:
			_sendbuf.setint(m_paramSendID);
			_sendbuf.setstring(m_paramImageName);
			_sendbuf.setint( m_paramObjectID );
			break;
		case QUERY_FRIEND_VOICE_URL:
			_sendbuf.setint(m_paramSendID);
			_sendbuf.setstring(m_paramVoiceName);
			_sendbuf.setint( m_paramObjectID );
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 处理返回
	 */
	public void onRespond(ReadBuffer _readbuf)
	{
		// Fields are taken from the buffer one after another, so the order of the get calls in
		// each branch fixes the reply layout it expects.
		int _subid = _readbuf.getbyte();
		int m_userID = m_service.getLSParser().m_userID;
		switch (_subid)
		{
		case QUERY_FRIEND_IMAGE_URL:	// 0
		case QUERY_FRIEND_VOICE_URL:	// 2
			{
				int _fid = _readbuf.getint();		// 就是好友的ID
				// A friend reply carries the friend ID once, then a byte count of entries, each
				// made of a send ID and a URL.
				int _size = _readbuf.getbyte();
				Log.e("hmh", "NsGetPhotoVoiceUrl, 0x" + Integer.toHexString(_subid) + " fid=" + _fid + ", size=" + _size );
				// The key uses type 0, the same friend type as _objType 0 in the senders, so every
				// URL in this reply is attributed to this one friend.
				String _hashkey = CCobject.makeHashKey(0, _fid);
				for ( int _i = 0; _i < _size; _i++ )
				{
					int _sendID = _readbuf.getint();
					String _url = _readbuf.getstringUTF8();
					if(_subid == NsGetPhotoVoiceUrl.QUERY_FRIEND_IMAGE_URL){
						m_mgr.handleNewImageUrls(_hashkey, _url);
					}else{
						m_mgr.handleNewAudioUrls(_hashkey, _url);
					}
					Log.e("hmh", "  " + _i + " : " +  _sendID +", "+ _url );
				}
			}
			break;
		case QUERY_COGROUP_IMAGE_URL:		// 1
		case QUERY_COGROUP_VOICE_URL:		// 3
		case QUERY_DISGROUP_IMAGE_URL:		// 5
		case QUERY_DISGROUP_VOICE_URL:		// 6
		case QUERY_NORGROUP_IMAGE_URL:		// 7
		case QUERY_NORGROUP_VOICE_URL:		// 8
			{
			// Group replies have no shared header ID. Each entry carries its own group ID, so one
			// reply can hold URLs for several groups.
			int _size = _readbuf.getbyte();
			Log.e("hmh", "NsGetPhotoVoiceUrl, 0x" + Integer.toHexString(_subid) + ", size=" + _size );
			for ( int _i = 0; _i < _size; _i++ )
			{
				int _gid = _readbuf.getint();
				int _sendID = _readbuf.getint();
				String _url = _readbuf.getstringUTF8();

				String _hashkey;
				// The hash key type follows the sub-command: 3 for enterprise, 2 for discussion
				// and 1 for normal groups, matching the _objType values in the senders. For
				// example, sub-command 6 with group ID 42 gives makeHashKey(2, 42), and the URL
				// goes to the audio handler.
				switch (_subid)
				{
				case QUERY_COGROUP_IMAGE_URL:
				case QUERY_COGROUP_VOICE_URL:
					_hashkey = CCobject.makeHashKey(3, _gid);
					if(_subid == NsGetPhotoVoiceUrl.QUERY_COGROUP_IMAGE_URL){
						m_mgr.handleNewImageUrls(_hashkey, _url);
					}else{
						m_mgr.handleNewAudioUrls(_hashkey, _url);
					}
					break;
				case QUERY_DISGROUP_IMAGE_URL:
				case QUERY_DISGROUP_VOICE_URL:
					_hashkey = CCobject.makeHashKey(2, _gid);
					if(_subid == NsGetPhotoVoiceUrl.QUERY_DISGROUP_IMAGE_URL){
						m_mgr.handleNewImageUrls(_hashkey, _url);
					}else{
						m_mgr.handleNewAudioUrls(_hashkey, _url);
					}
					break;
				case QUERY_NORGROUP_IMAGE_URL:
				case QUERY_NORGROUP_VOICE_URL:
					_hashkey = CCobject.makeHashKey(1, _gid);
					if(_subid == NsGetPhotoVoiceUrl.QUERY_NORGROUP_IMAGE_URL){
						m_mgr.handleNewImageUrls(_hashkey, _url);
					}else{
						m_mgr.handleNewAudioUrls(_hashkey, _url);
					}
					break;
				}
				Log.e("hmh", "  " + _i + " : " + _gid + ", " + _sendID + ", " + _url);
			}
			} break;
		default:
			break;
		}
	}
}
