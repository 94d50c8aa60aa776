/* Part of the stand-in for the app's server (stubs/server): one request as the handlers see it. */
package stub.server;

import com.alibaba.fastjson.JSONObject;

public class Call {
    public final String code;
    public final String token;
    public final JSONObject data;
    public final Store store;
    /** The account that owns the token, or null (no token, or one the store does not know). */
    public final JSONObject user;

    public Call(String code, String token, JSONObject data, Store store) {
        this.code = code;
        this.token = token;
        this.data = data == null ? new JSONObject() : data;
        this.store = store;
        this.user = store.userByToken(token);
    }

    public String str(String key) {
        return data.getString(key);
    }

    /** The caller's account; a call that needs one and has none fails as the app's server does. */
    public JSONObject me() {
        if (user == null) {
            throw new Fail("登录已失效，请重新登录");
        }
        return user;
    }

    /** Thrown by a handler: the reply gets succFlag "1" and this message. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }
}
