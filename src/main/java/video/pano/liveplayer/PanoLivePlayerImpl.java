/*
 * Exposes the live player API by forwarding every call, unchanged, to one inner player built in
 * the constructor, which is always a TXPlayer, and returning its result as is. No other state is
 * kept here, so any required call order comes from TXPlayer: for example, snapshot returns
 * InvalidState unless playback is running and a render view has been set.
 */
package video.pano.liveplayer;

import android.content.Context;

import video.pano.liveplayer.api.Constants;
import video.pano.liveplayer.api.LivePlayerCallback;
import video.pano.liveplayer.api.PanoLivePlayer;
import video.pano.liveplayer.api.PanoVideoView;

public class PanoLivePlayerImpl extends PanoLivePlayer {
    /**
     * Assigned only in the constructor and never replaced, so it stays non-null for the object's
     * whole life.
     */
    private PanoLivePlayer mInnerPlayer;

    public PanoLivePlayerImpl(Context context) {
        mInnerPlayer = new TXPlayer(context);
    }

    @Override
    public void setCallback(LivePlayerCallback callback) {
        // TXPlayer passes itself as the player argument of each callback, so listeners receive the
        // inner instance rather than this wrapper object.
        mInnerPlayer.setCallback(callback);
    }

    @Override
    public Constants.QResult setRenderView(PanoVideoView renderView) {
        return mInnerPlayer.setRenderView(renderView);
    }

    @Override
    public Constants.QResult setRenderRotation(Constants.RenderRotation rotation) {
        return mInnerPlayer.setRenderRotation(rotation);
    }

    @Override
    public Constants.QResult startPlay(String url) {
        return mInnerPlayer.startPlay(url);
    }

    @Override
    public Constants.QResult stopPlay() {
        return mInnerPlayer.stopPlay();
    }

    @Override
    public boolean isPlaying() {
        return mInnerPlayer.isPlaying();
    }

    @Override
    public Constants.QResult pauseAudio() {
        return mInnerPlayer.pauseAudio();
    }

    @Override
    public Constants.QResult resumeAudio() {
        return mInnerPlayer.resumeAudio();
    }

    @Override
    public Constants.QResult pauseVideo() {
        return mInnerPlayer.pauseVideo();
    }

    @Override
    public Constants.QResult resumeVideo() {
        return mInnerPlayer.resumeVideo();
    }

    @Override
    public Constants.QResult setPlayoutVolume(int volume) {
        return mInnerPlayer.setPlayoutVolume(volume);
    }

    @Override
    public Constants.QResult setCacheParams(float minTime, float maxTime) {
        return mInnerPlayer.setCacheParams(minTime, maxTime);
    }

    @Override
    public Constants.QResult enableVolumeEvaluation(int intervalMs) {
        return mInnerPlayer.enableVolumeEvaluation(intervalMs);
    }

    @Override
    public Constants.QResult snapshot() {
        return mInnerPlayer.snapshot();
    }
}
