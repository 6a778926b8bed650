package app.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Build-time settings read from the manifest. init must run before any other member is used.
 */
public class AppConfig {
    public static Context context;
    public static String BASE_URL;

    public static void init(Context context) {
        AppConfig.context = context.getApplicationContext();
        BASE_URL = getMetaData("BASE_URL");
    }

    /**
     * The manifest meta-data string under that name, or null when it is absent.
     */
    public static String getMetaData(String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            return info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppId() {
        return context.getPackageName();
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
