package com.dalretor.browser.utilitys;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.qk.search.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /** Night icons are tinted copies: the day icons from the same resource keep their colour. */
    @Test
    public void setFilterTintsACopyNotTheSharedResource() {
        Context context = RuntimeEnvironment.getApplication();
        Drawable icon = context.getResources().getDrawable(R.mipmap.fav_icn_unknown);

        Drawable tinted = BitmapUtil.setFilter(context, icon, Color.RED);

        assertNotNull(tinted.getColorFilter());
        assertNull(icon.getColorFilter());
        assertNull(context.getResources().getDrawable(R.mipmap.fav_icn_unknown).getColorFilter());
    }
}
