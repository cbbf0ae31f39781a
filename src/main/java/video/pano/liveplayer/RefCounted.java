package video.pano.liveplayer;

/**
 * Interface for ref counted objects. The ref count may be incremented with retain() and
 * decremented with release().
 */
public interface RefCounted {
  void retain();

  /**
   * Each release() should balance one earlier retain().
   */
  void release();
}
