/*
 * Stand-in for the sync server that eclipse.DataSync talks to, which cannot be had here: a small
 * HTTP server on 127.0.0.1 keeping its tables in an in-memory H2 database (schema.sql beside this
 * folder) and its users in users.tsv (name and MD5 of the password). It answers the login, get,
 * put, delete, schema and upload paths of DataSync.setURI from what it holds; the datasync paths
 * need the Authorization header of a login (an HS256 JWT signed by this server).
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SyncServer {
  static final String DIR = "stubs/syncserver/";
  final HttpServer server;
  final Connection db;
  final Map<String, String> users = new LinkedHashMap<>();
  final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
  /** Where uploaded files are stored under the path sent with them. */
  public final Path uploads;

  public SyncServer() throws Exception {
    db = DriverManager.getConnection("jdbc:h2:mem:" + UUID.randomUUID());
    for (String sql : new String(Files.readAllBytes(Paths.get(DIR + "schema.sql")), StandardCharsets.UTF_8).split(";\\s*\n")) {
      if (!sql.trim().isEmpty()) exec(sql);
    }
    exec("CREATE TABLE deleted_log (tbl VARCHAR(100), row_id INTEGER, deleted_at VARCHAR(19))");
    for (String line : Files.readAllLines(Paths.get(DIR + "users.tsv"), StandardCharsets.UTF_8)) {
      String[] f = line.split("\t");
      users.put(f[0], f[1]);
    }
    uploads = Files.createTempDirectory("uploads");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The host and port to give DataSync.init. */
  public String address() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() throws SQLException {
    server.stop(0);
    db.close();
  }

  public synchronized void exec(String sql, Object... params) throws SQLException {
    try (PreparedStatement st = db.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
      st.execute();
    }
  }

  /** Rows as maps of lower-case column names to string values ("" for null). */
  public synchronized List<Map<String, String>> query(String sql, Object... params) throws SQLException {
    List<Map<String, String>> rows = new ArrayList<>();
    try (PreparedStatement st = db.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getString(i) == null ? "" : rs.getString(i));
        }
        rows.add(row);
      }
    }
    return rows;
  }

  /** The server's own tables and their columns (lower case) with SQLite types. */
  Map<String, Map<String, String>> tables() throws SQLException {
    Map<String, Map<String, String>> tables = new LinkedHashMap<>();
    for (Map<String, String> c : query("SELECT table_name, column_name, data_type FROM information_schema.columns WHERE table_schema='PUBLIC' AND table_name<>'DELETED_LOG' ORDER BY table_name, ordinal_position")) {
      tables.computeIfAbsent(c.get("table_name").toLowerCase(), k -> new LinkedHashMap<>())
          .put(c.get("column_name").toLowerCase(), c.get("data_type").contains("INT") ? "INTEGER" : "TEXT");
    }
    return tables;
  }

  /** Deletes a row and logs it, so clients syncing later apply the deletion. */
  public synchronized void deleteRow(String table, String id, String deletedAt) throws SQLException {
    exec("DELETE FROM " + table + " WHERE id=?", Integer.parseInt(id.trim()));
    exec("INSERT INTO deleted_log VALUES (?, ?, ?)", table, Integer.parseInt(id.trim()), deletedAt);
  }

  void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    byte[] body = ex.getRequestBody().readAllBytes();
    String text = new String(body, StandardCharsets.UTF_8);
    String answer = "";
    int code = 200;
    try {
      if (path.endsWith("/public/public/login/")) {
        answer = login(form(text));
      } else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
        code = 401;
      } else if (path.endsWith("/public/datasync/get/")) {
        answer = get(new JSONArray(text)).toString();
      } else if (path.endsWith("/public/datasync/put/")) {
        answer = put(new JSONArray(text)).toString();
      } else if (path.endsWith("/public/datasync/delete/")) {
        answer = delete(new JSONArray(text)).toString();
      } else if (path.endsWith("/public/datasync/schema/")) {
        answer = schema(new JSONArray(text)).toString();
      } else if (path.endsWith("/public/datasync/upload/")) {
        answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
      } else {
        code = 404;
      }
    } catch (Exception e) {
      code = 500;
      answer = e.toString();
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  static Map<String, String> form(String body) throws IOException {
    Map<String, String> f = new LinkedHashMap<>();
    for (String pair : body.split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv.length == 2) f.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
    }
    return f;
  }

  static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }

  String sign(String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(secret, "HmacSHA256"));
    return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
  }

  /** A JWT for a right user and MD5 password, "" otherwise. */
  String login(Map<String, String> f) throws Exception {
    if (f.get("password") == null || !f.get("password").equals(users.get(f.get("user")))) return "";
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    String data = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
        + b64.encodeToString(new JSONObject().put("sub", f.get("user")).put("iat", System.currentTimeMillis() / 1000).toString().getBytes(StandardCharsets.UTF_8));
    return data + "." + sign(data);
  }

  boolean authorized(String header) throws Exception {
    if (header == null || !header.startsWith("Bearer ")) return false;
    String jwt = header.substring(7);
    int dot = jwt.lastIndexOf('.');
    return dot > 0 && sign(jwt.substring(0, dot)).equals(jwt.substring(dot + 1));
  }

  /** For each {table, rule, last_sync}: the rows matching rule updated after last_sync. */
  JSONArray get(JSONArray rules) throws Exception {
    JSONArray answer = new JSONArray();
    Map<String, Map<String, String>> tables = tables();
    for (int i = 0; i < rules.length(); i++) {
      JSONObject r = rules.getJSONObject(i);
      String table = r.getString("table");
      if (!tables.containsKey(table)) continue;
      List<Map<String, String>> rows = query("SELECT * FROM " + table + " WHERE (" + r.getString("rule") + ") AND updated_at > ? ORDER BY id", r.getString("last_sync"));
      answer.put(new JSONObject().put("table", table).put("rows", new JSONArray(rows)));
    }
    return answer;
  }

  /** Stores the rows; a negative (local) id gets a new id, and columns TABLE_id that held it follow. */
  synchronized JSONArray put(JSONArray data) throws Exception {
    JSONArray answer = new JSONArray();
    Map<String, Map<String, String>> tables = tables();
    for (int i = 0; i < data.length(); i++) {
      String table = data.getJSONObject(i).getString("table");
      JSONArray rows = data.getJSONObject(i).getJSONArray("rows");
      for (int j = 0; j < rows.length(); j++) {
        JSONObject row = rows.getJSONObject(j);
        String oldId = row.getString("id");
        String newId = Integer.parseInt(oldId) < 0 ? query("SELECT COALESCE(MAX(id), 0) + 1 AS n FROM " + table).get(0).get("n") : oldId;
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String col : tables.get(table).keySet()) {
          if (!row.has(col)) continue;
          cols.add(col);
          String v = col.equals("id") ? newId : row.getString(col);
          values.add(v.isEmpty() && tables.get(table).get(col).equals("INTEGER") ? null : v);
        }
        exec("MERGE INTO " + table + " (" + String.join(",", cols) + ") KEY (id) VALUES (" + "?,".repeat(cols.size() - 1) + "?)", values.toArray());
        answer.put(new JSONObject().put("table", table).put("old_id", oldId).put("new_id", newId));
      }
    }
    for (int i = 0; i < answer.length(); i++) {
      JSONObject m = answer.getJSONObject(i);
      for (Map.Entry<String, Map<String, String>> t : tables.entrySet()) {
        String fkey = m.getString("table") + "_id";
        if (t.getValue().containsKey(fkey)) exec("UPDATE " + t.getKey() + " SET " + fkey + "=? WHERE " + fkey + "=?", m.get("new_id"), m.get("old_id"));
      }
    }
    return answer;
  }

  /**
   * Answers the deletions logged after last_sync, in the form sent (an id list, or rows of id and
   * deleted_at), then applies the ones sent.
   */
  JSONArray delete(JSONArray data) throws Exception {
    JSONArray answer = new JSONArray();
    for (int i = 0; i < data.length(); i++) {
      JSONObject r = data.getJSONObject(i);
      String table = r.getString("table");
      List<Map<String, String>> logged = query("SELECT row_id AS id, deleted_at FROM deleted_log WHERE tbl=? AND deleted_at > ? ORDER BY row_id", table, r.getString("last_sync"));
      JSONObject a = new JSONObject().put("table", table);
      if (r.has("rows")) {
        a.put("rows", new JSONArray(logged));
        JSONArray rows = r.getJSONArray("rows");
        for (int j = 0; j < rows.length(); j++) deleteRow(table, rows.getJSONObject(j).getString("id"), rows.getJSONObject(j).getString("deleted_at"));
      } else {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> l : logged) ids.add(l.get("id"));
        a.put("id", String.join(",", ids));
        for (String id : r.optString("id").split(",")) if (!id.trim().isEmpty()) deleteRow(table, id, now());
      }
      answer.put(a);
    }
    return answer;
  }

  /** For each server table the client lacks or lacks columns of: the SQLite SQL that brings it up to date. */
  JSONArray schema(JSONArray data) throws Exception {
    Map<String, List<String>> client = new LinkedHashMap<>();
    for (int i = 0; i < data.length(); i++) {
      client.put(data.getJSONObject(i).getString("table").toLowerCase(), List.of(data.getJSONObject(i).getString("fields").toLowerCase().split(",")));
    }
    JSONArray answer = new JSONArray();
    for (Map.Entry<String, Map<String, String>> t : tables().entrySet()) {
      List<String> have = client.get(t.getKey());
      List<String> sqls = new ArrayList<>();
      List<String> defs = new ArrayList<>();
      for (Map.Entry<String, String> c : t.getValue().entrySet()) {
        String def = "[" + c.getKey() + "] " + c.getValue() + (c.getKey().equals("id") ? " PRIMARY KEY" : "");
        defs.add(def);
        if (have != null && !have.contains(c.getKey())) sqls.add("ALTER TABLE [" + t.getKey() + "] ADD COLUMN " + def);
      }
      if (have == null) answer.put(new JSONObject().put("table", t.getKey()).put("type", "create").put("sql", "CREATE TABLE [" + t.getKey() + "] (" + String.join(", ", defs) + ")"));
      else if (!sqls.isEmpty()) answer.put(new JSONObject().put("table", t.getKey()).put("type", "alter").put("sql", String.join(";", sqls)));
    }
    return answer;
  }

  /** Stores the multipart field "file" under the field "path". */
  String upload(String contentType, byte[] body) throws IOException {
    String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
    String path = null;
    byte[] file = null;
    for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) continue;
      String head = part.substring(0, split);
      String value = part.substring(split + 4, part.length() - 2);
      if (head.contains("name=\"path\"")) path = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      if (head.contains("name=\"file\"")) file = value.getBytes(StandardCharsets.ISO_8859_1);
    }
    if (path == null || file == null) return "0";
    Path target = uploads.resolve(path).normalize();
    if (!target.startsWith(uploads)) return "0";
    Files.createDirectories(target.getParent());
    Files.write(target, file);
    return "1";
  }
}
