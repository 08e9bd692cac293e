/*
 * Converts a recorded .pcm file to an .amr file beside it on its own thread, then reports through
 * ConvertCallback. The callback runs on this worker thread. Each run that completes calls exactly
 * one of onSuccess or onFailure: a missing path, a directory, another extension or a nonzero
 * converter result all lead to onFailure.
 */
package com.norraVik.widget.RecordTranslate.convert;

import com.zallarix.dyconvertfilesdk.ConvertMediaFileApi;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.Logger2;

import java.io.File;

/**
 * 录音文件转成amr格式的语音
 */

public class AudioConvertThread extends Thread {
    private String filePath;
    private ConvertCallback callback;

    public AudioConvertThread(String filePath, ConvertCallback callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        convert();
    }

    private void convert() {
        File fromFile = new File(filePath);
        if (fromFile.exists() && !fromFile.isDirectory()) {
            String name = fromFile.getName();
            String[] nameArray = FileUtils.splitExtension(name);
            String toPath;
            // The extension is compared exactly against ".pcm" with String.equals; any other
            // extension reports failure.
            if (nameArray[1].equals(".pcm")) {
                // Example: /data/rec/a1.pcm becomes /data/rec/a1.amr in the same directory.
                toPath = new File(filePath).getParent() + File.separator + nameArray[0] + ".amr";
                ConvertMediaFileApi convertApi = new ConvertMediaFileApi();
                int result;
                result = convertApi.ConvertFile(filePath, toPath);

                Logger2.debug("dev_user", "TransferAudioThread:transfer:44:result=" + result);
                // A result of 0 counts as success; the source .pcm is deleted only after onSuccess
                // returns, and it is left in place on failure.
                if (result == 0) {
                    callback.onSuccess(toPath);
                    FileUtil3.deleteFile(filePath);// 转换成功后删除源文件
                } else {
                    callback.onFailure();
                }
            } else {
                Logger2.error("dev_user", "TransferThread:transfer:37:fileName=" + name //
                        + ",fileNames[0]=" + nameArray[0]//
                        + ",fileNames[1]=" + nameArray[1]);
                callback.onFailure();
            }
        } else {
            callback.onFailure();
        }
    }

    public interface ConvertCallback {
        void onSuccess(String amrPath);

        void onFailure();
    }
}
