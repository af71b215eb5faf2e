package unnamed;

import android.content.Intent;

/**
 * What MainState reports to the session: the screen capture consent result and the agent's
 * request to end the session.
 */
public interface SystemListener {
    void onScreenCaptureResult(int resultCode, Intent data, int agentId);

    void notifyEndRequest();
}
