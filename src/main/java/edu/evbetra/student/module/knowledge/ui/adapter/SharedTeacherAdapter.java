/*
 * Adapter over a SharedTeachers list that trims it to the top teachers through processTeachers and
 * picks between a compact and a full row layout from the simple flag.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.SharedTeachers;

public class SharedTeacherAdapter extends TeacherAdapter {
    protected boolean simple;

    public SharedTeacherAdapter(SharedTeachers teachers) {
        super(teachers);
    }

    @Override
    public int getItemLayoutId() {
        return simple ? R.layout.item_top_shared_teacher_simple : R.layout.item_top_shared_teacher;
    }

    public void setSimple(boolean simple) {
        this.simple = simple;
    }

    @Override
    public SharedTeachers processTeachers(SharedTeachers teachers) {
        return teachers.topTeachers();
    }
}
