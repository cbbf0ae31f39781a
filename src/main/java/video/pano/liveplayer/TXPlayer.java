/*
 * Adapts the Tencent V2TXLivePlayer to the PanoLivePlayer API. Control calls go straight to the
 * SDK player, and its int return codes are mapped to QResult. setCallback installs an SDK observer
 * that translates errors, status changes, volume and statistics for the caller. Video uses custom
 * rendering: after startPlay the SDK hands over 2D textures, which the observer wraps with a
 * vertical-flip matrix and pushes into the PanoVideoView. It rebuilds the EglBase whenever the
 * SDK's GL context changes. Frames and snapshots reach the caller only after both setRenderView
 * and setCallback have been called.
 */
package video.pano.liveplayer;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;

import javax.microedition.khronos.egl.EGLContext;

import video.pano.liveplayer.api.Constants;
import video.pano.liveplayer.api.LivePlayerCallback;
import video.pano.liveplayer.api.PanoLivePlayer;
import video.pano.liveplayer.api.PanoVideoView;
import video.pano.liveplayer.api.model.PlayerStats;

class TXPlayer extends PanoLivePlayer {

    /**
     * Last SDK GL contexts seen. They are compared by reference to detect a context switch, and at
     * most one of the two is updated per frame.
     */
    private EGLContext mEglContext10;
    private android.opengl.EGLContext mEglContext14;
    /**
     * Built from whichever context last changed, then handed to the render view.
     */
    private EglBase mEglBase;
    private V2TXLivePlayerImpl mPlayer;

    /**
     * Null until setRenderView is called; frames that arrive while it is null are dropped with a
     * log.
     */
    private PanoVideoView mRenderView;

    private Matrix mRenderMatrix;
    /**
     * Kept only for snapshot; the observer's methods use the callback argument they captured, not
     * this field.
     */
    private LivePlayerCallback mCallback;

    TXPlayer(Context context) {
        mPlayer = new V2TXLivePlayerImpl(context);

        // Vertical flip around the texture center
        mRenderMatrix = new Matrix();
        // The pre-operations run in reverse order on each point: shift by -0.5, scale y by -1,
        // shift by +0.5. For example, (0.2, 0.1) becomes (-0.3, -0.4), then (-0.3, 0.4), then
        // (0.2, 0.9), so v maps to 1 - v and u is unchanged.
        mRenderMatrix.preTranslate(0.5f, 0.5f);
        mRenderMatrix.preScale(1f, -1f);
        mRenderMatrix.preTranslate(-0.5f, -0.5f);
    }

    @Override
    public void setCallback(LivePlayerCallback callback) {
        // A null callback is ignored, which leaves any earlier observer and mCallback in place.
        if (callback == null) return;

        mCallback = callback;
        // Each call replaces the SDK observer with a new one bound to this callback.
        mPlayer.setObserver(new V2TXLivePlayerObserver() {
            @Override
            public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                // Codes go through toQResult, so any code not listed there reaches the caller as
                // Failed.
                callback.onError(TXPlayer.this, toQResult(code), msg, extraInfo);
            }

            @Override
            public void onWarning(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                callback.onWarning(TXPlayer.this, toQResult(code), msg, extraInfo);
            }

            @Override
            public void onVideoPlayStatusUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayStatus status, V2TXLiveDef.V2TXLiveStatusChangeReason reason, Bundle extraInfo) {
                // Both the status and the reason are translated with fallbacks, so values not
                // listed become Stopped and Internal.
                callback.onVideoPlayStatusUpdate(TXPlayer.this, toPlayStatus(status), toStatusChangeReason(reason), extraInfo);
            }

            @Override
            public void onAudioPlayStatusUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayStatus status, V2TXLiveDef.V2TXLiveStatusChangeReason reason, Bundle extraInfo) {
                callback.onAudioPlayStatusUpdate(TXPlayer.this, toPlayStatus(status), toStatusChangeReason(reason), extraInfo);
            }

            @Override
            public void onPlayoutVolumeUpdate(V2TXLivePlayer player, int volume) {
                callback.onPlayoutVolumeUpdate(TXPlayer.this, volume);
            }

