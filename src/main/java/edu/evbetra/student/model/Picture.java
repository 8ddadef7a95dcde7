/*
 * Serializable image record with local and remote references and recognition and failure flags.
 */
package edu.evbetra.student.model;

import java.io.Serializable;

public class Picture implements Serializable {
    public String local;
    public String img;
    public boolean unRec;
    public boolean failed;
}
