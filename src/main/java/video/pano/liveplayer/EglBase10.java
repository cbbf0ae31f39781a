/*
 * Creates one OpenGL ES 2 context on the default display through the EGL10 interface, sharing the
 * context passed in, and keeps at most one window surface for it. The constructor initialises the
 * display, picks the first matching config and creates the context, throwing with the EGL error
 * code at any failing step. The config is kept because createSurface needs it. Callers create a
 * surface, then call makeCurrent and swapBuffers around drawing. releaseSurface may be followed by
 * another createSurface, while release ends everything.
 */
package video.pano.liveplayer;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EglBase on the javax.microedition.khronos EGL10 API, for SDKs that hand over such a context.
 */
class EglBase10 implements EglBase {
    // EGL10 has no name for this attribute; the value is EGL's own.
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final EGL10 mEgl;
    private final EGLDisplay mDisplay;
    private final EGLConfig mConfig;
    private final EGLContext mContext;
    private EGLSurface mSurface = EGL10.EGL_NO_SURFACE;

    EglBase10(EGLContext sharedContext, int[] configAttributes) {
        mEgl = (EGL10) EGLContext.getEGL();
        mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array only receives EGL's major and minor version numbers, which are then dropped.
        if (!mEgl.eglInitialize(mDisplay, new int[2])) {
            throw new RuntimeException("eglInitialize failed: " + mEgl.eglGetError());
        }
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one config; only configs[0] is read afterwards.
        if (!mEgl.eglChooseConfig(mDisplay, configAttributes, configs, 1, new int[1])) {
            throw new RuntimeException("eglChooseConfig failed: " + mEgl.eglGetError());
        }
        mConfig = configs[0];
        int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // Passing sharedContext lets textures made in that context be sampled in this one.
        mContext = mEgl.eglCreateContext(mDisplay, mConfig, sharedContext, contextAttributes);
        if (mContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + mEgl.eglGetError());
        }
    }

    @Override
    public void createSurface(Surface surface) {
        mSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL10.EGL_NONE});
        if (mSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + mEgl.eglGetError());
        }
    }

    @Override
    public boolean hasSurface() {
        return mSurface != EGL10.EGL_NO_SURFACE;
    }

    @Override
    public void makeCurrent() {
        // Binds the one surface for both drawing and reading, on the calling thread.
        if (!mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + mEgl.eglGetError());
        }
    }

    @Override
    public void swapBuffers() {
        mEgl.eglSwapBuffers(mDisplay, mSurface);
    }

    // Leaves no context current here, so the surface goes now and another thread may take the context.
    @Override
    public void releaseSurface() {
        mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (hasSurface()) {
            mEgl.eglDestroySurface(mDisplay, mSurface);
            mSurface = EGL10.EGL_NO_SURFACE;
        }
    }

    @Override
    public void release() {
        releaseSurface();
        // releaseSurface runs first, so this context is not left current on the calling thread
        // when it is destroyed.
        mEgl.eglDestroyContext(mDisplay, mContext);
    }
}
