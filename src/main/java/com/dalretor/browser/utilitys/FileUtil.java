package com.dalretor.browser.utilitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalretor.browser.widget.DialogWidget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * File helpers. Saved pages, home-page icons and fetched files all live in the download folder.
 */
public class FileUtil {

    /** The public Downloads folder, where the browser's downloads land too. */
    public static String getDownloadFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    public static void mkDir(String path) {
        new File(path).mkdirs();
    }

    public static void delteFile(String path) {
        new File(path).delete();
    }

    public static boolean checkFileExist(String path) {
        return HtmlUtility.checkFileExist(path);
    }

    /** The local path a url is fetched to; a local path gives itself back. */
    public static String getDownFileName(String url) {
        return getDownloadFolder() + File.separator + getNameFromUrl(url);
    }

    /** The last segment of a url or path, without its query. */
    public static String getNameFromUrl(String url) {
        return DialogWidget.getFileName(url);
    }

    /** A bitmap from the app's assets, or null when there is none. */
    public static Bitmap getBitmapFromAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole text of an asset in the given charset, or null when it can't be read. */
    public static String readFromAssets(Context context, String name, String charset) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } catch (IOException e) {
            LogUtil.e("readFromAssets " + name + ": " + e);
            return null;
        }
    }

    public static String sizeBKM(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2f MB", size / (1024.0 * 1024.0));
    }

    /**
     * Makes JSON text safe to put, unescaped, inside a single-quoted JavaScript string: each escape
     * becomes an escaped "\\u" escape and a quote a "\u0027", line breaks go. The result is still
     * JSON, and the script's string is the original JSON again.
     */
    public static String string2Json(String json) {
        if (json == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '\\' && i + 1 < json.length()) {
                char e = json.charAt(++i);
                if (e == 'u') {
                    sb.append("\\\\u");
                    continue;
                }
                int code = "bfnrt".indexOf(e) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(e)) : e;
                sb.append(String.format(Locale.US, "\\\\u%04x", code));
            } else if (c == '\'') {
                sb.append("\\u0027");
            } else if (c == '\n' || c == '\r') {
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
