package video.pano.liveplayer;

import android.graphics.Matrix;

/**
 * A frame held in a texture. Its buffer counts the references.
 */
public class VideoFrame implements RefCounted {

    public interface TextureBuffer extends RefCounted {
        // The one kind the SDK hands over: a 2D texture, drawn with a sampler2D
        enum Type {
            RGB
        }

        int getWidth();

        int getHeight();

        int getTextureId();

        // Maps texture coordinates before sampling
        Matrix getTransformMatrix();
    }

    private final TextureBuffer mBuffer;
    private final int mRotation;

    public VideoFrame(TextureBuffer buffer, int rotation, long timestampNs) {
        mBuffer = buffer;
        mRotation = rotation;
    }

    public TextureBuffer getBuffer() {
        return mBuffer;
    }

    public int getRotation() {
        return mRotation;
    }

    @Override
    public void retain() {
        mBuffer.retain();
    }

    @Override
    public void release() {
        mBuffer.release();
    }
}
