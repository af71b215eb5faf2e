package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import net.jallanor.anysupport.core.AnySupportApplication;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * The build's customisation switches and device facts. A switch is a string resource
 * (res/values/strings_capabilities.xml) whose value "use", ignoring case, turns it on, like crypt
 * and samsungDediacatedApp. Callers that pass no Context read the application's resources.
 */
public class DeviceCapabilities {

    public static boolean loaded = false;
    public static boolean updateCheckDisabled;
    public static boolean updateCheckBypassed;
    public static boolean addonServiceMode;
    public static boolean addonInstallRequired;
    public static boolean overlayDisabled;
    public static boolean carrierBuild;
    public static boolean helpMenuHidden;

    /**
     * Loads the switches from the application's resources.
     */
    public static void initialize() {
        loadSwitches(AnySupportApplication.getInstance());
    }

    /**
     * Loads the switches from the given context's resources; without a context they stay as they are.
     */
    public static synchronized void loadSwitches(Context context) {
        if (context == null)
            return;

        updateCheckDisabled = isSwitchOn(context, R.string.updateCheckDisable);
        updateCheckBypassed = isSwitchOn(context, R.string.updateCheckBypass);
        addonServiceMode = isSwitchOn(context, R.string.addonServiceMode);
        addonInstallRequired = isSwitchOn(context, R.string.addonInstallRequired);
        overlayDisabled = isSwitchOn(context, R.string.overlayDisable);
        carrierBuild = isSwitchOn(context, R.string.carrierBuild);
        helpMenuHidden = isSwitchOn(context, R.string.helpMenuHide);
        loaded = true;
    }

    public static boolean isSwitchOn(Context context, int resId) {
        return context.getResources().getString(resId).equalsIgnoreCase("use");
    }

    public static void ensureLoaded() {
        if (!loaded)
            initialize();
    }

    /**
     * Bluebird devices, by Build.MANUFACTURER, get the Bluebird add-on.
     */
    public static boolean isBluebirdDevice() {
        return "bluebird".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isCarrierBuild() {
        ensureLoaded();
        return carrierBuild;
    }

    public static boolean isAddonInstallRequired() {
        ensureLoaded();
        return addonInstallRequired;
    }

    /**
     * Whether the server URL is read from and saved to the SERVER_URL preference.
     */
    public static boolean usesSavedServerUrl(Context context) {
        return isSwitchOn(context, R.string.savedServerUrl);
    }

    public static boolean isUpdateCheckDisabled() {
        ensureLoaded();
        return updateCheckDisabled;
    }

    /**
     * The switch for devices whose apps are updated by the device's own management, read through
     * the given context.
     */
    public static boolean isUpdateCheckDisabledFor(Context context) {
        return isSwitchOn(context, R.string.updateCheckDisableForDevice);
    }

    public static boolean isUpdateCheckBypassed() {
        ensureLoaded();
        return updateCheckBypassed;
    }

    public static boolean isAddonServiceMode() {
        ensureLoaded();
        return addonServiceMode;
    }

    public static boolean isOverlayDisabled() {
        ensureLoaded();
        return overlayDisabled;
    }

    /**
     * Sets the REMOTE_STATUS flag while a session runs; true when it was written.
     */
    public static boolean setRemoteStatusMonitorProperties(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ANYSUPPORT", Context.MODE_PRIVATE);
        return prefs.edit().putBoolean("REMOTE_STATUS", true).commit();
    }

    /**
     * Clears the REMOTE_STATUS flag when a session ends; true when it was written.
     */
    public static boolean setRemoteStatusMonitorPropertiesOff(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ANYSUPPORT", Context.MODE_PRIVATE);
        return prefs.edit().remove("REMOTE_STATUS").commit();
    }

    // Reloads the switches through the init screen's context.
    public static void reloadSwitches(Context context) {
        loadSwitches(context);
    }

    // Clears a REMOTE_STATUS flag left by a session that did not end cleanly, when none runs.
    public static void clearStaleRemoteStatus(Context context) {
        if (!AnySupportProperties.getInstance().running.get())
            Logger.d("AnySupport", "[Main] clear remote status : " + setRemoteStatusMonitorPropertiesOff(context));
    }

    /**
     * true hides the Help menu item.
     */
    public static boolean isHelpMenuHidden() {
        ensureLoaded();
        return helpMenuHidden;
    }
}
