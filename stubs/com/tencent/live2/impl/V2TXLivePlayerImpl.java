// Stand-in for the streaming SDK's native player, which no registry serves and a JVM can't load.
// It keeps the play state and what it is handed; it never calls the observer by itself, so the
// engine's events reach the project when a caller invokes the observer it holds.
package com.tencent.live2.impl;

import android.content.Context;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;

public class V2TXLivePlayerImpl extends V2TXLivePlayer {
    private V2TXLivePlayerObserver mObserver;
    private V2TXLiveDef.V2TXLiveRotation mRotation;
    private boolean mPlaying;

    public V2TXLivePlayerImpl(Context context) {
    }

    public void setObserver(V2TXLivePlayerObserver observer) {
        mObserver = observer;
    }

    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        mRotation = rotation;
        return 0;
    }

    public int startPlay(String url) {
        if (url == null || url.isEmpty()) return -2;
        mPlaying = true;
        return 0;
    }

    public int stopPlay() {
        mPlaying = false;
        return 0;
    }

    public int isPlaying() {
        return mPlaying ? 1 : 0;
    }

    public int pauseAudio() {
        return 0;
    }

    public int resumeAudio() {
        return 0;
    }

    public int pauseVideo() {
        return 0;
    }

    public int resumeVideo() {
        return 0;
    }

    public int setPlayoutVolume(int volume) {
        return 0;
    }

    public int setCacheParams(float minTime, float maxTime) {
        return 0;
    }

    public int enableVolumeEvaluation(int intervalMs) {
        return 0;
    }

    public int enableCustomRendering(boolean enable, V2TXLiveDef.V2TXLivePixelFormat pixelFormat, V2TXLiveDef.V2TXLiveBufferType bufferType) {
        return 0;
    }
}
