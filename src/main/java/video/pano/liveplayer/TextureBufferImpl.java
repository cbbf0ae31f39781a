/*
 * Wraps a texture id with its size and transform matrix and counts references to it atomically, so
 * any thread may retain or release it.
 */
package video.pano.liveplayer;

import android.graphics.Matrix;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A texture owned elsewhere. The release callback, if any, runs when the last reference goes.
 */
public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int mWidth;
    private final int mHeight;
    private final int mId;
    private final Matrix mTransformMatrix;
    private final Runnable mReleaseCallback;
    /**
     * Starts at 1 for the creator. Example: created at 1, a renderer retains it to 2, the creator
     * releases to 1, and the render thread releases to 0, which runs the callback on that thread.
     */
    private final AtomicInteger mRefCount = new AtomicInteger(1);

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
                             Runnable releaseCallback) {
        mWidth = width;
        mHeight = height;
        mId = id;
        mTransformMatrix = transformMatrix;
        mReleaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getTextureId() {
        return mId;
    }

    @Override
    public Matrix getTransformMatrix() {
        return mTransformMatrix;
    }

    @Override
    public void retain() {
        mRefCount.incrementAndGet();
    }

    @Override
    public void release() {
        // Only the step that reaches exactly 0 runs the callback, so further releases below zero
        // do not run it again.
        if (mRefCount.decrementAndGet() == 0 && mReleaseCallback != null) {
            mReleaseCallback.run();
        }
    }
}
