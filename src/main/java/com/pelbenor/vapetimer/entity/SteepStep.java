/*
 * Holds one step of a timer: its name, its length in days and hours, its 1-based place in the
 * timer and its own notified flag.
 */
package com.pelbenor.vapetimer.entity;

/**
 * One step of a RecipeTimer; sequence is its place in the timer.
 */
public class SteepStep extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The owning RecipeTimer's id, rewritten on every save by saveRecipeTimer.
     */
    private Long recipeTimerId;
    private String stepName;
    /**
     * Either count may be null; the end-time totals treat null as zero.
     */
    private Integer days;
    private Integer hours;
    /**
     * saveRecipeTimer rewrites it as list index plus one, and getTimerSteepSteps sorts on it.
     */
    private Integer sequence;
    /**
     * Cleared on save while the step's running end, its start plus this and all earlier steps,
     * still lies ahead of now.
     */
    private boolean notified;

    public Long getRecipeTimerId() {
        return recipeTimerId;
    }

    public void setRecipeTimerId(Long recipeTimerId) {
        this.recipeTimerId = recipeTimerId;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public Integer getHours() {
        return hours;
    }

    public void setHours(Integer hours) {
        this.hours = hours;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
