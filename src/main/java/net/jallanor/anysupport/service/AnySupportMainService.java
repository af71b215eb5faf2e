package net.jallanor.anysupport.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import unnamed.Logger;
import unnamed.SessionController;

/**
 * The service that holds the session. Screens bind to it and talk to the controller through a
 * Messenger on its service handler.
 */
public class AnySupportMainService extends Service {

    public SessionController controller;

    /**
     * Package additions and removals are handed to the controller with the package name.
     */
    public final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            controller.onPackageChanged(intent.getAction(), intent.getData().getSchemeSpecificPart());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("AnySupportService", "[Main] service onCreate");

        controller = new SessionController(this, this, new Handler(Looper.getMainLooper()));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("AnySupportService", "[Main] service onBind");
        return new Messenger(controller.getServiceHandler()).getBinder();
    }

    @Override
    public void onDestroy() {
        Logger.d("AnySupportService", "[Main] service onDestroy");
        unregisterReceiver(packageReceiver);
        controller.releaseComponents();
        super.onDestroy();
    }
}
