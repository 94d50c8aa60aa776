/* Part of the stand-in for the app's server (stubs/server): request codes of one area. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 班级圈：相册与照片（赞、评论）、图片栏目、文章栏目、班级新闻与话题、消息与私信、时光志上传。 */
public class ClassRoutes {

    static void register(Map<String, Handler> r) {
        // 相册
        r.put("330", c -> albums(c, c.str("classId")));
        r.put("331", c -> {
            JSONObject cls = classOf(c, c.str("classId"));
            if (!manages(c.me(), cls.getString("classId")) && !"3".equals(c.me().getString("role"))) {
                throw new Call.Fail("没有新建相册的权限");
            }
            if (c.str("albumName") == null || c.str("albumName").trim().isEmpty()) {
                throw new Call.Fail("请输入相册名称");
            }
            JSONObject album = new JSONObject();
            album.put("albumId", c.store.newId());
            album.put("classId", cls.getString("classId"));
            album.put("albumName", c.str("albumName").trim());
            album.put("isSys", "0");
            album.put("createTime", now());
            c.store.table("albums").add(album);
            return albums(c, cls.getString("classId"));
        });
        r.put("332", c -> {
            album(c, c.str("albumId"));
            List<JSONObject> page = page(c.store.where("pictures", "albumId", c.str("albumId")), "picId", c);
            JSONObject body = new JSONObject();
            body.put("startId", page.isEmpty() ? null : page.get(page.size() - 1).getString("picId"));
            body.put("dateFlag", "0");
            body.put("picFolds", folds(c, page));
            return body;
        });
        // 上传相片到相册（uploadserv）；333 一次发布多张已上传的图片
        r.put("339", c -> {
            JSONObject album = album(c, c.str("albumId"));
            JSONObject p = addPicture(c, "albumId", album.getString("albumId"), c.str("desc"), uploaded(c));
            notify(c, album.getString("classId"), "2", c.me().getString("name") + "上传了新照片到相册“" + album.getString("albumName") + "”",
                    album.getString("albumId"), album.getString("albumName"));
            return pic(c, p);
        });
        r.put("333", c -> {
            JSONObject album = album(c, c.str("albumId"));
            for (int i = 0; i < c.data.getJSONArray("pics").size(); i++) {
                addPicture(c, "albumId", album.getString("albumId"), c.str("desc"), c.data.getJSONArray("pics").getJSONObject(i));
            }
            return new JSONObject();
        });
        r.put("334", c -> {
            JSONObject p = picture(c, c.str("picId"));
            JSONObject album = album(c, p.getString("albumId"));
            if (!c.me().getString("userId").equals(p.getString("userId")) && !manages(c.me(), album.getString("classId"))) {
                throw new Call.Fail("只能删除自己上传的照片");
            }
            removePicture(c, p);
            return new JSONObject();
        });
        r.put("335", c -> {
            JSONObject body = new JSONObject();
            body.put("commentPicSet", classOf(c, c.str("classId")).getString("commentPicSet"));
            return body;
        });

        // 图片栏目
        r.put("310", c -> {
            JSONObject col = column(c, c.str("columnId"));
            List<JSONObject> page = page(c.store.where("pictures", "columnId", c.str("columnId")), "picId", c);
            JSONObject body = new JSONObject();
            body.put("columnName", col.getString("columnName"));
            body.put("startId", page.isEmpty() ? null : page.get(page.size() - 1).getString("picId"));
            body.put("dateFlag", col.getString("dateFlag"));
            body.put("comment_pic_set", col.getBooleanValue("praise") ? "0" : "1");
            if ("1".equals(col.getString("dateFlag"))) {
                JSONArray list = new JSONArray();
                for (JSONObject p : page) {
                    list.add(pic(c, p));
                }
                body.put("picList", list);
            } else {
                body.put("picFolds", folds(c, page));
            }
            return body;
        });
        r.put("319", c -> pic(c, addPicture(c, "columnId", managedColumn(c, c.str("columnId")), c.str("desc"), uploaded(c))));
        r.put("311", c -> {
            String columnId = managedColumn(c, c.str("columnId"));
            for (int i = 0; i < c.data.getJSONArray("pics").size(); i++) {
                addPicture(c, "columnId", columnId, c.str("desc"), c.data.getJSONArray("pics").getJSONObject(i));
            }
            return new JSONObject();
        });
        r.put("312", c -> {
            JSONObject p = picture(c, c.str("picId"));
            managedColumn(c, p.getString("columnId"));
            removePicture(c, p);
            return new JSONObject();
        });

        // 照片的赞、评论、详情（329 也是文章图片的上传码）
        r.put("325", c -> praise(c, true));
        r.put("326", c -> praise(c, false));
        r.put("327", c -> {
            JSONObject p = picture(c, c.str("picId"));
            if (c.str("context") == null || c.str("context").trim().isEmpty()) {
                throw new Call.Fail("请输入评论内容");
            }
            JSONObject cm = new JSONObject();
            cm.put("id", Integer.valueOf(c.store.newId()));
            cm.put("picId", p.getString("picId"));
            cm.put("user_id", c.me().getIntValue("userId"));
            cm.put("nick_name", c.me().getString("name"));
            cm.put("comment_time", now());
            cm.put("context", c.str("context"));
            c.store.table("comments").add(cm);
            return result(c, p);
        });
        r.put("328", c -> {
            JSONObject cm = c.store.find("comments", "id", c.str("commentId"));
            if (cm == null) {
                throw new Call.Fail("评论不存在");
            }
            if (!c.me().getString("userId").equals(cm.getString("user_id"))) {
                throw new Call.Fail("只能删除自己的评论");
            }
            c.store.table("comments").remove(cm);
            return result(c, picture(c, cm.getString("picId")));
        });
        r.put("329", c -> {
            if (c.data.containsKey("fileUrl")) {
                column(c, c.str("columnId"));
                return uploaded(c);
            }
            JSONObject p = picture(c, c.str("picId"));
            p.put("browedTimes", p.getIntValue("browedTimes") + 1);
            JSONObject body = new JSONObject();
            body.put("userId", c.me().getString("userId"));
            body.put("picture", pic(c, p));
            return body;
        });

        // 文章栏目
        r.put("320", c -> {
            column(c, c.str("columnId"));
            return articles(c, c.store.where("articles", "columnId", c.str("columnId")));
        });
        r.put("321", c -> publish(c, "column", "columnId", managedColumn(c, c.str("columnId"))));
        r.put("322", c -> {
            c.store.table("articles").remove(ownArticle(c, "column"));
            return new JSONObject();
        });
        r.put("323", c -> detail(article(c, "column")));
        r.put("324", c -> save(c, ownArticle(c, "column")));

        // 班级新闻 340-344，班级话题 350-354；349 为发布前的图片上传
        classArticles(r, "news", 340);
        classArticles(r, "topic", 350);
        r.put("349", c -> {
            classOf(c, c.str("classId"));
            return uploaded(c);
        });
        r.put("355", c -> {
            c.me().put("lastClassId", classOf(c, c.str("classId")).getString("classId"));
            return new JSONObject();
        });

        // 消息动态与私信
        r.put("601", c -> {
            List<JSONObject> rows = c.store.where("messages", "userId", c.me().getString("userId"));
            rows.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
            JSONArray result = new JSONArray();
            for (JSONObject m : rows) {
                JSONObject o = m.clone();
                o.remove("userId");
                o.put("canManage", manages(c.me(), m.getString("classId")) ? "1" : "0");
                result.add(o);
            }
            JSONObject body = new JSONObject();
            body.put("result", result);
            return body;
        });
        r.put("602", c -> {
            JSONArray result = new JSONArray();
            for (JSONObject h : page(c.store.where("letters", "userId", c.me().getString("userId")), "hisId", c)) {
                JSONObject o = h.clone();
                o.remove("userId");
                result.add(o);
            }
            JSONObject body = new JSONObject();
            body.put("result", result);
            return body;
        });
        r.put("604", c -> {
            JSONObject m = message(c);
            if (!"5".equals(m.getString("type"))) {
                throw new Call.Fail("该消息不是邀请");
            }
            if (!c.me().getJSONArray("classIds").contains(m.getString("classId"))) {
                c.me().getJSONArray("classIds").add(m.getString("classId"));
            }
            c.store.table("messages").remove(m);
            return new JSONObject();
        });
        r.put("605", c -> {
            c.store.table("messages").remove(message(c));
            return new JSONObject();
        });
        r.put("606", c -> {
            for (JSONObject h : c.store.where("letters", "hisId", c.str("hisId"))) {
                if (h.getString("userId").equals(c.me().getString("userId"))) {
                    c.store.table("letters").remove(h);
                    return new JSONObject();
                }
            }
            throw new Call.Fail("私信不存在");
        });
    }

