/*
 * Robolectric tests of the HTML helpers: that simple tags become the expected spans and text, and
 * that the stem and sub-question HTML strings are built exactly as expected.
 */
package edu.evbetra.library.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTML of the lesson pages: styled text for their labels, question stems with sub-questions. */
@RunWith(RobolectricTestRunner.class)
public class HtmlUtilsTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void soLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    /**
     * Returns the text that a span covers, so a test can check what was styled and not just that a
     * span exists.
     */
    private static String spanned(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void fontColorBoldAndLineBreaksBecomeStyledText() {
        // Expects the coloured digit to end up in a colour span, with the tag itself removed from
        // the text.
        Spanned card = HtmlUtils.fromHtml("答题卡（共<font color=\"#2DB3F5\">3</font>题）");
        assertEquals("答题卡（共3题）", card.toString());
        ForegroundColorSpan[] colors = card.getSpans(0, card.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        // "#2DB3F5" gives no alpha, so the expected colour has a full FF alpha.
        assertEquals(0xFF2DB3F5, colors[0].getForegroundColor());
        assertEquals("3", spanned(card, colors[0]));

        Spanned knowledge = HtmlUtils.fromHtml("整数和<b>分数</b><br>统称为  有理数");
        // The br tag becomes a newline and the two spaces collapse to one.
        assertEquals("整数和分数\n统称为 有理数", knowledge.toString());
        StyleSpan[] bold = knowledge.getSpans(0, knowledge.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("分数", spanned(knowledge, bold[0]));
    }

    @Test
    public void subQuestionsAreAppendedToTheStem() {
        // For a qtype 1 entry, the options are lettered A. and B., separated by non-breaking
        // spaces, and followed by a br after the "(1)." label.
        String choices = "[{\"qtype\":1,\"num\":1,\"subcontent\":{\"title\":\"\",\"opts\":[\"3\",\"-2\"],\"correct\":[\"1\"]}}]";
        assertEquals("题干<br>(1). &nbsp;A. 3&nbsp;B. -2&nbsp;<br>", HtmlUtils2.buildQuestionHtml("题干", choices));

        String titled = "[{\"qtype\":2,\"num\":1,\"subcontent\":{\"title\":\"填空\",\"opts\":null,\"correct\":[\"2\"]}},"
                + "{\"qtype\":3,\"num\":1,\"subcontent\":{\"title\":\"解答\",\"opts\":[\"x\"],\"correct\":[]}}]";
        // Titled sub-questions are numbered by their list position; options after a title follow a
        // br and are lettered from A.
        assertEquals("题干<br>(1). 填空<br>(2). 解答<br>A. x", HtmlUtils2.buildQuestionHtml("题干", titled));
        // a fixed index numbers every titled sub-question with it
        assertEquals("题干<br>(3). 填空<br>(3). 解答<br>A. x", HtmlUtils2.buildQuestionHtmlWithIndex("题干", titled, 2));
        // Input that is not a JSON list leaves the stem unchanged.
        assertEquals("题干", HtmlUtils2.buildQuestionHtml("题干", "not a list"));
    }

    @Test
    public void blankUnderlinesFromTheOffsetOnBecomeUnderscores() {
        // From offset 0, a blank underline becomes one underscore per non-breaking space, while an
        // underline holding text is left as it is.
        assertEquals("x=__，y=<u>2</u>", HtmlUtils2.fixUnderlineAt("x=<u>&nbsp;&nbsp;</u>，y=<u>2</u>", 0));
        // Nested underline tags around one space collapse to a single underscore.
        assertEquals("a_b", HtmlUtils2.fixUnderlineAt("a<u><u>&nbsp;</u></u>b", 0));
        // "<u>&nbsp;</u>" is 13 characters long, so offset 13 starts at "b", and only the second
        // blank becomes an underscore.
        assertEquals("<u>&nbsp;</u>b_", HtmlUtils2.fixUnderlineAt("<u>&nbsp;</u>b<u>&nbsp;</u>", 13));
    }

    @Test
    public void spanStylesWithSpacesOrSizeWordsStillRender() {
        // Style values with a space after the colon, or with a size word, still have to parse
        // through the tag handler.
        Spanned answer = HtmlUtils.fromHtml("<span style=\"color: #ff3333\">A</span><span style=\"font-size:large\">B</span>",
                null, new HtmlTagHandler(RuntimeEnvironment.getApplication()));
        assertEquals("AB", answer.toString());
        ForegroundColorSpan[] colors = answer.getSpans(0, answer.length(), ForegroundColorSpan.class);
        // "#ff3333" is expected as the opaque ARGB value 0xFFFF3333.
        assertEquals(0xFFFF3333, colors[0].getForegroundColor());
        assertEquals("A", spanned(answer, colors[0]));
    }
}
