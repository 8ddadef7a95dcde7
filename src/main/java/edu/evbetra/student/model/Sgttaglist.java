/*
 * Holds the numeric ids of one tag entry (textbookvolid, textbookid, gradeid, subjectid,
 * textbookverid), its own id as a long, and textbookunitid as a String.
 */
package edu.evbetra.student.model;

public class Sgttaglist {

    /**
     * vid
     */
    public int textbookvolid;

    /**
     * glid
     */
    public int textbookid;

    /**
     * gid
     */
    public int gradeid;

    /**
     * sid
     */
    public int subjectid;

    /**
     * tagid
     */
    public long id;

    /**
     * bookid
     */
    public String textbookunitid;

    /**
     * aid
     */
    public int textbookverid;

}
