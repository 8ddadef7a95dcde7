/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * One request: its path, method, parameters (query string and form body together) and the
 * student of its session cookie.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

final class Req {
    final String method;
    final String path;
    final Map<String, String> params;
    final String session;
    /** The logged in student, or null. */
    final JsonObject me;

    Req(String method, String path, Map<String, String> params, String session, JsonObject me) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.session = session;
        this.me = me;
    }

    String s(String k) {
        return params.get(k);
    }

    String s(String k, String def) {
        String v = params.get(k);
        return v == null || v.isEmpty() ? def : v;
    }

    long l(String k, long def) {
        String v = params.get(k);
        try {
            return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int i(String k, int def) {
        return (int) l(k, def);
    }

    int sid() {
        return J.i(me, "id");
    }
}
