/*
 * Shows text in a full-width dialog window placed at the bottom of the screen. With no buttonText
 * it uses the snackbar_toast layout and has no button; otherwise the snackbar layout's button
 * first dismisses the dialog and then calls the given listener. show() posts a dismiss for
 * SHOW_TIME ms later. FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind
 * it.
 */
package com.dalretor.browser.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qk.search.browser.R;

/**
 * A short message at the bottom of the screen, with an optional action button, that hides itself
 * after a few seconds. The screen behind stays usable.
 */
public class SnackBar extends Dialog {

    /**
     * Milliseconds, so the bar shows for 3.5 s.
     */
    private static final int SHOW_TIME = 3500;

    public SnackBar(Activity activity, String text) {
        this(activity, text, null, null);
    }

    public SnackBar(Activity activity, String text, String buttonText, final View.OnClickListener onClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(buttonText == null ? R.layout.snackbar_toast : R.layout.snackbar);
        ((TextView) findViewById(R.id.text)).setText(text);
        if (buttonText != null) {
            Button button = (Button) findViewById(R.id.buttonflat);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onClickListener.onClick(v);
                }
            });
        }
        // The window is sized, placed and flagged after setContentView, so these settings are not
        // overridden by the theme's layout.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void show() {
        super.show();
        // The timer is posted on a view found by R.id.snackbar, so both layouts need that id. Each
        // show() posts its own timer, so a timer left from an earlier show can hide a later one
        // early.
        findViewById(R.id.snackbar).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_TIME);
    }
}
