/*
 * Plays the app's enter animation after every startActivity call and its exit animation after
 * every finish, so every activity that extends this class uses the same transitions.
 */
package app.ui.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder.AnimIds;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();

        overrideExitTransition();
    }

    protected void overrideEnterTransition() {
        overridePendingTransition(AnimIds.start_enter, AnimIds.start_exit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overrideEnterTransition();
    }

    protected void overrideExitTransition() {
        overridePendingTransition(AnimIds.finish_enter, AnimIds.finish_exit);
    }
}
