/* Part of the stand-in for the app's server (stubs/server): request codes of one area. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 班级作业: tasks with pictures, their viewers and comments. */
public class TaskRoutes {
    static void register(Map<String, Handler> r) {
        // 作业列表 {homeworkList:[{id, title, time, userName, flag}]}; flag "1" once the caller viewed it
        r.put("851", c -> {
            String userId = c.me().getString("userId");
            JSONArray list = new JSONArray();
            for (JSONObject t : page(c, c.store.where("tasks", "classId", c.str("classId")))) {
                JSONObject o = new JSONObject();
                o.put("id", t.getString("id"));
                o.put("title", t.getString("title"));
                o.put("time", t.getString("time"));
                o.put("userName", name(c, t.getString("userId")));
                o.put("flag", view(c, t.getString("id"), userId) == null ? "0" : "1");
                list.add(o);
            }
            JSONObject body = new JSONObject();
            body.put("homeworkList", list);
            return body;
        });
        // 作业详情 {homework:{id, title, context, isFrom, commentNum, imgList}}
        r.put("852", c -> {
            JSONObject t = task(c, true);
            JSONObject o = new JSONObject();
            o.put("id", t.getString("id"));
            o.put("title", t.getString("title"));
            o.put("context", t.getString("context"));
            o.put("isFrom", t.getString("isFrom"));
            o.put("commentNum", String.valueOf(c.store.where("taskComments", "taskId", t.getString("id")).size()));
            o.put("imgList", t.getJSONArray("imgList"));
            JSONObject body = new JSONObject();
            body.put("homework", o);
            return body;
        });
        // 浏览记录: one row per viewer, the latest read time
        r.put("853", c -> {
            JSONObject t = task(c, true);
            String userId = c.me().getString("userId");
            JSONObject v = view(c, t.getString("id"), userId);
            if (v == null) {
                v = new JSONObject();
                v.put("id", c.store.newId());
                v.put("taskId", t.getString("id"));
                v.put("userId", userId);
                c.store.table("taskViews").add(v);
            }
            v.put("date", ChatRoutes.now("yyyy-MM-dd"));
            v.put("time", ChatRoutes.now("HH:mm"));
            return new JSONObject();
        });
        // 浏览记录列表 {num (viewers), allNum (class members), homeworkBrowsebList:[{id, name, time, date}]}
        r.put("854", c -> {
            JSONObject t = task(c, true);
            List<JSONObject> views = c.store.where("taskViews", "taskId", t.getString("id"));
            JSONArray list = new JSONArray();
            for (JSONObject v : page(c, views)) {
                JSONObject o = new JSONObject();
                o.put("id", v.getString("id"));
                o.put("name", name(c, v.getString("userId")));
                o.put("time", v.getString("time"));
                o.put("date", v.getString("date"));
                list.add(o);
            }
            int all = 0;
            for (int i = 0; i < c.store.table("users").size(); i++) {
                all += ChatRoutes.inClass(c.store.table("users").getJSONObject(i), t.getString("classId")) ? 1 : 0;
            }
            JSONObject body = new JSONObject();
            body.put("num", String.valueOf(views.size()));
            body.put("allNum", String.valueOf(all));
            body.put("homeworkBrowsebList", list);
            return body;
        });
        // 评论
        r.put("855", c -> {
            JSONObject t = task(c, true);
            if (c.str("content") == null || c.str("content").trim().isEmpty()) {
                throw new Call.Fail("请输入评论内容");
            }
            JSONObject m = new JSONObject();
            m.put("id", c.store.newId());
            m.put("taskId", t.getString("id"));
            m.put("userId", c.me().getString("userId"));
            m.put("context", c.str("content"));
            m.put("time", ChatRoutes.now("yyyy-MM-dd HH:mm"));
            c.store.table("taskComments").add(m);
            return new JSONObject();
        });
        // 评论列表 {homeworkCommentList:[{id, headImg, userName, time, context}]}
        r.put("856", c -> {
            JSONObject t = task(c, true);
            JSONArray list = new JSONArray();
            for (JSONObject m : page(c, c.store.where("taskComments", "taskId", t.getString("id")))) {
                JSONObject u = c.store.find("users", "userId", m.getString("userId"));
                JSONObject o = new JSONObject();
                o.put("id", m.getString("id"));
                o.put("headImg", u == null ? "" : u.getString("headImg"));
                o.put("userName", u == null ? "" : u.getString("name"));
                o.put("time", m.getString("time"));
                o.put("context", m.getString("context"));
                list.add(o);
            }
            JSONObject body = new JSONObject();
            body.put("homeworkCommentList", list);
            return body;
        });
        // 发布作业 {classId, homeworkTitle, homeworkContent, imgList}
        r.put("857", c -> {
            if (!ClassRoutes.manages(c.me(), c.str("classId"))) {
                throw new Call.Fail("您没有发布作业的权限");
            }
            JSONObject t = new JSONObject();
            t.put("id", c.store.newId());
            t.put("classId", c.str("classId"));
            t.put("userId", c.me().getString("userId"));
            t.put("isFrom", "1");
            t.put("time", ChatRoutes.now("yyyy-MM-dd HH:mm"));
            write(c, t);
            c.store.table("tasks").add(t);
            return new JSONObject();
        });
        // 修改作业 {homeworkId, homeworkTitle, homeworkContent, imgList}: the list replaces the old pictures
        r.put("858", c -> {
            write(c, task(c, false));
            return new JSONObject();
        });
        // 作业图片 (upload) → PicItem{picId, picUrl, picName}
        r.put("859", c -> {
            c.me();
            JSONObject body = new JSONObject();
            body.put("picId", c.store.newId());
            body.put("picUrl", c.str("fileUrl"));
            body.put("picName", c.str("fileName"));
            body.put("width", c.data.getString("width"));
            body.put("height", c.data.getString("height"));
            return body;
        });
        // 删除作业, with its viewers and comments
        r.put("860", c -> {
            JSONObject t = task(c, false);
            c.store.remove("taskViews", "taskId", t.getString("id"));
            c.store.remove("taskComments", "taskId", t.getString("id"));
            c.store.remove("tasks", "id", t.getString("id"));
            return new JSONObject();
        });
        // 删除评论: one's own, or any as the class's manager
        r.put("861", c -> {
            JSONObject m = c.store.find("taskComments", "id", c.str("commentId"));
            if (m == null) {
                throw new Call.Fail("该评论已删除");
            }
            JSONObject t = c.store.find("tasks", "id", m.getString("taskId"));
            if (!c.me().getString("userId").equals(m.getString("userId"))
                    && (t == null || !ClassRoutes.manages(c.me(), t.getString("classId")))) {
                throw new Call.Fail("您没有删除该评论的权限");
            }
            c.store.remove("taskComments", "id", m.getString("id"));
            return new JSONObject();
        });
    }

