package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;

import net.jallanor.anysupport.ui.DialogActivity;

/**
 * Captures the screen with MediaProjection (the two Lollipop capture modes). prepare asks the
 * user's consent through DialogActivity type 2; the answer comes back through MainState and
 * SessionController.onScreenCaptureResult to startScreenCapture, which mirrors the screen into an
 * ImageReader and hands each frame to config.onScreenData. The frame is the real screen size
 * divided by AnySupportProperties.scaleX, the size SessionController fits into the viewer.
 */
public class ScreenCaptureManager extends BaseScreenController implements ImageReader.OnImageAvailableListener {

    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public HandlerThread captureThread;
    public Handler captureHandler;

    public ScreenCaptureManager(Context context, ControllerConfig config) {
        super(context, config);
    }

    @Override
    public void prepare() {
        Logger.d("AnySupportService", "[Core] ScreenCapture request permission");
        Intent intent = new Intent(this.context, DialogActivity.class);
        intent.putExtra("dialogType", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * The consent result: gets the projection and starts mirroring. Anything that fails here
     * (no consent, no projection, no virtual display) is reported as a failed prepare.
     */
    public void startScreenCapture(int resultCode, Intent data) {
        boolean started = false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                MediaProjectionManager manager = (MediaProjectionManager) this.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                this.projection = manager.getMediaProjection(resultCode, data);
                if (this.projection != null) {
                    this.projection.registerCallback(new MediaProjection.Callback() {
                        @Override
                        public void onStop() {
                            Logger.d("AnySupportService", "[Core] ScreenCapture projection stopped");
                            release();
                        }
                    }, getCaptureHandler());
                    startCapture();
                    started = true;
                }
            } catch (Exception ex) {
                Logger.e("AnySupportService", String.format("[Core] ScreenCapture start <error : %s>", ex.toString()));
                release();
            }
        }

        Logger.d("AnySupportService", String.format("[Core] ScreenCapture result <resultCode : %d><started : %b>", resultCode, started));
        this.prepared = started;
        this.config.onCorePrepared(started);
    }

    /**
     * After a session (re)start the capture is started again on the given handler's thread.
     */
    public void restartLScreenCapture(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("AnySupportService", "[Core] ScreenCapture restart");
                start();
            }
        });
    }

    /**
     * The screen turned: the display is mirrored again at the new (rotated) size.
     */
    public void refreshRotation() {
        if (this.virtualDisplay != null && this.imageReader != null)
            startCapture();
    }

    /**
     * InitFragment's test tap is injected 100 px inside the window. A tap that arrived in real
     * coordinates lands near 100; one that went through the prescaled coordinates lands near
     * 100 * scaleX. Whichever x is nearer to decides; with scaleX 1 both are the same and real
     * coordinates are used.
     */
    public static boolean checkUseRealCoord(Context context, int x) {
        double scale = AnySupportProperties.getInstance().scaleX;
        boolean real = Math.abs(x - 100) <= Math.abs(x - 100 * scale);
        Logger.d("AnySupportService", String.format("[Core] checkUseRealCoord <x : %d><scale : %f><real : %b>", x, scale, real));
        return real;
    }

    @Override
    public void start() {
        if (this.projection != null)
            startCapture();
    }

    @Override
    public synchronized void stop() {
        if (this.virtualDisplay != null)
            this.virtualDisplay.setSurface(null);
        if (this.imageReader != null) {
            this.imageReader.close();
            this.imageReader = null;
        }
    }

    @Override
    public void release() {
        MediaProjection current = this.projection;
        releaseCapture();
        if (current != null)
            current.stop();
        if (this.captureThread != null) {
            this.captureThread.quitSafely();
            this.captureThread = null;
            this.captureHandler = null;
        }
    }

    @Override
    public String getCoreInfo() {
        return "mediaprojection";
    }

    public final Handler getCaptureHandler() {
        if (this.captureHandler == null) {
            this.captureThread = new HandlerThread("ScreenCapture");
            this.captureThread.start();
            this.captureHandler = new Handler(this.captureThread.getLooper());
        }
        return this.captureHandler;
    }

    /**
     * Mirrors the screen into a fresh ImageReader at the current size: the virtual display is
     * made once per projection, later calls resize it and move it to the new reader.
     */
    public final synchronized void startCapture() {
        Point size = DeviceUtils.getRealScreenSize(this.context);
        double scale = AnySupportProperties.getInstance().scaleX;
        int width = (int) (size.x / scale);
        int height = (int) (size.y / scale);
        int density = this.context.getResources().getDisplayMetrics().densityDpi;

        ImageReader oldReader = this.imageReader;
        this.imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        this.imageReader.setOnImageAvailableListener(this, getCaptureHandler());

        if (this.virtualDisplay == null) {
            this.virtualDisplay = this.projection.createVirtualDisplay("ScreenCapture", width, height,
                    density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.imageReader.getSurface(), null, null);
        } else {
            this.virtualDisplay.resize(width, height, density);
            this.virtualDisplay.setSurface(this.imageReader.getSurface());
        }

        if (oldReader != null)
            oldReader.close();

        Logger.d("AnySupportService", String.format("[Core] ScreenCapture started <width : %d><height : %d>", width, height));
    }

    public final synchronized void releaseCapture() {
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.imageReader != null) {
            this.imageReader.close();
            this.imageReader = null;
        }
        this.projection = null;
        this.prepared = false;
    }

    /**
     * Copies the frame's pixels row by row (rows may be padded) into one RGBA array.
     */
    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        // A frame of a reader that was already replaced or closed is dropped.
        if (reader != this.imageReader)
            return;

        Image image = reader.acquireLatestImage();
        if (image == null)
            return;

        try {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int rowBytes = width * plane.getPixelStride();
            byte[] data = new byte[rowBytes * height];
            for (int row = 0; row < height; row++) {
                buffer.position(row * plane.getRowStride());
                buffer.get(data, row * rowBytes, rowBytes);
            }
            this.config.onScreenData(data, data.length, width, height);
        } finally {
            image.close();
        }
    }
}
