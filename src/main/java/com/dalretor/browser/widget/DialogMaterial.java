package com.dalretor.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qk.search.browser.R;

/**
 * A card dialog with a title, a scrolling message and up to two buttons, each shown once its
 * add...Button gives it a label. The buttons' listeners decide themselves whether to dismiss;
 * a tap outside the card dismisses.
 */
public class DialogMaterial extends Dialog {

    private final Button mButtonAccept;
    private final Button mButtonCancel;

    public DialogMaterial(Context context, String title, String message) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_material);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);
        mButtonAccept = (Button) findViewById(R.id.button_accept);
        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        findViewById(R.id.dialog_rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void addAcceptButton(String text) {
        mButtonAccept.setText(text);
        mButtonAccept.setVisibility(View.VISIBLE);
    }

    public void addCancelButton(String text) {
        mButtonCancel.setText(text);
        mButtonCancel.setVisibility(View.VISIBLE);
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        mButtonAccept.setOnClickListener(listener);
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        mButtonCancel.setOnClickListener(listener);
    }
}
