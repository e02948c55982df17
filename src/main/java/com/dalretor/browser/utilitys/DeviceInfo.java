/*
 * Static helpers that read device, display, network, telephony and package facts and return them
 * as strings or small ints for the rest of the app. Most lookups swallow failures and fall back to
 * an empty string, null, a fixed default or a random value, but several use the system service
 * result directly. Identifier building runs getUuid → getDeviceData plus the device and Android
 * ids → createUuid, which hashes them into 32 hex characters. The class also hashes the app's
 * signing certificate through doFingerprint and can fire a background HTTP GET without waiting for
 * its result.
 */
package com.dalretor.browser.utilitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DeviceInfo {
    /**
     * Width of the current display in raw pixels as decimal text, taken from the resources'
     * display metrics; the height helper below works the same way.
     */
    private String getDisplayWidth(Context ctx) {
        Resources resources = ctx.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return String.valueOf(displayMetrics.widthPixels);
    }

    private String getDisplayHeight(Context ctx) {
        Resources resources = ctx.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return String.valueOf(displayMetrics.heightPixels);
    }

    public static boolean isNetOn(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case is
        // reported as offline.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static String getAppVer(Context context) {
        // Stays an empty string when context is null or the package lookup throws.
        String vern = "";
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                vern = packInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vern;
    }

    public static long currentSecond() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getChannel(Context ctx) {
        // The channel is the "BROW_CHANNEL" manifest meta-data value, resolved by getManifestData.
        return getManifestData(ctx, "BROW_CHANNEL");
    }

    public static String getAppId(Context ctx) {
        return getManifestData(ctx, "BROW_CHANNEL");
    }

    /**
     * Activity meta-data is read first, then application meta-data; if the application's
     * meta-data holds the key, its value replaces the activity's.
     */
    public static String getManifestData(Context ctx, String key) {
        // The activity lookup uses the runtime class of ctx, so it only finds data when ctx is an
        // Activity declared in the manifest; otherwise NameNotFoundException is thrown, ignored,
        // and only application meta-data counts.
        String packageName = ctx.getPackageName();
        String activityName = ctx.getClass().getName();
        PackageManager packageManager = ctx.getPackageManager();
        Object o = null;
        try {
            ActivityInfo info = packageManager.getActivityInfo(new ComponentName(packageName, activityName),
                    PackageManager.GET_META_DATA);
            Bundle bd = info.metaData;
            if (bd != null)
                o = bd.get(key);
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bd = info.metaData;
            if (bd != null && bd.containsKey(key))
                o = bd.get(key);

        } catch (PackageManager.NameNotFoundException e) {
        }
        // Values of any type come back through toString, so integer meta-data 1001 becomes "1001";
        // a key found in neither place gives an empty string.
        return o != null ? o.toString() : "";
    }

    public static String getDeviceId(Context context) {

        // Returns an empty string when there is no telephony service or it reports a null or empty
        // device id.
        String keyDev = "";
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            final String devid = tm.getDeviceId();
            if (devid != null && devid.length() > 0) {
                keyDev = devid;
            }
        }

        return keyDev;
    }

    public static String getLanguageStr(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Uses the short, non-daylight display name of the default zone.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    public static String getMCC(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator string is the MCC followed by the MNC; the MCC is the first three
        // digits, so "46001" yields "460". Strings of three characters or fewer give an empty
        // result.
        String simOperator = TelephonyMgr.getSimOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() > 3) {
            simOperator = simOperator.substring(0, 3);
        } else {
            simOperator = "";
        }
        return simOperator;
    }

    /**
     * get MNC（Mobile Network Code 移动网号码）
     */
    public static String getMNC(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = TelephonyMgr.getSimOperator();
        // Everything after the three-digit MCC is kept, so "46001" yields "01".
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() > 3) {
            simOperator = simOperator.substring(3, simOperator.length());
        } else {
            simOperator = "";
        }
        return simOperator;
    }

    /**
     * Returns 1 when the device id is null or fifteen zeros, else 0; a null context also gives 0.
     */
    public static int isSimulator(Context context) {

        if (context == null) {
            return 0;
        }

        int ret = 0;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null || imei.equals("000000000000000")) {
            ret = 1;
        }

        return ret;

    }

    public static String getImeiMacId(Context ctx) {
        // This default survives only if an exception is thrown; a null id or MAC is concatenated
        // as the text "null", e.g. "null,null".
        String s = "0000,0000";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            String mac = getMacAddress(ctx);
            s = imei + "," + mac;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Returns null when the Wi-Fi service or its connection info yields no address or throws.
     */
    private static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            if (macAddress != null) {
                return macAddress;
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidVer() {
        return Build.VERSION.RELEASE;
    }

    public static String getOperator(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyMgr.getSimOperator();
    }

    public static String getScreenSize(Context cx) {
        DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        // Pixel diagonal divided by 160 × density gives inches: 1080×1920 at density 3 gives about
        // 2202.9 / 480 ≈ 4.59, rounded to 5. The rounded value is stored back in a double, so the
        // text is "5.0".
        double screenInches = Math.pow(screenWidth, 2.0) + Math.pow(screenHeight, 2.0);
        screenInches = Math.sqrt(screenInches);
        screenInches = screenInches / (160 * density);
        screenInches = Math.round(screenInches);
        return screenInches + "";
    }

    public static String getResolution(Context context) {
        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = WM.getDefaultDisplay().getWidth();
        int screenHeight = WM.getDefaultDisplay().getHeight();
        // Dimensions are swapped so the shorter side comes first; a landscape 1920×1080 screen
        // reports "1080*1920".
        if (screenWidth > screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        return Integer.toString(screenWidth) + "*" + Integer.toString(screenHeight);
    }

    public static String getNetType(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        connManager.getAllNetworkInfo();
        // Wi-Fi is checked before mobile, so a device connected to both reports "wifi".
        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            return "wifi";
        } else if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
            return "mobile";
        }
        return "none";
    }

    public static String getSignName(Context ctx) {
        String md5Fingerprint = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            // Only the first signature is hashed; any failure, including a missing signature,
            // leaves the empty string.
            Signature sig = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            md5Fingerprint = doFingerprint(sig.toByteArray(), "MD5");
        } catch (Exception e) {

        }
        return md5Fingerprint;
    }

    public static String getDeviceData() {
        // The SDK level is followed by one digit per Build field, its length modulo 10. A BRAND of
        // "google" contributes 6 and a 12-character BOARD contributes 2.
        return "" + android.os.Build.VERSION.SDK_INT + android.os.Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
    }

    /**
     * Produces the lowercase hex MD5 of the three strings joined, 32 characters. If MD5 is
     * unavailable, it builds a UUID from the string hash codes instead and strips its dashes,
     * which also gives 32 hex characters.
     */
    private static String createUuid(String androidId, String tmDevice, String id) {
        String retUniqueId = "";
        String para = androidId + tmDevice + id; // 待散列的字符串
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(para.getBytes(), 0, para.length());
            byte[] p_md5Data = m.digest();
            String uniqueID = "";
            for (int i = 0; i < p_md5Data.length; i++) {
                // Masking makes the byte unsigned and single-digit values get a leading zero: byte
                // -1 becomes "ff", and 0x0A becomes "0a".
                int b = (0x000000FF & p_md5Data[i]);
                if (b <= 0xF) {
                    uniqueID += "0";
                }
                uniqueID += Integer.toHexString(b);
            }
            retUniqueId = uniqueID.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            long mostSigBits = androidId.hashCode();
            // The device id hash fills the upper 32 bits of the low half, leaving its lower 32
            // bits zero.
            long leastSigBits = (long) tmDevice.hashCode() << 32;
            UUID deviceUuid = new UUID(mostSigBits, leastSigBits);
            // 对于UUID的toString之后，比如：00000000-08a7-3c17-ffff-ffffe53e9087
            // 我们要去掉中间的横杠
            String uniqueId = deviceUuid.toString();
            // The cuts skip the dashes at indexes 8, 13, 18 and 23 of the 36-character UUID text.
            retUniqueId = uniqueId.substring(0, 8) + uniqueId.substring(9, 13) + uniqueId.substring(14, 18)
                    + uniqueId.substring(19, 23) + uniqueId.substring(24);
        }
        return retUniqueId;
    }

    public static String getUuid(Context ctx) {
        String uniqueId = "";
        try {
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null id into the text "null", so hashing still
            // proceeds.
            final String tmDevice = "" + tm.getDeviceId();
            final String androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            final String id = getDeviceData();

            uniqueId = createUuid(androidId, tmDevice, id);
        } catch (Exception e) {
            // On any exception the result is a fresh random UUID with dashes (36 characters),
            // which differs in format and changes on every call.
            UUID deviceUuid = UUID.randomUUID();
            uniqueId = deviceUuid.toString();
        }
        return uniqueId;
    }

    protected static String doFingerprint(byte[] certificateBytes, String algorithm) throws Exception {
        // Each digest byte becomes two lowercase hex digits joined by colons; bytes 0x0A and 0xFF
        // give "0a:ff".
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(certificateBytes);
        byte[] digest = md.digest();
        String toRet = "";
        for (int i = 0; i < digest.length; i++) {
            if (i != 0)
                toRet += ":";
            int b = digest[i] & 0xff;
            String hex = Integer.toHexString(b);
            if (hex.length() == 1)
                toRet += "0";
            toRet += hex;
        }
        return toRet;
    }

    private static String removeSpaceString(String inputString) {
        String outputString = inputString;
        // Returns null for null input and for input that is empty after removing all whitespace.
        if (inputString == null) {
            return null;
        }
        outputString = inputString.replaceAll("\\s", "");

        if (TextUtils.isEmpty(outputString)) {
            return null;
        }
        return outputString;
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    public static Boolean isPkgInstall(Context ctx, String pkg) {
        try {
            // Scans every installed application for an exact package name match; any exception
            // yields false.
            List<ApplicationInfo> installed = ctx.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo apinfo : installed) {
                if (apinfo.packageName.equals(pkg)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Android id of the device
     */
    public static String getAndroidID(Context context) {
        String andriodId = "";
        try {
            andriodId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return andriodId;
    }

    public static String getRandomColor() {
        List<String> colorList = new ArrayList<String>();
        colorList.add("#FF00FF");
        colorList.add("#FF3030");
        colorList.add("#FF4040");
        colorList.add("#EE9A00");
        colorList.add("#EE7942");
        colorList.add("#EE6363");
        colorList.add("#B23AEE");
        colorList.add("#8B2500");
        colorList.add("#836FFF");
        colorList.add("#7D26CD");
        colorList.add("#458B00");
        colorList.add("#1874CD");
        colorList.add("#006400");
        colorList.add("#8B4500");

        // Math.random is in [0, 1), so the index is 0 to 13 and each of the 14 colours is equally
        // likely.
        int random = (int) (Math.random() * colorList.size());
        return colorList.get(random);
    }

    public static void sendRequestWithHttpClient(final String url) {

        // The request runs on a new thread, so the method returns at once. Only the status code is
        // checked and errors are printed, then the connection manager is shut down.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpCient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                try {
                    HttpResponse httpResponse = httpCient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        Log.d("weiwei", "success");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpCient.getConnectionManager().shutdown();
            }
        }).start();
    }

}
