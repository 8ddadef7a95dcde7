/*
 * Builds styled text from HTML by acting as the SAX ContentHandler of a tagsoup parser. convert
 * installs this object as the handler and parses the source, and the parser then calls
 * startElement, characters and endElement in document order. Those callbacks append text to one
 * shared builder. A styled tag first leaves a zero-length Mark at the current end, and its closing
 * tag turns that mark into the real span over the text written since. Line breaks come from
 * newLine, which never doubles a break, while br always adds one.
 */
package edu.evbetra.library.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns HTML, parsed by tagsoup, into styled text for HtmlUtils.fromHtml. Handles br, p, div, b,
 * strong, i, em, cite, dfn, u, big, small, sup, sub, font color, a href, h1 to h6 and img (through
 * the ImageGetter). Every other tag, and p as well, goes to the TagHandler. Runs of white space
 * become one space, as a browser shows them.
 */
class HtmlToSpannedConverter implements ContentHandler {
    /**
     * Indexed by the heading digit minus one, so h1 is 1.5 times the normal size and h6 stays at
     * normal size, shown only in bold.
     */
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private final String source;
    private final HtmlUtils.ImageGetter imageGetter;
    private final HtmlUtils.TagHandler tagHandler;
    private final Parser parser;
    /**
     * Collects text and spans across all parser callbacks; convert returns this builder itself.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    HtmlToSpannedConverter(String source, HtmlUtils.ImageGetter imageGetter,
                           HtmlUtils.TagHandler tagHandler, Parser parser) {
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.parser = parser;
    }

    public Spanned convert() {
        // The handler must be set before parse, or the callbacks would not reach this object.
        parser.setContentHandler(this);
        try {
            parser.parse(new InputSource(new StringReader(source)));
        } catch (IOException e) {
            // Parse failures are rethrown unchecked, so callers of convert get no partial text.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        return builder;
    }

    /**
     * Marks where a styled range starts; the span itself is set when the tag closes.
     */
    private static class Mark {
        final String tag;
        /**
         * Null when the tag opens with nothing to apply, such as a font with an unreadable colour
         * or an a without href; closing it then only removes the mark.
         */
        final Object span;

        Mark(String tag, Object span) {
            this.tag = tag;
            this.span = span;
        }
    }

    private void start(String tag, Object span) {
        int length = builder.length();
        // With SPAN_MARK_MARK the zero-length mark stays at this offset while text is appended
        // after it, so getSpanStart later gives where the tag opened.
        builder.setSpan(new Mark(tag, span), length, length, Spannable.SPAN_MARK_MARK);
    }

