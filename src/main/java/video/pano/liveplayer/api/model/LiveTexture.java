/*
 * Pairs a texture id with its context from EGL10 or EGL14.
 */
package video.pano.liveplayer.api.model;

import javax.microedition.khronos.egl.EGLContext;

public class LiveTexture {
    public EGLContext eglContext10;

    public android.opengl.EGLContext eglContext14;

    public int textureId;
}
