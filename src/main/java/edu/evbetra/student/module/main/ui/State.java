/*
 * Plain enum of five constants, UNKNOWN among them, with no behaviour.
 */
package edu.evbetra.student.module.main.ui;

public enum State {
    HOMEWORK,
    KNOWLEDGE,
    NEWS,
    ME,
    UNKNOWN
}
