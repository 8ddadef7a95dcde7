/*
 * Holds a text's name, image string and list of Sentence entries, and is serializable.
 */
package edu.evbetra.student.module.knowledge.entity;

import java.io.Serializable;
import java.util.List;

public class Booktext implements Serializable{
    public String name;
    public String img;
    public List<Sentence> sentence_summary;
}
