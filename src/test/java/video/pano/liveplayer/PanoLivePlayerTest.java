/*
 * Checks PanoLivePlayer against the SDK player it wraps, under Robolectric, by reaching its
 * private fields with reflection. The helpers walk from the public player to the inner player,
 * then to the SDK object and the observer registered on it. Tests call that observer's methods as
 * the SDK would and compare what the callback records, in order, against expected strings. Other
 * tests check starting and stopping, the rotation passed on to the SDK, and the OK answers of
 * control calls.
 */
package video.pano.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import video.pano.liveplayer.api.Constants;
import video.pano.liveplayer.api.LivePlayerCallback;
import video.pano.liveplayer.api.PanoLivePlayer;
import video.pano.liveplayer.api.model.PlayerStats;

@RunWith(RobolectricTestRunner.class)
public class PanoLivePlayerTest {
    static final String URL = "rtmp://localhost/live";
    private final PanoLivePlayer mPlayer = PanoLivePlayer.create(RuntimeEnvironment.getApplication());
    /**
     * Each callback appends one line here, so an assertion on the list checks both the events and
     * their order.
     */
    private final List<String> mEvents = new ArrayList<>();

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found and the call throws.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The SDK stand-in behind a player made by PanoLivePlayer.create. */
    static V2TXLivePlayer sdk(PanoLivePlayer player) throws Exception {
        // Two hops: the player's mInnerPlayer, then that object's mPlayer.
        return (V2TXLivePlayer) field(field(player, "mInnerPlayer"), "mPlayer");
    }

    /** Where the engine would send its events. */
    static V2TXLivePlayerObserver observer(PanoLivePlayer player) throws Exception {
        // The observer the player registered with the SDK object; calling it acts like an event
        // from the SDK.
        return (V2TXLivePlayerObserver) field(sdk(player), "mObserver");
    }

    private LivePlayerCallback recorder() {
        return new LivePlayerCallback() {
            @Override
            public void onError(PanoLivePlayer player, Constants.QResult errorCode, String message, Bundle statsInfo) {
                // Error lines keep the message so the test can tell which call produced each one.
                mEvents.add("error " + errorCode + " " + message);
            }

            @Override
            public void onWarning(PanoLivePlayer player, Constants.QResult warnCode, String message, Bundle statsInfo) {
                mEvents.add("warning " + warnCode);
            }

            @Override
            public void onVideoPlayStatusUpdate(PanoLivePlayer player, Constants.PlayStatus status, Constants.StatusChangeReason reason, Bundle extraInfo) {
                mEvents.add("video " + status + " " + reason);
            }

            @Override
            public void onAudioPlayStatusUpdate(PanoLivePlayer player, Constants.PlayStatus status, Constants.StatusChangeReason reason, Bundle extraInfo) {
                mEvents.add("audio " + status + " " + reason);
            }

            @Override
            public void onStatsUpdate(PanoLivePlayer player, PlayerStats stats) {
                mEvents.add("stats " + stats.appCpu + " " + stats.systemCpu + " " + stats.width + " "
                        + stats.height + " " + stats.fps + " " + stats.videoBitrate + " " + stats.audioBitrate);
            }
        };
    }

    @Test
    public void startsAndStops() {
        // startPlay with a URL answers OK and isPlaying follows it. An empty URL answers
        // InvalidArgs and leaves the player stopped.
        assertEquals(Constants.QResult.OK, mPlayer.startPlay(URL));
        assertTrue(mPlayer.isPlaying());
        assertEquals(Constants.QResult.OK, mPlayer.stopPlay());
        assertFalse(mPlayer.isPlaying());
        assertEquals(Constants.QResult.InvalidArgs, mPlayer.startPlay(""));
        assertFalse(mPlayer.isPlaying());
    }

    @Test
    public void sdkEventsReachTheCallbackTranslated() throws Exception {
        mPlayer.setCallback(recorder());
        V2TXLivePlayer sdk = sdk(mPlayer);
        V2TXLivePlayerObserver observer = observer(mPlayer);
        V2TXLiveDef.V2TXLivePlayerStatistics statistics = new V2TXLiveDef.V2TXLivePlayerStatistics();
        statistics.appCpu = 1;
        statistics.systemCpu = 2;
        statistics.width = 3;
        statistics.height = 4;
        statistics.fps = 5;
        statistics.videoBitrate = 6;
        statistics.audioBitrate = 7;

        // Code 1101 must come out as NetworkError, and code 42 as Failed.
        observer.onError(sdk, 1101, "offline", null);
        observer.onError(sdk, 42, "odd", null);
        observer.onWarning(sdk, 2105, "stall", null);
        observer.onVideoPlayStatusUpdate(sdk, V2TXLiveDef.V2TXLivePlayStatus.V2TXLivePlayStatusLoading,
                V2TXLiveDef.V2TXLiveStatusChangeReason.V2TXLiveStatusChangeReasonBufferingBegin, null);
        observer.onAudioPlayStatusUpdate(sdk, V2TXLiveDef.V2TXLivePlayStatus.V2TXLivePlayStatusPlaying,
                V2TXLiveDef.V2TXLiveStatusChangeReason.V2TXLiveStatusChangeReasonRemoteStarted, null);
        // Distinct values 1 to 7 show that each statistic lands in its own field of PlayerStats,
        // in the order the recorder prints them.
        observer.onStatisticsUpdate(sdk, statistics);

        assertEquals(List.of("error NetworkError offline", "error Failed odd", "warning VideoBlock",
                "video Loading BufferingBegin", "audio Playing RemoteStarted",
                "stats 1 2 3 4 5 6 7"), mEvents);
    }

    @Test
    public void nullCallbackKeepsTheOneBefore() throws Exception {
        mPlayer.setCallback(recorder());
        // setCallback(null) must leave the recorder in place: the warning with code -3 still
        // arrives, as InvalidState.
        mPlayer.setCallback(null);
        observer(mPlayer).onWarning(sdk(mPlayer), -3, "state", null);
        assertEquals(List.of("warning InvalidState"), mEvents);
    }

    @Test
    public void renderRotationReachesTheSdk() throws Exception {
        for (Constants.RenderRotation rotation : Constants.RenderRotation.values()) {
            assertEquals(Constants.QResult.OK, mPlayer.setRenderRotation(rotation));
            // Each rotation must reach the SDK as the V2TXLiveRotation with the same ordinal, so
            // the two enums must list their values in the same order.
            assertEquals(V2TXLiveDef.V2TXLiveRotation.values()[rotation.ordinal()], field(sdk(mPlayer), "mRotation"));
        }
    }

    @Test
    public void controlCallsAnswerOk() {
        mPlayer.startPlay(URL);
        // All seven calls run after startPlay, so they are checked only in the playing state.
        for (Constants.QResult result : new Constants.QResult[]{mPlayer.pauseAudio(), mPlayer.resumeAudio(),
                mPlayer.pauseVideo(), mPlayer.resumeVideo(), mPlayer.setPlayoutVolume(50),
                mPlayer.setCacheParams(1f, 5f), mPlayer.enableVolumeEvaluation(300)}) {
            assertEquals(Constants.QResult.OK, result);
        }
    }
}
