/*
 * Holds the session's running flag and the capture core set through setCoreManager. The flag is
 * volatile, so other threads see when start sets it and stop clears it. start and stop only log
 * and change the flag; they do not touch the core or the clipboard manager.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * The session's running state and the capture core it runs with.
 */
public class ConnectionTask {

    public Context context;
    public ClipboardManager clipboardManager;
    public Handler handler;
    public BaseScreenController coreManager;
    public volatile boolean running = false;

    public ConnectionTask(Context context, ClipboardManager clipboardManager, Handler handler) {
        this.context = context;
        this.clipboardManager = clipboardManager;
        this.handler = handler;
    }

    public void setCoreManager(BaseScreenController coreManager) {
        this.coreManager = coreManager;
    }

    public void start() {
        Logger.d("AnySupportService", "[Main] ConnectionTask start");
        this.running = true;
    }

    public void stop() {
        Logger.d("AnySupportService", "[Main] ConnectionTask stop");
        this.running = false;
    }
}
