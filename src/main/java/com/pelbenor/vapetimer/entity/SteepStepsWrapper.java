/*
 * Wraps a list of SteepStep objects in one Serializable value so the whole list travels together;
 * the constructor and setter keep the given list reference without copying it.
 */
package com.pelbenor.vapetimer.entity;

import java.io.Serializable;
import java.util.List;

public class SteepStepsWrapper implements Serializable {

    private static final long serialVersionUID = -6412528194143292018L;

    List<SteepStep> steepSteps;

    public SteepStepsWrapper(List<SteepStep> steepSteps) {
        this.steepSteps = steepSteps;
    }

    public List<SteepStep> getSteepSteps() {
        return steepSteps;
    }

    public void setSteepSteps(List<SteepStep> steepSteps) {
        this.steepSteps = steepSteps;
    }
}
