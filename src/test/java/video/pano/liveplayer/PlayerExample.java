/*
 * Drives the player API under Robolectric the way an app would: it builds an activity, puts a
 * video view into it, registers a callback that prints errors, play-status changes and snapshots,
 * then calls each control once in order and prints each returned value. Nothing is asserted, so
 * the test passes unless a call throws. The render view is attached before playback, and stop
 * comes last.
 */
package video.pano.liveplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import video.pano.liveplayer.api.Constants;
import video.pano.liveplayer.api.LivePlayerCallback;
import video.pano.liveplayer.api.PanoLivePlayer;
import video.pano.liveplayer.api.PanoVideoView;

/**
 * What an app does with the library: mvn -B test -Dtest=PlayerExample -Durl=<stream url>
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    @Test
    public void play() {
        // Without -Durl the address is empty, yet every call below still runs, showing how the
        // player answers an empty address.
        String url = System.getProperty("url", "");
        // setup() takes the activity through create, start and resume, so the view is attached to
        // a resumed activity before the player gets it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoVideoView view = new PanoVideoView(activity);
        activity.setContentView(view);

        PanoLivePlayer player = PanoLivePlayer.create(activity);
        player.setCallback(new LivePlayerCallback() {
            @Override
            public void onError(PanoLivePlayer player, Constants.QResult errorCode, String message, Bundle statsInfo) {
                System.out.println("onError " + errorCode + " " + message);
            }

            @Override
            public void onVideoPlayStatusUpdate(PanoLivePlayer player, Constants.PlayStatus status, Constants.StatusChangeReason reason, Bundle extraInfo) {
                System.out.println("onVideoPlayStatusUpdate " + status + " " + reason);
            }

            @Override
            public void onSnapshotComplete(PanoLivePlayer player, Bitmap bitmap) {
                System.out.println("onSnapshotComplete " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        System.out.println("setRenderView " + player.setRenderView(view));
        // String concatenation runs left to right, so isPlaying is read immediately after
        // startPlay returns, before any later status callback.
        System.out.println("startPlay " + url + " " + player.startPlay(url) + ", isPlaying " + player.isPlaying());
        System.out.println("pauseAudio " + player.pauseAudio());
        System.out.println("resumeAudio " + player.resumeAudio());
        System.out.println("pauseVideo " + player.pauseVideo());
        System.out.println("resumeVideo " + player.resumeVideo());
        System.out.println("setPlayoutVolume " + player.setPlayoutVolume(80));
        System.out.println("snapshot " + player.snapshot());
        System.out.println("stopPlay " + player.stopPlay() + ", isPlaying " + player.isPlaying());
    }
}
