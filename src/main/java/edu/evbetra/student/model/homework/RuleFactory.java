/*
 * Supplies a shared list of answer-matching rules that reorders itself. The first getDefaultRules
 * call builds four rules in a fixed order, and every later call returns that same list. Each rule
 * counts how many comparisons it has matched, and every fifth call sorts the list so rules with
 * more matches come first. The rules share their string checks through AbsRule, and MathMLRule and
 * WhiteSpaceRule normalise both strings before comparing.
 */
package edu.evbetra.student.model.homework;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RuleFactory {
    /**
     * Shared instance returned by getInstance, created when the class loads.
     */
    private static RuleFactory INSTANCE = new RuleFactory();

    public static RuleFactory getInstance() {
        return INSTANCE;
    }
    private List<Rule> mRules;
    /**
     * Period of the re-sort: a call whose count reaches a multiple of 5 sorts the list before
     * returning it.
     */
    public final int FREQUENCY = 5;
      /**
       * Call counter for getDefaultRules; it stays between 1 and 5 after each call.
       */
      public  int count;

    @NonNull
    public List<Rule> getDefaultRules() {
        // Built once; the list is returned by reference, so a later sort also reorders the list
        // that earlier callers hold.
        if (mRules == null) {
            mRules = new ArrayList<>();
            mRules.add(new StrictRule());
            mRules.add(new TrimRule());
            mRules.add(new MathMLRule());
            mRules.add(new WhiteSpaceRule());
            // Starting at 1 keeps the first call from sorting. Calls 1 to 4 leave count at 2 to 5,
            // and the fifth call reduces 5 to 0, sorts, and sets count to 1, so sorting happens on
            // calls 5, 10, 15 and so on.
            count = 1;
        }
        // re-sort the rules by usage every FREQUENCY calls
        count %= FREQUENCY;
        if (count == 0) {
            // Uses AbsRule.compareTo, which sorts by descending match count; Collections.sort is
            // stable, so rules with equal counts keep their current order.
            Collections.sort(mRules);
        }
        ++count;
        return mRules;
    }

    public RuleFactory() {}

    private abstract class AbsRule implements Rule {
        /**
         * Raised only when equals returns true, so it counts matches, not calls.
         */
        protected int __count;

        @Override public int compareTo(@NonNull Rule another) {
            // The subtraction is reversed to give descending order: with this at 3 and another at
            // 7 the result is 4, so this sorts after another.
            return another.getInvokeTimes() - __count;
        }

        @Override public int getInvokeTimes() {
            return __count;
        }

        protected boolean stricEqual(@NonNull String srcAnswer, @NonNull String rightAnswer) {
            return srcAnswer.equals(rightAnswer);
        }

        protected boolean trimEqual(@NonNull String srcAnswer, @NonNull String rightAnswer) {
            return srcAnswer.trim().equals(rightAnswer.trim());
        }

        /**
         * True if the strings match exactly or after trimming both ends.
         */
        protected boolean commonEqual(@NonNull String srcAnswer, @NonNull String rightAnswer) {
            return stricEqual(srcAnswer, rightAnswer) || trimEqual(srcAnswer, rightAnswer);
        }

        @Override public String toString() {
            // Debug form such as {TrimRule __count=2}.
            return String.format("{%s __count=%d}", getClass().getSimpleName(), __count);
        }
    }

    private class StrictRule extends AbsRule {

        private StrictRule() {
        }

        @Override public boolean equals(@NonNull String srcAnswer, @NonNull String rightAnswer) {
            if (stricEqual(srcAnswer, rightAnswer)) {
                ++__count;
                return true;
            } else {
                return false;
            }
        }
    }

    private class TrimRule extends AbsRule {

        private TrimRule() {
        }

        @Override public boolean equals(@NonNull String srcAnswer, @NonNull String rightAnswer) {
            // trim drops leading and trailing characters at or below U+0020, so "  42 " matches
            // "42".
            if (trimEqual(srcAnswer, rightAnswer)) {
                ++__count;
                return true;
            } else {
                return false;
            }
        }
    }

    private class MathMLRule extends AbsRule {

        private MathMLRule() {
        }

        @Override public boolean equals(@NonNull String srcAnswer, @NonNull String rightAnswer) {
            // Tries three times, each on more normalised strings: first plain or trimmed equality,
            // then after dropping the namespace attribute, then after stripping tags. A success at
            // any step raises the count once.
            if (commonEqual(srcAnswer, rightAnswer)) {
                ++__count;
                return true;
            } else {
                // Removes the MathML namespace declaration together with its leading space, so
                // markup that differs only by that attribute matches.
                srcAnswer = srcAnswer.replace(" xmlns=\"http://www.w3.org/1998/Math/MathML\"", "");
                rightAnswer = rightAnswer.replace(" xmlns=\"http://www.w3.org/1998/Math/MathML\"", "");
                if (commonEqual(srcAnswer, rightAnswer)) {
                    ++__count;
                    return true;
                }
                // Matches opening and closing mi, mn, mo, msub, msup and mrow tags, bare or with
                // attributes, and keeps their text; other tags such as mfrac stay in place.
                String REGEX = "</?m[ino]>|</?m[ino]\\s+.*?>|</?msu[bp]>|</?msu[bp]\\s+.*?>|</?mrow>|</?mrow\\s+.*?>";
                // Also drops the &#xA0; entity text. For example, "<mrow><mn>3</mn></mrow>"
                // reduces to "3", which matches " 3" after trimming.
                srcAnswer = srcAnswer.replace("&#xA0;", "").replaceAll(REGEX, "");
                rightAnswer = rightAnswer.replace("&#xA0;", "").replaceAll(REGEX, "");
                if (trimEqual(srcAnswer, rightAnswer)) {
                    ++__count;
                    return true;
                }
                return false;
            }
        }
    }

    private class WhiteSpaceRule extends AbsRule {

        private WhiteSpaceRule() {
        }

        @Override public boolean equals(@NonNull String srcAnswer, @NonNull String rightAnswer) {
            // Collapses only runs of two or more plain spaces into one, so "x  =  1" becomes "x =
            // 1"; tabs are left as they are.
            final String REGEX = "\\u0020{2,}";
            srcAnswer = srcAnswer.replaceAll(REGEX, " ");
            rightAnswer = rightAnswer.replaceAll(REGEX, " ");
            if (commonEqual(srcAnswer, rightAnswer)) {
                ++__count;
                return true;
            } else {
                return false;
            }
        }
    }
}
