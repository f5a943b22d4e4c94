/*
 * A stand-in for the school's portal, for the tests and the start; not the real thing. An HTTPS server on 127.0.0.1
 * (a free port) seeded from stubs/portal-data.txt: it answers each page the app calls (https://<SCHOOL>.portal.example:
 * <port>/<page>.php) with the one-line reply the app parses, keeps in memory what the app posts, and plays the school's
 * part (approving topics, answering messages, sending OTPs) when a test calls it.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolPortal {
    // student fields: 0 regno, 1 password, then the fields logon returns, then city and pin
    private static final String[] LOGON = {"name", "fname", "mname", "gender", "sclass", "ssection", "sdob",
            "contact1", "contact2", "addr", "photop", "fphotop", "mphotop"};
    private static final String[][] WEB_PAGES = {{"get_mytimetable", "Time Table"},
            {"get_nextclasstest", "Next Class Test"}, {"get_classtestresult", "Class Test Results"},
            {"get_studentwalloffame", "Wall of Fame"}, {"app_graph_health", "Health Chart"},
            {"get_zoom_class", "Live Class"}, {"app_getstudentfee", "School Fee"},
            {"app_getstudenttfee", "Transport Fee"}, {"app_gettpayhistory", "Transport Fee History"},
            {"app_getpayhistory", "Fee History"}};

    private final Map<String, List<String[]>> rows = new HashMap<>();   // "kind|SCHOOL" -> fields after the school
    private final List<Topic> topics = new ArrayList<>();
    private final List<Answer> answers = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, Map<String, String>> pending = new LinkedHashMap<>(); // "SCHOOL|REGNO|who" -> fields
    private final Map<String, String> otps = new HashMap<>();                      // uid -> OTP
    private final Map<String, Map<String, String>> lastPosts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String lastOtp;
    private HttpsServer server;
    private ExecutorService pool;
    private byte[] png;

    static class Topic { String school, regno, mess, qdate, status = "P"; int qno, apno; }
    static class Answer { String school, regno, answer, adate; int apno, ansno; }
    static class Message { String school, regno, msg, answer, adate; int cno; }

    public static SchoolPortal start() {
        try {
            SchoolPortal p = new SchoolPortal();
            p.load("stubs/portal-data.txt");
            p.listen();
            return p;
        } catch (Exception e) {
            throw new IllegalStateException("portal stand-in did not start", e);
        }
    }

    public String urlName() { return "portal.example:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    // ---- the school's side, for tests ----
    public synchronized void approveTopic(String school, int qno) { decide(school, qno, "A"); }

    public synchronized void rejectTopic(String school, int qno) { decide(school, qno, "R"); }

    public synchronized void answerMessage(String school, String regno, int cno, String answer) {
        for (Message m : messages) {
            if (m.school.equals(school) && m.regno.equalsIgnoreCase(regno) && m.cno == cno) {
                m.answer = answer;
                m.adate = today();
            }
        }
    }

    public synchronized String lastOtp() { return lastOtp; }

    public synchronized Map<String, String> lastPost(String page) { return lastPosts.get(page); }

    private void decide(String school, int qno, String status) {
        for (Topic t : topics) {
            if (t.school.equals(school) && t.qno == qno && t.status.equals("P")) {
                t.status = status;
                t.apno = next(school, "apno");
            }
        }
    }

    // ---- data and server ----
    private void load(String file) throws Exception {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] rest = Arrays.copyOfRange(f, 2, f.length);
            if (f[0].equals("topic")) {
                Topic t = new Topic();
                t.school = f[1]; t.regno = f[2]; t.qdate = f[3]; t.mess = f[4]; t.status = "A";
                t.qno = next(f[1], "qno");
                t.apno = next(f[1], "apno");
                topics.add(t);
            } else if (f[0].equals("answer")) {
                Answer a = new Answer();
                a.school = f[1]; a.apno = Integer.parseInt(f[2]); a.regno = f[3];
                a.adate = f[4]; a.answer = f[5]; a.ansno = next(f[1], "ansno");
                answers.add(a);
            } else {
                List<String[]> l = rows.get(f[0] + "|" + f[1]);
                if (l == null) rows.put(f[0] + "|" + f[1], l = new ArrayList<>());
                l.add(rest);
            }
        }
    }

    private void listen() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/portal.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "portal123".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "portal123".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "portal"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String school = host != null && host.contains(".") ? host.substring(0, host.indexOf('.')).toUpperCase() : "";
            byte[] body;
            String type = "text/html; charset=UTF-8";
            int status = 200;
            if (path.matches(".*\\.(jpg|jpeg|png)")) {
                body = png();
                type = "image/png";
            } else if (path.endsWith(".php")) {
                Map<String, String> f = new LinkedHashMap<>();
                form(ex.getRequestURI().getRawQuery(), f);
                form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), f);
                // the pages stand at the root: none in a folder
                String reply = path.indexOf('/', 1) < 0 ? page(school, path.substring(1, path.length() - 4), f) : null;
                status = reply == null ? 404 : 200;
                body = (reply == null ? "Not Found" : reply + "\n").getBytes(StandardCharsets.UTF_8);
            } else {
                body = ("File " + path + " of " + school + "\n").getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // the one-line reply of a page ("NO" where there is nothing), or null for a page it has not
    private synchronized String page(String school, String page, Map<String, String> f) {
        lastPosts.put(page, f);
        String regno = f.containsKey("regno") ? f.get("regno") : f.get("rno");
        String[] st = student(school, regno);
        for (String[] w : WEB_PAGES) {
            if (w[0].equals(page)) {
                return "<html><body><h3>" + w[1] + "</h3><p>" + (st == null ? "No Data Available"
                        : st[2] + " (" + st[0] + "), Class " + st[6] + " - " + st[7]) + "</p></body></html>";
            }
        }
        List<String> items = new ArrayList<>();
        switch (page) {
            case "get_school":
                for (String[] s : rows("school", school))
                    items.add(obj("sname", s[0], "saddress", s[1], "scity", s[2], "scontact", s[3], "semail", s[4]));
                return reply("result", items);
            case "get_gallery":
                for (String[] a : rows("album", school))
                    items.add(obj("name", a[1], "gdate", a[2], "count", a[4].split(";").length, "picture", a[3],
                            "gno", a[0]));
                return reply("result", items);
            case "get_photo":
                for (String[] a : rows("album", school))
                    if (a[0].equals(f.get("gno"))) for (String p : a[4].split(";")) items.add(obj("name", p));
                return reply("result", items);
            case "get_calander":
                if ("S".equals(f.get("op"))) {
                    for (String[] t : rows("timing", school))
                        items.add(obj("on_start", t[0], "on_end", t[1], "off_start", t[2], "off_end", t[3], "wef", t[4]));
                } else {
                    for (String[] h : rows("A".equals(f.get("op")) ? "impday" : "holiday", school))
                        items.add(obj("dname1", h[0], "dname", h[1], "ddate", h[2]));
                }
                return reply("result", items);
            case "get_bus_location":
                for (String[] b : rows("bus", school))
                    items.add(obj("lati", Double.valueOf(b[1]), "longi", Double.valueOf(b[2]), "vno", b[0],
                            "address", b[4], "ltime", b[3]));
                return reply("result", items);
            case "get_vehicle":
                for (String[] v : rows("vehicle", school))
                    items.add(obj("dname", v[0], "dno", v[1], "cname", v[2], "cno", v[3], "vname", v[4], "vno", v[5]));
                return reply("result", items);
        }
        if (st == null || page.equals("logon") && !st[1].equals(f.get("pass"))) return "NO";
        String key = school + "|" + st[0];
        switch (page) {
            case "logon":
                return reply("result", Collections.singletonList(logon(st)));
            case "app_get_profile":
                return reply("result", Collections.singletonList(logon(st).replaceFirst("}$",
                        ",\"alaram\":\"" + nextBirthday(st[8]) + "\"}")));
            case "cloudtoken":
            case "selfcare_push_remove_me":
            case "app_p_feed_back":
                return "OK";
            case "get_circular":
            case "get_hwork":
                for (String[] c : rows(page.equals("get_circular") ? "circular" : "homework", school))
                    if (num(c[0]) > num(f.get("cno")) && forClass(st, c[2], c[3]))
                        items.add(obj("nsub", c[4], "dtime", c[1], "nfile", c[5], "nmess", c[6], "cnum", num(c[0]),
                                "nclass", c[2], "nsection", c[3]));
                return reply("result", items);
            case "class_mate":
                for (String[] m : rows("student", school))
                    if (m[6].equals(st[6]) && m[7].equals(st[7]) && !m[0].equals(st[0]))
                        items.add(obj("name", m[2], "fname", m[3], "sdob", m[8], "photop", m[12]));
                return reply("result", items);
            case "get_absent": {
                String month = new SimpleDateFormat("MM-yyyy").format(new Date());
                List<String> hol = new ArrayList<>();
                for (String[] a : rows("absent", school))
                    if (a[0].equalsIgnoreCase(st[0])) for (String d : a[1].split(","))
                        items.add(obj("abs", String.format("%02d-%s", num(d), month)));
                for (String[] h : rows("monthholiday", school))
                    for (String d : h[0].split(",")) hol.add(obj("hname", String.format("%02d-%s", num(d), month)));
                return "{\"absent\":[" + String.join(",", items) + "],\"holiday\":[" + String.join(",", hol)
                        + "],\"adate\":" + q(st[8]) + "}";
            }
            case "get_achi":
            case "get_comp":
                for (String[] a : rows(page.equals("get_achi") ? "achievement" : "complaint", school))
                    if (a[0].equalsIgnoreCase(st[0])) items.add(obj("adate", a[1], "achie", a[2]));
                return reply("achiev", items);
            case "get_subject":
                for (String[] s : rows("subject", school)) {
                    if (!s[0].equals(st[6]) || !s[1].equals(st[7])) continue;
                    List<Object> kv = new ArrayList<>(Arrays.<Object>asList("cls", s[0], "sect", s[1], "timetable", s[2]));
                    String[] subs = s[3].split(";");
                    for (int i = 0; i < 10; i++) kv.addAll(Arrays.asList("sub" + (i + 1), i < subs.length ? subs[i] : ""));
                    items.add(obj(kv.toArray()));
                }
                return reply("result", items);
            case "put_discu": {
                Topic t = new Topic();
                t.school = school; t.regno = st[0]; t.mess = f.get("msg"); t.qdate = today();
                t.qno = next(school, "qno");
                topics.add(t);
                return String.valueOf(t.qno);
            }
            case "get_discu": {
                List<String> rej = new ArrayList<>();
                for (Topic t : topics) {
                    if (!t.school.equals(school)) continue;
                    String[] by = student(school, t.regno);
                    if (t.status.equals("A") && t.apno > num(f.get("acno")) && by[6].equals(st[6]) && by[7].equals(st[7]))
                        items.add(obj("regno", t.regno, "sname", by[2], "sclass", by[6], "ssection", by[7], "mess", t.mess,
                                "apno", t.apno, "qno", t.qno, "qdate", t.qdate));
                    if (t.status.equals("R") && t.apno > num(f.get("rcno")) && t.regno.equals(st[0]))
                        rej.add(obj("apno", t.apno, "qno", t.qno));
                }
                if (items.isEmpty() && rej.isEmpty()) return "NO";
                return "{\"approved\":[" + String.join(",", items) + "],\"rejected\":[" + String.join(",", rej) + "]}";
            }
            case "put_answer": {
                Answer a = new Answer();
                a.school = school; a.regno = st[0]; a.answer = f.get("msg"); a.apno = num(f.get("apno"));
                a.adate = today(); a.ansno = next(school, "ansno");
                answers.add(a);
                return String.valueOf(a.ansno);
            }
            case "get_disc_answer":
                for (Answer a : answers) {
                    if (!a.school.equals(school) || a.apno != num(f.get("apno")) || a.ansno <= num(f.get("ano"))) continue;
                    String[] by = student(school, a.regno);
                    items.add(obj("regno", a.regno, "sname", by == null ? "Class Teacher" : by[2],
                            "sclass", by == null ? "@@@" : by[6], "ssection", by == null ? "" : by[7],
                            "answer", a.answer, "ansno", a.ansno, "apno", a.apno, "adate", a.adate));
                }
                return reply("answer", items);
            case "put_message": {
                Message m = new Message();
                m.school = school; m.regno = regno; m.msg = f.get("msg"); m.cno = num(f.get("cno"));
                messages.add(m);
                return String.valueOf(m.cno);
            }
            case "get_answer":
                for (Message m : messages)
                    if (m.school.equals(school) && m.regno.equalsIgnoreCase(st[0]) && m.answer != null
                            && m.cno >= num(f.get("cno")))
                        items.add(obj("regno", m.regno, "cno", m.cno, "sanswer", m.answer, "adate", m.adate));
                return reply("result", items);
            case "app_check_selfcare": {
                String who = f.get("who");
                Map<String, String> p = pending.get(key + "|" + who);
                String[] c = {st[11], st[15], st[16], st[9], st[10],
                        "s".equals(who) ? st[12] : "f".equals(who) ? st[13] : "m".equals(who) ? st[14] : ""};
                String cur = obj("addr", c[0], "city", c[1], "pin", c[2], "contact1", c[3], "contact2", c[4], "photop", c[5]);
                String pen = "";
                if (p != null)
                    pen = obj("addr", get(p, "add"), "city", get(p, "city"), "pin", get(p, "pin"), "contact1", get(p, "con1"),
                            "contact2", get(p, "con2"), "photop", "uc".equals(who) ? "" : "selfcare/" + st[0] + "_" + who + ".jpg");
                return "{\"current\":[" + cur + "],\"pending\":[" + pen + "]}";
            }
            case "selfcare_gen_otp":
                lastOtp = String.format("%06d", random.nextInt(1000000));
                otps.put(f.get("uid"), lastOtp);
                System.out.println("SchoolPortal: OTP " + lastOtp + " sent to " + st[9] + " for " + st[0] + " ("
                        + f.get("forwhat") + ")");
                return "XXXXXX" + st[9].substring(Math.max(0, st[9].length() - 4));
            case "selfcare_st_photo":
                if (f.get("otp") == null || !f.get("otp").equals(otps.get(f.get("uid")))) return "OTP";
                otps.remove(f.get("uid"));
                pending.put(key + "|" + f.get("who"), f);
                return "OK";
        }
        return null;
    }

    // ---- helpers ----
    private List<String[]> rows(String kind, String school) {
        List<String[]> l = rows.get(kind + "|" + school);
        return l == null ? Collections.<String[]>emptyList() : l;
    }

    private String[] student(String school, String regno) {
        for (String[] s : rows("student", school)) if (s[0].equalsIgnoreCase(regno)) return s;
        return null;
    }

    private static boolean forClass(String[] st, String cls, String sect) {
        return cls.equals("All Classes") || cls.equals(st[6]) && (sect.equals(st[7]) || sect.equals("All Sections"));
    }

    private static String logon(String[] st) {
        Object[] kv = new Object[LOGON.length * 2];
        for (int i = 0; i < LOGON.length; i++) { kv[2 * i] = LOGON[i]; kv[2 * i + 1] = st[i + 2]; }
        return obj(kv);
    }

    private static String get(Map<String, String> m, String k) { return m.containsKey(k) ? m.get(k) : ""; }

    // the next birthday, at 8 am, in ms
    private static long nextBirthday(String sdob) {
        Calendar c = Calendar.getInstance();
        String[] d = sdob.split("-");
        c.set(c.get(Calendar.YEAR), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]), 8, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.YEAR, 1);
        return c.getTimeInMillis();
    }

    private int next(String school, String what) {
        Integer n = counters.get(school + "|" + what);
        counters.put(school + "|" + what, n == null ? 1 : n + 1);
        return n == null ? 1 : n + 1;
    }

    private static String today() { return new SimpleDateFormat("dd-MM-yyyy").format(new Date()); }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    private static String reply(String key, List<String> items) {
        return items.isEmpty() ? "NO" : "{\"" + key + "\":[" + String.join(",", items) + "]}";
    }

    private static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(q((String) kv[i])).append(':').append(kv[i + 1] instanceof String ? q((String) kv[i + 1]) : kv[i + 1]);
        }
        return b.append('}').toString();
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static void form(String s, Map<String, String> f) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    // a small plain picture for every image path
    private synchronized byte[] png() throws Exception {
        if (png == null) {
            BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) im.setRGB(x, y, 0x9EC5E8);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            png = o.toByteArray();
        }
        return png;
    }
}
