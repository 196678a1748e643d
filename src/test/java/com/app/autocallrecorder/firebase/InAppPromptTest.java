package com.app.autocallrecorder.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.app.autocallrecorder.ViewIds;
import com.quasavel.activities.LanguageActivity;
import com.quasavel.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 17: the in-app prompt: its image opens the screen it names; without a usable text the app starts as usual. */
@RunWith(RobolectricTestRunner.class)
public class InAppPromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity prompt(String text) {
        Intent intent = new Intent(app, InAppPrompt.class);
        if (text != null) intent.putExtra("IN_APP_TEXT", text);
        return Robolectric.buildActivity(InAppPrompt.class, intent).setup().get();
    }

    @Test
    public void theImageOpensTheNamedScreen() {
        Activity prompt = prompt("file:///nonexistent/banner.png," + LanguageActivity.class.getName());
        prompt.findViewById(ViewIds.in_app_image).performClick();
        assertEquals(LanguageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void withoutATargetTheAppStartsAsUsual() {
        for (String text : new String[]{null, "file:///nonexistent/banner.png"}) {
            Activity prompt = prompt(text);
            assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(prompt.isFinishing());
        }
    }
}
