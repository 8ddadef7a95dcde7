/*
 * Serializable holder of two strings, customtags and knowledgetreeidvalue. Each is both a public
 * field and behind a getter and setter.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;

public class Tags implements Serializable {
    /**
     * Direct field access and the accessors read and write the same value.
     */
    public String customtags;

    public String getCustomtags() {
        return customtags;
    }

    public void setCustomtags(String customtags) {
        this.customtags = customtags;
    }

    public String getKnowledgetreeidvalue() {
        return knowledgetreeidvalue;
    }

    public void setKnowledgetreeidvalue(String knowledgetreeidvalue) {
        this.knowledgetreeidvalue = knowledgetreeidvalue;
    }

    /**
     * Declared after its accessors; where a field sits in the class has no effect on how it is
     * used.
     */
    public String knowledgetreeidvalue;
}
