package unnamed;

import android.content.Context;

/**
 * A capture core: produces the device's screen frames for the session. SessionController builds
 * one for the chosen capture mode, prepares it (message 3) and hears the result and the frames
 * through ControllerConfig.
 */
public abstract class BaseScreenController {

    public interface ControllerConfig {
        void onCorePrepared(boolean success);

        void onScreenData(byte[] data, int size, int width, int height);
    }

    public Context context;
    public ControllerConfig config;
    public boolean prepared = false;
    public int viewerWidth = 0;
    public int viewerHeight = 0;

    public BaseScreenController(Context context, ControllerConfig config) {
        this.context = context;
        this.config = config;
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    /**
     * Gets the core ready to capture and reports the result through config.onCorePrepared.
     */
    public abstract void prepare();

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    /** A short name of the core, sent to the engine with the session settings. */
    public abstract String getCoreInfo();

    /**
     * The percent (at most 100) by which a width x height frame is scaled so that it fits into the
     * viewer, keeping its aspect ratio. For example, 1080 x 2400 into 540 x 1200 gives 50.
     */
    public int calculateScalePercent(int width, int height, int viewerWidth, int viewerHeight) {
        if (width <= 0 || height <= 0)
            return 100;

        int percent = Math.min(viewerWidth * 100 / width, viewerHeight * 100 / height);
        return Math.min(percent, 100);
    }

    public void setViewerSize(int width, int height) {
        this.viewerWidth = width;
        this.viewerHeight = height;
    }
}
