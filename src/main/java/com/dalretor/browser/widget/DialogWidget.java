/*
 * Builds and shows the browser's modal dialogs and derives download file names from URLs. A
 * download runs onDownloadStartDo, then getDownLoadFileName, then showFileDownloadDialog; the OK
 * button copies the edited name into mFileName, and clickDownloadDialog plays a shrink animation,
 * dismisses the dialog and hands the URL and name to BrowserDownloader. The download dialog, its
 * views and the chosen name live in static fields, so a newer download dialog replaces the one
 * that the buttons and the animation act on. The yes/no and update dialogs switch to night colours
 * through initViewStyle when BrowserSettings reports night mode; the message and two-choice
 * dialogs do not.
 */
package com.dalretor.browser.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.download.BrowserDownloader;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.utilitys.UiHelper;
import com.dalretor.browser.view.DownloadBall;
import com.qk.search.browser.R;

import java.net.URLDecoder;

public class DialogWidget {
    /**
     * Holds the download dialog from the latest showFileDownloadDialog call; the cancel listener
     * and the animation end read this field when they run, not when they were created.
     */
    public static Dialog mShowFileDownloadDialog;
    private static TextView mFileNameTextView;
    private static TextView mFileSizeTextView;
    /**
     * Editable name field of the current download dialog; its text is read only when OK is
     * clicked.
     */
    public static EditText fileNameView;

    /**
     * URL extracted by onDownloadStartDo and used only to derive the file name; the dialog and
     * downloader receive the original url instead.
     */
    private static String mDownloadUrl = null;
    /**
     * Name taken from the dialog at OK time and passed to BrowserDownloader.add once the close
     * animation ends.
     */
    public static String mFileName = null;

    /**
     * 新下载弹出 新下载对话框
     *
     * @param context
     * @param fileName    文件名
     * @param size        文件大小
     * @param downloadUrl 下载链接
     * @return
     */

