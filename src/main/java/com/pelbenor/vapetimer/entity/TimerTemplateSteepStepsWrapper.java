/*
 * Same shape as the SteepStep wrapper but holds TimerTemplateStep items in a field still named
 * steepSteps; the list reference passed in is kept as-is and returned by the getter.
 */
package com.pelbenor.vapetimer.entity;

import java.io.Serializable;
import java.util.List;

public class TimerTemplateSteepStepsWrapper implements Serializable {

    private static final long serialVersionUID = -6412528194143292018L;

    List<TimerTemplateStep> steepSteps;

    public TimerTemplateSteepStepsWrapper(List<TimerTemplateStep> steepSteps) {
        this.steepSteps = steepSteps;
    }

    public List<TimerTemplateStep> getSteepSteps() {
        return steepSteps;
    }

    public void setSteepSteps(List<TimerTemplateStep> steepSteps) {
        this.steepSteps = steepSteps;
    }
}
