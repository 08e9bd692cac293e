/*
 * Drives a session state machine on top of TcpSocketBase. Connect, login, play and stop requests
 * are queued on the TaskExecutor, while replies arrive through the on... overrides on the receiver
 * thread and move state between 0 and 5. A Timer sends a heartbeat every 5 seconds once logged in,
 * fires onWatchTick every second while playing, and runs reconnects 1 second after a failure. Each
 * connect first tears down the old socket, the user list and the heartbeat count.
 */
package com.zallarix.video.tcp;

import com.zallarix.video.core.TaskExecutor;
import com.zallarix.video.util.LogManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 基于TcpSocketBase的视频TCP客户端，负责连接、登录、点播及断线重连
 */
public class VideoTcpClient extends TcpSocketBase {
	
	/**心跳TimerTask对象**/
	private TimerTask heartbeatTask;
	/**播放中每秒回调的TimerTask对象**/
	private TimerTask watchTask;
	/**定时器：心跳、播放回调及断线重连**/
	private Timer timer;
	
	private TaskExecutor executor;
	private ClientListener listener;
	/**
	 * Ids of users seen since the last disconnect. The list is written from the receiver thread
	 * and cleared on the executor, and Vector's methods are synchronized.
	 */
	private Vector<Integer> userList;
	private int playId = -1;
	private int userId = -1;
	/**重连次数计数**/
	private int retryCount = 0;
	/**
	 * Heartbeats sent minus replies received. Reaching 3 counts as a dead link.
	 */
	protected int activityCount = 0;

	/**0:未连接 1:已连接 2:登录中 3:已登录 4:点播请求中 5:播放中**/
	private int state = 0;
	/**
	 * The listener is not set here, yet doConnect and the tasks call it without a null check, so
	 * setListener must be called before connect.
	 */
	public VideoTcpClient(){
		userList = new Vector<Integer>();
		heartbeatTask = new TimerTask() {
			
			@Override
			public void run() {
				if(state>=3 && isConnected())
					sendHeartbeat();
			}
		};
		
		watchTask = new TimerTask() {
			@Override
			public void run() {
				// Passes the user's own id every second while state is 5.
				if(state == 5)
					listener.onWatchTick(userId);
			}
		};
		
		timer = new Timer();
		executor = TaskExecutor.getInstance();
		executor.start();
		
		// The first tick comes after 1 second and the first heartbeat after 5 seconds.
		timer.schedule(watchTask, 1000, 1000);
		timer.schedule(heartbeatTask, 5000, 5000);
	}
	
	public void setListener(ClientListener listener){
		this.listener = listener;
	}
	
	private void setState(int state){
		this.state = state;
	}
	
