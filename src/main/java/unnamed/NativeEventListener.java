/*
 * Declares the session callbacks the native engine raises. NativeEventHandler implements it by
 * passing each call to another implementation, so adding a callback means changing both sides.
 */
package unnamed;

/**
 * The native engine's session events, as NativeEventHandler forwards them to SessionController.
 */
public interface NativeEventListener {
    void onCTOSReady();

    void onConnected(short mobileSetting);

    void onConnectFail();

    void onDisconnected();

    void onSessionTerminated();

    void onSegmentFail();

    void onReconnectFailed();

    void onScreenRotateByAgent(short clientId, int rotateType, int angle);

    void onScreenRefreshByAgent(short clientId);

    void onScreenInfoRequested(short clientId);

    void onViewerSizeChanged(int width, int height);

    void onInviteInfo(int currentId, int port);

    void onInviteModeSelected(int mode, int flags);

    void onSessionInviteConnectFail(short clientId);
}
