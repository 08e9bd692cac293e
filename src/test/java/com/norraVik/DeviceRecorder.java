package com.norraVik;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * A device's recorder: between start and stop it records into its output file, as the hardware encoder would
 * (AMR frames of silence for voice, a video file whose frames show {@link DeviceCamera#scene}); the device's
 * media framework then reports the recording's length and frames (MediaMetadataRetriever, MediaPlayer).
 * Tests that record name this shadow (with {@link DeviceCamera} for video) in their {@code @Config(shadows)}.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        long millis = SystemClock.uptimeMillis() - startedAt;
        String path = getOutputPath();
        if (path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
                byte[] frame = new byte[13];
                frame[0] = 0x04; // 4.75 kbit/s frame header, one frame per 20 ms
                for (long t = 0; t < millis; t += 20) {
                    out.write(frame);
                }
            } else {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
                out.write(new byte[(int) Math.max(1024, millis * 64)]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("recording not written: " + path, e);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) millis, 0));
        if (getVideoSource() == MediaRecorder.VideoSource.CAMERA) {
            int w = getVideoWidth() > 0 ? getVideoWidth() : 320;
            int h = getVideoHeight() > 0 ? getVideoHeight() : 240;
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            frame.eraseColor(DeviceCamera.scene);
            // the first frame, the middle one (a thumbnail's) and one a second
            ShadowMediaMetadataRetriever.addFrame(path, millis * 1000 / 2, frame);
            for (long t = 0; t <= millis * 1000; t += 1_000_000) {
                ShadowMediaMetadataRetriever.addFrame(path, t, frame);
            }
        }
    }
}
