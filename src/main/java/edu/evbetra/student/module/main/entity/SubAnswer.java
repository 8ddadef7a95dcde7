/*
 * Pairs a SubContent with an int question type and a count num.
 */
package edu.evbetra.student.module.main.entity;

public class SubAnswer {
    public SubContent subcontent;
    public int qtype;
    public int num;
}
