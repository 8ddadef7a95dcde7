/*
 * Holds a subject's id, name, hasnew value, avatar string and two flags, and parses the avatar
 * into an Icon on demand.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.student.module.main.entity.Icon;
import edu.evbetra.student.utils.JsonUtils;

public class SubjectItem {

    public int id;
    public String name;
    public int hasnew;
    public String avatar;

    public boolean is_on;

    private Icon icon;

    /**
     * Parses avatar as JSON on the first call and caches the result. If parsing yields null, the
     * next call parses again.
     */
    public Icon getIcon() {
        if (icon == null) {
            icon = JsonUtils.<Icon>fromJson(avatar, Icon.class);
        }
        return icon;
    }

    public boolean isSelected;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubjectItem that = (SubjectItem) o;

        if (id != that.id) return false;
        if (hasnew != that.hasnew) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + hasnew;
        return result;
    }
}
