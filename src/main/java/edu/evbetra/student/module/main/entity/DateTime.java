/*
 * Holds calendar fields as ints and converts them to epoch milliseconds.
 */
package edu.evbetra.student.module.main.entity;

import java.util.Date;

public class DateTime {
    public int day;
    public int hour;
    public int minute;
    public int month;
    public int second;
    public int year;
    public int miliSecond;

    public long getTime() {
        // Date counts years from 1900 and months from 0, hence the offsets. The result uses the
        // default time zone, and miliSecond is not applied.
        Date d = new Date(year - 1900, month - 1, day, hour, minute, second);
        return d.getTime();
    }
}
