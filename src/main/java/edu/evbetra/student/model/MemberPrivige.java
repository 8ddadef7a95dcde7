/*
 * Describes a membership privilege: an icon, a title and two message lines.
 */
package edu.evbetra.student.model;

import android.support.annotation.DrawableRes;

public class MemberPrivige {
    /**
     * Must hold a drawable resource id, as the annotation marks for lint.
     */
    @DrawableRes
    public int icon;
    public String title;
    public String message1;
    public String message2;
}
