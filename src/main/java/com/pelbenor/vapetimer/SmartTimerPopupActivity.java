/*
 * Runs a multi-screen popup that collects a recipe timer: a recipe name, one or more steep steps,
 * each with a name and a day or hour length, and two notification choices. It returns them to the
 * caller as result extras. The layoutSequence field picks the screen shown; next and back move it
 * with getNext and getPrevious and redraw through setupLayoutVisibility, while steps are pushed
 * onto and popped off steepSteps. A horizontal breadcrumb mirrors the saved steps and the step
 * being typed. Saved templates load in the background into a spinner; choosing one skips the step
 * screens and returns its steps at once.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.entity.SteepStepsWrapper;
import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.model.TimerTemplateModel;
import com.pelbenor.vapetimer.utils.CustomFontsLoader;
import com.pelbenor.vapetimer.utils.SmartTimerPopupLayoutSequence;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.pelbenor.vapetimer.utils.SmartTimerPopupLayoutSequence.NOTIFICATION_LAYOUT;
import static com.pelbenor.vapetimer.utils.SmartTimerPopupLayoutSequence.PROCESS_LAYOUT;
import static com.pelbenor.vapetimer.utils.SmartTimerPopupLayoutSequence.RECIPE_NAME;

/**
 * Started for a result. On completion it adds a RecipeTimer under "recipeTimer" and a
 * SteepStepsWrapper under "steepStepsWrapper" to the launching intent and sets RESULT_OK. Closing
 * with the X icon, the back key or cancel finishes without setting a result.
 */
public class SmartTimerPopupActivity extends Activity {

    /**
     * Held so listeners and the template adapter can pass the activity itself to the Util helpers,
     * rather than the application context.
     */
    Activity thisObj;

    /**
     * Steps confirmed so far, in order. next and addMoreProcess append, back pops the last one for
     * editing, and the template path replaces the whole list. The breadcrumb adapter indexes into
     * it by position.
     */
    private List<SteepStep> steepSteps = new ArrayList<>();

    /**
     * Starts empty and is replaced whole by RetrieveTimerTemplatesTask. The spinner adapter reads
     * this field, not its constructor argument, so the new list shows after notifyDataSetChanged.
     */
    private List<TimerTemplate> timerTemplates = new ArrayList<>();

    /**
     * Steps of selectedTimerTemplate. Each spinner selection sets this to null until the
     * background load fills it, and next refuses the template path while it is null or empty.
     */
    private List<TimerTemplateStep> selectedTimerTemplateSteps;

    TextView questionView;
    TextView radioButtonQuestionView;
    TextView processView;
    TextView requiredTimeTextView;
    TextView daysTextView;
    TextView hoursTextView;

    RecyclerView stepCrumbView;

    RelativeLayout recipeNameLayout;
    RelativeLayout switchLayout;
    RelativeLayout processLayout;

    EditText recipeNameText;
    EditText stepNameText;
    EditText dayText;
    EditText hourText;

    RadioButton standardSteepingButton;
    RadioButton customSteepingButton;
    RadioButton timerTemplateSteepingButton;

    Switch notifyStepSwitch;
    Switch notifyFinishSwitch;
    Switch createTimerTemplateSwitch;

    Button backButton;
    Button nextButton;
    Button addMoreProcessButton;

    Typeface nunitoTypeFace;

    StepCrumbAdapter stepCrumbAdapter;

    /**
     * Filled piece by piece: the name on the first screen, the notification flags on the last, and
     * the start time in setActivityOk.
     */
    private RecipeTimer recipeTimer = null;
    private TimerTemplateModel timerTemplateModel = null;

    /**
     * Current wizard screen. getItemCount and onBindViewHolder read it too, so next and back
     * follow each change with notifyStepChange.
     */
    SmartTimerPopupLayoutSequence layoutSequence = SmartTimerPopupLayoutSequence.RECIPE_NAME;


    TimerTemplatesAdapter timerTemplateAdapter;
    Spinner timerTemplatesSpinner;
    TextView emptyTimerTemplateView;
    private TimerTemplate selectedTimerTemplate = null;

