/*
 * Plays the client side of the service's Messenger protocol in tests. register sends a kind-1
 * message whose replyTo points at a new recorder. send posts to the controller's service handler
 * and drains the main looper. Every reply lands in messages, where last searches for it.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** A screen's side of the service Messenger in tests: registers as a client and keeps what it gets. */
public class ClientRecorder extends Handler {

    /**
     * Holds copies, since each Message is recycled after handleMessage.
     */
    public final List<Message> messages = new ArrayList<Message>();

    public ClientRecorder() {
        // Bound to the main looper, so the idle in send also delivers the replies.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        messages.add(Message.obtain(msg));
    }

    public static ClientRecorder register(SessionController controller) {
        ClientRecorder client = new ClientRecorder();
        Message msg = Message.obtain(null, 1);
        msg.replyTo = new Messenger(client);
        client.send(controller, msg);
        return client;
    }

    public void send(SessionController controller, int what) {
        send(controller, Message.obtain(null, what));
    }

    public void send(SessionController controller, Message msg) {
        try {
            new Messenger(controller.getServiceHandler()).send(msg);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        // Running the main looper here makes each send synchronous: the request and any replies it
        // causes are handled before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message of this kind received, or null. */
    public Message last(int what) {
        // Scans from the end so the most recent message of that kind wins.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).what == what)
                return messages.get(i);
        }
        return null;
    }
}
