/*
 * Int constants 1 to 3 that lint, through IntDef, accepts wherever a MemberStatus-annotated int is
 * expected.
 */
package edu.evbetra.student.module.me.entity;

import android.support.annotation.IntDef;

@IntDef(value = { MemberStatus.OPEN, MemberStatus.CLOSE, MemberStatus.WAIT })
public @interface MemberStatus
{
    int OPEN = 1;
    /**
     * 未开通
     */
    int CLOSE = 2;
    /**
     * 待开通
     */
    int WAIT = 3;
}
