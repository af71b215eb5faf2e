/*
 * Wraps the engine object and turns each Java-side action into a single call on it, logging
 * changes to control, orientation, screen size and packages. Consent replies are not separate
 * engine calls. Each reply method builds one text command through reply, so the engine gets a
 * single string made of the method's name and its arguments.
 */
package unnamed;

import android.content.Context;

import net.jallanor.anysupport.Native.NativeAnySupport;

/**
 * The Java face of the native engine's session: each call is handed to the engine.
 */
public class NativeSession {

    /**
     * Every method dereferences it, so a null engine fails at the first call.
     */
    public NativeAnySupport nativeSupport;

    public NativeSession(NativeAnySupport nativeSupport) {
        this.nativeSupport = nativeSupport;
    }

    public void start() {
        this.nativeSupport.startSession();
    }

    public void stop() {
        this.nativeSupport.stopSession();
    }

    public void setControlEnabled(boolean enabled) {
        Logger.d("AnySupportService", String.format("[Main -> Native] setControlEnabled <%b>", enabled));
        this.nativeSupport.setControlEnabled(enabled);
    }

    public void setInputState(byte state) {
        this.nativeSupport.setInputState(state);
    }

    public void setAudioState(byte state) {
        this.nativeSupport.setAudioState(state);
    }

    public void setOrientation(byte orientation) {
        // A byte formatted with %d prints as signed, so values above 127 appear negative in the
        // log.
        Logger.d("AnySupportService", String.format("[Main -> Native] setOrientation <%d>", orientation));
        this.nativeSupport.setOrientation(orientation);
    }

    /** requested is true when the agent asked for the size, false when the session sends it. */
    public void sendScreenSize(Context context, int width, int height, boolean requested) {
        Logger.d("AnySupportService", String.format("[Main -> Native] sendScreenSize <%d x %d><requested : %b>", width, height, requested));
        // Only the two sizes and the requested flag reach the engine.
        this.nativeSupport.sendScreenSize(width, height, requested);
    }

    public void sendMessage(ServerMessage message) {
        this.nativeSupport.sendMessage(message);
    }

    public void sendPackageData(byte[] data) {
        this.nativeSupport.sendPackageData(data);
    }

    public void onPackageRemoved(String packageName, Context context) {
        Logger.d("AnySupportService", String.format("[Main -> Native] package removed <%s>", packageName));
        // Only the package name reaches the engine.
        this.nativeSupport.packageRemoved(packageName);
    }

    public void sendClipboard(String text) {
        this.nativeSupport.sendClipboard(text);
    }

    // Consent replies, as MainState and ScreenCaptureController give them

    public void replyScreenFreeze(boolean accept, int agentId) {
        // For example, replyScreenFreeze(true, 7) sends the text "replyScreenFreeze true 7".
        reply("replyScreenFreeze", accept, agentId);
    }

    public void replyScreenCapture(int mode, int agentId) {
        reply("replyScreenCapture", mode, agentId);
    }

    public void replyScreenInvite(boolean accept, int agentId) {
        reply("replyScreenInvite", accept, agentId);
    }

    public void replyScreenRecord(int agentId, int cusAgreeType, int answer) {
        // The argument order differs from the other screen replies: agentId comes first here.
        reply("replyScreenRecord", agentId, cusAgreeType, answer);
    }

    public void replySendFile(boolean accept, boolean all, int count) {
        // For example, replySendFile(false, true, 3) sends "replySendFile false true 3".
        reply("replySendFile", accept, all, count);
    }

    public void replySendFolder(boolean accept, boolean all, int count) {
        reply("replySendFolder", accept, all, count);
    }

    public void replyReceiveFile(boolean accept, boolean all, int count) {
        reply("replyReceiveFile", accept, all, count);
    }

    public void replyReceiveFolder(boolean accept, boolean all, int count) {
        reply("replyReceiveFolder", accept, all, count);
    }

    public void replyCreateFolder(boolean accept, String name) {
        // The name is appended as it is, and a null name becomes the text null.
        reply("replyCreateFolder", accept, name);
    }

    public void replyDeleteFile(boolean accept, String name) {
        reply("replyDeleteFile", accept, name);
    }

    public void replyDeleteFolder(boolean accept, String name) {
        reply("replyDeleteFolder", accept, name);
    }

    public void replyRenameFile(boolean accept, String name) {
        reply("replyRenameFile", accept, name);
    }

    /** The engine takes each reply as its name and arguments, space-separated. */
    public void reply(String name, Object... args) {
        // The command always starts with the name, so with no arguments the text is just the name.
        StringBuilder text = new StringBuilder(name);
        // Each argument is turned into text through StringBuilder.append(Object): booleans as true
        // or false, ints in decimal, null as null, each preceded by one space.
        for (Object arg : args)
            text.append(' ').append(arg);
        Logger.d("AnySupportService", String.format("[Main -> Native] %s", text));
        // The engine receives only the finished string; nothing here waits for an answer.
        this.nativeSupport.sendReply(text.toString());
    }
}
