/*
 * File and random-value helpers used around saved web pages, plus component enabling and cookie
 * clearing. Page paths come from Constants.getHtmlFile(title), so size, existence and reading are
 * all keyed by page title. saveFile itself only toggles the offline record through
 * OfflinesDbOperate and shows a success toast. The random helpers create a new Random on each call
 * and cover uniform ints, probability checks, Gaussian values and lowercase words.
 */
package com.dalretor.browser.utilitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.providers.OfflinesDbOperate;
import com.qk.search.browser.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

public class HtmlUtility {
    public static long getHtmlFileSize(String title) {
        return getFileSize(Constants.getHtmlFile(title));
    }

    public static boolean checkHtmlFile(String title) {
        return checkFileExist(Constants.getHtmlFile(title));
    }

    public static void saveFile(Context context, String title, String content, String url, String code) {
        OfflinesDbOperate.getInstance(context).toggleOutline(title, url);
        Toast.makeText(context, context.getString(R.string.success), Toast.LENGTH_SHORT).show();
    }

    public static String readFile(String title) {
        return readFileFormat(Constants.getHtmlFile(title), "utf-8");
    }

    // 容量size
    // 判断
    public static long
    getFileSize(String file_name) {
        // File.length returns 0 for a file that does not exist, so a missing page reads as size 0.
        File file = new File(file_name);

        return file.length();
    }

    // 是否存在exist
    // 判断
    public static boolean checkFileExist(String file_name) {
        File file = new File(file_name);

        return file.exists();
    }

    public static void saveFileFormat(final String fileName, final String content, final String format) {
        // Writing happens on a new thread, so the file may not exist yet when this method returns,
        // and failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream of = new FileOutputStream(fileName)) {
                    OutputStreamWriter ofw = new OutputStreamWriter(of, format);
                    BufferedWriter bwriter = new BufferedWriter(ofw);
                    bwriter.write(content);

                    bwriter.close();
                    ofw.close();
                    of.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String readFileFormat(final String fileName, final String format) {
        String returnStr = null;
        try {
            StringBuilder content = new StringBuilder();
            FileInputStream inf = new FileInputStream(fileName);
            InputStreamReader infr = new InputStreamReader(inf, format);
            BufferedReader bufReader = new BufferedReader(infr);
            String line;
            // readLine drops line terminators, so lines are joined with no separator: "a\nb" reads
            // back as "ab". Any failure, such as a missing file, returns null.
            while ((line = bufReader.readLine()) != null) {
                content.append(line);
            }
            bufReader.close();
            returnStr = content.toString();
        } catch (Exception e) {
            returnStr = null;
        }
        return returnStr;
    }

    /**
     * Enables or disables the given component.
     */
    public static void setComponentEnabled(Context context, Class<?> clazz, boolean enable) {
        ComponentName c = new ComponentName(context, clazz.getName());
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        pm.setComponentEnabledSetting(
                c,
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void clearCookies(Context context) {
        // The sync manager instance is created first so the getInstance().sync() call below has
        // one to flush the cookie removal through.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * The context is not used; the result is uniform in 0..99.
     */
    public static int getPosibility(Context context) {
        Random r = new Random();
        return r.nextInt(100);
    }

    public static boolean getPosibility(int poss) {
        Random r = new Random();
        int ran = r.nextInt(100);

        // ran is 0..99, so poss = 30 passes for 70..99, which is 30 of 100.
        return ran >= 100 - poss;
    }

    /**
     * Both bounds are inclusive, so (2, 5) returns 2, 3, 4 or 5. Min ≥ Max returns 0.
     */
    public static int getRandomInt(int Min, int Max) {
        if (Min >= Max) {
            return 0;
        }
        Random r = new Random();
        return (r.nextInt(Max - Min + 1) + Min);
    }

    public static long getRandomLong() {
        Random r = new Random();
        return Math.abs(r.nextLong());
    }

    public static double randomNormal(int a, int b) {
        Random ran = new Random();
        double gaussian = ran.nextGaussian();
        // Shifts a standard normal sample by a and divides by b: a = 10, b = 2 and a sample of 0.4
        // give 5.2. A b of 0 gives infinity or NaN.
        return (a + gaussian) / b;
    }

    public static String getRandomWord() {
        // Word length is drawn from 2 to 5 inclusive.
        int maxSize = getRandomInt(2, 5);
        return randomWord(maxSize);
    }

    public static String randomWord(int length) {
        Random random = new Random();
        StringBuilder word = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is uniform over the 26 lowercase letters a to z.
            word.append((char) ('a' + random.nextInt(26)));
        }
        return word.toString();
    }

}
