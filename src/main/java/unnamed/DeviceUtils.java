/*
 * Static helpers that read device state and start system actions. They cover screen size, rotation
 * and navigation bars, app install, version and signature lookups, URL checks, audio routing, the
 * status bar, device-admin registration and enterprise license activation. Most methods take a
 * Context and go through a system service or the PackageManager, and many failures are only logged
 * and turned into false, -1, null or "". getScreenOrientation builds on getRotationDegrees,
 * getOneUiVersion and isOneUiOrLater first check isSamsungDevice, and getPackageSha1 uses
 * computeSha1. checkUrlReachable calls installDefaultSslSocketFactory and may attach the shared
 * hostnameVerifier.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import net.jallanor.anysupport.core.AnySupportApplication;
import net.jallanor.anysupport.core.AnySupportDeviceAdminReceiver;
import net.jallanor.anysupportMobileCustomize.R;

/**
 * Abstract and made up only of static members, so it is used without an instance.
 */
public abstract class DeviceUtils {
    /**
     * Accepts a host only when it equals the default_server_domain string resource, ignoring case,
     * and the platform default verifier then also accepts the session; every other host is
     * rejected. checkUrlReachable attaches it only to connections whose address contains that
     * domain.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            if (hostname.equalsIgnoreCase(AnySupportApplication.getInstance().getString(R.string.default_server_domain))) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            return false;
        }
    };

    public static boolean isSpeakerphoneOn(Context context) {
        return ((AudioManager) context.getSystemService("audio")).isSpeakerphoneOn();
    }

    /**
     * Only the xlarge size class passes the mask: a LARGE layout (3) & 4 gives 0, while XLARGE (4)
     * & 4 gives 4.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static void openCamera(Context context) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Searches the tasks listed by getAppTasks and takes the first one whose base intent's
     * component belongs to packageName. Nothing happens when no task matches.
     */
    public static void bringAppToFront(Context context, String packageName) {
        ActivityManager.RecentTaskInfo recentTaskInfo;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        Iterator<ActivityManager.AppTask> it = activityManager.getAppTasks().iterator();
        while (true) {
            if (!it.hasNext()) {
                recentTaskInfo = null;
                break;
            }
            ActivityManager.AppTask appTask = it.next();
            if (appTask.getTaskInfo().baseIntent.getComponent().getPackageName().equals(packageName)) {
                recentTaskInfo = appTask.getTaskInfo();
                break;
            }
        }
        // Only a task with a running id, above -1, is moved to the front, with
        // MOVE_TASK_WITH_HOME.
        if (recentTaskInfo != null && recentTaskInfo.id > -1) {
            activityManager.moveTaskToFront(recentTaskInfo.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            // Parsing through java.net.URL rejects malformed input before any activity starts;
            // "example.com" has no protocol, so it is only logged and nothing opens.
            Uri uri = Uri.parse(new URL(url).toString());
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (MalformedURLException unused) {
            Logger.d("AnySupport", String.format("[Main] url is invalid <url : %s>", url));
        }
    }

    /**
     * Returns true when the add-admin prompt was launched and false when the admin is already
     * active. The outcome comes back to the fragment under request code requestCode.
     */
    public static boolean registerDeviceAdmin(Fragment fragment, int requestCode) {
        // Both the component and the DevicePolicyManager come from fragment.getActivity(), so the
        // fragment must be attached to an activity when this runs.
        ComponentName componentName = new ComponentName(fragment.getActivity(), AnySupportDeviceAdminReceiver.class);
        if (!((DevicePolicyManager) fragment.getActivity().getSystemService("device_policy")).isAdminActive(componentName)) {
            // The add-admin screen receives the receiver component and the explanation text that
            // it shows to the user.
            Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
            intent.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
            intent.putExtra("android.app.extra.ADD_EXPLANATION", fragment.getResources().getString(R.string.device_admin_explanation));

            fragment.startActivityForResult(intent, requestCode);
            Logger.d("AnySupport", String.format("[Main] registerDeviceAdmin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Replaces the process-wide default socket factory for HttpsURLConnection with one from a
     * fresh TLS context. The null key and trust managers select the platform defaults. Connections
     * created afterwards use it, and a failure is only printed.
     */
    public static void installDefaultSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the audio mode first, MODE_IN_CALL when enabling and MODE_NORMAL when disabling, then
     * sets the speakerphone flag to the same value.
     */
    public static void setSpeakerphone(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (on) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Calls expandNotificationsPanel by reflection on the "statusbar" system service. It returns
     * true only after that call goes through. A null service, or any of the caught reflection
     * errors, is logged and gives false.
     */
    public static boolean expandStatusBar(Context context) {
        Object statusBarService = context.getSystemService("statusbar");
        try {
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            Logger.d("AnySupport", "statusbarManager != null");
            if (statusBarService != null) {
                Logger.d("AnySupport", "sbservice != null");
            } else {
                Logger.d("AnySupport", "sbservice == null");
            }
            if (statusBarService != null) {
                Method expandMethod = statusBarManagerClass.getMethod("expandNotificationsPanel", new Class[0]);
                // The declared methods are only written to the log, as a record of what the
                // platform class offers.
                Method[] declaredMethods = statusBarManagerClass.getDeclaredMethods();
                for (Method declaredMethod : declaredMethods) {
                    Logger.d("AnySupport", "statusbarManager/methods : " + declaredMethod.toString());
                }
                if (expandMethod != null) {
                    Logger.d("AnySupport", "expandNotificationsPanel != null");
                } else {
                    Logger.d("AnySupport", "expandNotificationsPanel == null");
                }
                // setAccessible comes before invoke so the reflective call is allowed on the
                // method.
                expandMethod.setAccessible(true);
                expandMethod.invoke(statusBarService, new Object[0]);

                return true;
            }
        } catch (ClassNotFoundException e) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (NoSuchMethodException e) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (IllegalArgumentException e) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (IllegalAccessException e) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (InvocationTargetException e) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS from the application context to close the
     * notification shade and other system dialogs. Any exception, such as the platform refusing
     * the broadcast, is logged instead of thrown.
     */
    public static void collapseStatusBar(Context context) {
        try {
            context.getApplicationContext().sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        } catch (Exception e) {
            Logger.e("AnySupport", String.format("[Main] statusbarUp <error : %s>", e.toString()));
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent("android.intent.action.DELETE");

        // NEW_TASK allows a non-Activity caller; SINGLE_TOP with CLEAR_TOP reuses an existing
        // uninstall screen instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The package: URI names the app that the system uninstall prompt will offer to remove.
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /**
     * Removes the admin only while it is active, so a call when it is not registered does nothing.
     */
    public static void unregisterDeviceAdmin(Context context) {
        ComponentName componentName = new ComponentName(context, AnySupportDeviceAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService("device_policy");
        if (devicePolicyManager.isAdminActive(componentName)) {
            Logger.d("AnySupport", String.format("[Main] unregisterDeviceAdmin", new Object[0]));
            devicePolicyManager.removeActiveAdmin(componentName);
        }
    }

    /**
     * Decodes the backwards-compatible key from LicenseKeyProvider and turns the bytes into a
     * String with the platform default charset, trimmed of surrounding whitespace. It then
     * activates that key with EnterpriseLicenseManager. When z is true, the one-argument
     * activateLicense is used; otherwise the package name is passed too. Any failure, including a
     * decode error, is logged and not passed to the caller.
     */
    public static void activateElmBackwardLicense(Context context, boolean z) {
        EnterpriseLicenseManager instance = EnterpriseLicenseManager.getInstance(context);
        try {
            LicenseKeyProvider licenseKeyProvider = new LicenseKeyProvider();
            String str = new String(licenseKeyProvider.decode(licenseKeyProvider.getBackwardsCompatibleKey())).trim();
            if (z) {
                instance.activateLicense(str);
            } else {

                instance.activateLicense(str, context.getPackageName());
                Logger.d("AnySupport", String.format("[Main] activate klm(Backwards compatible key  <getPackageName : %s>", context.getPackageName()));
            }
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Main] ativate elm <error : %s>", e.toString()));
        }
    }

    /**
     * Same flow as activateElmBackwardLicense, but the key comes from getElmKey.
     */
    public static void activateElmLicense(Context context, boolean z) {
        EnterpriseLicenseManager instance = EnterpriseLicenseManager.getInstance(context);
        try {
            LicenseKeyProvider licenseKeyProvider = new LicenseKeyProvider();
            String str = new String(licenseKeyProvider.decode(licenseKeyProvider.getElmKey())).trim();
            if (z) {
                instance.activateLicense(str);
            } else {

                instance.activateLicense(str, context.getPackageName());
                Logger.d("AnySupport", String.format("[Main] activate elm <getPackageName : %s>", context.getPackageName()));
            }
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Main] ativate elm <error : %s>", e.toString()));
        }
    }

    /**
     * Uses KnoxEnterpriseLicenseManager with the key from getKlmKey and always passes the package
     * name; errors are only logged.
     */
    public static void activateKlmLicense(Context context) {
        KnoxEnterpriseLicenseManager instance = KnoxEnterpriseLicenseManager.getInstance(context);
        try {
            LicenseKeyProvider licenseKeyProvider = new LicenseKeyProvider();
            String str = new String(licenseKeyProvider.decode(licenseKeyProvider.getKlmKey())).trim();
            instance.activateLicense(str, context.getPackageName());
            Logger.d("AnySupport", String.format("[Main] ativate klm <getPackageName : %s>", context.getPackageName()));
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Main] ativate klm <error : %s>", e.toString()));
        }
    }

    /**
     * Linear scan over every installed application, matching package names case-insensitively; the
     * first match returns true.
     */
    public static boolean isApplicationInstalled(Context context, String packageName) {
        Logger.d("AnySupport", String.format("[Main] checkApplicationInstall start <packageName : %s>", packageName));
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (applicationInfo.packageName.equalsIgnoreCase(packageName)) {
                Logger.d("AnySupport", String.format("[Main] Application has been Installed <packageName : %s>", packageName));
                return true;
            }
        }
        Logger.d("AnySupport", String.format("[Main] Application has not been Installed <packageName : %s>", packageName));
        return false;
    }

    public static boolean isValidUrl(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return false;
        }
        boolean matches = Patterns.WEB_URL.matcher(charSequence).matches();
        if (!matches) {
            // Concatenating with "" turns the CharSequence into a String for URLUtil and URL.
            String url = "" + charSequence;
            if (URLUtil.isNetworkUrl(url)) {
                try {
                    new URL(url);
                    return true;
                } catch (Exception unused) {
                    return matches;
                }
            }
        }
        return matches;
    }

    /**
     * Returns true as soon as any HTTP status comes back, even an error status like 404. It
     * returns false for an empty address or for any exception such as a timeout or a TLS failure.
     * The address must not be null, since isEmpty is called on it.
     */
    public static boolean checkUrlReachable(String address) {
        if (!address.isEmpty() && !address.equals("")) {
            boolean isHttps;
            if (address.startsWith("http://")) {
                isHttps = false;
            } else {
                if (!address.startsWith("https://")) {
                    address = "https://" + address;
                }
                isHttps = true;
            }
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(address);
                if (isHttps) {
                    // The default factory is reset before openConnection, so the new HTTPS
                    // connection picks up the fresh factory.
                    installDefaultSslSocketFactory();
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    // Only addresses containing the default server domain get the custom verifier;
                    // other hosts keep the default one.
                    if (address.contains(AnySupportApplication.getInstance().getString(R.string.default_server_domain))) {
                        httpsURLConnection.setHostnameVerifier(hostnameVerifier);
                    }
                    httpURLConnection = httpsURLConnection;
                } else {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                }

                // The 3000 ms limit covers only the connect phase.
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);

                // Calling getResponseCode is what sends the request and reads the status line, and
                // it throws if the host cannot be reached.
                Logger.d("AnySupport", String.format("[Main<->Web] Url Check <url : %s><status : %d>", url, httpURLConnection.getResponseCode()));

                httpURLConnection.getResponseCode();
                return true;
            } catch (Exception e) {
                Logger.d("AnySupport", String.format("[Main] Url Check <error : %s>", e.toString()));
                return false;
            } finally {
                // Runs on the success and failure paths alike whenever a connection was created.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        return false;
    }

    /**
     * The result is dp times the display density: 16 dp on a screen with density 2.0 gives 32 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Gives -1 when the package lookup throws NameNotFoundException.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("AnySupport", String.format("[Main] check application version <error : %s>", e.toString()));
        }
        return -1;
    }

    /**
     * Gives null when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("AnySupport", String.format("[Main] check application version <error : %s>", e.toString()));
        }
        return null;
    }

    /**
     * Combines the configuration orientation with getRotationDegrees. The result is 1 for portrait
     * at 0 or 90 degrees and 3 for portrait at 180 or 270; landscape gives 2 or 4 on the same
     * split, and any other orientation gives -1. Example: landscape at Surface.ROTATION_90 maps to
     * 270 degrees, so the result is 4.
     */
    public static int getScreenOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;

        int rotationDegrees = getRotationDegrees(context);
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                return -1;
            }
            if (rotationDegrees == 0 || rotationDegrees == 90) {
                return 2;
            }
            return 4;
        } else if (rotationDegrees == 0 || rotationDegrees == 90) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Returns 2 when rotation and orientation pair up as they do on a display whose unrotated form
     * is landscape. That means landscape at rotation 0 or 180, or portrait at 90 or 270; every
     * other pairing returns 1.
     */
    public static int getDisplayMode(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        Configuration configuration = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if ((rotation == Surface.ROTATION_0 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == Surface.ROTATION_180 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == Surface.ROTATION_90 && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) || (rotation == Surface.ROTATION_270 && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)))) {
            return 2;
        }
        return 1;
    }

    /**
     * getRealSize reports the whole display, including the areas covered by system bars.
     */
    public static Point getRealScreenSize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * Maps the rotation constants to degrees in the opposite direction: ROTATION_90 gives 270 and
     * ROTATION_270 gives 90. 0 and 180 map to themselves, and an unknown value gives 0.
     */
    public static int getRotationDegrees(Context context) {
        switch (((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            default:
                return 0;
        }
    }

    /**
     * Uses getMetrics, which may leave out system decorations, so the result can be smaller than
     * getRealScreenSize.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Falls back to (0, 0) when the location lookup throws, so a failure looks the same as a view
     * at the screen origin.
     */
    public static Point getViewScreenLocation(View view) {
        Point point = new Point(0, 0);
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            point.x = location[0];
            point.y = location[1];
        } catch (Exception unused) {
            point.x = 0;
            point.y = 0;
        }
        return point;
    }

    public static int getNavigationBarHeight(Resources resources) {
        // getIdentifier returns 0 when the platform has no such dimension, and that case yields 0
        // pixels.
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    }

    public static int getNavigationBarWidth(Resources resources) {
        // Same lookup as getNavigationBarHeight, for the platform's navigation_bar_width
        // dimension.
        int identifier = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    }

    /**
     * Returns "" when isSamsungDevice is false, when the SEM_PLATFORM_INT field is missing, or
     * when the value is below 90000. Otherwise it subtracts 90000 and formats the rest as
     * major.minor. Example: 100500 becomes 10500, so major is 10500 / 10000 = 1 and minor is
     * (10500 % 10000) / 100 = 5, giving "1.5".
     */
    public static String getOneUiVersion(Context context) {
        try {
            if (!isSamsungDevice(context.getApplicationContext())) {
                return "";
            }
            int version = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null) - 90000;
            if (version < 0) {
                return "";
            }
            return String.valueOf(version / 10000) + "." + String.valueOf((version % 10000) / 100);
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
            return "";
        }
    }

    /**
     * Hashes each signing certificate in turn with computeSha1 and returns the first non-empty
     * result, trimmed to drop the line break that Base64.DEFAULT appends. No signatures, or any
     * failure such as an unknown package, gives "".
     */
    public static String getPackageSha1(Context context, String packageName) {
        String sha1 = "";
        try {
            for (Signature signature : context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures) {
                sha1 = computeSha1(signature).toString();
                if (!sha1.isEmpty()) {
                    return sha1.trim();
                }
            }
            return sha1;
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getSha1Hash <packagename : %s><error : %s>", packageName, e.toString()));
            return sha1;
        }
    }

    /**
     * SHA-1 digest of the encoded signature bytes, as Base64 with the DEFAULT flags; a missing
     * algorithm or other failure returns "".
     */
    public static String computeSha1(Signature signature) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(signature.toByteArray());
            return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getSha1Hash <error : %s>", e.toString()));
            return "";
        }
    }

