// Stand-in for the streaming SDK's definitions, which no registry serves: only what TXPlayer uses.
package com.tencent.live2;

public class V2TXLiveDef {

    public enum V2TXLivePlayStatus {
        V2TXLivePlayStatusStopped,
        V2TXLivePlayStatusPlaying,
        V2TXLivePlayStatusLoading
    }

    public enum V2TXLiveStatusChangeReason {
        V2TXLiveStatusChangeReasonInternal,
        V2TXLiveStatusChangeReasonBufferingBegin,
        V2TXLiveStatusChangeReasonBufferingEnd,
        V2TXLiveStatusChangeReasonLocalStarted,
        V2TXLiveStatusChangeReasonLocalStopped,
        V2TXLiveStatusChangeReasonRemoteStarted,
        V2TXLiveStatusChangeReasonRemoteStopped,
        V2TXLiveStatusChangeReasonRemoteOffline
    }

    public enum V2TXLiveRotation {
        V2TXLiveRotation0,
        V2TXLiveRotation90,
        V2TXLiveRotation180,
        V2TXLiveRotation270
    }

    /**
     * Only the texture format and buffer type are declared here, whereas the SDK also defines I420
     * and byte-buffer kinds.
     */
    public enum V2TXLivePixelFormat {
        V2TXLivePixelFormatTexture2D
    }

    public enum V2TXLiveBufferType {
        V2TXLiveBufferTypeTexture
    }

    public static class V2TXLivePlayerStatistics {
        public int appCpu;
        public int systemCpu;
        public int width;
        public int height;
        public int fps;
        public int videoBitrate;
        public int audioBitrate;
    }

    public static class V2TXLiveVideoFrame {
        public int width;
        public int height;
        public V2TXLiveTexture texture;
    }

    public static class V2TXLiveTexture {
        public int textureId;
        public javax.microedition.khronos.egl.EGLContext eglContext10;
        public android.opengl.EGLContext eglContext14;
    }
}
