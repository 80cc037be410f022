/*
 * Plays audio through one static MediaPlayer that is created on first use and reset before each
 * new source. playRawResource opens a raw-resource descriptor and hands it to playMedia, which
 * sets the source, prepares synchronously, starts playback and clears isPaused.
 */
package com.lansaren.android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.Nullable;

import java.io.IOException;

public class MediaHelper {
    /**
     * Set to false after each start in playMedia; being public and static, it is shared with any
     * other code.
     */
    public static boolean isPaused;
    public static MediaPlayer mediaPlayer;

    /**
     * 获取MediaPlayer
     * @return 返回MediaPlayer实例
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 播放手机中资源的音乐
     */
    public synchronized static void playRawResource(Context context, int resId) {
        AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resId);
        try {
            playMedia(null, descriptor, null);
        } finally {
            // The descriptor is closed only after playMedia has set it as the data source, which
            // MediaPlayer allows once setDataSource returns.
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void playMedia(@Nullable String path, @Nullable AssetFileDescriptor fileDescriptor,
                                  @Nullable MediaPlayer.OnCompletionListener completionListener) {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns the reused player to its idle state so that a new data source can be
            // set.
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false after reset lets MediaPlayer go on to call the completion
                // listener.
                getMediaPlayer().reset();
                return false;
            }
        });
        try {
            // A non-empty path takes priority over the descriptor.
            if (!StringUtil.isEmpty(path)) {
                mediaPlayer.setDataSource(path);
            } else if( null != fileDescriptor){
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            }
            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // These exceptions are only printed, and execution still goes on to start.
            e.printStackTrace();
        } catch (IOException e) {
            // An IOException is rethrown as an unchecked RuntimeException carrying its message.
            throw new RuntimeException("读取文件异常：" + e.getMessage());
        }

        mediaPlayer.start();
        isPaused = false;
    }
}
