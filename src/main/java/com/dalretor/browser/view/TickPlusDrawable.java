package com.dalretor.browser.view;

import android.graphics.drawable.ColorDrawable;

/**
 * The add screen's button drawable; the screen only declares a field of this type.
 */
public class TickPlusDrawable extends ColorDrawable {
}
