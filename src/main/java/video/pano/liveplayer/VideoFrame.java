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

        Type getType();

        int getTextureId();

        // Maps texture coordinates before sampling
        Matrix getTransformMatrix();
    }

    private final TextureBuffer mBuffer;
    private final int mRotation;
    private final long mTimestampNs;

    public VideoFrame(TextureBuffer buffer, int rotation, long timestampNs) {
        mBuffer = buffer;
        mRotation = rotation;
        mTimestampNs = timestampNs;
    }

    public TextureBuffer getBuffer() {
        return mBuffer;
    }

    public int getRotation() {
        return mRotation;
    }

    public long getTimestampNs() {
        return mTimestampNs;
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
