/* Part of the stand-in for the app's server (stubs/server): the in-memory store, loaded from the seed files. */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Tables by name: each a JSON array of rows, as the seed files give them. */
    public final JSONObject db = new JSONObject();
    /** Uploaded files by the path they are served under. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Codes handed out: the register captcha by uuid, SMS codes by mobile and user. */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private long lastId = 100000;
    private final File dir;

    public Store(File dir) throws Exception {
        this.dir = dir;
        load();
    }

    /** Back to the seed data: what was created, changed, uploaded or logged in since is gone. */
    public synchronized void reset() throws Exception {
        db.clear();
        files.clear();
        codes.clear();
        tokens.clear();
        load();
    }

    /** Loads every seed*.json of the folder; each file's top-level tables are added to the store. */
    private void load() throws Exception {
        File[] seeds = dir.listFiles((d, n) -> n.startsWith("seed") && n.endsWith(".json"));
        for (File f : seeds) {
            db.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
        // the seeded files (pictures, voice), served under /files/<name>
        File[] pics = new File(dir, "files").listFiles();
        for (File f : pics == null ? new File[0] : pics) {
            files.put("/files/" + f.getName(), Files.readAllBytes(f.toPath()));
        }
    }

    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    /** Rows of the table whose key, read as text, equals the value's text. */
    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            if (String.valueOf(value).equals(row.getString(key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JSONObject find(String table, String key, Object value) {
        List<JSONObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Removes the rows whose key equals the value; returns how many went. */
    public int remove(String table, String key, Object value) {
        List<JSONObject> rows = where(table, key, value);
        table(table).removeAll(rows);
        return rows.size();
    }

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** A new token for the account (accounts are the rows of "users", keyed by userId). */
    public synchronized String issueToken(JSONObject user) {
        String token = "tk" + newId() + "u" + user.getString("userId");
        tokens.put(token, user.getString("userId"));
        return token;
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    public synchronized JSONObject userByToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : find("users", "userId", userId);
    }
}
