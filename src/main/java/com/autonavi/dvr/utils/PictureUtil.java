/*
 * Builds a pair of 64-pixel square textures in one color. Both hold a horizontal band across the
 * middle half, and only the first also carries a white chevron. Pixels outside the band stay
 * transparent.
 */
package com.autonavi.dvr.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.Pair;

public class PictureUtil {

    public static Pair<Bitmap, Bitmap> createTexture(final int color) {
        Bitmap pair0 = drawPic(64, color, true);
        Bitmap pair1 = drawPic(64, color, false);
        return new Pair<Bitmap, Bitmap>(pair0, pair1);
    }

    private static Bitmap drawPic(int size, int color, boolean left) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The draw filter turns on anti-aliasing and bitmap filtering for all drawing on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        // With size 64, ui4 is 16 and ui8 is 8, so the band spans y 16 to 47 across the full
        // width.
        int ui4 = (int) (size / 4.0);
        int ui8 = (int) (size / 8.0);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        paint.setColor(color);
        Path p0 = new Path();
        p0.moveTo(0, ui4);
        p0.lineTo(0, ui4 * 3 - 1);
        p0.lineTo(ui4 * 4, ui4 * 3 - 1);
        p0.lineTo(ui4 * 4, ui4);
        p0.close();
        canvas.drawPath(p0, paint);

        if (left) {
            paint.setColor(Color.WHITE);
            Path p1 = new Path();
            // The chevron runs through (24,16), (32,32), (24,48), (32,48), (40,32) and (32,16),
            // pointing toward larger x.
            p1.moveTo(ui4 * 2 - ui8, ui4);
            p1.lineTo(ui4 * 2, ui4 * 2);
            p1.lineTo(ui4 * 2 - ui8, ui4 * 3);
            p1.lineTo(ui4 * 2, ui4 * 3);
            p1.lineTo(ui4 * 2 + ui8, ui4 * 2);
            p1.lineTo(ui4 * 2, ui4);
            p1.close();
            canvas.drawPath(p1, paint);
        }

        return bitmap;
    }
}
