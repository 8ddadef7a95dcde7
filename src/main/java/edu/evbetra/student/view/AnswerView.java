/*
 * Contract for answer views: refresh, active and editable flags, root view.
 */
package edu.evbetra.student.view;

import android.view.View;

public interface AnswerView {
    void update();

    void setActive (boolean active);

    void setEditable (boolean editable);

    View getView();
}
