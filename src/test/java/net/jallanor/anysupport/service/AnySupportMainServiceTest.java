package net.jallanor.anysupport.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;

import unnamed.AnySupportProperties;

@RunWith(RobolectricTestRunner.class)
public class AnySupportMainServiceTest {

    private final List<int[]> received = new ArrayList<>();

    @After
    public void dropSessionState() {
        AnySupportProperties.instance = null;
    }

    private Messenger registerClient(AnySupportMainService service) throws Exception {
        Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(new int[] {msg.what, msg.arg1});
            }
        });
        serviceMessenger.send(register);
        shadowOf(Looper.getMainLooper()).idle();
        return serviceMessenger;
    }

    @Test
    public void registeredClientGetsThePreparedCaptureCore() throws Exception {
        AnySupportMainService service = Robolectric.buildService(AnySupportMainService.class).create().get();
        service.controller.sessionState.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
        Messenger serviceMessenger = registerClient(service);

        serviceMessenger.send(Message.obtain(null, 3));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(4, received.get(0)[0]);
        assertEquals(1, received.get(0)[1]);
    }

    @Test
    public void installedAddOnIsAnnouncedUntilTheServiceIsDestroyed() throws Exception {
        AnySupportMainService service = Robolectric.buildService(AnySupportMainService.class).create().get();
        service.controller.sessionState.addonPackageName = "net.jallanor.anysupport.addon.universal";
        registerClient(service);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:net.jallanor.anysupport.addon.universal"));

        RuntimeEnvironment.getApplication().sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(3, received.get(0)[0]);

        service.onDestroy();
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
