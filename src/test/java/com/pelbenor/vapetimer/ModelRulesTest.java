/*
 * Tests the storage rules that RecipeTimerModel and TimerTemplateModel add over
 * DatabaseOperations. These cover end times and total durations derived from steps, step order and
 * removals kept across a resave, deleted rows leaving every query, and the upgrade of an older
 * database file. JUnit runs the base class's @Before, which clears the DatabaseOperations
 * instance, before createModels here. So both models are built for each test's new application.
 */
package com.pelbenor.vapetimer;

import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.model.TimerTemplateModel;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The storage rules the two models add over DatabaseOperations.
 */
public class ModelRulesTest extends AppTestBase {

    /**
     * One hour in milliseconds, for spelling expected durations as counts of hours.
     */
    private static final long HOUR = 3600000L;

    private RecipeTimerModel timers;
    private TimerTemplateModel templates;

    @Before
    public void createModels() {
        timers = new RecipeTimerModel(RuntimeEnvironment.getApplication());
        templates = new TimerTemplateModel(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads names from either step type, so one helper compares recipe and template step lists;
     * anything that is not a SteepStep is cast to TimerTemplateStep.
     */
    private static List<String> names(List<? extends Object> steps) {
        List<String> names = new ArrayList<>();
        for (Object step : steps) {
            names.add(step instanceof SteepStep ? ((SteepStep) step).getStepName() : ((TimerTemplateStep) step).getStepName());
        }
        return names;
    }

    @Test
    public void savedTimerEndsAfterItsStepsAndKeepsStepOrderAndRemovals() throws Exception {
        RecipeTimer timer = new RecipeTimer();
        timer.setRecipeName("Mango");
        Date start = new Date(1700000000000L);
        timer.setValidStartTime(start);
        timers.saveRecipeTimer(timer, new ArrayList<>(Arrays.asList(step("A", 1, 2), step("B", 3, null), step("C", null, 5))));

        RecipeTimer saved = timers.getRecipeTimerById(timer.getId());
        // Expected end time: A (1 day 2 h) + B (3 days) + C (5 h), with missing fields as zero,
        // gives 4 days 7 hours after the start.
        assertEquals(start.getTime() + (4 * 24 + 7) * HOUR, saved.getValidEndTime().getTime());

        List<SteepStep> steps = timers.getTimerSteepSteps(saved.getId());
        assertEquals(Arrays.asList("A", "B", "C"), names(steps));
        // Moving C to the front gives C, A, B; removing index 2 then drops B. The resave must keep
        // C, A, and the end becomes C (5 h) + A (1 day 2 h) = 1 day 7 hours.
        steps.add(0, steps.remove(2));
        steps.remove(2);
        timers.saveRecipeTimer(saved, steps);
        assertEquals(Arrays.asList("C", "A"), names(timers.getTimerSteepSteps(saved.getId())));
        assertEquals(start.getTime() + (24 + 7) * HOUR, timers.getRecipeTimerById(saved.getId()).getValidEndTime().getTime());

        // The restart choice clears the start before saving: it starts now.
        saved.setValidStartTime(null);
        // The one-second slack lets the check pass as long as the new start is taken at about the
        // moment of the save.
        long before = System.currentTimeMillis();
        timers.saveRecipeTimer(saved, timers.getTimerSteepSteps(saved.getId()));
        assertTrue(timers.getRecipeTimerById(saved.getId()).getValidStartTime().getTime() >= before - 1000);
    }

    @Test
    public void templateDurationIsTheSumOfItsStepsAndStepsKeepOrder() throws Exception {
        TimerTemplate template = new TimerTemplate();
        template.setRecipeName("Custard");
        templates.saveRecipeTimer(template, new ArrayList<>(Arrays.asList(
                templateStep("Breathing", null, 8, null), templateStep("Steeping", 14, null, 30))));

        TimerTemplate saved = templates.getTimerTemplateById(template.getId());
        // Breathing (8 hours) plus Steeping (14 days, 30 minutes) gives (14 × 24 + 8) hours plus
        // 30 minutes.
        assertEquals((Long) ((14 * 24 + 8) * HOUR + 30 * 60000L), saved.getTotalDurationInMs());

        List<TimerTemplateStep> steps = templates.getTimerTemplateSteepSteps(saved.getId());
        // Swaps the two steps; the resave must store them in this new list order.
        steps.add(0, steps.remove(1));
        templates.saveRecipeTimer(saved, steps);
        assertEquals(Arrays.asList("Steeping", "Breathing"), names(templates.getTimerTemplateSteepSteps(saved.getId())));
    }

    @Test
    public void softDeletedRowsLeaveEveryList() throws Exception {
        RecipeTimer running = new RecipeTimer();
        running.setRecipeName("Running");
        timers.saveRecipeTimer(running, new ArrayList<>(Arrays.asList(step("A", 1, null))));
        RecipeTimer finished = new RecipeTimer();
        finished.setRecipeName("Finished");
        // Started 48 hours ago with a one-day step, this timer is already past its end, so it
        // belongs on the old-timer list rather than the running one.
        finished.setValidStartTime(new Date(System.currentTimeMillis() - 48 * HOUR));
        timers.saveRecipeTimer(finished, new ArrayList<>(Arrays.asList(step("A", 1, null))));
        TimerTemplate template = new TimerTemplate();
        templates.saveRecipeTimer(template, new ArrayList<>(Arrays.asList(templateStep("A", 1, null, null))));

        timers.deleteRecipeTimer(running);
        timers.deleteRecipeTimer(finished);
        templates.deleteTimerTemplate(template);

        Date now = new Date();
        // Both the finished (false) and the running (true) lists are checked, plus the
        // notification query, so a deleted timer shows in none of them.
        assertTrue(timers.getAllOldOrNewRecipeTimersWithSmartOrder(now, false).isEmpty());
        assertTrue(timers.getAllOldOrNewRecipeTimersWithSmartOrder(now, true).isEmpty());
        assertTrue(timers.getAllRecipeTimersValidForNotification(now).isEmpty());
        assertNull(timers.getRecipeTimerById(running.getId()));
        // Deleting a timer or template must take its steps along, so reads by the old id return
        // empty lists.
        assertTrue(timers.getTimerSteepSteps(running.getId()).isEmpty());
        assertTrue(templates.getActiveTemplateTimersOrderByUpdateTime().isEmpty());
        assertNull(templates.getTimerTemplateById(template.getId()));
        assertTrue(templates.getTimerTemplateSteepSteps(template.getId()).isEmpty());
    }

    @Test
    public void upgradeCreatesTheTemplateTablesWhenMarkingOldStepsFails() throws Exception {
        // An older install whose steps table cannot take the notified mark.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("vapeTimerSql");
        file.getParentFile().mkdirs();
        // Creates, at the app's database path, a file holding only a minimal steepSteps table and
        // an older version number. The models must then open it through the upgrade path.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE steepSteps (id INTEGER PRIMARY KEY AUTOINCREMENT, recipeTimerId INTEGER)");
        old.setVersion(5);
        old.close();

        TimerTemplate template = new TimerTemplate();
        template.setRecipeName("Custard");
        // A save that succeeds and a step that reads back show the template tables exist after the
        // upgrade, even though the old steps table lacks the columns the upgrade marks.
        templates.saveRecipeTimer(template, new ArrayList<>(Arrays.asList(templateStep("Steep", 1, null, null))));
        assertEquals(Arrays.asList("Steep"), names(templates.getTimerTemplateSteepSteps(template.getId())));
    }
}
