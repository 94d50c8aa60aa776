/* Part of the stand-in for the app's server (stubs/server): request codes of one area. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 首页：学校、班级、资讯、云办公、旧版幼儿园首页与更新数，学校简介。 */
public class HomeRoutes {

    static void register(Map<String, Handler> r) {
        r.put("303", c -> {
            JSONObject me = c.me();
            JSONObject sch = school(c);
            JSONObject body = new JSONObject();
            body.put("schoolUrl", sch.getString("schoolUrl"));
            body.put("schoolName", sch.getString("name"));
            body.put("roles", me.getString("role"));
            body.put("schoolType", sch.getString("schoolType"));
            JSONObject ad = c.store.find("ads", "place", "school");
            if (ad != null) {
                JSONObject o = new JSONObject();
                o.put("imgPath", ad.getString("imgPath"));
                o.put("link", ad.getString("link"));
                body.put("ad", o);
            }
            body.put("sign", false);
            body.put("columns", columns(c, "school", "1".equals(me.getString("role"))));
            body.put("appSet", appSet(c, "school"));
            JSONObject pc = firstColumn(c, "2");
            if (pc != null) {
                JSONObject o = new JSONObject();
                o.put("columnId", pc.getIntValue("columnId"));
                o.put("columnName", pc.getString("columnName"));
                JSONArray list = new JSONArray();
                for (JSONObject p : top(ClassRoutes.newest(c.store.where("pictures", "columnId", pc.getString("columnId")), "picId"), 6)) {
                    list.add(ClassRoutes.pic(c, p));
                }
                o.put("picList", list);
                body.put("pictureColumn", o);
            }
            JSONObject ac = firstColumn(c, "1");
            if (ac != null) {
                JSONObject o = new JSONObject();
                o.put("columnId", ac.getIntValue("columnId"));
                o.put("columnName", ac.getString("columnName"));
                JSONArray list = new JSONArray();
                for (JSONObject a : top(ClassRoutes.newest(c.store.where("articles", "columnId", ac.getString("columnId")), "articleId"), 5)) {
                    JSONObject n = new JSONObject();
                    n.put("id", a.getIntValue("articleId"));
                    n.put("title", a.getString("title"));
                    String text = a.getString("content").replaceAll("<[^>]*>", "").trim();
                    n.put("description", text.length() > 40 ? text.substring(0, 40) : text);
                    n.put("createTime", a.getString("date"));
                    n.put("img", ClassRoutes.firstPic(a));
                    list.add(n);
                }
                o.put("schoolNewsList", list);
                body.put("articleColumn", o);
            }
            body.put("classes", ClassRoutes.myClasses(c));
            return body;
        });
        r.put("304", c -> {
            JSONObject me = c.me();
            JSONArray classes = ClassRoutes.myClasses(c);
            String classId = me.getJSONArray("classIds").contains(c.str("classId")) ? c.str("classId")
                    : classes.isEmpty() ? null : classes.getJSONObject(0).getString("classId");
            JSONObject cls = c.store.find("classes", "classId", classId);
            JSONObject body = new JSONObject();
            body.put("roles", me.getString("role"));
            body.put("topic", "班级话题");
            body.put("manageClass", manageClass(classes));
            body.put("classes", classes);
            body.put("columnList", columns(c, "class", ClassRoutes.manages(me, classId)));
            body.put("appSet", appSet(c, "class"));
            body.put("praise", cls != null && "0".equals(cls.getString("commentPicSet")));
            return body;
        });
        r.put("305", c -> info(c, c.me()));
        r.put("306", c -> info(c, null));
        r.put("308", c -> {
            JSONObject body = new JSONObject();
            body.put("columnList", columns(c, "cloud", "1".equals(c.me().getString("role"))));
            body.put("appSet", appSet(c, "cloud"));
            return body;
        });

        // 学校简介；967 也是编辑简介时的图片上传码
        r.put("967", c -> {
            if (c.data.containsKey("fileUrl")) {
                intro(c);
                return ClassRoutes.uploaded(c);
            }
            return ClassRoutes.detail(intro(c));
        });
        r.put("968", c -> {
            JSONObject intro = intro(c);
            if (!"1".equals(c.me().getString("role"))) {
                throw new Call.Fail("没有编辑学校简介的权限");
            }
            intro.put("fromType", "1");
            return ClassRoutes.save(c, intro);
        });

        // 旧版幼儿园首页（角色 0 家长、1 老师、2 园长）与新内容数
        r.put("301", c -> {
            JSONObject me = c.me();
            JSONObject sch = school(c);
            JSONObject body = new JSONObject();
            body.put("schName", sch.getString("name"));
            body.put("schoolType", sch.getString("schoolType"));
            body.put("roles", "3".equals(me.getString("role")) ? "0" : "2".equals(me.getString("role")) ? "1" : "2");
            JSONArray pictures = new JSONArray();
            for (JSONObject b : c.store.where("banners", "page", "school")) {
                JSONObject o = new JSONObject();
                o.put("picUrl", b.getString("imgPath"));
                o.put("picLink", b.getString("link"));
                pictures.add(o);
            }
            body.put("pictures", pictures);
            body.put("columns", columns(c, "school", "1".equals(me.getString("role"))));
            JSONArray classes = ClassRoutes.myClasses(c);
            body.put("classes", classes);
            body.put("topic", "班级话题");
            body.put("manageClass", manageClass(classes));
            return body;
        });
        r.put("302", c -> {
            JSONObject me = c.me();
            String classId = c.str("classId");
            if (classId != null && !classId.isEmpty()) {
                ClassRoutes.classOf(c, classId);
            }
            List<JSONObject> articles = c.store.where("articles", "classId", classId);
            List<JSONObject> pics = new ArrayList<>();
            for (JSONObject a : c.store.where("albums", "classId", classId)) {
                pics.addAll(c.store.where("pictures", "albumId", a.getString("albumId")));
            }
            JSONObject body = new JSONObject();
            body.put("newTopicNum", String.valueOf(newer(kind(articles, "topic"), "articleId", c.str("topicId"))));
            body.put("newNewsId", String.valueOf(newer(kind(articles, "news"), "articleId", c.str("newsId"))));
            body.put("newHomeworkNum", String.valueOf(newer(c.store.where("tasks", "classId", classId), "id", c.str("topicId"))));
            body.put("newPhotoNum", String.valueOf(newer(pics, "picId", c.str("photoId"))));
            body.put("newWordNum", String.valueOf(newer(c.store.where("boardWords", "classId", classId), "wordId", c.str("wordId"))));
            body.put("newMsgNum", String.valueOf(c.store.where("messages", "userId", me.getString("userId")).size()));
            JSONArray types = new JSONArray();
            JSONArray list = c.data.getJSONArray("list");
            for (int i = 0; list != null && i < list.size(); i++) {
                String columnId = list.getJSONObject(i).getString("columnId");
                JSONObject o = new JSONObject();
                o.put("columnId", columnId);
                o.put("newNum", newer(c.store.where("articles", "columnId", columnId), "articleId", list.getJSONObject(i).getString("maxId"))
                        + newer(c.store.where("pictures", "columnId", columnId), "picId", list.getJSONObject(i).getString("maxId")));
                types.add(o);
            }
            body.put("columnTypes", types);
            return body;
        });
    }

