/*
 * Holds one step of a template: its name, its length in days, hours and minutes, and its place
 * among the template's steps.
 */
package com.pelbenor.vapetimer.entity;

/**
 * One step of a TimerTemplate; recipeTimerId holds the template id.
 */
public class TimerTemplateStep extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Named like SteepStep's field, but it points at a TimerTemplate rather than a RecipeTimer.
     */
    private Long recipeTimerId;
    private String stepName;
    private Integer days;
    private Integer hours;
    /**
     * Unlike SteepStep, a template step also has minutes; each count may be null.
     */
    private Integer minutes;
    /**
     * The step's place among the template's steps.
     */
    private Integer sequence;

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

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }
}
