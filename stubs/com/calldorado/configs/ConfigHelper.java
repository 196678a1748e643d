// Stand-in for the Calldorado SDK's ConfigHelper: the reminder field may take keyboard focus in an app window.
package com.calldorado.configs;

import android.content.Context;

public final class ConfigHelper {
    public static boolean isKeyboardFocusAllowed(Context context) {
        return true;
    }
}
