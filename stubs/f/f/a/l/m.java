// Stand-in for Simple-Commons' View extensions (obfuscated name f.f.a.l.m): e(View) gives key-press haptic feedback.
package f.f.a.l;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class m {
    public static void e(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
