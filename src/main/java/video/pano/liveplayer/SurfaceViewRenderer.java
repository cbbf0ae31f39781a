/*
 * Draws textures from a video source into this SurfaceView on a private render thread, scaled and
 * optionally mirrored, and can read a frame back as a Bitmap. Frames come in through onFrame, are
 * retained and posted to the render thread. There renderFrame snapshots the shared state under
 * mLock, creates the window surface on demand, then clears, places, draws and swaps. The handler,
 * EglBase, surface flag and size, and pending listeners are shared under mLock, while the program
 * and last frame size belong to the render thread. init must run before frames are drawn, and
 * release stops the thread again.
 */
package video.pano.liveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Draws texture frames into its surface. Frames arrive on the SDK's GL thread, whose own context
 * must stay current there, so all EGL and GL work runs on this view's render thread.
 */
public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoSink {

    /**
     * Receives a copy of one drawn frame, called on the render thread.
     */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    // Texture coordinates come from the unscaled position, so a negative scale mirrors the image.
    // uTexMatrix holds android.graphics.Matrix's rows as its columns, so it multiplies from the right.
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "uniform vec2 uScale;\n"
            + "uniform mat3 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(aPosition * uScale, 0.0, 1.0);\n"
            + "    vec3 texCoord = vec3((aPosition + 1.0) * 0.5, 1.0) * uTexMatrix;\n"
            + "    vTexCoord = texCoord.xy / texCoord.z;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * Eight floats of four bytes each, in a direct buffer in native order, as
     * glVertexAttribPointer reads it from native memory.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    static {
        // Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right, giving
        // two triangles over all of clip space. The shader maps (-1,-1) to texture (0,0) and (1,1)
        // to (1,1).
        QUAD.put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
    }

    protected RendererCommon.RendererEvents rendererEvents;

    private final Object mLock = new Object();
    // Guarded by mLock
    private Handler mRenderHandler;
    /**
     * Set by changeEglBase; while it is null, renderFrame draws nothing.
     */
    private EglBase mEglBase;
    /**
     * True between surfaceCreated and surfaceDestroyed; frames rendered while it is false are
     * skipped.
     */
    private boolean mHasSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Pending listeners with their read-back scale, in the order added. Adding the same listener
     * twice keeps one entry with the later scale.
     */
    private final Map<FrameListener, Float> mFrameListeners = new LinkedHashMap<>();

    /**
     * Volatile so that a value set on another thread is seen by the next frame the render thread
     * draws.
     */
    private volatile RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private volatile boolean mMirror;

    // Render thread only; the program belongs to the context it was made in.
    private EglBase mProgramEglBase;
    private int mProgram;
    /**
     * Reset by init, so the first frame after a new render thread fires onFirstFrameRendered
     * again.
     */
    private boolean mFirstFrameRendered;
    /**
     * The last reported size and rotation; init does not reset them, so an unchanged size after a
     * restart brings no new resolution event.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    private int mFrameRotation;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void init(RendererCommon.RendererEvents rendererEvents) {
        synchronized (mLock) {
            this.rendererEvents = rendererEvents;
            // A second init only replaces the events listener and keeps the running thread.
            if (mRenderHandler != null) return;
            mFirstFrameRendered = false;
            HandlerThread thread = new HandlerThread("PanoVideoView");
            thread.start();
            mRenderHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * Ends the render thread after the frames already posted. The EglBase is kept: the SDK hands a
     * new one over only when its context changes, so frames after the next init still need it.
     */
    public void release() {
        Handler handler;
        synchronized (mLock) {
            handler = mRenderHandler;
            mRenderHandler = null;
        }
        if (handler == null) return;
        // Queued behind the frames already posted, so it runs after them and before the looper
        // stops.
        handler.post(this::releaseEglSurface);
        // quitSafely lets every message already queued run before the looper ends.
        handler.getLooper().quitSafely();
        try {
            // Waits for the render thread to finish. On interrupt the flag is restored and the
            // method returns without waiting further.
            handler.getLooper().getThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void changeEglBase(EglBase eglBase) {
        EglBase old;
        synchronized (mLock) {
            old = mEglBase;
            mEglBase = eglBase;
        }
        // The old context is released on the render thread, where it may be current, and this call
        // waits for that. Passing the same object again keeps it unreleased.
        if (old != null && old != eglBase) {
            runOnRenderThread(old::release);
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        mScalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    /**
     * The next drawn frame is also read back, at scale times its size, and handed over once.
     */
    public void addFrameListener(FrameListener listener, float scale) {
        synchronized (mLock) {
            mFrameListeners.put(listener, scale);
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // The extra reference keeps the texture alive until the posted render has run. It is
        // dropped in the finally block or, when nothing was posted, just below.
        frame.retain();
        synchronized (mLock) {
            // Posting under mLock means release cannot clear the handler between the null check
            // and the post.
            if (mRenderHandler != null && mRenderHandler.post(() -> {
                try {
                    renderFrame(frame);
                } finally {
                    frame.release();
                }
            })) {
                return;
            }
        }
        // Reached when there is no render thread or its looper has already quit, so post returned
        // false.
        frame.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            mHasSurface = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (mLock) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mLock) {
            mHasSurface = false;
        }
        // Waits until the EGL surface is gone, since the Surface must not be used after this
        // callback returns.
        runOnRenderThread(this::releaseEglSurface);
    }

    /**
     * Where a frame goes in the surface, as glViewport's x, y, width and height. Fill and fit keep
     * the frame's aspect; fill's overflow falls outside the surface and is cut.
     */
    static int[] placement(RendererCommon.ScalingType scalingType, int frameWidth, int frameHeight,
                           int surfaceWidth, int surfaceHeight) {
        // The frame is stretched over the whole surface, so its aspect is not kept.
        if (scalingType == RendererCommon.ScalingType.SCALE_FILL) {
            return new int[]{0, 0, surfaceWidth, surfaceHeight};
        }
        float widthScale = surfaceWidth / (float) frameWidth;
        float heightScale = surfaceHeight / (float) frameHeight;
        // Example: a 640x480 frame in a 1280x720 surface gives scales 2 and 1.5. Fit takes 1.5 for
        // 960x720, and fill takes 2 for 1280x960.
        float scale = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL
                ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        int width = Math.round(frameWidth * scale);
        int height = Math.round(frameHeight * scale);
        // Centring: fit gives x = (1280 - 960) / 2 = 160, and fill gives y = (720 - 960) / 2 =
        // -120, so fill's placement can start below zero.
        return new int[]{(surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height};
    }

    private void renderFrame(VideoFrame frame) {
        EglBase eglBase;
        int surfaceWidth;
        int surfaceHeight;
        Map<FrameListener, Float> listeners;
        synchronized (mLock) {
            eglBase = mEglBase;
            // Without an EglBase or a surface the frame is skipped, and the listeners stay pending
            // for a later frame.
            if (eglBase == null || !mHasSurface) return;
            surfaceWidth = mSurfaceWidth;
            surfaceHeight = mSurfaceHeight;
            // Listeners are copied and cleared together, so each is called for one frame only.
            listeners = new LinkedHashMap<>(mFrameListeners);
            mFrameListeners.clear();
        }
        // The window surface is made on the first frame after the view's surface appears or after
        // releaseEglSurface dropped it.
        if (!eglBase.hasSurface()) {
            eglBase.createSurface(getHolder().getSurface());
        }
        eglBase.makeCurrent();
        // A new EglBase brings a new context, where the old program does not exist, so the program
        // is built again.
        if (mProgramEglBase != eglBase) {
            mProgram = createProgram();
            mProgramEglBase = eglBase;
        }

        VideoFrame.TextureBuffer buffer = frame.getBuffer();
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Sizes come from the snapshot; before surfaceChanged has run they are 0 and the viewport
        // is empty.
        int[] viewport = placement(mScalingType, buffer.getWidth(), buffer.getHeight(), surfaceWidth, surfaceHeight);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // -1 on x mirrors the image from left to right.
        drawTexture(buffer, mMirror ? -1 : 1, 1);
        // Each listener gets its own render into a separate framebuffer, at its own scale, before
        // the swap.
        for (Map.Entry<FrameListener, Float> listener : listeners.entrySet()) {
            listener.getKey().onFrame(readFrame(buffer, listener.getValue()));
        }
        eglBase.swapBuffers();

        // Read once, so both events go to the same listener even if init replaces it meanwhile.
        RendererCommon.RendererEvents events = rendererEvents;
        if (!mFirstFrameRendered) {
            mFirstFrameRendered = true;
            if (events != null) events.onFirstFrameRendered();
        }
        // Any change of width, height or rotation is reported once, after the frame that brought
        // it has been shown.
        if (buffer.getWidth() != mFrameWidth || buffer.getHeight() != mFrameHeight
                || frame.getRotation() != mFrameRotation) {
            mFrameWidth = buffer.getWidth();
            mFrameHeight = buffer.getHeight();
            mFrameRotation = frame.getRotation();
            if (events != null) events.onFrameResolutionChanged(mFrameWidth, mFrameHeight, mFrameRotation);
        }
    }

    private void drawTexture(VideoFrame.TextureBuffer buffer, float scaleX, float scaleY) {
        float[] texMatrix = new float[9];
        buffer.getTransformMatrix().getValues(texMatrix);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buffer.getTextureId());
        // Locations are looked up on each draw instead of being stored with the program.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uScale"), scaleX, scaleY);
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
    }

    private Bitmap readFrame(VideoFrame.TextureBuffer buffer, float scale) {
        // Truncates toward zero: a 320x240 frame at scale 0.5 gives 160x120.
        int width = (int) (buffer.getWidth() * scale);
        int height = (int) (buffer.getHeight() * scale);
        int[] texture = new int[1];
        int[] framebuffer = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Allocates an empty RGBA texture of the read-back size as the framebuffer's colour
        // target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        GLES20.glViewport(0, 0, width, height);
        // Drawn upside down: glReadPixels starts at the bottom row, a Bitmap at the top.
        drawTexture(buffer, 1, -1);
        // Four bytes per RGBA pixel, so 160x120 needs 76,800 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Rebinds the default framebuffer so the swap that follows shows the on-screen draw; the
        // temporary texture and framebuffer are freed on each call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        GLES20.glDeleteTextures(1, texture, 0);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes go in unchanged; ARGB_8888 stores each pixel in memory as R, G, B, A, which
        // matches what glReadPixels wrote.
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    // A shader that fails to compile fails the link too, and the program's log tells why.
    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("glLinkProgram failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void releaseEglSurface() {
        EglBase eglBase;
        synchronized (mLock) {
            eglBase = mEglBase;
        }
        // Only the window surface is dropped; the context stays for the next createSurface.
        if (eglBase != null) eglBase.releaseSurface();
    }

    /**
     * Runs the task on the render thread and waits for it, or runs it here when there is none.
     */
    private void runOnRenderThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        boolean posted;
        synchronized (mLock) {
            // The latch counts down in finally, so a task that throws still frees the waiting
            // caller.
            posted = mRenderHandler != null && mRenderHandler.post(() -> {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            });
        }
        if (!posted) {
            // With no render thread, the task runs on the caller's thread.
            task.run();
            return;
        }
        try {
            // Blocks until the task has run. On interrupt the flag is set again and the call
            // returns early.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
