/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * The student account: login, register and password reset by SMS code, profile and settings,
 * class, notices and messages, weekly reports, integral and check-in, member products, coupons
 * and orders (orders stay unpaid: there is no payment here).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Serves the student-facing API routes by mapping each route and action pair, through the given
 * StubServer, to one handler that reads the request and reads or changes JsonObject records held
 * in the shared Store, such as students, notices, integral records, memberships, coupons and
 * orders, and then answers with a J.ok or J.err object. Routes registered with onPublic are
 * handled without reading r.me, while the routes registered with on act on the caller's own record
 * in r.me. The SMS codes map in the Store links the handlers: sendCode or resetSms stores a code
 * for a phone number, and checkCode, registerStudent and resetPassword compare against it, with
 * the last two removing it once they succeed. Login and register both open a session with
 * newSession and build their reply through profile, and logout removes the session again.
 */
final class Me {
    private final Store st;

    private Me(Store st) {
        this.st = st;
    }

    static void register(StubServer s, Store st) {
        Me m = new Me(st);
        s.onPublic("student/mobile/login", "", m::login);
        s.onPublic("student/register", "checkuserexists", m::checkUserExists);
        s.onPublic("sms/sendcode", "", m::sendCode);
        s.onPublic("sms/checkcode", "", m::checkCode);
        s.onPublic("student/mobile/register", "submit", m::registerStudent);
        s.onPublic("utils/password", "get_reset_password_sms", m::resetSms);
        s.onPublic("utils/password", "get_user_phone", m::userPhone);
        s.onPublic("utils/password", "reset_password", m::resetPassword);
        s.onPublic("*/version", "", m::version);
        s.on("student/mobile/logout", "", m::logout);
        s.on("device", "updatedevice", m::updateDevice);
        s.on("feedback", "add_feedback", m::feedback);
        s.on("student/setting", "modify", m::modifyField);
        s.on("student/setting", "chavatar", m::changeAvatar);
        s.on("student/setting", "notify_setting", m::notifySetting);
        s.on("student/mobile/yj_students", "changeuserpassword", m::changePassword);
        s.on("student/mobile/yj_students", "modify", m::modify);
        s.on("student/mobile/yj_students", "changemyclass", m::changeClass);
        s.on("student/mobile/yj_students", "getmybasicinfo", m::basicInfo);
        s.on("student/mobile/yj_school_classes", "get_teacher_info_basic", m::teacherInfo);
        s.on("student/mobile/yj_school_classes", "get_members_in_class", m::classMembers);
        s.on("student/tpnotice", "gettpnotice", m::notices);
        s.on("student/tpnotice", "getunreadcount", m::unreadCount);
        s.on("student/mobile/tpnotice", "setonenoticenotified", m::setNotified);
        s.on("student/mobile/tpnotice", "get_coupon_notices", m::couponNotices);
        s.on("student/stats", "get_report_list", m::reports);
        s.on("student/statistic", "set_student_video_view_num", m::videoView);
        s.on("student/statistic", "add_operate_record", m::operateRecord);
        s.on("student/mobile/integral", "add_integral", m::addIntegral);
        s.on("student/mobile/integral", "integral_rank", m::integralRank);
        s.on("student/mobile/integral", "integral_record_list", m::integralRecords);
        s.on("checkin", "handle_checkin", m::checkIn);
        s.on("student/mobile/m_product", "list", m::products);
        s.on("student/mobile/m_product", "subjectstatus", m::memberState);
        s.on("student/mobile/m_product", "getonememproductinfo", m::subjectProduct);
        s.on("student/mobile/m_product", "trial", m::trial);
        s.on("student/mobile/m_product", "purchase", m::purchase);
        s.on("student/mobile/yj_coupon", "list_coupon", m::coupons);
        s.on("student/order", "list", m::orders);
    }

    // ---- login, register, passwords ----

    private JsonObject findUser(String name) {
        if (name == null) return null;
        JsonObject u = st.find("students", "username", name);
        return u != null ? u : st.find("students", "phonenumber", name);
    }

