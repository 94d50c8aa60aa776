/* Part of the stand-in for the app's server (stubs/server): request codes of one area. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

/** 账号：登录、快捷登录、注册、找回密码、个人信息与安全设置、版本、关于、广告。 */
public class AccountRoutes {
    private static final Random RANDOM = new Random();
    private static final String[] USER_TYPES = {"游客", "管理员", "老师", "家长", "毕业生", "普通用户"};

    static void register(Map<String, Handler> r) {
        r.put("201", c -> {
            JSONObject u = c.store.find("users", "account", c.str("account"));
            if (u == null || !u.getString("password").equals(c.str("password"))) {
                throw new Call.Fail("账号或密码错误");
            }
            return login(c.store, u);
        });
        // 令牌失效时回 succFlag "1"
        r.put("202", c -> {
            c.me();
            return new JSONObject();
        });
        r.put("203", c -> {
            c.store.dropToken(c.token);
            return new JSONObject();
        });
        r.put("204", c -> {
            c.me().put("clientId", c.str("clientId"));
            c.me().put("appId", c.str("appId"));
            return new JSONObject();
        });
        r.put("205", c -> {
            List<JSONObject> found = c.store.where("users", "mobile", c.str("number"));
            found.addAll(c.store.where("users", "cardNo", c.str("number")));
            JSONObject body = new JSONObject();
            body.put("status", String.valueOf(Math.min(found.size(), 2)));
            if (found.size() == 1) {
                body.put("userInfo", login(c.store, found.get(0)));
            } else {
                JSONArray users = new JSONArray();
                for (JSONObject u : found) {
                    JSONObject item = new JSONObject();
                    item.put("userId", u.getString("userId"));
                    item.put("userName", u.getString("name"));
                    users.add(item);
                }
                body.put("users", users);
            }
            return body;
        });
        r.put("206", c -> login(c.store, user(c, c.str("userId"))));
        r.put("207", c -> {
            String want = c.store.codes.get("yzm:" + c.str("uuid"));
            if (want == null || !want.equals(c.str("authCode"))) {
                throw new Call.Fail("验证码错误");
            }
            if (c.store.find("users", "account", c.str("account")) != null) {
                throw new Call.Fail("该账号已被注册");
            }
            c.store.codes.remove("yzm:" + c.str("uuid"));
            JSONObject u = new JSONObject();
            u.put("userId", c.store.newId());
            u.put("account", c.str("account"));
            u.put("password", c.str("password"));
            u.put("role", "5");
            u.put("name", c.str("account"));
            u.put("gender", "1");
            u.put("birthday", "");
            u.put("mobile", "");
            u.put("cardNo", "");
            u.put("email", "");
            u.put("headImg", "");
            u.put("classIds", new JSONArray());
            c.store.table("users").add(u);
            return new JSONObject();
        });

        // 找回密码：手机号查账号（只有一个账号时直接发验证码）、发验证码、校验、重设
        r.put("102", c -> {
            List<JSONObject> found = c.store.where("users", "mobile", c.str("mobile"));
            JSONObject body = new JSONObject();
            JSONArray users = new JSONArray();
            for (JSONObject u : found) {
                JSONObject item = new JSONObject();
                item.put("userId", u.getString("userId"));
                item.put("account", u.getString("account"));
                users.add(item);
            }
            body.put("result", found.isEmpty() ? "0" : "1");
            body.put("users", users);
            if (found.size() == 1) {
                sendSms(c.store, c.str("mobile"), found.get(0).getString("userId"));
                body.put("validCode", "1");
            }
            return body;
        });
        r.put("105", c -> {
            JSONObject u = user(c, c.str("userId"));
            if (!c.str("mobile").equals(u.getString("mobile"))) {
                throw new Call.Fail("该手机号未绑定此账号");
            }
            sendSms(c.store, c.str("mobile"), u.getString("userId"));
            return new JSONObject();
        });
        r.put("103", c -> {
            checkSms(c.store, c.str("mobile"), c.str("userId"), c.str("validCode"));
            c.store.codes.put("reset:" + c.str("mobile") + ":" + c.str("userId"), "1");
            return new JSONObject();
        });
        r.put("104", c -> {
            if (c.store.codes.remove("reset:" + c.str("mobile") + ":" + c.str("userId")) == null) {
                throw new Call.Fail("请先验证手机号");
            }
            user(c, c.str("userId")).put("password", c.str("pwd"));
            return new JSONObject();
        });

        // 我的：个人信息、安全信息、修改
        r.put("701", c -> {
            JSONObject me = c.me();
            JSONObject body = new JSONObject();
            body.put("account", me.getString("account"));
            body.put("userType", USER_TYPES[me.getIntValue("role")]);
            body.put("name", me.getString("name"));
            body.put("gender", me.getString("gender"));
            body.put("birthday", me.getString("birthday"));
            body.put("headImg", me.getString("headImg"));
            return body;
        });
        r.put("702", c -> {
            JSONObject body = new JSONObject();
            body.put("smsMobile", c.me().getString("mobile"));
            body.put("email", c.me().getString("email"));
            body.put("password", c.me().getString("password"));
            return body;
        });
        r.put("703", c -> {
            sendSms(c.store, c.str("mobile"), c.me().getString("userId"));
            return new JSONObject();
        });
        r.put("704", c -> {
            JSONObject me = c.me();
            switch (c.str("kind")) {
                case "2":
                    me.put("gender", c.str("gender"));
                    break;
                case "3":
                    me.put("birthday", c.str("birthday"));
                    break;
                case "4":
                    if (!me.getString("password").equals(c.str("password"))) {
                        throw new Call.Fail("原密码错误");
                    }
                    me.put("password", c.str("newPassword"));
                    break;
                case "5":
                    checkSms(c.store, c.str("mobile"), me.getString("userId"), c.str("captchas"));
                    me.put("mobile", c.str("mobile"));
                    break;
                case "6":
                    me.put("email", c.str("email"));
                    break;
                default:
                    throw new Call.Fail("未知的修改类型");
            }
            return new JSONObject();
        });
        // 头像上传（uploadserv）
        r.put("705", c -> {
            c.me().put("headImg", c.str("fileUrl"));
            return ClassRoutes.uploaded(c);
        });

        // 版本、关于图标、广告
        r.put("101", c -> {
            JSONObject conf = config(c);
            JSONObject body = new JSONObject();
            body.put("hasUpdate", newer(conf.getString("newVersion"), c.str("appVersion")) ? "1" : "0");
            body.put("isForce", conf.getString("isForce"));
            body.put("newVersion", conf.getString("newVersion"));
            body.put("updateDesc", conf.getString("updateDesc"));
            body.put("updateUrl", conf.getString("updateUrl"));
            return body;
        });
        r.put("111", c -> {
            JSONObject body = new JSONObject();
            body.put("picUrl", config(c).getString("aboutIcon"));
            return body;
        });
        r.put("706", c -> {
            JSONObject ad = c.store.find("ads", "place", "mine");
            if (ad == null) {
                throw new Call.Fail("暂无广告");
            }
            JSONObject body = new JSONObject();
            body.put("picUrl", ad.getString("imgPath"));
            body.put("picLink", ad.getString("link"));
            return body;
        });
    }

    /** A new token for the account → UserInfo {token, role, userId}. */
    static JSONObject login(Store s, JSONObject u) {
        JSONObject body = new JSONObject();
        body.put("token", s.issueToken(u));
        body.put("role", u.getString("role"));
        body.put("userId", u.getString("userId"));
        return body;
    }

    private static JSONObject user(Call c, String userId) {
        JSONObject u = c.store.find("users", "userId", userId);
        if (u == null) {
            throw new Call.Fail("用户不存在");
        }
        return u;
    }

    static JSONObject config(Call c) {
        return c.store.table("config").getJSONObject(0);
    }

    /** 短信验证码：按手机号+用户保存，短信网关即控制台。 */
    private static void sendSms(Store s, String mobile, String userId) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.codes.put("sms:" + mobile + ":" + userId, code);
        System.out.println("短信 " + mobile + "：验证码 " + code);
    }

    private static void checkSms(Store s, String mobile, String userId, String code) {
        String want = s.codes.get("sms:" + mobile + ":" + userId);
        if (want == null || !want.equals(code)) {
            throw new Call.Fail("验证码错误");
        }
        s.codes.remove("sms:" + mobile + ":" + userId);
    }

    /** Whether version a ("1.2.0") is above b, compared part by part. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }
}
