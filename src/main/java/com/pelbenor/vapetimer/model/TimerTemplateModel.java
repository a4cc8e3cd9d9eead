/*
 * Wraps the shared DatabaseOperations instance with the rules for timer templates and their steps.
 * Reads return the active templates, one template, or a template's steps sorted by sequence. A
 * save computes the template's total duration from its steps and stamps its times. It writes the
 * template first, so its id is known, then deletes the template's stored steps and writes each
 * listed step again with a sequence starting at 1. Deleting a template removes its row and then
 * its steps, both by the template's id.
 */
package com.pelbenor.vapetimer.model;

import android.content.Context;

import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.sql.DatabaseOperations;
import com.pelbenor.vapetimer.sql.VapeTimertSqliteHelper.TABLE_NAMES;
import com.pelbenor.vapetimer.utils.Constants;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Storage rules for timer templates and their steps, over DatabaseOperations.
 */
public class TimerTemplateModel {

    /**
     * Taken from DatabaseOperations.getInstance in the constructor and used for every read and
     * write of this model.
     */
    private DatabaseOperations databaseOperations;

    public TimerTemplateModel(Context context) {
        databaseOperations = DatabaseOperations.getInstance(context);
    }

    public List<TimerTemplate> getActiveTemplateTimersOrderByUpdateTime() throws Exception {
        return databaseOperations.getActiveTemplateTimersOrderByUpdateTime();
    }

    public TimerTemplate getTimerTemplateById(Long id) throws Exception {
        return databaseOperations.getById(TABLE_NAMES.TIMER_TEMPLATE, id);
    }

    /**
     * The database returns steps unordered, so they are sorted on sequence here.
     */
    public List<TimerTemplateStep> getTimerTemplateSteepSteps(Long timerTemplateId) throws Exception {
        List<TimerTemplateStep> steps = databaseOperations.getTimerTemplateSteepSteps(timerTemplateId);
        // Sorts the returned list in place by ascending sequence, so that list must be mutable and
        // every step must have a non-null sequence, or compareTo throws.
        Collections.sort(steps, new Comparator<TimerTemplateStep>() {
            @Override
            public int compare(TimerTemplateStep first, TimerTemplateStep second) {
                return first.getSequence().compareTo(second.getSequence());
            }
        });
        return steps;
    }

    /**
     * The total duration is the sum of the steps' days, hours and minutes. The steps are stored
     * anew in list order, so moved steps keep their new places and removed ones stay deleted.
     */
    public void saveRecipeTimer(TimerTemplate timerTemplate, List<TimerTemplateStep> steps) throws Exception {
        Date now = new Date();
        // Null days, hours or minutes count as zero through zeroIfNull. For example, steps (8
        // hours) and (14 days, 30 minutes) add up to 14 days, 8 hours and 30 minutes in
        // milliseconds.
        long totalDurationInMs = 0;
        for (TimerTemplateStep step : steps) {
            totalDurationInMs += RecipeTimerModel.zeroIfNull(step.getDays()) * Constants.DAY_IN_MS
                    + RecipeTimerModel.zeroIfNull(step.getHours()) * Constants.HOUR_IN_MS
                    + RecipeTimerModel.zeroIfNull(step.getMinutes()) * Constants.MIN_IN_MS;
        }
        timerTemplate.setTotalDurationInMs(totalDurationInMs);
        // The first save sets the insert time and later saves keep it, while the update time moves
        // on every save.
        if (timerTemplate.getInsertTime() == null) {
            timerTemplate.setInsertTime(now);
        }
        timerTemplate.setUpdateTime(now);
        // The steps below take timerTemplate.getId(), so the template must be written first; for a
        // new template, the id is filled in by this write.
        databaseOperations.updateOrInsertTimerTemplate(timerTemplate);

        // Clearing all stored steps before writing the list back is what drops any step the caller
        // left out of the list.
        databaseOperations.deleteTimerTemplateStepsWithRecipeTimerId(timerTemplate.getId());
        for (int i = 0; i < steps.size(); i++) {
            TimerTemplateStep step = steps.get(i);
            // The old row was soft-deleted above, and its id would clash with the insert.
            step.setId(null);
            step.setDeleted(false);
            step.setRecipeTimerId(timerTemplate.getId());
            // Sequence is rebuilt from list position, starting at 1. A list [Steeping, Breathing]
            // stores Steeping as 1 and Breathing as 2, whatever sequences they carried before.
            step.setSequence(i + 1);
            // Although each step is written as a new row, a step read back from the database keeps
            // its earlier insert time.
            if (step.getInsertTime() == null) {
                step.setInsertTime(now);
            }
            step.setUpdateTime(now);
            databaseOperations.updateOrInsertTimerTemplateStep(step);
        }
    }

    public void updateTimerTemplate(TimerTemplate timerTemplate) throws Exception {
        // Only the update time changes; the steps and the total duration are left as stored, so
        // step edits must go through saveRecipeTimer.
        timerTemplate.setUpdateTime(new Date());
        databaseOperations.updateOrInsertTimerTemplate(timerTemplate);
    }

    public void deleteTimerTemplate(TimerTemplate timerTemplate) {
        // The template row goes first, then its steps; unlike the other methods, this one declares
        // no checked exception.
        databaseOperations.deleteById(TABLE_NAMES.TIMER_TEMPLATE.getTableName(), timerTemplate.getId());
        databaseOperations.deleteTimerTemplateStepsWithRecipeTimerId(timerTemplate.getId());
    }
}