    ImageView closePopupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        thisObj = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_timer_popup);

        // Loaded before registerComponents, which applies it to every text view, and before any
        // breadcrumb holder uses it.
        nunitoTypeFace = CustomFontsLoader.getTypeface(getApplicationContext(), CustomFontsLoader.
                CustomTypeFaces.NUNITO_LIGHT);

        registerComponents();

        // Shows the recipe name screen, because layoutSequence starts at RECIPE_NAME.
        setupLayoutVisibility(true);

        initialize();
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    private void initialize(){
        // Runs after registerComponents because the retrieval callback calls notifyDataSetChanged
        // on the spinner adapter created there.
        recipeTimer = new RecipeTimer();
        timerTemplateModel = new TimerTemplateModel(getApplicationContext());

        // Until this finishes, timerTemplates is empty, and checking the template option shows the
        // empty notice.
        Util.executeAsyncTask(new RetrieveTimerTemplatesTask());
    }


    /**
     * Looks up the views, applies the font, sets the default checks and wires the listeners. It
     * needs nunitoTypeFace to be loaded already.
     */
    private void registerComponents() {
        questionView = (TextView) findViewById(R.id.questionView);
        stepCrumbView = (RecyclerView) findViewById(R.id.stepCrumbView);
        recipeNameLayout = (RelativeLayout) findViewById(R.id.recipeNameLayout);
        switchLayout = (RelativeLayout) findViewById(R.id.switchLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLayout);
        processView = (TextView) findViewById(R.id.processView);
        recipeNameText = (EditText) findViewById(R.id.recipeNameText);
        radioButtonQuestionView = (TextView) findViewById(R.id.radioButtonQuestionView);
        standardSteepingButton = (RadioButton) findViewById(R.id.standardSteepingButton);
        customSteepingButton = (RadioButton) findViewById(R.id.customSteepingButton);
        timerTemplateSteepingButton = (RadioButton) findViewById(R.id.timerTemplateSteepingButton);

        notifyStepSwitch = (Switch) findViewById(R.id.notifyStepSwitch);
        notifyFinishSwitch = (Switch) findViewById(R.id.notifyFinishSwitch);
        createTimerTemplateSwitch = (Switch) findViewById(R.id.createTimerTemplateSwitch);

        requiredTimeTextView = (TextView) findViewById(R.id.requiredTimeTextView);
        daysTextView = (TextView) findViewById(R.id.daysTextView);
        hoursTextView = (TextView) findViewById(R.id.hoursTextView);


        stepNameText = (EditText) findViewById(R.id.stepNameText);
        dayText = (EditText) findViewById(R.id.dayText);
        hourText = (EditText) findViewById(R.id.hourText);

        backButton = (Button) findViewById(R.id.backButton);
        nextButton = (Button) findViewById(R.id.nextButton);
        addMoreProcessButton = (Button) findViewById(R.id.addProcessButton);

        closePopupView = (ImageView) findViewById(R.id.closeView);

        timerTemplatesSpinner = (Spinner) findViewById(R.id.timerTemplatesSpinner);
        emptyTimerTemplateView = (TextView) findViewById(R.id.emptyTimerTemplateView);


        questionView.setTypeface(nunitoTypeFace);
        processView.setTypeface(nunitoTypeFace);
        recipeNameText.setTypeface(nunitoTypeFace);
        radioButtonQuestionView.setTypeface(nunitoTypeFace);
        standardSteepingButton.setTypeface(nunitoTypeFace);
        customSteepingButton.setTypeface(nunitoTypeFace);
        timerTemplateSteepingButton.setTypeface(nunitoTypeFace);
        notifyStepSwitch.setTypeface(nunitoTypeFace);
        notifyFinishSwitch.setTypeface(nunitoTypeFace);
        createTimerTemplateSwitch.setTypeface(nunitoTypeFace);
        stepNameText.setTypeface(nunitoTypeFace);
        dayText.setTypeface(nunitoTypeFace);
        hourText.setTypeface(nunitoTypeFace);
        backButton.setTypeface(nunitoTypeFace);
        nextButton.setTypeface(nunitoTypeFace);
        addMoreProcessButton.setTypeface(nunitoTypeFace);

        // Standard steeping is the default mode. It drives the two fixed steps in
        // setupLayoutVisibility.
        standardSteepingButton.setChecked(true);
        requiredTimeTextView.setTypeface(nunitoTypeFace);
        daysTextView.setTypeface(nunitoTypeFace);
        hoursTextView.setTypeface(nunitoTypeFace);
        emptyTimerTemplateView.setTypeface(nunitoTypeFace);


        // The constructor ignores the layout and list passed here. The adapter inflates its own
        // row layout and reads the outer timerTemplates.
        timerTemplateAdapter = new TimerTemplatesAdapter(getApplicationContext(),
                R.layout.timer_template_spinner_inflator, timerTemplates);
        timerTemplatesSpinner.setAdapter(timerTemplateAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        addMoreProcessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMoreProcess();
            }
        });

        closePopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextWatcher stepTimeWatcher = new TextWatcher() {
            // This runs once the field holds the new text. Unlike a key listener, it also hears
            // soft keyboards, which send no key events.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // update timer display
                stepTimeChangeEvent();
            }
        };
        // One watcher serves both fields, since a change to either alters the same live time line
        // in the breadcrumb.
        dayText.addTextChangedListener(stepTimeWatcher);
        hourText.addTextChangedListener(stepTimeWatcher);

        // Keeps the live name circle in the breadcrumb in step with what is typed.
        stepNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // update step name display

                stepNameChangeEvent();
            }
        });



        // Unchecking hides both the spinner and the empty notice. Checking shows whichever one
        // suits the loaded list.
        timerTemplateSteepingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    handleTimerTemplateElementsVisibility();
                }else {
                    emptyTimerTemplateView.setVisibility(View.GONE);
                    timerTemplatesSpinner.setVisibility(View.GONE);
                }
            }
        });

        timerTemplatesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter counts, so it matches the row shown.
                selectedTimerTemplate = timerTemplates.get(position);
                // The previous template's steps are not used while this one's steps load.
                selectedTimerTemplateSteps = null;
                Util.executeAsyncTask(new RetrieveSelectedTimerTemplateStepsTask());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both notification options start on. next copies them into recipeTimer on the
        // notification screen.
        notifyStepSwitch.setChecked(true);
        notifyFinishSwitch.setChecked(true);

        // notifyStepChange hides this view while getItemCount is 0, as it is on the name screen
        // with no steps.
        stepCrumbAdapter = new StepCrumbAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        stepCrumbView.setLayoutManager(linearLayoutManager);
        stepCrumbView.setAdapter(stepCrumbAdapter);

    }

    /**
     * Called when the template option is checked and after templates load. With no templates, the
     * empty notice takes the spinner's place.
     */
    private void handleTimerTemplateElementsVisibility() {

        if(timerTemplates.size() > 0){
            timerTemplatesSpinner.setVisibility(View.VISIBLE);
            emptyTimerTemplateView.setVisibility(View.GONE);
        }else {
            timerTemplatesSpinner.setVisibility(View.GONE);
            emptyTimerTemplateView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Rebinds count minus 2, which on the process screen is the live time line, after each day or
     * hour change.
     */
    private void stepTimeChangeEvent(){
        // Example: with one saved step the process screen has 5 items, so position 3 is rebound.
        stepCrumbAdapter.notifyItemChanged(stepCrumbAdapter.getItemCount() - 2);
    }

    private void stepNameChangeEvent(){
        // Rebinds count minus 3, the live name circle on the process screen. With no saved steps
        // the count is 3, so position 0 is redrawn.
        stepCrumbAdapter.notifyItemChanged(stepCrumbAdapter.getItemCount() - 3);
    }

    /**
     * Hides the breadcrumb when it has nothing to show. Otherwise it rebinds all items and scrolls
     * so the last item, the completion circle, is in view.
     */
    private void notifyStepChange(){
        if(stepCrumbAdapter.getItemCount() == 0){
            stepCrumbView.setVisibility(View.GONE);
        }else {
            stepCrumbAdapter.notifyDataSetChanged();
            stepCrumbView.setVisibility(View.VISIBLE);
            stepCrumbView.scrollToPosition(stepCrumbView.getAdapter().getItemCount()-1);
        }
    }


    /**
     * Hides every section, then shows only the one for layoutSequence. setDefaults is true when
     * moving forward and false from back, so the default hour or day does not overwrite values
     * that back has just restored. The standard-mode step name is set either way.
     */
    private void setupLayoutVisibility(boolean setDefaults) {
        recipeNameLayout.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
        processLayout.setVisibility(View.GONE);
        addMoreProcessButton.setVisibility(View.GONE);

        if(layoutSequence == SmartTimerPopupLayoutSequence.RECIPE_NAME){
            questionView.setText(R.string.smart_recipe_name_question);
            recipeNameLayout.setVisibility(View.VISIBLE);

        }else if(layoutSequence == SmartTimerPopupLayoutSequence.PROCESS_LAYOUT){
            // Standard mode has two fixed steps. With none saved it asks for breathing with 8
            // hours; after one it asks for steeping with 14 days.
            if(standardSteepingButton.isChecked()){
                if(steepSteps.isEmpty()){
                    questionView.setText(R.string.smart_breathing_question);
                    stepNameText.setText(R.string.breathing);
                    if(setDefaults) {
                        hourText.setText("8");
                    }
                }else {
                    questionView.setText(R.string.smart_steeping_question);
                    stepNameText.setText(R.string.steeping);
                    if(setDefaults) {
                        dayText.setText("14");
                    }
                }
            }else {
                // Custom mode adds any number of steps through this button; next adds the current
                // step and moves on.
                addMoreProcessButton.setVisibility(View.VISIBLE);
                questionView.setText(R.string.smart_custom_question);
            }
            processLayout.setVisibility(View.VISIBLE);

        }else if(layoutSequence == SmartTimerPopupLayoutSequence.NOTIFICATION_LAYOUT){
            questionView.setText(R.string.smart_steeping_notification);
            switchLayout.setVisibility(View.VISIBLE);
        }

        setupButtonText();
    }

    /**
     * Resets both labels first, so leaving the first or last screen does not leave cancel or
     * finish on a button.
     */
    private void setupButtonText() {
        nextButton.setText(R.string.next);
        backButton.setText(R.string.back);

        if(layoutSequence == SmartTimerPopupLayoutSequence.RECIPE_NAME){
            backButton.setText(R.string.cancel);
        }
        else if (layoutSequence == SmartTimerPopupLayoutSequence.NOTIFICATION_LAYOUT) {
            nextButton.setText(R.string.finish);
        }

    }


    /**
     * Validates and stores the current screen's input, then advances when that screen is done. In
     * standard mode, the first valid step keeps the user on the step screen to ask for the second.
     */
    private void next() {

        Util.clearAllFocus(thisObj);

        boolean nextSequence = false;

        if(this.layoutSequence == RECIPE_NAME){
            if(recipeNameText.getText() != null && ! Util.isNullOrEmpty(recipeNameText.getText().toString())) {

                // The template path ends the wizard here. saveViaTemplate saves and finishes
                // without visiting the step or notification screens.
                if (timerTemplateSteepingButton.isChecked()) {

                    // first check if there are any timer templates to use

                    if (timerTemplates.size() > 0) {
                        // check if a template and its steps are available
                        if (selectedTimerTemplate != null && selectedTimerTemplateSteps != null
                                && selectedTimerTemplateSteps.size() > 0) {
                            saveViaTemplate();
                        } else {
                            Toast.makeText(SmartTimerPopupActivity.this, R.string.problemWithTimerTemplateRetrieve, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SmartTimerPopupActivity.this, R.string.emptyTimerTemplate, Toast.LENGTH_LONG).show();
                    }

                } else {
                    recipeTimer.setRecipeName(recipeNameText.getText().toString());
                    nextSequence = true;
                }
            }else {
                Toast.makeText(SmartTimerPopupActivity.this, R.string.recipeNameEmpty, Toast.LENGTH_LONG).show();
            }

        }else if(this.layoutSequence == PROCESS_LAYOUT){

            // Empty fields leave days or hours null rather than zero, and the step stores the
            // nulls.
            Integer days = null;
            Integer hours = null;
            String stepName = null;

            if (!dayText.getText().toString().isEmpty()) {
                days = Integer.valueOf(dayText.getText().toString());
            }

            if (!hourText.getText().toString().isEmpty()) {
                hours = Integer.valueOf(hourText.getText().toString());
            }

            if (!stepNameText.getText().toString().isEmpty()) {
                stepName = stepNameText.getText().toString();
            }

            if(Util.isNullOrEmpty(stepName)){
                Toast.makeText(getApplicationContext(), R.string.typeInSteepNameValidation, Toast.LENGTH_SHORT).show();
                return;
            }


            // A step needs a name and at least one positive length. Example: empty days with 5
            // hours passes; empty days with 0 hours fails.
            if((hours == null || hours <= 0) && (days == null || days <= 0)){
                Toast.makeText(getApplicationContext(), R.string.typeInHoursOrDaysForCalculation, Toast.LENGTH_SHORT).show();
                return;
            }

            SteepStep step = new SteepStep();
            step.setStepName(stepName);
            step.setHours(hours);
            step.setDays(days);

            // The step is saved before the fields are cleared below. The watchers fired by
            // clearing only redraw the breadcrumb.
            stepStepsAdd(step);

            // Custom mode advances after one step; standard mode advances only once breathing and
            // steeping are both in. Example, standard mode: the first next gives size 1 and stays;
            // the second gives size 2 and moves on.
            if(customSteepingButton.isChecked() || steepSteps.size() >= 2){
                nextSequence = true;
            }

            // clear fields for next step input

            stepNameText.setText(null);
            hourText.setText(null);
            dayText.setText(null);

        }else if(this.layoutSequence == NOTIFICATION_LAYOUT){
            recipeTimer.setNotifyOnStepEnd(notifyStepSwitch.isChecked());
            recipeTimer.setNotifyOnFinish(notifyFinishSwitch.isChecked());

            nextSequence = true;
        }

        if(nextSequence) {
            // A null next screen means the wizard is over, so the result is saved and the activity
            // finishes. save(true) lets the create-template switch take effect.
            layoutSequence = layoutSequence.getNext();

            if(layoutSequence == null){
                save(true);
                return;
            }

            // getItemCount depends on layoutSequence, so the breadcrumb is rebuilt after the
            // screen changes.
            notifyStepChange();
        }

        // Shows the new screen. If a step was added without advancing, it shows the same step
        // screen with fresh labels and defaults.
        setupLayoutVisibility(true);
    }





    /**
     * Undoes one unit of progress. On the step or notification screen with saved steps, it pops
     * the last step into the fields for editing; with none, it goes back a screen. From the
     * notification screen it both pops and goes back, so the last step reappears for editing.
     */
    private void back() {

        // clear all fields first

        Util.clearAllFocus(thisObj);

        stepNameText.setText(null);
        hourText.setText(null);
        dayText.setText(null);

        boolean previousSequence = false;

        if(this.layoutSequence != RECIPE_NAME) {
            if (steepSteps.size() > 0) {
                SteepStep step = stepStepsRemove(steepSteps.size() - 1);

                stepNameText.setText(step.getStepName());

                if (step.getHours() != null) {
                    hourText.setText(step.getHours().toString());
                }

                if (step.getDays() != null) {
                    dayText.setText(step.getDays().toString());
                }

            } else {
                previousSequence = true;
            }
        }


        // These two screens always step back. On the name screen getPrevious yields null, which
        // finishes the activity as a cancel.
        if(this.layoutSequence == RECIPE_NAME || this.layoutSequence == NOTIFICATION_LAYOUT){
            previousSequence = true;
        }

        if(previousSequence) {

            layoutSequence = layoutSequence.getPrevious();

            if(layoutSequence == null){
                finish();
                return;
            }

            notifyStepChange();
        }

        // false keeps the restored hour and day from being replaced by the standard defaults.
        setupLayoutVisibility(false);
    }


    /**
     * These wrappers refresh the breadcrumb after every add or remove on steepSteps.
     */
    private void stepStepsAdd(SteepStep step){
        steepSteps.add(step);
        notifyStepChange();
    }

    private SteepStep stepStepsRemove(int index){
        SteepStep step = steepSteps.remove(index);
        notifyStepChange();

        return step;
    }


    /**
     * The button is shown only in custom mode. It runs the same checks as the step branch of next,
     * but saves the step and stays on the step screen for another.
     */
    private void addMoreProcess() {

        Util.clearAllFocus(thisObj);

        Integer days = null;
        Integer hours = null;
        String stepName = null;

        if (!dayText.getText().toString().isEmpty()) {
            days = Integer.valueOf(dayText.getText().toString());
        }

        if (!hourText.getText().toString().isEmpty()) {
            hours = Integer.valueOf(hourText.getText().toString());
        }

        if (!stepNameText.getText().toString().isEmpty()) {
            stepName = stepNameText.getText().toString();
        }

        if(Util.isNullOrEmpty(stepName)){
            Toast.makeText(getApplicationContext(), R.string.typeInSteepNameValidation, Toast.LENGTH_SHORT).show();
            return;
        }



        if((hours == null || hours <= 0) && (days == null || days <= 0)){
            Toast.makeText(getApplicationContext(), R.string.typeInHoursOrDaysForCalculation, Toast.LENGTH_SHORT).show();
            return;
        }

        SteepStep step = new SteepStep();
        step.setStepName(stepName);
        step.setHours(hours);
        step.setDays(days);

        stepStepsAdd(step);

        // clear fields for next step input

        stepNameText.setText(null);
        hourText.setText(null);
        dayText.setText(null);

        setupLayoutVisibility(true);
    }


    /**
     * Fills the recipe from the chosen template instead of the step screens. steepSteps is cleared
     * first, so only the template's steps are returned.
     */
    private void saveViaTemplate(){
        recipeTimer.setRecipeName(recipeNameText.getText().toString());

        steepSteps.clear();

        for(TimerTemplateStep step : selectedTimerTemplateSteps){
            SteepStep steepStep = new SteepStep();

            steepStep.setStepName(step.getStepName());
            steepStep.setHours(step.getHours());
            steepStep.setDays(step.getDays());

            steepSteps.add(steepStep);
        }

        recipeTimer.setNotifyOnStepEnd(selectedTimerTemplate.isNotifyOnStepEnd());
        recipeTimer.setNotifyOnFinish(selectedTimerTemplate.isNotifyOnFinish());

        // Counts one more use of the template. The update runs in the background and is not
        // awaited before the activity finishes.
        selectedTimerTemplate.setCountsMade(selectedTimerTemplate.getCountsMade() + 1);

        Util.executeAsyncTask(new UpdateTimerTemplateTask());

        // false, so a timer built from a template is not saved again as a new template.
        save(false);
    }

    /**
     * Starts template creation only when asked and when the switch is on. That task reads
     * recipeTimer and steepSteps in the background while the result is set and the activity
     * finishes.
     */
    private void save(boolean createTemplate) {

        if(createTemplate) {
            if (createTimerTemplateSwitch.isChecked()) {
                Util.executeAsyncTask(new CreateTimerTemplateTask());
            }
        }

        setActivityOk();
        finish();
    }

    private void setActivityOk(){
        // Reuses the intent that started the activity as the result intent and adds the two extras
        // to it.
        Intent resultIntent = getIntent();

        // The start time is taken at the moment the wizard completes.
        recipeTimer.setValidStartTime(new Date());

        resultIntent.putExtra("recipeTimer", recipeTimer);
        resultIntent.putExtra("steepStepsWrapper", new SteepStepsWrapper(steepSteps));
        setResult(Activity.RESULT_OK, resultIntent);
    }


    /**
     * Finishes without setResult, so the caller gets the default canceled result, as with the
     * close icon.
     */
    @Override
    public void onBackPressed() {
        finish();
    }



    // adapter


    public class StepCrumbAdapter extends RecyclerView.Adapter<StepCrumbAdapter.MyViewHolder> {
        /**
         * Items alternate: even positions are circles showing a step name and odd positions are
         * lines showing a step length, matching the position % 2 in getItemViewType.
         */
        private static final int CIRCLE = 0;
        private static final int LINE = 1;

        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView;

            if(viewType == CIRCLE){

                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.breadcrumb_circle_inflator, parent, false);
            }else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.breadcrumb_line_inflator, parent, false);
            }

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            if(position == getItemCount() - 1){

                // complete text

                holder.breadCrumbTextView.setText(R.string.completeForBreadCrumb);

            }else if(layoutSequence == PROCESS_LAYOUT && (position == getItemCount() - 2 || position == getItemCount() - 3)){
                // we are in step layout

                if(position == getItemCount() - 2){
                    // A throwaway step carries the typed lengths, so the same formatter as the
                    // saved lines can be used.
                    SteepStep step = new SteepStep();
                    if(hourText.getText() != null && !Util.isNullOrEmpty(hourText.getText().toString())) {
                        step.setHours(Integer.valueOf(hourText.getText().toString()));
                    }

                    if(dayText.getText() != null && !Util.isNullOrEmpty(dayText.getText().toString())) {
                        step.setDays(Integer.valueOf(dayText.getText().toString()));
                    }

                    String stepTimeText = Util.getDayAndHoursTextForSteepStep(getApplicationContext(), step);
                    holder.breadCrumbTime1TextView.setText(stepTimeText);

                }else if(position == getItemCount() - 3){

                    // name
                    if(stepNameText.getText() != null) {
                        holder.breadCrumbTextView.setText(stepNameText.getText().toString());
                    }else {
                        holder.breadCrumbTextView.setText("");
                    }
                }

            }else {


                if (getItemViewType(position) == CIRCLE) {

                    int index = position / 2;

                    holder.breadCrumbTextView.setText(steepSteps.get(index).getStepName());

                } else {

                    int index = (position - 1) / 2;

                    SteepStep step = steepSteps.get(index);

                    String stepTimeText = Util.getDayAndHoursTextForSteepStep(getApplicationContext(), step);

                    holder.breadCrumbTime1TextView.setText(stepTimeText);

                }
            }
        }

        /**
         * With n saved steps there are 2n circles and lines plus a completion circle, giving 2n+1.
         * The step screen adds a live name and time pair; with no steps it adds all three, the
         * completion circle included. The count is odd whenever it is nonzero, so the last item is
         * always a circle.
         */
        @Override
        public int getItemCount() {

            int count = 0;

            if(!Util.isNullOrEmpty(steepSteps)){
                count = (steepSteps.size() + 1)*2 -1;
            }

            if(layoutSequence == PROCESS_LAYOUT){
                if(Util.isNullOrEmpty(steepSteps)){
                    count+=3;
                }else {
                    count+=2;
                }


            }

            return count;
        }

        /**
         * Used by both layouts. breadCrumbTextView gets its font without a null check, so both
         * inflated layouts must contain it. The time views may be absent and are checked.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView breadCrumbTextView;
            TextView breadCrumbTime1TextView;
            TextView breadCrumbTime2TextView;

            public MyViewHolder(View view) {
                super(view);

                breadCrumbTextView = (TextView) view.findViewById(R.id.breadCrumbTextView);
                breadCrumbTextView.setTypeface(nunitoTypeFace);

                breadCrumbTime1TextView = (TextView) view.findViewById(R.id.breadCrumbTime1TextView);
                if(breadCrumbTime1TextView != null)
                breadCrumbTime1TextView.setTypeface(nunitoTypeFace);

                breadCrumbTime2TextView = (TextView) view.findViewById(R.id.breadCrumbTime2TextView);
                if(breadCrumbTime2TextView != null)
                breadCrumbTime2TextView.setTypeface(nunitoTypeFace);
            }
        }
    }


    /**
     * Replaces the outer timerTemplates off the main thread. If the query throws, the old list
     * stays and the error is only logged. onPostExecute then refreshes the spinner on the main
     * thread.
     */
    private class RetrieveTimerTemplatesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
               timerTemplates = timerTemplateModel.getActiveTemplateTimersOrderByUpdateTime();
            } catch (Throwable t) {
                Util.logException(t);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            try {
                notifyTimerTemplateSpinnerStepChange();
            } catch (Throwable t) {
                Util.logException(t);
            }
        }
    }

    /**
     * Has no onPostExecute; it only sets selectedTimerTemplateSteps, which next reads when the
     * user confirms. If the load fails, the field stays null and next shows the retrieve-problem
     * toast.
     */
    private class RetrieveSelectedTimerTemplateStepsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
               selectedTimerTemplateSteps = timerTemplateModel.getTimerTemplateSteepSteps(selectedTimerTemplate.getId());
            } catch (Throwable t) {
                Util.logException(t);
            }

            return null;
        }

    }


    /**
     * Copies the recipe name, notification flags and steps into a new template with a use count of
     * 1 and saves it. It runs after finish has been called.
     */
    private class CreateTimerTemplateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TimerTemplate timerTemplate = new TimerTemplate();

                timerTemplate.setRecipeName(recipeTimer.getRecipeName());
                timerTemplate.setNotifyOnFinish(recipeTimer.isNotifyOnFinish());
                timerTemplate.setNotifyOnStepEnd(recipeTimer.isNotifyOnStepEnd());
                timerTemplate.setCountsMade(1);

                List<TimerTemplateStep> timerTemplateSteps = new ArrayList<>();

                for (SteepStep step : steepSteps) {
                    TimerTemplateStep timerTemplateStep = new TimerTemplateStep();

                    timerTemplateStep.setDays(step.getDays());
                    timerTemplateStep.setHours(step.getHours());
                    timerTemplateStep.setStepName(step.getStepName());

                    timerTemplateSteps.add(timerTemplateStep);
                }

                timerTemplateModel.saveRecipeTimer(timerTemplate, timerTemplateSteps);
            } catch (Throwable t) {
                Util.logException(t);
            }

            return null;
        }

    }


    /**
     * Saves the use count incremented in saveViaTemplate.
     */
    private class UpdateTimerTemplateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                timerTemplateModel.updateTimerTemplate(selectedTimerTemplate);
            } catch (Throwable t) {
                Util.logException(t);
            }

            return null;
        }

    }


    /**
     * Spinner rows for timerTemplates. Every method reads the outer field, so after
     * RetrieveTimerTemplatesTask reassigns it, only notifyDataSetChanged is needed.
     */
    class TimerTemplatesAdapter extends BaseAdapter {

        //Create a SpinnerAdapter
        public TimerTemplatesAdapter(Context applicationContext, int spinnerItemLayout,
                                     List<TimerTemplate> timerTemplates){

        }

        @Override
        public int getCount() {
            int count = 0;

            // A null list counts as empty, since the retrieval stores whatever the model returns.
            if(timerTemplates != null){
                count = timerTemplates.size();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return timerTemplates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The template's own id serves as the row id.
            return timerTemplates.get(position).getId();
        }

        /**
         * Reuses convertView and its tagged ViewHolder when one is given, inflating only for new
         * rows. On any error it logs, shows a message through Util and returns null.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                View view;
                ViewHolder holder;

                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = getLayoutInflater();
                    view = inflater.inflate(R.layout.timer_template_spinner_inflator, parent, false);

                    holder.textView = (TextView) view.findViewById(R.id.textView);
                    holder.textView.setTypeface(nunitoTypeFace);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                holder.textView.setText(timerTemplates.get(position).getRecipeName());

                return view;
            } catch (Throwable t){
                Util.logException(t);
                Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), thisObj);
            }

            return null;
        }

        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Updates visibility only when the template option is already checked; otherwise both views
     * stay hidden until it is.
     */
    private void notifyTimerTemplateSpinnerStepChange() {
        timerTemplateAdapter.notifyDataSetChanged();

        if(timerTemplateSteepingButton.isChecked()) {
            handleTimerTemplateElementsVisibility();
        }
    }


}
