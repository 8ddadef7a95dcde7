/*
 * Holds c, r, s, tcs and writeprocess, the same fields as RQuestoin.RSubQuestion.
 */
package edu.evbetra.student.model.homework;

import java.util.List;

public class StudentAnswer {
    public double c;
    public List<Boolean> r;
    public List<String> s;
    public int tcs;
    public Object writeprocess;
}
