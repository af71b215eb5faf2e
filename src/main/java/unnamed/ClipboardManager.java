/*
 * Registers one listener on the system clipboard between start and stop. On each primary clip
 * change it takes the first item, coerced to text, and hands non-empty text to
 * NativeSession.sendClipboard. A non-null clipListener marks it as running, so start while running
 * and stop while stopped do nothing.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;

/**
 * Hands the device's clipboard text to the engine whenever the primary clip changes.
 */
public class ClipboardManager {

    public Context context;
    public NativeSession nativeSession;
    public android.content.ClipboardManager clipboard;
    public android.content.ClipboardManager.OnPrimaryClipChangedListener clipListener;

    public ClipboardManager(Context context, NativeSession nativeSession) {
        this.context = context;
        this.nativeSession = nativeSession;
    }

    public void start() {
        if (this.clipListener != null)
            return;
        this.clipboard = (android.content.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.clipListener = new android.content.ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0)
                    return;
                // coerceToText also turns URI or intent items into text, so such clips are sent as
                // well. Items after the first are ignored.
                CharSequence text = clip.getItemAt(0).coerceToText(context);
                if (text != null && text.length() > 0)
                    nativeSession.sendClipboard(text.toString());
            }
        };
        this.clipboard.addPrimaryClipChangedListener(this.clipListener);
    }

    public void stop() {
        if (this.clipListener == null)
            return;
        this.clipboard.removePrimaryClipChangedListener(this.clipListener);
        this.clipListener = null;
    }
}