    public static Dialog showFileDownloadDialog(final Activity context, String fileName, long size,
                                                final String downloadUrl) {
        final View rootView = View.inflate(context, R.layout.dialog_download_file, null);
        // Stored in the static field before the listeners are built, because the cancel listener
        // and clickDownloadDialog dismiss through the field rather than through a local.
        mShowFileDownloadDialog = new Dialog(context, R.style.CustomDialog);
        mShowFileDownloadDialog.setContentView(rootView);
        UiHelper.setDailoagHalfTransparent(mShowFileDownloadDialog);
        fileNameView = (EditText) rootView.findViewById(R.id.txv_file_name);
        final TextView fileSize = (TextView) rootView.findViewById(R.id.txv_filesize);
        mFileNameTextView = (TextView) rootView.findViewById(R.id.dialog_down_filename_txv);
        mFileSizeTextView = (TextView) rootView.findViewById(R.id.dialog_down_filesize_txv);
        // 设置文件名可编辑
        fileNameView.setEnabled(true);
        fileNameView.setFocusable(true);
        fileNameView.setText(fileName);
        // 设置文件大小
        if (size > 0) {
            fileSize.setText(FileUtil.sizeBKM(size));
        } else {
            fileSize.setText(context.getResources().getString(R.string.file_size_error));
        }
        final android.widget.Button btnYes = (android.widget.Button) rootView.findViewById(R.id.ok);
        final android.widget.Button btnCancel = (android.widget.Button) rootView.findViewById(R.id.cancel);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("-------------", "---------------ttt" + fileNameView.getText());
                // Uses the name as edited at click time, not the fileName argument: if the user
                // changes "a.apk" to "b.apk", the download is saved as "b.apk".
                mFileName = fileNameView.getText().toString();
                // Passes downloadUrl, the unmodified url from the caller, so the download uses the
                // full address while only the suggested name came from the trimmed mDownloadUrl.
                clickDownloadDialog(rootView, context, downloadUrl);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowFileDownloadDialog.dismiss();
            }
        });
        // Night colours are applied after the listeners are wired and before show, so the dialog
        // is never drawn in day colours first.
        if (BrowserSettings.getInstance().nightMode()) {
            mFileNameTextView.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
            mFileSizeTextView.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
            fileNameView.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
            fileSize.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
            btnCancel.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
            btnYes.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
            btnYes.setBackground(context.getResources().getDrawable(R.drawable.pop_win_item_night_bg));
            btnCancel.setBackground(context.getResources().getDrawable(R.drawable.pop_win_item_night_bg));
            rootView.setBackgroundColor(context.getResources().getColor(R.color.theme_night_mode_color));

        }
        mShowFileDownloadDialog.show();
        return mShowFileDownloadDialog;
    }

    /**
     * 是/否对话框
     *
     * @param context
     * @param title
     * @param msg
     * @param clickYes
     * @param sysFlag
     * @return
     */

    public static Dialog showYesNoDialog(Context context, int title, int msg,
                                         final View.OnClickListener clickYes, boolean sysFlag) {

        // The message comes from a string resource id. With a null clickYes, OK only dismisses; a
        // supplied listener replaces that, so it must dismiss the dialog itself through the
        // returned Dialog.
        final View rootView = View.inflate(context, R.layout.dialog_yes_no, null);
        final Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(rootView);
        UiHelper.setDailoagHalfTransparent(mDialog);

        final TextView tvMessage = (TextView) rootView.findViewById(R.id.dialog_message);
        final android.widget.Button btnYes = (android.widget.Button) rootView.findViewById(R.id.ok);
        final android.widget.Button btnCancel = (android.widget.Button) rootView.findViewById(R.id.cancel);

        tvMessage.setText(context.getResources().getString(msg));

        if (clickYes != null) {
            btnYes.setOnClickListener(clickYes);
        } else {
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // A system-alert window type lets the dialog appear without an activity window, which
        // Android allows only when the app holds the system alert window permission.
        if (sysFlag) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (BrowserSettings.getInstance().nightMode()) {
            initViewStyle(context, rootView, tvMessage, btnYes, btnCancel);
        }
        mDialog.show();

        return mDialog;
    }

    /**
     * 更新弹窗对话框
     *
     * @param context
     * @param msg
     * @param clickYes
     * @param sysFlag
     * @return
     */

    public static Dialog showUpdateDialog(Context context, String msg,
                                          final View.OnClickListener clickYes, boolean sysFlag) {

        // Same build as the yes/no dialog, but the message is a ready string such as update text
        // rather than a resource id.
        final View rootView = View.inflate(context, R.layout.dialog_yes_no, null);
        final Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(rootView);
        UiHelper.setDailoagHalfTransparent(mDialog);

        final TextView tvMessage = (TextView) rootView.findViewById(R.id.dialog_message);
        final android.widget.Button btnYes = (android.widget.Button) rootView.findViewById(R.id.ok);
        final android.widget.Button btnCancel = (android.widget.Button) rootView.findViewById(R.id.cancel);

        tvMessage.setText(msg);

        if (clickYes != null) {
            btnYes.setOnClickListener(clickYes);
        } else {
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        if (sysFlag) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (BrowserSettings.getInstance().nightMode()) {
            initViewStyle(context, rootView, tvMessage, btnYes, btnCancel);
        }
        mDialog.show();

        return mDialog;
    }

    /**
     * Looks up dialog_yes_no_layout and message_title, so it only works on views inflated from
     * dialog_yes_no; all three callers inflate that layout.
     */
    private static void initViewStyle(Context context, View rootView, TextView tvMessage, android.widget.Button btnYes, android.widget.Button btnCancel) {
        RelativeLayout dialogLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_yes_no_layout);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.message_title);
        dialogLayout.setBackgroundColor(context.getResources().getColor(R.color.theme_night_mode_color));
        btnYes.setBackgroundColor(context.getResources().getColor(R.color.theme_night_mode_color));
        btnCancel.setBackgroundColor(context.getResources().getColor(R.color.theme_night_mode_color));
        tvMessage.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
        btnYes.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
        btnCancel.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
        tvTitle.setTextColor(context.getResources().getColor(R.color.theme_night_mode_color_font));
    }

    /**
     * String overload of the yes/no dialog: the message is set as given, with the same
     * null-listener fallback, system-alert flag and night styling.
     */
    public static Dialog showYesNoDialog(Context context, String title, String msg,
                                         final View.OnClickListener clickYes, boolean sysFlag) {

        final View rootView = View.inflate(context, R.layout.dialog_yes_no, null);
        final Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(rootView);
        UiHelper.setDailoagHalfTransparent(mDialog);

        final TextView tvMessage = (TextView) rootView.findViewById(R.id.dialog_message);
        final android.widget.Button btnYes = (android.widget.Button) rootView.findViewById(R.id.ok);
        final android.widget.Button btnCancel = (android.widget.Button) rootView.findViewById(R.id.cancel);
        tvMessage.setText(msg);

        if (clickYes != null) {
            btnYes.setOnClickListener(clickYes);
        } else {
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        if (sysFlag) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (BrowserSettings.getInstance().nightMode()) {
            initViewStyle(context, rootView, tvMessage, btnYes, btnCancel);
        }
        mDialog.show();

        return mDialog;
    }

    /**
     * Single-button dialog whose OK always dismisses; it returns nothing, so callers cannot close
     * it themselves, and it keeps day colours in night mode.
     */
    public static void showMessageDialog(Context context, int title, int msg) {

        final View rootView = View.inflate(context, R.layout.dialog_ok, null);
        final Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(rootView);
        UiHelper.setDailoagHalfTransparent(mDialog);

        final TextView tvMessage = (TextView) rootView.findViewById(R.id.dialog_message);
        final android.widget.Button btnYes = (android.widget.Button) rootView.findViewById(R.id.ok);

        tvMessage.setText(context.getResources().getString(msg));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Reuses the yes/no layout with both buttons relabelled; each null listener falls back to a
     * plain dismiss, while a supplied one must dismiss on its own.
     */
    public static Dialog showAorBDialog(Context context, int btnAText, int btnBText, int title, int msg, View.OnClickListener clickA, View.OnClickListener clickB) {

        final View rootView = View.inflate(context, R.layout.dialog_yes_no, null);
        final Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(rootView);
        UiHelper.setDailoagHalfTransparent(mDialog);

        final TextView tvMessage = (TextView) rootView.findViewById(R.id.dialog_message);
        tvMessage.setText(context.getResources().getString(msg));
        final android.widget.Button btnA = (android.widget.Button) rootView.findViewById(R.id.ok);
        final android.widget.Button btnB = (android.widget.Button) rootView.findViewById(R.id.cancel);
        // setText with an int resolves the label as a string resource id.
        btnA.setText(btnAText);
        btnB.setText(btnBText);

        if (clickA != null) {
            btnA.setOnClickListener(clickA);
        } else {
            btnA.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        if (clickB != null) {
            btnB.setOnClickListener(clickB);
        } else {
            btnB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        mDialog.show();

        return mDialog;
    }

    /**
     * String-message variant; button labels are resolved through getString, which gives the same
     * text as setText with the id.
     */
    public static Dialog showAorBDialog(Context context, int btnAText, int btnBText, String title, String msg, View.OnClickListener clickA, View.OnClickListener clickB) {

        final View rootView = View.inflate(context, R.layout.dialog_yes_no, null);
        final Dialog mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(rootView);
        UiHelper.setDailoagHalfTransparent(mDialog);

        final TextView tvMessage = (TextView) rootView.findViewById(R.id.dialog_message);
        tvMessage.setText(msg);
        final android.widget.Button btnA = (android.widget.Button) rootView.findViewById(R.id.ok);
        final android.widget.Button btnB = (android.widget.Button) rootView.findViewById(R.id.cancel);
        btnA.setText(context.getResources().getString(btnAText));
        btnB.setText(context.getResources().getString(btnBText));

        if (clickA != null) {
            btnA.setOnClickListener(clickA);
        } else {
            btnA.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        if (clickB != null) {
            btnB.setOnClickListener(clickB);
        } else {
            btnB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        mDialog.show();

        return mDialog;
    }

    /**
     * 解析下载地址和文件名后弹出下载对话框
     *
     * @param contentDisposition
     * @param mimetype           参数
     * @param contentLength      文件总大小，小于0时提示网络异常
     */
    public static void onDownloadStartDo(Activity context, String url, String userAgent,
                                         String contentDisposition, String mimetype, long contentLength) {

        // A negative length only shows a toast and no dialog; zero continues and the dialog shows
        // the size-error text.
        if (contentLength < 0) {
            Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
        } else {

            String imgHead = "url=";
            Boolean imgUrlRequest = false;
            String[] urlFormat;
            if (mimetype.contains("image") && (url.contains(imgHead))) {
                urlFormat = url.split("[?&]");
                for (int i = 0; i < urlFormat.length; i++) {
                    if (urlFormat[i].startsWith(imgHead)) {
                        try {
                            // The one-argument decode uses the platform default charset; a
                            // malformed percent escape throws IllegalArgumentException and the raw
                            // value is kept.
                            mDownloadUrl = URLDecoder.decode(urlFormat[i].substring(imgHead.length()));
                        } catch (IllegalArgumentException e) {
                            mDownloadUrl = urlFormat[i].substring(imgHead.length());
                        }
                    }
                }
            } else {
                urlFormat = url.split("&");                   //分解url ，除去不文件名不要无用的
                if (url.indexOf("&") == -1) {               //如果url 下载地址没有&符号 ，下载地址就是url本身,否则截取url地址 ，
                    mDownloadUrl = url;
                } else {
                    mDownloadUrl = urlFormat[0];
                }
            }
            Log.d("----------------------------", "------------------------------tttttttttttttttt" + mDownloadUrl);
            String fileName = getDownLoadFileName(mDownloadUrl);
            Log.d("----------------------------", "------------------------------tttttttttttttttt" + fileName);
            // The dialog gets the original url, not mDownloadUrl; only the suggested name comes
            // from the extracted address.
            showFileDownloadDialog(context, fileName, contentLength, url);
        }
    }

    /**
     * 1.url中含content-disposition时取filename=后面的文件名
     * 2.含response-content-type时取?之前最后面的文件名
     * 3.图片后缀的url特殊处理，否则取url最后面的文件名
     */
    public static String getDownLoadFileName(String url) {
        String fileName = null;

        String head = "filename=";
        String contentHead = "content-disposition";
        // 各种图片后缀，特殊处理
        String ext[] = {"jpg", "jpeg", "gif", "png", "bmp",};

        if (url.contains(contentHead) && url.contains(head)) {
            String s = url.substring(url.indexOf(head) + head.length(), url.length());
            try {
                fileName = URLDecoder.decode(s, "utf-8");
            } catch (Exception excp) {
                // "utf-8" is always supported, so this only fires on malformed percent escapes,
                // which decode rejects with IllegalArgumentException: the name stays undecoded.
                fileName = s;
            }
        } else if (url.contains("response-content-type")) {
            // Cuts at the last "?" before taking the final path segment; a URL containing the
            // marker but no "?" makes substring throw StringIndexOutOfBoundsException.
            String preUrl = url.substring(0, url.lastIndexOf("?"));
            fileName = getFileName(preUrl);
        } else if (url.endsWith(ext[0])
                || url.endsWith(ext[1])
                || url.endsWith(ext[2])
                || url.endsWith(ext[3])
                || url.endsWith(ext[4])) {

            // The suffix test is case-sensitive, so "A.PNG" falls through to getFileName and is
            // not decoded.
            String s = url;
            s = s.substring(s.lastIndexOf("/") + 1 > 0 ? s.lastIndexOf("/") + 1 : 0);
            try {
                fileName = URLDecoder.decode(s, "utf-8");
            } catch (Exception excp) {
                fileName = s;
            }
        } else {
            fileName = getFileName(url);
        }
        return fileName;
    }

    public static String getFileName(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        int start = name.indexOf("?");
        if (start > 0) {
            name = name.substring(0, start);
        }
        return name;
    }

    private static void clickDownloadDialog(View view, final Activity context, final String url) {

        // Shrinks the dialog content from full size to zero around its centre over 500 ms, playing
        // once.
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        view.startAnimation(animation);
        // The listener is attached after startAnimation; this still works because the end callback
        // arrives on a later frame.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismisses, shows the floating download view, then queues the download, reading
                // the static dialog and mFileName as they stand when the animation ends.
                mShowFileDownloadDialog.dismiss();
                DownloadBall.createFloatView(context);
                BrowserDownloader.getInstance(context).add(url, mFileName);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


    }


    /**
     * Keeps names ending in a known image suffix and appends ".jpg" to all others: "photo" becomes
     * "photo.jpg" and "a.webp" becomes "a.webp.jpg"; the match is case-sensitive.
     */
    public static String getName(String filename) {
        String ext[] = {"jpg", "jpeg", "gif", "png", "bmp",};
        String name = null;
        if (filename.endsWith(ext[0])
                || filename.endsWith(ext[1])
                || filename.endsWith(ext[2])
                || filename.endsWith(ext[3])
                || filename.endsWith(ext[4])) {
            name = filename;
        } else {
            name = filename + ".jpg";
        }
        return name;

    }

}
