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

public abstract class DeviceUtils {
    /**
     * Accepts a host only when it equals the configured server domain, ignoring case, and the
     * platform default verifier also accepts it. Every other host is rejected.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String str, SSLSession sSLSession) {
            if (str.equalsIgnoreCase(AnySupportApplication.getInstance().getString(R.string.default_server_domain))) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(str, sSLSession);
            }
            return false;
        }
    };

    public static boolean isSpeakerphoneOn2(Context context) {
        return ((AudioManager) context.getSystemService("audio")).isSpeakerphoneOn();
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & 4) == 4;
    }

    public static void openCamera(Context context) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(268435456);
        context.startActivity(intent);
    }

    /**
     * Uses the first app task whose base intent belongs to the given package. If there is no
     * match, or the task id is negative, nothing is moved.
     */
    public static void bringAppToFront(Context context, String str) {
        ActivityManager.RecentTaskInfo recentTaskInfo;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        Iterator<ActivityManager.AppTask> it = activityManager.getAppTasks().iterator();
        while (true) {
            if (!it.hasNext()) {
                recentTaskInfo = null;
                break;
            }
            ActivityManager.AppTask next = it.next();
            if (next.getTaskInfo().baseIntent.getComponent().getPackageName().equals(str)) {
                recentTaskInfo = next.getTaskInfo();
                break;
            }
        }
        // The task is moved by persistentId. The id check only decides whether to try.
        if (recentTaskInfo != null && recentTaskInfo.id > -1) {
            activityManager.moveTaskToFront(recentTaskInfo.persistentId, 1);
        }
    }

    /**
     * The string is parsed by java.net.URL first, so a malformed URL is logged and no activity is
     * started.
     */
    public static void openUrl(Context context, String str) {
        try {
            Uri parse = Uri.parse(new URL(str).toString());
            Intent intent = new Intent("android.intent.action.VIEW", parse);
            intent.setFlags(268435456);
            context.startActivity(intent);
        } catch (MalformedURLException unused) {
            Logger.d("AnySupport", String.format("[Main] url is invalid <url : %s>", str));
        }
    }

    /**
     * Returns true when the add-admin prompt was launched and false when the admin is already
     * active. The outcome comes back to the fragment under request code i.
     */
    public static boolean registerDeviceAdmin(Fragment fragment, int i) {
        ComponentName componentName = new ComponentName(fragment.getActivity(), AnySupportDeviceAdminReceiver.class);
        if (!((DevicePolicyManager) fragment.getActivity().getSystemService("device_policy")).isAdminActive(componentName)) {
            Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
            intent.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
            intent.putExtra("android.app.extra.ADD_EXPLANATION", fragment.getResources().getString(R.string.device_admin_explanation));

            fragment.startActivityForResult(intent, i);
            Logger.d("AnySupport", String.format("[Main] registerDeviceAdmin", new Object[0]));
            return true;
        }
        return false;
    }

