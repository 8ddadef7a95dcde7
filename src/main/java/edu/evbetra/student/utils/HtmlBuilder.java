package edu.evbetra.student.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * HTML构造器
 */
public class HtmlBuilder {
    /**
     * Holds the whole page. The constructor already wrote the doctype and opening html tag, so one
     * instance builds exactly one document.
     */
    StringBuilder html;

    /**
     * 构造器
     */
    public HtmlBuilder() {
        this.html = new StringBuilder();
        this.html.append("<!DOCTYPE html>").append("<html>");
    }

    /**
     * map转格式字符串。
     *
     * @param attrs 属性集合。
     * @return 返回格式字符串。
     */
    private String formatAttrs(Map<String, String> attrs) {
        // A null map adds no attributes, giving a plain <tag>.
        if (attrs == null) {
            return "";
        }
        StringBuilder htmlBuilder = new StringBuilder();
        for (Map.Entry<String, String> pair : attrs.entrySet()) {
            // Each entry becomes ` key="value" ` with a space on both sides. For example class=a
            // and id=b give ` class="a"  id="b" `, in HashMap iteration order, which is not fixed.
            // Values are inserted unchanged.
            htmlBuilder.append(String.format(" %s=\"%s\" ", pair.getKey(), pair.getValue()));
        }
        return htmlBuilder.toString();
    }

    /**
     * 开启head标签。
     *
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder head() {
        this.openTag("head");
        return this;
    }

    /**
     * 开启HTML标签。
     *
     * @param tagName 标签名称。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder openTag(String tagName) {
        this.html.append("<").append(tagName).append(">");
        return this;
    }

    /**
     * 以固定class属性开启标签。
     *
     * @param tagName 标签名称。
     * @param className class属性名称。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder openTagWithClass(String tagName, String className) {
        this.html.append("<").append(tagName).append(" class=\"").append(className).append("\"").append(">");
        return this;
    }

    /**
     * 通过class属性和id创建标签。
     *
     * @param tagName 标签名称。
     * @param content 标签内容。
     * @param className class属性值。
     * @param id id属性值。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder tagWithIds(String tagName, String content, String className, String id) {
        Map<String, String> attrs = new HashMap<>();
        // Only the empty string leaves the attribute out. A null className is stored, and
        // String.format prints it as the text null.
        if (!"".equals(className)) {
            attrs.put("class", className);
        }
        if (!"".equals(id)) {
            attrs.put("id", id);
        }
        this.tagWithContent(tagName, content, attrs);
        return this;
    }

    /**
     * 创建图片标签。
     *
     * @param url 图片URL。
     * @param className 样式名称。
     * @param id 图片元素id。
     * @param otherAttrs 其他属性。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder image(String url, String className, String id, Map<String, String> otherAttrs) {
        Map<String, String> attrs;
        if (otherAttrs == null) {
            attrs = new HashMap<>();
        } else {
            // The caller's map is used directly, so src, class and id are written into it and stay
            // there after the call. Reusing one map for several images carries these keys over.
            attrs = otherAttrs;
        }
        attrs.put("src", url);
        if (!"".equals(className)) {
            attrs.put("class", className);
        }
        if (!"".equals(id)) {
            attrs.put("id", id);
        }
        // tagWithContent always writes a closing tag, so images come out as <img ...></img>.
        this.tagWithContent("img", "", attrs);
        return this;
    }

    /**
     * 创建标签。
     *
     * @param tagName 标签名称。
     * @param content 标签内容。
     * @param attrs 属性集合。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder tagWithContent(String tagName, String content, Map<String, String> attrs) {
        // content is appended unchanged, so any markup inside it stays markup.
        this.html.append("<")
                .append(tagName)
                .append(this.formatAttrs(attrs))
                .append(">")
                .append(content)
                .append("</")
                .append(tagName)
                .append(">");
        return this;
    }

    /**
     * 关闭head标签。
     *
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder endHead() {
        this.closeTag("head");
        return this;
    }

    /**
     * 关闭标签。
     *
     * @param tagName 标签名称。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder closeTag(String tagName) {
        this.html.append("</").append(tagName).append(">");
        return this;
    }

    /**
     * 开启body标签。
     *
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder openBody() {
        this.openTag("body");
        return this;
    }

    /**
     * 设置网页编码格式。
     *
     * @param charset 网页编码格式。如UTF-8。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder charset(String charset) {
        this.html.append("<meta charset=\"").append(charset).append("\">");
        return this;
    }

    /**
     * 添加viewport meta标签。
     *
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder viewport() {
        this.html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
        return this;
    }

    /**
     * 创建css标签。
     *
     * @param url css地址。
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder stylesheet(String url) {
        this.html.append(String.format("<link rel=\"stylesheet\" href=\"%s\" type=\"text/css\"/>", url));
        return this;
    }

    /**
     * 关闭body标签。
     *
     * @return 返回HtmlBuilder当前对象。
     */
    public HtmlBuilder endBody() {
        this.closeTag("body");
        return this;
    }

    /**
     * 构建HTML。
     *
     * @return 返回构建完成的HTML。
     */
    public String build() {
        // Each call appends another closing html tag to the same buffer, so call it once. Open
        // tags are not tracked, so callers must pair openTag and closeTag in the right order.
        this.html.append("</html>");
        return this.html.toString();
    }
}
