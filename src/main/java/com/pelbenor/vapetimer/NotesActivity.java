/*
 * Shows a text editor filled from the "notes" extra and returns RESULT_OK with the edited text, or
 * with no "notes" extra when Util.isNullOrWhiteSpace judges the text blank.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelbenor.vapetimer.utils.Util;

/**
 * Edits the "notes" extra. An emptied note comes back with no extras.
 */
public class NotesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        final EditText notesText = (EditText) findViewById(R.id.notesText);
        notesText.setText(getIntent().getStringExtra("notes"));
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                String notes = notesText.getText().toString();
                // Blank text adds no extra, so the caller's getStringExtra("notes") returns null.
                if (!Util.isNullOrWhiteSpace(notes)) {
                    resultIntent.putExtra("notes", notes);
                }
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
    }
}
