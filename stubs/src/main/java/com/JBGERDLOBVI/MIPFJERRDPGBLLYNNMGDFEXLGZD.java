// Plain stand-in for outside obfuscated code called at the end of MainIGActivity.onCreate; the
// original is not available, so it does nothing and decodes nothing.
package com.JBGERDLOBVI;

import android.app.Activity;

public class MIPFJERRDPGBLLYNNMGDFEXLGZD {
    public static void ZJKBLUVXKILKZGZ(Activity activity) {
    }
}
