/*
 * Abstract player API: create returns the concrete PanoLivePlayerImpl, and callers attach a
 * LivePlayerCallback and a PanoVideoView, then drive playback of a URL through startPlay and
 * stopPlay. Most operations report their outcome as a Constants.QResult rather than throwing.
 */
package video.pano.liveplayer.api;

import android.content.Context;

import video.pano.liveplayer.PanoLivePlayerImpl;

public abstract class PanoLivePlayer {

    /**
     * Builds a new implementation on each call, so separate calls never share a player.
     */
    public static PanoLivePlayer create(Context context) {
        return new PanoLivePlayerImpl(context);
    }

    public abstract void setCallback(LivePlayerCallback callback);

    public abstract Constants.QResult setRenderView(PanoVideoView renderView);

    public abstract Constants.QResult setRenderRotation(Constants.RenderRotation rotation);

    public abstract Constants.QResult startPlay(String url);

    public abstract Constants.QResult stopPlay();

    public abstract boolean isPlaying();

    public abstract Constants.QResult pauseAudio();

    public abstract Constants.QResult resumeAudio();

    public abstract Constants.QResult pauseVideo();

    public abstract Constants.QResult resumeVideo();

    public abstract Constants.QResult setPlayoutVolume(int volume);

    public abstract Constants.QResult setCacheParams(float minCache, float maxCache);

    public abstract Constants.QResult enableVolumeEvaluation(int interval);

    public abstract Constants.QResult snapshot();
}
