package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * The session's link to the web server: the server URL that answered the mobile-info request, the
 * level and context the session was configured with, and the screen refresh the agent asks for.
 */
public class ServerSession {

    public static ServerSession instance;

    public volatile String serverUrl;
    public volatile Context context;
    public volatile int level;

    public static synchronized ServerSession getInstance() {
        if (instance == null)
            instance = new ServerSession();
        return instance;
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public void configure(Context context, int level) {
        this.context = context.getApplicationContext();
        this.level = level;
        Logger.d("AnySupportService", String.format("[Main] ServerSession configure <level : %d><serverUrl : %s>", level, serverUrl));
    }

    /**
     * Wakes the screen for a moment so that it is redrawn and the capture gets a fresh frame.
     */
    @SuppressWarnings("deprecation")
    public void refreshScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AnySupport:refresh");
        wakeLock.acquire(1000L);
    }
}
