package com.dalretor.browser.manager;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Lets a screen's top bar reach under a translucent status bar: the bar grows by the status bar
 * height, so its own background (day or night) shows behind the status bar.
 */
public class SystemBarManager {

    public static void setStatusBarBackground(Activity activity, LinearLayout topBar) {
        int height = makeTranslucent(activity);
        padTop(topBar, height);
    }

    /** The bar's params come from its LinearLayout parent; a fixed height grows too. */
    public static void setStatusBarBackground(Activity activity, RelativeLayout topBar,
                                              LinearLayout.LayoutParams params) {
        int height = makeTranslucent(activity);
        if (params.height > 0) {
            params.height += height;
            topBar.setLayoutParams(params);
        }
        padTop(topBar, height);
    }

    /** Makes the status bar translucent and returns its height in pixels. */
    private static int makeTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void padTop(View view, int height) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
