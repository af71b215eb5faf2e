/*
 * Keeps the session's messages in memory and posts each one as a toast on the handler's thread.
 * When the session ends, it appends the messages not yet stored to the saved history. savedCount
 * marks how much of the in-memory list is already stored, so calling onSessionEnded twice for one
 * session appends each message once. onSessionStarted resets both.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The session's messages: each is shown as a toast and kept as this session's chat history, which
 * is appended to the saved history (SharedPreferences "ANYSUPPORT", key "CHAT_HISTORY", a JSON
 * array) when the session ends and SAVE_CHAT is on.
 */
public class AddonRegistry {

    public NativeSession nativeSession;
    public Context context;
    public Handler handler;
    public final ArrayList<String> messages = new ArrayList<String>();
    /** How many of this session's messages are already saved. */
    public int savedCount = 0;

    public AddonRegistry(NativeSession nativeSession, Context context, Handler handler) {
        this.nativeSession = nativeSession;
        this.context = context;
        this.handler = handler;
    }

    /**
     * The toast is posted to the handler rather than shown here, so callers need not be on the
     * handler's thread.
     */
    public void showSystemMessage(final String text) {
        synchronized (this.messages) {
            this.messages.add(text);
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public ArrayList<String> getMessages() {
        synchronized (this.messages) {
            return new ArrayList<String>(this.messages);
        }
    }

    public void onSessionStarted() {
        synchronized (this.messages) {
            this.messages.clear();
            this.savedCount = 0;
        }
    }

    public void onSessionEnded() {
        if (!AnySupportProperties.getInstance().getSaveChat(this.context))
            return;
        synchronized (this.messages) {
            JSONArray saved = new JSONArray(loadSavedMessages(this.context));
            // Only messages from savedCount on are appended. For example, with 5 messages and
            // savedCount 3, indices 3 and 4 are added and savedCount becomes 5.
            for (int i = this.savedCount; i < this.messages.size(); i++)
                saved.put(this.messages.get(i));
            this.savedCount = this.messages.size();
            prefs(this.context).edit().putString("CHAT_HISTORY", saved.toString()).apply();
        }
    }

    public static ArrayList<String> loadSavedMessages(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            // A missing key reads as an empty array. A stored value that fails to parse is logged,
            // and the list returned is empty or holds the entries read before the error.
            JSONArray saved = new JSONArray(prefs(context).getString("CHAT_HISTORY", "[]"));
            for (int i = 0; i < saved.length(); i++)
                result.add(saved.getString(i));
        } catch (Exception e) {
            Logger.d("AnySupportService", String.format("[Main] load chat history <error : %s>", e.toString()));
        }
        return result;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ANYSUPPORT", Context.MODE_PRIVATE);
    }
}
