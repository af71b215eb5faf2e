/*
 * Adds the session border and floating dot through WindowManager and posts two ongoing
 * notifications on one channel. Each thing shown is tracked by its own field: a View reference for
 * the two window views and a boolean for the two notifications. The show methods set the field
 * only on success and the hide methods clear it. addView and removeView both return the value to
 * store in the view field, so a refused view leaves the field null and a later show tries again.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * What the user sees of a running session: a thin border around the screen (overlay), a small
 * floating view, the session notification and the status icon. Each show/hide runs on the thread it
 * is called on and does nothing when the thing is already shown / hidden.
 */
public class InputManager {

    /**
     * Both notifications are posted on this channel; the constructor creates it on Android O and
     * later, where a notification needs a channel.
     */
    public static final String CHANNEL_ID = "anysupport_session";
    /**
     * The two notifications use separate IDs so each can be cancelled without touching the other.
     */
    public static final int SESSION_NOTIFICATION_ID = 0x5301;
    public static final int STATUS_ICON_ID = 0x5302;

    public Context context;
    public Handler handler;
    public WindowManager windowManager;
    public NotificationManager notificationManager;

    /**
     * null while the border is hidden, and also after the system refused to add it.
     */
    public View overlayView;
    public View floatingView;
    public boolean sessionNotificationShown = false;
    public boolean statusIconShown = false;

    public InputManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.session_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showOverlay() {
        if (this.overlayView != null)
            return;
        View view = new View(this.context);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The stroke width goes through dp(): at density 2.0, 3 dp becomes 6 px.
        border.setStroke(dp(3), this.context.getResources().getColor(R.color.main_blue));
        view.setBackground(border);
        // layoutParams uses size for both width and height, so MATCH_PARENT covers the whole
        // screen. FLAG_NOT_TOUCHABLE lets touches pass through to whatever is underneath.
        WindowManager.LayoutParams lp = layoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.overlayView = addView(view, lp);
    }

    public void hideOverlay() {
        // removeView always returns null, so this both removes the view and clears the field.
        this.overlayView = removeView(this.overlayView);
    }

    public void showFloatingView() {
        if (this.floatingView != null)
            return;
        View view = new View(this.context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(this.context.getResources().getColor(R.color.main_blue));
        view.setBackground(dot);
        WindowManager.LayoutParams lp = layoutParams(dp(24), 0);
        // With a fixed 24 dp square, this pins the dot to the top corner on the end side (the
        // right in left-to-right layouts).
        lp.gravity = Gravity.TOP | Gravity.END;
        this.floatingView = addView(view, lp);
    }

    public void hideFloatingView() {
        this.floatingView = removeView(this.floatingView);
    }

    public void showSessionNotification() {
        if (this.sessionNotificationShown)
            return;
        Intent intent = new Intent(this.context, MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already on top of its task instead of stacking a new
        // one. NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require a mutability flag on a PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes an existing one with this intent.
        PendingIntent open = PendingIntent.getActivity(this.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing, so the user cannot swipe it away; tapping it opens MainActivity.
        this.notificationManager.notify(SESSION_NOTIFICATION_ID, new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(this.context.getString(R.string.session_notification_title))
                .setContentText(this.context.getString(R.string.session_notification_text))
                .setContentIntent(open)
                .setOngoing(true)
                .build());
        this.sessionNotificationShown = true;
    }

    public void hideSessionNotification() {
        if (!this.sessionNotificationShown)
            return;
        this.notificationManager.cancel(SESSION_NOTIFICATION_ID);
        this.sessionNotificationShown = false;
    }

    public void showStatusIcon() {
        if (this.statusIconShown)
            return;
        this.notificationManager.notify(STATUS_ICON_ID, new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_online)
                .setContentText(this.context.getString(R.string.session_status_icon_text))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build());
        this.statusIconShown = true;
    }

    public void hideStatusIcon() {
        if (!this.statusIconShown)
            return;
        this.notificationManager.cancel(STATUS_ICON_ID);
        this.statusIconShown = false;
    }

    public WindowManager.LayoutParams layoutParams(int size, int flags) {
        // TYPE_PHONE is not allowed for apps from Android O onwards, where
        // TYPE_APPLICATION_OVERLAY replaces it.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE is always added, so key input, including back, keeps going to the
        // window below. TRANSLUCENT lets the transparent parts of the border show through.
        return new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | flags, PixelFormat.TRANSLUCENT);
    }

    /** The view when it was added; null when the system refused it (no overlay permission). */
    public View addView(View view, WindowManager.LayoutParams lp) {
        // The failure is logged and swallowed, so the caller's show method returns normally with
        // its field left null.
        try {
            this.windowManager.addView(view, lp);
            return view;
        } catch (RuntimeException e) {
            Logger.e("AnySupportService", String.format("[Main] addView <error : %s>", e.toString()));
            return null;
        }
    }

    public View removeView(View view) {
        // A null view is skipped, so hiding something that is already hidden, or that was never
        // added, does nothing.
        if (view != null)
            this.windowManager.removeView(view);
        return null;
    }

    public int dp(int value) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875 + 0.5 = 8.375, which
        // truncates to 8.
        return (int) (value * this.context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
