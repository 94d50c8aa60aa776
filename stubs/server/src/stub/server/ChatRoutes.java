/* Part of the stand-in for the app's server (stubs/server): request codes of one area. */
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 班级留言板: words of a class (type "0" text, "1" image, "2" voice). */
public class ChatRoutes {
    static void register(Map<String, Handler> r) {
        // 留言列表: kind "1" without startId the newest num, with startId the oldest num after it; kind "2" the num before it
        r.put("360", c -> {
            JSONObject me = c.me();
            String startId = c.str("startId");
            int num = c.data.getIntValue("num") > 0 ? c.data.getIntValue("num") : 10;
            List<JSONObject> all = c.store.where("boardWords", "classId", c.str("classId"));
            all.sort((a, b) -> Long.compare(a.getLongValue("wordId"), b.getLongValue("wordId")));
            List<JSONObject> page = new ArrayList<>();
            if (startId == null || startId.isEmpty()) {
                page.addAll(all.subList(Math.max(0, all.size() - num), all.size()));
            } else if ("2".equals(c.str("kind"))) {
                for (JSONObject w : all) {
                    if (w.getLongValue("wordId") < Long.parseLong(startId)) {
                        page.add(w);
                    }
                }
                page = page.subList(Math.max(0, page.size() - num), page.size());
            } else {
                for (JSONObject w : all) {
                    if (w.getLongValue("wordId") > Long.parseLong(startId) && page.size() < num) {
                        page.add(w);
                    }
                }
            }
            List<JSONObject> words = new ArrayList<>();
            for (JSONObject w : page) {
                JSONObject u = c.store.find("users", "userId", w.getString("userId"));
                JSONObject o = new JSONObject();
                o.put("wordId", w.getLongValue("wordId"));
                o.put("content", w.getString("content"));
                o.put("date", w.getString("date"));
                o.put("userId", w.getString("userId"));
                o.put("name", u == null ? "" : u.getString("name"));
                o.put("headImg", u == null ? "" : u.getString("headImg"));
                o.put("type", w.getString("type"));
                o.put("isOwner", me.getString("userId").equals(w.getString("userId")) ? "1" : "0");
                o.put("len", w.getIntValue("len"));
                o.put("width", w.getIntValue("width"));
                o.put("height", w.getIntValue("height"));
                words.add(o);
            }
            JSONObject body = new JSONObject();
            body.put("words", words);
            return body;
        });
        // 删除留言: one's own, or any as the class's manager
        r.put("361", c -> {
            JSONObject w = c.store.find("boardWords", "wordId", c.str("wordId"));
            if (w == null) {
                throw new Call.Fail("该留言已删除");
            }
            if (!c.me().getString("userId").equals(w.getString("userId")) && !ClassRoutes.manages(c.me(), w.getString("classId"))) {
                throw new Call.Fail("只能删除自己的留言");
            }
            c.store.remove("boardWords", "wordId", w.getString("wordId"));
            return new JSONObject();
        });
        // 文字留言 → {wordId} as text
        r.put("362", c -> {
            JSONObject body = new JSONObject();
            body.put("wordId", addWord(c, "0", c.str("word"), 0, 0, 0));
            return body;
        });
        // 语音留言 (upload, form classId and len) → {audioId, audioUrl}
        r.put("368", c -> {
            JSONObject body = new JSONObject();
            body.put("audioId", addWord(c, "2", c.str("fileUrl"), c.data.getIntValue("len"), 0, 0));
            body.put("audioUrl", c.str("fileUrl"));
            return body;
        });
        // 图片留言 (upload, form classId) → PicItem{picId, picUrl, picName}
        r.put("369", c -> {
            JSONObject body = new JSONObject();
            body.put("picId", addWord(c, "1", c.str("fileUrl"), 0, c.data.getIntValue("width"), c.data.getIntValue("height")));
            body.put("picUrl", c.str("fileUrl"));
            body.put("picName", c.str("fileName"));
            body.put("width", c.data.getString("width"));
            body.put("height", c.data.getString("height"));
            return body;
        });
    }

    /** Appends a word to the caller's class; returns its new id. */
    private static String addWord(Call c, String type, String content, int len, int width, int height) {
        String classId = c.str("classId");
        if (!inClass(c.me(), classId)) {
            throw new Call.Fail("您不在该班级");
        }
        if (content == null || content.isEmpty()) {
            throw new Call.Fail("留言内容为空");
        }
        JSONObject w = new JSONObject();
        w.put("wordId", c.store.newId());
        w.put("classId", classId);
        w.put("type", type);
        w.put("content", content);
        w.put("len", len);
        w.put("width", width);
        w.put("height", height);
        w.put("userId", c.me().getString("userId"));
        w.put("date", now("yyyy-MM-dd HH:mm:ss"));
        c.store.table("boardWords").add(w);
        return w.getString("wordId");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The account belongs to the class (its classIds hold it). */
    static boolean inClass(JSONObject user, String classId) {
        return user.getJSONArray("classIds") != null && user.getJSONArray("classIds").contains(classId);
    }
}
