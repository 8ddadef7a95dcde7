/*
 * Pairs a string id with a display name, with no behaviour.
 */
package edu.evbetra.student.model;

public class IdAndName {
    public String id;
    public String name;
}