            @Override
            public void onStatisticsUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayerStatistics statistics) {
                // A fresh PlayerStats is filled on each update by copying seven fields as they
                // are.
                PlayerStats playerStatistics = new PlayerStats();
                playerStatistics.appCpu = statistics.appCpu;
                playerStatistics.systemCpu = statistics.systemCpu;
                playerStatistics.width = statistics.width;
                playerStatistics.height = statistics.height;
                playerStatistics.fps = statistics.fps;
                playerStatistics.videoBitrate = statistics.videoBitrate;
                playerStatistics.audioBitrate = statistics.audioBitrate;
                callback.onStatsUpdate(TXPlayer.this, playerStatistics);
            }

            @Override
            public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame videoFrame) {
                // The checks run in order and each one returns early. A missing frame, texture, GL
                // context or render view is logged; a frame arriving while not playing is dropped
                // silently.
                if (videoFrame == null) {
                    logE("Empty frame!");
                    return;
                }

                // Frames whose textureId equals 0xFFFFFFFF are treated the same as frames with no
                // texture.
                if (videoFrame.texture == null || videoFrame.texture.textureId == 0xFFFFFFFF) {
                    logE("Invalid texture!");
                    return;
                }

                if (videoFrame.texture.eglContext10 == null && videoFrame.texture.eglContext14 == null) {
                    logE("Empty eglContext!");
                    return;
                }

                if (mRenderView == null) {
                    logE("Empty RenderView!");
                    return;
                }
                // This asks the SDK on every frame, so frames arriving after stopPlay, or before
                // playback starts, are discarded.
                if (!isPlaying()) {
                    return;
                }

                // Wraps the SDK's texture id and size as an RGB texture buffer, using
                // mRenderMatrix as its transform.
                VideoFrame.TextureBuffer outputFrame = new TextureBufferImpl(
                        videoFrame.width, videoFrame.height, VideoFrame.TextureBuffer.Type.RGB,
                        videoFrame.texture.textureId, mRenderMatrix, null);
                VideoFrame frame = new VideoFrame(outputFrame, 0, 0);

                // Recreate the EglBase whenever the SDK's shared context changes
                if (videoFrame.texture.eglContext14 != null) {
                    // The 14 context takes priority, so when both are set the 10 context is not
                    // looked at. An identical reference on consecutive frames keeps the current
                    // mEglBase.
                    if (mEglContext14 != videoFrame.texture.eglContext14) {
                        mEglContext14 = videoFrame.texture.eglContext14;
                        mEglBase = EglBase.createEgl14(videoFrame.texture.eglContext14, EglBase.CONFIG_PLAIN);
                        // The view is switched before onFrame below, so the first frame from a new
                        // context is drawn with an EglBase built on that context.
                        mRenderView.changeEglBase(mEglBase);
                    }
                } else if (videoFrame.texture.eglContext10 != null) {
                    if (mEglContext10 != videoFrame.texture.eglContext10) {
                        mEglContext10 = videoFrame.texture.eglContext10;
                        mEglBase = EglBase.createEgl10(videoFrame.texture.eglContext10, EglBase.CONFIG_PLAIN);
                        mRenderView.changeEglBase(mEglBase);
                    }
                }

                mRenderView.onFrame(frame);
            }
        });
    }

    @Override
    public Constants.QResult setRenderView(PanoVideoView renderView) {
        // The view is only stored here and is first used by the next frame; passing null stops
        // frame delivery and makes snapshot return InvalidState.
        mRenderView = renderView;
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setRenderRotation(Constants.RenderRotation rotation) {
        // toV2TXLiveRotation maps any unlisted rotation to 0 degrees.
        return toQResult(mPlayer.setRenderRotation(toV2TXLiveRotation(rotation)));
    }

    @Override
    public Constants.QResult startPlay(String url) {
        Constants.QResult result = toQResult(mPlayer.startPlay(url));
        // Custom rendering is enabled after startPlay, even when startPlay failed. Its own return
        // code is ignored, so the result reflects startPlay alone.
        mPlayer.enableCustomRendering(true, V2TXLiveDef.V2TXLivePixelFormat.V2TXLivePixelFormatTexture2D, V2TXLiveDef.V2TXLiveBufferType.V2TXLiveBufferTypeTexture);
        return result;
    }

    @Override
    public Constants.QResult stopPlay() {
        return toQResult(mPlayer.stopPlay());
    }

    @Override
    public boolean isPlaying() {
        // The SDK reports an int, and only the value 1 counts as playing.
        return mPlayer.isPlaying() == 1;
    }

    @Override
    public Constants.QResult pauseAudio() {
        return toQResult(mPlayer.pauseAudio());
    }

    @Override
    public Constants.QResult resumeAudio() {
        return toQResult(mPlayer.resumeAudio());
    }

    @Override
    public Constants.QResult pauseVideo() {
        return toQResult(mPlayer.pauseVideo());
    }

    @Override
    public Constants.QResult resumeVideo() {
        return toQResult(mPlayer.resumeVideo());
    }

    @Override
    public Constants.QResult setPlayoutVolume(int volume) {
        return toQResult(mPlayer.setPlayoutVolume(volume));
    }

    @Override
    public Constants.QResult setCacheParams(float minTime, float maxTime) {
        return toQResult(mPlayer.setCacheParams(minTime, maxTime));
    }

    @Override
    public Constants.QResult enableVolumeEvaluation(int intervalMs) {
        return toQResult(mPlayer.enableVolumeEvaluation(intervalMs));
    }

    @Override
    public Constants.QResult snapshot() {
        // Requires both active playback and a render view; otherwise the method returns
        // InvalidState and no callback follows. The bitmap arrives later through a frame listener
        // on the view, and it is dropped if no callback was ever set.
        if (isPlaying() && mRenderView != null) {
            mRenderView.addFrameListener(bitmap -> {
                if (mCallback != null) {
                    mCallback.onSnapshotComplete(TXPlayer.this, bitmap);
                }
            }, 1);
            return Constants.QResult.OK;
        }
        return Constants.QResult.InvalidState;
    }

    /**
     * Listed SDK codes map one to one, and every other code becomes Failed. For example, 0 gives
     * OK, 2105 gives VideoBlock, and -5 or 1 gives Failed.
     */
    private Constants.QResult toQResult(int code) {
        switch (code) {
            case 0:
                return Constants.QResult.OK;
            case -2:
                return Constants.QResult.InvalidArgs;
            case -3:
                return Constants.QResult.InvalidState;
            case -4:
                return Constants.QResult.NotSupported;
            case -6:
                return Constants.QResult.Timeout;
            case 1101:
                return Constants.QResult.NetworkError;
            case 2105:
                return Constants.QResult.VideoBlock;
        }
        return Constants.QResult.Failed;
    }

    /**
     * Switching on a null enum throws NullPointerException, so callers must pass a rotation.
     */
    private V2TXLiveDef.V2TXLiveRotation toV2TXLiveRotation(Constants.RenderRotation rotation) {
        switch (rotation) {
            case Rotation_0:
                return V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
            case Rotation_90:
                return V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;
            case Rotation_180:
                return V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;
            case Rotation_270:
                return V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;
            default:
                return V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
        }
    }

    /**
     * Statuses not listed here fall back to Stopped.
     */
    private Constants.PlayStatus toPlayStatus(V2TXLiveDef.V2TXLivePlayStatus status) {
        switch (status) {
            case V2TXLivePlayStatusStopped:
                return Constants.PlayStatus.Stopped;
            case V2TXLivePlayStatusPlaying:
                return Constants.PlayStatus.Playing;
            case V2TXLivePlayStatusLoading:
                return Constants.PlayStatus.Loading;
            default:
                return Constants.PlayStatus.Stopped;
        }
    }

    /**
     * Reasons not listed here fall back to Internal.
     */
    private Constants.StatusChangeReason toStatusChangeReason(V2TXLiveDef.V2TXLiveStatusChangeReason reason) {
        switch (reason) {
            case V2TXLiveStatusChangeReasonInternal:
                return Constants.StatusChangeReason.Internal;
            case V2TXLiveStatusChangeReasonBufferingBegin:
                return Constants.StatusChangeReason.BufferingBegin;
            case V2TXLiveStatusChangeReasonBufferingEnd:
                return Constants.StatusChangeReason.BufferingEnd;
            case V2TXLiveStatusChangeReasonLocalStarted:
                return Constants.StatusChangeReason.LocalStarted;
            case V2TXLiveStatusChangeReasonLocalStopped:
                return Constants.StatusChangeReason.LocalStopped;
            case V2TXLiveStatusChangeReasonRemoteStarted:
                return Constants.StatusChangeReason.RemoteStarted;
            case V2TXLiveStatusChangeReasonRemoteStopped:
                return Constants.StatusChangeReason.RemoteStopped;
            case V2TXLiveStatusChangeReasonRemoteOffline:
                return Constants.StatusChangeReason.RemoteOffline;
            default:
                return Constants.StatusChangeReason.Internal;
        }
    }

    /**
     * All errors are logged under the single tag PanoLivePlayer.
     */
    private void logE(String msg) {
        Log.e("PanoLivePlayer", msg);
    }
}
