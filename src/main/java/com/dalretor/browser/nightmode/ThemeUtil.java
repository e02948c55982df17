package com.dalretor.browser.nightmode;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalretor.browser.utilitys.BitmapUtil;
import com.qk.search.browser.R;

/**
 * Drawables in the colours of the theme.
 */
public class ThemeUtil {

    /** The drawable, tinted with the night icon colour when dark (as ButtonIcon's "moon"). */
    public static Drawable getThemedDrawable(Context context, int resId, boolean dark) {
        Drawable drawable = context.getResources().getDrawable(resId);
        if (!dark) {
            return drawable;
        }
        return BitmapUtil.setFilter(context, drawable,
                context.getResources().getColor(R.color.theme_night_mode_color_icon));
    }
}
