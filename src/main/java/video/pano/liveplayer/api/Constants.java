/*
 * Holds the public enums of the player API: result codes returned by PanoLivePlayer calls and
 * reported to LivePlayerCallback, view scaling and rotation choices, and play statuses with their
 * change reasons.
 */
package video.pano.liveplayer.api;

public class Constants {

    public enum QResult {
        OK,
        Failed,
        InvalidArgs,
        InvalidState,
        NotSupported,
        Timeout,
        NetworkError,
        VideoBlock
    }

    /**
     * PanoVideoView maps Fit to aspect-fit, CropFill to aspect-fill and FullFill to stretch-fill.
     */
    public enum ScalingType {
        Fit,
        CropFill,
        FullFill
    }

    public enum RenderRotation {
        Rotation_0,
        Rotation_90,
        Rotation_180,
        Rotation_270
    }

    public enum PlayStatus {
        Stopped,
        Playing,
        Loading
    }

    public enum StatusChangeReason {
        Internal,
        BufferingBegin,
        BufferingEnd,
        LocalStarted,
        LocalStopped,
        RemoteStarted,
        RemoteStopped,
        RemoteOffline
    }

    public enum PixelFormat {
        Unknown,
        I420,
        Texture2D
    }

    public enum BufferType {
        Unknown,
        ByteBuffer,
        ByteArray,
        Texture
    }
}
