/*
 * Shows a single answer field. The OK button compares it with the answer stored under
 * "key_security_question_answer". On a match it opens the pattern reset screen and closes itself;
 * otherwise it marks the field with an error.
 */
package com.smart.lock.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.smart.lock.R;
import com.smart.lock.app.base.BaseActivity;
import com.smart.lock.app.helper.PreferenceHelper;

/**
 * Recovers a forgotten pattern through the security question: the right answer opens
 * LockReplacePasswordActivity.
 */
public class LockUnlearnPasswordActivity extends BaseActivity {
    private EditText answer;
    private View okButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LockUnlearnPasswordActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.lock_unlearn;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        answer = (EditText) findViewById(R.id.lock_answer);
        okButton = findViewById(R.id.lock_answer_ok);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saved = PreferenceHelper.getInstance().getString("key_security_question_answer", null);
                // The typed answer is trimmed but compared case-sensitively. Since the trimmed
                // text is never null, nothing matches when no answer is stored.
                if (TextUtils.equals(answer.getText().toString().trim(), saved)) {
                    startActivity(new Intent(LockUnlearnPasswordActivity.this, LockReplacePasswordActivity.class));
                    // Finishing removes this screen, so going back from the reset screen does not
                    // return to the question.
                    finish();
                } else {
                    answer.setError(getString(R.string.lock_answer_wrong));
                }
            }
        });
    }
}
