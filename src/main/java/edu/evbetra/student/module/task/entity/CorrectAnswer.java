/*
 * Carries a question's number, qtype and sub-content, as parsed from data.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.module.main.entity.SubContent;

public class CorrectAnswer {



    public SubContent subcontent;
    public int num;
    public int qtype;


}
