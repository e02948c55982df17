/*
 * Small stateless view helpers: dp to pixel conversion, showing, hiding and querying the soft
 * keyboard, and dimming behind a dialog; each reads display metrics or the system service afresh
 * on every call.
 */
package com.dalretor.browser.utilitys;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalretor.browser.view.PopMenuView;

/**
 * Static helpers for sizes, the soft keyboard and dialog windows.
 */
public class UiHelper {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel instead of down: 3 dp at density
        // 2.625 is 7.875, plus 0.5 gives 8.375, cast to 8 rather than 7.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void hideKeyboard(Context context, View v) {
        PopMenuView.HideKeyboard(v);
    }

    public static void showKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts only on the view that holds input
        // focus.
        v.requestFocus();
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean imeIsActive(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /**
     * Dims what lies behind the dialog to half.
     */
    public static void setDailoagHalfTransparent(Dialog dialog) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
    }
}
