/*
 * Reuses TeacherAdapter with its own item layout. Through the processTeachers hook, it narrows the
 * teachers it is given to the result of teachers.otherTeachers().
 */
package edu.evbetra.student.module.task.ui.adapter;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.SharedTeachers;
import edu.evbetra.student.module.knowledge.ui.adapter.TeacherAdapter;

public class OtherTeachersAdapter extends TeacherAdapter {
    public OtherTeachersAdapter(SharedTeachers teachers) {
        super(teachers);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_other_shared_teacher;
    }

    @Override
    public SharedTeachers processTeachers(SharedTeachers teachers) {
        return teachers.otherTeachers();
    }
}
