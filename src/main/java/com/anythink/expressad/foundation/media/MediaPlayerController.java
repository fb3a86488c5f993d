/*
 * Binds a MediaPlayer, starts asynchronous preparation, and delivers the prepared notification to
 * a listener registered before or after preparation finishes. attachAndPrepare must run first,
 * because it installs the internal callback that sets the prepared flag under the shared lock and
 * forwards to any stored listener. setPreparedListener and isPrepared take the same lock.
 */
package com.anythink.expressad.foundation.media;

import android.media.MediaPlayer;

/**
 * 对封装好的MediaPlayer
 */
public final class MediaPlayerController {
    /**
     * MediaPlayer
     */
    private MediaPlayer player;
    /**
     * 该变量用于通知 别的线程 播放器已经准备好
     */
    private volatile boolean                   prepared         = false;
    /**
     * Set to true by attachAndPrepare before preparation starts and never reset here.
     */
    private volatile boolean                   prepareRequested;
    private          String                    sourceUrl;
    /**
     * 外部设置的 OnPreparedListener，准备完成时回调
     */
    private volatile MediaPlayer.OnPreparedListener preparedListener;
    Object lock = new Object();   // prepared preparedListener 之间的同步锁

    /**
     * 绑定播放器并异步准备
     */
    public final void attachAndPrepare(MediaPlayer player, String sourceUrl) {
        this.player = player;
        this.sourceUrl = sourceUrl;
        this.prepareRequested = true;
        this.player.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // The flag and the callback run under one lock, so a listener set after
                        // preparation is called by setPreparedListener instead, never twice.
                        synchronized (lock) {
                            prepared = true;
                            if (preparedListener != null) {
                                preparedListener.onPrepared(mp);
                            }
                        }
                    }
                });
        try {
            // If prepareAsync throws, the exception is dropped, prepared stays false and no
            // listener is called.
            this.player.prepareAsync();
        } catch (Throwable t) {
        }
    }

    private boolean isPrepareRequested() {
        synchronized (lock) {
            return prepareRequested;
        }
    }

    private String getSourceUrl() {
        return this.sourceUrl;
    }

    /**
     * 判断外部是否已经准备完毕
     */
    public final boolean isPrepared() {
        synchronized (lock) {
            return prepared;
        }
    }

    /**
     * 提供该方法，用于 MediaPlayer 的 OnPreparedListener添加监听
     */
    public final void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        synchronized (lock) {
            this.preparedListener = preparedListener;
            // A listener set after preparation is called here with the stored player, while one
            // set earlier waits for the callback installed in attachAndPrepare.
            if (prepared && preparedListener != null) {
                preparedListener.onPrepared(player);
            }
        }
    }

    /**
     * 获取 播放器
     */
    public final MediaPlayer getPlayer() {
        // Null until attachAndPrepare has run.
        return player;
    }
}
