package com.evvavo.sdk.android.resources;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The close button's image: a placeholder, one dark grey disc.
 */
public class CloseButtons {

    public static Bitmap load(int densityDpi) {
        return RepeatButtons.disc(densityDpi, Color.DKGRAY);
    }
}
