/*
 * Puts the service in the foreground with an ongoing, low-importance notification and takes it out
 * again. From Android O the notification needs a channel. It is created on every call, and
 * creating it again with the same id updates it rather than adding a second one. From Q the
 * service also declares the media projection type. cancelNotification removes the same
 * notification by id for callers that hold only a Context.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import net.jallanor.anysupportMobileCustomize.R;

/**
 * The service's ongoing foreground notification, shown while the screen is captured.
 */
public class ServiceUtils {

    public static final String CHANNEL_ID = "anysupport_service";
    /**
     * start, stop and cancel all use this id, so they act on one and the same notification.
     */
    public static final int NOTIFICATION_ID = 1001;

    public static void startForegroundService(Service service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.service_notification_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }

        // The title is the app's label, read from its ApplicationInfo.
        Notification notification = builder
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .setContentText(service.getString(R.string.service_notification_text))
                .setOngoing(true)
                .build();

        // From Q on, the media projection type lets the service capture the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        else
            service.startForeground(NOTIFICATION_ID, notification);

        Logger.d("AnySupportService", "[Main] startForeground");
    }

    public static void stopForegroundService(Service service) {
        // STOP_FOREGROUND_REMOVE needs Android N; before that, stopForeground(true) also removes
        // the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        else
            service.stopForeground(true);

        Logger.d("AnySupportService", "[Main] stopForeground");
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
