package edu.evbetra.library.utils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HtmlUtils {
    /**
     * Returns displayable styled text from the provided HTML string.
     */
    public static Spanned fromHtml(String source) {
        return fromHtml(source, null, null);
    }


    /**
     * Each call gets a new Parser; only the schema is shared.
     */
    public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
        Parser parser = new Parser();
        try {
            // These exceptions are not expected for the schema property, so they are rethrown
            // unchecked.
            parser.setProperty(Parser.schemaProperty, SchemaHolder.schema);
        } catch (SAXNotRecognizedException e) {
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }

        HtmlToSpannedConverter htmlToSpannedConverter = new HtmlToSpannedConverter(source, imageGetter, tagHandler, parser);
        return htmlToSpannedConverter.convert();
    }


    /***
     * Holds the shared tagsoup HTML schema.
     */
    private static class SchemaHolder {

        /**
         * Class loading defers building the schema to the first fromHtml call and builds it only
         * once.
         */
        private static final HTMLSchema schema;

        static {
            schema = new HTMLSchema();
        }
    }

    /***
     * Resolves an image source with its width and height to a drawable.
     */
    public interface ImageGetter {

        /**
         * Width and height are passed as the raw attribute strings, unparsed.
         */
        Drawable getDrawable(String source, String width, String height);

    }

    public interface TagHandler {
        /***
         * @param tag     the html tag that is currently whether opening or closing
         * @param output  the output editable that the resulting spannable is put
         */
        void handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

}
