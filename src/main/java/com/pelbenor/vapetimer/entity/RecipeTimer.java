/*
 * Holds one timer row: the recipe it runs, its name and note, the start and end of its valid
 * window, and flags for when to notify. saveRecipeTimer fills validStartTime when it is null, sets
 * validEndTime from the step totals, and clears notified while that end still lies ahead. The list
 * screen compares validEndTime with now to choose "ends on" or "ended on".
 */
package com.pelbenor.vapetimer.entity;

import java.util.Date;

/**
 * A running or finished timer. validEndTime is validStartTime plus the days and hours of its steps.
 */
public class RecipeTimer extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long recipeId;
    private String recipeName;
    private String note;
    private Date validStartTime;
    /**
     * Derived rather than typed: a start T with steps of 2 days 5 hours and 0 days 3 hours gives T
     * plus 2 days 8 hours.
     */
    private Date validEndTime;
    private boolean notifyOnStepEnd;
    private boolean notifyOnFinish;
    /**
     * Cleared by saveRecipeTimer whenever validEndTime is still ahead, so a changed timer is
     * announced again when it ends.
     */
    private boolean notified;
    private int favourite;

    public Long getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(Long recipeId) {
        this.recipeId = recipeId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(Date validStartTime) {
        this.validStartTime = validStartTime;
    }

    public Date getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(Date validEndTime) {
        this.validEndTime = validEndTime;
    }

    public boolean isNotifyOnStepEnd() {
        return notifyOnStepEnd;
    }

    public void setNotifyOnStepEnd(boolean notifyOnStepEnd) {
        this.notifyOnStepEnd = notifyOnStepEnd;
    }

    public boolean isNotifyOnFinish() {
        return notifyOnFinish;
    }

    public void setNotifyOnFinish(boolean notifyOnFinish) {
        this.notifyOnFinish = notifyOnFinish;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }
}
