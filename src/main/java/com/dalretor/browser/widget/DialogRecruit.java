package com.dalretor.browser.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.qk.search.browser.R;

/**
 * The "join us" dialog: what the team is looking for, as text from layout_recruit.
 */
public class DialogRecruit extends Dialog {

    public DialogRecruit(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_recruit);
    }
}
