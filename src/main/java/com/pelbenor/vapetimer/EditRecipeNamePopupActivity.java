/*
 * Shows a one-field popup filled from the launching intent's "recipeName" extra and returns the
 * edited name with RESULT_OK. The question switches to the template wording only when
 * "isTimerTemplate" is true; otherwise the layout's own question text stays.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenor.vapetimer.utils.Util;

/**
 * Edits the "recipeName" extra of a timer, or of a template when "isTimerTemplate" is set.
 */
public class EditRecipeNamePopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_recipe_name_popup);

        if (getIntent().getBooleanExtra("isTimerTemplate", false)) {
            ((TextView) findViewById(R.id.questionView)).setText(R.string.smart_timer_template_recipe_name_question);
        }
        final EditText recipeNameText = (EditText) findViewById(R.id.recipeNameText);
        recipeNameText.setText(getIntent().getStringExtra("recipeName"));
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recipeName = recipeNameText.getText().toString();
                // An empty name keeps the popup open with a long toast and sets no result, so the
                // caller never gets an empty name back.
                if (Util.isNullOrEmpty(recipeName)) {
                    Toast.makeText(EditRecipeNamePopupActivity.this, R.string.recipeNameEmpty, Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the edited name goes back, under the same key it arrived on.
                setResult(Activity.RESULT_OK, new Intent().putExtra("recipeName", recipeName));
                finish();
            }
        });
    }
}
