/*
 * Plain holder for date and time fields down to milliseconds, with no logic.
 */
package edu.evbetra.student.model;

public class DateTime {
    public int year;
    public int month;
    public int day;

    public int hour;
    public int minute;
    public int second;
    public int miliSecond;
}
