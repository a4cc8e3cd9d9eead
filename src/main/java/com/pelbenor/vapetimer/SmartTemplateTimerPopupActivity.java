/*
 * Runs a multi-page popup that collects a recipe name, one or more timed steps and two
 * notification choices, then returns them to its caller as a result. The current page is held in
 * layoutSequence: next() checks and stores the current page's input before moving forward, and
 * back() either restores the last saved step for editing or moves to the previous page. steepSteps
 * is shared by the wizard methods and StepCrumbAdapter. The adapter builds a breadcrumb row from
 * that list, the current page and the live text of the step fields. Each change to the list goes
 * through stepStepsAdd or stepStepsRemove, so the row is refreshed every time.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateSteepStepsWrapper;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.utils.CustomFontsLoader;
import com.pelbenor.vapetimer.utils.SmartTimerPopupLayoutSequence;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Finishing past the last page calls save(), which puts the template and the steps on the result.
 * Closing or cancelling calls finish() alone, so no result is set.
 */
public class SmartTemplateTimerPopupActivity extends Activity {

    // STEEP STEPS
    private List<TimerTemplateStep> steepSteps = new ArrayList<>();
    /**
     * Created empty in initialize(). next() fills in the name on the recipe-name page and the two
     * notify flags on the notification page.
     */
    private TimerTemplate recipeTimer = null;

    // CONTROLS
    TextView questionView;
    RecyclerView stepCrumbView;
    RelativeLayout recipeNameLayout;
    RelativeLayout switchLayout;
    RelativeLayout processLayout;
    TextView processView;

    EditText recipeNameText;

    Switch notifyStepSwitch;
    Switch notifyFinishSwitch;

    StepCrumbAdapter stepCrumbAdapter;

    TextView requiredTimeTextView;
    TextView daysTextView;
    TextView hoursTextView;
    EditText stepNameText;
    EditText dayText;
    EditText hourText;

    Button backButton;
    Button nextButton;

    Button addMoreProcessButton;
    ImageView closePopupView;

