/*
 * Serializable holder for an image string, a name and a list of Sentence entries, with no logic.
 */
package edu.evbetra.student.model;

import java.io.Serializable;
import java.util.List;

public class Booktext implements Serializable{
    public String img;
    public List<Sentence> sentence_summary;
    public String name;
}
