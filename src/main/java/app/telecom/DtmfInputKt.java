package app.telecom;

import android.view.KeyEvent;
import android.widget.EditText;

public final class DtmfInputKt {
    /**
     * The key event goes to the given field as though the digit were typed there.
     */
    public static final void sendDigit(EditText editText, char key) {
        editText.dispatchKeyEvent(createKeyEvent(editText, digitToKeyCode(key)));
    }

    /**
     * Both times and the repeat count are zero; only the key code differs between calls.
     */
    public static final KeyEvent createKeyEvent(EditText editText, int keyCode) {
        return new KeyEvent(0, 0, 0, keyCode, 0);
    }

    // Characters without a key code of their own fall back to the pound key.
    private static final int digitToKeyCode(char key) {
        // Digits map to consecutive codes, so '0' gives 7 and '5' gives 12. '+' gets 81.
        int keyCode;
        if (key == '0') {
            keyCode = 7;
        } else if (key == '1') {
            keyCode = 8;
        } else if (key == '2') {
            keyCode = 9;
        } else if (key == '3') {
            keyCode = 10;
        } else if (key == '4') {
            keyCode = 11;
        } else if (key == '5') {
            keyCode = 12;
        } else if (key == '6') {
            keyCode = 13;
        } else if (key == '7') {
            keyCode = 14;
        } else if (key == '8') {
            keyCode = 15;
        } else if (key == '9') {
            keyCode = 16;
        } else if (key == '*') {
            keyCode = 17;
        } else if (key != '+') {
            keyCode = 18;
        } else {
            keyCode = 81;
        }
        return keyCode;
    }
}
