/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * Articles (news/) and the comments, replies and thumbs up on articles and lessons.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class News {
    private News() {
    }

    static void register(StubServer s, Store st) {
        s.on("news", "list", r -> list(st, r));
        s.on("news", "get_news", r -> article(st, r));
        s.on("news", "get_news_comment", r -> commentPage(st, r, "news"));
        s.on("news", "set_comment", r -> setComment(st, r, "news"));
        s.on("news", "get_comment_detail", r -> commentDetail(st, r));
        s.on("news", "add_thumb", r -> thumb(st, r, true));
        s.on("news", "revoke_thumb", r -> thumb(st, r, false));
    }

    private static int commentCount(Store st, String type, long resourceId) {
        int n = 0;
        for (JsonObject c : st.all("comments")) {
            if (type.equals(J.s(c, "resource_type")) && J.l(c, "resource_id") == resourceId) n++;
        }
        return n;
    }

    private static JsonObject newsItem(Store st, JsonObject a, boolean withContent) {
        JsonObject o = J.pick(a, "id", "author_id", "category_id", "is_top", "abstract_img", "view_count", "author",
                "title", "create_time", "post_time", "category_name", "author_type", "progress");
        if (withContent) o.addProperty("content", J.s(a, "content"));
        o.addProperty("comments_count", commentCount(st, "news", J.l(a, "id")));
        return o;
    }

    /** totalCount: the number of items (the lesson page shows it as the comment count). */
    private static JsonObject paging(int total, int perPage, int page) {
        return J.o("totalCount", total, "perPage", perPage, "currentPage", page);
    }

    private static JsonObject list(Store st, Req r) {
        List<JsonObject> all = new ArrayList<>();
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject a : st.all("articles")) {
            if (r.params.containsKey("category") && J.i(a, "category_id") != r.i("category", 0)) continue;
            all.add(a);
            if (J.b(a, "is_top")) top.add(newsItem(st, a, false));
        }
        all.sort((x, y) -> J.s(y, "post_time").compareTo(J.s(x, "post_time")));
        int page = r.i("page", 1);
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject a : J.page(all, page, 1, Tasks.PAGE)) data.add(newsItem(st, a, false));
        JsonObject category = r.params.containsKey("category") ? st.find("article_categories", "id", r.s("category")) : null;
        return J.ok("paging", paging(all.size(), Tasks.PAGE, page), "data", data, "top_news_list", top,
                "category_name", category == null ? "" : J.s(category, "name"));
    }

    private static JsonObject article(Store st, Req r) {
        JsonObject a = st.byId("articles", r.l("id", 0));
        if (a == null) return J.err(1, "文章不存在");
        a.addProperty("view_count", J.i(a, "view_count") + 1);
        JsonObject data = newsItem(st, a, true);
        data.remove("is_top");
        return J.ok("data", data);
    }

    // ---- comments (resource_type "news" or "lesson") ----

    private static JsonObject replyView(JsonObject reply, long uid) {
        JsonObject o = J.pick(reply, "reply_id", "realname", "user_id", "content", "reply_realname");
        o.addProperty("is_self", J.l(reply, "user_id") == uid);
        return o;
    }

    static JsonObject commentView(JsonObject c, long uid) {
        JsonArray replies = new JsonArray();
        for (JsonObject reply : J.list(J.a(c, "replies"))) replies.add(replyView(reply, uid));
        JsonArray thumbs = J.a(c, "thumbs");
        return J.o("comment_id", J.l(c, "id"), "content", J.s(c, "content"), "realname", J.s(c, "realname"),
                "avatar_url", J.s(c, "avatar_url"), "is_self", J.l(c, "user_id") == uid, "reply_data", replies,
                "reply_count", replies.size(), "create_time", J.s(c, "create_time"), "thumb_up", thumbs.size(),
                "user_id", J.l(c, "user_id"), "thumb_self", thumbs.contains(J.tree(uid)) ? 1 : 0);
    }

    static JsonObject commentPage(Store st, Req r, String type) {
        long resource = r.l("resource_id", 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : st.all("comments")) {
            if (type.equals(J.s(c, "resource_type")) && J.l(c, "resource_id") == resource) all.add(c);
        }
        all.sort((x, y) -> Long.compare(J.l(y, "id"), J.l(x, "id")));
        int page = r.i("page", 1);
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject c : J.page(all, page, 1, Tasks.PAGE)) data.add(commentView(c, J.l(r.me, "user_id")));
        return J.ok("data", data, "paging", paging(all.size(), Tasks.PAGE, page));
    }

    private static JsonObject commentOfReply(Store st, long replyId) {
        for (JsonObject c : st.all("comments")) {
            for (JsonObject reply : J.list(J.a(c, "replies"))) if (J.l(reply, "reply_id") == replyId) return c;
        }
        return null;
    }

    private static long nextReplyId(Store st) {
        long max = 0;
        for (JsonObject c : st.all("comments")) {
            for (JsonObject reply : J.list(J.a(c, "replies"))) max = Math.max(max, J.l(reply, "reply_id"));
        }
        return max + 1;
    }

    /** id = "resource_N" (new comment), "comment_N" (reply to a comment) or "reply_N" (to a reply). */
    static JsonObject setComment(Store st, Req r, String type) {
        String content = r.s("content", "").trim();
        if (content.isEmpty()) return J.err(1, "评论内容不能为空");
        String[] target = r.s("id", "").split("_", 2);
        if (target.length != 2) return J.err(1, "评论对象不对");
        long id;
        try {
            id = Long.parseLong(target[1]);
        } catch (NumberFormatException e) {
            return J.err(1, "评论对象不对");
        }
        JsonObject me = r.me;
        if ("resource".equals(target[0])) {
            boolean exists = "news".equals(type) ? st.byId("articles", id) != null : st.byId("lessons", id) != null;
            if (!exists) return J.err(1, "评论的内容不存在");
            long cid = st.nextId("comments");
            st.arr("comments").add(J.o("id", cid, "resource_type", type, "resource_id", id, "user_id", J.l(me, "user_id"),
                    "realname", J.s(me, "realname"), "avatar_url", J.s(me, "avatar_url"), "content", content,
                    "create_time", J.now(), "thumbs", new JsonArray(), "replies", new JsonArray()));
            return J.ok("id", cid, "content", content);
        }
        JsonObject comment;
        String replyTo;
        if ("comment".equals(target[0])) {
            comment = st.byId("comments", id);
            replyTo = J.s(comment, "realname");
        } else if ("reply".equals(target[0])) {
            comment = commentOfReply(st, id);
            replyTo = null;
            for (JsonObject reply : J.list(J.a(comment, "replies"))) {
                if (J.l(reply, "reply_id") == id) replyTo = J.s(reply, "realname");
            }
        } else {
            return J.err(1, "评论对象不对");
        }
        if (comment == null) return J.err(1, "评论不存在");
        long rid = nextReplyId(st);
        if (!comment.has("replies")) comment.add("replies", new JsonArray());
        comment.getAsJsonArray("replies").add(J.o("reply_id", rid, "user_id", J.l(me, "user_id"),
                "realname", J.s(me, "realname"), "content", content, "reply_realname", replyTo, "create_time", J.now()));
        return J.ok("id", rid, "content", content);
    }

    private static JsonObject commentDetail(Store st, Req r) {
        JsonObject c = st.byId("comments", r.l("comment_id", 0));
        if (c == null) return J.err(1, "评论不存在");
        boolean news = "news".equals(J.s(c, "resource_type"));
        JsonObject source = st.byId(news ? "articles" : "lessons", J.l(c, "resource_id"));
        JsonObject info = J.o("id", J.l(c, "resource_id"), "type", J.s(c, "resource_type"),
                "name", source == null ? "" : J.s(source, news ? "title" : "name"),
                "abstract_img", source == null ? "" : J.s(source, "abstract_img"),
                "create_time", source == null ? "" : J.s(source, "create_time"));
        return J.ok("data", commentView(c, J.l(r.me, "user_id")), "comment_obj", info);
    }

    private static JsonObject thumb(Store st, Req r, boolean add) {
        JsonObject c = st.byId("comments", r.l("comment_id", 0));
        if (c == null) return J.err(1, "评论不存在");
        if (!c.has("thumbs")) c.add("thumbs", new JsonArray());
        JsonArray thumbs = c.getAsJsonArray("thumbs");
        JsonElement me = J.tree(J.l(r.me, "user_id"));
        if (add == thumbs.contains(me)) return J.err(1, add ? "已经点过赞了" : "还没有点赞");
        if (add) thumbs.add(me);
        else thumbs.remove(me);
        return J.ok();
    }

    /** Deletes the student's own comments and replies (tag "del"); refuse/pass are for teachers. */
    static JsonObject modifyComment(Store st, Req r) {
        if (!"del".equals(r.s("tag"))) return J.err(1, "学生不能审核评论");
        long uid = J.l(r.me, "user_id");
        JsonArray comments = st.arr("comments");
        for (JsonElement e : J.parse(r.s("comment_id", "[]")).getAsJsonArray()) {
            JsonObject c = st.byId("comments", e.getAsLong());
            if (c == null) return J.err(1, "评论不存在");
            if (J.l(c, "user_id") != uid) return J.err(1, "只能删除自己的评论");
            comments.remove(c);
        }
        for (JsonElement e : J.parse(r.s("reply_id", "[]")).getAsJsonArray()) {
            JsonObject c = commentOfReply(st, e.getAsLong());
            if (c == null) return J.err(1, "回复不存在");
            JsonArray replies = c.getAsJsonArray("replies");
            for (int i = 0; i < replies.size(); i++) {
                JsonObject reply = replies.get(i).getAsJsonObject();
                if (J.l(reply, "reply_id") != e.getAsLong()) continue;
                if (J.l(reply, "user_id") != uid) return J.err(1, "只能删除自己的回复");
                replies.remove(i);
                break;
            }
        }
        return J.ok();
    }
}