    /** The student's data as the login (and register) reply carries it. */
    private JsonObject profile(JsonObject s, String session) {
        JsonObject c = st.classOf(s);
        JsonObject o = J.pick(s, "id", "username", "realname", "phonenumber", "email", "birth", "address", "gender",
                "age", "avatar_url", "desc", "coins");
        o.addProperty("student_uid", J.l(s, "user_id"));
        o.addProperty("sessionid", session);
        o.addProperty("classid", J.l(s, "classid"));
        o.addProperty("classname", c == null ? "" : J.s(c, "name"));
        o.addProperty("gradeid", J.i(c, "gradeid"));
        o.addProperty("gradename", c == null ? "" : J.s(c, "gradename"));
        o.addProperty("schoolid", J.i(c, "schoolid"));
        o.addProperty("invitecode", c == null ? "" : J.s(c, "invitecode"));
        for (String k : new String[]{"schoolname", "schooltypename", "schoolprovincename", "schoolcityname", "schooldistrictname"}) {
            o.addProperty(k, c == null ? "" : J.s(c, k));
        }
        o.addProperty("schooltypeid", J.i(c, "schooltypeid"));
        return o;
    }

    private JsonObject login(Req r) {
        JsonObject s = findUser(r.s("username"));
        if (s == null || !J.s(s, "password").equals(r.s("password"))) return J.err(1, "用户名或密码错误");
        JsonObject o = profile(s, st.newSession(s));
        o.addProperty("retcode", 0);
        o.addProperty("msg", "");
        o.addProperty("desktop", "");
        o.addProperty("is_pad_root", 0);
        o.addProperty("is_today_check_in", J.today().equals(J.s(s, "last_checkin")));
        o.addProperty("need_parent_confirm", J.b(s, "need_parent_confirm"));
        o.add("grade_range", st.arr("grades"));
        o.add("notify_setting", notifySettingOf(s));
        o.add("question_types", st.arr("question_types"));
        return o;
    }

    private static JsonObject notifySettingOf(JsonObject s) {
        JsonObject n = J.obj(s, "notify_setting");
        return n != null ? n : J.o("notify_shake", "0", "notify_with_sound", "1", "notify_sound", "default", "receive_notify", "1");
    }

    private JsonObject logout(Req r) {
        st.sessions.remove(r.session);
        return J.ok();
    }

    private JsonObject checkUserExists(Req r) {
        return findUser(r.s("username")) != null ? J.err(1, "该用户已注册") : J.ok();
    }

    private JsonObject sendCode(Req r) {
        String target = r.s("target");
        if (target == null || target.isEmpty()) return J.err(1, "手机号不能为空");
        st.newSmsCode(target);
        return J.ok();
    }

    private JsonObject checkCode(Req r) {
        String code = st.smsCodes.get(r.s("target", ""));
        return code != null && code.equals(r.s("code")) ? J.ok() : J.err(1, "验证码错误");
    }

    private JsonObject registerStudent(Req r) {
        String phone = r.s("phonenumber", "");
        String code = st.smsCodes.get(phone);
        if (code == null || !code.equals(r.s("smscode"))) return J.err(1, "验证码错误");
        if (!r.s("password", "").equals(r.s("passwordConfirm", ""))) return J.err(1, "两次输入的密码不一致");
        if (findUser(phone) != null) return J.err(1, "该手机号已注册");
        long id = st.nextId("students");
        long uid = 0;
        for (JsonObject s : st.all("students")) uid = Math.max(uid, J.l(s, "user_id"));
        JsonObject s = J.o("id", id, "user_id", uid + 1, "username", phone, "password", r.s("password"),
                "realname", r.s("realname", ""), "phonenumber", phone, "classid", 0, "gender", "", "birth", "",
                "age", 0, "email", "", "address", "", "desc", "", "avatar_url", "", "coins", 0, "integral", 0,
                "devicetoken", r.s("devicetoken"));
        st.arr("students").add(s);
        st.smsCodes.remove(phone);
        JsonObject o = profile(s, st.newSession(s));
        o.remove("id");
        o.remove("gender");
        o.remove("student_uid");
        o.addProperty("retcode", 0);
        o.addProperty("msg", "");
        return o;
    }

