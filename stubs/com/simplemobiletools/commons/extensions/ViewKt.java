// Stand-in for Simple-Commons' View extensions: performHapticFeedback(View) gives key-press haptic feedback.
package com.simplemobiletools.commons.extensions;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class ViewKt {
    public static void performHapticFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
