// Stand-in for the app's backend (remote service, not served): an in-memory HTTP server for the
// REST API under /superline-web/, the cloud object store under /oss/ and the IM user directory at
// /im/users. Every answer is computed from what earlier requests stored.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/** The whole backend state lives in one instance; each request runs under one lock. */
public class BackendServer {
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static final long WEEK = 7L * 24 * 3600 * 1000;
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final SecureRandom random = new SecureRandom();
  private final Map<Integer, User> users = new LinkedHashMap<>();
  private final Map<String, Integer> sessions = new HashMap<>();
  private final Map<Integer, Post> posts = new LinkedHashMap<>();
  private final Map<Integer, Cmt> comments = new LinkedHashMap<>();
  private final List<Like> likes = new ArrayList<>();
  private final List<Note> notes = new ArrayList<>();
  private final List<Req> requests = new ArrayList<>(); // oldest first; a refreshed one moves last
  private final Map<String, byte[]> objects = new HashMap<>();
  private final Map<String, String[]> stsKeys = new HashMap<>(); // AccessKeyId -> secret, token
  private int userSeq, postSeq, cmtSeq, likeSeq, noteSeq, reqSeq;

  static class User {
    int id, idVerified, portraitVerified;
    String phone, name, introduction = "", portrait = "", yunxinId, yunxinToken, idCardNo;
    final Set<Integer> friends = new HashSet<>(), subscribes = new HashSet<>();
    final Set<Integer> blacklist = new LinkedHashSet<>();
    List<String[]> book = new ArrayList<>(); // {name, phone}
  }

  static class Post {
    int id, userId, postType, displayScope;
    long time;
    String content, imageUrl, videoUrl, videoCoverUrl, cityCode, city, temperature, weather;
  }

  static class Cmt { int id, postId, userId, targetId; long time; String content; }

  static class Like { int id, postId, userId; }

  static class Note {
    int id, toId, postId, fromUserId, msgType, commentId, isDeleted, status;
    long time;
    String msgContent;
  }

  static class Req { int id, from, to, status; long time; }

  /** Envelope: code, msg and apiData {data, totalPage, currentPage}. */
  static class Res {
    final String code, msg;
    final Map<String, Object> apiData = new LinkedHashMap<>();

    Res(String code, String msg, Object data) {
      this.code = code;
      this.msg = msg;
      apiData.put("data", data);
      apiData.put("totalPage", 0);
      apiData.put("currentPage", 0);
    }
  }

