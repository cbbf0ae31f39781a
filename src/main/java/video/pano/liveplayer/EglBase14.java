/*
 * Does the same work as EglBase10 through the android.opengl EGL14 bindings, whose calls take an
 * offset beside each array. The constructor initialises the default display, chooses one config
 * from the given attributes and creates an OpenGL ES 2 context sharing sharedContext. It throws
 * with eglGetError's code when a step fails. The saved display, config and context back every
 * later call; only the surface comes and goes.
 */
package video.pano.liveplayer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EglBase on the android.opengl EGL14 API.
 */
class EglBase14 implements EglBase {
    private final EGLDisplay mDisplay;
    private final EGLConfig mConfig;
    private final EGLContext mContext;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

    EglBase14(EGLContext sharedContext, int[] configAttributes) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Offsets 0 and 1 put the major and minor version into the two cells of one array.
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config into configs[0]; the matching count lands in count[0] and is
        // not read.
        if (!EGL14.eglChooseConfig(mDisplay, configAttributes, 0, configs, 0, 1, count, 0)) {
            throw new RuntimeException("eglChooseConfig failed: " + EGL14.eglGetError());
        }
        mConfig = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, sharedContext, contextAttributes, 0);
        if (mContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
        }
    }

    @Override
    public void createSurface(Surface surface) {
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (mSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + EGL14.eglGetError());
        }
    }

    @Override
    public boolean hasSurface() {
        return mSurface != EGL14.EGL_NO_SURFACE;
    }

    @Override
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
        }
    }

    @Override
    public void swapBuffers() {
        EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    // Leaves no context current here, so the surface goes now and another thread may take the context.
    @Override
    public void releaseSurface() {
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (hasSurface()) {
            EGL14.eglDestroySurface(mDisplay, mSurface);
            mSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    @Override
    public void release() {
        releaseSurface();
        // The surface is released and no context is left current here before the context is
        // destroyed.
        EGL14.eglDestroyContext(mDisplay, mContext);
    }
}
