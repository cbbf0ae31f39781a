/*
 * Callback base class whose methods all have empty bodies, so a client overrides only the events
 * it wants; each method receives the PanoLivePlayer that raised it.
 */
package video.pano.liveplayer.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import video.pano.liveplayer.api.model.PlayerStats;

public abstract class LivePlayerCallback {

    public void onError(PanoLivePlayer player, Constants.QResult errorCode, String message, Bundle statsInfo) {
    }

    public void onWarning(PanoLivePlayer player, Constants.QResult warnCode, String message, Bundle statsInfo) {
    }

    /**
     * Video and audio status are reported separately, each pairing a PlayStatus with the
     * StatusChangeReason behind the change.
     */
    public void onVideoPlayStatusUpdate(PanoLivePlayer player, Constants.PlayStatus status, Constants.StatusChangeReason reason, Bundle extraInfo) {
    }

    public void onAudioPlayStatusUpdate(PanoLivePlayer player, Constants.PlayStatus status, Constants.StatusChangeReason reason, Bundle extraInfo) {
    }

    public void onPlayoutVolumeUpdate(PanoLivePlayer player, int volume) {
    }

    public void onStatsUpdate(PanoLivePlayer player, PlayerStats stats) {
    }

    public void onSnapshotComplete(PanoLivePlayer player, Bitmap bitmap) {
    }
}
