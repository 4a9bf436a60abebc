package com.evvavo.sdk.android.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * The repeat button's image (repeat.png, a placeholder: a blue disc saying "Repeat").
 */
public class RepeatButtons {

    private static final int SIZE_DP = 40;

    public static Bitmap load(int densityDpi) {
        return image("repeat.png", densityDpi);
    }

    /**
     * The image of that name beside this class, 40 dp wide at the given density (60 px at 240 dpi).
     */
    static Bitmap image(String name, int densityDpi) {
        int size = Math.max(1, SIZE_DP * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeStream(RepeatButtons.class.getResourceAsStream(name));
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
