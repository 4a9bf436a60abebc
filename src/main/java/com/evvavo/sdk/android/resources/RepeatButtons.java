package com.evvavo.sdk.android.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The repeat button's image: a placeholder, one blue disc.
 */
public class RepeatButtons {

    private static final int SIZE_DP = 40;

    public static Bitmap load(int densityDpi) {
        return disc(densityDpi, Color.BLUE);
    }

    /**
     * A disc of the given colour, 40 dp wide at the given density (60 px at 240 dpi).
     */
    static Bitmap disc(int densityDpi, int color) {
        int size = Math.max(1, SIZE_DP * densityDpi / 160);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }
}
