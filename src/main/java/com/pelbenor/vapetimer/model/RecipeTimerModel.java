package com.pelbenor.vapetimer.model;

import android.content.Context;

import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.sql.DatabaseOperations;
import com.pelbenor.vapetimer.sql.VapeTimertSqliteHelper.TABLE_NAMES;
import com.pelbenor.vapetimer.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Storage rules for recipe timers and their steps, over DatabaseOperations.
 */
public class RecipeTimerModel {

    private DatabaseOperations databaseOperations;

    public RecipeTimerModel(Context context) {
        databaseOperations = DatabaseOperations.getInstance(context);
    }

    public RecipeTimer getRecipeTimerById(Long id) throws Exception {
        return databaseOperations.getById(TABLE_NAMES.RECIPE_TIMER, id);
    }

    /**
     * The database returns steps unordered, so they are sorted on sequence here.
     */
    public List<SteepStep> getTimerSteepSteps(Long recipeTimerId) throws Exception {
        List<SteepStep> steepSteps = databaseOperations.getSteepStepsByRecipeTimerId(recipeTimerId);
        Collections.sort(steepSteps, new Comparator<SteepStep>() {
            @Override
            public int compare(SteepStep first, SteepStep second) {
                return first.getSequence().compareTo(second.getSequence());
            }
        });
        return steepSteps;
    }

    public List<RecipeTimer> getAllOldOrNewRecipeTimersWithSmartOrder(Date currentDate, boolean isOldTimers) throws Exception {
        return databaseOperations.getAllOldOrNewRecipeTimersWithSmartOrder(currentDate, isOldTimers);
    }

    public List<RecipeTimer> getAllRecipeTimersValidForNotification(Date currentDate) throws Exception {
        return databaseOperations.getAllRecipeTimersValidForNotification(currentDate);
    }

    /**
     * A null start time becomes now, and the end time is the start plus the days and hours of
     * every step. A step or timer whose end lies ahead is announced again when it ends, while
     * ended ones keep their notified flags. The steps are stored anew in list order, so moved
     * steps keep their new places and removed ones stay deleted.
     */
    public void saveRecipeTimer(RecipeTimer recipeTimer, List<SteepStep> steepSteps) throws Exception {
        Date now = new Date();
        if (recipeTimer.getValidStartTime() == null) {
            recipeTimer.setValidStartTime(now);
        }
        int days = 0;
        int hours = 0;
        for (SteepStep step : steepSteps) {
            days += zeroIfNull(step.getDays());
            hours += zeroIfNull(step.getHours());
            if (Util.getAddedTime(recipeTimer.getValidStartTime(), days, hours).after(now)) {
                step.setNotified(false);
            }
        }
        recipeTimer.setValidEndTime(Util.getAddedTime(recipeTimer.getValidStartTime(), days, hours));
        if (recipeTimer.getValidEndTime().after(now)) {
            recipeTimer.setNotified(false);
        }
        if (recipeTimer.getInsertTime() == null) {
            recipeTimer.setInsertTime(now);
        }
        recipeTimer.setUpdateTime(now);
        databaseOperations.updateOrInsertRecipeTimer(recipeTimer);

        databaseOperations.deleteSteepStepsWithRecipeTimerId(recipeTimer.getId());
        for (int i = 0; i < steepSteps.size(); i++) {
            SteepStep step = steepSteps.get(i);
            // The old row was soft-deleted above, and its id would clash with the insert.
            step.setId(null);
            step.setDeleted(false);
            step.setRecipeTimerId(recipeTimer.getId());
            step.setSequence(i + 1);
            if (step.getInsertTime() == null) {
                step.setInsertTime(now);
            }
            step.setUpdateTime(now);
            databaseOperations.updateOrInsertSteepStep(step);
        }
    }

    /**
     * Stores the notified flags; steepSteps may be null when only the timer changed.
     */
    public void updateRecipeTimerForNotification(RecipeTimer recipeTimer, List<SteepStep> steepSteps) throws Exception {
        databaseOperations.updateOrInsertRecipeTimer(recipeTimer);
        if (steepSteps != null) {
            for (SteepStep step : steepSteps) {
                databaseOperations.updateOrInsertSteepStep(step);
            }
        }
    }

    public void deleteRecipeTimer(RecipeTimer recipeTimer) {
        databaseOperations.deleteById(TABLE_NAMES.RECIPE_TIMER.getTableName(), recipeTimer.getId());
        databaseOperations.deleteSteepStepsWithRecipeTimerId(recipeTimer.getId());
    }

    static int zeroIfNull(Integer value) {
        return value == null ? 0 : value;
    }
}
