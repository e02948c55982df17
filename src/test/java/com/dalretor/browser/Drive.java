package com.dalretor.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.qk.search.browser.R;

import java.util.function.BooleanSupplier;

/** What a user does that several tests need: typing in the title bar, waiting for an answer. */
public class Drive {

    /** Types the text into the browser's title bar and presses Enter. */
    public static void enter(Activity browser, String text) {
        EditText field = (EditText) browser.findViewById(R.id.search_edit_text);
        field.requestFocus();
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (worker threads, real HTTP to the stand-in), 5 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