    // LAYOUT PROPS
    Typeface nunitoTypeFace;
    /**
     * Starts on the recipe-name page. getNext() and getPrevious() return null past either end, and
     * next() and back() treat that null as "save" and "close".
     */
    SmartTimerPopupLayoutSequence layoutSequence = SmartTimerPopupLayoutSequence.RECIPE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_template_timer_popup);

        // Loaded before registerComponents(), because that method and every breadcrumb view holder
        // apply this typeface.
        nunitoTypeFace = CustomFontsLoader.getTypeface(getApplicationContext(), CustomFontsLoader.CustomTypeFaces.NUNITO_LIGHT);

        registerComponents();
        // Needs the views that registerComponents() looked up, so it must run after it.
        setupLayoutVisibility(true);

        initialize();
    }

    private void initialize() {
        recipeTimer = new TimerTemplate();
    }

    private void registerComponents(){
        questionView = (TextView)findViewById(R.id.questionView);
        stepCrumbView = (RecyclerView)findViewById(R.id.stepCrumbView);
        recipeNameLayout = (RelativeLayout)findViewById(R.id.recipeNameLayout);
        switchLayout = (RelativeLayout)findViewById(R.id.switchLayout);
        processLayout = (RelativeLayout)findViewById(R.id.processLayout);
        processView = (TextView)findViewById(R.id.processView);

        recipeNameText = (EditText)findViewById(R.id.recipeNameText);

        notifyStepSwitch = (Switch)findViewById(R.id.notifyStepSwitch);
        notifyFinishSwitch = (Switch) findViewById(R.id.notifyFinishSwitch);

        requiredTimeTextView = (TextView)findViewById(R.id.requiredTimeTextView);
        daysTextView = (TextView)findViewById(R.id.daysTextView);
        hoursTextView = (TextView)findViewById(R.id.hoursTextView);
        stepNameText = (EditText)findViewById(R.id.stepNameText);
        dayText = (EditText)findViewById(R.id.dayText);
        hourText = (EditText)findViewById(R.id.hourText);
        backButton = (Button)findViewById(R.id.backButton);
        nextButton = (Button)findViewById(R.id.nextButton);
        addMoreProcessButton = (Button)findViewById(R.id.addProcessButton);
        closePopupView = (ImageView)findViewById(R.id.closeView);

        // FONT FACE SETTING FOR ALL COMPONENTS
        questionView.setTypeface(nunitoTypeFace);
        processView.setTypeface(nunitoTypeFace);
        recipeNameText.setTypeface(nunitoTypeFace);
        notifyStepSwitch.setTypeface(nunitoTypeFace);
        notifyFinishSwitch.setTypeface(nunitoTypeFace);
        stepNameText.setTypeface(nunitoTypeFace);
        dayText.setTypeface(nunitoTypeFace);
        hourText.setTypeface(nunitoTypeFace);
        backButton.setTypeface(nunitoTypeFace);
        nextButton.setTypeface(nunitoTypeFace);
        addMoreProcessButton.setTypeface(nunitoTypeFace);
        requiredTimeTextView.setTypeface(nunitoTypeFace);
        daysTextView.setTypeface(nunitoTypeFace);
        hoursTextView.setTypeface(nunitoTypeFace);

        // EVENT SETTING FOR ALL COMPONENTS
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
        addMoreProcessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                stepTimeChangeEvent();
            }
        };
        // The day and hour fields share one watcher, so a change to either refreshes the
        // breadcrumb that shows the draft step's time.
        dayText.addTextChangedListener(stepTimeWatcher);
        hourText.addTextChangedListener(stepTimeWatcher);
        stepNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                stepNameChangeEvent();
            }
        });

        // Both switches start checked, so the notification page saves true unless the user turns
        // one off.
        notifyStepSwitch.setChecked(true);
        notifyFinishSwitch.setChecked(true);

        stepCrumbAdapter = new StepCrumbAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        stepCrumbView.setLayoutManager(linearLayoutManager);
        stepCrumbView.setAdapter(stepCrumbAdapter);
    }

    /**
     * In the process page the item at count - 2 is the draft step's time line. Only that item is
     * rebound, so the adapter rereads the day and hour fields as the user types.
     */
    private void stepTimeChangeEvent() {
        stepCrumbAdapter.notifyItemChanged(stepCrumbAdapter.getItemCount() - 2);
    }

    /**
     * In the process page the item at count - 3 is the draft step's name circle, bound straight
     * from stepNameText.
     */
    private void stepNameChangeEvent() {
        stepCrumbAdapter.notifyItemChanged(stepCrumbAdapter.getItemCount() - 3);
    }

    /**
     * Lays out circles and lines alternately: a circle with each saved step's name, then a line
     * with its duration, and a final completion circle. On the process page it inserts a draft
     * circle and line for the step being typed, just before the completion circle.
     */
    public class  StepCrumbAdapter extends RecyclerView.Adapter<StepCrumbAdapter.MyViewHolder> {
        private static final int CIRCLE = 0;
        private static final int LINE   = 1;

        @Override
        public int getItemViewType(int position) {
            // Even positions are circles (0) and odd positions are lines (1), matching CIRCLE and
            // LINE.
            return position % 2;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView breadCrumbTextView;
            TextView breadCrumbTime1TextView;
            TextView breadCrumbTime2TextView;

            public MyViewHolder(View view) {
                super(view);

                breadCrumbTextView = (TextView)view.findViewById(R.id.breadCrumbTextView);
                breadCrumbTextView.setTypeface(nunitoTypeFace);

                breadCrumbTime1TextView = (TextView)view.findViewById(R.id.breadCrumbTime1TextView);
                // One holder class wraps both inflated layouts, so each time view is optional: it
                // stays null when the layout lacks it and is styled only when found.
                if (breadCrumbTime1TextView != null) {
                    breadCrumbTime1TextView.setTypeface(nunitoTypeFace);
                }

                breadCrumbTime2TextView = (TextView)view.findViewById(R.id.breadCrumbTime2TextView);
                if (breadCrumbTime2TextView != null) {
                    breadCrumbTime2TextView.setTypeface(nunitoTypeFace);
                }
            }
        }

        @Override
        public StepCrumbAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            switch(viewType) {
                case CIRCLE:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.breadcrumb_circle_inflator, parent, false);
                    break;
                case LINE:
                // Any type other than CIRCLE falls back to the line layout.
                default:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.breadcrumb_line_inflator, parent, false);
                    break;
            }

            return new StepCrumbAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(StepCrumbAdapter.MyViewHolder holder, int position) {

            // The last position is always the completion circle. In every non-empty count it falls
            // on an even index, so it is bound to a circle view.
            if (position == this.getItemCount() - 1) {
                holder.breadCrumbTextView.setText(R.string.completeForBreadCrumb);
            }
            else if (layoutSequence == SmartTimerPopupLayoutSequence.PROCESS_LAYOUT &&
                    (position == getItemCount() - 2 || position == getItemCount() - 3)) {
                // The draft time comes from the live day and hour fields, not from steepSteps. An
                // empty field leaves that part of the SteepStep unset.
                if (position == getItemCount() - 2) {
                    SteepStep steepStep = new SteepStep();

                    if (hourText.getText() != null && !Util.isNullOrEmpty(hourText.getText().toString())) {
                        steepStep.setHours(Integer.valueOf(hourText.getText().toString()));
                    }
                    if (dayText.getText() != null && !Util.isNullOrEmpty(dayText.getText().toString())) {
                        steepStep.setDays(Integer.valueOf(dayText.getText().toString()));
                    }

                    String calulatedText = Util.getDayAndHoursTextForSteepStep(getApplicationContext(), steepStep);
                    holder.breadCrumbTime1TextView.setText(calulatedText);
                }
                else if (position == getItemCount() - 3) {
                    // The draft name is copied as typed, so an empty field gives a blank circle.
                    if (stepNameText.getText() != null) {
                        holder.breadCrumbTextView.setText(stepNameText.getText().toString());
                    } else {
                        holder.breadCrumbTextView.setText("");
                    }
                }
            }
            else if (getItemViewType(position) == CIRCLE) {
                // The circle at position p belongs to step p / 2, e.g. position 2 shows the second
                // step's name.
                holder.breadCrumbTextView.setText(steepSteps.get(position / 2).getStepName());
            }
            else {
                // The line at position p belongs to step (p - 1) / 2, e.g. position 3 shows the
                // second step's duration.
                int index = (position-1) / 2;
                TimerTemplateStep templateStep = steepSteps.get(index);

                String calulatedText = Util.getDayAndHoursTextForSteepStep(getApplicationContext(), templateStep.getDays(), templateStep.getHours());

                holder.breadCrumbTime1TextView.setText(calulatedText);
            }
        }

        @Override
        public int getItemCount() {
            // With n saved steps there are n circles, n lines and one completion circle, so 2n + 1
            // items. The process page adds a draft circle and line: two steps give 5 + 2 = 7. With
            // no steps the completion circle must be counted as well: 0 + 3 = 3.
            int itemCount = 0;
            if (!Util.isNullOrEmpty(steepSteps) ) {
                itemCount = steepSteps.size() + 1;
                itemCount = (itemCount * 2) - 1;
            }

            if (layoutSequence == SmartTimerPopupLayoutSequence.PROCESS_LAYOUT) {
                if (Util.isNullOrEmpty(steepSteps)) {
                    itemCount += 3;
                }
                else {
                    itemCount += 2;
                }
            }

            return itemCount;
        }
    }

    private void notifyStepChange() {
        // The row is hidden when there is nothing to show, e.g. on the recipe-name page before any
        // step exists.
        if (stepCrumbAdapter.getItemCount() == 0) {
            stepCrumbView.setVisibility(View.GONE);
        }
        else {
            stepCrumbAdapter.notifyDataSetChanged();
            stepCrumbView.setVisibility(View.VISIBLE);
            // Scrolling to the last item keeps the completion circle, and the draft crumbs before
            // it, in view.
            stepCrumbView.scrollToPosition(stepCrumbView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Hides every page layout, then shows only the one for layoutSequence. The add-step button
     * appears only on the process page.
     */
    private void setupLayoutVisibility(boolean fromNext) {

        recipeNameLayout.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
        processLayout.setVisibility(View.GONE);
        addMoreProcessButton.setVisibility(View.GONE);

        if (layoutSequence == SmartTimerPopupLayoutSequence.RECIPE_NAME) {
            questionView.setText(R.string.smart_timer_template_recipe_name_question);
            recipeNameLayout.setVisibility(View.VISIBLE);
        }
        else if (layoutSequence == SmartTimerPopupLayoutSequence.PROCESS_LAYOUT) {
            addMoreProcessButton.setVisibility(View.VISIBLE);

            questionView.setText(R.string.smart_custom_question);
            processLayout.setVisibility(View.VISIBLE);
        }
        else if (layoutSequence == SmartTimerPopupLayoutSequence.NOTIFICATION_LAYOUT) {
            questionView.setText(R.string.smart_steeping_notification);
            switchLayout.setVisibility(View.VISIBLE);
        }

        setupButtonText();
    }

    /**
     * Resets both labels each time, then overrides them: Cancel on the first page and Finish on
     * the notification page.
     */
    private void setupButtonText() {

        nextButton.setText(R.string.next);
        backButton.setText(R.string.back);

        if (layoutSequence == SmartTimerPopupLayoutSequence.RECIPE_NAME) {
            backButton.setText(R.string.cancel);
        }
        else if (layoutSequence == SmartTimerPopupLayoutSequence.NOTIFICATION_LAYOUT) {
            nextButton.setText(R.string.finish);
        }
    }

    private void next() {

        Util.clearAllFocus(this);

        boolean moveNext = false;

        if (layoutSequence == SmartTimerPopupLayoutSequence.RECIPE_NAME) {
            // An empty name shows a toast and returns, so the page does not change.
            if (recipeNameText.getText() == null || Util.isNullOrEmpty(recipeNameText.getText().toString())) {
                Toast.makeText(SmartTemplateTimerPopupActivity.this, R.string.recipeNameEmpty, Toast.LENGTH_LONG).show();
                return;
            }
            else {
                recipeTimer.setRecipeName(recipeNameText.getText().toString());
                moveNext = true;
            }
        }
        else if (layoutSequence == SmartTimerPopupLayoutSequence.PROCESS_LAYOUT) {
            // An empty field stays null rather than becoming 0.
            Integer days = null;
            Integer hours = null;
            if (!dayText.getText().toString().isEmpty()) {
                days = Integer.valueOf(dayText.getText().toString());
            }
            if (!hourText.getText().toString().isEmpty()) {
                hours = Integer.valueOf(hourText.getText().toString());
            }
            String stepName = null;
            if (!stepNameText.getText().toString().isEmpty()) {
                stepName = stepNameText.getText().toString();
            }

            if (Util.isNullOrEmpty(stepName)) {
                Toast.makeText(getApplicationContext(), R.string.typeInSteepNameValidation, Toast.LENGTH_SHORT).show();
                return;
            }
            else if ((hours == null || hours <= 0) && (days == null || days <= 0)) {
                Toast.makeText(getApplicationContext(), R.string.typeInHoursOrDaysForCalculation, Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                TimerTemplateStep templateStep = new TimerTemplateStep();
                templateStep.setStepName(stepName);
                templateStep.setHours(hours);
                templateStep.setDays(days);

                // Clearing the fields afterwards fires the text watchers, so the draft crumbs go
                // blank for the next step.
                stepStepsAdd(templateStep);

                stepNameText.setText(null);
                hourText.setText(null);
                dayText.setText(null);
                moveNext = true;
            }
        }
        else if (layoutSequence == SmartTimerPopupLayoutSequence.NOTIFICATION_LAYOUT) {
            recipeTimer.setNotifyOnStepEnd(notifyStepSwitch.isChecked());
            recipeTimer.setNotifyOnFinish(notifyFinishSwitch.isChecked());
            moveNext = true;
        }

        if (moveNext) {
            layoutSequence = layoutSequence.getNext();
            // A null next page means the user finished the last page: the result is saved and the
            // activity closes.
            if(layoutSequence == null){
                save();
                return;
            }

            // Called after the page changes, because the crumb count depends on the page: the
            // process page adds the draft items.
            notifyStepChange();
        }

        setupLayoutVisibility(true);
    }

    /**
     * On any page but the first, when steps exist, the last step is taken off the list and put
     * back into the fields. On the process page back then stays put. For example, with two steps,
     * back reloads the second step for editing and leaves one. From the notification page it also
     * moves to the previous page, carrying the restored step with it.
     */
    private void back() {

        Util.clearAllFocus(this);

        boolean moveBack = true;
        // Cleared first so that a page with no step to restore opens blank.
        stepNameText.setText(null);
        hourText.setText(null);
        dayText.setText(null);

        if (layoutSequence != SmartTimerPopupLayoutSequence.RECIPE_NAME && steepSteps.size() > 0) {
            moveBack = false;
            TimerTemplateStep templateStep = stepStepsRemove(steepSteps.size() - 1);

            stepNameText.setText(templateStep.getStepName());
            if (templateStep.getHours() != null) {
                hourText.setText(templateStep.getHours().toString());
            }
            if (templateStep.getDays() != null) {
                dayText.setText(templateStep.getDays().toString());
            }
        }

        if (layoutSequence == SmartTimerPopupLayoutSequence.RECIPE_NAME
                || layoutSequence == SmartTimerPopupLayoutSequence.NOTIFICATION_LAYOUT) {
            moveBack = true;
        }

        if (moveBack) {
            layoutSequence = layoutSequence.getPrevious();

            // Going back from the first page closes the popup without setting a result.
            if (layoutSequence == null) {
                finish();
                return;
            }

            notifyStepChange();
        }

        setupLayoutVisibility(false);
    }

    /**
     * Takes a plain View so it can act as a click handler. Only container views are passed on to
     * Util.setClearOthersFocusEvent.
     */
    public void layoutClick(View view) {

        if (view instanceof ViewGroup) {
            Util.setClearOthersFocusEvent(this, (ViewGroup) view);
        }
    }

    /**
     * Every change to the list is followed by notifyStepChange(), so the breadcrumb count never
     * goes stale.
     */
    private void stepStepsAdd(TimerTemplateStep templateStep) {
        steepSteps.add(templateStep);
        notifyStepChange();
    }

    /**
     * Returns the removed step so back() can load its values into the fields.
     */
    private TimerTemplateStep stepStepsRemove(int index) {
        TimerTemplateStep templateStep = steepSteps.remove(index);
        notifyStepChange();
        return templateStep;
    }

    /**
     * Uses the same checks as next() on the process page but does not change the page, so several
     * steps can be added before moving on. A rejected step leaves the fields as typed.
     */
    private void addMoreProcess() {
        Util.clearAllFocus(this);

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

        if (Util.isNullOrEmpty(stepName)) {
            Toast.makeText(getApplicationContext(), R.string.typeInSteepNameValidation, Toast.LENGTH_SHORT).show();
        }
        else if ((hours == null || hours <= 0) && (days == null || days <= 0)) {
            Toast.makeText(getApplicationContext(), R.string.typeInHoursOrDaysForCalculation, Toast.LENGTH_SHORT).show();
        }
        else {
            // ADD THE STEP AND RECREATE THE VIEW
            TimerTemplateStep templateStep = new TimerTemplateStep();
            templateStep.setStepName(stepName);
            templateStep.setHours(hours);
            templateStep.setDays(days);

            stepStepsAdd(templateStep);

            stepNameText.setText(null);
            hourText.setText(null);
            dayText.setText(null);

            // layoutSequence is unchanged, so this redraws the process page with blank fields.
            setupLayoutVisibility(true);
        }
    }

    private void save() {
        setActivityOk();
        finish();
    }

    private void setActivityOk() {
        // The launching Intent is reused as the result. The template and the steps are stored
        // under the extra keys "recipeTimer" and "steepStepsWrapper".
        Intent returnIntent = getIntent();

        returnIntent.putExtra("recipeTimer", recipeTimer);
        // The step list is not put on the Intent directly; it goes inside
        // TimerTemplateSteepStepsWrapper.
        TimerTemplateSteepStepsWrapper wrapper = new TimerTemplateSteepStepsWrapper(steepSteps);
        returnIntent.putExtra("steepStepsWrapper", wrapper);

        setResult(Activity.RESULT_OK, returnIntent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
