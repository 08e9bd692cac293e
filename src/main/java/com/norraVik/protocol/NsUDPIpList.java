/*
 * Requests a list of UDP servers under command 0x583 and probes each one. onRespond resets the
 * voice manager's test counter and sets its maximum to the entry count. It then reads each entry
 * into a UdpIp and starts a TestUdpThread for it. Each thread runs startTest against the entry's
 * test port and reports the rate to setUdpSpeed, so results from several threads can arrive in any
 * order.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.UdpIp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NsUDPIpList extends CCBaseProtocol
{
	public static final int CMD = 0x583;
	
	public NsUDPIpList(CoService _service)
	{
		super(CMD, _service);
	}

	
	public static void sendGetUdpIpList(CoService _service)
	{
		NsUDPIpList ns = (NsUDPIpList)_service.getCCProtocolHandler().getCCProtocol(CMD);
		ns.send();
	}
	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		// 启动 UDP端口链接测试
		int len = _readbuf.getlowhalfInt();
		
		m_service.getRealTimeVoiceMgr().resetUdpTestCount();
		m_service.getRealTimeVoiceMgr().setMaxUdpTestCount(len);
		for(int i = 0; i < len; i++)
		{
			// 实例化UDPTest 线程，开始做测试。。。
			String ip = _readbuf.getstring();
			
			int audioPort = _readbuf.getlowhalfInt();
			int testPort = _readbuf.getlowhalfInt();
			byte type = _readbuf.getbyte();
			byte ipType = _readbuf.getbyte();
			
			UdpIp udp = new UdpIp();
			udp.setIp(ip);
			udp.setAudioPort(audioPort);
			udp.setTestPort(testPort);
			udp.setType(type);
			udp.setIpType(ipType);
			
			// Each entry gets its own local port, chosen by the system, so concurrent probes bind different
			// ports.
			TestUdpThread th = new TestUdpThread(m_service, udp, 0);
			th.start();
		}
	}

	/**
	 * Returns packets received per millisecond in a window of about 1000 ms, or 0.0 if socket
	 * setup, lookup or I/O throws.
	 */
	public double startTest(String ip, int portSelf, int port) 
	{
		DatagramSocket socket = null;
		try {
			// 实例化一个发送客户端，发送DataGramPack
			socket = new DatagramSocket(portSelf);
			InetAddress add = InetAddress.getByName(ip);
			// The 79-byte payload holds the ip string's bytes, cut at 79, with the rest left zero.
			byte data[] = new byte[79];
			byte ipBytes[] = ip.getBytes();
			System.arraycopy(ipBytes, 0, data, 0, Math.min(ipBytes.length, data.length));
			DatagramPacket pack = new DatagramPacket(data, data.length, add, port);
			
			long startTime = System.currentTimeMillis();
			// All 20 sends finish before any receive, so replies are counted only after that.
			for(int i = 0; i < 20; i++)
			{
				socket.send(pack);
			}
			
			byte buf[] = new byte[100];
			long currentTime = System.currentTimeMillis();
			DatagramPacket pack2 = new DatagramPacket(buf, 100);
			int count = 0;
			// Each receive waits no longer than what is left of the 1000 ms window.
			while(currentTime < startTime + 1000)
			{
				socket.setSoTimeout((int)Math.max(1, startTime + 1000 - currentTime));
				try {
					socket.receive(pack2);
				} catch (SocketTimeoutException e) {
					currentTime = System.currentTimeMillis();
					break;
				}
				count++;
				System.out.println(new String(buf));
				currentTime = System.currentTimeMillis();
				if(count == 20)
				{
					break;
				}
			}
			
			// 计算速度
			double speed = (double)count/(currentTime - startTime);
			return speed;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(socket != null)
			{
				socket.close();
			}
		}
		
		return 0.000;
	}
	
	class TestUdpThread extends Thread
	{
		CoService m_service = null;
		UdpIp m_udp = null;
		int m_localPort = -1;
		
		public TestUdpThread(CoService _service, UdpIp udp, int localPort)
		{
			m_service = _service;
			m_udp = udp;
			m_localPort = localPort;
		}
		@Override
		public void run()
		{
			double speed = startTest(m_udp.getIp(), m_localPort, m_udp.getTestPort());
			m_service.getRealTimeVoiceMgr().setUdpSpeed(m_udp, speed);
		}
	}
}
