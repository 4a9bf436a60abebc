package com.evvavo.sdk.android.resources;

import android.graphics.Bitmap;

/**
 * The close button's image (close.png, a placeholder: a dark grey disc saying "Close").
 */
public class CloseButtons {

    public static Bitmap load(int densityDpi) {
        return RepeatButtons.image("close.png", densityDpi);
    }
}
