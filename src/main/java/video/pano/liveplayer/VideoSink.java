package video.pano.liveplayer;

/**
 * Receiver of video frames.
 */
interface VideoSink {
  /**
   * Implementations should call frame.retain() if they need to hold a reference to the frame after
   * this function returns. Each call to retain() should be followed by a call to release() when
   * the reference is no longer needed.
   */
  void onFrame(VideoFrame frame);

  // Implementations that can mirror the incoming video frame should override this.
  default void setDeviceMirror(boolean mirror) {}
}
