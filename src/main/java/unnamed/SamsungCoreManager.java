package unnamed;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;

/**
 * The core of the Samsung ELM modes (SCREEN_CAPTURE_SAMSUNG_ELM, _ELM_OLD, _DEDIACATED_APP), which
 * capture through Samsung Knox. Without Knox (getAPILevel() -1) prepare fails, and
 * SessionController answers that by retrying with SCREEN_CAPTURE_LOLLIPOP_SAMSUNG (MediaProjection
 * capture, Knox only for input). The Knox SDK is not part of this build (its stand-in holds the
 * licence and input calls only, no screen capture), so a Knox device takes the same fallback.
 */
public class SamsungCoreManager extends BaseScreenController {

    public SamsungCoreManager(Context context, ControllerConfig config) {
        super(context, config);
    }

    @Override
    public void prepare() {
        Logger.d("AnySupportService", String.format("[Core] Samsung prepare failed <Knox level : %d>", EnterpriseDeviceManager.getAPILevel()));
        this.prepared = false;
        this.config.onCorePrepared(false);
    }

    @Override
    public void start() {
        Logger.d("AnySupportService", "[Core] Samsung start <not prepared>");
    }

    @Override
    public void stop() {
        Logger.d("AnySupportService", "[Core] Samsung stop");
    }

    @Override
    public void release() {
        this.prepared = false;
    }

    @Override
    public String getCoreInfo() {
        return "samsung";
    }
}
