// Plain stand-in for outside obfuscated code called at the top of MainIGActivity.onCreate; the
// original is not available, so it does nothing and decodes nothing.
package unnamed;

import android.app.Activity;

public class u5104 {
    public static void 三(Activity activity) {
    }
}
