package net.jallanor.anysupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import standin.StandInServer;
import unnamed.AnySupportProperties;
import unnamed.FakeProjection;

/**
 * The host's part in tests, as Android does it: the service built and its binder handed to the
 * bind call, activities started from their intents, and the stand-in server on loopback.
 */
public class TestHost {
    public static final int CODE = 123456;

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final AnySupportMainService service;

    public TestHost(String document) throws Exception {
        this(document, 0);
    }

    /** With the stand-in's KMS socket on the given port (0: any free port). */
    public TestHost(String document, int kmsPort) throws Exception {
        AnySupportProperties.instance = null;
        server = new StandInServer(document);
        server.addCode(CODE);
        server.start(kmsPort);
        service = Robolectric.buildService(AnySupportMainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AnySupportMainService.class), service.onBind(new Intent()));
    }

    /** This device has the universal add-on installed, with its accessibility service on. */
    public void installAddon() {
        PackageInfo addon = new PackageInfo();
        addon.packageName = "net.jallanor.anysupport.addon.universal";
        addon.versionCode = 1;
        addon.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(addon);
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                addon.packageName + "/net.jallanor.anysupport.addon.AddonAccessibilityService");
    }

    /** Launches through init, grants the screen-capture consent as the user and the system would, and waits for the intro. */
    public MainActivity launchToIntro() {
        installAddon();
        MainActivity activity = launch("");
        DialogActivity consent = nextDialogActivity();
        consent.dialog.okButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(consent).getNextStartedActivityForResult();
        shadowOf(consent).callOnActivityResult(request.requestCode, Activity.RESULT_OK, FakeProjection.grant());
        waitFor(() -> activity.currentFragment == MainActivity.FragmentId.FRAGMENT_INTRO);
        assertTrue(consent.isFinishing());
        return activity;
    }

    /** MainActivity launched through the URL scheme, pointed at the stand-in server. */
    public MainActivity launch(String query) {
        // the SERVER_URL setting names the stand-in's host, which the link's addresses must be on
        AnySupportProperties.getInstance().saveServerUrl(app, server.getUrl());
        Uri uri = Uri.parse("anysupport://launch?urlAddr=" + server.getUrl() + "&kmsPort=" + server.getKmsPort() + query);
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    /** The DialogActivity the app starts next, started as Android would. */
    public DialogActivity nextDialogActivity() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName().equals(DialogActivity.class.getName()));
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, started[0]).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's network work runs on its own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
