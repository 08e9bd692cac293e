/*
 * Plays voice messages through a single MediaPlayer, decrypting encrypted recordings to a
 * temporary file first and deleting it after playback. playAudio toggles playback for a path and
 * pauses other music by broadcast. The completion listener then chains to the next message in the
 * app's queue or, once the queue is empty, resumes music this class paused. currentPath and
 * decryptPath together tell deleteTempFile whether the file played is a temporary copy.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.norraVik.core.MainApp;
import com.norraVik.viewData.CCMsgViewData;

import java.io.File;
import java.io.IOException;

public class CCAudioPlayer {

    private MediaPlayer m_player;

    private String currentPath;// 获取到的音频路径
    private String decryptPath; // 待播放的文件的路径，不一定是解密后的文件
    private AudioManager m_amgr;
    private boolean flagIsPause;// 是否是暂停
    private boolean isPlayAll;
    private MainApp m_app;

    public CCAudioPlayer(MainApp _act) {
        // Empty strings rather than null keep the equals checks in playAudio and deleteTempFile
        // working before the first play.
        currentPath = "";
        decryptPath = "";
        m_player = new MediaPlayer();
        m_app = _act;
        m_amgr = (AudioManager) m_app.getSystemService(Context.AUDIO_SERVICE);
        m_amgr.setMode(AudioManager.MODE_NORMAL);
        initListener();
    }

    private OnCompletionListener mAudioPlayerCompletionListener;

    private void initListener() {
        mAudioPlayerCompletionListener = new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                CCLog.i("播放完毕");
                m_app.stopAudioAnimation();
                deleteTempFile();

                // 从待播放队列中移除当前语音
                m_app.getWaitForPlayOfAudioMsg().remove(currentPath);

                if (m_app.getWaitForPlayOfAudioMsg().size() > 0) {

                    String _fn = ((CCMsgViewData) m_app.getWaitForPlayOfAudioMsg().get(0)).getAmrFn();
                    m_app.startAudionAnimation((CCMsgViewData) m_app.getWaitForPlayOfAudioMsg().get(0));
                    m_app.sendAudioIsReadPM((CCMsgViewData) m_app.getWaitForPlayOfAudioMsg().get(0));

                    // 非管理器里播放连续播放
                    playAudio(m_app.getAmrFilePath(_fn));
                    // The next entry is removed only after playAudio has been called for it, and
                    // currentPath then points at its file.
                    m_app.getWaitForPlayOfAudioMsg().remove(0);

                } else {
                    // With nothing left queued, music paused by this class is resumed.
                    continuePlay();
                    currentPath = "";
                }

            }
        };
    }

    /**
     * 播放或者停止播放语音
     *
     * @param _path：待播放语音路径
     */

    public void playAudio(String _path) {
        // Calling again with the path that is already playing stops it and returns, so the same
        // call both starts and stops one message; a different path stops the current one and goes
        // on.
        if (isPlaying()) {
            m_player.stop();
            if (currentPath.equals(_path)) {
                CCLog.e("第二次点击同一语音播放");
                deleteTempFile();
                currentPath = "";
                return;
            }
        }
        pause();
        currentPath = _path;// 当前语音路径赋值
        decryptPath = _path;
        // reset returns the player to its idle state, which setDataSource requires after an
        // earlier prepare or stop.
        m_player.reset();
        if (_path.endsWith(CCAudioEncryptUtil.ENCRYPT_FORMAT)) {
            File _file = CCAudioEncryptUtil.decryptAudioFile(_path, m_app.getExternalCacheDir());
            if (_file == null) {
                CCLog.d("录音文件解密失败");
                return;
            }
            // For encrypted files, the player reads the decrypted copy while currentPath still
            // names the original, which is how deleteTempFile tells them apart; if decryption
            // fails, nothing is played.
            decryptPath = _file.getAbsolutePath();
        }
        try {
            m_player.setDataSource(decryptPath); // 设置数据源

            // @注意 : Listen for the end-of-file condition of the media source
            m_player.setOnCompletionListener(mAudioPlayerCompletionListener);

            // prepare runs synchronously on the calling thread before start.
            m_player.prepare(); // 准备
            m_player.start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 继续播放音乐
     */
    public void continuePlay() {
        // Resumes only when pause found music active, so music the user had already stopped is not
        // toggled on.
        if (flagIsPause) {
            // 发送此广播控制继续播放音乐
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "togglepause");
            m_app.sendBroadcast(intent);
            flagIsPause = false;
        }
    }

    /**
     * 暂停音乐
     */
    private void pause() {
        // 发送此广播控制暂停播放音乐
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        // 判断当前是否在播放音乐，如果是则设置标志位
        if (m_amgr.isMusicActive()) {
            flagIsPause = true;
        }
        m_app.sendBroadcast(intent);
    }

    public boolean isPlayingAll() {
        return isPlayAll;
    }

    /**
     * 判断是否播放状态
     *
     * @return
     */
    public boolean isPlaying() {
        return m_player.isPlaying();
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        m_player.stop();
        deleteTempFile();
    }

    /**
     * 删除文件，防止本地存在过程文件
     */
    private void deleteTempFile() {
        String _path = decryptPath;
        decryptPath = "";
        // The path is taken and cleared first, so repeated calls delete at most once; a path equal
        // to currentPath is the unencrypted original and is never deleted.
        if (_path == null || _path.equals("") || _path.equals(currentPath)) {
            return;
        }

        File _file = new File(_path);
        if (_file.isFile()) {
            _file.delete();
        }
    }

}
