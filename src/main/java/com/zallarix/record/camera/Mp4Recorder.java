/*
 * Records camera frames and microphone audio into one MP4 file through the muxer. YUV frames
 * handed to queueFrame wait in a short queue that run drains on its own thread into the video
 * encoder. The audio encoder's PCM callback is encoded to AAC and buffered by timestamp. When the
 * video encoder returns an encoded frame, buffered audio no later than that frame is written
 * first, so the muxer receives both streams in time order. Both streams take timestamps relative
 * to startTimeUs from start, so start must come before queueFrame or frames are only recycled.
 */
package com.zallarix.record.camera;

import android.util.LongSparseArray;

import com.zallarix.record.camera.audio.AudioEncoder;
import com.zallarix.record.camera.video.VideoEncoder;
import com.zallarix.record.utils.CMediaFormat;
import com.zallarix.record.utils.FileUtils;
import com.zallarix.record.utils.RecordLog;
import com.zallarix.record.utils.YuvFrame;
import com.zallarix.record.utils.Buffers.BufferInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mp4Recorder implements Runnable {

	private Mp4Muxer muxer;
	private AudioEncoder audioEncoder;
	private VideoEncoder videoEncoder;
	/**
	 * Volatile because start and stop write it on the caller's thread while the record thread and
	 * audio callbacks read it; false makes queueFrame and onAacFrame drop input and ends the run
	 * loop.
	 */
	private volatile boolean recording;
	/**
	 * Guards pendingFrames and timestamps together, since audio callbacks add to them while video
	 * callbacks and releasePendingFrames remove from them.
	 */
	private Object lock = new Object();
	private LongSparseArray<BufferInfo> pendingFrames;
	/**
	 * Arrival-order keys into pendingFrames, sorted before each flush so audio is written oldest
	 * first.
	 */
	private ArrayList<Long> timestamps;
	/**
	 * Microsecond value of System.nanoTime at start, used as the shared zero point for audio and
	 * video timestamps.
	 */
	private long startTimeUs;
	private Callback2 callback;
	private Thread recordThread;
	private ConcurrentLinkedQueue<YuvFrame> frameQueue;
	
	private VideoEncoder.Callback videoCallback = new VideoEncoder.Callback() {			
		@Override
		public void onEncodedFrame(ByteBuffer bb, BufferInfo info) {
			synchronized (lock) {
				// Sorting inside the lock lets writeFramesUpTo remove a prefix of the list, e.g.
				// pending 50, 10, 30 with a frame at 40 writes 10 and 30 and keeps 50.
				Collections.sort(timestamps, timestampComparator);
				writeFramesUpTo(info.presentationTimeUs);
			}
			
			// The video sample is written only after older audio has been flushed, outside the
			// lock so audio callbacks are not held up.
			muxer.writeSampleData(100, bb, info);
		}
	};	
	
	private Comparator<Long> timestampComparator = new Comparator<Long>() {
		public int compare(Long object1, Long object2) {
			return (int)(object1 - object2);
		}
	};
	
	private AudioEncoder.Callback2 audioCallback = new AudioEncoder.Callback2() {
		
		@Override
		public void onAudioError() {
			if (callback != null) {
				callback.onStatus(256);
			}
		}

		@Override
		public void onPcmFrame(final byte[] data, int len) {
			// The timestamp is taken when the PCM block arrives; encoding runs synchronously on
			// the audio thread before onAacFrame buffers the result.
			final long systemNanoUs = System.nanoTime() / 1000;
			final long timestampUs = systemNanoUs - startTimeUs;

			audioEncoder.encodeAACFrame(data, len, timestampUs);
		}
		
		@Override
		public void onAacFrame(byte[] data, long timestamp) {
			if (!recording) {
				RecordLog.logWarn("Mp4Recorder", "onAACFrame failed");
				return;
			}
			
			// The pooled info is owned by pendingFrames until it is written or recycled by
			// releasePendingFrames.
			BufferInfo info = BufferInfo.obtain();
			info.set(0, data.length, timestamp, 0);
			info.setBuffer(ByteBuffer.wrap(data));
			
			synchronized (lock) {
				timestamps.add(timestamp);
				pendingFrames.append(timestamp, info);
			}
		}
	};	
	
	private Mp4Muxer.Callback muxerCallback = new Mp4Muxer.Callback() {		
		@Override
		public void onFileReady(String path) {
			callback.onFileReady(path);
		}
		
		@Override
		public void onError() {
			callback.onError();
		}
		
		@Override
		public void onReady() {
			callback.onReady();
		}

		@Override
		public void onSegmentReady(String path, int width, int height,
				int rotation) {
			callback.onSegmentReady(path, width, height, rotation);
		}
		
		@Override
		public void onStatus(int status) {
			callback.onStatus(status);
		}
	};
	
	public interface Callback2 {
		void onFileReady(final String path);
		
		void onError();
		
		void onReady();

		void onSegmentReady(String path, int w, int h, int rotation);

		void onStatus(int status);
	}

	public Mp4Recorder() {
		pendingFrames = new LongSparseArray<BufferInfo>();
		timestamps = new ArrayList<Long>();
		frameQueue = new ConcurrentLinkedQueue<YuvFrame>();
		muxer = new Mp4Muxer();
		muxer.setCallback(muxerCallback);
		audioEncoder = new AudioEncoder();
		audioEncoder.setCallBack(audioCallback);
		videoEncoder = VideoEncoder.createEncoder();
		videoEncoder.setCallBack(videoCallback);
	}
	
	public void setVideoSize(int width, int height) {
		videoEncoder.configure(width, height);
	}
	
	public void queueFrame(YuvFrame frame) {
		if (!recording) {
			RecordLog.logWarn("Mp4Recorder", "onRGBAFrame failed");
			frame.recycle();
			return;
		}

		// Stamped with arrival time relative to startTimeUs, in the same time base as audio.
		frame.timestamp = System.nanoTime() / 1000 - startTimeUs;
		frameQueue.add(frame);
		// Drop the oldest frames so the queue stays short
		while (frameQueue.size() >= 5) {
			// After adding, the queue keeps at most four frames: a fifth frame triggers one poll,
			// discarding the oldest.
			YuvFrame f = frameQueue.poll();
			if (f != null) {
				f.recycle();
			}
		}
	}

	public void start(String recordFile, String path, int width, int height, int rotation) {
		// The flag and start time are set before the encoders start so the first audio callbacks
		// pass the recording check and get offsets from this start; the muxer gets the formats the
		// encoders return.
		recording = true;
		startTimeUs = System.nanoTime() / 1000;
		FileUtils.prepareFile(recordFile);
		CMediaFormat audioFormat = this.audioEncoder.start();
		CMediaFormat videoFormat = this.videoEncoder.start(width, height, rotation);
		muxer.start(recordFile, videoFormat, audioFormat);

		recordThread = new Thread(this);
		recordThread.start();
	}

    public void stopAudio() {
		// Clearing the flag also ends the run loop, whose exit path stops the video encoder and
		// muxer.
		recording = false;
		audioEncoder.stop();
    }
    
	public void setCallback(Callback2 callback) {
		this.callback = callback;
	}

	public void pause() {
		muxer.pause();
	}

	public void resume() {
		muxer.resume();
	}
	
	public void stop() {
		recording = false;

		// Encoders stop before the muxer; buffered audio and queued frames are then recycled
		// instead of written.
		videoEncoder.stop();

		audioEncoder.stop();
		
		muxer.stop();
		
		releasePendingFrames();
		
		drainFrameQueue();
		
		YuvFrame.clearPool();
	}
	
	@Override
	public void run() {
		// Polls every 10 ms, feeding every queued frame to the encoder and recycling each frame
		// once it has been handed over.
		while (recording) {
			while (!frameQueue.isEmpty()) {
				YuvFrame frame = frameQueue.poll();
				if (frame == null) break;
				videoEncoder.onProcessedFrame(frame.data, frame.width, frame.height, frame.timestamp, frame.rotation, frame.mirrored);
				frame.recycle();
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		RecordLog.logInfo("Mp4Recorder", "run stop!" + frameQueue.size());
			
		recordThread = null;
		
		// Reached after stop or stopAudio clears the flag, so unwritten audio is released and the
		// encoders and muxer are stopped from this thread as well.
		releasePendingFrames();
		
		audioEncoder.stop();
		videoEncoder.stop();
		muxer.stop();		
	}
	
	// Writes the queued audio frames whose timestamp is not later than the given one
	private void writeFramesUpTo(long timestamp) {
		// Caller must hold lock and have sorted timestamps; each key at or before the given time
		// is written once and removed, and a key with no buffer is just dropped.
		Iterator<Long> timestampsIterator = timestamps.iterator();

		while (timestampsIterator.hasNext()) {
			long t = timestampsIterator.next();
			
			if (t <= timestamp) {
				BufferInfo audioBuffer = pendingFrames.get(t);
				if (audioBuffer != null) {
					muxer.writeSampleData(101, audioBuffer.buffer, audioBuffer);		
					pendingFrames.remove(t);
				}
				timestampsIterator.remove();
			}
		}
	}
	
	private void releasePendingFrames() {
		// Recycles every buffered audio frame that was never written, then empties both
		// collections.
		synchronized (lock) {
			Iterator<Long> timestampsIterator = timestamps.iterator();
			
			while (timestampsIterator.hasNext()) {
				long t = timestampsIterator.next();			
				
				BufferInfo audioBuffer = pendingFrames.get(t);
				if (audioBuffer != null) {
					pendingFrames.remove(t);
					audioBuffer.recycle();
				}
				timestampsIterator.remove();
			}
			
			pendingFrames.clear();
			timestamps.clear();
		}
	}
	
	private void drainFrameQueue() {
		// Recycles frames left in the queue after the record thread has stopped consuming them.
		while (!frameQueue.isEmpty()) {
			YuvFrame frame = frameQueue.poll();
			if (frame != null) {
				frame.recycle();
			}
		}	
	}

}