    private JsonObject resetSms(Req r) {
        JsonObject s = findUser(r.s("username"));
        if (s == null) return J.err(1, "用户不存在");
        st.newSmsCode(J.s(s, "phonenumber"));
        return J.ok("phone", J.s(s, "phonenumber"));
    }

    private JsonObject userPhone(Req r) {
        JsonObject s = findUser(r.s("username"));
        return s == null ? J.err(1, "用户不存在") : J.ok("phone", J.s(s, "phonenumber"));
    }

    private JsonObject resetPassword(Req r) {
        JsonObject s = findUser(r.s("username"));
        if (s == null) return J.err(1, "用户不存在");
        String code = st.smsCodes.get(J.s(s, "phonenumber"));
        if (code == null || !code.equals(r.s("smscode"))) return J.err(1, "验证码错误");
        if (r.s("password", "").isEmpty()) return J.err(1, "密码不能为空");
        s.addProperty("password", r.s("password"));
        st.smsCodes.remove(J.s(s, "phonenumber"));
        return J.ok();
    }

    private JsonObject changePassword(Req r) {
        if (!J.s(r.me, "password").equals(r.s("oldpassword"))) return J.err(1, "原密码错误");
        if (r.s("newpassword", "").isEmpty()) return J.err(1, "新密码不能为空");
        r.me.addProperty("password", r.s("newpassword"));
        return J.ok();
    }

