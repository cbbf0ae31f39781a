package video.pano.liveplayer;

import android.opengl.EGL14;
import android.view.Surface;

/**
 * An OpenGL ES 2 context that shares the SDK's context, so the SDK's textures can be drawn in it,
 * with at most one window surface. One implementation for each EGL API.
 */
public interface EglBase {

    int[] CONFIG_PLAIN = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
    };

    static EglBase createEgl14(android.opengl.EGLContext sharedContext, int[] configAttributes) {
        return new EglBase14(sharedContext, configAttributes);
    }

    static EglBase createEgl10(javax.microedition.khronos.egl.EGLContext sharedContext, int[] configAttributes) {
        return new EglBase10(sharedContext, configAttributes);
    }

    void createSurface(Surface surface);

    boolean hasSurface();

    void makeCurrent();

    void swapBuffers();

    void releaseSurface();

    /**
     * Releases the surface and the context; the object is unusable after this.
     */
    void release();
}
