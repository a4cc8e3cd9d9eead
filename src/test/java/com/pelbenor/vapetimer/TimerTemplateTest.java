/*
 * Robolectric tests drive the timer-template screens from the main activity: templates are seeded
 * through TimerTemplateModel, the list is opened, and rows, menu items and popup activities are
 * clicked. Each check then compares the rendered views with what a newly built model reads back.
 * The tests depend on call order: a popup is fetched with nextPopup only after the click that
 * launches it, filled in, and its result handed back before the main screen is checked again. The
 * list helper lays out list views at a fixed size so that their rows exist as child views.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.fragments.EditOnlyTimerTemplateFragment;
import com.pelbenor.vapetimer.fragments.TimerTemplateListFragment;
import com.pelbenor.vapetimer.model.TimerTemplateModel;
import com.pelbenor.vapetimer.utils.FragmentsEnum;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main activity field and helpers such as startApp, click, type, text, nextPopup, returnResult
 * and settle are inherited from AppTestBase.
 */
public class TimerTemplateTest extends AppTestBase {

    /**
     * A new model is built on the Robolectric application for every read or write, so no model
     * instance is shared between calls.
     */
    private TimerTemplateModel model() {
        return new TimerTemplateModel(RuntimeEnvironment.getApplication());
    }

    /**
     * Seeded templates always have notifyOnFinish on. The steps are wrapped in an ArrayList so the
     * model receives a resizable list instead of the fixed-size view that Arrays.asList returns.
     * Callers later read getId() from the returned object, so they rely on the save filling in the
     * id.
     */
    private TimerTemplate saveTemplate(String name, int countsMade, TimerTemplateStep... steps) throws Exception {
        TimerTemplate template = new TimerTemplate();
        template.setRecipeName(name);
        template.setCountsMade(countsMade);
        template.setNotifyOnFinish(true);
        model().saveRecipeTimer(template, new ArrayList<>(Arrays.asList(steps)));
        return template;
    }