  private BackendServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(pool);
  }

  /** Binds 127.0.0.1 on the given port (0 = a free one) and starts serving. */
  public static BackendServer start(int port) throws IOException {
    BackendServer s = new BackendServer(port);
    s.http.start();
    return s;
  }

  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  public static void main(String[] args) throws IOException {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
  }

  // ---- HTTP plumbing ----

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath(), verb = ex.getRequestMethod(), host = ex.getRequestHeaders().getFirst("Host");
      if (host != null && host.endsWith(".aliyuncs.com")) { // the OSS SDK at an IP: "//<key>", the bucket in Host
        path = "/oss/" + host.substring(0, host.indexOf('.')) + ex.getRequestURI().getSchemeSpecificPart().substring(1);
      }
      byte[] body = ex.getRequestBody().readAllBytes();
      synchronized (this) {
        if (path.startsWith("/oss/")) {
          oss(ex, verb, path.substring(5), body);
        } else if (path.startsWith("/superline-web/")) {
          api(ex, verb, path.substring(15), body);
        } else if (path.equals("/im/users")) {
          Map<String, String> p = form(ex.getRequestURI().getRawQuery(), new HashMap<>());
          List<Object> out = new ArrayList<>();
          for (String acc : p.getOrDefault("accids", "").split(",")) {
            User u = byYunxin(acc.trim());
            if (u != null) out.add(mapOf("account", u.yunxinId, "name", u.name, "avatar", u.portrait));
          }
          send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } else {
          send(ex, 404, null, new byte[0]);
        }
      }
    } finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
    if (type != null) ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) {
      try (OutputStream os = ex.getResponseBody()) {
        os.write(bytes);
      }
    }
  }

  /** Object store: PUT/POST stores the body under the key, GET returns it. */
  private void oss(HttpExchange ex, String verb, String key, byte[] body) throws IOException {
    // No request signature or security token is checked here, so any upload is accepted, while OSS
    // rejects requests it cannot authenticate. A POST stores its raw body under the key, whereas
    // an OSS form upload (PostObject) sends a multipart form and the object is taken from its file
    // field.
    if (verb.equals("PUT") || verb.equals("POST")) {
      objects.put(key, body);
      try {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        ex.getResponseHeaders().set("ETag", "\"" + md5.toUpperCase(Locale.ROOT) + "\"");
      } catch (Exception e) {
        throw new IOException(e);
      }
      send(ex, 200, null, new byte[0]);
    } else if (verb.equals("GET") && objects.containsKey(key)) {
      // The returned Content-Type comes from the key's extension alone, and the Content-Type sent
      // with the upload is ignored; OSS returns the type stored with the object when it was
      // uploaded.
      String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
      String type = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
          : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp" : ext.equals("mp4") ? "video/mp4"
          : "application/octet-stream";
      send(ex, 200, type, objects.get(key));
    } else {
      // A missing key gets a 404 with no body, whereas OSS sends an XML error document. Any other
      // verb, DELETE and HEAD included, also gets 404 here, while OSS deletes the object or
      // returns its headers.
      send(ex, 404, null, new byte[0]);
    }
  }

  private void api(HttpExchange ex, String verb, String path, byte[] body) throws IOException {
    Map<String, String> p = form(ex.getRequestURI().getRawQuery(), new HashMap<>());
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    if (type != null && type.contains("x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
    String sid = ex.getRequestHeaders().getFirst("sessionId");
    User me = sid == null || !sessions.containsKey(sid) ? null : users.get(sessions.get(sid));
    Res r;
    if (me == null && path.contains("/isLogin/")) {
      r = new Res("1", "请重新登录", null);
    } else {
      try {
        r = route(verb.equals("DELETE"), path, p, me, body);
      } catch (RuntimeException e) {
        r = fail("服务器错误");
      }
    }
    if (r == null) send(ex, 404, null, new byte[0]);
    else send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
  }

  private static Map<String, String> form(String s, Map<String, String> into) {
    if (s == null || s.isEmpty()) return into;
    for (String pair : s.split("&")) {
      int i = pair.indexOf('=');
      String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
      into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return into;
  }

  // ---- small helpers ----

  private static Map<String, Object> mapOf(Object... kv) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
    return map;
  }

  private static Res ok(Object data) { return new Res("0", "成功", data); }

  private static Res fail(String msg) { return new Res("-1", msg, null); }

  private static int num(Map<String, String> p, String key, int def) {
    try {
      return Integer.parseInt(p.get(key).trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  private static String str(Map<String, String> p, String key) {
    String v = p.get(key);
    return v == null ? "" : v.trim();
  }

  private static String time(long millis) {
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
  }

  private String randomHex() {
    byte[] b = new byte[16];
    random.nextBytes(b);
    return String.format("%032x", new BigInteger(1, b));
  }

  /** One page of the list; rowsDefault 0 means the whole list when no rows is given. */
  private static Res page(List<?> all, Map<String, String> p, int rowsDefault) {
    int rows = num(p, "rows", rowsDefault);
    if (rows <= 0) rows = Math.max(1, rowsDefault > 0 ? rowsDefault : all.size());
    int page = Math.max(1, num(p, "page", 1));
    int from = (int) Math.min((long) (page - 1) * rows, all.size());
    int to = (int) Math.min((long) from + rows, all.size());
    Res r = ok(new ArrayList<>(all.subList(from, to)));
    r.apiData.put("totalPage", (int) ((all.size() + (long) rows - 1) / rows));
    r.apiData.put("currentPage", page);
    return r;
  }

  private static <T> List<T> newestFirst(List<T> list) {
    List<T> copy = new ArrayList<>(list);
    Collections.reverse(copy);
    return copy;
  }

  private User byYunxin(String yx) {
    for (User u : users.values()) if (u.yunxinId.equals(yx)) return u;
    return null;
  }

  private User byPhone(String phone) {
    String d = phone == null ? "" : phone.replaceAll("\\D", "");
    if (d.length() == 13 && d.startsWith("86")) d = d.substring(2);
    for (User u : users.values()) if (u.phone.equals(d)) return u;
    return null;
  }

  private User target(Map<String, String> p, String idKey, String yxKey) {
    int id = num(p, idKey, 0);
    return id > 0 ? users.get(id) : byYunxin(str(p, yxKey));
  }

  private static boolean blocked(User a, User b) {
    return a.blacklist.contains(b.id) || b.blacklist.contains(a.id);
  }

  private Comparator<User> byName() {
    Collator c = Collator.getInstance(Locale.CHINA);
    return (a, b) -> c.compare(a.name, b.name);
  }

  /** GB 11643 number: 17 digits and an ISO 7064 MOD 11-2 check character. */
  private static boolean validIdCard(String s) {
    if (s == null || !s.matches("\\d{17}[\\dXx]")) return false;
    int sum = 0;
    for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
    return "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
  }

  private boolean idCardUsed(String no, User me) {
    for (User u : users.values()) {
      if (u != me && u.idVerified == 1 && no.equalsIgnoreCase(u.idCardNo)) return true;
    }
    return false;
  }

  private static byte[] base64(String s) {
    try {
      return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static BufferedImage image(byte[] b) {
    try {
      return b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
    } catch (IOException e) {
      return null;
    }
  }

  // ---- models as the app reads them ----

  private Map<String, Object> userInfo(User u, User viewer, String sessionId) {
    int subs = 0;
    for (User x : users.values()) if (x.subscribes.contains(u.id)) subs++;
    return mapOf("id", u.id, "isNew", 0, "idVerified", u.idVerified, "portraitVerified", u.portraitVerified,
        "name", u.name, "introduction", u.introduction, "portrait", u.portrait, "sessionId", sessionId,
        "yunxinId", u.yunxinId, "yunxinToken", sessionId == null ? null : u.yunxinToken,
        "totalSubscribe", subs, "isSuscribe", viewer.subscribes.contains(u.id) ? 1 : 0,
        "isFriend", viewer.friends.contains(u.id) ? 1 : 0);
  }

  private Map<String, Object> topic(Post t, User viewer) {
    User a = users.get(t.userId);
    int likeCount = 0, isLiked = 0, commentCount = 0;
    for (Like l : likes) {
      if (l.postId == t.id) {
        likeCount++;
        if (l.userId == viewer.id) isLiked = 1;
      }
    }
    for (Cmt c : comments.values()) if (c.postId == t.id) commentCount++;
    return mapOf("id", t.id, "userId", t.userId, "status", 0, "postType", t.postType, "displayScope", t.displayScope,
        "commentCount", commentCount, "likeCount", likeCount, "isLiked", isLiked, "createTime", time(t.time),
        "content", t.content, "name", a.name, "portrait", a.portrait, "city", t.city, "temperature", t.temperature,
        "weather", t.weather, "imageUrl", t.imageUrl, "videoCoverUrl", t.videoCoverUrl, "videoUrl", t.videoUrl);
  }

  private Map<String, Object> friend(User u, User viewer) {
    return mapOf("id", u.id, "name", u.name, "portrait", u.portrait, "introduction", u.introduction,
        "isFriend", viewer.friends.contains(u.id) ? 1 : 0, "status", 0);
  }

  private List<Object> friends(List<User> list, User viewer) {
    return list.stream().map(u -> friend(u, viewer)).collect(Collectors.toList());
  }

  private static int status(Req r) {
    return r.status == 0 && System.currentTimeMillis() - r.time > WEEK ? 2 : r.status;
  }

  private boolean visible(Post t, User viewer) {
    return t.userId == viewer.id || t.displayScope == 0 && !blocked(viewer, users.get(t.userId));
  }

  /** Friends of friends who are not the viewer, its friends or blacklisted, with the common friends' names. */
  private Map<User, List<String>> secondFriends(User me) {
    Map<User, List<String>> out = new LinkedHashMap<>();
    for (User f : users.values()) {
      if (!me.friends.contains(f.id)) continue;
      for (User x : users.values()) {
        if (f.friends.contains(x.id) && x != me && !me.friends.contains(x.id) && !blocked(me, x)) {
          out.computeIfAbsent(x, k -> new ArrayList<>()).add(f.name);
        }
      }
    }
    return out;
  }

  private void notice(User to, Post t, User from, int type, String content, int commentId) {
    if (to.id == from.id) return;
    Note n = new Note();
    n.id = ++noteSeq;
    n.toId = to.id;
    n.postId = t.id;
    n.fromUserId = from.id;
    n.msgType = type;
    n.msgContent = content;
    n.commentId = commentId;
    n.time = System.currentTimeMillis();
    notes.add(n);
  }

  /** Creates or refreshes a pending request from me to the given user. */
  private Res friendRequest(User me, User to) {
    if (to == null) return fail("用户不存在");
    if (to == me) return fail("不能添加自己为好友");
    if (me.friends.contains(to.id)) return fail("你们已经是好友了");
    if (blocked(me, to)) return fail("无法添加该用户");
    Req r = null;
    for (Req x : requests) if (x.from == me.id && x.to == to.id && x.status == 0) r = x;
    if (r == null) {
      r = new Req();
      r.id = ++reqSeq;
      r.from = me.id;
      r.to = to.id;
    }
    requests.remove(r);
    requests.add(r);
    r.time = System.currentTimeMillis();
    return new Res("0", "好友请求已发送", null);
  }

  // ---- endpoints ----

  private Res route(boolean del, String path, Map<String, String> p, User me, byte[] body) {
    long now = System.currentTimeMillis();
    switch (path) {
      case "user/login": {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        User u = byPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
          u = new User();
          u.id = ++userSeq;
          u.phone = phone;
          u.name = "用户" + phone.substring(7);
          u.yunxinId = "yx" + u.id;
          u.yunxinToken = randomHex();
          users.put(u.id, u);
        }
        String sid = randomHex();
        sessions.put(sid, u.id);
        Map<String, Object> info = userInfo(u, u, sid);
        info.put("isNew", isNew ? 1 : 0);
        return ok(info);
      }
      case "user/isIdentification": {
        String no = str(p, "idCardNo");
        if (!validIdCard(no)) return new Res("0", "身份证号码无效", mapOf("isIdentification", 1));
        if (idCardUsed(no, me)) return new Res("0", "该身份证号已被使用", mapOf("isIdentification", 1));
        return ok(mapOf("isIdentification", 0));
      }
      case "user/isLogin/personverify": {
        String no = str(p, "idCardNo");
        if (!validIdCard(no)) return fail("身份证号码无效");
        if (idCardUsed(no, me)) return fail("该身份证号已被使用");
        if (str(p, "name").length() < 2) return fail("请填写真实姓名");
        if (image(base64(str(p, "image"))) == null) return fail("照片无法识别");
        me.idVerified = 1;
        me.idCardNo = no.toUpperCase(Locale.ROOT);
        return ok(null);
      }
      case "user/isLogin/faceMatch": {
        byte[] b = base64(str(p, "image"));
        BufferedImage im = image(b);
        if (im == null) return fail("照片无法识别");
        String key = "portrait/" + me.id + "_" + now + "_" + im.getWidth() + "X" + im.getHeight() + ".jpg";
        objects.put("superline/" + key, b);
        me.portraitVerified = 1;
        me.portrait = url() + "/oss/superline/" + key;
        return ok(null);
      }
      case "user/isLogin/profile": {
        User t = target(p, "targetId", "targetYxId");
        return t == null ? fail("用户不存在") : ok(userInfo(t, me, null));
      }
      case "user/info/isLogin/userDetail":
        me.introduction = str(p, "introduction");
        return ok(null);

      case "userpost/isLogin/post": {
        if (del) {
          Post t = posts.get(num(p, "id", 0));
          if (t == null || t.userId != me.id) return fail("动态不存在");
          posts.remove(t.id);
          comments.values().removeIf(c -> c.postId == t.id);
          likes.removeIf(l -> l.postId == t.id);
          return ok(null);
        }
        Post t = new Post();
        t.content = str(p, "content");
        t.imageUrl = str(p, "imageUrl");
        t.videoUrl = str(p, "videoUrl");
        if (t.content.isEmpty() && t.imageUrl.isEmpty() && t.videoUrl.isEmpty()) return fail("内容不能为空");
        t.id = ++postSeq;
        t.userId = me.id;
        t.time = now;
        t.videoCoverUrl = str(p, "videoCoverUrl");
        t.postType = t.videoUrl.isEmpty() ? 0 : 1;
        t.displayScope = num(p, "displayScope", 0) == 1 ? 1 : 0;
        t.cityCode = str(p, "cityCode");
        t.city = str(p, "city");
        t.temperature = str(p, "temperature");
        t.weather = str(p, "weather");
        posts.put(t.id, t);
        return ok(topic(t, me));
      }
      case "userpost/isLogin/home/postlist":
        return page(newestFirst(new ArrayList<>(posts.values())).stream().filter(t -> visible(t, me))
            .map(t -> topic(t, me)).collect(Collectors.toList()), p, 20);
      case "userpost/isLogin/profile/postlist": {
        User u = target(p, "targetId", "targetYxId");
        if (u == null) return fail("用户不存在");
        return page(newestFirst(new ArrayList<>(posts.values())).stream()
            .filter(t -> t.userId == u.id && (t.displayScope == 0 || u == me))
            .map(t -> topic(t, me)).collect(Collectors.toList()), p, 20);
      }
      case "userpost/isLogin/detail": {
        Post t = posts.get(num(p, "postId", 0));
        return t == null || !visible(t, me) ? new Res("2", "动态已删除", null) : ok(topic(t, me));
      }
      case "userpost/isLogin/like": {
        Post t = posts.get(num(p, "postId", 0));
        if (t == null || !visible(t, me)) return fail("动态已删除");
        Like found = null;
        for (Like l : likes) if (l.postId == t.id && l.userId == me.id) found = l;
        if (del) {
          if (found == null) return fail("还没有点赞");
          likes.remove(found);
          notes.removeIf(n -> n.msgType == 2 && n.postId == t.id && n.fromUserId == me.id);
          return ok(null);
        }
        if (found != null) return fail("已经点过赞了");
        Like l = new Like();
        l.id = ++likeSeq;
        l.postId = t.id;
        l.userId = me.id;
        likes.add(l);
        notice(users.get(t.userId), t, me, 2, "", 0);
        return ok(null);
      }
      case "userpost/isLogin/likeList": {
        Post t = posts.get(num(p, "postId", 0));
        if (t == null || !visible(t, me)) return fail("动态已删除");
        List<Object> out = new ArrayList<>();
        for (Like l : newestFirst(likes)) {
          if (l.postId != t.id) continue;
          User u = users.get(l.userId);
          out.add(mapOf("id", l.id, "postId", t.id, "publisherId", t.userId, "userId", u.id, "name", u.name,
              "portrait", u.portrait));
        }
        return page(out, p, 0);
      }
      case "userpost/isLogin/comment": {
        if (del) {
          Cmt c = comments.get(num(p, "id", 0));
          if (c == null || c.userId != me.id) return fail("评论不存在");
          comments.remove(c.id);
          for (Note n : notes) if (n.commentId == c.id) n.isDeleted = 1;
          return ok(null);
        }
        Post t = posts.get(num(p, "postId", 0));
        if (t == null || !visible(t, me)) return fail("动态已删除");
        String content = str(p, "content");
        if (content.isEmpty()) return fail("评论内容不能为空");
        int replyTo = num(p, "commentId", 0);
        Cmt target = comments.get(replyTo);
        if (replyTo != 0 && (target == null || target.postId != t.id)) return fail("评论不存在");
        Cmt c = new Cmt();
        c.id = ++cmtSeq;
        c.postId = t.id;
        c.userId = me.id;
        c.targetId = target == null ? 0 : target.userId;
        c.content = content;
        c.time = now;
        comments.put(c.id, c);
        notice(users.get(t.userId), t, me, 1, content, c.id);
        return ok(null);
      }
      case "userpost/isLogin/commentlist": {
        Post t = posts.get(num(p, "postId", 0));
        if (t == null || !visible(t, me)) return fail("动态已删除");
        List<Object> out = new ArrayList<>();
        for (Cmt c : comments.values()) {
          if (c.postId != t.id) continue;
          User u = users.get(c.userId), to = users.get(c.targetId);
          out.add(mapOf("content", c.content, "createTime", time(c.time), "fromName", u.name, "fromPortrait", u.portrait,
              "id", c.id, "postId", c.postId, "userId", c.userId, "targetId", c.targetId,
              "targetName", to == null ? "" : to.name));
        }
        return page(out, p, 20);
      }
      case "sysMessage/isLogin/noticeList": {
        List<Object> out = new ArrayList<>();
        for (Note n : newestFirst(notes)) {
          if (n.toId != me.id) continue;
          User from = users.get(n.fromUserId);
          Post t = posts.get(n.postId);
          out.add(mapOf("id", n.id, "postId", n.postId, "fromUserId", n.fromUserId, "msgType", n.msgType,
              "msgContent", n.msgContent, "isDeleted", n.isDeleted, "status", n.status, "name", from.name,
              "portrait", from.portrait, "createTime", time(n.time), "postType", t == null ? 0 : t.postType,
              "imageUrl", t == null ? "" : t.imageUrl, "videoCoverUrl", t == null ? "" : t.videoCoverUrl));
        }
        Res r = page(out, p, 20);
        Set<Object> shown = new HashSet<>();
        for (Object o : (List<?>) r.apiData.get("data")) shown.add(((Map<?, ?>) o).get("id"));
        for (Note n : notes) if (shown.contains(n.id)) n.status = 1;
        return r;
      }

      case "friend/isLogin/friendRequest": {
        if (!del) return friendRequest(me, users.get(num(p, "invitee", 0)));
        int id = num(p, "id", 0);
        if (!requests.removeIf(r -> r.id == id && (r.to == me.id || r.from == me.id))) return fail("请求不存在");
        return ok(null);
      }
      case "friend/isLogin/bookFriendRequest":
        return friendRequest(me, byPhone(str(p, "phone")));
      case "friend/isLogin/friendRequestList": {
        List<Object> out = new ArrayList<>();
        for (Req r : newestFirst(requests)) {
          if (r.to != me.id) continue;
          User u = users.get(r.from);
          out.add(mapOf("id", r.id, "userId", u.id, "name", u.name, "portrait", u.portrait, "status", status(r)));
        }
        return page(out, p, 20);
      }
      case "friend/isLogin/friend": {
        if (del) {
          User u = users.get(num(p, "friendId", 0));
          if (u == null || !me.friends.remove(u.id)) return fail("你们还不是好友");
          u.friends.remove(me.id);
          return ok(null);
        }
        int id = num(p, "id", 0);
        Req r = null;
        for (Req x : requests) if (x.id == id && x.to == me.id) r = x;
        if (r == null) return fail("请求不存在");
        if (status(r) != 0) return fail(status(r) == 1 ? "已经同意过了" : "请求已过期");
        User u = users.get(r.from);
        me.friends.add(u.id);
        u.friends.add(me.id);
        for (Req x : requests) {
          if (x.status == 0 && (x.from == u.id && x.to == me.id || x.from == me.id && x.to == u.id)) x.status = 1;
        }
        return ok(null);
      }
      case "friend/isLogin/myFriends":
        return page(friends(users.values().stream().filter(u -> me.friends.contains(u.id)).sorted(byName())
            .collect(Collectors.toList()), me), p, 20);
      case "friend/isLogin/profileFriendList": {
        User t = users.get(num(p, "userid", 0));
        if (t == null) return fail("用户不存在");
        boolean common = num(p, "type", 1) == 0;
        return page(friends(users.values().stream()
            .filter(u -> t.friends.contains(u.id) && (!common || me.friends.contains(u.id))).sorted(byName())
            .collect(Collectors.toList()), me), p, 20);
      }
      case "friend/isLogin/secondFriendList": {
        List<Map.Entry<User, List<String>>> all = new ArrayList<>(secondFriends(me).entrySet());
        all.sort((a, b) -> b.getValue().size() - a.getValue().size());
        return page(all.stream().map(e -> mapOf("id", e.getKey().id, "name", e.getKey().name,
            "portrait", e.getKey().portrait, "commonFriend", e.getValue())).collect(Collectors.toList()), p, 20);
      }
      case "friend/isLogin/randomSecondFriendList": {
        List<User> all = new ArrayList<>(secondFriends(me).keySet());
        Collections.shuffle(all, random);
        return page(friends(all, me), p, 20);
      }
      case "friend/isLogin/friendSearchList": {
        String c = str(p, "condition");
        return page(friends(users.values().stream()
            .filter(u -> u != me && !c.isEmpty() && (u.name.contains(c) || u.phone.equals(c)))
            .collect(Collectors.toList()), me), p, 20);
      }
      case "friend/isLogin/bookFriend": {
        JsonArray arr;
        try {
          arr = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonArray.class);
        } catch (RuntimeException e) {
          arr = null;
        }
        if (arr == null) return fail("通讯录格式错误");
        List<String[]> book = new ArrayList<>();
        for (JsonElement e : arr) {
          JsonObject o = e.getAsJsonObject();
          book.add(new String[] {o.has("friend_name") ? o.get("friend_name").getAsString() : "",
              o.has("friend_phone") ? o.get("friend_phone").getAsString() : ""});
        }
        me.book = book;
        return ok(null);
      }
      case "friend/isLogin/bookFriendList": {
        List<Object> out = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (String[] entry : me.book) {
          User u = byPhone(entry[1]);
          if (u == null || u == me || !seen.add(u.id)) continue;
          int st = me.friends.contains(u.id) ? 4 : 1;
          for (Req r : requests) if (st == 1 && r.from == me.id && r.to == u.id && status(r) == 0) st = 0;
          out.add(mapOf("userId", u.id, "name", entry[0], "portrait", u.portrait, "phone", u.phone, "status", st));
        }
        return page(out, p, 0);
      }

      case "userRelation/isLogin/subscribe": {
        User u = users.get(num(p, "subscribeId", 0));
        if (u == null || u == me) return fail("用户不存在");
        if (del) me.subscribes.remove(u.id);
        else me.subscribes.add(u.id);
        return ok(null);
      }
      case "userRelation/isLogin/blacklist": {
        User u = users.get(num(p, "blacklistId", 0));
        if (u == null || u == me) return fail("用户不存在");
        if (del) {
          me.blacklist.remove(u.id);
          return ok(null);
        }
        me.blacklist.add(u.id);
        me.friends.remove(u.id);
        u.friends.remove(me.id);
        requests.removeIf(r -> r.status == 0 && (r.from == me.id && r.to == u.id || r.from == u.id && r.to == me.id));
        return ok(null);
      }
      case "userRelation/isLogin/userBlacklist": {
        List<Object> out = new ArrayList<>();
        for (int id : newestFirst(new ArrayList<>(me.blacklist))) {
          User u = users.get(id);
          out.add(mapOf("userId", u.id, "name", u.name, "portrait", u.portrait));
        }
        return page(out, p, 20);
      }
      case "sts/isLogin/AuthToken": {
        String id = "STS." + randomHex(), secret = randomHex(), token = randomHex() + randomHex();
        stsKeys.put(id, new String[] {secret, token});
        return ok(mapOf("AccessKeyId", id, "AccessKeySecret", secret, "SecurityToken", token));
      }
      default:
        return null;
    }
  }
}