	public void connect(){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LogManager.info("VideoTCPClient", "OnConnect");
				// Closing first resets state, the user list and activityCount, so every connect
				// starts from state 0.
				doDisconnect();
				doConnect();
			}
		});
	}
	
	private void doConnect(){
		LogManager.info("VideoTCPClient", "doConnect");
		if(openSocket()){
			// A successful connect restores the full retry budget.
			retryCount = 0;
			setState(1);
			listener.onConnected();
		}else{
			setState(0);
			LogManager.error("VideoTCPClient", "Connect Server Faild! "+host+":"+port);
			retryOrGiveUp();
		}
	}
	
	private void doDisconnect(){
		LogManager.info("VideoTCPClient", "doDisconnect");
		closeSocket();
		activityCount = 0;
		setState(0);
		userList.removeAllElements();
	}
	
	/**断开连接**/
	public void disconnect(){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LogManager.info("VideoTCPClient", "OnDisconnect");
				doDisconnect();
			}
		});
	}
	
	/**调用登录接口，登录结果由onLogin反馈**/
	public void sendLogin(final int userId){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LogManager.info("VideoTCPClient", "SendLoginPacket:"+userId);
				setState(2);
				send(Packet.buildLogin(userId));			
			}
		});

	}
	
	/**点播接口，状态或者异常，会有相关的事件反馈**/
	public void playVideo(final int videoId){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LogManager.info("VideoTCPClient", "OnPlayVideo:"+videoId);
				// Example: while 7 plays (state 5), playVideo(9) stops 7, which returns to state
				// 3, then requests 9 and moves to state 4. playVideo(0) only stops 7. playVideo(7)
				// does nothing, since requestPlay needs state 3.
				if(getPlayingId() != videoId && getPlayingId()>0)
					requestStop(getPlayingId());
				if(videoId>0)
					requestPlay(videoId);
			}
		});
	}
	
	private void requestPlay(int videoId){
		// Ignored unless logged in and idle. playId is set before the reply so that onPlayFailed
		// can report it.
		if(state==3){
			setState(4);
			playId = videoId;
			send(Packet.buildPlay(userId, videoId));
		}
	}
	
	private void requestStop(int videoId){
		// Only acts while playing. State returns to 3 and onPlayStopped fires without waiting for
		// a server reply.
		if(state == 5){
			playId=-1;
			setState(3);
			send(Packet.buildStop(userId, videoId));
			listener.onPlayStopped();
		}
	}
	
	/**停止点播，进入状态3**/
	public void stopVideo(final int videoId){
		executor.execute(new Runnable() {
			public void run() {
				LogManager.info("VideoTCPClient", "OnStopVideo:"+videoId);
				requestStop(videoId);
			}
		});

	}
	
	/**登出，并停止连接**/
	public void sendLogout(){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LogManager.info("VideoTCPClient", "SendLoginOutPacket");
				send(Packet.buildLogout(userId));	
				listener.onLoggedOut();
				reset();
			}
		});

	}
	
	/**发送心跳包**/
	public void sendHeartbeat(){
		// Example: with no replies, three ticks take the count to 1, 2 and then 3, and the third
		// calls retryOrGiveUp instead of sending. A reply between ticks brings the count back
		// down.
		activityCount++;
		if(activityCount>=3)
			retryOrGiveUp();
		else{
			int status = send(Packet.buildHeartbeat(userId));		
			LogManager.info("VideoTCPClient", "SendActivitPacket code:"+status);
		}
	}
	
	/**获取状态**/
	public int getState(){
		return state;
	}
	
	/**获取当前点播ID**/
	public int getPlayingId(){
		return playId;
	}
	
	public void reset(){
		playId = -1;
		// disconnect is only queued, so the socket closes later on the executor, while the timer
		// stops at once. The timer is made only in the constructor, so no tick, heartbeat or
		// reconnect runs on this instance again.
		disconnect();
		if(watchTask!=null){
			watchTask.cancel();
			watchTask = null;
		}
		if(heartbeatTask!=null){
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onLogin(boolean success, int userId,int count) {
		if(success){
			this.userId = userId;
			setState(3);
			// The id is added here, so the onUserJoin that handleLogin calls next finds it and
			// only notifies the listener.
			userList.addElement(this.userId);
			listener.onLoginSuccess(userId, count);
		}
		else {
			setState(1);
			listener.onLoginFailed();
		}
		LogManager.info("VideoTCPClient", "登录返回:"+success+" "+userId+" "+count);
	}

	@Override
	public void onUserJoin(int userId) {
		if(!userList.contains(userId))
			userList.addElement(userId);
		listener.onUserJoined(userId);
		LogManager.info("VideoTCPClient", "其他用户登录:"+userId);
	}

	@Override
	public void onPlay(boolean success, int videoId,int times) {
		LogManager.info("VideoTCPClient", "点播返回:"+success+" "+videoId+" "+times);
		if(success){
			playId = videoId;
			setState(5);
			listener.onPlaySuccess(videoId, times);
		}else{
			setState(3);
			// playId still holds the id sent by requestPlay, and that is what the listener gets.
			listener.onPlayFailed(playId);
		}
	}

	@Override
	public void onHeartbeat() {
		// Called for both keep-alive and logout replies.
		activityCount--;
	}

	@Override
	public void onUserLeave(int userId) {
		userList.removeElement(userId);
		if(state==5 && userId==playId){
			// stopVideo is queued on the executor, so onStreamEnded reaches the listener before
			// onPlayStopped.
			stopVideo(userId);
			listener.onStreamEnded();
		}
		LogManager.info("VideoTCPClient", "其他用户退出:"+userId);
	}
	
	@Override
	public void onConnectFailed() {
		retryOrGiveUp();
	}
	
	private void scheduleReconnect(){
		// timer is null after reset, so no reconnect is scheduled then.
		if(timer!=null){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					connect();
				}
			}, 1000);
		}
	}
	
	private void retryOrGiveUp(){
		// Example: calls 1 to 10 each schedule a reconnect and raise retryCount to 10. The 11th
		// call reports onRetriesExhausted and resets the count, so a later failure starts a new
		// round of 10.
		if(retryCount<10){
			scheduleReconnect();
			retryCount++;
		}else{
			retryCount=0;
			listener.onRetriesExhausted();
		}
	}
	
	/**
	 * These methods run on the executor, the timer or the receiver thread, depending on which path
	 * raised the event.
	 */
	public interface ClientListener{
		public void onConnected();
		public void onLoginSuccess(int UserId,int UserCount);
		public void onLoginFailed();
		public void onPlaySuccess(int videoId,int times);
		public void onPlayFailed(int videoId);
		public void onPlayStopped();
		public void onUserJoined(int UserId);
		public void onStreamEnded();
		public void onLoggedOut();
		public void onWatchTick(int times);
		public void onRetriesExhausted();
	}
	
}
