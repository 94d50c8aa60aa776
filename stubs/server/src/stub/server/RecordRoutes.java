/* Part of the stand-in for the app's server (stubs/server): request codes of one area (growing-record books and grades). */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RecordRoutes {
    static void register(Map<String, Handler> r) {
        // 老师：班级学生及其档案（没有档案的学生 id 为 0）
        r.put("901", c -> {
            c.me();
            List<JSONObject> students = students(c.store, c.str("classId"));
            JSONArray list = new JSONArray();
            int books = 0;
            for (JSONObject u : students) {
                List<JSONObject> bs = c.store.where("recordBooks", "userId", u.getString("userId"));
                if (bs.isEmpty()) {
                    JSONObject row = new JSONObject();
                    row.put("id", 0);
                    row.put("userId", u.getIntValue("userId"));
                    row.put("userName", u.getString("childName"));
                    row.put("imgPath", avatar(u));
                    list.add(row);
                }
                for (JSONObject b : bs) {
                    list.add(bookInfo(c.store, b));
                }
                books += bs.size();
            }
            JSONObject body = new JSONObject();
            body.put("members", String.valueOf(students.size()));
            body.put("books", String.valueOf(books));
            body.put("type", true);
            body.put("bookList", list);
            return body;
        });
        // 当前账号最新一本档案的目录
        r.put("902", c -> {
            List<JSONObject> bs = c.store.where("recordBooks", "userId", c.me().getString("userId"));
            if (bs.isEmpty()) {
                throw new Call.Fail("还没有成长档案");
            }
            return catalogue(c.store, bs.get(bs.size() - 1));
        });
        r.put("903", c -> {
            c.me();
            JSONArray list = new JSONArray();
            for (int i = 0; i < c.store.table("recordModels").size(); i++) {
                JSONObject m = c.store.table("recordModels").getJSONObject(i);
                JSONObject row = new JSONObject();
                row.put("id", m.getIntValue("id"));
                row.put("name", m.getString("name"));
                row.put("breImagePath", m.getString("breImagePath"));
                row.put("images", m.getJSONArray("images"));
                list.add(row);
            }
            return obj("modelList", list);
        });
        r.put("904", c -> {
            c.me();
            return obj("stuNum", students(c.store, c.str("classId")).size());
        });
        // 为班级每个学生建一本档案
        r.put("905", c -> {
            c.me();
            model(c.store, c.str("modelId"));
            for (JSONObject u : students(c.store, c.str("classId"))) {
                newBook(c, u.getString("userId"));
            }
            return null;
        });
        r.put("906", c -> {
            model(c.store, c.str("modelId"));
            if (c.store.find("users", "userId", c.str("userId")) == null) {
                throw new Call.Fail("学生不存在");
            }
            newBook(c, c.str("userId"));
            return null;
        });
        r.put("907", c -> {
            c.me();
            JSONArray list = new JSONArray();
            for (JSONObject b : c.store.where("recordBooks", "userId", c.str("userId"))) {
                list.add(bookInfo(c.store, b));
            }
            return obj("bookList", list);
        });
        r.put("908", c -> catalogue(c.store, book(c)));
        // 旧版封面、基本信息、进步汇总：整块存在书上
        r.put("921", c -> obj("cover", field(book(c), "cover")));
        r.put("922", c -> {
            book(c).put("cover", c.data.get("cover"));
            return null;
        });
        r.put("923", c -> obj("info", field(book(c), "info")));
        r.put("924", c -> {
            JSONObject info = (JSONObject) JSON.toJSON(c.data.get("info"));
            info = info == null ? new JSONObject() : info;
            info.put("imgPath", c.str("imgPath"));
            info.put("imgWidth", c.str("imgWidth"));
            info.put("imgHeight", c.str("imgHeight"));
            book(c).put("info", info);
            return null;
        });
        r.put("927", c -> obj("progress", field(book(c), "progress")));
        r.put("928", c -> {
            book(c).put("progress", c.data.get("progress"));
            return null;
        });
        r.put("962", c -> {
            c.me();
            for (JSONObject b : batchBooks(c.store, c.data.getJSONArray("students"))) {
                b.put("progress", c.data.get("progress"));
            }
            return null;
        });
        r.put("931", c -> {
            JSONObject me = c.me();
            JSONObject b = book(c);
            JSONObject p = page(c.store, b, c.str("pageId"));
            JSONObject row = content(c.store, b, p, false);
            JSONObject u = c.store.find("users", "userId", b.getString("userId"));
            JSONObject cls = classOf(c.store, u);
            boolean locked = row != null && "1".equals(row.getString("isLock"));
            JSONObject d = new JSONObject();
            d.put("bookId", b.getIntValue("id"));
            d.put("bookName", b.getString("bookName"));
            d.put("pageId", p.getIntValue("id"));
            d.put("userName", u == null ? "" : u.getString("childName"));
            d.put("classId", cls == null ? 0 : cls.getIntValue("classId"));
            d.put("className", cls == null ? "" : cls.getString("className"));
            d.put("schoolName", schoolName(c.store, cls));
            d.put("isLock", locked ? 1 : 0);
            d.put("acterType", me.getIntValue("role"));
            d.put("name", p.getString("name"));
            d.put("pageSubjectImgPath", p.getString("pageSubjectImgPath"));
            d.put("titleId", p.getIntValue("titleId"));
            d.put("titleName", p.getString("titleName"));
            d.put("pageEnsembleName", p.getString("name"));
            d.put("pageEnsembleCode", p.getString("ensembleCode"));
            d.put("pageSubjectName", p.getString("name"));
            d.put("modify", !(locked && "3".equals(me.getString("role"))));
            d.put("contentMap", row == null ? new JSONObject() : row.getJSONObject("contentMap"));
            return d;
        });
        // 某标题的参考文字
        r.put("932", c -> {
            c.me();
            JSONObject t = c.store.find("recordTitles", "titleId", c.str("titleId"));
            return obj("modelContents", t == null ? new JSONArray() : t.getJSONArray("modelContents"));
        });
        // 保存一页：内容 key$wawa$value$520$... 解析后整体替换旧内容，图文数随之重算（见 exist）
        r.put("933", c -> {
            JSONObject me = c.me();
            JSONObject b = book(c);
            JSONObject row = content(c.store, b, page(c.store, b, c.str("pageId")), true);
            if ("1".equals(row.getString("isLock")) && "3".equals(me.getString("role"))) {
                throw new Call.Fail("该页已锁定，不能修改");
            }
            JSONObject map = new JSONObject(true);
            String text = c.str("content");
            for (String item : text == null ? new String[0] : text.split(Pattern.quote("$520$"))) {
                int i = item.indexOf("$wawa$");
                if (i > 0) {
                    map.put(item.substring(0, i), item.substring(i + "$wawa$".length()));
                }
            }
            row.put("contentMap", map);
            return null;
        });
        // 旧版照片、图文页
        r.put("941", c -> obj("imgList", images(c.store, book(c).getString("id"), c.str("pageId"))));
        r.put("943", c -> {
            JSONObject p = c.store.find("recordPages", "id", c.str("pageId"));
            JSONObject body = obj("imgContentList", images(c.store, book(c).getString("id"), c.str("pageId")));
            body.put("defaultTextList", p == null || p.get("defaultTexts") == null ? new JSONArray() : p.get("defaultTexts"));
            return body;
        });
        r.put("942", c -> replaceImages(c, "imgList"));
        r.put("944", c -> replaceImages(c, "imgContentList"));
        r.put("965", c -> {
            putImages(c.store, book(c).getString("id"), c.str("pageId"), c.data.getJSONArray("imgContentList"));
            return null;
        });
        // 奖章
        r.put("925", c -> {
            c.me();
            JSONArray tea = new JSONArray();
            JSONArray stu = new JSONArray();
            for (JSONObject a : c.store.where("recordMedalAwards", "bookId", c.str("bookId"))) {
                JSONObject m = c.store.find("recordMedals", "id", a.getString("medalId"));
                if (m != null) {
                    JSONObject row = m.clone();
                    row.put("time", a.getString("time"));
                    (a.getBooleanValue("byTeacher") ? tea : stu).add(row);
                }
            }
            JSONObject body = obj("teaMedalList", tea);
            body.put("stuMedalList", stu);
            return body;
        });
        r.put("946", c -> {
            c.me();
            return obj("medalList", c.store.table("recordMedals"));
        });
        r.put("926", c -> {
            award(c, book(c), c.str("medalId"));
            return null;
        });
        // students[].id 是各自档案的 id（调用方把自己的档案 id 也放进来）
        r.put("948", c -> {
            for (JSONObject b : batchBooks(c.store, c.data.getJSONArray("students"))) {
                award(c, b, c.str("medalId"));
            }
            return null;
        });
        // 身高体重
        r.put("929", c -> obj("growthList", c.store.where("recordMonitors", "bookId", book(c).getString("id"))));
        r.put("930", c -> {
            JSONObject grow = c.data.getJSONObject("grow");
            JSONObject row = new JSONObject(true);
            row.put("id", c.store.newId());
            row.put("bookId", book(c).getIntValue("id"));
            row.put("date", grow.getString("date"));
            row.put("height", grow.getString("height"));
            row.put("weight", grow.getString("weight"));
            c.store.table("recordMonitors").add(row);
            return null;
        });
        r.put("945", c -> {
            c.me();
            if (c.store.remove("recordMonitors", "id", c.str("imgId")) == 0) {
                throw new Call.Fail("记录不存在");
            }
            return null;
        });
        // 批量应用到同学：userList 的 id 是同学档案的 id，953 的 userIds 同样是档案 id（与 948 及旧版一致）
        r.put("952", c -> obj("userList", classmates(c.store, c.str("classId"), book(c))));
        r.put("964", c -> obj("batchNum", String.valueOf(classmates(c.store, c.str("classId"), book(c)).size())));
        r.put("953", c -> {
            c.me();
            if (c.data.containsKey("bookList")) {
                // 旧版：bookList[].id 是档案 id，把照片加到每本档案的同一页
                for (JSONObject b : batchBooks(c.store, c.data.getJSONArray("bookList"))) {
                    putImages(c.store, b.getString("id"), c.str("pageId"), c.data.getJSONArray("imgList"));
                }
                return null;
            }
            JSONObject b = book(c);
            // 奖章批量时没有页（pageId 0）：没有内容可复制，选中的档案由选人页交回调用方
            if ("0".equals(c.str("pageId"))) {
                return null;
            }
            JSONObject p = page(c.store, b, c.str("pageId"));
            JSONObject src = content(c.store, b, p, false);
            for (String id : c.str("userIds").split(",")) {
                JSONObject t = c.store.find("recordBooks", "id", id.trim());
                if (t != null && t != b && t.getString("modelId").equals(b.getString("modelId"))) {
                    JSONObject map = src == null ? new JSONObject() : src.getJSONObject("contentMap");
                    content(c.store, t, p, true).put("contentMap", JSON.parseObject(map.toJSONString()));
                }
            }
            return null;
        });
        // 旧版特殊页（956/957 假期、958/959 故事），提交时不带 pageId
        r.put("956", c -> special(c, "956"));
        r.put("958", c -> special(c, "958"));
        r.put("957", c -> putSpecial(c, "956", book(c)));
        r.put("959", c -> putSpecial(c, "958", book(c)));
        r.put("966", c -> {
            JSONObject known = c.store.find("recordSpecials", "pageId", c.str("pageId"));
            for (JSONObject b : batchBooks(c.store, c.data.getJSONArray("bookList"))) {
                putSpecial(c, known == null ? "958" : known.getString("kind"), b);
            }
            return null;
        });
        // 档案改名
        r.put("963", c -> {
            c.me();
            JSONArray names = c.data.getJSONArray("bookNames");
            for (int i = 0; names != null && i < names.size(); i++) {
                JSONObject b = c.store.find("recordBooks", "id", names.getJSONObject(i).getString("bookId"));
                if (b != null) {
                    b.put("bookName", names.getJSONObject(i).getString("newName"));
                }
            }
            return null;
        });
        // 从班级相册选照片
        r.put("950", c -> {
            c.me();
            JSONObject cls = c.store.find("classes", "classId", c.str("classId"));
            JSONArray albums = new JSONArray();
            for (JSONObject a : c.store.where("albums", "classId", c.str("classId"))) {
                JSONObject row = new JSONObject();
                row.put("albumId", a.getIntValue("albumId"));
                row.put("albumName", a.getString("albumName"));
                albums.add(row);
            }
            JSONObject body = obj("className", cls == null ? "" : cls.getString("className"));
            body.put("albums", albums);
            return body;
        });
        // kind "1" 从最新开始，"2" 取 startId 之后（更早）的 num 张
        r.put("951", c -> {
            c.me();
            List<JSONObject> photos = c.store.where("pictures", "albumId", c.str("albumId"));
            photos.sort((a, b) -> Long.compare(b.getLongValue("picId"), a.getLongValue("picId")));
            long start = "2".equals(c.str("kind")) ? c.data.getLongValue("startId") : Long.MAX_VALUE;
            int num = c.data.getIntValue("num");
            JSONArray list = new JSONArray();
            for (JSONObject p : photos) {
                if (p.getLongValue("picId") < start && list.size() < num) {
                    JSONObject row = new JSONObject();
                    row.put("picId", p.getString("picId"));
                    row.put("picUrl", p.getString("picUrl"));
                    row.put("width", p.getString("width"));
                    row.put("height", p.getString("height"));
                    list.add(row);
                }
            }
            return obj("picList", list);
        });
        // 档案图片上传：框架已存好文件，data 带 fileUrl、width、height
        r.put("960", c -> {
            c.me();
            JSONObject body = obj("picUrl", c.str("fileUrl"));
            body.put("width", c.str("width"));
            body.put("height", c.str("height"));
            return body;
        });
        // 成绩：学年、考试、成绩与趋势
        r.put("803", c -> {
            String uid = c.me().getString("userId");
            List<String> years = new ArrayList<>();
            for (JSONObject e : exams(c.store, uid)) {
                if (!years.contains(e.getString("year"))) {
                    years.add(e.getString("year"));
                }
            }
            Collections.sort(years);
            JSONArray list = new JSONArray();
            for (String y : years) {
                list.add(obj("name", y));
            }
            return obj("yearList", list);
        });
        r.put("801", c -> {
            List<JSONObject> exams = exams(c.store, c.me().getString("userId"));
            JSONArray list = new JSONArray();
            for (int i = exams.size() - 1; i >= 0; i--) {
                if (exams.get(i).getString("year").equals(c.str("year"))) {
                    JSONObject row = obj("id", exams.get(i).getString("id"));
                    row.put("name", exams.get(i).getString("name"));
                    list.add(row);
                }
            }
            return obj("examList", list);
        });
        r.put("802", c -> {
            JSONObject me = c.me();
            String uid = me.getString("userId");
            JSONObject cur = score(c.store, c.str("examId"), uid);
            if (cur == null) {
                throw new Call.Fail("暂无本次考试成绩");
            }
            JSONObject prev = null;
            for (JSONObject e : exams(c.store, uid)) {
                if (e.getString("id").equals(c.str("examId"))) {
                    break;
                }
                prev = score(c.store, e.getString("id"), uid);
            }
            JSONArray list = new JSONArray();
            JSONArray subjects = cur.getJSONArray("scores");
            for (int i = 0; i < subjects.size(); i++) {
                JSONObject s = subjects.getJSONObject(i);
                BigDecimal before = prev == null ? null : subjectScore(prev, s.getString("subjectName"));
                JSONObject row = obj("subjectName", s.getString("subjectName"));
                row.put("score", s.getString("score"));
                trend(row, "trend", "trendNum", before == null ? BigDecimal.ZERO : new BigDecimal(s.getString("score")).subtract(before));
                list.add(row);
            }
            JSONObject sort = new JSONObject();
            trend(sort, "classTrend", "classTrendNum", prev == null ? BigDecimal.ZERO
                    : BigDecimal.valueOf(rank(c.store, prev, true) - rank(c.store, cur, true)));
            trend(sort, "gradeTrend", "gradeTrendNum", prev == null ? BigDecimal.ZERO
                    : BigDecimal.valueOf(rank(c.store, prev, false) - rank(c.store, cur, false)));
            JSONObject st = c.store.find("gradeStudents", "userId", uid);
            JSONObject cls = classOf(c.store, me);
            JSONObject info = new JSONObject();
            info.put("gradeName", st == null ? "" : st.getString("gradeName"));
            info.put("userName", me.getString("childName"));
            info.put("className", cls == null ? "" : cls.getString("className"));
            info.put("studentNumber", st == null ? "" : st.getString("studentNumber"));
            JSONObject body = obj("userInfo", info);
            body.put("scoreList", list);
            body.put("scoreSort", sort);
            return body;
        });
    }

    private static JSONObject obj(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Parents (role "3") whose classIds hold the class: the class's students. */
    private static List<JSONObject> students(Store s, String classId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : s.where("users", "role", "3")) {
            JSONArray ids = u.getJSONArray("classIds");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                if (ids.getString(i).equals(classId)) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    private static JSONObject classOf(Store s, JSONObject u) {
        JSONArray ids = u == null ? null : u.getJSONArray("classIds");
        return ids == null || ids.isEmpty() ? null : s.find("classes", "classId", ids.getString(0));
    }

    private static String schoolName(Store s, JSONObject cls) {
        JSONObject sch = cls == null ? null : s.find("school", "schId", cls.getString("schId"));
        return sch == null ? "" : sch.getString("name");
    }

    private static String avatar(JSONObject u) {
        String head = u.getString("headImg");
        return head == null || head.isEmpty() || head.startsWith("http") ? head : "http://images.example" + head;
    }

    /** The book named by data.bookId (asked by a logged-in account). */
    private static JSONObject book(Call c) {
        c.me();
        JSONObject b = c.store.find("recordBooks", "id", c.str("bookId"));
        if (b == null) {
            throw new Call.Fail("档案不存在");
        }
        return b;
    }

    private static JSONObject model(Store s, String id) {
        JSONObject m = s.find("recordModels", "id", id);
        if (m == null) {
            throw new Call.Fail("模板不存在");
        }
        return m;
    }

    private static JSONObject page(Store s, JSONObject b, String pageId) {
        JSONObject p = s.find("recordPages", "id", pageId);
        if (p == null || !p.getString("modelId").equals(b.getString("modelId"))) {
            throw new Call.Fail("档案页不存在");
        }
        return p;
    }

    /** The book's own content row for a page of its template; made empty on first write. */
    private static JSONObject content(Store s, JSONObject b, JSONObject p, boolean create) {
        for (JSONObject row : s.where("recordContents", "bookId", b.getString("id"))) {
            if (row.getString("pageId").equals(p.getString("id"))) {
                return row;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject row = new JSONObject(true);
        row.put("bookId", b.getIntValue("id"));
        row.put("pageId", p.getIntValue("id"));
        row.put("isLock", "0");
        row.put("contentMap", new JSONObject());
        s.table("recordContents").add(row);
        return row;
    }

    private static Object field(JSONObject b, String key) {
        return b.get(key) == null ? new JSONObject() : b.get(key);
    }

    private static void newBook(Call c, String userId) {
        JSONObject b = new JSONObject(true);
        b.put("id", Integer.parseInt(c.store.newId()));
        b.put("userId", userId);
        b.put("modelId", c.data.getIntValue("modelId"));
        b.put("bookName", c.str("bookName"));
        b.put("createId", c.me().getString("userId"));
        b.put("createTime", today("yyyy-MM-dd"));
        b.put("status", 1);
        b.put("schoolId", 1);
        c.store.table("recordBooks").add(b);
    }

    /** Filled images and texts of a page (image keys imgPath*, text keys text* or the rating keys 1..n), capped at what is due. */
    private static int[] exist(JSONObject p, JSONObject row) {
        int img = 0;
        int txt = 0;
        JSONObject map = row == null ? null : row.getJSONObject("contentMap");
        for (Map.Entry<String, Object> e : map == null ? new JSONObject().entrySet() : map.entrySet()) {
            String k = e.getKey();
            String v = e.getValue() == null ? "" : String.valueOf(e.getValue());
            if (v.isEmpty()) {
                continue;
            }
            if (k.startsWith("imgPath")) {
                img++;
            } else if (k.startsWith("text") || (k.matches("\\d+") && !"0".equals(v))) {
                txt++;
            }
        }
        return new int[]{Math.min(img, p.getIntValue("dueImgNum")), Math.min(txt, p.getIntValue("dueTxtNum"))};
    }

    private static JSONObject pageInfo(Store s, JSONObject b, JSONObject p, int seq) {
        JSONObject row = content(s, b, p, false);
        int[] n = exist(p, row);
        JSONObject info = new JSONObject(true);
        info.put("id", p.getIntValue("id"));
        info.put("bookId", b.getIntValue("id"));
        info.put("userId", b.getIntValue("userId"));
        info.put("modelId", b.getIntValue("modelId"));
        info.put("name", p.getString("name"));
        info.put("titleName", p.getString("titleName"));
        info.put("ensembleCode", p.getString("ensembleCode"));
        info.put("sequence", seq);
        info.put("createTime", b.getString("createTime"));
        info.put("isLock", row == null ? "0" : row.getString("isLock"));
        info.put("existImgNum", n[0]);
        info.put("existTextNum", n[1]);
        info.put("dueImgNum", p.getIntValue("dueImgNum"));
        info.put("dueTxtNum", p.getIntValue("dueTxtNum"));
        info.put("progress", n[0] + n[1] == p.getIntValue("dueImgNum") + p.getIntValue("dueTxtNum") ? 1 : 0);
        return info;
    }

    private static List<JSONObject> pageInfos(Store s, JSONObject b) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : s.where("recordPages", "modelId", b.getString("modelId"))) {
            list.add(pageInfo(s, b, p, list.size() + 1));
        }
        return list;
    }

    /** A book as the lists show it, its counts summed over its pages. */
    private static JSONObject bookInfo(Store s, JSONObject b) {
        JSONObject u = s.find("users", "userId", b.getString("userId"));
        JSONObject m = s.find("recordModels", "id", b.getString("modelId"));
        int[] n = new int[4];
        for (JSONObject p : pageInfos(s, b)) {
            n[0] += p.getIntValue("existImgNum");
            n[1] += p.getIntValue("existTextNum");
            n[2] += p.getIntValue("dueImgNum");
            n[3] += p.getIntValue("dueTxtNum");
        }
        JSONObject info = new JSONObject(true);
        info.put("id", b.getIntValue("id"));
        info.put("userId", b.getIntValue("userId"));
        info.put("schoolId", b.getIntValue("schoolId"));
        info.put("modelId", b.getIntValue("modelId"));
        info.put("bookName", b.getString("bookName"));
        info.put("status", b.getIntValue("status"));
        info.put("createId", b.getIntValue("createId"));
        info.put("createTime", b.getString("createTime"));
        info.put("userName", u == null ? "" : u.getString("childName"));
        info.put("imgPath", u == null ? null : avatar(u));
        info.put("schoolName", schoolName(s, classOf(s, u)));
        info.put("subjectImgPath", m == null ? null : m.getString("breImagePath"));
        info.put("existImgNum", n[0]);
        info.put("existTextNum", n[1]);
        info.put("dueImgNum", n[2]);
        info.put("dueTxtNum", n[3]);
        info.put("isFull", n[0] + n[1] == n[2] + n[3] ? 1 : 0);
        return info;
    }

    private static JSONObject catalogue(Store s, JSONObject b) {
        JSONObject u = s.find("users", "userId", b.getString("userId"));
        JSONObject m = s.find("recordModels", "id", b.getString("modelId"));
        JSONObject body = obj("bookName", b.getString("bookName"));
        body.put("userName", u == null ? "" : u.getString("childName"));
        body.put("headImg", u == null ? null : u.getString("headImg"));
        body.put("modelPath", m == null ? null : m.getString("modelPath") + "&bookId=" + b.getString("id"));
        body.put("pageList", pageInfos(s, b));
        return body;
    }

    /** The books of the same template that classmates (in the class, not the book's owner) have; id is the book id. */
    private static JSONArray classmates(Store s, String classId, JSONObject b) {
        JSONArray list = new JSONArray();
        for (JSONObject u : students(s, classId)) {
            if (u.getString("userId").equals(b.getString("userId"))) {
                continue;
            }
            for (JSONObject t : s.where("recordBooks", "userId", u.getString("userId"))) {
                if (t.getString("modelId").equals(b.getString("modelId"))) {
                    JSONObject row = obj("id", t.getIntValue("id"));
                    row.put("name", u.getString("childName"));
                    row.put("account", u.getString("account"));
                    row.put("sex", u.getString("gender"));
                    row.put("birthday", u.getString("birthday"));
                    list.add(row);
                    break;
                }
            }
        }
        return list;
    }

    /** Books named by BatchStudentInfo rows whose id is a book id (the older screens). */
    private static List<JSONObject> batchBooks(Store s, JSONArray rows) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject b = s.find("recordBooks", "id", rows.getJSONObject(i).getString("id"));
            if (b != null && !list.contains(b)) {
                list.add(b);
            }
        }
        return list;
    }

    private static void award(Call c, JSONObject b, String medalId) {
        if (c.store.find("recordMedals", "id", medalId) == null) {
            throw new Call.Fail("奖章不存在");
        }
        JSONObject a = new JSONObject(true);
        a.put("bookId", b.getIntValue("id"));
        a.put("medalId", Integer.parseInt(medalId));
        a.put("byTeacher", !"3".equals(c.me().getString("role")));
        a.put("time", today("yyyy-MM-dd HH:mm:ss"));
        c.store.table("recordMedalAwards").add(a);
    }

    private static List<JSONObject> images(Store s, String bookId, String pageId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : s.where("recordImages", "bookId", bookId)) {
            if (row.getString("pageId").equals(pageId)) {
                list.add(row);
            }
        }
        list.sort((a, b) -> Integer.compare(a.getIntValue("sortNum"), b.getIntValue("sortNum")));
        return list;
    }

    /** The viewers send the whole list left after deleting: it replaces the page's images. */
    private static Object replaceImages(Call c, String key) {
        String bookId = book(c).getString("id");
        c.store.table("recordImages").removeAll(images(c.store, bookId, c.str("pageId")));
        putImages(c.store, bookId, c.str("pageId"), c.data.getJSONArray(key));
        return null;
    }

    /**
     * Adds images to a page; one without a sortNum gets the next. A taken sortNum does not replace: the editors
     * send the sortNum of the photo already there with the one added beside it (942/944 replace a whole page).
     */
    private static void putImages(Store s, String bookId, String pageId, JSONArray list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject in = list.getJSONObject(i);
            if (isEmpty(in.getString("imgPath")) && isEmpty(in.getString("content"))) {
                continue;
            }
            List<JSONObject> old = images(s, bookId, pageId);
            String sort = in.getString("sortNum");
            if (isEmpty(sort)) {
                sort = String.valueOf(old.isEmpty() ? 1 : old.get(old.size() - 1).getIntValue("sortNum") + 1);
            }
            JSONObject row = new JSONObject(true);
            row.put("id", s.newId());
            row.put("bookId", Integer.parseInt(bookId));
            row.put("pageId", Integer.parseInt(pageId));
            row.put("imgPath", in.getString("imgPath"));
            row.put("width", in.getString("width"));
            row.put("height", in.getString("height"));
            row.put("sortNum", sort);
            row.put("content", in.getString("content"));
            s.table("recordImages").add(row);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject specialRow(Store s, String kind, JSONObject b) {
        for (JSONObject row : s.where("recordSpecials", "bookId", b.getString("id"))) {
            if (row.getString("kind").equals(kind)) {
                return row;
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("bookId", b.getIntValue("id"));
        row.put("kind", kind);
        row.put("imgList", new JSONArray());
        row.put("contentList", new JSONArray());
        s.table("recordSpecials").add(row);
        return row;
    }

    /** Reads one book's special page; the page id is kept so a later batch (966, by page) knows the kind. */
    private static Object special(Call c, String kind) {
        JSONObject row = specialRow(c.store, kind, book(c));
        row.put("pageId", c.str("pageId"));
        JSONObject body = obj("imgList", row.getJSONArray("imgList"));
        body.put("contentList", row.getJSONArray("contentList"));
        return body;
    }

    private static Object putSpecial(Call c, String kind, JSONObject b) {
        c.me();
        JSONObject row = specialRow(c.store, kind, b);
        JSONArray imgs = new JSONArray();
        JSONArray in = c.data.getJSONArray("imgList");
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject img = in.getJSONObject(i).clone();
            img.put("id", isEmpty(img.getString("id")) ? c.store.newId() : img.getString("id"));
            img.remove("fromType");
            imgs.add(img);
        }
        JSONArray texts = new JSONArray();
        in = c.data.getJSONArray("contentList");
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject t = in.getJSONObject(i).clone();
            t.put("id", isEmpty(t.getString("id")) ? c.store.newId() : t.getString("id"));
            texts.add(t);
        }
        row.put("imgList", imgs);
        row.put("contentList", texts);
        return null;
    }

    /** Exams the student has scores in, in the order they were held. */
    private static List<JSONObject> exams(Store s, String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < s.table("gradeExams").size(); i++) {
            JSONObject e = s.table("gradeExams").getJSONObject(i);
            if (score(s, e.getString("id"), userId) != null) {
                list.add(e);
            }
        }
        return list;
    }

    private static JSONObject score(Store s, String examId, String userId) {
        for (JSONObject row : s.where("gradeScores", "examId", examId)) {
            if (row.getString("userId").equals(userId)) {
                return row;
            }
        }
        return null;
    }

    private static BigDecimal subjectScore(JSONObject row, String subject) {
        JSONArray list = row.getJSONArray("scores");
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString("subjectName").equals(subject)) {
                return new BigDecimal(list.getJSONObject(i).getString("score"));
            }
        }
        return null;
    }

    private static BigDecimal total(JSONObject row) {
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray list = row.getJSONArray("scores");
        for (int i = 0; i < list.size(); i++) {
            sum = sum.add(new BigDecimal(list.getJSONObject(i).getString("score")));
        }
        return sum;
    }

    /** Place by total score in the exam: among the student's class, or among all who sat it. */
    private static int rank(Store s, JSONObject row, boolean sameClass) {
        JSONObject cls = classOf(s, s.find("users", "userId", row.getString("userId")));
        int place = 1;
        for (JSONObject o : s.where("gradeScores", "examId", row.getString("examId"))) {
            JSONObject oc = classOf(s, s.find("users", "userId", o.getString("userId")));
            if ((!sameClass || oc == cls) && total(o).compareTo(total(row)) > 0) {
                place++;
            }
        }
        return place;
    }

    /** "0" level, "1" up, "2" down, with the size of the change. */
    private static void trend(JSONObject o, String key, String numKey, BigDecimal diff) {
        o.put(key, diff.signum() == 0 ? "0" : diff.signum() > 0 ? "1" : "2");
        o.put(numKey, diff.abs().stripTrailingZeros().toPlainString());
    }
}
