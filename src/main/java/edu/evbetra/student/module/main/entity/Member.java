/*
 * Value object of two ints, couldview and couldtry, with getters, setters and equality by value.
 * equals and hashCode use exactly these two fields, and toString prints both.
 */
package edu.evbetra.student.module.main.entity;

public class Member {
    private int couldview;
    private int couldtry;

    public Member(){

    }

    public Member(int couldview, int couldtry) {
        this.couldview = couldview;
        this.couldtry = couldtry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a plain Member,
        // even with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        Member member = (Member) o;
        return couldview == member.couldview &&
                couldtry == member.couldtry;
    }

    public int getCouldtry() {
        return couldtry;
    }

    public int getCouldview() {
        return couldview;
    }

    @Override
    public int hashCode() {
        // Computes 31 * couldview + couldtry; for example, couldview 1 and couldtry 2 give 33.
        int result = couldview;
        result = 31 * result + couldtry;
        return result;
    }

    /**
     * Setters change hashCode, so a Member must not be changed while it is a key in a hash-based
     * collection.
     */
    public void setCouldtry(int couldtry) {
        this.couldtry = couldtry;
    }

    public void setCouldview(int couldview) {
        this.couldview = couldview;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Member{");
        sb.append("couldview=").append(couldview);
        sb.append(", couldtry=").append(couldtry);
        sb.append('}');
        return sb.toString();
    }
}
