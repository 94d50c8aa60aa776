/* Part of the stand-in for the app's server (stubs/server): request codes of one area. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** 云办公通知: send rights, the receivers' tree and the notices sent. */
public class CloudRoutes {
    static void register(Map<String, Handler> r) {
        // 发送权限 {func}
        r.put("501", c -> {
            JSONObject body = new JSONObject();
            body.put("func", right(c, "func"));
            return body;
        });
        // 是否显示发送方式 {showSendType}
        r.put("504", c -> {
            JSONObject body = new JSONObject();
            body.put("showSendType", right(c, "showSendType"));
            return body;
        });
        // 接收人树: root → groups → persons (leaves have an empty node)
        r.put("502", c -> {
            String userId = c.me().getString("userId");
            JSONArray groups = new JSONArray();
            for (int i = 0; i < c.store.table("noticeGroups").size(); i++) {
                JSONObject g = c.store.table("noticeGroups").getJSONObject(i);
                if (!g.getJSONArray("owners").contains(userId)) {
                    continue;
                }
                JSONArray persons = new JSONArray();
                for (int j = 0; j < g.getJSONArray("persons").size(); j++) {
                    JSONObject p = g.getJSONArray("persons").getJSONObject(j).clone();
                    p.put("node", new JSONArray());
                    persons.add(p);
                }
                groups.add(node(g.getString("groupId"), g.getString("name"), persons));
            }
            return node("0", "全部", groups);
        });
        // 发送通知 {cont, recUsers:[{id, mobile, subscribeUser}], sendType}
        r.put("503", c -> {
            if (!"1".equals(right(c, "func"))) {
                throw new Call.Fail("您没有发送通知的权限");
            }
            JSONArray rec = c.data.getJSONArray("recUsers");
            if (rec == null || rec.isEmpty()) {
                throw new Call.Fail("请选择收件人");
            }
            JSONObject n = new JSONObject();
            n.put("noticeId", c.store.newId());
            n.put("userId", c.me().getString("userId"));
            n.put("cont", c.str("cont"));
            n.put("sendType", c.str("sendType"));
            n.put("recUsers", rec);
            n.put("date", ChatRoutes.now("yyyy-MM-dd HH:mm:ss"));
            c.store.table("notices").add(n);
            JSONObject body = new JSONObject();
            body.put("noticeId", n.getString("noticeId"));
            return body;
        });
    }

    /** The caller's notice right ("func" or "showSendType"); "0" without a row. */
    private static String right(Call c, String key) {
        JSONObject row = c.store.find("noticeRights", "userId", c.me().getString("userId"));
        return row == null ? "0" : row.getString(key);
    }

    private static JSONObject node(String id, String name, JSONArray children) {
        JSONObject n = new JSONObject();
        n.put("id", id);
        n.put("name", name);
        n.put("mobile", "");
        n.put("subscribeUser", "0");
        n.put("node", children);
        return n;
    }
}