    private static void classArticles(Map<String, Handler> r, String kind, int base) {
        r.put(String.valueOf(base), c -> {
            classOf(c, c.str("classId"));
            return articles(c, c.store.where("articles", "classId", c.str("classId")), kind);
        });
        r.put(String.valueOf(base + 1), c -> {
            JSONObject cls = classOf(c, c.str("classId"));
            if ("news".equals(kind) && !manages(c.me(), cls.getString("classId"))) {
                throw new Call.Fail("没有发布班级新闻的权限");
            }
            publish(c, kind, "classId", cls.getString("classId"));
            notify(c, cls.getString("classId"), "news".equals(kind) ? "3" : "4",
                    c.me().getString("name") + ("news".equals(kind) ? "发布了班级新闻：" : "发起了话题：") + c.str("title"),
                    null, cls.getString("className"));
            return new JSONObject();
        });
        r.put(String.valueOf(base + 2), c -> {
            c.store.table("articles").remove(ownArticle(c, kind));
            return new JSONObject();
        });
        r.put(String.valueOf(base + 3), c -> detail(article(c, kind)));
        r.put(String.valueOf(base + 4), c -> save(c, ownArticle(c, kind)));
    }

    /** 时光志上传：图片记到用户的时光志，调用方只认纯文本 "ok"。 */
    static String timelineUpload(Store s, JSONObject form) {
        if (s.find("users", "userId", form.getString("userId")) == null) {
            return "用户不存在";
        }
        JSONObject t = new JSONObject();
        t.put("id", s.newId());
        t.put("userId", form.getString("userId"));
        t.put("describe", form.getString("describe"));
        t.put("picUrl", form.getString("fileUrl"));
        t.put("width", form.getString("width"));
        t.put("height", form.getString("height"));
        t.put("createTime", now());
        s.table("timeline").add(t);
        return "ok";
    }

