/*
 * Encodes NV21 camera frames to H.264 with the platform MediaCodec, on the encode thread that
 * VideoEncoder runs. The constructor picks the first AVC encoder and a planar or semi-planar input
 * format. start then creates the codec and configures it with the size, bitrate and rate set by
 * configure. Each frame is converted into yuvBuffer and queued, and all ready output is drained
 * right away on the same thread. Codec-config output is kept in spsPps and put in front of each
 * key frame, and the same yuvBuffer then carries the encoded bytes to the callback.
 */
package com.zallarix.video.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.zallarix.video.jni.Libyuv;
import com.zallarix.video.util.LogManager;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HardEncoder extends VideoEncoder {

    /**
     * Null until start succeeds and again after stop; the buffer helpers and requestKeyFrame check
     * for this.
     */
    private MediaCodec codec;
    private MediaCodecInfo codecInfo;
    /**
     * Reused for every dequeueOutputBuffer call; drainOutput reads the size and flags from it.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    // Y, U (Cb) and V (Cr)
    // yuv420                     yyyy*2 cb cr
    // yuv420p (planar)   yyyy*2 cb cr
    // yuv420sp (semi-planner)   yyyy*2 cbcr
    // I420 -> YUV420P   yyyy*2 uu vv
    // YV12 -> YUV420P   yyyy*2 vv uu
    // NV21 -> YUV420SP  yyyy*2 vu vu
    // NV12 -> YUV420SP  yyyy*2 uv uv
    // NV16 -> YUV422SP  yyyy uv uv
    // YUY2 -> YUV422SP  yuyv yuyv
    private int colorFormat;
    /**
     * Config bytes from the last BUFFER_FLAG_CODEC_CONFIG output; until they arrive, key frames
     * produce no callback.
     */
    private byte[] spsPps = null;

    public HardEncoder() {
        LogManager.info("HardEncoder", "HardEncoder");
        // Also sets codecInfo as a side effect, which start needs to create the codec by name.
        colorFormat = selectColorFormat();
    }

    @Override
    public void start() {
        // 激活设备
        try {
            codec = MediaCodec.createByCodecName(codecInfo.getName());
        } catch (IOException e) {
            LogManager.error("HardEncoder", "create vencoder failed.");
            e.printStackTrace();
            // Returning before super.start means no encode thread runs and codec stays null.
            return;
        }
        // 初始化编码器
        MediaFormat vformat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        vformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        vformat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        vformat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        vformat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // The I-frame interval is in seconds, so this asks for one key frame per second.
        vformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // configure must come before start on MediaCodec. super.start then launches the thread
        // that calls encodeFrame, so the codec is ready before any frame reaches queueInput.
        codec.configure(vformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // 启动编码器
        codec.start();
        super.start();
        LogManager.error("HardEncoder", "create vencoder succeed.");
    }
    @Override
    public void stop() {
        // Cleared so that a restarted codec's key frames wait for that codec's own config data.
        spsPps = null;
        // Clears the loop flag before the codec is released; the loop only notices it on its next
        // pass.
        super.stop();
        if (codec != null){
            codec.release();
            codec = null;
        }
    }

    @Override
    public void requestKeyFrame() {
        // Sync-frame requests need API 19 (KitKat); on older devices the call does nothing and key
        // frames come only from the one-second interval.
        if (codec != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
        }
    }

    @Override
    protected void encodeFrame(byte[] data, int width, int height, long timestamp, int angle, boolean frontCamera) {
        if (convertColor(data, width, height, angle, frontCamera)) {
            // Timestamps arrive in milliseconds since start, and MediaCodec takes microseconds, so
            // 40 ms becomes 40000. A failed conversion skips the frame.
            queueInput(yuvBuffer, 1000 * timestamp);
        }
    }

    /**
     * 转换颜色空间
     * @param srcData 原数据
     * @param srcWidth 原数据宽
     * @param srcHeight 原数据高
     * @param angle 选择角度
     * @param frontCamera 是否前置摄像头
     * @return 是否转换成功
     */
    private boolean convertColor(byte[] srcData, int srcWidth, int srcHeight, int angle, boolean frontCamera) {
        boolean result = false;
        // The choice was fixed in the constructor. Planar input needs I420 (Y, then U, then V),
        // and semi-planar input needs NV12 (Y, then interleaved UV). A format of 0, from a codec
        // that lists neither, throws IllegalStateException on the first frame.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                result = Libyuv.NV21ToI420(srcData, srcWidth, srcHeight, frontCamera, angle, yuvBuffer, width, height);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                result = Libyuv.NV21ToNV12(srcData, srcWidth, srcHeight, frontCamera, angle, yuvBuffer, width, height);
                break;
            default:
                throw new IllegalStateException("Unsupported color format!");
        }
        return result;
    }

    private ByteBuffer getInputBuffer(int idx) {
        if (codec == null || idx < 0) {
            return null;
        }
        // Before Lollipop (API 21) only the whole buffer array is available. Negative indices are
        // MediaCodec status codes and give null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(idx);
        } else {
            return codec.getInputBuffers()[idx];
        }
    }

    private ByteBuffer getOutputBuffer(int idx) {
        if (codec == null || idx < 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(idx);
        } else {
            return codec.getOutputBuffers()[idx];
        }
    }

    private void queueInput(byte[] yuv, long timestamp) {
        // A timeout of -1 blocks until an input buffer is free, so a stalled codec stalls the
        // encode thread.
        int inBufIdx = codec.dequeueInputBuffer(-1);
        ByteBuffer inBuffer = getInputBuffer(inBufIdx);
        if (inBuffer != null) {
                inBuffer.clear();
                inBuffer.put(yuv, 0, yuv.length);
                codec.queueInputBuffer(inBufIdx, 0, yuv.length, timestamp, 0);
        }
        // Drains without waiting. With timeout 0 a negative status comes back when nothing is
        // ready or on a format or buffer change, getOutputBuffer turns it into null and the loop
        // ends. Output still pending is picked up after the next input.
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            ByteBuffer outputBuffer = getOutputBuffer(index);
            if (outputBuffer == null) {
                return;
            }
            drainOutput(outputBuffer, bufferInfo);
            // Hands the buffer back once drainOutput has copied it out; without this the codec
            // runs out of output buffers.
            codec.releaseOutputBuffer(index, false);
        }
    }

    private void drainOutput(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // Without a callback all output is discarded, including config data, which then is not
        // saved.
        if (callback == null) {
            return;
        }
        int size = 0;
        boolean keyFrame = false;
        ByteBuffer buffer = outputBuffer;
        // Flags are matched exactly, so an output that carries more than one flag bit falls to the
        // default branch and is sent as a plain frame.
        switch (bufferInfo.flags) {
            case MediaCodec.BUFFER_FLAG_CODEC_CONFIG:    // SPS or PPS，需要保存，在关键帧前面一起发送
                spsPps = new byte[bufferInfo.size];
                buffer.get(spsPps, 0, bufferInfo.size);
                return;
            case MediaCodec.BUFFER_FLAG_KEY_FRAME:
                if (spsPps != null) {
                    keyFrame = true;
                    // Example: 20 config bytes and a 3000-byte key frame give size 3020, with the
                    // config first. Without saved config the size stays 0 and nothing is
                    // delivered.
                    System.arraycopy(spsPps, 0, yuvBuffer, 0, spsPps.length);
                    size = spsPps.length;
                    buffer.get(yuvBuffer, size, bufferInfo.size);
                    size += bufferInfo.size;
                } else {
                    LogManager.warn("HardEncoder", "SPS PPS No init!");
                }
                break;
            default:
                // Plain frames start at offset 0 of yuvBuffer and are reported with keyFrame
                // false.
                size = bufferInfo.size;
                buffer.get(yuvBuffer, 0, bufferInfo.size);
                break;
        }
        if (size > 0) {
            callback.onEncoded(yuvBuffer, size, keyFrame, width, height);
        }
    }

    @Override
    public void release() {
        // Release is the same as stop; codecInfo and colorFormat are kept.
        stop();
        LogManager.info("HardEncoder", "release");
    }

    private int selectColorFormat() {
        // Passing null takes the first AVC encoder found.
        codecInfo = findEncoder(null);
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        int selectColorFormat = 0;
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int cf = capabilities.colorFormats[i];
            LogManager.info("HardEncoder", String.format("vencoder %s supports color fomart " +
                    "0x%x(%d)", codecInfo.getName(), cf, cf));
            // Keeps the higher of YUV420Planar and YUV420SemiPlanar when listed. The result
            // is 0 if the codec lists neither of them.
            if (cf == capabilities.COLOR_FormatYUV420Planar || cf == capabilities.COLOR_FormatYUV420SemiPlanar) {
                if (cf > selectColorFormat) {
                    selectColorFormat = cf;
                }
            }
        }
        // Profiles and levels are only logged.
        for (int i = 0; i < capabilities.profileLevels.length; i++) {
            MediaCodecInfo.CodecProfileLevel pl = capabilities.profileLevels[i];
            LogManager.info("HardEncoder", String.format("vencoder %s support profile %d, " +
                    "level %d", codecInfo.getName(), pl.profile, pl.level));
        }

        LogManager.info("HardEncoder", String.format("vencoder %s choose color " +
                "format 0x%x(%d)", codecInfo.getName(), selectColorFormat, selectColorFormat));

        return selectColorFormat;
    }

    /**
     * Walks the platform codec list in order. It returns the first encoder listing the AVC type,
     * or, when codecName is given, the first such encoder whose name contains it. It returns null
     * when none matches.
     */
    private MediaCodecInfo findEncoder(String codecName) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    LogManager.info("HardEncoder", String.format("vencoder %s types: %s", info.getName(), types[j]));
                    if (codecName == null) {
                        return info;
                    }
                    if (info.getName().contains(codecName)) {
                        return info;
                    }
                }
            }
        }

        return null;
    }
}
