/*
 * Value holder for one member privilege row. icon must be a drawable resource id, as both
 * @DrawableRes marks tell lint.
 */
package edu.evbetra.student.module.me.entity;

import android.support.annotation.DrawableRes;

/**
 * 会员权益：名称、图标，以及当前用户是否拥有。
 */
public class Privilege
{
    public String name;
    @DrawableRes
    public int icon;
    public boolean enabled;

    public Privilege(String name, @DrawableRes int icon, boolean enabled)
    {
        this.name = name;
        this.icon = icon;
        this.enabled = enabled;
    }
}