    // ---- 班级与栏目 ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The caller's class: fails when the class is unknown or not one of the caller's. */
    static JSONObject classOf(Call c, String classId) {
        JSONObject cls = c.store.find("classes", "classId", classId);
        if (cls == null || !c.me().getJSONArray("classIds").contains(classId)) {
            throw new Call.Fail("您不在该班级");
        }
        return cls;
    }

    /** Teachers manage their classes, the manager all of his; parents none. */
    static boolean manages(JSONObject user, String classId) {
        String role = user.getString("role");
        return ("1".equals(role) || "2".equals(role)) && user.getJSONArray("classIds").contains(classId);
    }

    /** ClassInfo {classId, className, canManage} of each of the caller's classes. */
    static JSONArray myClasses(Call c) {
        JSONArray list = new JSONArray();
        for (Object id : c.me().getJSONArray("classIds")) {
            JSONObject cls = c.store.find("classes", "classId", id);
            JSONObject o = new JSONObject();
            o.put("classId", cls.getString("classId"));
            o.put("className", cls.getString("className"));
            o.put("canManage", manages(c.me(), cls.getString("classId")) ? "1" : "0");
            list.add(o);
        }
        return list;
    }

    static JSONObject column(Call c, String columnId) {
        c.me();
        JSONObject col = c.store.find("columns", "columnId", columnId);
        if (col == null) {
            throw new Call.Fail("栏目不存在");
        }
        return col;
    }

