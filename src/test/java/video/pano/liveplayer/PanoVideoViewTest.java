/*
 * Drives PanoVideoView through a PanoLivePlayer under Robolectric, feeding frames to the player's
 * SDK observer as the SDK would. Renderer events and snapshot bitmaps all go into one blocking
 * queue, polled by nextEvent with a five-second limit. An event that never comes therefore fails
 * its assertion as null instead of hanging. setUp builds an activity, initialises and attaches the
 * view, calls the surface callbacks by hand for a 640x360 surface, then links the player to the
 * view. The last test checks the placement arithmetic alone.
 */
package video.pano.liveplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.view.ViewGroup;

import com.tencent.live2.V2TXLiveDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import video.pano.liveplayer.api.Constants;
import video.pano.liveplayer.api.LivePlayerCallback;
import video.pano.liveplayer.api.PanoLivePlayer;
import video.pano.liveplayer.api.PanoVideoView;

@RunWith(RobolectricTestRunner.class)
public class PanoVideoViewTest {
    /**
     * Filled from the render thread and read on the test thread, hence a thread-safe queue.
     */
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private Activity mActivity;
    private PanoVideoView mView;
    private PanoLivePlayer mPlayer;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new PanoVideoView(mActivity);
        mView.init(new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                mEvents.add("first");
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                mEvents.add(videoWidth + "x" + videoHeight);
            }
        });
        mActivity.setContentView(mView);
        // What the window system does once the view's surface exists
        mView.surfaceCreated(mView.getHolder());
        // Gives the renderer a 640x360 surface size to place frames in.
        mView.surfaceChanged(mView.getHolder(), 0, 640, 360);
        mPlayer = PanoLivePlayer.create(mActivity);
        mPlayer.setCallback(new LivePlayerCallback() {
            @Override
            public void onSnapshotComplete(PanoLivePlayer player, Bitmap bitmap) {
                mEvents.add(bitmap);
            }
        });
        mPlayer.setRenderView(mView);
    }

    private static V2TXLiveDef.V2TXLiveVideoFrame frame(int width, int height, int textureId,
                                                         android.opengl.EGLContext context) {
        V2TXLiveDef.V2TXLiveVideoFrame frame = new V2TXLiveDef.V2TXLiveVideoFrame();
        frame.width = width;
        frame.height = height;
        frame.texture = new V2TXLiveDef.V2TXLiveTexture();
        frame.texture.textureId = textureId;
        // Frames carry an EGL14 context; handing over a different context object is how the tests
        // make the player switch EglBase.
        frame.texture.eglContext14 = context;
        return frame;
    }

    private static android.opengl.EGLContext sdkContext() {
        // A new ES 2 context on the default display, with no config and no share context; each
        // call returns a different context.
        return EGL14.eglCreateContext(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY), null,
                EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    }

    private void deliver(PanoLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame frame) throws Exception {
        // Calls the observer directly on the test thread, so onFrame runs here while drawing
        // happens on the view's render thread.
        PanoLivePlayerTest.observer(player).onRenderVideoFrame(PanoLivePlayerTest.sdk(player), frame);
    }

    private Object nextEvent() throws InterruptedException {
        return mEvents.poll(5, TimeUnit.SECONDS);
    }

    private Object eglBase(PanoLivePlayer player) throws Exception {
        // The EglBase the inner player holds, read by reflection so tests can compare identities.
        return PanoLivePlayerTest.field(PanoLivePlayerTest.field(player, "mInnerPlayer"), "mEglBase");
    }

    @Test
    public void framesAreDrawnWithTheSdkContextAndAgainAfterReattaching() throws Exception {
        android.opengl.EGLContext context = sdkContext();
        mPlayer.startPlay(PanoLivePlayerTest.URL);
        deliver(mPlayer, frame(320, 240, 5, context));
        // The first drawn frame yields 'first' and then its size, in that order.
        assertEquals("first", nextEvent());
        assertEquals("320x240", nextEvent());
        Object eglBase = eglBase(mPlayer);

        deliver(mPlayer, frame(320, 240, 5, context));
        // The same context keeps the same EglBase object.
        assertSame(eglBase, eglBase(mPlayer));
        context = sdkContext();
        deliver(mPlayer, frame(640, 480, 6, context));
        // A new context brings a new EglBase. The changed size brings 640x480 without a second
        // 'first'.
        assertNotSame(eglBase, eglBase(mPlayer));
        assertEquals("640x480", nextEvent());

        // The view keeps its EglBase through a detach, as the SDK hands none over again.
        ((ViewGroup) mView.getParent()).removeView(mView);
        mActivity.setContentView(mView);
        // After reattaching, the same 640x480 frame brings 'first' again.
        deliver(mPlayer, frame(640, 480, 6, context));
        assertEquals("first", nextEvent());
    }

    @Test
    public void droppedFramesNeverReachTheView() throws Exception {
        android.opengl.EGLContext context = sdkContext();
        // Delivered before startPlay.
        deliver(mPlayer, frame(100, 100, 5, context));
        mPlayer.startPlay(PanoLivePlayerTest.URL);
        V2TXLiveDef.V2TXLiveVideoFrame noTexture = frame(101, 100, 5, context);
        noTexture.texture = null;
        deliver(mPlayer, noTexture);
        // Every frame here has a different width, so a size event from any of them would appear as
        // that width, such as 101x100, before the expected pair.
        deliver(mPlayer, frame(102, 100, 0xFFFFFFFF, context));
        deliver(mPlayer, frame(103, 100, 5, null));
        PanoLivePlayer viewless = PanoLivePlayer.create(mActivity);
        viewless.setCallback(new LivePlayerCallback() {
        });
        viewless.startPlay(PanoLivePlayerTest.URL);
        deliver(viewless, frame(104, 100, 5, context));
        // The player without a view holds no EglBase after its frame.
        assertNull(eglBase(viewless));

        deliver(mPlayer, frame(320, 240, 5, context));
        // Only the 320x240 frame reached the view, so it is the first to fire events.
        assertEquals("first", nextEvent());
        assertEquals("320x240", nextEvent());
    }

    @Test
    public void snapshotAnswersWithTheNextFrame() throws Exception {
        // snapshot needs a started player: it answers InvalidState before startPlay and OK after.
        assertEquals(Constants.QResult.InvalidState, mPlayer.snapshot());
        mPlayer.startPlay(PanoLivePlayerTest.URL);
        assertEquals(Constants.QResult.OK, mPlayer.snapshot());
        PanoLivePlayer viewless = PanoLivePlayer.create(mActivity);
        viewless.startPlay(PanoLivePlayerTest.URL);
        // A started player with no render view also answers InvalidState.
        assertEquals(Constants.QResult.InvalidState, viewless.snapshot());

        deliver(mPlayer, frame(320, 240, 5, sdkContext()));
        Bitmap bitmap = (Bitmap) nextEvent();
        // The Bitmap has the frame's 320x240 size, not the 640x360 surface's.
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
    }

    @Test
    public void scalingTypeSetBeforeInitIsKept() {
        PanoVideoView view = new PanoVideoView(mActivity);
        view.setScalingType(Constants.ScalingType.CropFill);
        view.init(null);
        // A scaling type set before init must survive it. release then ends the render thread that
        // init started.
        assertEquals(Constants.ScalingType.CropFill, view.getScalingType());
        view.release();
    }

    @Test
    public void placementFollowsTheScalingType() {
        // A 4:3 frame in a 16:9 surface
        assertArrayEquals(new int[]{160, 0, 960, 720},
                SurfaceViewRenderer.placement(RendererCommon.ScalingType.SCALE_ASPECT_FIT, 640, 480, 1280, 720));
        // Fill scales by 2 to 1280x960 and centres at y -120, cutting 120 rows at the top and at
        // the bottom.
        assertArrayEquals(new int[]{0, -120, 1280, 960},
                SurfaceViewRenderer.placement(RendererCommon.ScalingType.SCALE_ASPECT_FILL, 640, 480, 1280, 720));
        // Plain fill ignores the frame's aspect and covers the whole surface.
        assertArrayEquals(new int[]{0, 0, 1280, 720},
                SurfaceViewRenderer.placement(RendererCommon.ScalingType.SCALE_FILL, 640, 480, 1280, 720));
    }
}
