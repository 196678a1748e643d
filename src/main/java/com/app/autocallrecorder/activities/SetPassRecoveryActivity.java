package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.app.autocallrecorder.utils.Prefs;
import com.obvorio.apps.R;

/**
 * Sets the recovery question and answer of the app password (PREF_SECURITY_QUESTION,
 * PREF_SECURITY_ANSWER), which SecurityQuestionFragment asks and checks. The answer follows the
 * fragment's rule: at least 4 characters.
 */
public class SetPassRecoveryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_recovery);
        EditText questionInput = findViewById(R.id.question_input);
        EditText answerInput = findViewById(R.id.answerInput);
        findViewById(R.id.save_recovery_button).setOnClickListener(v -> {
            String question = questionInput.getText().toString().trim();
            String answer = answerInput.getText().toString();
            if (TextUtils.isEmpty(question)) {
                questionInput.setError(getString(R.string.empty_question_error));
            } else if (TextUtils.isEmpty(answer)) {
                answerInput.setError(getString(R.string.emptyAnswerError));
            } else if (answer.length() < 4) {
                answerInput.setError(getString(R.string.shortAnswerError));
            } else {
                Prefs.putString(this, "PREF_SECURITY_QUESTION", question);
                Prefs.putString(this, "PREF_SECURITY_ANSWER", answer);
                finish();
            }
        });
    }
}
