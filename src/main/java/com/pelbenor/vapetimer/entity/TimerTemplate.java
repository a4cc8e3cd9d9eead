/*
 * Holds a reusable timer's settings: the same recipe id, name, note, notify flags and favourite as
 * RecipeTimer, but no start or end time. Its steps are TimerTemplateStep rows, and countsMade and
 * totalDurationInMs are plain stored values with no logic here deriving them.
 */
package com.pelbenor.vapetimer.entity;

/**
 * A reusable timer; countsMade counts the timers made from it.
 */
public class TimerTemplate extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long recipeId;
    private String recipeName;
    private String note;
    private boolean notifyOnStepEnd;
    private boolean notifyOnFinish;
    private int favourite;
    /**
     * A plain int, so it starts at zero for a new template.
     */
    private int countsMade;
    /**
     * Boxed, so it may be null when no total has been stored.
     */
    private Long totalDurationInMs;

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

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public int getCountsMade() {
        return countsMade;
    }

    public void setCountsMade(int countsMade) {
        this.countsMade = countsMade;
    }

    public Long getTotalDurationInMs() {
        return totalDurationInMs;
    }

    public void setTotalDurationInMs(Long totalDurationInMs) {
        this.totalDurationInMs = totalDurationInMs;
    }
}
