package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Resolves an installed app's label.
 */
public class AppNameResolver {

    /**
     * The app's label, or the package name itself when the package is unknown.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
