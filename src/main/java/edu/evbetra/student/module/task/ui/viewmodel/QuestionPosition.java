/*
 * A mutable pair of a question index and a sub-question index, both starting at 0, which
 * DoingHomeworkViewModel edits in place and re-emits to move through a homework. Two positions are
 * equal when both indices match.
 */
package edu.evbetra.student.module.task.ui.viewmodel;

public class QuestionPosition {
    private int mainIndex;
    private int subIndex;

    public int getMainIndex() {
        return mainIndex;
    }

    public void setMainIndex(int mainIndex) {
        this.mainIndex = mainIndex;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuestionPosition that = (QuestionPosition) o;

        if (mainIndex != that.mainIndex) return false;
        return subIndex == that.subIndex;

    }

    @Override
    public int hashCode() {
        // Combines both indices: (2, 1) gives 31 * 2 + 1 = 63, so equal positions share a hash.
        int result = mainIndex;
        result = 31 * result + subIndex;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QuestionPosition{");
        sb.append("mainIndex=").append(mainIndex);
        sb.append(", subIndex=").append(subIndex);
        sb.append('}');
        return sb.toString();
    }
}
