/*
 * Sends a call-statistics packet over UDP to the configured endpoint and reacts to one reply.
 * setParams and setChatTime must come first, because sendStatistics does not send while chatTime
 * is -1. The packet is built in a WriteBuffer, and a background thread resends it every 500 ms, up
 * to ten times, while sending stays true. startReceiving waits for one datagram on the same shared
 * socket and passes it to handleResponse, which clears sending, closes the socket and decides
 * about log upload. Both threads create the socket lazily through the synchronized ensureSocket.
 */
package com.norraVik.net;

import android.os.SystemClock;
import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.misc.CallHelper;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.prefs.CcSettingPrefs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpVoiceNetwork
{
	private class NetworkParams
	{
		String ip = "";
		int port = -1;
		String id = "";
		String passcode = "";
		byte netType = -1;
		int nsId = -1;
		int csId = -1;
		int channelId = -1;
		String info = "";

		public String toString()
		{
			return "RtvUdpNetWorkParams{" + "m_ip='" + this.ip + '\'' + ", m_port=" + this.port + ", m_id='" + this.id + '\'' + ", m_passcode='"
			       + this.passcode + '\'' + ", m_netType=" + this.netType + ", m_nsID=" + this.nsId + ", m_csID=" + this.csId + ", m_channelID="
			       + this.channelId + ", m_info='" + this.info + "'}";
		}
	}

	/**
	 * Volatile because the sending thread, the receiving thread and handleResponse all set, read
	 * and null this socket.
	 */
	private volatile DatagramSocket socket;
	private byte protocolVersion = 3;
	private int chatTime = -1;
	private volatile boolean sending = true;
	private boolean logUploaded = false;

	private NetworkParams params = null;

	private CoService service = null;
	private WriteBuffer writeBuffer;
	private ReadBuffer readBuffer;
	private Thread receiveThread; // 接收的网络线程

	public UdpVoiceNetwork(CoService service)
	{
		try
		{
			// The WriteBuffer constructor creates the shared CCJNI, so loading errors are caught
			// here and shut the service down. writeBuffer stays null when that happens.
			writeBuffer = new WriteBuffer();
		} catch (UnsatisfiedLinkError e)
		{

			e.printStackTrace();
			service.shutdownService(6);
		} catch (ExceptionInInitializerError e)
		{
			e.printStackTrace();
			service.shutdownService(6);
		} catch (NoClassDefFoundError e)
		{
			e.printStackTrace();
			service.shutdownService(6);
		}

		readBuffer = new ReadBuffer(null);

		this.service = service;
		this.params = new NetworkParams();
		this.receiveThread = null;
	}

	public void setParams(String ip, int port, String id, String passcode, int netType, int channelId, int nsId, int csId)
	{
		params.ip = ip;
		params.port = port;
		params.id = id;
		params.passcode = passcode;
		// Only the low 8 bits of netType are kept.
		params.netType = (byte) netType;
		params.channelId = channelId;
		params.nsId = nsId;
		params.csId = csId;

		Logger2.info("realTimeVoice ", "UDPNetwork(initParams) :" + "m_currentParams= " + params.toString());
	}

	public void setChatTime(int chatTime)
	{
		this.chatTime = chatTime;
	}

	public boolean isLogUploaded()
	{
		return logUploaded;
	}

	public void setLogUploaded(boolean logUploaded)
	{
		this.logUploaded = logUploaded;
	}

	private synchronized boolean ensureSocket()
	{
		boolean ret = true;

		// A DatagramSocket built without arguments binds to any free local port. If that fails the
		// method returns false and socket stays null.
		if (socket == null)
		{ // TODO:加锁
			try
			{
				socket = new DatagramSocket();
			} catch (SocketException e)
			{
				Logger2.debug("realTimeVoice ", "UDPNetwork port occupy " + e.getMessage());
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	private NetworkParams getParams()
	{
		return this.params;
	}

	/*
	 * 发送目标 统计数据 控制包 param : latencyAverage 平均延时 param : packageLossNum 丢包数量 param :
	 * loginfo 发送的log信息
	 */
	public boolean sendStatistics(int latencyAverage, int packageLossNum, String loginfo)
	{

		// Returns true without sending anything.
		if (chatTime == -1)
		{
			Logger2.debug("realTimeVoice CCRTVPackStatistics can't get ChatTime");
			return true;
		}

		NetworkParams currentParams = getParams();

		writeBuffer.reset();

		// Field order defines the wire format. Strings are GBK with a 2-byte big-endian length,
		// the port takes 2 bytes, and the ints take 4 bytes big-endian.
		writeBuffer.writeByte((byte) 11); // 命令字
		writeBuffer.writeGbkString(params.id);
		writeBuffer.writeGbkString(params.passcode);
		writeBuffer.writeByte(params.netType);
		writeBuffer.writeByte(protocolVersion);
		writeBuffer.writeGbkString(params.ip);
		writeBuffer.writeShort(params.port);
		writeBuffer.writeInt(chatTime);
		writeBuffer.writeInt(latencyAverage);
		writeBuffer.writeInt(packageLossNum);
		writeBuffer.writeGbkString(loginfo);
		writeBuffer.writeInt(params.nsId);
		writeBuffer.writeInt(params.csId);
		writeBuffer.writeInt(params.channelId);
		writeBuffer.writeGbkString(params.info);

		// beginPacket is not called, so no length header is filled in. This call only moves the
		// position to the end of the data.
		writeBuffer.finalizePacket();

		boolean ret = sendWithRetry(writeBuffer, currentParams);

		if (!ret)
		{
			ret = sendWithRetry(writeBuffer, currentParams); // 重试一次
		}
		return ret;
	}

	/*
	 * 在后台线程中重复发送统计包，最多10次，收到回复后停止 参 :writeBuffer 发送包，params 发送目标
	 */
	private boolean sendWithRetry(final WriteBuffer writeBuffer, final NetworkParams params)
	{
		// Set before the thread starts, so that a false value left from an earlier reply does not
		// stop the new loop at once.
		sending = true;
		new Thread()
		{
			@Override
			public void run()
			{

				int conter = 0;
				try
				{
					while (conter < 10 && sending)
					{
						DatagramPacket dgram = new DatagramPacket(writeBuffer.getData(), writeBuffer.getLength(), InetAddress.getByName(params.ip),
						                                          params.port);
						// The sleep comes before each send, so the first datagram leaves after
						// about 500 ms and ten sends span about 5 s.
						Thread.sleep(500);
						conter++;
						boolean ret = ensureSocket();
						// Uses a local copy because handleResponse may close the socket and null
						// the field at any moment.
						final DatagramSocket current = socket;

						if (ret && current != null)
						{
							current.send(dgram);
						}
					}

					// Reached after ten sends or once sending turns false. It closes the shared
					// socket and nulls it, so the next send or receive makes a fresh one.
					final DatagramSocket openSocket = UdpVoiceNetwork.this.socket;
					if (openSocket != null)
					{
						Logger2.debug("realTimeVoice ", "发送统计数据 的时间 ：" + TimeUtil.formatTime(TimeUtil.getElapsedSeconds(), "yyyy-MM-dd HH:mm:ss"));

						openSocket.disconnect();
						openSocket.close();
						UdpVoiceNetwork.this.socket = null;
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}.start();
		// Returns true as soon as the thread starts; delivery is not known at this point.
		return true;
	}

	/*
	 * 接收消息的线程，接收一个回复包后交给handleResponse()处理
	 */
	public void startReceiving()
	{
		receiveThread = new Thread()
		{
			@Override
			public void run()
			{
				// 65600 bytes is more than the largest UDP payload, so any datagram fits whole.
				byte[] packetData = new byte[65600];

				DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
				packet.setLength(packetData.length);

				try
				{
					if (!ensureSocket())
					{
					}

					if (ensureSocket())
					{
						// Blocks until one datagram arrives. Closing the socket elsewhere ends the
						// wait with a SocketException, which is caught below. The thread handles
						// one packet and then ends.
						UdpVoiceNetwork.this.socket.receive(packet);

						int receivedLength = packet.getLength();
						if (receivedLength > 0)
						{
							// readBuffer adopts packetData directly, and the packet's length
							// limits how much is decoded.
							readBuffer.setDataWithLength(packetData, receivedLength);
							handleResponse(readBuffer);
						}
					}
				} catch (IOException e)
				{
					Log.e("netlog", "io exception");
					SystemClock.sleep(100);
				}
			}
		};
		receiveThread.start();
	}

	/*
	 * 收到回复后处理，停止重发并关闭socket
	 */
	private void handleResponse(ReadBuffer tmpBuffer)
	{
		// Reply layout: one skipped byte, a command byte, then a little-endian 16-bit result.
		tmpBuffer.readByte(); // TODO:版本号
		byte responseCommand = tmpBuffer.readByte();
		int result = tmpBuffer.readShortLE();
		uploadLogByNetwork(result);
		// The retry thread sees this flag at its next loop check and stops resending.
		this.sending = false;

		if (this.socket != null)
		{
			try
			{
				this.socket.disconnect();
				this.socket.close();

			} catch (Exception e)
			{
				Logger2.error(" OnProcessPackUdp DatagramSocket null!");
			}
			this.socket = null;
		}
		Logger2.debug("realTimeVoice ", "UDPNetwork OnProcessPackUdp=" + "" + responseCommand + ", " + "res =" + result);
	}

	/*
	 * 判断是否可以上传日志，非wifi下按设置决定
	 */
	private void uploadLogByNetwork(int res)
	{
		// Only a connected Wi-Fi network counts as Wi-Fi. Otherwise the voice feedback setting,
		// defaulting to true, is stored in logUploaded and nothing is uploaded here.
		final boolean wifiEnabled = NetWorkStateMgr.getNetworkType(service.getApplicationContext()) == 0;
		// On Wi-Fi the current log is uploaded at once, and logUploaded is left unchanged.
		if (wifiEnabled)
		{// 是wifi情况下
			CallHelper.uploadCurrentLog();
		} else
		{ // 2/3/4G 判断设置中是否能上传
			CcSettingPrefs ccSetPrefs = CcSettingPrefs.getInstance(service, service.getMsgKeyHolder().lastKey, false);
			if (null != ccSetPrefs)
			{
				this.logUploaded = ccSetPrefs.getVoiceFeedback(true);
			} else
			{ // 默认
				this.logUploaded = true;
			}
			Logger2.debug("realTimeVoice ", "can't upload log in mobile network!");
		}

	}
}
