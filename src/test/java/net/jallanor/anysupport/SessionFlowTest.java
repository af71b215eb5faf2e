/*
 * Runs the access-code flow end to end against a TestHost. dialCode launches the app to the intro,
 * taps OK to reach the dialer, sends each digit as a key-up event and confirms with DPAD_CENTER.
 * The tests then poll the main looper with waitFor until the dialer status and engine state
 * reflect the server's answer. One test drives the engine's connected callback, ends the session
 * through the confirm dialog and builds the activity the app starts for the end screen; the other
 * dials an unknown code and expects a refusal.
 */
package net.jallanor.anysupport;

import static net.jallanor.anysupport.TestHost.idle;
import static net.jallanor.anysupport.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.customize.MainActivity.FragmentId;
import net.jallanor.anysupportMobileCustomize.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The access code, the supporter joining and the end of the session, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class SessionFlowTest {
    /**
     * Created in dialCode, which each test calls first, so tearDown can stop its server.
     */
    TestHost host;

    @After
    public void tearDown() {
        host.server.stop();
    }

    MainActivity dialCode(String code) throws Exception {
        host = new TestHost(StandInServer.defaultDocument());
        MainActivity activity = host.launchToIntro();
        activity.findViewById(R.id.intro_btn_ok).performClick();
        idle();
        assertEquals(FragmentId.FRAGMENT_DIALER, activity.currentFragment);
        // Only ACTION_UP events are sent; '4', for example, becomes KEYCODE_0 plus 4, which is
        // KEYCODE_4.
        for (char digit : code.toCharArray())
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + digit - '0'));
        // DPAD_CENTER submits the dialed code.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        return activity;
    }

    @Test
    public void knownCodeWaitsForTheSupporterWhoseSessionEndsOnEnd() throws Exception {
        MainActivity activity = dialCode(String.valueOf(TestHost.CODE));
        String waiting = activity.getString(R.string.screens_dialer_status_waiting);
        waitFor(() -> waiting.equals(activity.dialerFragment.status));
        NativeAnySupport engine = host.service.controller.nativeSupport;
        // The screens get the server's answer before the session settings reach the engine.
        waitFor(engine::isRunning);

        // Calls the agent-connected callback directly, on the test thread.
        engine.getEventHandler().onConnected((short) 0);
        waitFor(() -> activity.currentFragment == FragmentId.FRAGMENT_MAIN);
        assertTrue(activity.properties.running.get());
        assertNotNull(host.service.controller.inputManager.overlayView);
        assertTrue(activity.properties.getLongPreference(activity, "START_TIME") > 0);

        activity.findViewById(R.id.main_btn_end).performClick();
        idle();
        // The end button only opens a dialog, and its OK button confirms the end.
        activity.mainFragment.dialog.okButton.performClick();
        waitFor(() -> !activity.properties.running.get());
        assertFalse(engine.isRunning());
        assertTrue(activity.isFinishing());
        // Robolectric only records the started intent, so the end-screen MainActivity is built
        // from it here.
        Intent end = shadowOf(host.app).getNextStartedActivity();
        MainActivity endActivity = Robolectric.buildActivity(MainActivity.class, end).setup().get();
        assertEquals(FragmentId.FRAGMENT_END, endActivity.currentFragment);
        assertTrue(endActivity.endFragment.isVisible());
    }

    @Test
    public void unknownCodeShowsTheRefusal() throws Exception {
        MainActivity activity = dialCode("999999");
        // The refusal text is formatted with -1, the value the refused status is expected to
        // carry.
        String refused = activity.getString(R.string.screens_dialer_status_refused, -1);
        waitFor(() -> refused.equals(activity.dialerFragment.status));
        assertFalse(host.service.controller.nativeSupport.isRunning());
    }
}
