/*
 * Opens the in-app prompt with a text extra holding an image location and a screen's class name,
 * separated by a comma. Tapping the prompt's image must start that screen and close the prompt.
 * The image path points to a missing file, so the click works whether or not an image loaded.
 */
package com.app.autocallrecorder.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.app.autocallrecorder.ViewIds;
import com.quasavel.activities.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 17: the in-app prompt: its image opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class InAppPromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity prompt(String text) {
        Intent intent = new Intent(app, InAppPrompt.class);
        intent.putExtra("IN_APP_TEXT", text);
        // setup takes the prompt through create, start and resume, so its views exist and its text
        // extra has been read.
        return Robolectric.buildActivity(InAppPrompt.class, intent).setup().get();
    }

    @Test
    public void theImageOpensTheNamedScreen() {
        Activity prompt = prompt("file:///nonexistent/banner.png," + LanguageActivity.class.getName());
        prompt.findViewById(ViewIds.in_app_image).performClick();
        // The started intent is read from the application's shadow.
        assertEquals(LanguageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }
}
