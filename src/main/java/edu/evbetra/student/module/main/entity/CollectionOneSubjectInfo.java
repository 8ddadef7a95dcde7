/*
 * Plain holder pairing a title string with an int count num.
 */
package edu.evbetra.student.module.main.entity;

public class CollectionOneSubjectInfo {
    public String title;
    public int num;
}
