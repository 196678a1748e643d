/*
 * Turns one dialpad character into a key code and dispatches a key-down event for it to an
 * EditText, so the field reacts as if the key were pressed.
 */
package app.telecom;

import android.view.KeyEvent;
import android.widget.EditText;

public final class DtmfInputKt {
    public static final void sendDigit(EditText editText, char key) {
        editText.dispatchKeyEvent(createKeyEvent(editText, digitToKeyCode(key)));
    }

    /**
     * editText is unused; the event has times of 0 and a repeat count of 0. Only ACTION_DOWN is
     * created, and no matching key-up is sent.
     */
    public static final KeyEvent createKeyEvent(EditText editText, int keyCode) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0);
    }

    // Characters without a key code of their own fall back to the pound key.
    private static final int digitToKeyCode(char key) {
        int keyCode;
        if (key == '0') {
            keyCode = KeyEvent.KEYCODE_0;
        } else if (key == '1') {
            keyCode = KeyEvent.KEYCODE_1;
        } else if (key == '2') {
            keyCode = KeyEvent.KEYCODE_2;
        } else if (key == '3') {
            keyCode = KeyEvent.KEYCODE_3;
        } else if (key == '4') {
            keyCode = KeyEvent.KEYCODE_4;
        } else if (key == '5') {
            keyCode = KeyEvent.KEYCODE_5;
        } else if (key == '6') {
            keyCode = KeyEvent.KEYCODE_6;
        } else if (key == '7') {
            keyCode = KeyEvent.KEYCODE_7;
        } else if (key == '8') {
            keyCode = KeyEvent.KEYCODE_8;
        } else if (key == '9') {
            keyCode = KeyEvent.KEYCODE_9;
        } else if (key == '*') {
            keyCode = KeyEvent.KEYCODE_STAR;
        } else if (key != '+') {
            keyCode = KeyEvent.KEYCODE_POUND;
        } else {
            keyCode = KeyEvent.KEYCODE_PLUS;
        }
        return keyCode;
    }
}