    /** The newest app version this server knows of (seed "app_version"), if newer than the caller's. */
    private JsonObject version(Req r) {
        JsonObject v = J.obj(st.data, "app_version");
        if (v == null || J.s(v, "version").isEmpty() || compareVersions(J.s(v, "version"), r.s("version", "")) <= 0) {
            return J.o("retcode", 0, "url", "", "force", false, "version", r.s("version", ""), "desc", "");
        }
        JsonObject o = J.pick(v, "url", "force", "version", "desc");
        o.addProperty("retcode", 0);
        return o;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr0(x[i]) : 0, q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject updateDevice(Req r) {
        r.me.addProperty("devicetoken", r.s("devicetoken"));
        return J.ok();
    }

    private JsonObject feedback(Req r) {
        st.arr("feedbacks").add(J.o("id", st.nextId("feedbacks"), "student_id", r.sid(),
                "description", r.s("description"), "images", r.s("images"), "createtime", J.now()));
        return J.ok();
    }

    // ---- profile ----

    private JsonObject modifyField(Req r) {
        String value = r.s("value", "");
        if ("phone".equals(r.s("type"))) {
            JsonObject other = findUser(value);
            if (other != null && other != r.me) return J.err(1, "该手机号已被使用");
            r.me.addProperty("phonenumber", value);
        } else if ("name".equals(r.s("type"))) {
            r.me.addProperty("realname", value);
        } else {
            return J.err(1, "不能修改: " + r.s("type"));
        }
        return J.ok();
    }

    private JsonObject changeAvatar(Req r) {
        r.me.addProperty("avatar_url", r.s("url", ""));
        return J.ok();
    }

    private JsonObject notifySetting(Req r) {
        r.me.add("notify_setting", J.o("receive_notify", r.s("receive_notify"), "notify_with_sound", r.s("with_sound"),
                "notify_shake", r.s("vibrate"), "notify_sound", r.s("sound")));
        return J.ok();
    }

    private static final String[] MODIFIABLE = {"realname", "gender", "age", "birth", "email", "address", "desc",
            "avatar_url", "qq_number", "wechat_number", "student_phone", "home_phone", "parent_phone"};

    private JsonObject modify(Req r) {
        for (String k : MODIFIABLE) {
            if (r.params.containsKey(k)) r.me.addProperty(k, r.s(k));
        }
        return J.ok("basicInfo", basic(r.me, 2));
    }

    private JsonObject basic(JsonObject person, int ut) {
        JsonObject c = ut == 2 ? st.classOf(person) : null;
        JsonObject o = J.pick(person, "id", "avatar_url", "gender", "phonenumber", "realname", "desc", "home_phone",
                "qq_number", "student_phone", "parent_phone", "wechat_number", "address", "birth", "email");
        o.addProperty("age", J.has(person, "age") ? J.s(person, "age") : "");
        o.addProperty("ut", ut);
        o.addProperty("schoolname", c != null ? J.s(c, "schoolname") : J.s(person, "schoolname"));
        o.addProperty("invitecode", c != null ? J.s(c, "invitecode") : "");
        if (ut == 1) o.addProperty("teacher_phone", J.s(person, "phonenumber"));
        return o;
    }

    private JsonObject basicInfo(Req r) {
        JsonObject s = r.params.containsKey("student_id") ? st.byId("students", r.l("student_id", 0)) : r.me;
        return s == null ? J.err(1, "学生不存在") : J.ok("basicInfo", basic(s, 2));
    }

    private JsonObject teacherInfo(Req r) {
        JsonObject t = st.byId("teachers", r.l("teacher_id", 0));
        return t == null ? J.err(1, "老师不存在") : J.ok("basicInfo", basic(t, 1));
    }

    private JsonObject changeClass(Req r) {
        JsonObject c = st.find("classes", "invitecode", r.s("invitecode", ""));
        if (c == null) return J.err(1, "邀请码不正确");
        r.me.addProperty("classid", J.l(c, "id"));
        st.ensureTracks(r.me);
        return J.ok("school_id", J.i(c, "schoolid"), "grade_id", J.i(c, "gradeid"), "class_id", J.i(c, "id"),
                "schoolname", J.s(c, "schoolname"), "gradename", J.s(c, "gradename"), "classname", J.s(c, "name"));
    }

    private JsonObject classMembers(Req r) {
        JsonObject c = st.classOf(r.me);
        if (c == null) return J.err(1, "还没有加入班级");
        List<JsonObject> teachers = new ArrayList<>();
        for (JsonObject t : st.all("teachers")) {
            if (!J.a(t, "classes").contains(J.tree(J.l(c, "id")))) continue;
            teachers.add(J.o("teacher_id", J.l(t, "id"), "teacher__user_id", J.l(t, "user_id"),
                    "subject_id", J.i(t, "subject_id"), "teacher__avatar_url", J.s(t, "avatar_url"),
                    "teacher__realname", J.s(t, "realname"), "subject__name", st.subjectName(J.l(t, "subject_id"))));
        }
        List<JsonObject> students = new ArrayList<>();
        for (JsonObject s : st.classmates(r.me)) {
            if (s == r.me) continue;
            boolean member = false;
            for (JsonObject subject : st.all("subjects")) member |= st.couldview(J.i(s, "id"), J.l(subject, "id")) == 1;
            students.add(J.o("id", J.l(s, "id"), "user_id", J.l(s, "user_id"), "isyjmember", member,
                    "avatar_url", J.s(s, "avatar_url"), "realname", J.s(s, "realname"), "member_level", member ? 1 : 0));
        }
        JsonObject info = J.o("id", J.l(c, "id"), "name", J.s(c, "name"),
                "grade_info", J.o("id", J.i(c, "gradeid"), "name", J.s(c, "gradename")),
                "student_count", st.classmates(r.me).size(), "teacher_count", teachers.size(),
                "teachers", teachers, "students", students);
        return J.ok("class_info", info);
    }

    // ---- notices, messages, reports ----

    private JsonObject noticeBean(JsonObject n, int sid) {
        JsonObject o = J.pick(n, "id", "subjectid", "createruser", "createtime", "createrrealname", "rel_id",
                "creatertype", "avatar_url", "rel_type");
        o.addProperty("content", J.GSON.toJson(J.obj(n, "content")));
        o.addProperty("subject_name", st.subjectName(J.l(n, "subjectid")));
        o.addProperty("notified", st.isRead("notice", J.l(n, "id"), sid));
        o.addProperty("clicked", st.isRead("notice", J.l(n, "id"), sid));
        return o;
    }

    private JsonObject notices(Req r) {
        int type = r.i("type", 0);
        // the message list asks for type 2 with no rel_type and reads every row as a comment (rel_type 1)
        int relType = r.i("rel_type", type == 2 ? 1 : -1);
        long lastId = r.l("lastid", 0);
        List<JsonObject> page = new ArrayList<>();
        JsonObject newest = null, newestTeacher = null;
        for (JsonObject n : st.noticesFor(r.me)) {
            if (newest == null && J.i(n, "type") == 2 && J.i(n, "rel_type") == 1) newest = noticeBean(n, r.sid());
            if (newestTeacher == null && J.i(n, "type") == 1) newestTeacher = noticeBean(n, r.sid());
            if (type != 0 && J.i(n, "type") != type) continue;
            if (relType >= 0 && J.i(n, "rel_type") != relType) continue;
            if (lastId > 0 && J.l(n, "id") >= lastId) continue;
            if (page.size() < Tasks.PAGE) page.add(noticeBean(n, r.sid()));
        }
        List<JsonObject> reports = reportsOf(r.sid());
        JsonObject week = reports.isEmpty() ? null : J.pick(reports.get(0), "content", "createtime");
        return J.ok("data", J.o("notices", page), "new_notice", newest, "teacher_notice", newestTeacher, "week_report", week);
    }

    private JsonObject unreadCount(Req r) {
        int[] byType = new int[4];
        for (JsonObject n : st.noticesFor(r.me)) {
            // type 2 counts only the comment messages (rel_type 1), the ones the message list shows
            if (J.i(n, "type") == 2 && J.i(n, "rel_type") != 1) continue;
            if (!st.isRead("notice", J.l(n, "id"), r.sid())) byType[Math.min(3, J.i(n, "type"))]++;
        }
        int tasks = 0;
        for (JsonObject tr : st.all("tracks")) {
            if (J.i(tr, "student_id") == r.sid() && !J.b(tr, "notified")) tasks++;
        }
        int reports = 0;
        for (JsonObject rep : reportsOf(r.sid())) if (!st.isRead("report", J.l(rep, "id"), r.sid())) reports++;
        return J.ok("data", J.o("teacher_notice", byType[1], "news_notice", byType[2], "coupon_notice", byType[3],
                "task_notice", tasks, "report_notice", reports));
    }

    private JsonObject setNotified(Req r) {
        long id = r.l("id", 0);
        for (JsonObject n : st.noticesFor(r.me)) {
            if (J.l(n, "id") == id) {
                st.markRead("notice", id, r.sid());
                return J.ok();
            }
        }
        return J.err(1, "通知不存在");
    }

    /** Unread coupon notices (type 3); each is marked read when the app closes its page. */
    private JsonObject couponNotices(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : st.noticesFor(r.me)) {
            if (J.i(n, "type") != 3 || st.isRead("notice", J.l(n, "id"), r.sid())) continue;
            JsonObject o = J.pick(n, "id", "rel_id", "createruser", "createrrealname", "createtime");
            // the app reads the content as JSON text with a "text" key
            o.addProperty("content", J.obj(n, "content").toString());
            list.add(o);
        }
        return J.ok("data", list);
    }

