/*
 * Serializable holder of one gradeid int, reached through a getter and setter.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;

public class SgttagItem implements Serializable {

    private int gradeid;

    public int getGradeid() {
        return gradeid;
    }

    public void setGradeid(int gradeid) {
        this.gradeid = gradeid;
    }

}
