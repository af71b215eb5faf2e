/*
 * Checks, under Robolectric, that a client registered through the service's bound Messenger gets
 * one reply to the capture-core request. The test builds the service and fixes the session's
 * capture mode. It then sends a registration of kind 1, whose replyTo records every reply,
 * followed by a request of kind 3. After draining the main looper, it expects exactly one reply,
 * of kind 4 with arg1 1.
 */
package net.jallanor.anysupport.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AnySupportProperties;

@RunWith(RobolectricTestRunner.class)
public class AnySupportMainServiceTest {

    /**
     * Each reply is kept as its what and arg1, copied into a fresh array so nothing depends on the
     * Message after the handler returns.
     */
    private final List<int[]> received = new ArrayList<>();

    @After
    public void dropSessionState() {
        // Clears the static properties instance so state set by this test does not carry into the
        // next one.
        AnySupportProperties.instance = null;
    }

    @Test
    public void registeredClientGetsThePreparedCaptureCore() throws Exception {
        AnySupportMainService service = Robolectric.buildService(AnySupportMainService.class).create().get();
        // The mode is fixed before any message is sent, so the kind-3 request works from this mode
        // rather than whatever mode create chose.
        service.controller.sessionState.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
        Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(new int[] {msg.what, msg.arg1});
            }
        });
        serviceMessenger.send(register);
        serviceMessenger.send(Message.obtain(null, 3));
        // Both sends only queue on the main looper. Idling runs the service handler and then the
        // reply handler, so received is filled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(4, received.get(0)[0]);
        assertEquals(1, received.get(0)[1]);
    }
}
