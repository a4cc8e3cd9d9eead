/*
 * Orders the three layouts of a stepped popup and moves forward or back one step at a time.
 */
package com.pelbenor.vapetimer.utils;

public enum SmartTimerPopupLayoutSequence {
    RECIPE_NAME(1), PROCESS_LAYOUT(2), NOTIFICATION_LAYOUT(3);

    Integer sequence;

    SmartTimerPopupLayoutSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getSequence() {
        return this.sequence;
    }

    /**
     * Returns null from NOTIFICATION_LAYOUT, the last step, so callers can tell that the sequence
     * has ended.
     */
    public SmartTimerPopupLayoutSequence getNext() {
        if (this.equals(RECIPE_NAME)) {
            return PROCESS_LAYOUT;
        }
        if (this.equals(PROCESS_LAYOUT)) {
            return NOTIFICATION_LAYOUT;
        }
        return null;
    }

    /**
     * Returns null from RECIPE_NAME, the first step.
     */
    public SmartTimerPopupLayoutSequence getPrevious() {
        if (this.equals(NOTIFICATION_LAYOUT)) {
            return PROCESS_LAYOUT;
        }
        if (this.equals(PROCESS_LAYOUT)) {
            return RECIPE_NAME;
        }
        return null;
    }
}
