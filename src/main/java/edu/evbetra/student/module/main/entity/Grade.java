/*
 * Pairs an int id with a name that it exposes as a StaticsPopup.NamedItem.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.view.StaticsPopup;

public class Grade implements StaticsPopup.NamedItem {
    public int id;
    public String name;

    @Override
    public String getName() {
        return name;
    }
}
