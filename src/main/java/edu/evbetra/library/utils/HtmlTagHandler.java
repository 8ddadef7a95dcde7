/*
 * Turns span, p, li, ul, ol and dd tags reported by the HTML converter into Android text spans on
 * the output Editable. Opening a span, p or li records the current output length and the tag's
 * style attribute, both keyed by tag name. Closing applies the parsed CSS (font size, colors,
 * alignment) from that recorded start to the current end. List tags are pushed on tagStack so that
 * a closing li can add a bullet or a number with an indent. Because state is keyed by name, a
 * nested tag of the same name replaces the outer tag's entry.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class HtmlTagHandler implements HtmlUtils.TagHandler {

    /**
     * Only a scratch holder for the last style read; styles are looked up from styleMap at close
     * time.
     */
    private String currentStyle = "";
    /**
     * Open list tags, innermost last. Its last element chooses bullets or numbers, and its size
     * sets the numbered indent.
     */
    private Vector<String> tagStack = new Vector<>();
    /**
     * Number of ordered items emitted so far. It is reset to 0 whenever any ul, ol or dd opens or
     * closes, so numbering restarts after a nested list ends.
     */
    private int listCounter = 0;
    /**
     * Per tag name, the style attribute captured when that tag opened.
     */
    private HashMap<String, String> styleMap = new HashMap<>();
    /**
     * Per tag name, the output offset where that tag opened.
     */
    private HashMap<String,Integer> startPositions = new HashMap<>();
    private Context context  ;

    public HtmlTagHandler(Context context){
        this.context = context;
    }
    /**
     * Rounds to the nearest pixel using the font scale: 12sp at scaledDensity 3.0 gives 36.5, so
     * 36.
     */
    private static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Returns the first run of digits or an empty string: "12.5px" gives "12", and "large" gives
     * "".
     */
    private static String extractDigits(final String in) {
        final Pattern p = Pattern.compile("\\d+");
        final Matcher m = p.matcher(in);
        if(m.find()) {
            return m.group(0);
        } else {
            return "";
        }
    }

    /**
     * Returns the value of the first attribute whose local name matches, or null if none does, and
     * an empty string when there are no attributes at all. Callers treat both null and empty as no
     * style.
     */
    private String getAttributeValue(final Attributes attributes, final String attr) {
        if (attributes!=null) {
            int i=0;
            int len=attributes.getLength();
            while (i<len) {
                if (attr.equals(attributes.getLocalName(i)))
                    return attributes.getValue(i);
                i++;
            }
        }
        else{
            return "";
        }
        return null;
    }

    /**
     * Precondition: tagStack is not empty, since lastElement throws otherwise. After a newline is
     * appended, split drops the trailing empty piece, so the last element is the item's own line
     * and start is where it begins. Example: "A\nfoo" becomes "A\nfoo\n", length 6, last line
     * "foo", start = 6 - 3 - 1 = 2.
     */
    private void addListItemSpan(Editable text) {
        if (tagStack.lastElement().equals("ul")) {
            text.append("\n");
            String[] lines = text.toString().split("\n");
            int lastIndex = lines.length - 1;
            int start = text.length() - lines[lastIndex].length() - 1;
            text.setSpan(new BulletSpan(15), start, text.length(), 0);
        }
        else if (tagStack.lastElement().equals("ol")) {
            listCounter++;
            text.append("\n");

            String[] lines = text.toString().split("\n");
            int lastIndex = lines.length - 1;
            int start = text.length() - lines[lastIndex].length() - 1;
            // The number is inserted before the span is set, so the span also covers the "1. "
            // prefix. The indent is 15 for each open list tag, for example 30 inside a list nested
            // in another.
            text.insert(start, listCounter + ". ");
            text.setSpan(new LeadingMarginSpan.Standard(tagStack.size() * 15), start, text.length(), 0);
        }
    }

    /**
     * Style text is split on ";" and then on ":" with no trimming of names. So
     * "color:red;font-size:12px" matches both entries, but a space after the semicolon, as in ";
     * font-size", leaves that name unmatched and skipped. Values are trimmed for colors and
     * alignment, and an unparseable color makes Color.parseColor throw.
     */
    private void applyStyles(final Editable text, final String tag, Context context) {

        String currentStyle= styleMap.get(tag);
        // The tag must have been opened first, because its recorded start offset is read here.
        int start=startPositions.get(tag);
        int end=text.length();

        if(!TextUtils.isEmpty(currentStyle)){
            String[] styles = currentStyle.split(";");
            for (String style : styles) {
                String[] styleNameValue = style.split(":");
                if(styleNameValue!=null && styleNameValue.length > 0){
                    if ("font-size".equals(styleNameValue[0]) && !extractDigits(styleNameValue[1]).isEmpty()) {
                        // The number is used as sp whatever its unit is, e.g. "12px" becomes 12sp. A
                        // size without digits, such as "large", is skipped.
                        int size = Integer.valueOf(extractDigits(styleNameValue[1]));
                        Log.i("tag", size + "");
                        text.setSpan(new AbsoluteSizeSpan(spToPx(context, size))
                                , start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else if("background-color".equals(styleNameValue[0])){
                        text.setSpan(new BackgroundColorSpan(Color.parseColor(styleNameValue[1].trim()))
                                ,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else if("color".equals(styleNameValue[0])){
                        text.setSpan(new ForegroundColorSpan(Color.parseColor(styleNameValue[1].trim()))
                                ,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if("text-align".equals(styleNameValue[0])){
                        applyAlignment(text,tag,styleNameValue[1].trim());
                    }
                }
            }
        }
    }

    /**
     * Maps "center" to centered alignment and "right" to opposite alignment; "left" and any other
     * value give normal alignment. The span runs from the tag's recorded start to the current end.
     */
    private void applyAlignment(Editable text, String tag, String align) {
        int start=startPositions.get(tag);
        int end=text.length();
        AlignmentSpan align_span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);;
        if(align.equals("center")){
            align_span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        }else if(align.equals("right")){
            align_span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
        }else if(align.equals("left")){
            align_span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        }

        text.setSpan(align_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if(tag.equals("span")){
            if (opening){
                // Records where this tag's content will begin, before any of it is appended.
                startPositions.put(tag,output.length());
                currentStyle = getAttributeValue(attributes, "style");
                styleMap.put(tag, currentStyle);
            }else{
                applyStyles(output, tag, context);
                // Clearing the stored style stops it from being applied again by a later close of
                // the same tag name.
                styleMap.put(tag, "");
            }

        } else if(tag.equals("p")){
            if (opening){
                startPositions.put(tag,output.length());
                currentStyle = getAttributeValue(attributes, "style");
                styleMap.put(tag, currentStyle);
            }else{
                applyStyles(output, tag, context);
                styleMap.put(tag, "");
            }

        } else if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
            if (opening){
                tagStack.add(tag);
            }else{
                tagStack.remove(tag);
            }
            listCounter = 0;

        } else if (tag.equals("li") && !opening)  {
            // The list marker goes first, so the styles applied next reach through the newline
            // appended for the item.
            addListItemSpan(output);
            applyStyles(output, tag, context);
            styleMap.put(tag, "");

        }else if(tag.equals("li") && opening){
            startPositions.put(tag,output.length());
            currentStyle = getAttributeValue(attributes, "style");
            styleMap.put(tag, currentStyle);
        }
    }
}
