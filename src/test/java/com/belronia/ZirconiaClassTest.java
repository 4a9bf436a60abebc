/*
 * One Robolectric test of ZirconiaClass with listener name "Licence". CheckLicense leaves it
 * working until the main looper runs, then it reports OnLicenseChecked(0), stops working, keeps a
 * non-zero error, and DeleteLicense returns false.
 */
package com.belronia;

import static com.belronia.SamsungInAppTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selnolia.MainIGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZirconiaClassTest {
    @Test
    public void licenceCheckIsRefused() {
        MainIGActivity main = Robolectric.buildActivity(MainIGActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ZirconiaClass zirconia = new ZirconiaClass(main, "Licence");
        zirconia.CheckLicense(true, false);
        // Still working here because the result is delivered only when the looper is idled.
        assertTrue(zirconia.IsWorking());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Licence.OnLicenseChecked(0)", last());
        assertFalse(zirconia.IsWorking());
        assertNotEquals(0, zirconia.GetError());
        assertFalse(zirconia.DeleteLicense());
    }
}
