package com.dalretor.browser.utilitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qk.search.browser.R;

import java.io.File;

/**
 * Static helpers about this app: language, version, installing an update, shortcuts and sharing.
 */
public class AppUtility {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static String getLanguageStr(Context context) {
        return DeviceInfo.getLanguageStr(context);
    }

    /** Whether the device language is Chinese. */
    public static boolean getLanguageChines(Context context) {
        return "zh".equals(getLanguageStr(context));
    }

    public static String getAppVersionName(Context context) {
        return DeviceInfo.getAppVer(context);
    }

    /** The installed version code, 0 when it can't be read. */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Whether the file at the path is an APK the package manager can read. */
    public static boolean isApkValid(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * Opens the system installer on the APK. From Android 7 a file Uri may not leave the app, so
     * the file is handed over through ApkProvider.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = ApkProvider.getUri(context, path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, APK_TYPE);
        // Callers pass the application Context, which starts activities only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Puts a launcher shortcut that opens the url in this browser.
     */
    public static void addShortcut(Activity activity, String title, String url) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setPackage(activity.getPackageName());
        String label = TextUtils.isEmpty(title) ? url : title;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
            ShortcutInfo info = new ShortcutInfo.Builder(activity, url)
                    .setShortLabel(label)
                    .setIcon(Icon.createWithResource(activity, R.mipmap.ic_launcher))
                    .setIntent(open)
                    .build();
            manager.requestPinShortcut(info, null);
        } else {
            Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            add.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher));
            activity.sendBroadcast(add);
        }
    }

    /** Offers the page's title and url to the apps that take shared text. */
    public static void sharePage(Activity activity, String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_chooser_title)));
    }
}
