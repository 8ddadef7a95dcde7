/*
 * Builds a Subjects list whose first entry is the "recommend" string with id 0, followed by one
 * entry per subject SubjectManager returns for State.KNOWLEDGE, in that order.
 */
package edu.evbetra.student.utils;

import android.content.Context;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.knowledge.entity.Subjects;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.State;

import java.util.List;

public class SubjectsBuilder {

    public static Subjects buildSubjects(Context context) {
        List<SubjectItem> items = SubjectManager.getInstance().getSubjects(State.KNOWLEDGE);

        Subjects subjects = new Subjects();
        Subjects.Subject subject = new Subjects.Subject();
        subject.name = context.getString(R.string.recommend);
        subject.subjectId = 0;
        subjects.addSubject(subject);
        // Each entry keeps the item's id; its name passes through AppUtils.truncateText with
        // Integer.MAX_VALUE as the second argument and is stored as a String.
        for (SubjectItem item : items) {
            Subjects.Subject sub = new Subjects.Subject();
            sub.name = AppUtils.truncateText(item.name, Integer.MAX_VALUE, false).toString();
            sub.subjectId = item.id;
            subjects.addSubject(sub);
        }

        return subjects;
    }
}