    /**
     * Robolectric does not lay views out on its own, and a ListView only creates child views for
     * rows that fit. Measuring and laying out at 480 by 4000 makes getChildAt reach every row
     * these tests use, at most three.
     */
    private ListView list(int id) {
        ListView list = (ListView) main.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Only the most recent toast is visible here, so each assertion checks the message produced by
     * the step just before it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Switch sw(Activity activity, int id) {
        return (Switch) activity.findViewById(id);
    }

    /**
     * A viewId of 0 clicks the whole row, which opens that item; any other id clicks a button
     * inside the row. The list is laid out again on every call, so index i refers to the rows as
     * they stand after earlier changes.
     */
    private void clickRow(int listId, int i, int viewId) {
        View row = list(listId).getChildAt(i);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        settle();
    }

    /**
     * Each step is rendered as "name days/hours" in the order the model returns. For example, a
     * 14-day step saved by the wizard reads "Steep 14/0", which shows that unset hours are stored
     * as 0.
     */
    private List<String> stepNames(Long templateId) throws Exception {
        List<String> names = new ArrayList<>();
        for (TimerTemplateStep s : model().getTimerTemplateSteepSteps(templateId)) {
            names.add(s.getStepName() + " " + s.getDays() + "/" + s.getHours());
        }
        return names;
    }

    private void openTemplates() {
        startApp();
        click(R.id.timerTemplatesButton);
    }

    @Test
    public void templateListShowsDurationsOpensAndDeletes() throws Exception {
        // Custard's two steps add up to 14 days and 8 hours, and that sum is what its row
        // description shows.
        TimerTemplate custard = saveTemplate("Custard", 0, templateStep("Steep", 14, null, null), templateStep("Breathe", null, 8, null));
        saveTemplate("Fruit", 0, templateStep("Steep", 3, null, null));
        openTemplates();

        ListView list = list(R.id.recipesListView);
        // The three rows are the two templates plus a trailing "Add new timer template" row.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Custard", text(list.getChildAt(0), R.id.recipeNameTextView));
        assertEquals("Takes 14 Days, 8 Hours", text(list.getChildAt(0), R.id.descriptionTextView));
        assertEquals("Takes 3 Days", text(list.getChildAt(1), R.id.descriptionTextView));
        assertEquals("Add new timer template", text(list.getChildAt(2), R.id.descriptionTextView));

        clickRow(R.id.recipesListView, 0, R.id.deleteRecipeButton);
        PopupActivity popup = nextPopup(PopupActivity.class);
        // The blue button leaves both templates in place, as the count check that follows shows.
        click(popup, R.id.blueButton);
        returnResult(popup);
        assertEquals(2, model().getActiveTemplateTimersOrderByUpdateTime().size());

        clickRow(R.id.recipesListView, 0, R.id.deleteRecipeButton);
        popup = nextPopup(PopupActivity.class);
        // The red button goes ahead with the delete.
        click(popup, R.id.redButton);
        handBack(popup);
        layOutBeforeTheMainThreadHears(list(R.id.recipesListView));
        assertNull(model().getTimerTemplateById(custard.getId()));
        // Deleting a template also removes its steps from storage.
        assertTrue(model().getTimerTemplateSteepSteps(custard.getId()).isEmpty());
        list = list(R.id.recipesListView);
        // One template remains, plus the add row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fruit", text(list.getChildAt(0), R.id.recipeNameTextView));

        // Clicking the whole row opens the editor loaded with that template's name and its single
        // step.
        clickRow(R.id.recipesListView, 0, 0);
        assertEquals("Fruit", text(main, R.id.recipeNameEditText));
        assertEquals(1, list(R.id.stepsListView).getAdapter().getCount());
        assertEquals("Steep", text(list(R.id.stepsListView).getChildAt(0), R.id.stepNameText));
    }

    @Test
    public void wizardSavesTemplateAndOpensEditor() throws Exception {
        openTemplates();
        // The add menu item opens the creation wizard, whose pages are name, steps, and
        // notification switches.
        shadowOf(main).clickMenuItem(R.id.add);
        SmartTemplateTimerPopupActivity wizard = nextPopup(SmartTemplateTimerPopupActivity.class);
        type(wizard, R.id.recipeNameText, "Custard");
        click(wizard, R.id.nextButton);
        type(wizard, R.id.stepNameText, "Steep");
        type(wizard, R.id.dayText, "14");
        click(wizard, R.id.addProcessButton);
        type(wizard, R.id.stepNameText, "Breathe");
        // Breathe is typed but never committed with addProcessButton, yet it is saved, so pressing
        // next on the step page keeps the step still in progress.
        type(wizard, R.id.hourText, "8");
        click(wizard, R.id.nextButton);
        sw(wizard, R.id.notifyStepSwitch).setChecked(false);
        click(wizard, R.id.nextButton);
        returnResult(wizard);

        assertTrue(screen() instanceof EditOnlyTimerTemplateFragment);
        assertEquals("Timer template saved", toast());
        // A countsMade of 0 produces the "Never made" wording.
        assertEquals("Never made with this template", text(main, R.id.madeCountsTextView));
        List<TimerTemplate> saved = model().getActiveTemplateTimersOrderByUpdateTime();
        assertEquals(1, saved.size());
        assertEquals("Custard", saved.get(0).getRecipeName());
        // The step switch was turned off in the wizard; notify-on-finish stays on without being
        // touched.
        assertFalse(saved.get(0).isNotifyOnStepEnd());
        assertTrue(saved.get(0).isNotifyOnFinish());
        assertEquals(Arrays.asList("Steep 14/0", "Breathe 0/8"), stepNames(saved.get(0).getId()));
        assertEquals(2, list(R.id.stepsListView).getAdapter().getCount());
        // Saving the unchanged editor creates no second template and no duplicate steps.
        click(R.id.saveButton);
        assertEquals(1, model().getActiveTemplateTimersOrderByUpdateTime().size());
        assertEquals(2, stepNames(saved.get(0).getId()).size());

        main.onBackPressed();
        settle();
        ListView list = list(R.id.recipesListView);
        assertEquals("Custard", text(list.getChildAt(0), R.id.recipeNameTextView));
        assertEquals("Takes 14 Days, 8 Hours", text(list.getChildAt(0), R.id.descriptionTextView));
    }

    @Test
    public void editorChangesTemplateAndTheyLast() throws Exception {
        // A countsMade of 3 produces "Made 3 times", and editing must leave that value unchanged.
        TimerTemplate custard = saveTemplate("Custard", 3, templateStep("Steep", 14, null, null), templateStep("Breathe", null, 8, null));
        openTemplates();
        clickRow(R.id.recipesListView, 0, 0);
        assertEquals("Made 3 times with this template", text(main, R.id.madeCountsTextView));

        click(R.id.editRecipeNameButton);
        EditRecipeNamePopupActivity name = nextPopup(EditRecipeNamePopupActivity.class);
        assertEquals("What is the name of your timer template?", text(name, R.id.questionView));
        assertEquals("Custard", text(name, R.id.recipeNameText));
        type(name, R.id.recipeNameText, "Vanilla Custard");
        click(name, R.id.saveButton);
        returnResult(name);
        // The new name is stored as soon as the popup returns, before the editor's own save.
        assertEquals("Vanilla Custard", model().getTimerTemplateById(custard.getId()).getRecipeName());

        click(R.id.yourNoteTextView);
        NotesActivity notes = nextPopup(NotesActivity.class);
        type(notes, R.id.notesText, "Shake daily");
        click(notes, R.id.saveButton);
        returnResult(notes);
        assertEquals("Shake daily", model().getTimerTemplateById(custard.getId()).getNote());
        // Once a note exists, its label switches to "Edit the note".
        assertEquals("Edit the note", text(main, R.id.yourNoteTextView));

        shadowOf(main).clickMenuItem(R.id.add);
        EditSingleTimerActivity single = nextPopup(EditSingleTimerActivity.class);
        type(single, R.id.stepNameText, "Rest");
        type(single, R.id.hourText, "2");
        click(single, R.id.saveButton);
        // Rest becomes the third step, so the order is Steep, Breathe, Rest.
        returnResult(single);

        // Row 1 is Breathe; adding 1 day gives 1 day and 8 hours.
        clickRow(R.id.stepsListView, 1, R.id.editButton);
        single = nextPopup(EditSingleTimerActivity.class);
        assertEquals("Breathe", text(single, R.id.stepNameText));
        type(single, R.id.dayText, "1");
        click(single, R.id.saveButton);
        returnResult(single);

        // Moving Steep down gives Breathe, Steep, Rest. Moving Rest up then gives Breathe, Rest,
        // Steep, and deleting row 2 removes Steep.
        clickRow(R.id.stepsListView, 0, R.id.downBotton);
        clickRow(R.id.stepsListView, 2, R.id.upButton);
        clickRow(R.id.stepsListView, 2, R.id.deleteStepButton);
        sw(main, R.id.NotifyFinishSwitch).setChecked(false);
        sw(main, R.id.NotifyStepSwitch).setChecked(true);
        click(R.id.saveButton);
        assertEquals("Timer template saved", toast());

        main.onBackPressed();
        settle();
        ListView list = list(R.id.recipesListView);
        assertEquals("Vanilla Custard", text(list.getChildAt(0), R.id.recipeNameTextView));
        // The total is 1 day plus 8 and 2 hours, shown as "1 Day, 10 Hours" with the singular
        // "Day".
        assertEquals("Takes 1 Day, 10 Hours", text(list.getChildAt(0), R.id.descriptionTextView));
        clickRow(R.id.recipesListView, 0, 0);
        ListView steps = list(R.id.stepsListView);
        assertEquals("Breathe", text(steps.getChildAt(0), R.id.stepNameText));
        assertEquals("1 Day And 8 Hours", text(steps.getChildAt(0), R.id.timeText));
        assertTrue(sw(main, R.id.NotifyStepSwitch).isChecked());
        assertFalse(sw(main, R.id.NotifyFinishSwitch).isChecked());
        assertEquals(Arrays.asList("Breathe 1/8", "Rest 0/2"), stepNames(custard.getId()));
        assertEquals(3, model().getTimerTemplateById(custard.getId()).getCountsMade());
    }

    @Test
    public void wizardChecksInputAndBacksOut() throws Exception {
        openTemplates();
        // With no templates, row 0 is the add row, and clicking it opens the wizard.
        clickRow(R.id.recipesListView, 0, 0);
        SmartTemplateTimerPopupActivity wizard = nextPopup(SmartTemplateTimerPopupActivity.class);
        // An empty name is refused and the wizard stays on the name page.
        click(wizard, R.id.nextButton);
        assertEquals("Please type in a name.", toast());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.recipeNameLayout).getVisibility());
        type(wizard, R.id.recipeNameText, "Custard");
        click(wizard, R.id.nextButton);
        click(wizard, R.id.nextButton);
        assertEquals("Please type in a step name.", toast());
        type(wizard, R.id.stepNameText, "Steep");
        // Zero hours with no days is refused. Adding 2 days with the hours field still holding "0"
        // is accepted.
        type(wizard, R.id.hourText, "0");
        click(wizard, R.id.addProcessButton);
        assertEquals("Please type in days or hours.", toast());
        type(wizard, R.id.dayText, "2");
        click(wizard, R.id.addProcessButton);
        type(wizard, R.id.stepNameText, "Breathe");
        type(wizard, R.id.hourText, "5");
        click(wizard, R.id.nextButton);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.switchLayout).getVisibility());

        // Back walks the pages in reverse and refills the fields: first the pending Breathe step,
        // then the committed Steep step, then the name page. One more back finishes the wizard.
        click(wizard, R.id.backButton);
        assertEquals("Breathe", text(wizard, R.id.stepNameText));
        assertEquals("5", text(wizard, R.id.hourText));
        click(wizard, R.id.backButton);
        assertEquals("Steep", text(wizard, R.id.stepNameText));
        assertEquals("2", text(wizard, R.id.dayText));
        click(wizard, R.id.backButton);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.recipeNameLayout).getVisibility());
        click(wizard, R.id.backButton);
        assertTrue(wizard.isFinishing());
        returnResult(wizard);

        shadowOf(main).clickMenuItem(R.id.add);
        wizard = nextPopup(SmartTemplateTimerPopupActivity.class);
        type(wizard, R.id.recipeNameText, "Fruit");
        click(wizard, R.id.nextButton);
        // Closing on the step page throws the wizard away, so no template is stored and the list
        // shows only the add row.
        click(wizard, R.id.closeView);
        assertTrue(wizard.isFinishing());
        returnResult(wizard);
        assertTrue(screen() instanceof TimerTemplateListFragment);
        assertTrue(model().getActiveTemplateTimersOrderByUpdateTime().isEmpty());
        assertEquals(1, list(R.id.recipesListView).getAdapter().getCount());
    }

    @Test
    public void editorChecksNameStepsAndClearedNote() throws Exception {
        // A countsMade of 1 produces "Made once". The note is added by a separate update after the
        // first save.
        TimerTemplate once = saveTemplate("Once", 1, templateStep("Steep", 1, null, null));
        once.setNote("Shake daily");
        model().updateTimerTemplate(once);
        openTemplates();
        clickRow(R.id.recipesListView, 0, 0);
        assertEquals("Made once with this template", text(main, R.id.madeCountsTextView));
        assertEquals("Edit the note", text(main, R.id.yourNoteTextView));

        click(R.id.yourNoteTextView);
        NotesActivity notes = nextPopup(NotesActivity.class);
        assertEquals("Shake daily", text(notes, R.id.notesText));
        // Saving an empty note stores null and restores the label used when there is no note.
        type(notes, R.id.notesText, "");
        click(notes, R.id.saveButton);
        returnResult(notes);
        assertNull(model().getTimerTemplateById(once.getId()).getNote());
        assertNotEquals("Edit the note", text(main, R.id.yourNoteTextView));

        click(R.id.editRecipeNameButton);
        EditRecipeNamePopupActivity name = nextPopup(EditRecipeNamePopupActivity.class);
        type(name, R.id.recipeNameText, "");
        click(name, R.id.saveButton);
        assertEquals("Please type in a name.", toast());
        // An empty name is refused and the popup stays open.
        assertFalse(name.isFinishing());

        // Deleting the only step shows the empty-list layout. The editor then refuses to save, and
        // storage still holds the original step, so the delete is not written.
        clickRow(R.id.stepsListView, 0, R.id.deleteStepButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResultLayout).getVisibility());
        click(R.id.saveButton);
        assertEquals("Please add at least one step.", toast());
        assertEquals(1, stepNames(once.getId()).size());
    }

    @Test
    public void editorOpenedWithoutExtrasSavesANewTemplate() throws Exception {
        startApp();
        // With no extras, the editor fragment is created directly, has no template to load, and
        // its save creates a new template.
        assertNull(main.getIntent().getExtras());
        main.initializeNewFragment(FragmentsEnum.EDIT_ONLY_TIMER_TEMPLATE_FRAGMENT);
        settle();
        click(R.id.editRecipeNameButton);
        EditRecipeNamePopupActivity name = nextPopup(EditRecipeNamePopupActivity.class);
        type(name, R.id.recipeNameText, "Custard");
        click(name, R.id.saveButton);
        returnResult(name);
        shadowOf(main).clickMenuItem(R.id.add);
        EditSingleTimerActivity single = nextPopup(EditSingleTimerActivity.class);
        type(single, R.id.stepNameText, "Steep");
        type(single, R.id.dayText, "14");
        click(single, R.id.saveButton);
        returnResult(single);
        click(R.id.yourNoteTextView);
        NotesActivity notes = nextPopup(NotesActivity.class);
        type(notes, R.id.notesText, "Shake daily");
        click(notes, R.id.saveButton);
        returnResult(notes);
        click(R.id.saveButton);

        assertEquals("Timer template saved", toast());
        List<TimerTemplate> saved = model().getActiveTemplateTimersOrderByUpdateTime();
        // Exactly one template is stored, carrying the note and the step entered through the
        // popups.
        assertEquals(1, saved.size());
        assertEquals("Shake daily", saved.get(0).getNote());
        assertEquals(Arrays.asList("Steep 14/0"), stepNames(saved.get(0).getId()));
    }
}
