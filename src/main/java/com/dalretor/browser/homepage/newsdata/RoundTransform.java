package com.dalretor.browser.homepage.newsdata;

import android.graphics.Bitmap;

import com.dalretor.browser.utilitys.BitmapUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds an image's corners with the radius in pixels (0: square).
 */
public class RoundTransform implements Transformation {
    private final int mRadius;

    public RoundTransform(int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = BitmapUtil.getRoundBitmap(source, mRadius);
        // Picasso requires the source to be recycled when another bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "round(" + mRadius + ")";
    }
}
