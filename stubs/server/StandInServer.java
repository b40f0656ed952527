/*
 * Stand-in server (a stand-in, not the real thing) for the app's backends, which cannot be had here:
 * the park API and its web pages (api.agri-cloud.example:80), the image host (img.agri-cloud.example:80),
 * Qiniu's zone query (uc.qbox.me:443, HTTPS) and upload host (upload.agri-cloud.example:80), and the
 * update host (m3.agri-cloud.example:81). All state is in memory. Run it from the repository root:
 *     java -Dfile.encoding=UTF-8 stubs/server/StandInServer.java
 * The app's JVM reaches it with -Djdk.net.hosts.file=stubs/hosts and trusts it with
 * -Djavax.net.ssl.trustStore=stubs/standin-trust.p12 (password changeit, type PKCS12). The stores were made with:
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname CN=uc.qbox.me
 *     -ext san=dns:uc.qbox.me -storetype PKCS12 -keystore stubs/standin-server.p12 -storepass changeit
 *   keytool -exportcert -alias standin -keystore stubs/standin-server.p12 -storepass changeit -file standin.cer
 *   keytool -importcert -noprompt -alias standin -file standin.cer -storetype PKCS12
 *     -keystore stubs/standin-trust.p12 -storepass changeit
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    static final String API = "http://api.agri-cloud.example/park/index.php/", ACT = API + "Cloud_app/app?method=",
            IMG = "http://img.agri-cloud.example/", APK_DIR = "http://m3.agri-cloud.example:81/andriod/",
            PHONE = "1[3-9]\\d{9}", AK = "standin-ak", SK = "standin-sk", BUCKET = "wly";
    static final Map<String, M> users = new LinkedHashMap<>(), parks = new LinkedHashMap<>(),
            scenes = new LinkedHashMap<>(), cameras = new LinkedHashMap<>();
    static final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, List<M>> farmLists = new HashMap<>();
    static final List<M> sceneTypes = new ArrayList<>(), records = new ArrayList<>(), questions = new ArrayList<>(),
            feedback = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Random random = new Random();
    static M version;
    static byte[] apk;
    static int lastId = 100;

    /** An entity: ordered fields; missing text reads as "". */
    static class M extends LinkedHashMap<String, Object> {
        M() {
        }

        M(Map<String, Object> m) {
            super(m);
        }

        M with(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        String s(String k) {
            Object v = get(k);
            return v == null ? "" : v.toString();
        }

        @SuppressWarnings("unchecked")
        List<M> list(String k) {
            return (List<M>) get(k);
        }
    }

    public static void main(String[] args) throws Exception {
        for (String[] t : new String[][]{{"1", "大棚"}, {"2", "果园"}, {"3", "鱼塘"}, {"4", "大田"}})
            sceneTypes.add(new M().with("dic_id", t[0], "dic_info", t[1]));
        publish("1.1", "修复已知问题，提升稳定性", "wly 1.1 stand-in package".getBytes(UTF_8), "");
        HttpsServer uc = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        uc.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        for (HttpServer s : new HttpServer[]{uc, HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0),
                HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0)}) {
            s.createContext("/", StandInServer::handle);
            s.start();
        }
        System.out.println("StandInServer ready on 127.0.0.1 ports 80, 81, 443");
    }

    static SSLContext ssl() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin-server.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            int port = x.getLocalAddress().getPort();
            String path = x.getRequestURI().getPath();
            M q = form(x.getRequestURI().getRawQuery());
            boolean post = x.getRequestMethod().equals("POST");
            byte[] body = x.getRequestBody().readAllBytes();
            if (port == 443) zone(x, path, q);
            else if (port == 81) update(x, path, post ? form(new String(body, UTF_8)) : null);
            else if (host.equals("img.agri-cloud.example")) image(x, path.substring(1));
            else if (host.equals("upload.agri-cloud.example")) upload(x, body);
            else {
                String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
                String out = post ? apiPost(last, q, form(new String(body, UTF_8))) : page(last, q);
                if (out == null) send(x, 404, "text/plain", "not found");
                else send(x, 200, post ? "application/json;charset=utf-8" : "text/html;charset=utf-8", out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e));
        } finally {
            x.close();
        }
    }

    static String apiPost(String last, M q, M f) throws Exception {
        switch (last) {
            case "api": return call(q.s("method"), f);
            case "add_user_staff": return addStaff(f);
            case "addset": return addDevice(f);
            case "edit_park": return editPark(f);
            case "edit_park_info": {
                M u = byUid(f.s("uid"));
                M p = u == null ? null : parks.get(u.s("baid"));
                return p == null ? err("1", "园区不存在") : json(new M().with("errorcode", "0", "data", p));
            }
            case "getfarm": {
                List<M> list = farmLists.get(f.s("baid"));
                return list == null || list.isEmpty() ? err("1", "暂无农事类型") : json(list);
            }
            case "add_scene_type": return json(new M().with("data", sceneTypes));
            case "edit_scene_info": {
                M sc = scenes.get(f.s("bpid"));
                return sc == null ? err("1", "场景不存在") : json(new M().with("errorcode", "0", "data", sc));
            }
            case "add_scene": return saveScene(f);
            default: return null;
        }
    }

    // ---- Constans.API?method=...

    static String call(String method, M f) throws Exception {
        String phone = f.s("phone");
        M u = users.get(phone);
        switch (method) {
            case "checkcode": {
                if (!phone.matches(PHONE)) return err("1", "手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code); // "sent" by SMS: GET /sms?phone= reads the phone's last message
                return okEnc(new M().with("entity", new M()));
            }
            case "phonelogin":
                if (!f.s("code").equals(codes.get(phone))) return err("1", "验证码错误");
                return u == null ? err("2", "该手机号尚未注册") : login(u);
            case "newlogin":
                u = users.get(f.s("uname"));
                if (u == null || u.s("pword").isEmpty() || !u.s("pword").equals(f.s("pword")))
                    return err("1", "账号或密码错误");
                return login(u);
            case "checktokens":
                u = users.get(tokens.get(f.s("token")));
                return u == null ? err("1", "登录已失效，请重新登录") : loginInfo(u);
            case "newregister": {
                String base = f.s("base").trim();
                if (!phone.matches(PHONE)) return err("1", "手机号格式不正确");
                if (u != null) return err("3", "该手机号已注册");
                if (base.isEmpty()) return err("1", "园区名称不能为空");
                String uid = id(), baid = id();
                parks.put(baid, blank(new M(), "ba_areaname", "ba_address", "ba_work", "ba_info", "ba_aptpic",
                        "user_name", "dic_id", "dic_info").with("ba_id", baid, "ba_name", base, "user_phone", phone,
                        "user_id", uid, "park_status", "0"));
                farmLists.put(baid, defaultFarm());
                M sc = blank(new M(), "bp_area", "bp_areaname", "bp_info", "p_lastparse", "bp_xx", "bp_yy", "bp_pic",
                        "auto_code").with("bp_id", id(), "ba_id", baid, "bp_name", "1号场景", "user_id", uid,
                        "bp_work", sceneTypes.get(0).s("dic_id"), "dic_info", sceneTypes.get(0).s("dic_info"),
                        "bp_create", now(), "bp_modify", now(), "bp_del", "0");
                scenes.put(sc.s("bp_id"), sc.with("bp_code", "BP" + sc.s("bp_id")));
                return login(addUser(phone, uid, baid));
            }
            case "changepass":
                if (u == null) return err("2", "该手机号尚未注册");
                if (!f.s("code").equals(codes.get(phone))) return err("1", "验证码错误");
                if (f.s("pass").isEmpty() || !f.s("pass").equals(f.s("repass"))) return err("1", "两次填写的密码不一样");
                u.put("pword", f.s("pass"));
                return ok("修改成功");
            case "feedback":
                if (f.s("content").trim().isEmpty()) return err("1", "反馈内容不能为空");
                feedback.add(new M(f).with("time", now()));
                return ok("感谢您的反馈");
            case "newaddfarm": return addFarmType(f);
            case "farmworks": {
                M sc = scenes.get(f.s("bpid")), w = byUid(f.s("uid"));
                if (sc == null || w == null || !sc.s("ba_id").equals(w.s("baid"))) return err("1", "场景不存在");
                if (f.s("content").trim().isEmpty()) return err("1", "内容不能为空");
                records.add(new M(f).with("id", id(), "baid", sc.s("ba_id")));
                return ok("提交成功");
            }
            case "postdongtai": {
                String msg = f.s("msg").replaceAll("\\\\([\\\\$\"])", "$1");
                if (msg.trim().isEmpty()) return err("1", "内容不能为空");
                questions.add(new M(f).with("msg", msg, "time", now()));
                return ok("发表成功");
            }
            case "seven":
                return okEnc(new M().with("entity", new M().with("errorcode", "0", "uploadToken", uploadToken(),
                        "expireSeconds", "3600")));
            default: return err("1", "未知的请求");
        }
    }

    static M addUser(String phone, String uid, String baid) {
        M u = new M().with("uid", uid, "uname", phone, "pword", "", "baid", baid);
        users.put(phone, u);
        return u;
    }

    static String login(M u) throws Exception {
        u.with("token", UUID.randomUUID().toString().replace("-", ""), "session_id", UUID.randomUUID().toString());
        tokens.put(u.s("token"), u.s("uname"));
        return loginInfo(u);
    }

    static String loginInfo(M u) throws Exception {
        M p = parks.get(u.s("baid"));
        return okEnc(new M().with("entity", new M().with("uid", u.s("uid"), "uname", u.s("uname"), "pword", u.s("pword"),
                "baid", u.s("baid"), "token", u.s("token"), "park_status", p.s("park_status"),
                "session_id", u.s("session_id"), "msg", "登录成功", "baname", p.s("ba_name"))));
    }

    static String addFarmType(M f) {
        List<M> list = farmLists.get(f.s("baid"));
        String park = f.s("parktype"), type = f.s("farmtype"), put = f.s("putname");
        if (list == null) return err("1", "园区不存在");
        if (park.isEmpty() || type.isEmpty()) return err("1", "园区类型或农事类型不能为空");
        boolean added = false;
        M p = find(list, "name", park);
        if (p == null) list.add(p = parkType(park));
        M w = find(p.list("operation"), "farmingname", type);
        if (w == null) {
            p.list("operation").add(w = farmType(type));
            added = true;
        }
        if (!put.isEmpty() && find(w.list("operation"), "putname", put) == null) {
            w.list("operation").add(new M().with("putname", put));
            w.put("farmeworktype", 1);
            added = true;
        }
        return added ? ok("添加成功") : err("1", "该农事类型已存在");
    }

    static List<M> defaultFarm() {
        return new ArrayList<>(Arrays.asList(
                parkType("设施种植", farmType("浇水"), farmType("施肥", "复合肥", "有机肥"), farmType("打药", "多菌灵", "吡虫啉")),
                parkType("水产养殖", farmType("巡塘"), farmType("投喂", "颗粒饲料", "鲜活饵料"))));
    }

    static M parkType(String name, M... types) {
        return new M().with("name", name, "operation", new ArrayList<>(Arrays.asList(types)));
    }

    static M farmType(String name, String... puts) {
        List<M> ops = new ArrayList<>();
        for (String p : puts) ops.add(new M().with("putname", p));
        return new M().with("farmingname", name, "farmingid", id(), "farmeworktype", puts.length == 0 ? 0 : 1,
                "operation", ops);
    }

    // ---- fixed URLs

    static String addStaff(M f) {
        M owner = byUid(f.s("uid")), p = parks.get(f.s("baid"));
        if (owner == null || p == null || !owner.s("uid").equals(p.s("user_id"))) return err("1", "无权分配账号");
        if (!f.s("phone").matches(PHONE)) return err("1", "手机号格式不正确");
        if (users.containsKey(f.s("phone"))) return err("1", "该手机号已有账号");
        addUser(f.s("phone"), id(), p.s("ba_id"));
        return ok("分配成功");
    }

    static String addDevice(M f) throws Exception {
        String dev = f.s("dev_uid"), baid = f.s("park_id"), uid = f.s("uid"), type = f.s("worktype");
        if (!md5((dev + "|" + baid + "|" + uid + "|" + type + "|nxtcheckcode").getBytes(UTF_8)).equals(f.s("checkcode")))
            return err("1", "校验码错误");
        M u = byUid(uid), sc = scenes.get(f.s("bpid"));
        if (u == null || sc == null || !u.s("baid").equals(baid) || !sc.s("ba_id").equals(baid))
            return err("1", "场景不存在");
        if (cameras.containsKey(dev)) return err("1", "该摄像头已被添加");
        cameras.put(dev, new M().with("dev_uid", dev, "dev_nickname", f.s("scene_name"), "bpid", sc.s("bp_id"),
                "worktype", type, "city", f.s("city"), "uid", uid));
        return ok("添加成功");
    }

    static String editPark(M f) {
        M u = byUid(f.s("uid")), p = parks.get(f.s("baid"));
        if (u == null || p == null || !u.s("baid").equals(p.s("ba_id"))) return err("1", "园区不存在");
        if (f.s("ba_name").trim().isEmpty()) return err("1", "园区名称不能为空");
        p.with("ba_name", f.s("ba_name"), "user_name", f.s("user_name"), "ba_info", f.s("ba_info"),
                "ba_aptpic", f.s("ba_aptpic"), "ba_areaname", f.s("address"), "ba_address", f.s("deaddress"),
                "park_status", "1");
        M t = find(sceneTypes, "dic_id", f.s("dic_id"));
        if (t != null) p.with("dic_id", t.s("dic_id"), "dic_info", t.s("dic_info"));
        return ok("保存成功");
    }

    static String saveScene(M f) {
        M sc = scenes.get(f.s("bpid")), u = byUid(f.s("uid")), t = find(sceneTypes, "dic_id", f.s("bptype"));
        if (sc == null || u == null || !u.s("baid").equals(sc.s("ba_id"))) return err("1", "场景不存在");
        if (t == null) return err("1", "场景类型不存在");
        if (f.s("bpname").trim().isEmpty()) return err("1", "场景名称不能为空");
        sc.with("bp_name", f.s("bpname"), "bp_info", f.s("bpinfo"), "bp_pic", f.s("bppic"), "bp_work", t.s("dic_id"),
                "dic_info", t.s("dic_info"), "bp_modify", now());
        return ok("保存成功");
    }

    // ---- web pages (GET)

    static String page(String last, M q) {
        M u = byUid(q.s("uid"));
        String bpid = q.s("bpid");
        StringBuilder b = new StringBuilder();
        switch (last) {
            case "sms": return codes.get(q.s("phone"));
            case "newindex": {
                if (u == null) return guest("物联云");
                M p = parks.get(u.s("baid"));
                b.append("<h1>").append(esc(p.s("ba_name"))).append("</h1><p>").append(esc(p.s("ba_info"))).append("</p><ul>");
                int cams = 0, recs = 0;
                for (M s : scenesOf(p.s("ba_id"))) {
                    b.append("<li>").append(a(API + "Cloud_app/scene?bpid=" + s.s("bp_id") + "&target=_blank", s.s("bp_name")))
                            .append(esc(s.s("dic_info"))).append("</li>");
                    cams += camerasOf(s.s("bp_id")).size();
                }
                for (M r : records) if (r.s("baid").equals(p.s("ba_id"))) recs++;
                b.append("</ul><p>摄像头 ").append(cams).append(" 个，农事记录 ").append(recs).append(" 条</p>");
                return html("物联云", b.append(a(ACT + "refresh", "刷新")));
            }
            case "scene": {
                List<M> list = !bpid.isEmpty() ? (scenes.containsKey(bpid) ? List.of(scenes.get(bpid)) : List.of())
                        : u != null ? scenesOf(u.s("baid")) : null;
                if (list == null) return guest("环境监测");
                for (M s : list) {
                    String id = s.s("bp_id");
                    b.append("<div><h2>").append(esc(s.s("bp_name"))).append("</h2><p>").append(esc(s.s("dic_info")))
                            .append(" ").append(esc(s.s("bp_info"))).append("</p>").append(images(s.s("bp_pic")))
                            .append("<p>").append(a(ACT + "editscene&bpid=" + id, "编辑场景"))
                            .append(a(ACT + "addcamera&bpid=" + id, "添加摄像头")).append(a(ACT + "farmwork&bpid=" + id, "记录农事"))
                            .append(a(ACT + "ewmscene&bpid=" + id, "打印二维码")).append("</p><ul>");
                    for (M c : camerasOf(id))
                        b.append("<li>").append(a(API + "Cloud_app/video?p2pid=" + c.s("dev_uid"), c.s("dev_nickname"))).append("</li>");
                    b.append("</ul></div>");
                }
                return html("环境监测", b.append(a(ACT + "refresh", "刷新")));
            }
            case "fards": {
                if (u == null) return guest("农事记录");
                String fards = API + "Cloud_app/fards?uid=" + u.s("uid");
                b.append("<h1>农事记录</h1><p>").append(a(fards, "全部"));
                for (M s : scenesOf(u.s("baid"))) b.append(a(fards + "&bpid=" + s.s("bp_id"), s.s("bp_name")));
                if (!bpid.isEmpty()) b.append(a(ACT + "farmwork&bpid=" + bpid, "记录农事"));
                b.append("</p><ul>");
                for (M r : reversed(records)) {
                    if (!r.s("baid").equals(u.s("baid")) || !bpid.isEmpty() && !bpid.equals(r.s("bpid"))) continue;
                    M s = scenes.get(r.s("bpid"));
                    b.append("<li><b>").append(esc(r.s("farm"))).append("</b> ").append(esc(s.s("bp_name"))).append(" ")
                            .append(esc(r.s("time"))).append("<br>").append(esc(r.s("content"))).append(" ")
                            .append(esc(r.s("put"))).append(" ").append(esc(r.s("dose"))).append(" ")
                            .append(esc(r.s("place"))).append(images(r.s("img"))).append("</li>");
                }
                return html("农事记录", b.append("</ul>"));
            }
            case "conments": {
                String sort = q.s("sort");
                b.append("<h1>专家问答</h1>").append(a(API + "sort/conments?method=release&sort=" + sort, "我要提问")).append("<ul>");
                for (M m : reversed(questions)) {
                    if (!m.s("sort").equals(sort)) continue;
                    b.append("<li>").append(esc(m.s("msg"))).append("<br><small>").append(esc(m.s("address"))).append(" ")
                            .append(esc(m.s("time"))).append("</small>").append(images(m.s("img"))).append("</li>");
                }
                return html("专家问答", b.append("</ul>").append(a(ACT + "refresh", "刷新")));
            }
            default: return null;
        }
    }

    static String guest(String title) {
        return html(title, "<h1>" + title + "</h1><p>游客模式，登录后查看您的园区。</p>" + a(ACT + "login", "登录"));
    }

    static String html(String title, CharSequence body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    static String a(String href, String text) {
        return "<a href=\"" + href.replace("\"", "%22") + "\">" + esc(text) + "</a> ";
    }

    /** Thumbnails of comma-separated image keys, each linking to the big-image viewer at its page. */
    static String images(String keys) {
        StringBuilder b = new StringBuilder();
        String[] k = keys.split(",");
        for (int i = 0; !keys.isEmpty() && i < k.length; i++)
            b.append("<a href=\"").append((ACT + "showbigimg&img=" + keys + "&page=" + i).replace("\"", "%22"))
                    .append("\"><img src=\"").append((IMG + k[i]).replace("\"", "%22")).append("\" width=\"80\"></a>");
        return b.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Qiniu: zone query, upload, stored files

    static String uploadToken() throws Exception {
        String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"" + BUCKET + "\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(UTF_8));
        return AK + ":" + sign(policy) + ":" + policy;
    }

    static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SK.getBytes(UTF_8), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(UTF_8)));
    }

    /** Why the token does not allow storing key, or null when it does. */
    static String checkToken(String token, String key) {
        try {
            String[] t = token.split(":");
            if (t.length != 3 || !t[0].equals(AK) || !t[1].equals(sign(t[2]))) return "bad token";
            String policy = new String(Base64.getUrlDecoder().decode(t[2]), UTF_8);
            String scope = match(policy, "\"scope\":\"([^\"]*)\"");
            if (!scope.equals(BUCKET) && !scope.equals(BUCKET + ":" + key)) return "scope doesn't match";
            if (Long.parseLong(match(policy, "\"deadline\":(\\d+)")) < System.currentTimeMillis() / 1000)
                return "token out of date";
            return null;
        } catch (Exception e) {
            return "bad token";
        }
    }

    static void zone(HttpExchange x, String path, M q) throws IOException {
        if (!path.equals("/v2/query") || !q.s("ak").equals(AK) || !q.s("bucket").equals(BUCKET)) {
            qiniu(x, 404, new M().with("error", "no such bucket"));
            return;
        }
        // The answer lists only upload hosts under up; Qiniu's own zone query answer also carries
        // io entries for the download hosts.
        M hosts = new M().with("main", List.of("upload.agri-cloud.example"));
        qiniu(x, 200, new M().with("ttl", 86400, "up", new M().with("acc", hosts, "src", hosts, "old_acc", hosts,
                "old_src", hosts)));
    }

    static void upload(HttpExchange x, byte[] body) throws Exception {
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = multipart(body, ct.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1"));
        String key = new String(parts.getOrDefault("key", new byte[0]), UTF_8);
        String bad = checkToken(new String(parts.getOrDefault("token", new byte[0]), UTF_8), key);
        byte[] file = parts.get("file");
        if (bad != null || file == null) {
            qiniu(x, bad != null ? 401 : 400, new M().with("error", bad != null ? bad : "file is missing"));
            return;
        }
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file), etag = new byte[21];
        // Every file gets the single-block form here: 0x16, then the SHA-1 of the whole file.
        // Qiniu's etag does this only for files up to 4 MB. Larger files are hashed in 4 MB
        // blocks, and their etag is 0x96 followed by the SHA-1 of the blocks' concatenated SHA-1s.
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = Base64.getUrlEncoder().encodeToString(etag);
        if (key.isEmpty()) key = hash;
        files.put(key, file);
        qiniu(x, 200, new M().with("key", key, "hash", hash));
    }

    static Map<String, byte[]> multipart(byte[] b, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (int i = indexOf(b, delim, 0), next; i >= 0; i = next) {
            int start = i + delim.length + 2;
            next = indexOf(b, delim, start);
            int head = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            Matcher m = name.matcher(new String(b, start, head - start, UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(b, head + 4, next - 2));
        }
        return parts;
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void qiniu(HttpExchange x, int code, M answer) throws IOException {
        x.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(x, code, "application/json", json(answer));
    }

    static void image(HttpExchange x, String key) throws IOException {
        byte[] f = files.get(key);
        if (f == null) {
            send(x, 404, "text/plain", "not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(f));
        send(x, 200, type == null ? "application/octet-stream" : type, f);
    }

    // ---- update host

    static void update(HttpExchange x, String path, M f) throws Exception {
        if (path.equals("/andriod/wly_newversion.txt")) {
            send(x, 200, "text/plain;charset=utf-8", json(version));
        } else if (path.equals("/andriod/" + version.s("apk_file_url").substring(APK_DIR.length()))) {
            send(x, 200, "application/vnd.android.package-archive", apk);
        } else if (f != null && path.equals("/andriod/publish") && !f.s("new_version").isEmpty()) {
            publish(f.s("new_version"), f.s("update_log"), f.s("apk").getBytes(UTF_8), f.s("new_md5"));
            send(x, 200, "application/json;charset=utf-8", ok("已发布 " + f.s("new_version")));
        } else {
            send(x, 404, "text/plain", "not found");
        }
    }

    static void publish(String v, String log, byte[] file, String announcedMd5) throws Exception {
        apk = file;
        version = new M().with("new_version", v, "apk_file_url", APK_DIR + "wly_" + v + ".apk",
                "new_md5", announcedMd5.isEmpty() ? md5(file) : announcedMd5, "update_log", log);
    }

    // ---- helpers

    static M byUid(String uid) {
        for (M u : users.values()) if (u.s("uid").equals(uid)) return u;
        return null;
    }

    static List<M> scenesOf(String baid) {
        List<M> l = new ArrayList<>();
        for (M s : scenes.values()) if (s.s("ba_id").equals(baid)) l.add(s);
        return l;
    }

    static List<M> camerasOf(String bpid) {
        List<M> l = new ArrayList<>();
        for (M c : cameras.values()) if (c.s("bpid").equals(bpid)) l.add(c);
        return l;
    }

    static M find(List<M> list, String k, String v) {
        for (M m : list) if (m.s(k).equals(v)) return m;
        return null;
    }

    static List<M> reversed(List<M> l) {
        List<M> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static M blank(M m, String... keys) {
        for (String k : keys) m.put(k, "");
        return m;
    }

    static String id() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : "";
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte d : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", d & 0xff));
        return sb.toString();
    }

    static String ok(String msg) {
        return err("0", msg);
    }

    static String err(String code, String msg) {
        return json(new M().with("errorcode", code, "msg", msg));
    }

    /** The answer whose msg is the entity's JSON, encrypted the way AESSafe.desDecrypt reverses. */
    static String okEnc(M entity) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("gallavikwlycloud".getBytes(UTF_8), "AES"),
                new IvParameterSpec("0102030405060708".getBytes(UTF_8)));
        return ok(Base64.getEncoder().encodeToString(c.doFinal(json(entity).getBytes(UTF_8))));
    }

    static M form(String s) {
        M m = new M();
        if (s != null) for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o instanceof Number) return o.toString();
        for (char c : String.valueOf(o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return "\"" + b + "\"";
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }
}