    /** The task of data.homeworkId; readable by the class's members, writable by its managers. */
    private static JSONObject task(Call c, boolean read) {
        JSONObject t = c.store.find("tasks", "id", c.str("homeworkId"));
        if (t == null) {
            throw new Call.Fail("该作业已删除");
        }
        if (read ? !ChatRoutes.inClass(c.me(), t.getString("classId")) : !ClassRoutes.manages(c.me(), t.getString("classId"))) {
            throw new Call.Fail("您没有该作业的权限");
        }
        return t;
    }

    /** Title, content and pictures from the request; pictures without an id get one. */
    private static void write(Call c, JSONObject t) {
        if (c.str("homeworkTitle") == null || c.str("homeworkTitle").trim().isEmpty()) {
            throw new Call.Fail("请输入标题");
        }
        JSONArray imgs = c.data.getJSONArray("imgList") == null ? new JSONArray() : c.data.getJSONArray("imgList");
        for (int i = 0; i < imgs.size(); i++) {
            if (imgs.getJSONObject(i).getString("id") == null) {
                imgs.getJSONObject(i).put("id", c.store.newId());
            }
        }
        t.put("title", c.str("homeworkTitle"));
        t.put("context", c.str("homeworkContent"));
        t.put("imgList", imgs);
    }

    /** Newest first; kind "2" continues after startId. num rows at most. */
    private static List<JSONObject> page(Call c, List<JSONObject> rows) {
        rows.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
        String startId = c.str("startId");
        int num = c.data.getIntValue("num") > 0 ? c.data.getIntValue("num") : 10;
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject row : rows) {
            if (page.size() < num && ("1".equals(c.str("kind")) || startId == null || row.getLongValue("id") < Long.parseLong(startId))) {
                page.add(row);
            }
        }
        return page;
    }

    private static JSONObject view(Call c, String taskId, String userId) {
        for (JSONObject v : c.store.where("taskViews", "taskId", taskId)) {
            if (userId.equals(v.getString("userId"))) {
                return v;
            }
        }
        return null;
    }

    private static String name(Call c, String userId) {
        JSONObject u = c.store.find("users", "userId", userId);
        return u == null ? "" : u.getString("name");
    }
}
