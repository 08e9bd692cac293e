/*
 * Records microphone audio into an AMR narrowband file through Android's MediaRecorder and checks
 * the file before reporting it. start builds a fresh recorder each time and sets recordCrashed if
 * setup throws. stop halts and releases the recorder, then isRecordSucceed consumes that flag and
 * checks the file's length, header bytes and duration. A passing file goes to the callback's
 * onFileResult; otherwise the file is deleted and onError(1) is sent. getVolume and isRecording
 * poll the live recorder between start and stop.
 */
package com.norraVik.widget.RecordTranslate.android;

import android.content.Context;
import android.media.MediaRecorder;

import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.voice.AudioPlayer;
import com.norraVik.widget.RecordTranslate.base.RecordCallback;
import com.norraVik.widget.RecordTranslate.base.RecordEngine;

import java.io.File;
import java.io.IOException;

public class AndroidRecordEngine implements RecordEngine {
  private RecordCallback listener;
  private MediaRecorder recorder;
  private String outputPath;
  /** Set when starting the recorder failed */
  private boolean recordCrashed = false;

  private static int sampleRate = 8000;
  /** AMR file magic "#!AMR\n" */
  private static final byte[] amrHeader = new byte[]{35, 33, 65, 77, 82, 10};
  private boolean recording = false;
  private float volume = 1.0F;


  public AndroidRecordEngine() {
    this.recorder = new MediaRecorder();
  }

  @Override
  public void init(Context context, RecordCallback listener) {
    this.listener = listener;
  }


  /**
   * RecordEngine's start: records AMR into the given file.
   */
  @Override
  public void start4(String path) {
    start(path);
  }

  public void start(String path) {
    Logger2.trace("mirror_zh","AndroidRecordEngine:start:53:");
    this.outputPath = path;
    try {
      // Any previous recorder is released before a new one is built, so at most one instance holds
      // the microphone. The calls below follow the order MediaRecorder requires before prepare and
      // start.
      destroy();
      recorder = new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      recorder.setAudioSamplingRate(sampleRate);
      recorder.setOutputFile(outputPath);
      recorder.prepare();
      recorder.start();
      this.recording = true;
    } catch (IllegalStateException e) {
      // Each failure path sets the flag and releases the recorder, so the next stop reports an
      // error rather than judging a partly written file.
      recordCrashed = true;
      Logger2.debug("realTimeVoice AndroidRecordEngine start IllegalStateException");
      e.printStackTrace();
      destroy();
    } catch (IOException e) {
      recordCrashed = true;
      Logger2.debug("realTimeVoice AndroidRecordEngine start IOException");
      e.printStackTrace();
      destroy();
    } catch (Exception e) {
      e.printStackTrace();
      Logger2.debug("realTimeVoice AndroidRecordEngine start Exception");
      recordCrashed = true;
      destroy();
    }
  }

  @Override
  public void stop() {
    this.recording = false;
    try {
      // If start failed, recorder is already null and this throws. The catch still releases the
      // recorder, and validation runs either way.
      recorder.stop();
      destroy();
    } catch (Exception e) {
      e.printStackTrace();
      destroy();
    }

    if (isRecordSucceed()) {
      if (listener != null) {
        listener.onFileResult(outputPath);
      }
    } else {
      FileUtil3.deleteFile(outputPath);
      if (listener != null) {
        listener.onError(1);
      }
    }
  }

  public boolean isRecordSucceed() {
    boolean result = false;

    // The flag is cleared in both branches, so a failed start is reported by only one check.
    if (recordCrashed) {
      recordCrashed = false;
      Logger2.debug("realTimeVoice AndroidRecordEngine isRecordSucceed AudioStartCrash!");
    } else {
      recordCrashed = false;
      try {
        File file = new File(outputPath);
        if (file.exists()) {
          // A file shorter than the six-byte header can hold no audio.
          if (file.length() < 6) {
            Logger2.error("mirror_zh","AndroidRecordEngine:isRecordSucceed:147:");
            return result;
          }

          // A null read skips the header comparison, but the duration check still runs. Indexing
          // up to six bytes relies on the length check above.
          byte[] header = FileUtil3.readFileBytes(outputPath);
          if (header != null) {
            for (int i = 0; i < amrHeader.length; i++) {
              if (header[i] != amrHeader[i]) {
                Logger2.error("mirror_zh","AndroidRecordEngine:isRecordSucceed:158:");
                return result;
              }
            }
          }
          if(AudioPlayer.getDurationSeconds(this.outputPath) <= 0){
            Logger2.error("mirror_zh","AndroidRecordEngine:isRecordSucceed:168:");
            return result;
          }
          result = true;
        } else {
          Logger2.error("mirror_zh","AndroidRecordEngine:isRecordSucceed:176:");
        }
      } catch (IOException e) {
        Logger2.debug("hhy audio IOException");
      }
    }

    return result;
  }

  @Override
  public void destroy() {
    this.recording = false;
    if (null != recorder) {
      recorder.reset();
      recorder.release();
      recorder = null;
    }
  }

  @Override
  public float getVolume() {
    try {
      if (recorder != null) {
        // Divides the peak amplitude by 2800; for example, a peak of 1400 gives 0.5, and peaks
        // above 2800 give more than 1.0. If the call throws, the last stored volume is returned.
        volume = ((float) recorder.getMaxAmplitude() / (2800));
        Logger2.wtf("debugTest",  "AndroidRecordEngine:getVolume:" + volume + " , " + volume);
      }
    } catch (Exception e) {
      Logger2.error( "AndroidRecordEngine getAmplitude getMaxAmplitude Error!");
    }
    return volume;
  }

  @Override
  public boolean isRecording() {
    // After destroy, recorder is null, so this returns false without reading the flag.
    if(recorder == null){
      return false;
    }
    return this.recording;
  }
}
