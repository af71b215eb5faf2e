/*
 * Drives MainActivity through TestHost and a local StandInServer that serves a JSON document. The
 * tests cover launch to the intro screen, the init fragment's network-error and update dialogs,
 * the licence retry path, the intro screen's add-on hand-off, a cancel-only ButtonDialog, and
 * launch links that carry server addresses. Each test builds its own host, and the shared tearDown
 * stops its server, so host must be set before anything in a test can fail. Asynchronous init is
 * awaited with TestHost.waitFor, while fragment changes are flushed with idle.
 */
package net.jallanor.anysupport.ui.fragment;

import static net.jallanor.anysupport.TestHost.idle;
import static net.jallanor.anysupport.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import net.jallanor.anysupport.TestHost;
import net.jallanor.anysupport.ui.ButtonDialog;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.customize.MainActivity.FragmentId;
import net.jallanor.anysupportMobileCustomize.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import unnamed.AnySupportProperties;

/** The start-up path from the launch through splash and init to the intro screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Set by each test and read by tearDown; if it were left null, tearDown would throw.
     */
    TestHost host;

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * Reads the message text from the dialog's inflated view. getDialog is null until the dialog
     * has been shown, which is why callers first wait for it.
     */
    static String message(ButtonDialog dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_double_button_message)).getText().toString();
    }

    @Test
    public void launchGoesThroughInitAndCaptureConsentToIntro() throws Exception {
        host = new TestHost(StandInServer.defaultDocument());
        MainActivity activity = host.launchToIntro();
        // Reaching the intro means the capture-consent step was passed, and that step leaves the
        // properties in SCREEN_CAPTURE_LOLLIPOP mode.
        assertEquals(AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP, activity.properties.captureMode);
        assertTrue(activity.properties.getServerUrl(activity).equals(host.server.getUrl()));
    }

    @Test
    public void noServerAnswerShowsNetworkErrorWithCloseAndSettings() throws Exception {
        host = new TestHost(StandInServer.defaultDocument());
        // Stopped before launch so the init fragment's request to the server gets no answer.
        host.server.stop();
        MainActivity activity = host.launch("");
        // Init runs off the main thread, so the test polls until the dialog object exists and has
        // actually been shown.
        waitFor(() -> activity.initFragment.dialog != null && activity.initFragment.dialog.getDialog() != null);
        ButtonDialog dialog = activity.initFragment.dialog;
        assertEquals(activity.getString(R.string.dialog_network_unavailable), message(dialog));
        assertEquals(activity.getString(R.string.intro_menu_setting), dialog.neutralButton.getText().toString());
        // OK finishes the activity, yet the neutral button on the same dialog is clicked
        // afterwards and still opens the settings screen.
        dialog.okButton.performClick();
        assertTrue(activity.isFinishing());
        dialog.neutralButton.performClick();
        idle();
        assertEquals(FragmentId.FRAGMENT_SETTING, activity.currentFragment);
    }

    @Test
    public void newerServerVersionAsksToUpdateAndOpensTheStore() throws Exception {
        // Raising versioncode from 1 to 999 makes the served version newer than the installed one,
        // which leads init to ask for an update.
        host = new TestHost(StandInServer.defaultDocument().replace("\"versioncode\":1", "\"versioncode\":999"));
        host.installAddon();
        MainActivity activity = host.launch("");
        waitFor(() -> activity.initFragment.dialog != null && activity.initFragment.dialog.getDialog() != null);
        assertEquals(activity.getString(R.string.dialog_msg_update_confirm), message(activity.initFragment.dialog));
        activity.initFragment.dialog.okButton.performClick();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        // Confirming opens this package's store page through a market details link and finishes
        // the activity.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedSamsungLicenceIsRetriedThenClosesTheApp() throws Exception {
        host = new TestHost(StandInServer.defaultDocument());
        host.installAddon();
        MainActivity activity = host.launch("");
        host.nextDialogActivity();
        // A Samsung capture mode takes the licence step; the Knox stand-in's licence server refuses.
        activity.properties.captureMode = AnySupportProperties.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM;
        // Re-runs the capture-mode check by hand so that it uses the mode forced just above.
        activity.initFragment.checkScreenCaptureMode();
        waitFor(activity::isFinishing);
        assertEquals(0, activity.initFragment.retryCount);
    }

    @Test
    public void introOkGoesToDialerOrLaunchesTheRequiredAddon() throws Exception {
        host = new TestHost(StandInServer.defaultDocument());
        // The fragmentID extra holds the ordinal of the FragmentId the activity opens first.
        Intent intent = new Intent(host.app, MainActivity.class).putExtra("fragmentID", FragmentId.FRAGMENT_END.ordinal());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.navigateTo(FragmentId.FRAGMENT_INTRO);
        idle();
        // With an add-on package set and selected, OK on the intro starts the add-on's
        // AddOnActivity for a result instead of going to the dialer.
        activity.properties.addonPackageName = "net.jallanor.anysupport.addon.universal";
        activity.properties.addonSelected = true;
        activity.findViewById(R.id.intro_btn_ok).performClick();
        ShadowActivity.IntentForResult addon = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("net.jallanor.anysupport.AddOnActivity", addon.intent.getComponent().getClassName());
        // The add-on came back with its accessibility service still off.
        shadowOf(activity).receiveResult(addon.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(activity.getString(R.string.dialog_single_fail_accessibility_permissions), message(activity.introFragment.dialog));

        // OK on the failure dialog still moves on to the dialer.
        activity.introFragment.dialog.okButton.performClick();
        idle();
        assertEquals(FragmentId.FRAGMENT_DIALER, activity.currentFragment);
        // Back returns to the intro so OK can be pressed again, this time with no add-on selected,
        // which leads straight to the dialer.
        activity.onBackPressed();
        idle();
        activity.properties.addonSelected = false;
        activity.findViewById(R.id.intro_btn_ok).performClick();
        idle();
        assertEquals(FragmentId.FRAGMENT_DIALER, activity.currentFragment);
    }

    @Test
    public void aDialogWithOnlyACancelButtonShowsItAndRunsItsListener() throws Exception {
        host = new TestHost(StandInServer.defaultDocument());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragmentID", FragmentId.FRAGMENT_END.ordinal())).setup().get();
        boolean[] cancelled = new boolean[1];
        // Builds a dialog that has only a cancel button. The one-element array lets the lambda
        // record the click.
        ButtonDialog dialog = new ButtonDialog.ButtonDialogBuilder().setMessage("m")
                .setCancelButton("Close", v -> cancelled[0] = true).build();
        // Shown through the fragment manager; idling lets the view be created before cancelButton
        // is read.
        dialog.show(activity.getSupportFragmentManager(), "");
        idle();
        assertEquals("Close", dialog.cancelButton.getText().toString());
        dialog.clickCancel();
        assertTrue(cancelled[0]);
    }

    @Test
    public void urlSchemeFillsThePropertiesOnTheServersHostOnly() throws Exception {
        host = new TestHost(StandInServer.defaultDocument());
        AnySupportProperties.getInstance().saveServerUrl(host.app, "http://127.0.0.1:8080");
        // The query keys map to properties: accessCode, kmsAddr as urlSchemeDomain, kmsPort,
        // ap2pAddr, ap2pPort, and urlAddr as the server URL.
        Uri uri = Uri.parse("anysupport://launch?accessCode=123456&kmsAddr=127.0.0.1&kmsPort=7100&ap2pAddr=127.0.0.1&ap2pPort=7200&urlAddr=http://127.0.0.1:8080");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).putExtra("fragmentID", FragmentId.FRAGMENT_END.ordinal());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AnySupportProperties properties = activity.properties;
        assertEquals("123456", properties.urlSchemeAccessCode);
        assertEquals("127.0.0.1", properties.urlSchemeDomain);
        assertEquals(7100, properties.kmsPort);
        assertEquals("127.0.0.1", properties.ap2pIp);
        assertEquals(7200, properties.ap2pPort);
        assertEquals("http://127.0.0.1:8080", properties.getServerUrl(activity));

        // A link naming another host leaves the server addresses as they are.
        uri = Uri.parse("anysupport://launch?kmsAddr=other.example&ap2pAddr=other.example&urlAddr=https://other.example");
        // The assertions read the same properties object as before and expect the other host's
        // addresses to have been left out.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)
                .putExtra("fragmentID", FragmentId.FRAGMENT_END.ordinal())).setup();
        assertEquals("127.0.0.1", properties.urlSchemeDomain);
        assertEquals("127.0.0.1", properties.ap2pIp);
        assertEquals("http://127.0.0.1:8080", properties.getServerUrl(activity));
    }
}
