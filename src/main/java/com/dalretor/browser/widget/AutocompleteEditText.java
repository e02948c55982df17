package com.dalretor.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The title bar's search field. A press of the delete key reports the text left after it to the
 * DeleteListener.
 */
public class AutocompleteEditText extends EditText {

    private DeleteListener mDeleteListener;

    public AutocompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeleteListener(DeleteListener listener) {
        mDeleteListener = listener;
    }

    /** True while the field has the focus, that is while the user edits it. */
    public boolean isEditingUrl() {
        return isFocused();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_DEL && mDeleteListener != null) {
            mDeleteListener.onDelete(getText().toString());
        }
        return handled;
    }

    public interface DeleteListener {
        /** rsp is the text to search after the delete (a String). */
        void onDelete(Object rsp);
    }
}