    private List<JsonObject> reportsOf(int sid) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject rep : st.all("weekly_reports")) if (J.i(rep, "student_id") == sid) r.add(rep);
        r.sort((a, b) -> J.s(b, "week_start").compareTo(J.s(a, "week_start")));
        return r;
    }

    private JsonObject reports(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject rep : reportsOf(r.sid())) {
            JsonObject o = J.pick(rep, "id", "week_start", "week_end", "week_num");
            o.addProperty("has_read", st.isRead("report", J.l(rep, "id"), r.sid()));
            all.add(o);
        }
        int count = r.i("count", Tasks.PAGE);
        int page = r.i("page", 1);
        int pages = Math.max(1, (all.size() + count - 1) / count);
        return J.ok("current_page", page, "total_page", pages, "data", J.page(all, page, 1, count));
    }

    private JsonObject videoView(Req r) {
        st.arr("video_views").add(J.o("student_id", r.sid(), "video_type", r.s("video_type"),
                "subject_id", r.l("subject_id", 0), "task_id", r.l("task_id", 0), "lesson_id", r.l("lesson_id", 0),
                "createtime", J.now()));
        JsonObject lesson = st.byId("lessons", r.l("lesson_id", 0));
        if (lesson != null) lesson.addProperty("watchcount", J.i(lesson, "watchcount") + 1);
        return J.ok();
    }

    private JsonObject operateRecord(Req r) {
        r.me.addProperty("operate_time", J.l(r.me, "operate_time") + r.l("total_time", 0));
        return J.ok();
    }

    // ---- integral and check-in ----

    private JsonObject addIntegral(Req r) {
        String type = r.s("type", "");
        JsonObject rule = J.obj(J.obj(st.data, "integral_rules"), type);
        if (rule == null) return J.err(1, "没有这种积分: " + type);
        int today = 0;
        for (JsonObject rec : st.all("integral_records")) {
            if (J.i(rec, "student_id") == r.sid() && type.equals(J.s(rec, "type"))
                    && J.s(rec, "create_time").startsWith(J.today())) today++;
        }
        if (J.i(rule, "limit") > 0 && today >= J.i(rule, "limit")) return J.err(20003, "今天这项积分已经拿满了");
        int points = J.i(rule, "points");
        st.arr("integral_records").add(J.o("id", st.nextId("integral_records"), "student_id", r.sid(),
                "type", Integer.parseInt(type), "num", points, "create_time", J.now()));
        r.me.addProperty("integral", J.i(r.me, "integral") + points);
        return J.ok("student_integral", J.i(r.me, "integral"));
    }

    /** Rules under 200 are the parent's (the parent app grants them), the others the student's own. */
    private static boolean parentRule(JsonObject rec) {
        return J.i(rec, "type") < 200;
    }

    private int integralSince(int sid, String since, boolean ownOnly) {
        int n = 0;
        for (JsonObject rec : st.all("integral_records")) {
            if (J.i(rec, "student_id") == sid && J.s(rec, "create_time").compareTo(since) >= 0
                    && !(ownOnly && parentRule(rec))) n += J.i(rec, "num");
        }
        return n;
    }

    /** Ranking by the integral got this month, in the class (class_id != 0) or in the school. */
    private JsonObject integralRank(Req r) {
        if (!r.params.containsKey("type")) return J.ok("student_integral", J.i(r.me, "integral"));
        String since = "week".equals(r.s("type")) ? weekStart()
                : "year".equals(r.s("type")) ? J.today().substring(0, 5) + "01-01" : J.today().substring(0, 8) + "01";
        JsonObject myClass = st.classOf(r.me);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : st.all("students")) {
            JsonObject c = st.classOf(s);
            boolean sameClass = J.l(s, "classid") == J.l(r.me, "classid");
            boolean sameSchool = c != null && myClass != null && J.i(c, "schoolid") == J.i(myClass, "schoolid");
            if (!(r.i("class_id", 0) != 0 ? sameClass : sameSchool || sameClass)) continue;
            // "student": the part of the total that the student got, the rest came from the parent
            rows.add(J.o("student", integralSince(J.i(s, "id"), since, true), "total", integralSince(J.i(s, "id"), since, false),
                    "student_name", J.s(s, "realname"), "student_avatar", J.s(s, "avatar_url")));
        }
        rows.sort((a, b) -> J.i(b, "total") - J.i(a, "total"));
        int mine = integralSince(r.sid(), since, false);
        int rank = 1;
        for (JsonObject row : rows) {
            if (J.i(row, "total") > mine) rank++;
            row.addProperty("rank_num", 0);
        }
        return J.ok("integral_total", mine, "student_integral", integralSince(r.sid(), since, true), "rank_num", rank,
                "result_list", rows);
    }

    private static String weekStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private JsonObject integralRecords(Req r) {
        long lastId = r.l("lastid", 0);
        int limit = r.i("numlimit", Tasks.PAGE);
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> all = st.all("integral_records");
        for (int i = all.size() - 1; i >= 0 && list.size() < limit; i--) {
            JsonObject rec = all.get(i);
            if (J.i(rec, "student_id") != r.sid() || (lastId > 0 && J.l(rec, "id") >= lastId)
                    || parentRule(rec) != "parent".equals(r.s("role"))) continue;
            list.add(J.pick(rec, "id", "type", "num", "create_time"));
        }
        return J.ok("records_list", list);
    }

    /** Once a day; the coins grow with the days checked in one after another (seed "checkin_coins"). */
    private JsonObject checkIn(Req r) {
        String today = J.today();
        if (today.equals(J.s(r.me, "last_checkin"))) {
            return J.o("retcode", 1, "msg", "今天已经签到过了", "keepdays", J.i(r.me, "keepdays"),
                    "currcoins", J.l(r.me, "coins"), "pluscoins", 0);
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        int keep = yesterday.equals(J.s(r.me, "last_checkin")) ? J.i(r.me, "keepdays") + 1 : 1;
        JsonArray coins = J.a(st.data, "checkin_coins");
        int plus = coins.size() == 0 ? 0 : coins.get(Math.min(keep, coins.size()) - 1).getAsInt();
        r.me.addProperty("last_checkin", today);
        r.me.addProperty("keepdays", keep);
        r.me.addProperty("coins", J.l(r.me, "coins") + plus);
        return J.ok("currcoins", J.l(r.me, "coins"), "pluscoins", plus, "keepdays", keep);
    }

    // ---- members, coupons, orders ----

    private JsonObject productFor(JsonObject p, int sid) {
        JsonObject o = p.deepCopy();
        long subject = J.l(p, "subject_id");
        boolean hadOne = false;
        for (JsonObject m : st.all("memberships")) {
            hadOne |= J.i(m, "student_id") == sid && J.l(m, "subject_id") == subject;
        }
        // 1 open, 2 closed (expired), 3 never opened
        o.addProperty("member_status", st.couldview(sid, subject) == 1 ? 1 : hadOne ? 2 : 3);
        String end = "";
        for (JsonObject m : st.memberships(sid, subject)) {
            if (J.s(m, "effectiveenddate").compareTo(end) > 0) end = J.s(m, "effectiveenddate");
        }
        if (!end.isEmpty()) o.addProperty("efficacious_time", end + "T23:59:59.000");
        o.addProperty("subject_name", st.subjectName(subject));
        o.remove("name");
        return o;
    }

    private JsonObject products(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : st.all("products")) {
            if (!r.params.containsKey("producttype") || J.i(p, "producttype") == r.i("producttype", 0)) {
                list.add(productFor(p, r.sid()));
            }
        }
        return J.ok("data", list);
    }

    private JsonObject memberState(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : st.memberships(r.sid(), r.l("subjectid", 0))) {
            JsonObject p = st.byId("products", J.l(m, "product_id"));
            JsonObject o = J.pick(m, "effectiveenddate", "product_id", "purchasetype");
            o.addProperty("cid", J.l(m, "id"));
            o.addProperty("effctivedays", J.i(m, "days"));
            o.addProperty("product_name", J.s(p, "name"));
            o.addProperty("product_producttype", J.i(p, "producttype"));
            o.addProperty("status", 1);
            list.add(o);
        }
        return J.ok("data", list);
    }

    private JsonObject subjectProduct(Req r) {
        JsonObject p = st.find("products", "subject_id", r.l("subjectid", 0));
        if (p == null) return J.err(1, "该科目没有会员产品");
        JsonObject o = productFor(p, r.sid());
        o.addProperty("retcode", 0);
        o.addProperty("msg", "");
        return o;
    }

    private static String dayAfter(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private JsonObject trial(Req r) {
        JsonObject p = st.byId("products", r.l("productid", 0));
        if (p == null) return J.err(1, "产品不存在");
        long subject = J.l(p, "subject_id");
        if (st.couldtry(r.sid(), subject) == 0) return J.err(1, "该科目已经试用过了");
        int days = Integer.parseInt(J.s(p, "trialDays"));
        String end = dayAfter(days);
        st.arr("memberships").add(J.o("id", st.nextId("memberships"), "student_id", r.sid(), "subject_id", subject,
                "product_id", J.l(p, "id"), "purchasetype", 2, "days", days, "effectiveenddate", end));
        return J.ok("data", J.o("effectiveenddate", end, "trialdays", days));
    }

    /** Prices the product (package ppi, coupon); unless check_price=1 an unpaid order is created. */
    private JsonObject purchase(Req r) {
        JsonObject p = st.byId("products", r.l("productid", 0));
        if (p == null) return J.err(1, "产品不存在");
        JsonArray packages = J.a(p, "price_pacakge");
        int ppi = r.i("ppi", 0);
        if (ppi < 0 || ppi >= packages.size()) return J.err(1, "价格套餐不存在");
        JsonObject pkg = packages.get(ppi).getAsJsonObject();
        double price = J.d(pkg, "price");
        double discount = J.d(pkg, "discount");
        if (discount > 0 && discount < 10) price = price * discount / 10;
        JsonObject coupon = st.byId("coupons", r.l("coupon_id", 0));
        if (coupon != null) {
            if (J.i(coupon, "student_id") != r.sid() || J.i(coupon, "status") != 1) return J.err(1, "优惠券不可用");
            if (J.has(coupon, "expired_time") && J.s(coupon, "expired_time").compareTo(J.now()) < 0) return J.err(1, "优惠券已过期");
            if (price < J.i(coupon, "minimum")) return J.err(1, "未达到优惠券的使用金额");
            price = J.i(coupon, "coupon_type") == 0 ? Math.max(0, price - J.i(coupon, "value"))
                    : price * J.i(coupon, "discount_level") / 100.0;
        }
        String fee = String.format("%.2f", price);
        if (r.i("check_price", 0) == 1) return J.ok("price", fee);
        String tradeno = "YJ" + System.currentTimeMillis();
        JsonObject c = st.classOf(r.me);
        st.arr("orders").add(J.o("id", st.nextId("orders"), "user_id", J.l(r.me, "user_id"), "product_id", J.l(p, "id"),
                "product__name", J.s(p, "name"), "product__producttype", J.i(p, "producttype"),
                "school_name", c == null ? "" : J.s(c, "schoolname"), "avatar", J.s(p, "img"),
                "order_status", 0, "express_code", "", "quantity", 1, "total_fee", fee,
                "user__username", J.s(r.me, "username"), "user__last_name", J.s(r.me, "realname"),
                "tradeno_yijiao", tradeno, "tradeno_paychannel", "", "paymenttype", r.i("paytype", 0),
                "createtime", J.now(), "coupon_id", r.l("coupon_id", 0), "ppi", ppi));
        JsonObject wechat = J.o("appid", "", "partnerid", "", "prepayid", tradeno,
                "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "");
        return J.ok("price", fee, "tradeno_yijiao", tradeno, "wechat_params", wechat,
                "params", "out_trade_no=" + tradeno + "&total_amount=" + fee + "&subject=" + J.s(p, "name"));
    }

    private JsonObject coupons(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : st.all("coupons")) {
            if (J.i(c, "student_id") == r.sid()) {
                mine.add(J.pick(c, "id", "minimum", "coupon_type", "value", "expired_time", "desc", "status", "discount_level"));
            }
        }
        int count = r.i("count", 20);
        int page = r.i("page", 1);
        List<JsonObject> items = count < 0 ? mine : J.page(mine, page, 1, count);
        boolean more = count > 0 && page * count < mine.size();
        return J.ok("courrent_page", page, "has_provious", page > 1, "has_next", more, "data", items);
    }

    private JsonObject orders(Req r) {
        long lastId = r.l("lastid", 0);
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> all = st.all("orders");
        for (int i = all.size() - 1; i >= 0 && list.size() < Tasks.PAGE; i--) {
            JsonObject o = all.get(i);
            if (J.l(o, "user_id") != J.l(r.me, "user_id") || (lastId > 0 && J.l(o, "id") >= lastId)) continue;
            list.add(J.pick(o, "id", "product_id", "school_name", "avatar", "order_status", "product__producttype",
                    "express_code", "quantity", "total_fee", "user__username", "user__last_name", "tradeno_yijiao",
                    "product__name", "tradeno_paychannel", "paymenttype", "paiddatetime", "user_id"));
        }
        return J.ok("orders", list);
    }
}
