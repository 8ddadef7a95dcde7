/*
 * Public-field holder for one privilege entry: a drawable icon, a title and two message lines.
 */
package edu.evbetra.student.module.me.entity;

import android.support.annotation.DrawableRes;

public class MemberPrivige
{
    @DrawableRes
    public int icon;
    public String message1;
    public String message2;
    public String title;

}
