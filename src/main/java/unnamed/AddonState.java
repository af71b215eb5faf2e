/*
 * Runs one background thread that asks UsageStatsManager every second for the events since its
 * last query. It reports each ACTIVITY_RESUMED whose package differs from the previous one,
 * skipping this app's own package. startMonitoring does nothing while a thread exists.
 * stopMonitoring interrupts the thread and clears the field, so monitoring can start again.
 * lastPackage is shared with the thread and reset on each start, so the first other app resumed
 * after a start is reported.
 */
package unnamed;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * Watches which app comes to the foreground during a session (usage events, polled every second)
 * and reports each newly started app, other than this one.
 */
public class AddonState {

    public interface SystemEventListener {
        void onApplicationStarted(String packageName);

        void onPackageData(byte[] packageData);

        void onAudioStateChanged(boolean audioEnabled);
    }

    public Context context;
    public SystemEventListener listener;
    public Thread monitorThread;
    public String lastPackage;

    public AddonState(Context context, SystemEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public synchronized void startMonitoring() {
        if (this.monitorThread != null)
            return;
        this.lastPackage = null;
        // Counted from the start call, so an app started before the thread runs is not missed.
        final long started = System.currentTimeMillis();
        this.monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long since = started;
                try {
                    // The loop ends when stopMonitoring interrupts the thread. An interrupt during
                    // sleep throws InterruptedException, which is caught below.
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000);
                        long now = System.currentTimeMillis();
                        UsageEvents events = usage.queryEvents(since, now);
                        // Each query starts where the previous one ended, so an event is read only
                        // once.
                        since = now;
                        UsageEvents.Event event = new UsageEvents.Event();
                        while (events != null && events.getNextEvent(event)) {
                            // ACTIVITY_RESUMED has the value of the older MOVE_TO_FOREGROUND.
                            if (event.getEventType() != UsageEvents.Event.ACTIVITY_RESUMED)
                                continue;
                            String pkg = event.getPackageName();
                            if (pkg.equals(lastPackage))
                                continue;
                            // lastPackage is set before the own-package check, so a return to an
                            // app after this one resumed is reported again. For example, the
                            // sequence A, this app, A reports A twice.
                            lastPackage = pkg;
                            if (pkg.equals(context.getPackageName()))
                                continue;
                            Logger.d("AnySupportService", String.format("[Main] application started <%s>", pkg));
                            listener.onApplicationStarted(pkg);
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        });
        this.monitorThread.start();
    }

    public synchronized void stopMonitoring() {
        if (this.monitorThread != null) {
            this.monitorThread.interrupt();
            this.monitorThread = null;
        }
    }
}