    public static void trustAllCertificates() {
        try {
            SSLContext instance = SSLContext.getInstance("TLS");
            instance.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(instance.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio mode is set before the speaker is toggled, so both happen in this order on every
     * call.
     */
    public static void setSpeakerphone(Context context, boolean z) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (z) {
            audioManager.setMode(2);
        } else {
            audioManager.setMode(0);
        }
        audioManager.setSpeakerphoneOn(z);
    }

    /**
     * Returns true only when the status bar service exists and the reflective call finished
     * without throwing. A null service returns false without raising anything.
     */
    public static boolean expandStatusBar(Context context) {
        Object systemService = context.getSystemService("statusbar");
        try {
            Class<?> cls = Class.forName("android.app.StatusBarManager");
            Logger.d("AnySupport", "statusbarManager != null");
            if (systemService != null) {
                Logger.d("AnySupport", "sbservice != null");
            } else {
                Logger.d("AnySupport", "sbservice == null");
            }
            if (systemService != null) {
                Method method = cls.getMethod("expandNotificationsPanel", new Class[0]);
                Method[] declaredMethods = cls.getDeclaredMethods();
                for (Method method2 : declaredMethods) {
                    Logger.d("AnySupport", "statusbarManager/methods : " + method2.toString());
                }
                if (method != null) {
                    Logger.d("AnySupport", "expandNotificationsPanel != null");
                } else {
                    Logger.d("AnySupport", "expandNotificationsPanel == null");
                }
                // The method is reached through reflection, so it is made accessible before
                // invoking it on the service object.
                method.setAccessible(true);
                method.invoke(systemService, new Object[0]);

                return true;
            }
        } catch (ClassNotFoundException e) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (NoSuchMethodException e2) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e2.toString()));
        } catch (IllegalArgumentException e3) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e3.toString()));
        } catch (IllegalAccessException e4) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e4.toString()));
        } catch (InvocationTargetException e5) {
            Logger.d("AnySupport", String.format("[Main] statusbarDown <error : %s>", e5.toString()));
            e5.printStackTrace();
        }
        return false;
    }

    public static void collapseStatusBar(Context context) {
        try {
            context.getApplicationContext().sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        } catch (Exception e) {
            Logger.e("AnySupport", String.format("[Main] statusbarUp <error : %s>", e.toString()));
        }
    }

    public static void uninstallApp(Context context, String str) {
        Intent intent = new Intent("android.intent.action.DELETE");

        intent.addFlags(872415232);
        intent.setData(Uri.parse("package:" + str));
        context.startActivity(intent);
    }

    /**
     * Does nothing when the admin component is not active.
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
     * When z is true the key is activated alone. Otherwise the package name is passed along with
     * it. Any failure is logged and swallowed, so callers get no result.
     */
    public static void activateElmBackwardLicense(Context context, boolean z) {
        EnterpriseLicenseManager instance = EnterpriseLicenseManager.getInstance(context);
        try {
            LicenseKeyProvider licenseKeyProvider = new LicenseKeyProvider();
            // The decoded key is trimmed before use, so surrounding whitespace in the stored value
            // does not matter.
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
     * Scans every installed application and matches package names ignoring case. Returns on the
     * first hit.
     */
    public static boolean isApplicationInstalled(Context context, String str) {
        Logger.d("AnySupport", String.format("[Main] checkApplicationInstall start <packageName : %s>", str));
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(128)) {
            if (applicationInfo.packageName.equalsIgnoreCase(str)) {
                Logger.d("AnySupport", String.format("[Main] Application has been Installed <packageName : %s>", str));
                return true;
            }
        }
        Logger.d("AnySupport", String.format("[Main] Application has not been Installed <packageName : %s>", str));
        return false;
    }

    /**
     * Empty or null input is false. Input the WEB_URL pattern rejects still passes if it is a
     * network URL that java.net.URL can parse.
     */
    public static boolean isValidUrl(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return false;
        }
        boolean matches = Patterns.WEB_URL.matcher(charSequence).matches();
        if (!matches) {
            String str = "" + charSequence;
            if (URLUtil.isNetworkUrl(str)) {
                try {
                    new URL(str);
                    return true;
                } catch (Exception unused) {
                    return matches;
                }
            }
        }
        return matches;
    }

    public static boolean checkUrlReachable(String str) {
        if (!str.isEmpty() && !str.equals("")) {
            boolean z;
            if (str.startsWith("http://")) {
                z = false;
            } else {
                if (!str.startsWith("https://")) {
                    str = "https://" + str;
                }
                z = true;
            }
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(str);
                if (z) {
                    trustAllCertificates();
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    // The restricted hostname verifier is installed only when the URL contains the
                    // configured server domain.
                    if (str.contains(AnySupportApplication.getInstance().getString(R.string.default_server_domain))) {
                        httpsURLConnection.setHostnameVerifier(hostnameVerifier);
                    }
                    httpURLConnection = httpsURLConnection;
                } else {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                }

                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);

                // This getResponseCode call, made while building the log arguments, sends the
                // request. Any status code, including error codes, counts as reachable. Only an
                // exception returns false.
                Logger.d("AnySupport", String.format("[Main<->Web] Url Check <url : %s><status : %d>", url, httpURLConnection.getResponseCode()));

                httpURLConnection.getResponseCode();
                return true;
            } catch (Exception e) {
                Logger.d("AnySupport", String.format("[Main] Url Check <error : %s>", e.toString()));
                return false;
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        return false;
    }

    public static float dpToPx(Context context, float f) {
        return TypedValue.applyDimension(1, f, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int getAppVersionCode(Context context, String str) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(str, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("AnySupport", String.format("[Main] check application version <error : %s>", e.toString()));
        }
        return -1;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static String getAppVersionName(Context context, String str) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(str, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("AnySupport", String.format("[Main] check application version <error : %s>", e.toString()));
        }
        return null;
    }

    /**
     * Returns 1 or 3 when orientation is 1, and 2 or 4 when orientation is 2. The lower value
     * means rotation degrees of 0 or 90. Any other orientation returns -1. For example,
     * orientation 2 with rotation index 1 gives 270 degrees, so the result is 4.
     */
    public static int getScreenOrientation(Context context) {
        int i = context.getResources().getConfiguration().orientation;

        int rotationDegrees = getRotationDegrees(context);
        if (i != 1) {
            if (i != 2) {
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
     * Returns 2 when rotation index 0 or 2 is paired with orientation 2, or index 1 or 3 is paired
     * with orientation 1. Every other pairing returns 1.
     */
    public static int getDisplayMode(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        Configuration configuration = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if ((rotation == 0 && configuration.orientation == 2) || ((rotation == 2 && configuration.orientation == 2) || ((rotation == 1 && configuration.orientation == 1) || (rotation == 3 && configuration.orientation == 1)))) {
            return 2;
        }
        return 1;
    }

    public static Point getRealScreenSize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * Index 1 maps to 270 and index 3 maps to 90. getScreenOrientation depends on this mapping.
     * Unknown indexes are treated as 0.
     */
    public static int getRotationDegrees(Context context) {
        switch (((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation()) {
            case 0:
                return 0;
            case 1:
                return 270;
            case 2:
                return 180;
            case 3:
                return 90;
            default:
                return 0;
        }
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Any failure while reading the location yields (0, 0) rather than an exception.
     */
    public static Point getViewScreenLocation(View view) {
        Point point = new Point(0, 0);
        try {
            int[] iArr = new int[2];
            view.getLocationOnScreen(iArr);
            point.x = iArr[0];
            point.y = iArr[1];
        } catch (Exception unused) {
            point.x = 0;
            point.y = 0;
        }
        return point;
    }

    /**
     * An identifier of 0 means the platform resource is missing, so the size falls back to 0.
     */
    public static int getNavigationBarHeight(Resources resources) {
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    }

    public static int getNavigationBarWidth(Resources resources) {
        int identifier = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    }

    /**
     * Subtracts 90000 from SEM_PLATFORM_INT and splits the rest into major and minor. For example,
     * 100500 gives 10500, which becomes "1.5". Non-Samsung devices, negative results and
     * reflection errors all return "".
     */
    public static String getOneUiVersion(Context context) {
        try {
            if (!isSamsungDevice(context.getApplicationContext())) {
                return "";
            }
            int i = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null) - 90000;
            if (i < 0) {
                return "";
            }
            return String.valueOf(i / 10000) + "." + String.valueOf((i % 10000) / 100);
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
            return "";
        }
    }

    /**
     * Returns the first non-empty signature digest, trimmed. The trim removes the line break that
     * Base64 encoding with flags 0 appends. Any failure returns "".
     */
    public static String getPackageSha1(Context context, String str) {
        String str2 = "";
        try {
            for (Signature signature : context.getPackageManager().getPackageInfo(str, 64).signatures) {
                str2 = computeSha1(signature).toString();
                if (!str2.isEmpty()) {
                    return str2.trim();
                }
            }
            return str2;
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getSha1Hash <packagename : %s><error : %s>", str, e.toString()));
            return str2;
        }
    }

    /**
     * Returns "" when hashing fails, which makes getPackageSha1 move on to the next signature.
     */
    public static String computeSha1(Signature signature) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA1");
            instance.update(signature.toByteArray());
            return Base64.encodeToString(instance.digest(), 0);
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getSha1Hash <error : %s>", e.toString()));
            return "";
        }
    }

    /**
     * False when the platform resource is missing.
     */
    public static boolean hasNavigationBar(Resources resources) {
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return identifier > 0 && resources.getBoolean(identifier);
    }

    /**
     * Uses the same offset as getOneUiVersion and is true when the major number is at least 1,
     * meaning SEM_PLATFORM_INT is at least 100000.
     */
    public static boolean isOneUiOrLater(Context context) {
        int i;
        try {
            if (!isSamsungDevice(context.getApplicationContext())) {
                return false;
            }
            i = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null) - 90000;
            if (i < 0) {
                return false;
            }
            i /= 10000;
        } catch (Exception e) {
            Logger.d("AnySupport", String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
            return false;

        }
        return i >= 1;
    }

    /**
     * If starting the market URI throws, the same package is opened through the web store URL
     * instead.
     */
    public static void openMarket(Context context, String str) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(268435456);
            intent.setData(Uri.parse("market://details?id=" + str));
            context.startActivity(intent);
        } catch (Exception unused) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + str)));
        }
    }

    /**
     * A missing accessibility setting leaves the flag at 0, so the method returns false. Otherwise
     * it looks for one exact component, ignoring case, in the ':'-separated list of enabled
     * services.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        int i = 0;
        try {
            i = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled");
            Log.v("AnySupport", "accessibilityEnabled = " + i);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AnySupport", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (i == 1) {
            Log.v("AnySupport", "" + "***ACCESSIBILITY IS ENABLED*** -----------------");
            String string = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            if (string != null) {
                simpleStringSplitter.setString(string);
                while (simpleStringSplitter.hasNext()) {
                    String next = simpleStringSplitter.next();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("-------------- > accessibilityService :: ");
                    stringBuilder.append(next);
                    stringBuilder.append(" net.jallanor.anysupport.addon.universal/net.jallanor.anysupport.addon.AddonAccessibilityService");
                    Log.v("AnySupport", stringBuilder.toString());
                    if (next.equalsIgnoreCase("net.jallanor.anysupport.addon.universal/net.jallanor.anysupport.addon.AddonAccessibilityService")) {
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

    public static boolean isAllowed(Context context) {
        return true;
    }

    /**
     * A null context is false. Either of the two system features is enough.
     */
    public static boolean isSamsungDevice(Context context) {
        return context != null && (context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile") || context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite"));
    }
}
