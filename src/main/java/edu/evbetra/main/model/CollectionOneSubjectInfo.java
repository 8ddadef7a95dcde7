/*
 * Plain holder pairing a title with a count num, with no logic.
 */
package edu.evbetra.main.model;

/**
 * 收藏题库（单科）
 */
public class CollectionOneSubjectInfo {
    public String title;
    public int num;
}
