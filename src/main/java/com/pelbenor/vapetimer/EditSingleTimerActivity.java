/*
 * Shows a step editor filled from the launching intent and returns the step name, days and hours
 * with RESULT_OK once save() accepts them. An empty number field travels as a null Integer rather
 * than zero. "position" is copied back only when the launching intent holds it, so an edit returns
 * its index and a new step returns none.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Edits one step: "stepName", "days" and "hours" come in and go out, and a given "position"
 * comes back so the caller edits that step in place.
 */
public class EditSingleTimerActivity extends Activity {

    private EditText stepNameText;
    private EditText dayText;
    private EditText hourText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_single_timer);

        stepNameText = (EditText) findViewById(R.id.stepNameText);
        dayText = (EditText) findViewById(R.id.dayText);
        hourText = (EditText) findViewById(R.id.hourText);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stepNameText.setText(extras.getString("stepName"));
            // extras.get accepts whatever type the caller stored and its toString text fills the
            // field; a missing key leaves the field empty.
            setNumber(dayText, extras.get("days"));
            setNumber(hourText, extras.get("hours"));
        }
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void setNumber(EditText editText, Object value) {
        if (value != null) {
            editText.setText(value.toString());
        }
    }

    /**
     * An empty field gives null, not zero. Text that is not a valid int, such as one with too many
     * digits, makes Integer.valueOf throw NumberFormatException.
     */
    private Integer getNumber(EditText editText) {
        String text = editText.getText().toString();
        return text.isEmpty() ? null : Integer.valueOf(text);
    }

    /**
     * The same checks as the new-timer wizard: a name, and days or hours above zero.
     */
    private void save() {
        String stepName = stepNameText.getText().toString();
        Integer days = getNumber(dayText);
        Integer hours = getNumber(hourText);
        if (stepName.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.typeInSteepNameValidation, Toast.LENGTH_SHORT).show();
            return;
        }
        // Either count above zero is enough. Days 0 with hours 5 passes; days empty with hours 0
        // fails; a negative count fails on its own but passes next to a positive other count.
        if ((hours == null || hours <= 0) && (days == null || days <= 0)) {
            Toast.makeText(getApplicationContext(), R.string.typeInHoursOrDaysForCalculation, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("stepName", stepName);
        // A null Integer is stored as a null extra, so the caller sees the same "not typed" state
        // that the field had.
        resultIntent.putExtra("days", days);
        resultIntent.putExtra("hours", hours);
        // hasExtra guards the copy, so the default 0 is never returned as a real position.
        if (getIntent().hasExtra("position")) {
            resultIntent.putExtra("position", getIntent().getIntExtra("position", 0));
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
