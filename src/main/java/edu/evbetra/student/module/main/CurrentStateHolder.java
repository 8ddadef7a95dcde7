/*
 * Process-wide holder of which main State is current, starting at HOMEWORK; SubjectManager reads
 * it to pick the subject id for that state.
 */
package edu.evbetra.student.module.main;

import edu.evbetra.student.module.main.ui.State;

public class CurrentStateHolder {

    private State currentState;

    private static final CurrentStateHolder INSTANCE
            = new CurrentStateHolder();

    public static CurrentStateHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The constructor is public, so holders other than INSTANCE can be created, and they do not
     * share state with it.
     */
    public CurrentStateHolder() {
        this.currentState = State.HOMEWORK;
    }

    public void setCurrentState(State state) {
        currentState = state;
    }

    public State getCurrentState() {
        return currentState;
    }
}
