/*
 * Public fields carrying the values passed to LivePlayerCallback.onStatsUpdate.
 */
package video.pano.liveplayer.api.model;

public class PlayerStats {

    public int videoBitrate;
    public int audioBitrate;
    public int fps;
    public int width;
    public int height;
    public int systemCpu;
    public int appCpu;
}
