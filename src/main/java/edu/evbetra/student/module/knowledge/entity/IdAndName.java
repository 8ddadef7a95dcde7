/*
 * Pairs an id string with a name string; neither is checked for null.
 */
package edu.evbetra.student.module.knowledge.entity;

public class IdAndName {
    public String id;
    public String name;
}
