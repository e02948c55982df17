package com.dalretor.browser.utilitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers that tint drawables and round, crop and save bitmaps.
 */
public class BitmapUtil {

    /**
     * A copy of the drawable tinted with the color. Resource drawables share their state, so the
     * copy is mutated before the tint and the given drawable stays as it was.
     */
    public static Drawable setFilter(Context context, Drawable drawable, int color) {
        Drawable copy = drawable.getConstantState().newDrawable(context.getResources()).mutate();
        copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return copy;
    }

    /** The bitmap with rounded corners, or null for a null bitmap. */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return getRoundBitmap(bitmap, bitmap.getWidth() / 8);
    }

    /** A copy of the bitmap whose corners are rounded with the radius in pixels (0: square). */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /** Writes the bitmap as PNG to folder + name; the folder path ends with a separator. */
    public static void saveBitmap(Bitmap bitmap, String folder, String name) {
        FileUtil.mkDir(folder);
        try (FileOutputStream out = new FileOutputStream(folder + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("saveBitmap " + e);
        }
    }
}
