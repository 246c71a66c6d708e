package com.calrario.council.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrario.council.R;

/**
 * Shown once after sign-up: how the app works, and the way into the notices.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);

        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is reset, so Back from the notices cannot reach the signed-out screens.
                Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
