/*
 * A static facade over three SharedPreferences stores opened by init: the main "myPreferences"
 * store, plus "GarmeLio" and "share_data", which are only read, as fallbacks for nickname, avatar
 * and VIP status. init must run first, because every accessor dereferences the static prefs or
 * context. Every writer uses commit(), so each change is written synchronously before the call
 * returns. The access token is kept only in memory, while the Pictures and Documents paths are
 * worked out on first use and cached.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;

import java.io.File;

public class AppPrefs {
    public static Context context;
    public static SharedPreferences prefs;
    public static SharedPreferences garmeLioPrefs;
    public static SharedPreferences sharePrefs;
    /**
     * Kept only in memory and set only by setAccessToken, so it is null again after a process
     * restart.
     */
    public static String accessToken;
    public static String picturesDir;
    public static String documentsPath;

    /**
     * Builds filesDir/Documents on the first call and caches the path string; later calls return
     * the cached string without touching the file system.
     */
    public static String getDocumentsDir() {
        if (documentsPath == null) {
            File file = new File(context.getFilesDir(), "Documents");
            if (!file.exists()) {
                file.mkdirs();
            }
            documentsPath = file.getPath();
        }
        return documentsPath;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getChannel() {
        // Null until setChannel has stored a value.
        return prefs.getString("channel", null);
    }

    /**
     * Returns null unless the isLogin flag is set. Missing strings come back null and a missing
     * score comes back as 0.
     */
    public static UserInfo getUserInfo() {
        boolean isLogin = prefs.getBoolean("isLogin", false);
        if (isLogin) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUnionid(prefs.getString("unionid", null));
            userInfo.setOpenid(prefs.getString("openid", null));
            userInfo.setSex(prefs.getString("sex", null));
            String value = prefs.getString("nickname", null);
            // A stored nickname wins; the "GarmeLio" store is read only when the primary store has
            // none.
            userInfo.setNickname(value == null ? garmeLioPrefs.getString("NICKNAME", null) : value);
            userInfo.setUserId(prefs.getString("user_id", null));
            userInfo.setUsername(prefs.getString("username", null));
            userInfo.setMobile(prefs.getString("mobile", null));
            // Avatar falls back in order: "avatar", then "headimgurl", then the "GarmeLio" store.
            value = prefs.getString("avatar", null);
            if (value == null) {
                value = prefs.getString("headimgurl", null);
            }
            userInfo.setAvatar(value == null ? garmeLioPrefs.getString("AVATAR", null) : value);
            userInfo.setScore(prefs.getInt("score", 0));
            return userInfo;
        } else {
            return null;
        }
    }

    /**
     * A stored order_no wins, and the package is built from the saved fields. Otherwise older
     * flags are tried in order: "vip" in the main store, "VIP" in the GarmeLio store, then "isVip"
     * equal to "1" in share_data. Any of these yields a lifetime package, and if none matches the
     * result is null.
     */
    public static UserPackage getUserPackage() {
        String value = prefs.getString("order_no", null);
        UserPackage userPackage = null;
        if (value != null) {
            userPackage = new UserPackage();
            userPackage.setOrderNo(value);
            // Expiry is stored as an int and compared by isVip with epoch seconds.
            userPackage.setExpiresTime(prefs.getInt("expires_time", 0));
            userPackage.setPackageTitle(prefs.getString("package_title", null));
            userPackage.setPackagePrice(prefs.getFloat("package_price", 0.0f));
            // Returning here skips the lifetime override below, so a real order keeps its own
            // expiry, title and price.
            return userPackage;
        } else if (prefs.getBoolean("vip", false)) {
            userPackage = new UserPackage();
        } else if (garmeLioPrefs.getBoolean("VIP", false)) {
            userPackage = new UserPackage();
        } else {
            // The default "2" keeps value non-null and makes a missing key count as not VIP.
            value = sharePrefs.getString("isVip", "2");
            if (value.equals("1")) {
                userPackage = new UserPackage();
            }
        }
        // Older VIP flags map to a lifetime package
        if (userPackage != null) {
            userPackage.setExpiresTime(-1);
            userPackage.setPackageTitle("终身VIP");
            userPackage.setPackagePrice(33.0f);
        }
        return userPackage;
    }

    public static String getUserToken() {
        return prefs.getString("userToken", null);
    }

    public static boolean hasAd() {
        return prefs.getBoolean("hasAd", false);
    }

    public static boolean isTrial() {
        // Defaults to true when the flag was never written.
        return prefs.getBoolean("trial", true);
    }

    public static String getPicturesDir() {
        if (picturesDir == null) {
            File file = new File(context.getFilesDir(), "Pictures");
            if (!file.exists()) {
                file.mkdirs();
            }
            picturesDir = file.getPath();
        }
        return picturesDir;
    }

    public static void init(Context context) {
        AppPrefs.context = context;
        prefs = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
        garmeLioPrefs = context.getSharedPreferences("GarmeLio", Context.MODE_PRIVATE);
        sharePrefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static boolean isAgree() {
        return prefs.getBoolean("isAgree", false);
    }

    public static boolean isLogin() {
        return prefs.getBoolean("isLogin", false);
    }

    /**
     * An expiry of -1 never lapses; any other value must be later than the current epoch second.
     * With an expiry of 1000, it is true at 999 and false at 1000. A package saved without
     * expires_time reads as 0 and so is never VIP.
     */
    public static boolean isVip() {
        UserPackage userPackage = getUserPackage();
        if (userPackage != null) {
            return userPackage.getExpiresTime() == -1 || System.currentTimeMillis() / 1000 < userPackage.getExpiresTime();
        } else {
            return false;
        }
    }

    /**
     * After this, getUserInfo returns null because isLogin is gone. getUserPackage falls back to
     * the older VIP flags because order_no is gone. Profile fields and the other package fields
     * stay stored.
     */
    public static void clearLogin() {
        prefs.edit()
                .remove("isLogin")
                .remove("userToken")
                .remove("order_no")
                .commit();
    }

    /**
     * Older VIP flags are untouched, so isVip can still be true afterwards.
     */
    public static void clearPackage() {
        prefs.edit()
                .remove("order_no")
                .remove("expires_time")
                .remove("package_title")
                .remove("package_price")
                .commit();
    }

    public static void setAgree(boolean agree) {
        prefs.edit()
                .putBoolean("isAgree", agree)
                .commit();
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void setChannel(String channel) {
        prefs.edit()
                .putString("channel", channel)
                .commit();
    }

    public static void setHasAd(boolean hasAd) {
        prefs.edit()
                .putBoolean("hasAd", hasAd)
                .commit();
    }

    public static void setTrial(boolean trial) {
        prefs.edit()
                .putBoolean("trial", trial)
                .commit();
    }

    public static void saveUserInfo(UserInfo userInfo) {
        // Android treats putString with a null value as remove. A user with no nickname therefore
        // clears "nickname", and getUserInfo then falls back to the GarmeLio store.
        prefs.edit()
                .putBoolean("isLogin", true)
                .putString("unionid", userInfo.getUnionid())
                .putString("openid", userInfo.getOpenid())
                .putString("sex", userInfo.getSex())
                .putString("nickname", userInfo.getNickname())
                .putString("user_id", userInfo.getUserId())
                .putString("username", userInfo.getUsername())
                .putString("mobile", userInfo.getMobile())
                .putString("avatar", userInfo.getAvatar())
                .putInt("score", userInfo.getScore())
                .commit();
    }

    public static void saveUserPackage(UserPackage userPackage) {
        // A null order number removes "order_no", so getUserPackage will not return this package
        // even though its other fields are saved.
        prefs.edit()
                .putString("order_no", userPackage.getOrderNo())
                .putInt("expires_time", userPackage.getExpiresTime())
                .putString("package_title", userPackage.getPackageTitle())
                .putFloat("package_price", userPackage.getPackagePrice())
                .commit();
    }

    public static void setUserToken(String token) {
        prefs.edit()
                .putString("userToken", token)
                .commit();
    }
}
