/*
 * Guides the user to make this app the default browser. Each onStart resolves which package
 * handles a VIEW intent for a fixed http URL and sets the image, button text and click action to
 * match. When the system chooser handles it, the button fires that intent so the user can pick;
 * when another package is the default, the button opens that package's settings so its default can
 * be cleared. isClickClearDefault carries a clear-default click into the next onStart, which shows
 * a success or failure toast. isDefaultBrowser offers the same check to other code.
 */
package com.dalretor.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.view.BounceScrollView;
import com.qk.search.browser.R;

public class SettingDefaultBrowserActivity extends Activity {

    private Button mSetDefaultBrowserBtn;
    private ImageView mSetDefaultBrowserImg;
    /**
     * Set when the user opens another app's settings to clear its default. onStart reads it on
     * return to show a success or failure toast, then resets it.
     */
    private boolean isClickClearDefault = false;

    /**
     * Starts this screen with a plain explicit intent and no extra flags.
     */
    public static void launch(Context c) {
        Intent intent = new Intent(c, SettingDefaultBrowserActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_default_browser);
        mSetDefaultBrowserBtn = (Button) findViewById(R.id.set_default_browser);
        mSetDefaultBrowserImg = (ImageView) findViewById(R.id.set_default_browser_img);
        // The touch listener only changes the press colour; the click action is set in onStart.
        mSetDefaultBrowserBtn.setOnTouchListener(btnOnTouchListener);
        if (BrowserSettings.getInstance().nightMode()) {
            initViewStyle();
        }
    }

    private void initViewStyle() {
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.set_default_browser_layout);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        TextView tv = (TextView) findViewById(R.id.top_title_tv);
        BounceScrollView bs = (BounceScrollView) findViewById(R.id.layout_center);
        findViewById(R.id.liner1).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        tv.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        topLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        bgLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        bs.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mSetDefaultBrowserBtn.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mSetDefaultBrowserBtn.setBackgroundColor(getResources().getColor(R.color.thumbColor));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resolved again on every onStart, so coming back from the chooser or from system settings
        // refreshes the button to match the current default.
        final String componentName = getPreferredActivity(this);
        // "android" means no default browser is set and the system chooser resolves the intent
        if (componentName.equals("android")) {
            // A clear-default click followed by no default now counts as success.
            if (isClickClearDefault) {
                Toast.makeText(this, R.string.clear_default_browser_set_success, Toast.LENGTH_SHORT).show();
            }
            // The guide image is picked by whether the device language is Chinese.
            if (AppUtility.getLanguageChines(this)) {
                mSetDefaultBrowserImg.setImageResource(R.mipmap.set_default_browser);
            } else {
                mSetDefaultBrowserImg.setImageResource(R.mipmap.set_default_browser_en);
            }
            mSetDefaultBrowserBtn.setText(R.string.begin_to_set_default_browser);
            mSetDefaultBrowserBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not a clear-default action, so the next onStart must not show a clear result
                    // toast.
                    isClickClearDefault = false;
                    showChooser();
                }
            });
        } else if (!componentName.equals(getPackageName())) {
            if (isClickClearDefault) {
                Toast.makeText(this, R.string.clear_default_browser_set_failed, Toast.LENGTH_SHORT).show();
            }
            mSetDefaultBrowserImg.setImageResource(R.mipmap.clear_default_browser);
            mSetDefaultBrowserBtn.setText(R.string.clear_default_browser_set);
            mSetDefaultBrowserBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before leaving, so the onStart that runs on return can report whether
                    // the other app's default was cleared.
                    isClickClearDefault = true;
                    runClearDefaultActivity(componentName);
                }
            });
        }
        // Reset after both checks, so a result toast appears at most once per clear-default click.
        isClickClearDefault = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isClickClearDefault = false;
    }

    private void showChooser() {
        this.runDefaultApp();
    }

    /**
     * With no default set, the system resolves this intent to its chooser, where the user can pick
     * this app as the handler.
     */
    private void runDefaultApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Must stay the same URI and categories as in getPreferredActivity, so the chooser shown
        // and the resolution checked match.
        Uri uri = Uri.parse("http://default-browser.example:888/set_browser_to_default/page_cn.html");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Receives the package name resolved in onStart and opens that app's details screen in system
     * settings, where its default actions can be cleared.
     */
    private void runClearDefaultActivity(String packageName) {
        Intent showSettings = new Intent();
        showSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uriAppSettings = Uri.fromParts("package", packageName, null);
        showSettings.setData(uriAppSettings);
        startActivity(showSettings);
    }

    /**
     * With MATCH_DEFAULT_ONLY, only activities declaring CATEGORY_DEFAULT are considered; the
     * result is the package name of the activity that would handle the intent.
     */
    private static String getPreferredActivity(Context context) {
        Uri uri = Uri.parse("http://default-browser.example:888/set_browser_to_default/page_cn.html");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);

        ResolveInfo defaultLauncher = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return defaultLauncher.activityInfo.packageName;
    }

    /**
     * True only when the resolved package is exactly this app's package; the chooser or any other
     * browser gives false.
     */
    public static boolean isDefaultBrowser(Context context) {
        String componentName = getPreferredActivity(context);
        return componentName.equals(context.getPackageName());
    }

    private View.OnTouchListener btnOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On press the day colour is set first and then replaced by the dark one in night
            // mode; up and cancel restore the matching unpressed colour.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(getResources().getColor(R.color.gray_list_bg));
                if (BrowserSettings.getInstance().nightMode()) {
                    v.setBackgroundColor(getResources().getColor(R.color.gray_dark));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(getResources().getColor(R.color.gray_light));
                if (BrowserSettings.getInstance().nightMode()) {
                    v.setBackgroundColor(getResources().getColor(R.color.thumbColor));
                }
            }
            // Returning false leaves the event unconsumed, so the button still handles it and its
            // click listener fires.
            return false;
        }
    };
}