    /**
     * Sets the span of the innermost open mark of this tag over the text since it opened.
     */
    private void end(String tag) {
        Mark[] marks = builder.getSpans(0, builder.length(), Mark.class);
        // Stops at the first match from the end, so one call closes one mark; a closing tag with
        // no open mark changes nothing.
        for (int i = marks.length - 1; i >= 0; i--) {
            if (marks[i].tag.equals(tag)) {
                int start = builder.getSpanStart(marks[i]);
                builder.removeSpan(marks[i]);
                // An empty range gets no span, so "<b></b>" adds no style and leaves no mark
                // behind.
                if (marks[i].span != null && start != builder.length()) {
                    // Exclusive on both ends, so text appended after the closing tag does not pick
                    // up the style.
                    builder.setSpan(marks[i].span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            }
        }
    }

    /**
     * Ends the current line, unless the text is empty or already ends with one.
     */
    private void newLine() {
        int length = builder.length();
        // The length check keeps a leading break out: "<p>a</p><p>b</p>" gives "a", then "a\n" at
        // the first close, no extra break at the second open, and finally "a\nb\n".
        if (length > 0 && builder.charAt(length - 1) != '\n') {
            builder.append('\n');
        }
    }

    private static boolean isHeading(String tag) {
        // Matches exactly h1 to h6; "hr" fails on its second character, and "h7" fails the range
        // check.
        return tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6';
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Lowercased so that "B" and "b" take the same branch.
        String tag = localName.toLowerCase();
        if (tag.equals("br")) {
            // Appends a break unconditionally, unlike newLine, so "<br><br>" gives two breaks.
            builder.append('\n');
        } else if (tag.equals("p") || tag.equals("div")) {
            newLine();
            // The handler sees p after the line break, so it starts at a line start; div never
            // reaches the handler.
            if (tag.equals("p") && tagHandler != null) {
                tagHandler.handleTag(true, tag, builder, attributes);
            }
        } else if (tag.equals("b") || tag.equals("strong")) {
            start(tag, new StyleSpan(Typeface.BOLD));
        } else if (tag.equals("i") || tag.equals("em") || tag.equals("cite") || tag.equals("dfn")) {
            start(tag, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equals("u")) {
            start(tag, new UnderlineSpan());
        } else if (tag.equals("big")) {
            start(tag, new RelativeSizeSpan(1.25f));
        } else if (tag.equals("small")) {
            start(tag, new RelativeSizeSpan(0.8f));
        } else if (tag.equals("sup")) {
            start(tag, new SuperscriptSpan());
        } else if (tag.equals("sub")) {
            start(tag, new SubscriptSpan());
        } else if (tag.equals("font")) {
            start(tag, colorSpan(attributes.getValue("", "color")));
        } else if (tag.equals("a")) {
            String href = attributes.getValue("", "href");
            // An empty or missing href leaves the link text unstyled.
            start(tag, TextUtils.isEmpty(href) ? null : new URLSpan(href));
        } else if (isHeading(tag)) {
            newLine();
            // For h2 the index is '2' minus '1', which is 1, so the size is 1.4.
            start(tag, new RelativeSizeSpan(HEADING_SIZES[tag.charAt(1) - '1']));
            // Both marks carry the heading tag, so endElement must call end twice to close them.
            start(tag, new StyleSpan(Typeface.BOLD));
        } else if (tag.equals("img")) {
            addImage(attributes);
        } else if (tagHandler != null) {
            tagHandler.handleTag(true, tag, builder, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase();
        // br and img are complete once they open, and returning here keeps them from reaching the
        // tag handler.
        if (tag.equals("br") || tag.equals("img")) {
            return;
        }
        if (tag.equals("p") || tag.equals("div")) {
            if (tag.equals("p") && tagHandler != null) {
                // On close the handler runs before the line break, the reverse of the opening
                // order.
                tagHandler.handleTag(false, tag, builder, null);
            }
            newLine();
        } else if (isHeading(tag)) {
            // Two calls because startElement left two marks, size and bold, under this tag.
            end(tag);
            end(tag);
            newLine();
        } else if (tag.equals("b") || tag.equals("strong") || tag.equals("i") || tag.equals("em")
                || tag.equals("cite") || tag.equals("dfn") || tag.equals("u") || tag.equals("big")
                || tag.equals("small") || tag.equals("sup") || tag.equals("sub") || tag.equals("font")
                || tag.equals("a")) {
            end(tag);
        } else if (tagHandler != null) {
            // Tags not handled above close through the handler, always with null attributes.
            tagHandler.handleTag(false, tag, builder, null);
        }
    }

    private static Object colorSpan(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            // Color.parseColor accepts forms such as "#RRGGBB" or "red"; anything else throws, and
            // the span falls back to null.
            return new ForegroundColorSpan(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Without an ImageGetter, or when it gives no drawable, the image is left out.
     */
    private void addImage(Attributes attributes) {
        String src = attributes.getValue("", "src");
        if (imageGetter == null || TextUtils.isEmpty(src)) {
            return;
        }
        Drawable drawable = imageGetter.getDrawable(src, attributes.getValue("", "width"),
                attributes.getValue("", "height"));
        if (drawable == null) {
            return;
        }
        if (drawable.getBounds().isEmpty()) {
            // A drawable without bounds would take up no size, so it gets its own intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        int length = builder.length();
        // The object replacement character is the single character the ImageSpan covers, and src
        // is kept as the span's source.
        builder.append('\uFFFC');
        builder.setSpan(new ImageSpan(drawable, src), length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                // One space for a run of white space, none at the start of a line.
                char previous;
                // White space in the middle of a call is compared with the text built so far, for
                // example "  a \n b" at the very start becomes "a b".
                if (text.length() > 0) {
                    previous = text.charAt(text.length() - 1);
                } else if (builder.length() > 0) {
                    // The parser may split text across calls, so the last character already in the
                    // builder counts too.
                    previous = builder.charAt(builder.length() - 1);
                } else {
                    // An empty builder counts as a line start, so leading white space is dropped.
                    previous = '\n';
                }
                if (previous != ' ' && previous != '\n') {
                    text.append(' ');
                }
            } else {
                text.append(c);
            }
        }
        builder.append(text);
    }

    /**
     * The remaining ContentHandler callbacks do nothing; whitespace the parser reports as
     * ignorable is dropped.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
