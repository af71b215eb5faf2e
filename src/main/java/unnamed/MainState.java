/*
 * Turns each agent request into a DialogActivity launch and returns at once. The user's answer
 * comes back later through a reply method, which forwards it to NativeSession. The agent id
 * travels in the intent as "agentID", so the reply can name the same agent. End requests and
 * capture results go to SystemListener rather than the engine.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import net.jallanor.anysupport.ui.DialogActivity;

/**
 * The agent's screen requests during a session. Each request opens DialogActivity for the user's
 * consent (types 0 freeze off, 1 capture, 11 invite, 12 record); DialogActivity hands the answer
 * back through the reply methods, which pass it to the engine.
 */
public class MainState {

    public Context context;
    public Handler handler;
    public NativeSession nativeSession;
    public AddonRegistry addonRegistry;
    public ClipboardManager clipboardManager;
    public SystemListener listener;

    public MainState(Context context, Handler handler, NativeSession nativeSession, AddonRegistry addonRegistry,
                     ClipboardManager clipboardManager, SystemListener listener) {
        this.context = context;
        this.handler = handler;
        this.nativeSession = nativeSession;
        this.addonRegistry = addonRegistry;
        this.clipboardManager = clipboardManager;
        this.listener = listener;
    }

    public void requestScreenFreezeOff(int agentId) {
        showDialog(newDialogIntent(0, agentId));
    }

    public void requestScreenCapture(int agentId) {
        showDialog(newDialogIntent(1, agentId));
    }

    public void requestScreenInvite(int agentId) {
        showDialog(newDialogIntent(11, agentId));
    }

    public void requestScreenRecord(int agentId, int cusAgreeType) {
        // cusAgreeType rides in the intent so the dialog can pass it back to replyScreenRecord
        // together with the answer.
        Intent intent = newDialogIntent(12, agentId);
        intent.putExtra("cusAgreeType", cusAgreeType);
        showDialog(intent);
    }

    public void onEndRequested() {
        Logger.d("AnySupportService", "[Native -> Main] end requested by agent");
        // Only logs and forwards the request; whether and how the user confirms is up to the
        // listener.
        this.listener.notifyEndRequest();
    }

    public void replyScreenFreeze(boolean accept, int agentId) {
        this.nativeSession.replyScreenFreeze(accept, agentId);
    }

    public void replyScreenCapture(int mode, int agentId) {
        this.nativeSession.replyScreenCapture(mode, agentId);
    }

    public void replyScreenInvite(boolean accept, int agentId) {
        this.nativeSession.replyScreenInvite(accept, agentId);
    }

    public void replyScreenRecord(int agentId, int cusAgreeType, int answer) {
        this.nativeSession.replyScreenRecord(agentId, cusAgreeType, answer);
    }

    public void onScreenCaptureResult(int resultCode, Intent data, int agentId) {
        // Result code and data are passed on unchanged, paired with the agent that asked for the
        // capture.
        this.listener.onScreenCaptureResult(resultCode, data, agentId);
    }

    /** Closes every consent dialog still open. */
    public void release() {
        AnySupportProperties.getInstance().finishDialogActivities();
    }

    public final Intent newDialogIntent(int dialogType, int agentId) {
        Intent intent = new Intent(this.context, DialogActivity.class);
        intent.putExtra("dialogType", dialogType);
        intent.putExtra("agentID", agentId);
        // NEW_TASK is required because the context may not be an Activity, and startActivity from
        // any other context throws without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public final void showDialog(Intent intent) {
        // The 0 default only applies to an intent without the extra; every intent built by
        // newDialogIntent carries it.
        Logger.d("AnySupportService", String.format("[Main] show dialog <dialogType : %d>", intent.getIntExtra("dialogType", 0)));
        this.context.startActivity(intent);
    }
}
