/*
 * Binds to the add-on app's capture service, relays start and stop requests to it, and passes the
 * frames it sends back to config.onScreenData. prepare must run first. The connection callback
 * stores the service Messenger, sets prepared and reports success. A failed or null binding
 * unbinds and reports false. start and stop do nothing until a Messenger is held. release unbinds
 * and clears that state, so prepare can bind again. Frames arrive on the main looper through
 * replyMessenger, which each outgoing message names as its reply target.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Captures the screen through the add-on app's service (SCREEN_CAPTURE_ADDON_SERVICE), named by
 * AnySupportProperties' addonPackageName and getAddonServiceName(). prepare binds to it and
 * reports the result; frames come back from the add-on as messages.
 *
 * The add-on is another app, not in these sources; this side speaks a plain Messenger form to it:
 * MSG_START_CAPTURE / MSG_STOP_CAPTURE with replyTo set, and MSG_SCREEN_DATA back, whose Bundle
 * holds "data" (byte[]), "width" and "height".
 */
public class AddonCoreManager extends BaseScreenController {

    /**
     * These codes must match the add-on's own numbering, since a message's what field is the only
     * thing that tells the two sides which request or reply it is.
     */
    public static final int MSG_START_CAPTURE = 1;
    public static final int MSG_STOP_CAPTURE = 2;
    public static final int MSG_SCREEN_DATA = 3;

    public Messenger addonService;
    /**
     * Runs on the main thread. Messages other than MSG_SCREEN_DATA are dropped, and so are frames
     * without a byte array. The size passed on is the whole array length.
     */
    public final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCREEN_DATA) {
                Bundle bundle = msg.getData();
                byte[] data = bundle.getByteArray("data");
                if (data != null)
                    config.onScreenData(data, data.length, bundle.getInt("width"), bundle.getInt("height"));
            }
        }
    });

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("AnySupportService", String.format("[Core] Addon service connected <%s>", name));
            // Every later send goes through this Messenger, and prepared stays true until a
            // disconnect or release.
            addonService = new Messenger(service);
            prepared = true;
            config.onCorePrepared(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("AnySupportService", String.format("[Core] Addon service disconnected <%s>", name));
            addonService = null;
            // config is not told of the loss here; start and stop simply become no-ops until the
            // service connects again.
            prepared = false;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Logger.d("AnySupportService", String.format("[Core] Addon service gave no binder <%s>", name));
            // The add-on answered with no binder, so the binding is dropped before failure is
            // reported.
            unbind();
            config.onCorePrepared(false);
        }
    };

    public AddonCoreManager(Context context, ControllerConfig config) {
        super(context, config);
    }

    @Override
    public void prepare() {
        AnySupportProperties properties = AnySupportProperties.getInstance();
        String packageName = properties.getAddonPackageName();
        boolean result = false;

        // With no add-on package set, no bind is tried and result stays false, so failure is
        // reported below.
        if (packageName != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, properties.getAddonServiceName()));
            try {
                result = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException ex) {
                Logger.e("AnySupportService", String.format("[Core] Addon bind <error : %s>", ex.toString()));
            }
        }

        Logger.d("AnySupportService", String.format("[Core] Addon bind <package : %s><result : %b>", packageName, result));
        if (!result) {
            // A failed bind still holds the connection until it is unbound.
            unbind();
            this.config.onCorePrepared(false);
        }
    }

    @Override
    public void start() {
        send(MSG_START_CAPTURE);
    }

    @Override
    public void stop() {
        send(MSG_STOP_CAPTURE);
    }

    @Override
    public void release() {
        unbind();
        this.addonService = null;
        this.prepared = false;
    }

    @Override
    public String getCoreInfo() {
        return "addon";
    }

    public final void send(int what) {
        if (this.addonService == null)
            return;

        Message msg = Message.obtain(null, what);
        // Without replyTo the add-on would have no target for its MSG_SCREEN_DATA replies.
        msg.replyTo = this.replyMessenger;
        try {
            this.addonService.send(msg);
        } catch (RemoteException ex) {
            Logger.e("AnySupportService", String.format("[Core] Addon send <what : %d><error : %s>", what, ex.toString()));
        }
    }

    public final void unbind() {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound, so
            // unbind may be called twice or after a failed bind.
            this.context.unbindService(this.connection);
        } catch (IllegalArgumentException ex) {
            // not bound
        }
    }
}
