/*
 * Fills the question and both button labels from the "popupText", "redButtonText" and
 * "blueButtonText" extras. Either button returns RESULT_OK with the launching intent itself, now
 * holding "clickedButton" set to the PopupButtons name. The caller turns that name back into the
 * enum with PopupButtons.valueOf.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbenor.vapetimer.utils.PopupButtons;

/**
 * Asks a question with a red and a blue answer. The launching intent comes back, so extras such
 * as "position" return with the answer in "clickedButton".
 */
public class PopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        ((TextView) findViewById(R.id.popupText)).setText(getIntent().getStringExtra("popupText"));
        registerButton(R.id.redButton, getIntent().getStringExtra("redButtonText"), PopupButtons.RED);
        registerButton(R.id.blueButton, getIntent().getStringExtra("blueButtonText"), PopupButtons.BLUE);
    }

    private void registerButton(int id, String text, final PopupButtons popupButton) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing getIntent() carries every extra the caller sent, such as "position",
                // back with the answer; a fresh Intent would drop them.
                Intent resultIntent = getIntent();
                // The enum's name() string is stored, and PopupButtons.valueOf reverses it.
                resultIntent.putExtra("clickedButton", popupButton.name());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
    }
}
