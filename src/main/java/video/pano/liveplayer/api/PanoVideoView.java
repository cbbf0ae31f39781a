/*
 * Wraps SurfaceViewRenderer as the player's render view, mapping the API scaling type onto the
 * renderer's and keeping scaling and mirror values for the getters. The view initialises on window
 * attach and releases on detach, and mHasInit stops the base renderer from being initialised
 * twice; a fresh init reapplies mScaleType.
 */
package video.pano.liveplayer.api;

import android.content.Context;
import android.util.AttributeSet;

import video.pano.liveplayer.RendererCommon;
import video.pano.liveplayer.SurfaceViewRenderer;

public class PanoVideoView extends SurfaceViewRenderer {

    private Constants.ScalingType mScaleType = Constants.ScalingType.Fit;
    private boolean mMirror = false;
    /**
     * Set by the first init and cleared by release, so a view that detaches and reattaches
     * initialises again.
     */
    private boolean mHasInit = false;

    public PanoVideoView(Context context) {
        this(context, null);
    }

    public PanoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(RendererCommon.RendererEvents rendererEvents) {
        if (!mHasInit) {
            // An UnsatisfiedLinkError from the base init is caught, and the view still applies
            // scaling and marks itself initialised.
            try {
                super.init(rendererEvents);
            } catch (UnsatisfiedLinkError error) {

            }
            setScalingType(mScaleType);
            mHasInit = true;
        } else {
            // When already initialised, only the event listener is swapped and the renderer is not
            // set up again.
            if (rendererEvents != this.rendererEvents) {
                this.rendererEvents = rendererEvents;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reuses the listener held from an earlier init.
        init(rendererEvents);
    }

    @Override
    public void release() {
        super.release();
        mHasInit = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void setScalingType(Constants.ScalingType scalingType) {
        mScaleType = scalingType;
        RendererCommon.ScalingType renderScalingType;
        switch (scalingType) {
            case CropFill:
                renderScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case FullFill:
                renderScalingType = RendererCommon.ScalingType.SCALE_FILL;
                break;
            default:
                renderScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                break;
        }
        super.setScalingType(renderScalingType);
    }

    @Override
    public void setMirror(boolean mirror) {
        mMirror = mirror;
        super.setMirror(mirror);
    }

    public Constants.ScalingType getScalingType() {
        return mScaleType;
    }

    public boolean getMirror() {
        return mMirror;
    }
}
