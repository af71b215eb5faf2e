/*
 * Routes native engine callbacks to the objects that act on them, with no filtering, queuing or
 * thread change. Each collaborator is a public field filled by its own setter. Each forwarding
 * method dereferences its target with no null check, so a setter has to run before the engine
 * delivers its kind of event; otherwise the call throws NullPointerException. The handler keeps no
 * state of its own beyond these references.
 */
package unnamed;

/**
 * The native engine's callbacks. Session events go to the main listener (SessionController), the
 * agent's screen requests to MainState, its file requests to ScreenCaptureController and its text
 * messages to AddonRegistry.
 */
public class NativeEventHandler implements NativeEventListener {

    /**
     * Receives all fourteen NativeEventListener callbacks below and must be set through
     * setMainListener before the first arrives.
     */
    public NativeEventListener mainListener;
    public ConnectionTask connectionTask;
    public InputManager inputManager;
    /**
     * Read only by onTextMessage.
     */
    public AddonRegistry addonRegistry;
    /**
     * Target of the five screen requests (freeze off, capture, invite, record, end); null until
     * setMainState runs.
     */
    public MainState mainState;
    /**
     * Target of the eight file requests; null until setScreenCaptureController runs.
     */
    public ScreenCaptureController screenCaptureController;

    public void setMainListener(NativeEventListener listener) {
        this.mainListener = listener;
    }

    public void setConnectionTask(ConnectionTask connectionTask) {
        this.connectionTask = connectionTask;
    }

    public void setInputManager(InputManager inputManager) {
        this.inputManager = inputManager;
    }

    public void setAddonRegistry(AddonRegistry addonRegistry) {
        this.addonRegistry = addonRegistry;
    }

    public void setMainState(MainState mainState) {
        this.mainState = mainState;
    }

    public void setScreenCaptureController(ScreenCaptureController controller) {
        this.screenCaptureController = controller;
    }

    @Override
    public void onCTOSReady() {
        // A pure pass-through: the listener runs on whatever thread the engine calls back on.
        this.mainListener.onCTOSReady();
    }

    @Override
    public void onConnected(short mobileSetting) {
        // mobileSetting reaches the listener unchanged; it is not interpreted here.
        this.mainListener.onConnected(mobileSetting);
    }

    @Override
    public void onConnectFail() {
        this.mainListener.onConnectFail();
    }

    @Override
    public void onDisconnected() {
        this.mainListener.onDisconnected();
    }

    @Override
    public void onSessionTerminated() {
        this.mainListener.onSessionTerminated();
    }

    @Override
    public void onSegmentFail() {
        this.mainListener.onSegmentFail();
    }

    @Override
    public void onReconnectFailed() {
        this.mainListener.onReconnectFailed();
    }

    @Override
    public void onScreenRotateByAgent(short clientId, int rotateType, int angle) {
        // rotateType and angle are forwarded as raw numbers, with no mapping to Android rotation
        // constants.
        this.mainListener.onScreenRotateByAgent(clientId, rotateType, angle);
    }

    @Override
    public void onScreenRefreshByAgent(short clientId) {
        this.mainListener.onScreenRefreshByAgent(clientId);
    }

    @Override
    public void onScreenInfoRequested(short clientId) {
        this.mainListener.onScreenInfoRequested(clientId);
    }

    @Override
    public void onViewerSizeChanged(int width, int height) {
        this.mainListener.onViewerSizeChanged(width, height);
    }

    @Override
    public void onInviteInfo(int currentId, int port) {
        this.mainListener.onInviteInfo(currentId, port);
    }

    @Override
    public void onInviteModeSelected(int mode, int flags) {
        this.mainListener.onInviteModeSelected(mode, flags);
    }

    @Override
    public void onSessionInviteConnectFail(short clientId) {
        this.mainListener.onSessionInviteConnectFail(clientId);
    }

    // The agent's screen requests

    public void requestScreenFreezeOff(int agentId) {
        this.mainState.requestScreenFreezeOff(agentId);
    }

    public void requestScreenCapture(int agentId) {
        this.mainState.requestScreenCapture(agentId);
    }

    public void requestScreenInvite(int agentId) {
        this.mainState.requestScreenInvite(agentId);
    }

    public void requestScreenRecord(int agentId, int cusAgreeType) {
        // cusAgreeType is passed through untouched; any meaning it has is decided by MainState.
        this.mainState.requestScreenRecord(agentId, cusAgreeType);
    }

    public void onEndRequested() {
        // Unlike the four screen requests above, the end request carries no agent id.
        this.mainState.onEndRequested();
    }

    // The agent's file requests

    public void requestSendFile(int agentId, String name, int count) {
        // name and count end up in the consent dialog as its fileName1 and fileCount extras.
        this.screenCaptureController.requestSendFile(agentId, name, count);
    }

    public void requestSendFolder(int agentId, String name, int count) {
        this.screenCaptureController.requestSendFolder(agentId, name, count);
    }

    public void requestReceiveFile(int agentId, String name, int count) {
        this.screenCaptureController.requestReceiveFile(agentId, name, count);
    }

    public void requestReceiveFolder(int agentId, String name, int count) {
        this.screenCaptureController.requestReceiveFolder(agentId, name, count);
    }

    public void requestCreateFolder(int agentId, String name) {
        // Single-item requests carry no count; ScreenCaptureController supplies 0 for them.
        this.screenCaptureController.requestCreateFolder(agentId, name);
    }

    public void requestDeleteFile(int agentId, String name) {
        this.screenCaptureController.requestDeleteFile(agentId, name);
    }

    public void requestDeleteFolder(int agentId, String name) {
        this.screenCaptureController.requestDeleteFolder(agentId, name);
    }

    public void requestRenameFile(int agentId, String oldName, String newName) {
        // Both names are kept, so the dialog can show the old and the new name.
        this.screenCaptureController.requestRenameFile(agentId, oldName, newName);
    }

    // The agent's text messages

    public void onTextMessage(String text) {
        // The text is shown as a system message as given; it is not checked here for null or
        // empty.
        this.addonRegistry.showSystemMessage(text);
    }
}