    /** The caller's school (that of his first class), or the only one. */
    private static JSONObject school(Call c) {
        JSONArray ids = c.user == null ? null : c.user.getJSONArray("classIds");
        if (ids != null && !ids.isEmpty()) {
            return c.store.find("school", "schId", c.store.find("classes", "classId", ids.get(0)).getString("schId"));
        }
        return c.store.table("school").getJSONObject(0);
    }

    private static JSONObject intro(Call c) {
        c.me();
        JSONObject sch = c.store.find("school", "schId", c.str("schId"));
        if (sch == null) {
            throw new Call.Fail("学校不存在");
        }
        return sch.getJSONObject("intro");
    }

    private static JSONArray columns(Call c, String page, boolean canManage) {
        JSONArray list = new JSONArray();
        for (JSONObject col : c.store.where("columns", "page", page)) {
            list.add(ClassRoutes.columnInfo(col, canManage));
        }
        return list;
    }

    private static JSONObject firstColumn(Call c, String style) {
        for (JSONObject col : c.store.where("columns", "page", "school")) {
            if (style.equals(col.getString("columnStyle"))) {
                return col;
            }
        }
        return null;
    }

    /** AppSetEntry {schoolId, imgPath1..3, link1..3} from the page's banners. */
    private static JSONObject appSet(Call c, String page) {
        JSONObject o = new JSONObject();
        o.put("schoolId", school(c).getString("schId"));
        List<JSONObject> banners = c.store.where("banners", "page", page);
        for (int i = 0; i < banners.size() && i < 3; i++) {
            o.put("imgPath" + (i + 1), banners.get(i).getString("imgPath"));
            o.put("link" + (i + 1), banners.get(i).getString("link"));
        }
        return o;
    }

    /** 资讯：公众号消息与绘本只给登录用户。 */
    private static JSONObject info(Call c, JSONObject me) {
        JSONObject body = new JSONObject();
        body.put("sign", false);
        body.put("login", me != null);
        for (int i = 0; i < c.store.table("infos").size(); i++) {
            JSONObject row = c.store.table("infos").getJSONObject(i);
            String list = row.getString("list");
            JSONObject item = row.clone();
            item.remove("list");
            if ("appInformation".equals(list)) {
                body.put(list, item);
            } else if ("wechatMsg".equals(list)) {
                if (me != null) {
                    JSONObject outer = new JSONObject();
                    outer.put("msgName", item.remove("msgName"));
                    outer.put("wechatMsg", item);
                    body.put(list, outer);
                }
            } else if (me != null || !list.endsWith("BookList")) {
                if (!body.containsKey(list)) {
                    body.put(list, new JSONArray());
                }
                body.getJSONArray(list).add(item);
            }
        }
        return body;
    }

    /** "1" when the caller manages any of his classes. */
    private static String manageClass(JSONArray classes) {
        for (int i = 0; i < classes.size(); i++) {
            if ("1".equals(classes.getJSONObject(i).getString("canManage"))) {
                return "1";
            }
        }
        return "0";
    }

    private static List<JSONObject> top(List<JSONObject> rows, int n) {
        return rows.size() > n ? rows.subList(0, n) : rows;
    }

    private static List<JSONObject> kind(List<JSONObject> rows, String kind) {
        List<JSONObject> out = new ArrayList<>(rows);
        out.removeIf(a -> !kind.equals(a.getString("kind")));
        return out;
    }

    /** How many rows have an id above maxId (all when maxId is empty). */
    private static int newer(List<JSONObject> rows, String idKey, String maxId) {
        long max = maxId == null || maxId.isEmpty() ? 0 : Long.parseLong(maxId);
        int n = 0;
        for (JSONObject row : rows) {
            if (row.getLongValue(idKey) > max) {
                n++;
            }
        }
        return n;
    }
}
