package unnamed;

import android.content.Context;

/**
 * The core of a session without screen capture (SCREEN_CAPTURE_NOT_PERMITTED): there is nothing
 * to capture, so it is prepared at once and sends no frames.
 */
public class NoCaptureCoreManager extends BaseScreenController {

    public NoCaptureCoreManager(Context context, ControllerConfig config) {
        super(context, config);
    }

    @Override
    public void prepare() {
        Logger.d("AnySupportService", "[Core] NoCapture prepared");
        this.prepared = true;
        this.config.onCorePrepared(true);
    }

    @Override
    public void start() {
        Logger.d("AnySupportService", "[Core] NoCapture start <no frames>");
    }

    @Override
    public void stop() {
        Logger.d("AnySupportService", "[Core] NoCapture stop");
    }

    @Override
    public void release() {
        this.prepared = false;
    }

    @Override
    public String getCoreInfo() {
        return "none";
    }
}
