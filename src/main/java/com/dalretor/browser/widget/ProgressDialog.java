/*
 * Shows a title beside a spinning progress bar from the progress_dialog layout; the platform title
 * bar is removed first, because requestWindowFeature is refused once setContentView has run.
 */
package com.dalretor.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.qk.search.browser.R;

/**
 * A dialog with a spinning progress bar and a title.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
    }
}
