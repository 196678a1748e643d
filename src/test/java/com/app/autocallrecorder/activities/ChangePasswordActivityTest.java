/*
 * Tests the PIN setup screen through its own keypad and toolbar Save, then the recovery question
 * and answer screens that follow it. enter taps each digit button, found by its label, then Save,
 * and lets a second pass for posted work. A PIN is only saved once the second entry matches the
 * first, and SetPassRecoveryActivity is started next. The recovery answer saved in preferences is
 * the one SecurityQuestionFragment later checks.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.recordings.SecurityQuestionFragment;
import com.app.autocallrecorder.utils.Prefs;
import com.obvorio.apps.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Advances the fake clock a full second, so delayed as well as immediate main-looper work
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ChangePasswordActivity open() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)).setup().get();
        idle();
        return activity;
    }

    /** Taps the keypad's keys, then Save in the toolbar. */
    private static void enter(ChangePasswordActivity activity, String keys) {
        // The keys are found by label, so the test does not depend on the keypad's view ids.
        for (char key : keys.toCharArray()) key(activity.getWindow().getDecorView(), String.valueOf(key)).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
    }

    private static View key(View view, String text) {
        // Depth-first search for a Button whose text equals the label; it returns null if none
        // matches, and the caller's click then throws.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String error(ChangePasswordActivity activity) {
        // The screen reports rule failures as the error on the password field; no error gives
        // null.
        CharSequence error = ((EditText) activity.findViewById(R.id.password_input)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void aPinTypedTwiceIsSavedAndTheRecoveryQuestionIsAskedNext() {
        ChangePasswordActivity activity = open();
        enter(activity, "1234");
        // After the first entry the hint switches to asking for the PIN again.
        assertEquals(app.getString(R.string.re_type_password), ((TextView) activity.findViewById(R.id.hint_text)).getText().toString());
        enter(activity, "1234");
        assertEquals("1234", Prefs.getString(app, "PREF_SAVE_PASSWORD"));
        assertEquals(SetPassRecoveryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRulesOfThePin() {
        ChangePasswordActivity activity = open();
        // at least 4 digits
        enter(activity, "123");
        assertEquals(app.getString(R.string.please_input_min_4), error(activity));
        // at most 6: the keypad stops taking digits
        key(activity.getWindow().getDecorView(), "C").performClick();
        // The seventh digit is ignored, so the first entry is 123456; the next entry of 123456
        // matches it and is saved.
        enter(activity, "1234567");
        enter(activity, "123456");
        assertEquals("123456", Prefs.getString(app, "PREF_SAVE_PASSWORD"));

        // a second entry that differs is refused and nothing is saved
        Prefs.putString(app, "PREF_SAVE_PASSWORD", "");
        // The saved PIN is emptied and a fresh screen opened, so the mismatch case below starts
        // from the first entry.
        activity = open();
        enter(activity, "1234");
        enter(activity, "4321");
        assertEquals(app.getString(R.string.end_pass_confirm), error(activity));
        assertEquals("", Prefs.getString(app, "PREF_SAVE_PASSWORD"));
        assertFalse(activity.isFinishing());
        // clearing starts over from the first entry
        key(activity.getWindow().getDecorView(), "C").performClick();
        // After the clear, 5555 counts as a new first entry and a matching second one saves it.
        enter(activity, "5555");
        enter(activity, "5555");
        assertEquals("5555", Prefs.getString(app, "PREF_SAVE_PASSWORD"));
    }

    @Test
    public void theRecoveryAnswerSetHereIsTheOneTheQuestionScreenAccepts() {
        SetPassRecoveryActivity recovery = Robolectric.buildActivity(SetPassRecoveryActivity.class).setup().get();
        EditText question = recovery.findViewById(R.id.question_input);
        EditText answer = recovery.findViewById(R.id.answerInput);
        question.setText("First pet?");
        answer.setText("Rex");
        recovery.findViewById(R.id.save_recovery_button).performClick();
        // "Rex" gets the short-answer error and nothing is stored; "Rexie" is accepted and the
        // screen finishes.
        assertEquals(app.getString(R.string.shortAnswerError), answer.getError().toString());
        assertNull(Prefs.getString(app, "PREF_SECURITY_ANSWER"));
        answer.setText("Rexie");
        recovery.findViewById(R.id.save_recovery_button).performClick();
        assertTrue(recovery.isFinishing());

        // The code gives the question screen no host: a plain one here.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so it applies when the host is created.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SecurityQuestionFragment()).commitNow();
        assertEquals("First pet?", ((TextView) host.findViewById(R.id.questionText)).getText().toString());
        EditText input = host.findViewById(R.id.answerInput);
        // "rexie" differs from the saved "Rexie" only in case and is refused, so the answer check
        // is case-sensitive.
        input.setText("rexie");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.wrongAnswerError), input.getError().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
        input.setText("Rexie");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The right answer opens the PIN screen again and finishes the host.
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());

        // Back on the answer field goes back one screen, not two.
        ActivityController<AppCompatActivity> other = Robolectric.buildActivity(AppCompatActivity.class);
        other.get().setTheme(R.style.AppTheme_NoActionBar);
        androidx.fragment.app.FragmentManager screens = other.setup().get().getSupportFragmentManager();
        // Two fragments are put on the back stack, so a count of 1 afterwards shows back on the
        // answer field popped only one.
        screens.beginTransaction().add(android.R.id.content, new androidx.fragment.app.Fragment()).addToBackStack(null).commit();
        SecurityQuestionFragment asked = new SecurityQuestionFragment();
        screens.beginTransaction().add(android.R.id.content, asked).addToBackStack(null).commit();
        screens.executePendingTransactions();
        View field = asked.requireView().findViewById(R.id.answerInput);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        screens.executePendingTransactions();
        assertEquals(1, screens.getBackStackEntryCount());
    }
}
