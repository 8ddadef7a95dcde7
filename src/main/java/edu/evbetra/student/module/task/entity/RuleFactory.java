/*
 * Supplies one shared list of string-comparison rules, ranging from an exact match through trimmed
 * text, MathML markup and collapsed spaces. Each rule counts how often it has matched. Every fifth
 * call to getDefaultRules re-sorts the list by those counts, so the most-matched rules come first.
 * The list is built lazily on the first call, and the same list object is returned each time, so
 * every caller shares the rules, their order and their counters.
 */
package edu.evbetra.student.module.task.entity;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RuleFactory {

    private static RuleFactory INSTANCE = new RuleFactory();
    public static RuleFactory getInstance() {
        return INSTANCE;
    }

    private List<Rule> mRules;
    /**
     * Call counter that cycles from 1 to FREQUENCY. When it reaches FREQUENCY it triggers a sort
     * and starts again at 1.
     */
    public int count;

    final public int FREQUENCY = 5;


    @NonNull
    public List<Rule> getDefaultRules() {
        if (mRules == null) {
            mRules = new ArrayList<>();
            mRules.add(new StrictRule());
            mRules.add(new TrimRule());
            mRules.add(new MathMLRule());
            mRules.add(new WhiteSpaceRule());
            count = 1;
        }

        // Trace: the first call builds the list with count 1, so 1 % 5 = 1 and there is no sort,
        // and count becomes 2. Calls 2 to 4 behave the same way. On the fifth call count is 5, so
        // 5 % 5 = 0, the list is sorted, and count becomes 1. Sorting therefore happens on the
        // 5th, 10th, 15th call and so on.
        count %= FREQUENCY;
        if (count == 0) {
            // Sorts with AbsRule.compareTo, which puts higher invoke counts first.
            // Collections.sort is stable, so rules with equal counts keep their current order.
            Collections.sort(mRules);
        }

        count++;

        return mRules;
    }

    private abstract class AbsRule implements Rule {

        protected int __count;

        protected boolean commonEqual(@NonNull String s1, @NonNull String s2) {
            // True if the strings are identical or equal once leading and trailing whitespace is
            // trimmed from both.
            return stricEqual(s1, s2) || trimEqual(s1, s2);
        }

        @Override
        public int compareTo(@NonNull Rule another) {
            // Descending order by match count. For example, if this rule has 3 matches and another
            // has 7, then 7 - 3 = 4 > 0, so this rule sorts after the other.
            return another.getInvokeTimes() - __count;
        }

        @Override
        public int getInvokeTimes() {
            return __count;
        }

        protected boolean stricEqual(@NonNull String s1, @NonNull String s2) {
            return s1.equals(s2);
        }

        @Override
        public String toString() {
            return String.format("{%s __count=%d}", getClass().getSimpleName(), __count);
        }

        protected boolean trimEqual(@NonNull String s1, @NonNull String s2) {
            return s1.trim().equals(s2.trim());
        }
    }

    private class StrictRule extends AbsRule {

        @Override
        public boolean equals(@NonNull String s1, @NonNull String s2) {
            if (stricEqual(s1, s2)) {
                // The counter grows only on a successful match, and that count decides the rule's
                // place after the next sort.
                __count++;
                return true;
            }

            return false;
        }
    }

    private class TrimRule extends AbsRule {

        @Override
        public boolean equals(@NonNull String s1, @NonNull String s2) {
            if (trimEqual(s1, s2)) {
                __count++;
                return true;
            }

            return false;
        }
    }

    private class MathMLRule extends AbsRule {

        @Override
        public boolean equals(@NonNull String s1, @NonNull String s2) {
            if (commonEqual(s1, s2)) {
                __count++;
                return true;
            }

            // Removes the MathML namespace attribute, including its leading space, so markup that
            // differs only in that attribute can match on the second try.
            String s1Hooked = s1.replace(" xmlns=\"http://www.w3.org/1998/Math/MathML\"", "");
            String s2Hooked = s2.replace(" xmlns=\"http://www.w3.org/1998/Math/MathML\"", "");
            if (commonEqual(s1Hooked, s2Hooked)) {
                __count++;
                return true;
            } else {
                // As a last resort, drops the &#xA0; entity and the mi, mn, mo, msub, msup and
                // mrow tags (with or without attributes), then compares the remaining text.
                String s1Hooked2 = s1Hooked.replace("&#xA0;", "")
                        .replaceAll("</?m[ino]>|</?m[ino]\\s+.*?>|</?msu[bp]>|</?msu[bp]\\s+.*?>|</?mrow>|</?mrow\\s+.*?>","").trim();
                String s2Hooked2 = s2Hooked.replace("&#xA0;", "")
                        .replaceAll("</?m[ino]>|</?m[ino]\\s+.*?>|</?msu[bp]>|</?msu[bp]\\s+.*?>|</?mrow>|</?mrow\\s+.*?>","").trim();

                // Plain equals is enough here because both strings were already trimmed.
                if (s1Hooked2.equals(s2Hooked2)) {
                    __count++;
                    return true;
                }
            }

            return false;
        }
    }

    private class WhiteSpaceRule extends AbsRule {

        @Override
        public boolean equals(@NonNull String s1, @NonNull String s2) {
            // Collapses each run of two or more U+0020 spaces into one space. Tabs and other
            // whitespace are left alone, and only the ends are trimmed later by commonEqual.
            s1 = s1.replaceAll("\\u0020{2,}", " ");
            s2 = s2.replaceAll("\\u0020{2,}", " ");

            if (commonEqual(s1, s2)) {
                __count++;
                return true;
            }

            return false;
        }
    }
}
