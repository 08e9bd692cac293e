/*
 * Queues received frames and decodes them on a thread of its own, leaving the decoding itself to
 * subclasses through decodeFrame and the start and stop hooks. decode appends under lock to a
 * queue of at most 40 frames, dropping the oldest beyond that. The thread started by start takes
 * one frame per 30 ms pass, checks sequence continuity, and after a gap discards frames until an
 * extended frame arrives. Once running is cleared the loop ends, resets all queued frames and
 * calls onStopDecoder on the decoder thread. create always returns a SoftDecoder.
 */
package com.zallarix.video.decoder;

import com.zallarix.video.api.VideoDecoder;
import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.util.LogManager;

import java.util.Vector;

public abstract class DecoderBase implements VideoDecoder, Runnable {

	private byte[] lock = new byte[0];
	private Thread decodeThread;

	protected DecoderCallback listener;
	private volatile boolean running = false;// 解码线程运行状态
	private static final int MAX_FRAME_COUNT = 40;
	
	/**
	 * Frames in arrival order; decode and pollFrame touch it only while holding lock.
	 */
	private Vector<ReceiveFrame> pendingFrames = new Vector<ReceiveFrame>();

	
	/**
	 * 创建解码器
	 */
	public static DecoderBase create() {
		return  new SoftDecoder();
	}
	/**
	 * 出入解码队列
	 * 
	 * @param frame
	 */
	@Override
	public void decode(ReceiveFrame frame) {
		synchronized (lock) {
			pendingFrames.addElement(frame);
			// 防止队列内存积压
			if (pendingFrames.size() > MAX_FRAME_COUNT) {
				LogManager.warn("H264Decoder", "超过最大缓冲" + MAX_FRAME_COUNT + ",开始丢帧:" + pendingFrames.size());
				// With 41 queued, the single oldest frame is removed and reset, leaving 40.
				trimQueue(pendingFrames, MAX_FRAME_COUNT);
			}
		}
	}

	/**
	 * Removes from the head and resets each removed frame; a maxCount of 0 empties the queue.
	 */
	protected final void trimQueue(Vector<ReceiveFrame> queue, int maxCount) {
		while (queue.size() > maxCount) {
			ReceiveFrame frame = queue.elementAt(0);
			queue.removeElementAt(0);
			frame.reset();
		}
	}

	/**
	 * An extended frame always passes; any other must be exactly one above the last, with 65535
	 * wrapping to 0. After 41 only 42 passes, after 65535 only 0, and the starting
	 * Integer.MAX_VALUE passes no plain frame, so decoding first waits for an extended frame.
	 */
	private final boolean isSequential(ReceiveFrame frame, long lastSeqNumber) {
		long nSeqNumber = frame.getSequenceNumber();
		if (frame.isExtended()) {
			return true;
		}
		if (lastSeqNumber == 65535L) {
			if (nSeqNumber != 0) {
				return false;
			}
		} else {
			if (nSeqNumber - lastSeqNumber != 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 启动解码器
	 */
	@Override
	public final void start() {
		// onStartDecoder runs on the caller's thread before running is set and the thread begins.
		onStartDecoder();
		running = true;
		decodeThread = new Thread(this);
		decodeThread.start();
	}

	/**
	 * 请求停止
	 */
	public final void requestStop() {
		running = false;
	}

	/**
	 * 释放解码器.
	 */
	@Override
	public final void stop() {
		// Only clears running; the decoder thread finishes its pass and then does the cleanup and
		// calls onStopDecoder itself.
		requestStop();
		LogManager.info("H264Decoder", "release");
	}

	@Override
	public final boolean isRunning() {
		return running;
	}

	/**
	 * 从队列中获取可用的缓冲数据
	 * 
	 * @return
	 */
	private ReceiveFrame pollFrame() {
		synchronized (lock) {
			if (pendingFrames.size() > 0) {
				ReceiveFrame frame = pendingFrames.elementAt(0);
				pendingFrames.removeElementAt(0);
				return frame;
			}
			return null;
		}
	}

	@Override
	public void run() {
		int boxWidth = 0;
		int boxHeight = 0;
		int lastSequenceNumber = Integer.MAX_VALUE;
		int dropStartSequenceNumber = 0;
		boolean waitKeyFrame = false;// 是否处于等待关键帧状态
		long dropStartTime = 0;// 等待关键帧开始时间
		ReceiveFrame pendingFrame = null;
		while (running) {
			long startTime = 0;

			// 无待解码数据,休眠后继续
			pendingFrame = pollFrame();
			if (pendingFrame != null) {
				if (pendingFrame.isExtended()) {
					// Extended frames carry the dimensions, which are then applied to every later
					// frame.
					boxWidth = pendingFrame.getRealWidth();
					boxHeight = pendingFrame.getRealHeight();
				}
				int seqNumber = pendingFrame.getSequenceNumber();
				if (seqNumber == 0) {
					// 序号为0的帧, 0≤序号≤65535
					LogManager.error("H264Decoder", pendingFrame.toString());
				}
				if (waitKeyFrame) {
					// 处于等待关键帧状态
					if (pendingFrame.isExtended()) {
						if (listener != null) {
							listener.onError(seqNumber);
						}
						// 收到关键帧,不再处于等待状态,跳出循环继续解码
						startTime = System.currentTimeMillis() - dropStartTime;
						// On leaving the wait, the stored start number becomes the count skipped:
						// a gap at 100 and an extended frame at 130 give 30.
						dropStartSequenceNumber = seqNumber - dropStartSequenceNumber;
						LogManager.warn("H264Decoder", "结束等待关键帧状态:" + seqNumber + " 共用时:" + startTime + "ms" + " 共丢帧:" + dropStartSequenceNumber);
						waitKeyFrame = false;
					} else {
						// 收到非关键帧,释放缓冲，等待下一帧，再次判断数据
						pendingFrame.reset();
						pendingFrame = null;
						continue;
					}
				} else {
					if (!isSequential(pendingFrame, lastSequenceNumber)) {
						// 丢帧处理
						waitKeyFrame = true;
						pendingFrame.reset();
						pendingFrame = null;// 释放处理的数据
						dropStartTime = System.currentTimeMillis();
						if (listener != null) {
							// onSizeChanged is given the last decoded sequence number and the
							// current one.
							listener.onSizeChanged(lastSequenceNumber, seqNumber);
						}
						LogManager.warn("H264Decoder", "检测到丢帧.开始等待>> curr:" + seqNumber + " last:" + lastSequenceNumber);
						dropStartSequenceNumber = seqNumber;
						continue;
					}
				}
				pendingFrame.setRealSize(boxWidth, boxHeight);
				decodeFrame(pendingFrame);
				lastSequenceNumber = seqNumber;
			}
			// 释放
			if (pendingFrame != null) {
				pendingFrame.reset();
				pendingFrame = null;
			}
			// 休眠
			try {
				// Sleeps 30 ms after each pass, so at most one frame is decoded per pass; the
				// continue paths for skipped frames bypass this sleep.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				LogManager.logException("H264Decoder", e);
			}
		}
		running = false;
		if (pendingFrame != null) {
			pendingFrame.reset();
			pendingFrame = null;
		}
		// Frames still queued at shutdown are reset without being decoded.
		trimQueue(pendingFrames, 0);
		onStopDecoder();
		LogManager.info("H264Decoder", "Decoder thread is over!");
	}

	@Override
	public void setCallback(DecoderCallback listener) {
		this.listener = listener;
	}

	public abstract void decodeFrame(ReceiveFrame frame);

	public abstract void onStopDecoder();

	public abstract void onStartDecoder();
}
