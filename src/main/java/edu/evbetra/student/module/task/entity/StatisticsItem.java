/*
 * One labelled statistics row that pairs a "my" value with an "other" value, all kept as strings.
 */
package edu.evbetra.student.module.task.entity;

public class StatisticsItem {
    public String name;
    public String my;
    public String other;

    public StatisticsItem(String name, String my, String other) {
        this.name = name;
        this.my = my;
        this.other = other;
    }
}
