package video.pano.liveplayer.api;

import java.nio.ByteBuffer;

import video.pano.liveplayer.api.model.LiveTexture;

/**
 * 用于描述一个视频帧
 */
public class LiveVideoFrame {
    /**
     * 帧的宽度，单位为像素
     */
    public int width;
    /**
     * 帧的高度，单位为像素
     */
    public int height;
    /**
     * 帧的旋转角度，默认值为 0
     */
    public int rotation;
    /**
     * 表明视频帧的数据格式
     */
    public Constants.PixelFormat pixelFormat;
    /**
     * 帧的 buffer，ByteBuffer
     */
    public ByteBuffer buffer;
    /**
     * 帧的 buffer，Array Buffer
     */
    public byte[] data;
    /**
     * buffer 的类型
     */
    public Constants.BufferType bufferType;
    /**
     * 帧的 Texture
     */
    public LiveTexture texture;
}
