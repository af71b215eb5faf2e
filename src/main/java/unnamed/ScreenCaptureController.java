/*
 * Turns each agent file request into a consent dialog and each answer back into an engine reply. A
 * request fills an Intent with a dialog type, the agent id, up to two names and a count, then
 * starts the dialog in a new task. The dialog's reply calls the matching method here, which
 * forwards it to NativeSession. stop finds the dialogs still open through the shared activity
 * list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.jallanor.anysupport.ui.DialogActivity;

/**
 * The agent's file requests during a session. Each opens DialogActivity for the user's consent
 * (types 3 to 10, with the file names and count); DialogActivity hands the answer back through
 * the reply methods, which pass it to the engine.
 */
public class ScreenCaptureController {

    /**
     * showDialog starts activities from this context, and its FLAG_ACTIVITY_NEW_TASK lets that
     * work when the context is not an Activity.
     */
    public Context context;
    public NativeSession nativeSession;
    public AddonRegistry addonRegistry;

    public ScreenCaptureController(Context context, NativeSession nativeSession, AddonRegistry addonRegistry) {
        this.context = context;
        this.nativeSession = nativeSession;
        this.addonRegistry = addonRegistry;
    }

    public void requestSendFile(int agentId, String name, int count) {
        // Multi-item requests pass their count on as fileCount; no second name is sent.
        showDialog(3, agentId, name, null, count);
    }

    public void requestSendFolder(int agentId, String name, int count) {
        showDialog(4, agentId, name, null, count);
    }

    public void requestReceiveFile(int agentId, String name, int count) {
        showDialog(5, agentId, name, null, count);
    }

    public void requestReceiveFolder(int agentId, String name, int count) {
        showDialog(6, agentId, name, null, count);
    }

    public void requestCreateFolder(int agentId, String name) {
        // Single-item operations send count 0 and a null second name.
        showDialog(7, agentId, name, null, 0);
    }

    public void requestDeleteFile(int agentId, String name) {
        showDialog(8, agentId, name, null, 0);
    }

    public void requestDeleteFolder(int agentId, String name) {
        showDialog(9, agentId, name, null, 0);
    }

    public void requestRenameFile(int agentId, String oldName, String newName) {
        // The only request that fills fileName2, which carries the new name.
        showDialog(10, agentId, oldName, newName, 0);
    }

    public void replySendFile(boolean accept, boolean all, int count) {
        // The answer is passed straight on; nothing here checks that a matching request is
        // pending.
        this.nativeSession.replySendFile(accept, all, count);
    }

    public void replySendFolder(boolean accept, boolean all, int count) {
        this.nativeSession.replySendFolder(accept, all, count);
    }

    public void replyReceiveFile(boolean accept, boolean all, int count) {
        this.nativeSession.replyReceiveFile(accept, all, count);
    }

    public void replyReceiveFolder(boolean accept, boolean all, int count) {
        this.nativeSession.replyReceiveFolder(accept, all, count);
    }

    public void replyCreateFolder(boolean accept, String name) {
        this.nativeSession.replyCreateFolder(accept, name);
    }

    public void replyDeleteFile(boolean accept, String name) {
        this.nativeSession.replyDeleteFile(accept, name);
    }

    public void replyDeleteFolder(boolean accept, String name) {
        this.nativeSession.replyDeleteFolder(accept, name);
    }

    public void replyRenameFile(boolean accept, String name) {
        // Only one name goes back, even though the rename request carried two.
        this.nativeSession.replyRenameFile(accept, name);
    }

    /**
     * Closes the file dialogs (types 3 to 10) still open; the screen dialogs are MainState's.
     */
    public void stop() {
        AnySupportProperties properties = AnySupportProperties.getInstance();
        // Holds the shared list's lock so that no activity can be added or removed while it is
        // scanned.
        synchronized (properties.activityList) {
            for (Object obj : properties.activityList) {
                if (obj instanceof DialogActivity) {
                    // A DialogActivity started without the extra reads as 0 and stays open, as do
                    // types below 3, such as 2, which is used for screen-capture consent.
                    int type = ((Activity) obj).getIntent().getIntExtra("dialogType", 0);
                    if (type >= 3 && type <= 10)
                        ((Activity) obj).finish();
                }
            }
        }
    }

    public final void showDialog(int dialogType, int agentId, String fileName1, String fileName2, int fileCount) {
        Logger.d("AnySupportService", String.format("[Main] show file dialog <dialogType : %d><fileCount : %d>", dialogType, fileCount));
        Intent intent = new Intent(this.context, DialogActivity.class);
        intent.putExtra("dialogType", dialogType);
        // The key is spelled "agentID", and DialogActivity has to read it with the same spelling.
        intent.putExtra("agentID", agentId);
        intent.putExtra("fileName1", fileName1);
        // fileName2 is null for every type except 10, the rename.
        intent.putExtra("fileName2", fileName2);
        intent.putExtra("fileCount", fileCount);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
