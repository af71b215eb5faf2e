package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.jallanor.anysupport.TestHost.idle;
import static net.jallanor.anysupport.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Message;

import java.util.Arrays;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.TestHost;
import net.jallanor.anysupport.service.AnySupportMainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The session side as the service builds it: the screens' Messenger, the engine stand-in (the
 * agent's side is played through its event handler) and the stand-in web/KMS server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionNetworkTest {

    AnySupportMainService service;
    SessionController controller;
    AnySupportProperties props;
    NativeAnySupport engine;
    NativeEventHandler agent;
    ClientRecorder client;
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestHost host = new TestHost(StandInServer.defaultDocument());
        service = host.service;
        server = host.server;
        controller = service.controller;
        props = controller.sessionState;
        engine = controller.nativeSupport;
        agent = engine.getEventHandler();
        client = ClientRecorder.register(controller);
    }

    @After
    public void tearDown() {
        controller.systemMonitor.stopMonitoring();
        if (controller.sessionState != null)
            controller.stopReconnectThread();
        // A session left running would otherwise take the dropped connection as lost, and its
        // restore thread would outlive the test.
        controller.kmsClient.disconnect();
        server.stop();
    }

    void send(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain(null, what, arg1, arg2);
        msg.obj = obj;
        client.send(controller, msg);
    }

    /** Message 3 with no capture permitted: the core is prepared at once (message 4, arg 1). */
    void prepareCore() throws Exception {
        props.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
        send(3, 0, 0, null);
        assertEquals(1, client.last(4).arg1);
    }

    /** As the URL scheme sets them: urlAddr (web server) and kmsPort. */
    void pointAtStandIn() {
        props.serverUrlOverride = server.getUrl();
        props.kmsPort = server.getKmsPort();
    }

    void connect() throws Exception {
        pointAtStandIn();
        prepareCore();
        send(4, TestHost.CODE, 0, null);
        waitFor(() -> engine.settings != null && client.last(1) != null);
    }

    @Test
    public void accessCodeIsCheckedByTheKmsServer() throws Exception {
        pointAtStandIn();
        prepareCore();

        // A code the web server does not know gets no KMS address.
        send(4, 999, 0, null);
        waitFor(() -> client.last(1) != null);
        assertEquals(KmsClient.RESULT_NO_KMS_ADDRESS, client.last(1).arg1);

        // With the KMS host from the URL scheme (kmsAddr) the KMS server itself refuses it.
        client.messages.clear();
        props.urlSchemeDomain = "127.0.0.1";
        send(4, 999, 0, null);
        waitFor(() -> client.last(1) != null);
        assertEquals(Integer.parseInt(StandInServer.REFUSED), client.last(1).arg1);
        assertNull(engine.settings);
        assertFalse(engine.isRunning());

        // A known code: result 0 to the screens and the session settings to the engine.
        client.messages.clear();
        props.urlSchemeDomain = "";
        send(4, TestHost.CODE, 0, null);
        waitFor(() -> engine.settings != null && client.last(1) != null);
        assertEquals(0, client.last(1).arg1);
        assertTrue(engine.isRunning());
        assertEquals("none", engine.settings.coreInfo);
        assertTrue(controller.kmsClient.isConnected());
    }

    @Test
    public void lostConnectionIsRestoredOrEndsTheSession() throws Exception {
        connect();
        agent.onConnected((short) 0);
        idle();
        assertEquals(0, client.last(2).arg1);
        assertTrue(props.running.get());
        assertNotNull(controller.inputManager.overlayView);
        assertNotNull(controller.inputManager.floatingView);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(InputManager.SESSION_NOTIFICATION_ID));
        assertNotNull(shadowOf(nm).getNotification(InputManager.STATUS_ICON_ID));

        // The KMS server drops the connection: the restore thread's handshake gets it back, and the
        // settings go to the engine again (audio on, as after a restore).
        server.dropConnections();
        waitFor(() -> engine.settings.audioEnabled == 1);
        assertTrue(controller.kmsClient.isConnected());
        agent.onConnected((short) 0);
        idle();
        assertTrue(props.running.get());

        // Lost again with the server gone: no handshake succeeds, and at the time limit the
        // session ends.
        server.stop();
        waitFor(() -> props.connected.get() && controller.restoreThread != null && controller.restoreThread.isAlive());
        controller.restoreThread.lastAttemptTime -= 121000;
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        idle();
        assertFalse(engine.isRunning());
        assertTrue(engine.released);
        assertFalse(props.running.get());
        assertNull(controller.inputManager.overlayView);
        assertNull(shadowOf(nm).getNotification(InputManager.SESSION_NOTIFICATION_ID));
        assertNull(shadowOf(nm).getNotification(InputManager.STATUS_ICON_ID));
    }

    @Test
    public void agentRotationAndViewerSizeReachTheEngine() throws Exception {
        // Portrait device at 0 degrees; a quarter left is 270: landscape turned over, code 4.
        agent.onScreenRotateByAgent((short) 1, 2, 90);
        assertEquals(270, engine.rotation);
        assertEquals(4, engine.orientation);
        // The agent sets a quarter right: landscape, code 2.
        agent.onScreenRotateByAgent((short) 1, 3, 90);
        assertEquals(90, engine.rotation);
        assertEquals(2, engine.orientation);
        // Another quarter: 180 keeps portrait, the upside-down code 3.
        agent.onScreenRotateByAgent((short) 1, 1, 90);
        assertEquals(180, engine.rotation);
        assertEquals(3, engine.orientation);

        prepareCore();
        Point real = DeviceUtils.getRealScreenSize(service);
        agent.onViewerSizeChanged(real.x / 2, real.y / 2);
        assertEquals(50, engine.scalePercent);
    }

    @Test
    public void endBeforeAnyCaptureCoreStillStopsTheEngineAndTheService() throws Exception {
        send(6, 0, 0, null);
        assertTrue(engine.released);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failuresAreReportedToTheScreens() throws Exception {
        prepareCore();
        send(9, 0, 0, "host");
        assertTrue(engine.isRunning());

        // Another connection is in progress: left alone.
        agent.onConnectFail();
        idle();
        assertNull(client.last(8));

        // A segment failure outside a session: the engine stops and the screens hear of it.
        agent.onSegmentFail();
        idle();
        assertEquals(1, client.last(8).arg1);
        assertFalse(engine.isRunning());

        client.messages.clear();
        agent.onConnectFail();
        idle();
        assertEquals(1, client.last(8).arg1);
    }

    @Test
    public void appStartedWhileFlag8IsSetIsToldToTheAgent() throws Exception {
        prepareCore();
        agent.onConnected((short) 8);
        UsageStatsManager usage = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.mail", System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);

        waitFor(() -> !engine.messages.isEmpty() && ShadowToast.getTextOfLatestToast() != null);
        ServerMessage message = engine.messages.get(0);
        assertEquals(2, message.type);
        assertEquals("{\"app_name\":\"com.example.mail\"}", message.content);
        String text = service.getString(net.jallanor.anysupportMobileCustomize.R.string.system_message_start_app, "com.example.mail");
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(text), controller.addonRegistry.getMessages());
    }

    @Test
    public void packageChangesGoToScreensOrEngine() throws Exception {
        props.addonPackageName = "net.jallanor.anysupport.addon.universal";
        service.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        idle();
        assertNull(client.last(3));
        service.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:net.jallanor.anysupport.addon.universal")));
        idle();
        assertNotNull(client.last(3));

        service.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        idle();
        assertEquals(Arrays.asList("com.example.other"), engine.removedPackages);
    }

    @Test
    public void boundClientMessagesReachTheEngine() throws Exception {
        prepareCore();
        send(7, 1, 0, null);
        assertTrue(engine.controlEnabled);
        send(7, 0, 0, null);
        assertFalse(engine.controlEnabled);

        send(9, 5, 2, "host label");
        assertEquals("host label", engine.settings.hostLabel);
        assertEquals(5, engine.settings.serverFlag);
        assertEquals(2, engine.settings.reservedCounter);
        assertEquals(0, engine.settings.audioEnabled);

        send(10, 8443, 0, null);
        assertEquals(Arrays.asList(8443), engine.invitePorts);
        send(11, 9, 0, null);
        assertEquals(Arrays.asList(9), engine.dummyPorts);
    }

    @Test
    public void inviteInfoInvitesWhileAModeIsSet() throws Exception {
        prepareCore();
        agent.onConnected((short) 0);
        agent.onInviteInfo(1, 443);
        assertTrue(engine.invitePorts.isEmpty());

        agent.onInviteModeSelected(2, 0); // once
        agent.onInviteInfo(1, 443);
        agent.onInviteInfo(1, 443);
        assertEquals(Arrays.asList(443), engine.invitePorts);

        agent.onInviteModeSelected(1, 0); // every time
        agent.onInviteInfo(1, 443);
        agent.onInviteInfo(1, 443);
        assertEquals(Arrays.asList(443, 443, 443), engine.invitePorts);
    }

    @Test
    public void agentMessagesAreSavedAtTheEndWhenSaveChatIsOn() throws Exception {
        prepareCore();
        agent.onConnected((short) 0);
        agent.onTextMessage("hello");
        send(6, 0, 0, null);
        assertEquals(Arrays.asList("hello"), AddonRegistry.loadSavedMessages(service));

        // With SAVE_CHAT off the next session's messages are not kept.
        props.setSaveChat(service, false);
        agent.onConnected((short) 0);
        agent.onTextMessage("bye");
        send(6, 0, 0, null);
        assertEquals(Arrays.asList("hello"), AddonRegistry.loadSavedMessages(service));
    }
}
