/*
 * Decodes frames through the native Libdec H.264 calls into a reused I420 output buffer, and
 * passes each decoded frame to the listener. The native decoder is set up again whenever a frame's
 * dimensions differ from the last ones. It is released, with width and height zeroed, when the
 * decoding thread stops.
 */
package com.zallarix.video.decoder;

import com.zallarix.video.frame.I420Frame;
import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.jni.Libdec;
import com.zallarix.video.util.LogManager;

public class SoftDecoder extends DecoderBase {
	private int width;
	private int height;
	private byte[] outBuffer = null;

	public SoftDecoder() {
		LogManager.info("SoftDeocder", "create SoftDeocder!");
	}

	/**
	 * 视频尺寸发生变化
	 */
	private void onSizeChanged(int sWidth, int sHeight) {
		// The same size returns early; otherwise the old native decoder is released before a new
		// one is set up for the new size.
		if (width == sWidth && height == sHeight) {
			return;
		}
		int rCode = Libdec.releaseDecoder();
		width = sWidth;
		height = sHeight;
		int iCode = Libdec.initDecoder(sWidth, sHeight);
		LogManager.info("SoftDeocder", "initDecoder w:" + sWidth + " h:" + sHeight + " releaseCode: " + rCode + "initCode:" + iCode);
	}

	@Override
	public void onStopDecoder() {
		// 释放解码器
		int rCode = Libdec.releaseDecoder();
		// Zeroing the size forces the next decodeFrame to set up the native decoder again.
		height = width = 0;
		LogManager.info("SoftDeocder", "stopDeocder code:" + rCode);
	}

	@Override
	public void onStartDecoder() {
	}

	@Override
	public void decodeFrame(ReceiveFrame frame) {
		System.currentTimeMillis();
		int boxWidth = frame.getRealWidth();
		int boxHeight = frame.getRealHeight();
		// Sized for one I420 frame, for example 1280x720 needs 1382400 bytes, and kept while the
		// size does not change.
		if (outBuffer == null || outBuffer.length != boxWidth * boxHeight * 3 / 2) {
			outBuffer = new byte[boxWidth * boxHeight * 3 / 2];
		}
		I420Frame raw = I420Frame.obtain(boxWidth, boxHeight);
		raw.timestamp = frame.getTimeStamp();
		if (boxWidth != width || boxHeight != height) {
			onSizeChanged(boxWidth, boxHeight);
		}
		int frameSize = Libdec.decodeH264Frame(frame.getBuffer(), frame.getPayloadLength(), outBuffer);
		// A non-positive result, or no listener, resets the obtained frame instead of delivering
		// it.
		if (frameSize > 0 && listener != null) {// 如果解码成功，则把数据发给应用层
			raw.fill(outBuffer);
			listener.onFrame(raw);
		} else {// 丢帧处理
			raw.reset();
		}
	}

}