    public static boolean hasNavigationBar(Resources resources) {
        // Reads the platform's config_showNavigationBar boolean; when the resource is missing, its
        // identifier is 0 and the result is false.
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return identifier > 0 && resources.getBoolean(identifier);
    }

    /**
     * Same field lookup as getOneUiVersion, but returns whether the major part is at least 1,
     * which means SEM_PLATFORM_INT of 100000 or more; any failure gives false.
     */
    public static boolean isOneUiOrLater(Context context) {
        int version;
        try {
            if (!isSamsungDevice(context.getApplicationContext())) {
                return false;
            }
            version = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null) - 90000;
            if (version < 0) {
                return false;
            }
            version /= 10000;
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
            return false;

        }
        return version >= 1;
    }

    public static void openMarket(Context context, String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } catch (Exception unused) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * True only when the accessibility_enabled setting is 1 and the enabled_accessibility_services
     * list contains the add-on's AddonAccessibilityService component, compared ignoring case. A
     * missing setting leaves the flag at 0, which gives false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled");
            Log.v("AnySupport", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AnySupport", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        // The enabled-services setting is one string of package/class component names joined by
        // colons, so it is split on ':'.
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            Log.v("AnySupport", "" + "***ACCESSIBILITY IS ENABLED*** -----------------");
            String enabledServices = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            if (enabledServices != null) {
                simpleStringSplitter.setString(enabledServices);
                while (simpleStringSplitter.hasNext()) {
                    String enabledService = simpleStringSplitter.next();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("-------------- > accessibilityService :: ");
                    stringBuilder.append(enabledService);
                    stringBuilder.append(" net.jallanor.anysupport.addon.universal/net.jallanor.anysupport.addon.AddonAccessibilityService");
                    Log.v("AnySupport", stringBuilder.toString());
                    if (enabledService.equalsIgnoreCase("net.jallanor.anysupport.addon.universal/net.jallanor.anysupport.addon.AddonAccessibilityService")) {
                        Log.v("AnySupport", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("AnySupport", "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    /**
     * Returns true for any context, including null.
     */
    public static boolean isAllowed(Context context) {
        return true;
    }

    /**
     * A null context gives false; otherwise either one of the two system feature flags is enough.
     */
    public static boolean isSamsungDevice(Context context) {
        return context != null && (context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile") || context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite"));
    }
}
