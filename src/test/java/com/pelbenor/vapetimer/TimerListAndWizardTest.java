/*
 * Tests the timer list and the new-timer wizard through MainActivity. The list is filled from
 * RecipeTimerModel, sorted, and ends with an extra "add new timer" row that opens
 * SmartTimerPopupActivity. The wizard's standard, custom and template paths build a timer, and for
 * the template path a copy of template steps, that the tests read back through the models. The
 * wizard hands its result back and the detail screen opens. Finished wizards also feed a run
 * counter that decides when RateAppActivity is started.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.fragments.EditOnlyTimerFragment;
import com.pelbenor.vapetimer.fragments.TimerListFragment;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.model.TimerTemplateModel;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.Util;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerListAndWizardTest extends AppTestBase {

    private ListView list() {
        return (ListView) main.findViewById(R.id.recipesListView);
    }

    private View row(int position) {
        // Builds a fresh row view straight from the adapter, so position is the adapter position
        // and no layout pass is needed before clicking it.
        return list().getAdapter().getView(position, null, list());
    }

    private void openList() {
        startApp();
        click(R.id.alarmsButton);
        assertTrue(screen() instanceof TimerListFragment);
    }

    private SmartTimerPopupActivity wizardFromAddRow() {
        // The last adapter item is the add row; with no timers it is the only item.
        row(list().getAdapter().getCount() - 1).performClick();
        return nextPopup(SmartTimerPopupActivity.class);
    }

    /**
     * Follows the standard path with default values: a breathing step of 8 hours, then a steeping
     * step of 14 days, then the switch page, where the fourth Next finishes the wizard.
     */
    private void standard(SmartTimerPopupActivity wizard, String name) {
        type(wizard, R.id.recipeNameText, name);
        click(wizard, R.id.nextButton);
        assertEquals("8", text(wizard, R.id.hourText));
        click(wizard, R.id.nextButton);
        assertEquals("14", text(wizard, R.id.dayText));
        click(wizard, R.id.nextButton);
        click(wizard, R.id.nextButton);
        assertTrue(wizard.isFinishing());
        returnResult(wizard);
    }

    private RecipeTimer saveTimer(String name, long startOffsetMs, int days) throws Exception {
        RecipeTimer timer = new RecipeTimer();
        timer.setRecipeName(name);
        // A negative offset puts the start in the past; each timer gets one step of the given
        // days.
        timer.setValidStartTime(new Date(new Date().getTime() + startOffsetMs));
        SteepStep step = new SteepStep();
        step.setStepName("S");
        step.setDays(days);
        new RecipeTimerModel(main).saveRecipeTimer(timer, Arrays.asList(step));
        return timer;
    }

    private static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the rating prompt on its own, outside any host activity, answers it and checks that it
     * closes.
     */
    private static RateAppActivity answerRate(int button) {
        RateAppActivity rate = Robolectric.buildActivity(RateAppActivity.class).setup().get();
        click(rate, button);
        assertTrue(rate.isFinishing());
        return rate;
    }

    /**
     * A cancelled wizard returns RESULT_CANCELED, and the list stays on screen.
     */
    private void assertCancelled(Activity wizard) {
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
        returnResult(wizard);
        assertTrue(screen() instanceof TimerListFragment);
    }

    private void back() {
        main.onBackPressed();
        settle();
    }

    private List<RecipeTimer> timers() throws Exception {
        return new RecipeTimerModel(main).getAllOldOrNewRecipeTimersWithSmartOrder(new Date(), false);
    }

    private boolean rateOpened() {
        boolean opened = false;
        Intent started;
        // Drains every activity the host has started, so each call sees only what was started
        // since the last one.
        while ((started = shadowOf(main).getNextStartedActivity()) != null)
            opened |= RateAppActivity.class.getName().equals(started.getComponent().getClassName());
        return opened;
    }

    @Test
    public void listOrdersTimersOpensDetailAndDeletes() throws Exception {
        openList();
        // With no timers, the list holds only the add row.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(main.getString(R.string.addNewTimer), text(row(0), R.id.descriptionTextView));
        saveTimer("Late", 0, 5);
        RecipeTimer soon = saveTimer("Soon", 0, 2);
        // Started 20 days ago with 10 days of steps, so it ended 10 days ago; "Recent" below, with
        // 18 days, ended 2 days ago.
        saveTimer("Long ago", -20 * Constants.DAY_IN_MS, 10);
        saveTimer("Recent", -20 * Constants.DAY_IN_MS, 18);
        // Leaving and reopening the list reloads it with the four stored timers.
        back();
        click(R.id.alarmsButton);
        assertEquals(5, list().getAdapter().getCount());
        // Running timers come first, soonest end first (Soon in 2 days, Late in 5), then ended
        // ones, latest end first (Recent 2 days ago, Long ago 10 days ago).
        String[] names = {"Soon", "Late", "Recent", "Long ago"};
        for (int i = 0; i < 4; i++) assertEquals(names[i], text(row(i), R.id.recipeNameTextView));
        assertTrue(text(row(0), R.id.descriptionTextView).startsWith("Ends on "));
        assertTrue(text(row(2), R.id.descriptionTextView).startsWith("Ended on "));
        row(1).performClick();
        settle();
        assertTrue(screen() instanceof EditOnlyTimerFragment);
        assertEquals("Late", text(main, R.id.recipeNameEditText));
        back();
        row(0).findViewById(R.id.deleteRecipeButton).performClick();
        PopupActivity keep = nextPopup(PopupActivity.class);
        // The blue answer keeps the timer, so the count stays at four timers plus the add row.
        click(keep, R.id.blueButton);
        returnResult(keep);
        assertEquals(5, list().getAdapter().getCount());
        row(0).findViewById(R.id.deleteRecipeButton).performClick();
        PopupActivity delete = nextPopup(PopupActivity.class);
        click(delete, R.id.redButton);
        handBack(delete);
        layOutBeforeTheMainThreadHears(list());
        // Three timers plus the add row remain, and the next running timer moves to the top.
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Late", text(row(0), R.id.recipeNameTextView));
        RecipeTimerModel model = new RecipeTimerModel(main);
        assertNull(model.getRecipeTimerById(soon.getId()));
        // Deleting a timer also removes its steps.
        assertTrue(model.getTimerSteepSteps(soon.getId()).isEmpty());
        standard(wizardFromAddRow(), "Fresh");
        // A finished wizard opens the new timer in the detail screen.
        assertEquals("Fresh", text(main, R.id.recipeNameEditText));
    }

    @Test
    public void standardWizardFromActionBarSavesAndListsTimer() throws Exception {
        openList();
        shadowOf(main).clickMenuItem(R.id.add);
        standard(nextPopup(SmartTimerPopupActivity.class), "Mango");
        assertEquals("Started a moment ago", text(main, R.id.recipeStartDateTextView));
        RecipeTimer timer = timers().get(0);
        // The standard path stores two steps, breathing and steeping.
        assertEquals(2, new RecipeTimerModel(main).getTimerSteepSteps(timer.getId()).size());
        assertEquals(Util.getAddedTime(timer.getValidStartTime(), 14, 8), timer.getValidEndTime());
        back();
        // The new timer plus the add row.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Mango", text(row(0), R.id.recipeNameTextView));
    }

    @Test
    public void customWizardWithSeveralStepsSavesTemplate() throws Exception {
        openList();
        SmartTimerPopupActivity wizard = wizardFromAddRow();
        type(wizard, R.id.recipeNameText, "Custard");
        click(wizard, R.id.customSteepingButton);
        click(wizard, R.id.nextButton);
        // Each row is name, days, hours; an empty field leaves that part out. The days add to 0 +
        // 3 + 1 = 4 and the hours to 2 + 0 + 5 = 7, as checked below.
        String[][] input = {{"Shake", "", "2"}, {"Rest", "3", ""}, {"Heat", "1", "5"}};
        for (int i = 0; i < input.length; i++) {
            type(wizard, R.id.stepNameText, input[i][0]);
            type(wizard, R.id.dayText, input[i][1]);
            type(wizard, R.id.hourText, input[i][2]);
            // Add Process stores the current step and clears the form for the next one; Next after
            // the last step moves on to the switches.
            click(wizard, i < input.length - 1 ? R.id.addProcessButton : R.id.nextButton);
        }
        ((Switch) wizard.findViewById(R.id.notifyStepSwitch)).setChecked(false);
        ((Switch) wizard.findViewById(R.id.createTimerTemplateSwitch)).setChecked(true);
        click(wizard, R.id.nextButton);
        returnResult(wizard);
        RecipeTimer timer = timers().get(0);
        assertFalse(timer.isNotifyOnStepEnd());
        List<SteepStep> steps = new RecipeTimerModel(main).getTimerSteepSteps(timer.getId());
        assertEquals(Util.getAddedTime(timer.getValidStartTime(), 4, 7), timer.getValidEndTime());
        TimerTemplateModel model = new TimerTemplateModel(main);
        List<TimerTemplate> templates = model.getActiveTemplateTimersOrderByUpdateTime();
        assertEquals(1, templates.size());
        List<TimerTemplateStep> copies = model.getTimerTemplateSteepSteps(templates.get(0).getId());
        for (int i = 0; i < 3; i++) {
            SteepStep a = steps.get(i);
            TimerTemplateStep b = copies.get(i);
            // The template's steps match the timer's, in the same order, field by field.
            assertEquals(a.getStepName() + a.getDays() + a.getHours(), b.getStepName() + b.getDays() + b.getHours());
        }
    }

    @Test
    public void templateWizardCopiesTemplateAndCountsIt() throws Exception {
        startApp();
        TimerTemplate template = new TimerTemplate();
        template.setRecipeName("Base");
        template.setNotifyOnStepEnd(true);
        template.setCountsMade(2);
        TimerTemplateStep[] steps = {new TimerTemplateStep(), new TimerTemplateStep()};
        steps[0].setStepName("Breathe");
        steps[0].setHours(6);
        steps[1].setStepName("Dark");
        steps[1].setDays(9);
        // Saved before the list opens, this is the only template the wizard can use here.
        new TimerTemplateModel(main).saveRecipeTimer(template, Arrays.asList(steps));
        click(R.id.alarmsButton);
        SmartTimerPopupActivity wizard = wizardFromAddRow();
        type(wizard, R.id.recipeNameText, "Tobacco");
        click(wizard, R.id.timerTemplateSteepingButton);
        // On the template path, a single Next after the name finishes the wizard.
        click(wizard, R.id.nextButton);
        assertTrue(wizard.isFinishing());
        returnResult(wizard);
        RecipeTimer timer = timers().get(0);
        assertEquals("Tobacco", timer.getRecipeName());
        assertTrue(timer.isNotifyOnStepEnd());
        // The template's notify flags are copied; notifyOnFinish was never set on it and comes
        // back false.
        assertFalse(timer.isNotifyOnFinish());
        List<SteepStep> made = new RecipeTimerModel(main).getTimerSteepSteps(timer.getId());
        assertEquals(2, made.size());
        assertEquals("Breathe", made.get(0).getStepName());
        assertEquals(Integer.valueOf(9), made.get(1).getDays());
        // Making a timer from the template raises its count from 2 to 3.
        assertEquals(3, new TimerTemplateModel(main).getTimerTemplateById(template.getId()).getCountsMade());
    }

    @Test
    public void wizardChecksInputInOrder() {
        openList();
        SmartTimerPopupActivity wizard = wizardFromAddRow();
        click(wizard, R.id.timerTemplateSteepingButton);
        // With no name entered, the name check fires before anything about the missing templates.
        click(wizard, R.id.nextButton);
        assertToast(R.string.recipeNameEmpty);
        type(wizard, R.id.recipeNameText, "Lemon");
        click(wizard, R.id.nextButton);
        // No templates are stored, so the template path is refused.
        assertToast(R.string.emptyTimerTemplate);
        click(wizard, R.id.customSteepingButton);
        click(wizard, R.id.nextButton);
        click(wizard, R.id.addProcessButton);
        assertToast(R.string.typeInSteepNameValidation);
        type(wizard, R.id.stepNameText, "Rest");
        // Zero days with no hours gives a step with no length, which is refused on Next.
        type(wizard, R.id.dayText, "0");
        click(wizard, R.id.nextButton);
        assertToast(R.string.typeInHoursOrDaysForCalculation);
        assertTrue(wizard.findViewById(R.id.processLayout).isShown());
        // A number too long for an int is cut to four digits as it is typed.
        type(wizard, R.id.dayText, "12345678901");
        click(wizard, R.id.nextButton);
        // The cut value passes the check, and the wizard moves on to the switch page.
        assertTrue(wizard.findViewById(R.id.switchLayout).isShown());
    }

    @Test
    public void backPopsStepsAndCancelReturnsNothing() throws Exception {
        openList();
        SmartTimerPopupActivity wizard = wizardFromAddRow();
        type(wizard, R.id.recipeNameText, "Berry");
        click(wizard, R.id.nextButton);
        type(wizard, R.id.hourText, "5");
        click(wizard, R.id.nextButton);
        click(wizard, R.id.nextButton);
        assertTrue(wizard.findViewById(R.id.switchLayout).isShown());
        // The wizard stays on the switch page after it is recreated for the new orientation.
        wizard = rotatePopup("+land");
        assertTrue(wizard.findViewById(R.id.switchLayout).isShown());
        // Back goes one page at a time and shows the values each page held: the steeping default
        // of 14 days, then the breathing 5 hours typed earlier.
        click(wizard, R.id.backButton);
        assertTrue(wizard.findViewById(R.id.processLayout).isShown());
        assertEquals(main.getString(R.string.steeping), text(wizard, R.id.stepNameText));
        assertEquals("14", text(wizard, R.id.dayText));
        click(wizard, R.id.backButton);
        assertEquals(main.getString(R.string.breathing), text(wizard, R.id.stepNameText));
        assertEquals("5", text(wizard, R.id.hourText));
        click(wizard, R.id.backButton);
        assertTrue(wizard.findViewById(R.id.recipeNameLayout).isShown());
        assertEquals("Berry", text(wizard, R.id.recipeNameText));
        // Back on the name page cancels the whole wizard.
        click(wizard, R.id.backButton);
        assertCancelled(wizard);
        wizard = wizardFromAddRow();
        type(wizard, R.id.recipeNameText, "Berry");
        click(wizard, R.id.nextButton);
        // The close control cancels from the middle of the wizard as well.
        click(wizard, R.id.closeView);
        assertCancelled(wizard);
        assertTrue(timers().isEmpty());
        // Cancelled wizards neither store a timer nor add to the run count.
        assertEquals(0, Util.getRecipeRunCount(main));
    }

    @Test
    public void everyThirdWizardTimerAsksForRating() {
        openList();
        for (int i = 1; i <= 3; i++) {
            standard(wizardFromAddRow(), "Timer " + i);
            // Starting from a count of 0, only the third finished wizard starts the rating prompt.
            assertEquals(i == 3, rateOpened());
            back();
        }
        // Yes opens a store page by ACTION_VIEW for this package and turns the prompt off.
        Intent store = shadowOf(answerRate(R.id.yesButton)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.pelbenor.vapetimer"));
        assertTrue(Util.isRatePopupDisabled(main));
    }

    @Test
    public void laterKeepsRatePromptAndNoDisablesIt() {
        openList();
        answerRate(R.id.laterButton);
        assertFalse(Util.isRatePopupDisabled(main));
        // Two counted runs here plus the wizard below make 3, so the prompt appears even though
        // Later was pressed.
        Util.increaseRecipeRunCountAndReturnLastCount(main);
        Util.increaseRecipeRunCountAndReturnLastCount(main);
        standard(wizardFromAddRow(), "Third");
        assertTrue(rateOpened());
        answerRate(R.id.noButton);
        assertTrue(Util.isRatePopupDisabled(main));
        // Two more runs plus the next wizard make 6, but No has turned the prompt off, so it stays
        // closed.
        Util.increaseRecipeRunCountAndReturnLastCount(main);
        Util.increaseRecipeRunCountAndReturnLastCount(main);
        back();
        standard(wizardFromAddRow(), "Sixth");
        assertFalse(rateOpened());
    }
}
