package unnamed;

import android.content.Context;

/**
 * Invites another agent when the engine reports invite info while the agent has chosen an invite
 * mode: CONINUE invites on every report, ONCE on the first only.
 */
public class InviteManager {

    public enum InviteMode { CONINUE, ONCE }

    public interface InviteListener {
        void onInviteAgent();
    }

    public Context context;
    public InviteListener listener;
    public volatile InviteMode inviteMode;
    public volatile boolean started = false;

    public InviteManager(Context context, InviteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        this.started = true;
    }

    /** The mode belongs to the session, so it ends with it. */
    public void stop() {
        this.started = false;
        this.inviteMode = null;
    }

    public void setInviteMode(InviteMode mode) {
        Logger.d("AnySupportService", String.format("[Main] invite mode <%s>", mode));
        this.inviteMode = mode;
    }

    public synchronized void handleInviteInfo(int currentId, int port) {
        Logger.d("AnySupportService", String.format("[Main] invite info <currentId : %d><port : %d><mode : %s>", currentId, port, inviteMode));
        if (!this.started || this.inviteMode == null)
            return;
        if (this.inviteMode == InviteMode.ONCE)
            this.inviteMode = null;
        this.listener.onInviteAgent();
    }
}
