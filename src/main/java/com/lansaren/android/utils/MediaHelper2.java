/*
 * Plays one audio clip at a time through a single MediaPlayer kept in a static field.
 * playRawResource opens a raw resource descriptor and hands it to play. play creates the player on
 * first use or resets it, wires the listeners, sets the source, prepares synchronously and starts,
 * so a new call cuts off whatever was already playing. start clears the paused flag, and other
 * code is left to set it.
 */
package com.lansaren.android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.Nullable;

import java.io.IOException;

public class MediaHelper2 {
    //获取mediaPlayer单例
    public static MediaPlayer mediaPlayer = null;

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    //是否暂停
    public static boolean paused = false;

    /**
     * raw文件播放
     */
    public synchronized static void playRawResource(Context context, int resId){
        AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resId);
        try {
            play(null,descriptor,null);
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 文件播放
     * 已有播放器时先重置，再播放新的音频
     */
    public static void play(@Nullable String filePath,@Nullable AssetFileDescriptor descriptor, @Nullable MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }else {
            //复用前先重置
            mediaPlayer.reset();
        }
        //设置播放音频流类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //设置监听
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 播放出错时的监听
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Resets the shared player back to idle, so after an error nothing sounds again
                // until play runs once more.
                MediaHelper2.getMediaPlayer().reset();
                return false; // 返回false时会继续回调OnCompletionListener
            }
        });
        //设置音频
        try {

            // A non-empty file path takes precedence, and the descriptor is used only when the
            // path is empty.
            if (!StringUtil.isEmpty(filePath)) {
                mediaPlayer.setDataSource(filePath);
            }else if (descriptor != null){
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // I/O failures while setting the source or preparing are rethrown unchecked with their
            // message, while the other setup exceptions are only printed.
            throw new RuntimeException("读取文件异常："+e.getMessage());
        }
        // 准备开始播放
        mediaPlayer.start();
        paused = false;
    }

}
