/*
 * Exercises the kind-3 request on a SessionController taken from a freshly created service, with a
 * ClientRecorder registered to collect replies. Each test sets a capture mode on the shared
 * AnySupportProperties and sends the request. It then checks the kind-4 reply, the mode after any
 * fallback, and which core manager the controller holds. The last test checks how a test tap's
 * coordinate is judged against scaleX.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.DialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Message 3 prepares the capture core of the chosen mode, with SessionController's
 * fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureCoreTest {

    public Application app;
    public SessionController controller;
    public AnySupportProperties properties;
    public ClientRecorder client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only the controller is kept; the service itself is not needed after create.
        controller = Robolectric.buildService(AnySupportMainService.class).create().get().controller;
        properties = AnySupportProperties.getInstance();
        // Reset to 1 before each test because the properties instance is shared and the tap test
        // changes scaleX.
        properties.scaleX = 1;
        // Registered before any request so that replies reach the recorder.
        client = ClientRecorder.register(controller);
    }

    @Test
    public void samsungElmWithoutKnoxRetriesWithLollipopSamsung() {
        properties.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM;
        client.send(controller, 3);

        // Without a licence, the mode falls back to SCREEN_CAPTURE_LOLLIPOP_SAMSUNG, and the
        // controller ends up holding a ScreenCaptureManager.
        assertEquals(AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG, properties.captureMode);
        assertTrue(controller.coreManager instanceof ScreenCaptureManager);
        // the retry asks for the capture consent; nothing is reported before the answer
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals(2, consent.getIntExtra("dialogType", -1));
        assertNull(client.last(4));
    }

    @Test
    public void addonThatCannotBeBoundLeavesNoCapture() {
        properties.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
        properties.addonPackageName = "net.jallanor.anysupport.addon.universal";
        // not installed here
        shadowOf(app).declareComponentUnbindable(new ComponentName(properties.addonPackageName, properties.getAddonServiceName()));
        client.send(controller, 3);

        assertEquals(0, client.last(4).arg1);
        assertEquals(AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED, properties.captureMode);
        assertTrue(controller.coreManager instanceof NoCaptureCoreManager);
    }

    @Test
    public void addonServiceCapturesForTheSession() {
        properties.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
        properties.addonPackageName = "net.jallanor.anysupport.addon.universal";
        // Holds a copy of the start message the fake add-on service receives; it is read after the
        // looper runs.
        final Message[] started = new Message[1];
        // the add-on's service: answers a start with one frame
        Messenger addon = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the handled Message is recycled once handleMessage returns.
                started[0] = Message.obtain(msg);
                // A 1 by 1 frame of four bytes, so the engine should record a data size of 4 and a
                // width of 1.
                Message frame = Message.obtain(null, AddonCoreManager.MSG_SCREEN_DATA);
                Bundle data = new Bundle();
                data.putByteArray("data", new byte[] {1, 2, 3, 4});
                data.putInt("width", 1);
                data.putInt("height", 1);
                frame.setData(data);
                try {
                    // Replies on the Messenger the core sent along with its start request.
                    msg.replyTo.send(frame);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        ComponentName name = new ComponentName(properties.addonPackageName, properties.getAddonServiceName());
        // Binding the add-on component now connects to this Messenger's binder in-process, so the
        // bind succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(name, addon.getBinder());
        client.send(controller, 3);

        assertEquals(1, client.last(4).arg1);
        // The core counts as prepared once the bind succeeds; frames flow only after start and a
        // looper pass.
        assertTrue(controller.coreManager.isPrepared());
        controller.coreManager.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddonCoreManager.MSG_START_CAPTURE, started[0].what);
        assertEquals(4, controller.nativeSupport.screenDataSize);
        assertEquals(1, controller.nativeSupport.frameWidth);
    }

    @Test
    public void testTapDecidesBetweenRealAndPrescaledCoordinates() {
        properties.scaleX = 2;
        // The result depends on scaleX as well as on the tap value, so each case sets scaleX
        // before it is checked.
        assertTrue(ScreenCaptureManager.checkUseRealCoord(app, 101));
        assertFalse(ScreenCaptureManager.checkUseRealCoord(app, 199));
        properties.scaleX = 1;
        assertTrue(ScreenCaptureManager.checkUseRealCoord(app, 103));
    }
}
