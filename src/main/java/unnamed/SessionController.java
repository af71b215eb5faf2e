/*
 * Runs one remote-control session on an Android device. It builds the native bridge, the kmsClient
 * link, and the clipboard, input, addon, capture and invite components, then registers itself and
 * them as listeners for native and system events. Client apps send Messenger messages, which
 * ServiceHandler passes to handleServiceMessage, and replies fan out to every registered Messenger
 * through broadcastMessage. A session goes through three stages: a capture core is prepared
 * (initCoreEventManager, then prepare), onConnected starts the components through
 * startRemoteSession, and endRemoteSession stops them in a fixed order and shows the end screen.
 * Outside addon mode, a lost connection starts SessionRestoreThread, which retries the handshake
 * for up to two minutes. The shared AnySupportProperties singleton holds the running, stopping,
 * connected and busy flags that decide which of these paths run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobileCustomize.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object receives native, kmsClient, system, invite and connection callbacks, so every event
 * reaches the same component fields. The static accessors below let the anonymous Runnables, the
 * inner thread and ServiceHandler reach those fields.
 */
public class SessionController implements
        BaseScreenController.ControllerConfig,
        NativeEventListener,
        AddonState.SystemEventListener,
        InviteManager.InviteListener,
        ConnectionListener,
        SystemListener {

    /**
     * Shared singleton, also reachable by other classes. releaseComponents sets it to null, so no
     * session method may run after that call.
     */
    public AnySupportProperties sessionState;
    /**
     * Capture back end chosen by initCoreEventManager. It is null until the first prepare request
     * (message 3) and is replaced when onCorePrepared falls back to another mode.
     * sendSessionSettings and startRemoteSession dereference it, so a core must be prepared before
     * they run.
     */
    public BaseScreenController coreManager;

    public Context context;
    public AnySupportMainService service;
    public NativeAnySupport nativeSupport;
    public NativeSession nativeSession;
    public KmsClient kmsClient;
    public ClipboardManager clipboardManager;
    public ConnectionTask connectionManager;
    public InputManager inputManager;
    public AddonRegistry addonRegistry;
    public MainState screenManager;
    public AddonState systemMonitor;
    /**
     * Stopped when a restore thread starts and again inside endRemoteSession.
     */
    public ScreenCaptureController fileTransferManager;
    public InviteManager inviteManager;
    public NativeEventHandler eventRouter;

    public Handler handler;

    /**
     * Reply Messengers of client apps. Message 1 adds one, message 2 removes one, and
     * broadcastMessage drops a Messenger whose send throws RemoteException. Every access locks the
     * list. A client that registers twice is stored twice and receives each broadcast twice.
     */
    public ArrayList clients;
    /**
     * Handler that feeds client messages into handleServiceMessage. It also runs the UI Runnables
     * posted at session start, end and restore.
     */
    public ServiceHandler serviceHandler;

    /**
     * Set by startSessionRestoreThread. stopReconnectThread clears it only when it finds the
     * thread still alive.
     */
    public SessionRestoreThread restoreThread;
    /**
     * Restore budget. onConnectionLost sets it to 3, and each onReconnectFailed spends one on a
     * new restore thread until it reaches 0. From 3, three more threads follow the first, and the
     * next failure ends the session.
     */
    public int restoreRetries = 0;
    /**
     * lastRotationType and lastRotation are -1 when nothing has been sent yet, so the next
     * updateRotation always pushes an orientation state.
     */
    public int lastRotationType = -1;
    public int lastRotation = -1;
    /**
     * Agent rotation last folded into updateRotation. A change against
     * sessionState.rotationByAgent triggers the combined rotation path.
     */
    public int lastAgentRotation = 0;
    /**
     * Percent last passed to nativeSupport by onViewerSizeChanged; 100 until the viewer first
     * reports a size.
     */
    public int scalePercent = 100;

    /**
     * handler is the thread handler given to the components. serviceHandler is a separate handler
     * created here that holds only a weak reference to this controller.
     */
    public SessionController(Context context, AnySupportMainService service, Handler handler) {
        this.context = context;
        this.service = service;
        this.handler = handler;
        this.serviceHandler = new ServiceHandler(this);
        initComponents(context);
    }

    /**
     * This accessor and the ones below are used by Runnables and SessionRestoreThread to reach the
     * outer instance's fields.
     */
    public static AnySupportProperties getSessionState(SessionController host) {
        return host.sessionState;
    }

    public static BaseScreenController getCoreManager(SessionController host) {
        return host.coreManager;
    }

    public static KmsClient getKmsClient(SessionController host) {
        return host.kmsClient;
    }

    /**
     * Entry point ServiceHandler uses for every queued client message.
     */
    public static void dispatchMessage(SessionController host, Message msg) {
        host.handleServiceMessage(msg);
    }

    public static InputManager getInputManager(SessionController host) {
        return host.inputManager;
    }

    public static AnySupportMainService getService(SessionController host) {
        return host.service;
    }

    public static Context getContext(SessionController host) {
        return host.context;
    }

    /**
     * Used by SessionRestoreThread on timeout, with isInternal true.
     */
    public static void endSessionStatic(SessionController host, boolean isInternal, boolean remote, boolean silent) {
        host.endRemoteSession(isInternal, remote, silent);
    }

    public static void sendSessionSettingsStatic(SessionController host, boolean inAddon) {
        host.sendSessionSettings(inAddon);
    }

    public static void showRestoringStatic(SessionController host) {
        host.showSessionRestoring();
    }

    public ServiceHandler getServiceHandler() {
        return this.serviceHandler;
    }

    /**
     * The construction order follows the dependencies. nativeSession wraps nativeSupport, and
     * screenManager needs addonRegistry and clipboardManager, so those are built first.
     */
    public void initComponents(Context context){
        // All later components and the field assignments below share this single instance.
        this.sessionState = AnySupportProperties.getInstance();
        this.clients = new ArrayList();

        this.nativeSupport = new NativeAnySupport(context.getApplicationContext());
        this.eventRouter = new NativeEventHandler();
        this.nativeSession = new NativeSession(this.nativeSupport);
        this.kmsClient = new KmsClient(this.context);
        this.clipboardManager = new ClipboardManager(this.context, this.nativeSession);
        this.addonRegistry = new AddonRegistry(this.nativeSession, this.context, this.handler);
        this.screenManager = new MainState(this.context, this.handler, this.nativeSession, this.addonRegistry, this.clipboardManager, this);
        this.inputManager = new InputManager(this.context, this.handler);
        this.fileTransferManager = new ScreenCaptureController(this.context, this.nativeSession, this.addonRegistry);
        this.connectionManager = new ConnectionTask(this.context, this.clipboardManager, this.handler);
        this.systemMonitor = new AddonState(this.context, this);
        this.inviteManager = new InviteManager(this.context, this);

        // Wire up event listeners
        this.kmsClient.setListener(this);
        // Native callbacks go to eventRouter, which forwards them to this controller and to the
        // components registered on it just below.
        this.nativeSupport.setEventHandler(this.eventRouter);

        this.eventRouter.setMainListener(this);
        this.eventRouter.setConnectionTask(this.connectionManager);
        this.eventRouter.setInputManager(this.inputManager);
        this.eventRouter.setAddonRegistry(this.addonRegistry);
        this.eventRouter.setMainState(this.screenManager);
        this.eventRouter.setScreenCaptureController(this.fileTransferManager);

        // Publishes the freshly built components into the singleton so that code holding only
        // sessionState can reach them.
        this.sessionState.mainState = this.screenManager;
        this.sessionState.addonState = this.systemMonitor;
        this.sessionState.addonRegistry = this.addonRegistry;
        this.sessionState.screenCaptureController = this.fileTransferManager;
        this.sessionState.connectionTask = this.connectionManager;

        // Both settings are loaded during construction, before any session settings can be sent to
        // nativeSupport.
        this.sessionState.loadCryptSetting(this.context);
        this.sessionState.loadSamsungDedicatedSetting(this.context);

        if (this.clipboardManager != null) {
            this.clipboardManager.start();
        }
    }

    /**
     * Builds a new capture core on every call, even if one already exists, so the old core is
     * discarded without being released. In addon service mode the device check overrides the
     * stored captureMode. For a mode not listed in the switch, coreManager keeps its earlier
     * value, and that value (possibly null) is still handed to connectionManager.
     */
    public void initCoreEventManager(){
        if (DeviceCapabilities.isAddonServiceMode())
            this.sessionState.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;

        switch (this.sessionState.captureMode) {
            case SCREEN_CAPTURE_NOT_PERMITTED:
                Logger.d("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_NOT_PERMITTED>"));
                this.coreManager = new NoCaptureCoreManager(this.context, this);
                break;

            case SCREEN_CAPTURE_LOLLIPOP:
                Logger.d("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_LOLLIPOP>"));
                this.coreManager = new ScreenCaptureManager(this.context, this);
                break;

            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                Logger.d("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                this.coreManager = new ScreenCaptureManager(this.context, this);
                break;

            case SCREEN_CAPTURE_ADDON_SERVICE:
                Logger.d("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_ADDON_SERVICE>"));
                this.coreManager = new AddonCoreManager(this.context, this);
                break;

            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
            case SCREEN_CAPTURE_SAMSUNG_ELM:
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
                Logger.d("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_SAMSUNG_ELM>"));
                this.coreManager = new SamsungCoreManager(this.context, this);
                break;
        }

        this.connectionManager.setCoreManager(this.coreManager);
    }

    public void startDummyConnection(int port) {
        Logger.d("AnySupportService", String.format("[Main] session Dummy Connection Thread is started <connectionType : %d>", port));
        this.nativeSupport.startDummyConnection(port);
    }

    /**
     * Inbound codes: 1 register, 2 unregister, 3 prepare capture, 4 reconnect kmsClient, 5 shut
     * down, 6 end silently, 7 toggle control, 9 store host settings, 10 invite, 11 dummy
     * connection. Other codes are ignored. Outbound broadcasts reuse some of the same numbers with
     * other meanings; for example, an outbound 1 carries a connect result.
     */
    public final void handleServiceMessage(Message msg) {
        switch (msg.what) {

            case 1:
                Logger.d("AnySupportService", String.format("[Main] register client"));
            {
                synchronized (this.clients) {
                    // msg.replyTo is the Messenger that later broadcasts go to.
                    this.clients.add(msg.replyTo);
                }
            }
            break;

            case 2:
                Logger.d("AnySupportService", String.format("[Main] unregister client"));
            {
                synchronized (this.clients) {
                    this.clients.remove(msg.replyTo);
                }
            }
            break;

            case 4:
            {
                // arg1 carries the access code passed to startConnect.
                int accessCode = msg.arg1;
                // A fresh KmsClient replaces the current one, which is closed first, so its
                // listener has to be set again before connecting.
                this.kmsClient.cancel();
                this.kmsClient.disconnect();
                this.kmsClient = new KmsClient(context);
                this.kmsClient.setListener(this);
                this.kmsClient.startConnect(accessCode, false);
            }
            break;

            case 5:
            {
                this.shutdownSessionComponents();
            }
            break;

            case 6:
            {
                this.endRemoteSession(false, false, true);
            }
            break;

            case 7:
            {
                // Any nonzero arg1 enables control; only 0 disables it.
                boolean enabled = (msg.arg1 != 0);
                this.nativeSession.setControlEnabled(enabled);
            }
            break;

            case 9:
            {
                // obj must be a String or the cast throws. The settings push that follows reads
                // coreManager.getCoreInfo, so message 3 must already have created a core.
                this.sessionState.hostLabel = (String) msg.obj;
                this.sessionState.serverFlag = msg.arg1;
                this.sessionState.reservedCounter = msg.arg2;
                this.sendSessionSettings(false);
            }
            break;

            case 10:
                Logger.d("AnySupportService", String.format("[Main] SDK->Service : MSG_INVITE_AGENT recved <connectionType : %d>", msg.arg1));
            {
                int port = msg.arg1;
                this.startInviteThread(port);
            }
            break;

            case 11:
                Logger.d("AnySupportService", String.format("[Main] SDK->Service : MSG_DUMMY_CONNECTION recved <connectionType : %d>", msg.arg1));
            {
                int port = msg.arg1;
                this.startDummyConnection(port);
            }
            break;

            case 3:
                Logger.d("AnySupportService", String.format("[Main] MSG_REQ_PREPARE_SCREEN_CAPTURE"));
            {
                // If a prepared core exists, onCorePrepared(true) answers at once by broadcasting
                // message 4 with arg1 1. The break inside the block leaves the whole switch.
                if (this.coreManager != null) {
                    Logger.d("AnySupportService", String.format("[Main] CoreManager is not null"));
                    if (this.coreManager.isPrepared()) {
                        Logger.d("AnySupportService", String.format("[Main] CoreManager is already prepared"));
                        this.onCorePrepared(true);
                        break;
                    }
                }

                Logger.d("AnySupportService", String.format("[Main] CoreManager is not prepared"));
                // Otherwise a new core is built, even over an unprepared one, and its prepare
                // result arrives later through onCorePrepared.
                this.initCoreEventManager();
                this.coreManager.prepare();
            }
            break;
        }
    }

    /**
     * Installing the configured addon package sends message 3 to every client. Removing any
     * package is passed to nativeSession together with the package name.
     */
    public void onPackageChanged(String action, String pkgName) {
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (pkgName.equals(this.sessionState.getAddonPackageName())) {
                Message msg = Message.obtain(null, 3);
                this.broadcastMessage(msg);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            this.nativeSession.onPackageRemoved(pkgName, this.context);
        }
    }

    /**
     * kmsClient is always cancelled and disconnected. The native engine is stopped and released
     * only when kmsClient was still connected.
     */
    public final synchronized void shutdownSessionComponents() {
        if (this.kmsClient.isConnected()) {
            this.kmsClient.cancel();
            this.kmsClient.disconnect();

            this.nativeSupport.stopAnySupport();
            this.nativeSupport.release();
        } else {
            this.kmsClient.cancel();
            this.kmsClient.disconnect();
        }
    }

    /**
     * Runs only when a session is running or when isInternal or silent is set; otherwise it does
     * nothing. Because the whole body sits in one try, an exception in any stop skips every later
     * step, including showEndFragment. The method holds this controller's lock for the whole
     * teardown, and showEndFragment may wait up to 5 seconds inside it.
     */
    public final synchronized void endRemoteSession(boolean isInternal, boolean remote, boolean silent) {
        try {
            if (this.sessionState.running.get() || isInternal || silent) {
                // BEGIN clean anysupportState
                this.sessionState.stopping.set(false);
                this.sessionState.running.set(false);
                this.sessionState.endTime = System.currentTimeMillis();
                this.sessionState.setLongPreference(this.context, "END_TIME", this.sessionState.endTime);
                this.addonRegistry.onSessionEnded();

                if (this.sessionState.isAppMonitorEnabled()) {
                    this.systemMonitor.stopMonitoring();
                }

                // END clean anysupportState

                if (!isInternal) {
                    // When the restore thread itself calls this method (isInternal true), the stop
                    // is skipped, because it would interrupt the calling thread and then join on
                    // it.
                    this.stopReconnectThread();
                }

                // BEGIN shutdown all session
                Logger.d("AnySupportService", "cleanRemoteSession1");
                // Components stop in the reverse direction of their use: invite, connection, core,
                // capture controller, native session, then the native engine. The engine is
                // released only after open dialogs are dismissed.
                this.inviteManager.stop();
                Logger.d("AnySupportService", "cleanRemoteSession2");
                this.connectionManager.stop();
                Logger.d("AnySupportService", "cleanRemoteSession3");
                if (this.coreManager != null)
                    this.coreManager.stop();
                Logger.d("AnySupportService", "cleanRemoteSession4");
                this.fileTransferManager.stop();
                Logger.d("AnySupportService", "cleanRemoteSession5");
                this.nativeSession.stop();
                Logger.d("AnySupportService", "cleanRemoteSession6");
                this.nativeSupport.stopAnySupport();
                Logger.d("AnySupportService", "cleanRemoteSession7");
                this.sessionState.dismissDialogs();
                this.nativeSupport.release();
                Logger.d("AnySupportService", "cleanRemoteSession8");
                // END shutdown all session

                if (!DeviceCapabilities.isAddonServiceMode())
                    this.kmsClient.disconnect();


                // BEGIN clean remote status monitor properties
                Logger.d("AnySupportService", "cleanRemoteSession9");
                // UI teardown runs on serviceHandler's looper. The overlay and floating view are
                // hidden only when indicators are shown, the device is not in addon mode and
                // overlays are allowed. The notification and status icon depend only on the
                // indicator flag.
                this.serviceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!DeviceCapabilities.isAddonServiceMode()) {
                            ServiceUtils.stopForegroundService(getService(SessionController.this));
                            ServiceUtils.cancelNotification(getContext(SessionController.this));
                        }
                        if (!getSessionState(SessionController.this).isSessionIndicatorHidden()) {
                            if (!DeviceCapabilities.isAddonServiceMode() && !DeviceCapabilities.isOverlayDisabled()) {
                                getInputManager(SessionController.this).hideOverlay();
                                getInputManager(SessionController.this).hideFloatingView();
                            }
                        }
                        if (!getSessionState(SessionController.this).isSessionIndicatorHidden()) {
                            getInputManager(SessionController.this).hideSessionNotification();
                            getInputManager(SessionController.this).hideStatusIcon();
                        }
                    }
                });

                Logger.d("AnySupportService", "setRemoteStatusMonitorPropertiesOff : " + DeviceCapabilities.setRemoteStatusMonitorPropertiesOff(this.context));
                // END clean remote status monitor properties


                this.showEndFragment(silent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the native engine and tells every client with message 8 and arg1 1. No session state
     * is changed.
     */
    public final synchronized void notifyRemoteDisconnected() {
        this.nativeSupport.stopAnySupport();
        this.nativeSupport.release();

        Message msg = Message.obtain(null, 8);
        msg.arg1 = 1;

        this.broadcastMessage(msg);
    }

    /**
     * The native side receives byte 1 for enabled and 0 for disabled.
     */
    public void setRemoteInputEnabled(boolean inputEnabled) {
        if (inputEnabled)
            this.nativeSession.setInputState((byte) 1);
        else
            this.nativeSession.setInputState((byte) 0);
    }

    /**
     * Snapshot of the session settings handed to nativeSupport. coreManager must be non-null.
     * audioEnabled follows inAddon, which is true only when SessionRestoreThread succeeds.
     * Example: LOLLIPOP_SAMSUNG mode gives addonCapture 0 and lollipopCapture 1, and NOT_PERMITTED
     * gives 0 for both.
     */
    public final synchronized void sendSessionSettings(boolean inAddon) {
        SessionSettings config = new SessionSettings();

        config.hostLabel = this.sessionState.hostLabel;
        config.serverFlag = this.sessionState.serverFlag;
        config.nativeLibraryDir = this.context.getApplicationInfo().nativeLibraryDir;
        config.reservedCounter = this.sessionState.reservedCounter;
        config.coreInfo = this.coreManager.getCoreInfo();
        config.rotationDegrees = DeviceUtils.getRotationDegrees(this.context);
        config.audioEnabled = inAddon ? 1 : 0;

        int addonCapture = 0;
        int lollipopCapture = 0;

        if (this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE
                || this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                || this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM
                || this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
            addonCapture = 1;
        }

        if (this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP
                || this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            lollipopCapture = 1;
        }

        config.addonCapture = addonCapture;
        config.lollipopCapture = lollipopCapture;

        config.cryptUse = this.sessionState.cryptUse ? 1 : 0;
        config.httpsPort = this.sessionState.httpsPort;

        this.nativeSupport.setSessionSettings(config);
    }

    /**
     * The argument is logged as a connection type and passed to startInvite. onInviteAgent uses
     * 443.
     */
    public void startInviteThread(int port) {
        Logger.d("AnySupportService", String.format("[Main] session Invite Thread is started <connectionType : %d>", port));
        this.nativeSupport.startInvite(port);
    }

    /**
     * Outbound message 12 with arg1 1 tells clients that capture is ready. startRemoteSession
     * sends it first.
     */
    public final void notifyScreenCaptureReady() {
        Message msg = Message.obtain(null, 12);
        msg.arg1 = 1;

        this.broadcastMessage(msg);
    }

    /**
     * If a session is already running, only the screen size is sent again. Otherwise the full
     * start sequence runs: flags, connection task, core, native session, app monitor, invite
     * manager, screen size, then outbound message 2 with arg1 0.
     */
    public final synchronized void startRemoteSession() {
        Logger.d("AnySupportService", "startRemoteSession1");
        if (this.sessionState.running.get()) {
            Logger.d("AnySupportService", "startRemoteSession1.5");
            Point res = DeviceUtils.getRealScreenSize(context);
            this.nativeSession.sendScreenSize(context, res.x, res.y, false);
        } else {
            // BEGIN restart components
            Logger.d("AnySupportService", "startRemoteSession2");
            this.notifyScreenCaptureReady();

            // These flags are set before any component starts. stopping set to true is what
            // endRemoteSession later resets.
            this.sessionState.busy.set(false);
            this.sessionState.running.set(true);
            this.sessionState.stopping.set(true);

            // connected is set by SessionRestoreThread and cleared by stopReconnectThread. A start
            // that follows a restore only clears the flag. A fresh start records START_TIME and
            // notifies addonRegistry.
            if (this.sessionState.connected.get()) {
                this.sessionState.connected.set(false);
            } else {
                this.sessionState.startTime = System.currentTimeMillis();
                this.sessionState.setLongPreference(this.context, "START_TIME", this.sessionState.startTime);

                this.addonRegistry.onSessionStarted();
            }

            Logger.d("AnySupportService", "startRemoteSession2.1");
            this.connectionManager.start();

            Logger.d("AnySupportService", "startRemoteSession2.2");
            // Only LOLLIPOP mode restarts capture through serviceHandler, and the cast holds
            // because initCoreEventManager builds a ScreenCaptureManager for that mode. Every
            // other mode calls start with no null check, so a core must already exist.
            if (this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP) {
                if (this.coreManager != null)
                    ((ScreenCaptureManager) this.coreManager).restartLScreenCapture(this.serviceHandler);
            } else {
                this.coreManager.start();
            }

            Logger.d("AnySupportService", "startRemoteSession2.3");
            this.nativeSession.start();

            Logger.d("AnySupportService", "startRemoteSession2.4");
            if (this.sessionState.isAppMonitorEnabled()) {
                this.systemMonitor.startMonitoring();
            }

            Logger.d("AnySupportService", "startRemoteSession2.5");
            this.inviteManager.start();
            // END restart components

            Point res = DeviceUtils.getRealScreenSize(context);

            Logger.d("AnySupportService", "startRemoteSession3");
            this.nativeSession.sendScreenSize(context, res.x, res.y, false);

            // Outbound 2 marks the session as started for clients. It does not mean the inbound
            // unregister code.
            Message msg = Message.obtain(null, 2);
            msg.arg1 = 0;
            this.broadcastMessage(msg);

            Logger.d("AnySupportService", "startRemoteSession4");
            // Mirrors the UI teardown in endRemoteSession: the overlay and floating view appear
            // only outside addon mode with overlays allowed, and the notification and status icon
            // appear whenever indicators are not hidden.
            this.serviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!getSessionState(SessionController.this).isSessionIndicatorHidden()) {
                        if (!DeviceCapabilities.isAddonServiceMode() && !DeviceCapabilities.isOverlayDisabled()) {
                            getInputManager(SessionController.this).showOverlay();
                            getInputManager(SessionController.this).showFloatingView();
                        }
                    }

                    if (!getSessionState(SessionController.this).isSessionIndicatorHidden()) {
                        getInputManager(SessionController.this).showSessionNotification();
                        getInputManager(SessionController.this).showStatusIcon();
                    }
                }
            });
        }
    }

    /**
     * The caller's msg is never sent. Each client gets its own Message built from what, arg1, arg2
     * and obj. A RemoteException removes that client through the iterator, while any other
     * exception is ignored and the client stays registered.
     */
    public final void broadcastMessage(Message msg) {
        synchronized (this.clients) {
            Iterator it = this.clients.iterator();
            while (it.hasNext()) {
                Messenger client = (Messenger) it.next();
                try {
                    Message clientMsg = Message.obtain(null, msg.what, msg.arg1, msg.arg2);
                    clientMsg.obj = msg.obj;
                    client.send(clientMsg);
                } catch (RemoteException e) {
                    it.remove();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Outbound message 4 carries the core prepare result, with arg1 1 for success and 0 for
     * failure.
     */
    public final void broadcastFlag(boolean success) {
        Message msg = Message.obtain(null, 4);
        msg.arg1 = success ? 1 : 0;
        this.broadcastMessage(msg);
    }

    /**
     * Outside addon mode it closes all activities and opens MainActivity on the end fragment.
     * Unless silent, it then waits up to 5000 ms on the visible monitor, or less if another thread
     * notifies it. Because the caller is synchronized, other synchronized methods of this
     * controller block during that wait. Addon mode releases the core; other modes stop the
     * service.
     */
    public final void showEndFragment(boolean silent) {
        if (!DeviceCapabilities.isAddonServiceMode()) {
            this.sessionState.finishAllActivities();
            Intent intent = new Intent(this.service.getApplication(), MainActivity.class);
            intent.putExtra("fragmentID", MainActivity.FragmentId.FRAGMENT_END.ordinal());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.context.startActivity(intent);

            if (!silent) {
                synchronized (this.sessionState.visible) {
                    try {
                        this.sessionState.visible.wait(5000L);
                    } catch (InterruptedException ex) {
                        Logger.d("AnySupportService", String.format("[Main] EndFragment Wait <error : %s>", ex.toString()));
                    }
                }
            }
        }

        Logger.d("AnySupportService", "cleanRemoteSession10");
        if (DeviceCapabilities.isAddonServiceMode() && this.coreManager != null) {
            this.coreManager.release();
        }

        if (!DeviceCapabilities.isAddonServiceMode()) {
            this.service.stopSelf();
        }

        Logger.d("AnySupportService", "cleanRemoteSession11");
    }

    /**
     * Hides the session notification on serviceHandler's looper. Outside addon mode it also
     * reopens MainActivity on the main fragment, so the user sees that the session is restoring.
     */
    public final void showSessionRestoring() {
        Logger.d("AnySupportService", String.format("[Main] showRemotesessionRestroing"));
        this.serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!getSessionState(SessionController.this).isSessionIndicatorHidden())
                    getInputManager(SessionController.this).hideSessionNotification();
            }
        });

        if (!DeviceCapabilities.isAddonServiceMode()) {
            this.sessionState.finishAllActivities();
            Intent intent = new Intent(this.service.getApplication(), MainActivity.class);
            intent.putExtra("fragmentID", MainActivity.FragmentId.FRAGMENT_MAIN.ordinal());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.context.startActivity(intent);
        }
    }

    /**
     * Any earlier restore thread is stopped before a new one starts, so at most one restore thread
     * is created at a time. A failure while stopping fileTransferManager is only logged.
     */
    public final void startSessionRestoreThread() {
        if (this.restoreThread != null)
            this.stopReconnectThread();

        this.restoreThread = new SessionRestoreThread();
        this.restoreThread.start();

        try {
            this.fileTransferManager.stop();
        } catch (Exception ex) {
            Logger.d("AnySupportService", String.format("[Main] startSessionRestoreThread - FileTransferManager <error : %s>", ex.toString()));
        }
    }

    /**
     * Clearing connected first makes the next startRemoteSession a fresh start that records
     * START_TIME. A live thread is interrupted and awaited for up to 3000 ms.
     */
    public final void stopReconnectThread() {
        this.sessionState.connected.set(false);

        if (this.restoreThread != null) {
            if (this.restoreThread.isAlive()) {
                this.restoreThread.interrupt();

                try {
                    this.restoreThread.join(3000L);
                } catch (InterruptedException ex) {
                    Logger.d("AnySupportService", String.format("[Main] Stop Reconnect Thread <error : %s>", ex.toString()));
                }

                this.restoreThread = null;
            }
        }
    }

    /**
     * Retries the kmsClient handshake about every 100 ms. After 10 s it shows the restoring screen
     * once, and after 120 s it ends the session. Example: with no success, attempts run at roughly
     * 0, 0.1 and 0.2 s and onward, the restoring screen appears soon after 10 s, and the end call
     * comes at about 120 s. An interrupt during the sleep or at the loop check ends the thread
     * without ending the session.
     */
    public class SessionRestoreThread extends Thread {
        public long lastAttemptTime = 0;

        public void run() {
            this.lastAttemptTime = System.currentTimeMillis();
            // connected set to true marks a restore, so a later startRemoteSession skips
            // START_TIME and onSessionStarted.
            sessionState.connected.set(true);

            try {
                boolean restoreInitialized = false;

                while (!Thread.currentThread().isInterrupted()) {
                    if (isRestoreTimedOut()) {
                        Logger.d("AnySupportService", String.format("[Main] SessionRestoreThread <error : timeout>"));
                        // isInternal is true so that endRemoteSession does not try to stop and
                        // join this same thread.
                        endSessionStatic(SessionController.this, true, false, false);
                        return;
                    }

                    // On success the settings are re-sent with inAddon true, which sets
                    // audioEnabled to 1, and the thread exits.
                    if (tryRestoreSession()) {
                        sendSessionSettingsStatic(SessionController.this, true);
                        return;
                    }

                    Thread.sleep(100);

                    if (isRestoringScreenDue() && !restoreInitialized) {
                        showRestoringStatic(SessionController.this);
                        restoreInitialized = true;
                    }
                }
            } catch (InterruptedException ex) {
                Logger.d("AnySupportService", String.format("[Main] SessionRestoreThread <error : %s>", ex.toString()));
            }
        }

        /**
         * Reads the outer kmsClient field on every attempt, so a client replaced by message 4 is
         * used from then on. Only a handshake result of 0 counts as success.
         */
        public final boolean tryRestoreSession() {
            if ((SessionController.this.kmsClient == null) || (sessionState == null))
                return false;

            int result = SessionController.this.kmsClient.performHandshake(sessionState.reservedLevel, true);

            Logger.d("AnySupportService", String.format("[Main] Session Restore <result : %d>", result));

            return result == 0;
        }

        /**
         * lastAttemptTime is set once when run starts, so both checks measure time since the
         * restore began rather than since the last attempt.
         */
        public final boolean isRestoringScreenDue() {
            return (System.currentTimeMillis() - this.lastAttemptTime) > 10000;
        }

        public final boolean isRestoreTimedOut() {
            return (System.currentTimeMillis() - this.lastAttemptTime) > 120000;
        }
    }

    /**
     * Outbound message 6 asks clients to end the session.
     */
    @Override
    public void notifyEndRequest() {
        Message msg = Message.obtain(null, 6);
        this.broadcastMessage(msg);
    }

    @Override
    public void onCTOSReady() {
        Logger.d("AnySupportService", String.format("[Native -> Main] onCTOSReady"));
    }

    /**
     * The service is made foreground before capture starts. The cast requires the current core to
     * be a ScreenCaptureManager.
     */
    @Override
    public void onScreenCaptureResult(int resultCode, Intent data, int agentId) {
        ServiceUtils.startForegroundService(this.service);
        ((ScreenCaptureManager) this.coreManager).startScreenCapture(resultCode, data);
    }

    /**
     * Sends {"app_name": name} as content type 2 in a ServerMessage(-1), then shows a localized
     * toast. If put throws, an empty JSON object is still sent.
     */
    @Override
    public void onApplicationStarted(String packageName) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("app_name", AppNameResolver.getAppName(this.context, packageName));
        } catch (JSONException ex) {
            Logger.d("AnySupportService", String.format("[Main] start Application <error : %s>", ex.toString()));
        }

        ServerMessage message = new ServerMessage(-1);
        message.setContent(2, obj.toString());
        this.nativeSession.sendMessage(message);

        String toast = String.format(this.context.getResources().getString(R.string.system_message_start_app), AppNameResolver.getAppName(this.context, packageName));
        this.addonRegistry.showSystemMessage(toast);
    }

    @Override
    public void onMainServerDisconnected() {
        Logger.d("AnySupportService", String.format("[KMS -> Main] Main Server Connection Disconnected"));
    }

    @Override
    public void onScreenRotateByAgent(short clientId, int rotateType, int angle) {
        Logger.d("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent <clientId : %d><rotateType : %d><angle : %d>", clientId, rotateType, angle));

        // rotateType 3 sets the agent rotation outright, 2 subtracts angle, 1 adds it, and 4
        // changes nothing. A left turn is kept from 0 to 359: 0 - 90 gives 270.
        if (rotateType == 3) {
            // An absolute angle is reduced too: 450 becomes 90.
            this.sessionState.rotationByAgent = angle;
            this.sessionState.rotationByAgent %= 360;

            Logger.d("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_ABSOLUTE <RotationByAgent : %d>", this.sessionState.rotationByAgent));
        } else if (rotateType == 2) {
            this.sessionState.rotationByAgent -= angle;
            // A large left turn is reduced too: 90 - 450 = -360 gives (0 + 360) % 360 = 0.
            this.sessionState.rotationByAgent = (this.sessionState.rotationByAgent % 360 + 360) % 360;

            Logger.d("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_LEFT <RotationByAgent : %d>", this.sessionState.rotationByAgent));
        } else if (rotateType == 1) {
            // Example: 270 + 180 = 450, and 450 % 360 = 90.
            this.sessionState.rotationByAgent += angle;
            this.sessionState.rotationByAgent %= 360;

            Logger.d("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_RIGHT <RotationByAgent : %d>", this.sessionState.rotationByAgent));
        } else if (rotateType == 4) {
            Logger.d("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_REFRESH"));
        }

        // The current orientation and device rotation go to updateRotation, which combines them
        // with the agent rotation stored above.
        Configuration config = this.context.getResources().getConfiguration();
        int direction = config.orientation;

        this.updateRotation(direction, DeviceUtils.getRotationDegrees(context));
    }

    /**
     * Every result is broadcast as outbound message 1. Only result 0 pushes settings, with inAddon
     * false.
     */
    @Override
    public void onServerConnectResult(int result) {
        Message msg = Message.obtain(null, 1);
        msg.arg1 = result;
        this.broadcastMessage(msg);

        if(result == 0)
            sendSessionSettings(false);
    }

    /**
     * With no retries left, the session ends; otherwise one retry is spent on a new restore
     * thread.
     */
    @Override
    public void onReconnectFailed() {
        if (this.restoreRetries == 0) {
            this.endRemoteSession(false, false, false);
        } else {
            restoreRetries = this.restoreRetries - 1;
            this.startSessionRestoreThread();
        }
    }

    /**
     * Addon mode also sends message 8 with arg1 1 once the teardown returns.
     */
    @Override
    public void onDisconnected() {
        Logger.d("AnySupportService", String.format("[Native -> Main] disconnected"));

        this.endRemoteSession(false, false, false);

        if (DeviceCapabilities.isAddonServiceMode()) {
            Message msg = Message.obtain(null, 8);
            msg.arg1 = 1;
            this.broadcastMessage(msg);
        }
    }

    @Override
    public void onSessionTerminated() {
        this.endRemoteSession(false, false, false);
    }

    /**
     * On failure in the dedicated-app or ELM modes, no result is broadcast. Instead, a retry in
     * LOLLIPOP_SAMSUNG mode is posted, and its own prepare result comes back here. Any other
     * failure switches to NOT_PERMITTED with a NoCaptureCoreManager and broadcasts 0. Success
     * broadcasts 1.
     */
    @Override
    public void onCorePrepared(final boolean success) {
        if (!success) {
            if (this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                    || this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
                    || this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM) {
                this.serviceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("AnySupportService", String.format("[Main] CoreManager  Preparing is Failed, Change ScreenCapture Method <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));

                        Logger.d("AnySupportService", String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                        sessionState.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
                        initCoreEventManager();
                        coreManager.prepare();
                    }
                });

                return;
            } else {
                this.sessionState.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
                this.coreManager = new NoCaptureCoreManager(context, this);
            }
        }

        this.broadcastFlag(success);
    }

    /**
     * Mode 1 selects continuous invites and mode 2 a single invite; any other mode leaves the
     * invite mode unchanged.
     */
    @Override
    public void onInviteModeSelected(int mode, int flags) {
        if (mode == 1) {
            this.inviteManager.setInviteMode(InviteManager.InviteMode.CONINUE);
        } else if (mode == 2) {
            this.inviteManager.setInviteMode(InviteManager.InviteMode.ONCE);
        }
    }

    @Override
    public void onPackageData(byte[] packageData) {
        this.nativeSession.sendPackageData(packageData);
    }

    @Override
    public void onAudioStateChanged(boolean audioEnabled) {
        this.nativeSession.setAudioState((byte) (audioEnabled ? 1 : 0));
    }

    @Override
    public void onScreenRefreshByAgent(short clientId) {

        Logger.d("AnySupportService", String.format("[Native -> Main] onScreenRefreshByAgent <clientId : %d>", clientId));

        ServerSession.getInstance().refreshScreen(this.context);
    }

    @Override
    public void onSessionInviteConnectFail(short clientId) {
        Logger.d("AnySupportService", String.format("[Native -> Main] Session Invite Connect Fail"));
    }

    /**
     * Addon mode treats a lost connection as a disconnect. Otherwise the retry budget is reset to
     * 3, and a restore starts only if a session was running. Clearing running makes the restored
     * session take the full start path in startRemoteSession.
     */
    @Override
    public void onConnectionLost() {
        if (DeviceCapabilities.isAddonServiceMode()) {
            this.onDisconnected();
        } else {
            this.sessionState.stopping.set(false);
            this.restoreRetries = 3;

            if (this.sessionState.running.get()) {
                this.sessionState.running.set(false);
                this.startSessionRestoreThread();
            }
        }
    }

    /**
     * Without a running session, clients only hear that the remote side disconnected; a running
     * session is ended in full.
     */
    @Override
    public void onSegmentFail() {
        Logger.d("AnySupportService", String.format("[Native -> Main] onSegmentFail"));

        if (!this.sessionState.running.get()) {
            this.notifyRemoteDisconnected();
        } else {
            this.endRemoteSession(false, true, false);
        }
    }

    /**
     * Both real dimensions are divided by scaleX before the core computes the percent against the
     * viewer size. Example: a real size of 1080x2340 with scaleX 2 gives 540x1170.
     */
    @Override
    public void onViewerSizeChanged(int width, int height) {
        Point res = DeviceUtils.getRealScreenSize(context);

        int realWidth = res.x;
        int realHeight = res.y;

        int scaledWidth = (int) (realWidth / this.sessionState.scaleX);
        int scaledHeight = (int) (realHeight / this.sessionState.scaleX);

        int percent = this.coreManager.calculateScalePercent(scaledWidth, scaledHeight, width, height);

        Logger.d("AnySupportService", String.format("[Native -> Main] Viewer Size Changed <width : %d><height : %d><scalePercent : %d>", width, height, percent));

        this.nativeSupport.setScalePercent(percent);
        scalePercent = percent;

        this.coreManager.setViewerSize(width, height);
    }

    /**
     * Replies with the real screen size, with the last argument true, where the start path passes
     * false.
     */
    @Override
    public void onScreenInfoRequested(short clientId) {
        Point res = DeviceUtils.getRealScreenSize(context);

        this.nativeSession.sendScreenSize(context, res.x, res.y, true);
    }

    @Override
    public void onInviteInfo(int currentId, int port) {
        this.inviteManager.handleInviteInfo(currentId, port);
    }

    @Override
    public void onScreenData(byte[] data, int size, int width, int height) {
        this.nativeSupport.SetScreenData(data, size, width, height);
    }

    /**
     * flags is stored before startRemoteSession, which reads it. The server session is configured
     * on its own thread, so this callback does not wait for that work.
     */
    @Override
    public void onConnected(short mobileSetting) {
        Logger.d("AnySupportService", String.format("[Native -> Main] connected <mobileSetting : %d>", mobileSetting));

        // flags is stored before startRemoteSession, which reads it through isAppMonitorEnabled and
        // isSessionIndicatorHidden.
        this.sessionState.flags = mobileSetting;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerSession session = ServerSession.getInstance();
                session.configure(getContext(SessionController.this), getSessionState(SessionController.this).reservedLevel);
                session.refreshScreen(getContext(SessionController.this));
            }
        }).start();

        Logger.d("AnySupportService", "setRemoteStatusMonitorProperties : " + DeviceCapabilities.setRemoteStatusMonitorProperties(this.context));

        this.startRemoteSession();
    }

    /**
     * A failure counts as a remote disconnect only when the native engine is idle; otherwise
     * another connection is in progress and the failure is only logged.
     */
    @Override
    public void onConnectFail() {
        Logger.d("AnySupportService", String.format("[Native -> Main] connect fail (single connection is processing)"));
        if (!this.nativeSupport.isRunning()) {
            this.notifyRemoteDisconnected();
        } else {
            Logger.d("AnySupportService", String.format("[Native -> Main] connect fail (anothrer connection is processing"));
        }
    }

    @Override
    public void onInviteAgent() {
        this.startInviteThread(443);
    }

    /**
     * If the agent rotation equals lastAgentRotation, newRotation is the device degree alone. When
     * it changed, the agent angle is added, 90 or 270 swaps portrait and landscape, and the last
     * values reset to -1 so the state is sent again. Example: degree 0, agent 90, portrait gives
     * landscape with newRotation 90, so state 2. Example: degree 90, agent 180, portrait gives
     * 270, so state 3.
     */
    public void updateRotation(int direction, int degree) {
        int state = -1;
        int newRotation = degree;
        int newRotationByAgent = this.sessionState.rotationByAgent;

        if (newRotationByAgent != this.lastAgentRotation) {
            newRotation = (degree + newRotationByAgent) % 360;
            if (newRotationByAgent == 90 || newRotationByAgent == 270) {
                if (direction == Configuration.ORIENTATION_PORTRAIT) {
                    direction = Configuration.ORIENTATION_LANDSCAPE;
                } else if (direction == Configuration.ORIENTATION_LANDSCAPE) {
                    direction = Configuration.ORIENTATION_PORTRAIT;
                }
            }

            Logger.d("AnySupportService", String.format(
                    "mRotationByAgent : %d, mOldRotationByAgent : %d, mOldRotation : %d, newRotation : %d",
                    newRotationByAgent, this.lastAgentRotation, this.lastRotation, newRotation));

            this.lastAgentRotation = this.sessionState.rotationByAgent;
            this.lastRotationType = -1;
            this.lastRotation = -1;
        }

        // Orientation codes sent to the native session: 1/3 portrait, 2/4 landscape
        switch (direction) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (newRotation == 0 || newRotation == 90)
                    state = 1;
                else
                    state = 3;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (newRotation == 0 || newRotation == 90)
                    state = 2;
                else
                    state = 4;
                break;
        }

        // The orientation state and the capture refresh are sent only when the state changes,
        // while the rotation degrees below are sent every time. A direction that is neither
        // portrait nor landscape leaves state at -1, which is sent as byte -1 whenever the last
        // state differs.
        if (state != this.lastRotationType) {
            if (this.nativeSession != null)
                this.nativeSession.setOrientation((byte) state);

            if (this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP
                    || this.sessionState.captureMode == AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                if (this.coreManager != null)
                    ((ScreenCaptureManager) this.coreManager).refreshRotation();
            }
        }

        this.nativeSupport.setRotation(newRotation);
        this.sessionState.rotation = newRotation;

        this.lastRotationType = state;
        this.lastRotation = newRotation;
    }

    /**
     * Final teardown. The core is released only if prepared, and indicators are hidden regardless
     * of the indicator flag. The restore thread is stopped, and then sessionState is cleared.
     */
    public void releaseComponents() {
        if (this.coreManager != null) {
            if (this.coreManager.isPrepared()) {
                this.coreManager.release();
            }
        }

        if (this.clipboardManager != null)
            this.clipboardManager.stop();

        if (this.inputManager != null) {
            this.inputManager.hideOverlay();
            this.inputManager.hideStatusIcon();
            this.inputManager.hideFloatingView();
            this.inputManager.hideSessionNotification();
        }

        if (this.screenManager != null)
            this.screenManager.release();

        this.stopReconnectThread();

        this.sessionState = null;
    }

    /**
     * The weak reference means queued messages do not keep the controller reachable. A message
     * that arrives after the controller is collected is dropped. Messages run on the looper of the
     * thread that created the handler.
     */
    public static class ServiceHandler extends Handler {
        public final WeakReference controllerRef;

        public ServiceHandler(SessionController host) {
            this.controllerRef = new WeakReference(host);
        }

        public void handleMessage(Message msg) {
            SessionController host = (SessionController) this.controllerRef.get();
            if (host != null) {
                SessionController.dispatchMessage(host, msg);
            }
        }
    }
}