    /** School columns are managed by the manager (role 1). */
    private static String managedColumn(Call c, String columnId) {
        column(c, columnId);
        if (!"1".equals(c.me().getString("role"))) {
            throw new Call.Fail("没有管理该栏目的权限");
        }
        return columnId;
    }

    /** ColumnInfo of a column row; canManage as given. */
    static JSONObject columnInfo(JSONObject col, boolean canManage) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"columnId", "columnName", "columnCode", "columnStyle", "iconPath"}) {
            o.put(k, col.getString(k));
        }
        o.put("canManage", canManage ? "1" : "0");
        o.put("praise", col.getBooleanValue("praise"));
        return o;
    }

    static List<JSONObject> newest(List<JSONObject> rows, String idKey) {
        rows.sort((a, b) -> Long.compare(b.getLongValue(idKey), a.getLongValue(idKey)));
        return rows;
    }

    /** One page, newest (highest id) first: kind "2" goes on after startId; at most num rows. */
    static List<JSONObject> page(List<JSONObject> rows, String idKey, Call c) {
        newest(rows, idKey);
        long after = "2".equals(c.str("kind")) && c.str("startId") != null ? Long.parseLong(c.str("startId")) : Long.MAX_VALUE;
        int num = c.data.getIntValue("num") > 0 ? c.data.getIntValue("num") : 10;
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.getLongValue(idKey) < after && page.size() < num) {
                page.add(row);
            }
        }
        return page;
    }

    /** 发给班级其他成员的动态消息（2 相册，3 新闻，4 话题）。 */
    private static void notify(Call c, String classId, String type, String cont, String albumId, String name) {
        for (int i = 0; i < c.store.table("users").size(); i++) {
            JSONObject u = c.store.table("users").getJSONObject(i);
            if (u != c.me() && u.getJSONArray("classIds").contains(classId)) {
                JSONObject m = new JSONObject();
                m.put("msgId", c.store.newId());
                m.put("userId", u.getString("userId"));
                m.put("type", type);
                m.put("cont", cont);
                m.put("time", now());
                m.put("classId", classId);
                m.put("albumId", albumId);
                m.put("name", name);
                c.store.table("messages").add(m);
            }
        }
    }

    private static JSONObject message(Call c) {
        for (JSONObject m : c.store.where("messages", "msgId", c.str("msgId"))) {
            if (m.getString("userId").equals(c.me().getString("userId"))) {
                return m;
            }
        }
        throw new Call.Fail("消息不存在");
    }

    // ---- 相册与照片 ----

    private static JSONObject album(Call c, String albumId) {
        JSONObject album = c.store.find("albums", "albumId", albumId);
        if (album == null) {
            throw new Call.Fail("相册不存在");
        }
        classOf(c, album.getString("classId"));
        return album;
    }

    /** AlbumBody {className, albums[{albumId, albumName, pic, picNum, isSys}], maxId (newest picture)}. */
    private static JSONObject albums(Call c, String classId) {
        JSONObject cls = classOf(c, classId);
        JSONArray list = new JSONArray();
        long maxId = 0;
        for (JSONObject a : c.store.where("albums", "classId", classId)) {
            List<JSONObject> pics = newest(c.store.where("pictures", "albumId", a.getString("albumId")), "picId");
            JSONObject o = new JSONObject();
            o.put("albumId", a.getString("albumId"));
            o.put("albumName", a.getString("albumName"));
            o.put("pic", pics.isEmpty() ? "" : pics.get(0).getString("picUrl"));
            o.put("picNum", pics.size());
            o.put("isSys", a.getString("isSys"));
            list.add(o);
            maxId = Math.max(maxId, pics.isEmpty() ? 0 : pics.get(0).getLongValue("picId"));
        }
        JSONObject body = new JSONObject();
        body.put("className", cls.getString("className"));
        body.put("albums", list);
        body.put("maxId", String.valueOf(maxId));
        return body;
    }

    static JSONObject picture(Call c, String picId) {
        c.me();
        JSONObject p = c.store.find("pictures", "picId", picId);
        if (p == null) {
            throw new Call.Fail("照片不存在");
        }
        return p;
    }

    /** PicItem of a stored upload (uploadserv data): picId, picUrl, picName, width, height. */
    static JSONObject uploaded(Call c) {
        c.me();
        JSONObject o = new JSONObject();
        o.put("picId", c.store.newId());
        o.put("picUrl", c.str("fileUrl"));
        o.put("picName", c.str("fileName"));
        o.put("width", c.str("width"));
        o.put("height", c.str("height"));
        return o;
    }

    private static JSONObject addPicture(Call c, String key, String id, String desc, JSONObject file) {
        JSONObject p = new JSONObject();
        p.put("picId", c.store.newId());
        p.put(key, id);
        p.put("picUrl", file.getString("picUrl"));
        p.put("picName", file.getString("picName"));
        p.put("picTitle", desc == null ? "" : desc);
        p.put("specification", desc == null ? "" : desc);
        p.put("width", file.getString("width"));
        p.put("height", file.getString("height"));
        p.put("picDate", now().substring(0, 10));
        p.put("userId", c.me().getString("userId"));
        p.put("browedTimes", 0);
        p.put("praises", new JSONArray());
        c.store.table("pictures").add(p);
        return p;
    }

    private static void removePicture(Call c, JSONObject p) {
        c.store.table("pictures").remove(p);
        c.store.remove("comments", "picId", p.getString("picId"));
    }

    /** PicItem as the app parses it (praise state of the caller, comment list). */
    static JSONObject pic(Call c, JSONObject p) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"picId", "picUrl", "picName", "picTitle", "specification", "width", "height"}) {
            o.put(k, p.getString(k));
        }
        o.put("browedTimes", String.valueOf(p.getIntValue("browedTimes")));
        JSONArray praises = p.getJSONArray("praises");
        StringBuilder names = new StringBuilder();
        for (Object userId : praises) {
            JSONObject u = c.store.find("users", "userId", userId);
            names.append(names.length() > 0 ? "、" : "").append(u == null ? "" : u.getString("name"));
        }
        o.put("isPraised", c.user != null && praises.contains(c.user.getString("userId")) ? 1 : 0);
        o.put("praiseNum", String.valueOf(praises.size()));
        o.put("praiseNickName", names.toString());
        o.put("praiseType", p.containsKey("albumId") ? "1" : "2");
        JSONArray list = new JSONArray();
        for (JSONObject cm : c.store.where("comments", "picId", p.getString("picId"))) {
            JSONObject item = cm.clone();
            item.remove("picId");
            list.add(item);
        }
        o.put("list", list);
        return o;
    }

    /** Pictures of a page by date: [{picDate, pictures}], in page order. */
    private static JSONArray folds(Call c, List<JSONObject> page) {
        JSONArray folds = new JSONArray();
        JSONObject fold = null;
        for (JSONObject p : page) {
            if (fold == null || !fold.getString("picDate").equals(p.getString("picDate"))) {
                fold = new JSONObject();
                fold.put("picDate", p.getString("picDate"));
                fold.put("pictures", new JSONArray());
                folds.add(fold);
            }
            fold.getJSONArray("pictures").add(pic(c, p));
        }
        return folds;
    }

    private static JSONObject praise(Call c, boolean on) {
        JSONObject p = picture(c, c.str("picId"));
        String me = c.me().getString("userId");
        p.getJSONArray("praises").remove(me);
        if (on) {
            p.getJSONArray("praises").add(me);
        }
        return result(c, p);
    }

    /** PicItemResult {status, picture}. */
    private static JSONObject result(Call c, JSONObject p) {
        JSONObject body = new JSONObject();
        body.put("status", true);
        body.put("picture", pic(c, p));
        return body;
    }

    // ---- 文章 ----

    private static JSONObject article(Call c, String kind) {
        c.me();
        JSONObject a = c.store.find("articles", "articleId", c.str("articleId"));
        if (a == null || !kind.equals(a.getString("kind"))) {
            throw new Call.Fail("内容不存在或已删除");
        }
        if (a.containsKey("classId")) {
            classOf(c, a.getString("classId"));
        }
        return a;
    }

    /** An article the caller may change: his own, one of a class he manages, or any column article for the manager. */
    private static JSONObject ownArticle(Call c, String kind) {
        JSONObject a = article(c, kind);
        boolean may = c.me().getString("userId").equals(a.getString("userId"))
                || (a.containsKey("classId") ? manages(c.me(), a.getString("classId")) : "1".equals(c.me().getString("role")));
        if (!may) {
            throw new Call.Fail("没有修改该内容的权限");
        }
        return a;
    }

    private static JSONObject articles(Call c, List<JSONObject> rows, String kind) {
        rows.removeIf(a -> !kind.equals(a.getString("kind")));
        return articles(c, rows);
    }

    /** ArticleListInfo {startId, articles[{articleId, articleTitle, date, picUrl, isTop, isOwner}]}. */
    private static JSONObject articles(Call c, List<JSONObject> rows) {
        List<JSONObject> page = page(rows, "articleId", c);
        JSONArray list = new JSONArray();
        for (JSONObject a : page) {
            JSONObject o = new JSONObject();
            o.put("articleId", a.getIntValue("articleId"));
            o.put("articleTitle", a.getString("title"));
            o.put("date", a.getString("date"));
            o.put("picUrl", firstPic(a));
            o.put("isTop", a.getString("isTop"));
            o.put("isOwner", c.me().getString("userId").equals(a.getString("userId")) ? "1" : "0");
            list.add(o);
        }
        JSONObject body = new JSONObject();
        body.put("startId", page.isEmpty() ? null : page.get(page.size() - 1).getString("articleId"));
        body.put("articles", list);
        return body;
    }

    static String firstPic(JSONObject a) {
        JSONArray pics = a.getJSONArray("pics");
        return pics == null || pics.isEmpty() ? "" : pics.getJSONObject(0).getString("picUrl");
    }

    /** ArticleDetailInfo {title, content, fromType, pics}. */
    static JSONObject detail(JSONObject a) {
        JSONObject body = new JSONObject();
        body.put("title", a.getString("title"));
        body.put("content", a.getString("content"));
        body.put("fromType", a.getString("fromType"));
        body.put("pics", a.getJSONArray("pics"));
        return body;
    }

    private static JSONObject publish(Call c, String kind, String key, String id) {
        if (c.str("title") == null || c.str("title").trim().isEmpty()) {
            throw new Call.Fail("请输入标题");
        }
        JSONObject a = new JSONObject();
        a.put("articleId", Integer.valueOf(c.store.newId()));
        a.put("kind", kind);
        a.put(key, id);
        a.put("userId", c.me().getString("userId"));
        a.put("date", now());
        a.put("isTop", "0");
        a.put("fromType", "1");
        save(c, a);
        c.store.table("articles").add(a);
        return new JSONObject();
    }

    /** Title, content and pictures (PicItem: picId, picUrl, picName, width, height) from the request. */
    static JSONObject save(Call c, JSONObject a) {
        a.put("title", c.str("title"));
        a.put("content", c.str("content"));
        JSONArray pics = new JSONArray();
        JSONArray given = c.data.getJSONArray("pics");
        for (int i = 0; given != null && i < given.size(); i++) {
            JSONObject p = new JSONObject();
            for (String k : new String[]{"picId", "picUrl", "picName", "width", "height"}) {
                p.put(k, given.getJSONObject(i).getString(k));
            }
            pics.add(p);
        }
        a.put("pics", pics);
        return new JSONObject();
    }
}
