/*
 * Serves the app's HTTP endpoints from one local JDK HttpServer on a free port. start() must come
 * before pointAppHere(), which rewrites the app's static URLs and AES key, and stop() frees the
 * port and the threads. Each request goes through Handler, which routes by path and always closes
 * the exchange. SOAP calls are parsed by element depth, decrypted, checked against the fixed
 * tables and answered encrypted.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.talmelia.hospay.AESUtil;
import com.talmelia.hospay.Sys;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in server for the app's servers, which can't be had (a plain JDK HTTP server on 127.0.0.1,
 * free port). It serves:
 * - the hospital-pay SOAP service (CheckSDKVersion, ValidateHospInfo, HospAppCheck, AvoidLogin) at
 *   SOAP_PATH: parameters are AES-decrypted with the test key, checked against the small tables
 *   below, and answered as AES-encrypted Result JSON {code, msg, list}; code "0" passes, unknown
 *   values get an error code; a bad request gets a SOAP Fault;
 * - the hospital-pay pages WebActivity posts to (Login.jsp, Register.jsp, ResetPwd2.jsp), whose
 *   buttons call the page bridge "android" (JavaScriptObj) with AES-encrypted codes;
 * - GET /app/version: VersionCode JSON {"serVersion":...,"updateType":...};
 * - /files/: an APK, a PDF document and a PNG image, generated small;
 * - /h5/index.html and /h5/privacy.html, the main and privacy pages.
 * pointAppHere() points the app's settings (ServiceUrls, Sys, AESUtil's test key) here.
 */
public class StandInServer {
    private static final String SOAP_PATH = "/MedicalApp_002/services/medicalService";
    private static final String TEST_KEY = "8f1c2a4b6d0e3f5a7c9b1d2e4f6a8c0b";
    private static final String TEST_IV = "1a2b3c4d5e6f70819203a4b5c6d7e8f9";

    /** channelNO -> trustCode */
    private static final Map<String, String> CHANNELS = Collections.singletonMap("C001", "TRUST-C001");
    /** hospId -> channelNO allowed to pay there */
    private static final Map<String, String> HOSPITALS = Collections.singletonMap("H001", "C001");
    /** members: membIdSocial, membId (card), name, hospId, medAllMoney of the open bill */
    private static final List<String[]> MEMBERS = Arrays.asList(
            new String[]{"320500199001011234", "M0001", "张三", "H001", "128.50"},
            new String[]{"320500198502025678", "M0002", "李四", "H001", "36.00"});
    private static final String SDK_VERSION = "002_002";

    /** What GET /app/version answers; tests may change them. */
    public volatile String serVersion = "2.0.0";
    public volatile String updateType = "1";

    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.files.put("yqhealth.apk", apk());
        s.files.put("guide.pdf", pdf());
        s.files.put("cover.png", png(32, 32, 0x3366cc));
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s.new Handler());
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Points the app's settings at this server; call it after the Application's onCreate. */
    public void pointAppHere() {
        String base = baseUrl();
        ServiceUrls.scheme = "http://";
        ServiceUrls.serverIp = "127.0.0.1";
        ServiceUrls.serverPort = String.valueOf(server.getAddress().getPort());
        ServiceUrls.pageServer = base;
        ServiceUrls.privacyPath = "/h5/privacy.html";
        ServiceUrls.mainPath = "/h5/index.html";
        ServiceUrls.downloadUrl = base + "/files";
        ServiceUrls.versionUrl = base + "/app/version";
        Sys.ENDPOINT = base + SOAP_PATH;
        Sys.headUrl = base + "/MedicalAppMerger_";
        AESUtil.keyStrs = TEST_KEY;
        AESUtil.ivStrs = TEST_IV;
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                if (path.equals(SOAP_PATH) && "POST".equals(ex.getRequestMethod())) {
                    soap(ex);
                } else if (path.equals("/app/version")) {
                    send(ex, 200, "application/json;charset=utf-8",
                            "{\"serVersion\":\"" + serVersion + "\",\"updateType\":\"" + updateType + "\"}");
                } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                    String name = path.substring(7);
                    String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                            : name.endsWith(".pdf") ? "application/pdf" : "image/png";
                    send(ex, 200, type, files.get(name));
                } else if (path.equals("/h5/index.html")) {
                    send(ex, 200, "text/html;charset=utf-8", html("首页", "<p>健康服务首页</p>"));
                } else if (path.equals("/h5/privacy.html")) {
                    send(ex, 200, "text/html;charset=utf-8", html("隐私政策", "<p>本应用仅在提供服务所需的范围内收集和使用您的信息。</p>"));
                } else if (path.startsWith("/MedicalAppMerger_" + SDK_VERSION + "/pages/")) {
                    page(ex, path.substring(path.lastIndexOf('/') + 1));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            } finally {
                ex.close();
            }
        }
    }

    // ---- hospital-pay SOAP service ----

    private void soap(HttpExchange ex) throws IOException {
        String method = null, namespace = null;
        boolean hasUser = false;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            KXmlParser p = new KXmlParser();
            p.setInput(ex.getRequestBody(), "UTF-8");
            // bodyDepth marks the Body element's depth. Its direct child names the method and its
            // grandchildren are parameters, so in <Body><CheckSDKVersion><channelNO> the depths n,
            // n+1 and n+2 give method CheckSDKVersion and one parameter, channelNO.
            int bodyDepth = -1;
            for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                // Prefixes are cut from element names, so soap:Body and Body match alike.
                String name = p.getName().substring(p.getName().indexOf(':') + 1);
                if (name.equals("Username")) {
                    hasUser = true;
                } else if (name.equals("Body")) {
                    bodyDepth = p.getDepth();
                } else if (bodyDepth > 0 && p.getDepth() == bodyDepth + 1) {
                    method = name;
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        if (p.getAttributeName(i).startsWith("xmlns")) namespace = p.getAttributeValue(i);
                    }
                } else if (bodyDepth > 0 && p.getDepth() == bodyDepth + 2) {
                    params.put(name, p.nextText());
                }
            }
        } catch (Exception e) {
            fault(ex, "soap:Client", "请求格式错误: " + e.getMessage());
            return;
        }
        // The header check only looks for a Username element anywhere in the request; its value is
        // not read.
        if (!hasUser) {
            fault(ex, "soap:Client", "缺少 Security UsernameToken");
            return;
        }
        Object[] result;
        try {
            if ("CheckSDKVersion".equals(method)) {
                result = checkSdk(dec(params, "channelNO"), dec(params, "versionNO"), dec(params, "trustCode"));
            } else if ("ValidateHospInfo".equals(method)) {
                result = validateHosp(dec(params, "channelNO"), dec(params, "hospId"));
            } else if ("HospAppCheck".equals(method)) {
                result = hospAppCheck(dec(params, "jsonstr"));
            } else if ("AvoidLogin".equals(method)) {
                result = avoidLogin(dec(params, "membId"), dec(params, "channelNO"), dec(params, "termUnique"));
            } else {
                fault(ex, "soap:Client", "未知方法: " + method);
                return;
            }
        } catch (IllegalArgumentException e) {
            fault(ex, "soap:Client", e.getMessage());
            return;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", result[0]);
        json.put("msg", result[1]);
        if (result.length > 2) json.put("list", result[2]);
        // The answer JSON is encrypted as a whole and sent as the text of <return> inside
        // <methodResponse>, in the request's namespace.
        String answer = enc(new Gson().toJson(json));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, "UTF-8");
        xw.startDocument("UTF-8", null);
        xw.setPrefix("soap", ENV);
        xw.startTag(ENV, "Envelope").startTag(ENV, "Body");
        if (namespace != null) xw.setPrefix("ns2", namespace);
        xw.startTag(namespace, method + "Response").startTag("", "return").text(answer).endTag("", "return");
        xw.endTag(namespace, method + "Response").endTag(ENV, "Body").endTag(ENV, "Envelope");
        xw.endDocument();
        send(ex, 200, "text/xml;charset=utf-8", bos.toByteArray());
    }

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private Object[] checkSdk(String channelNO, String versionNO, String trustCode) {
        if (!CHANNELS.containsKey(channelNO)) return new Object[]{"101", "渠道号不存在"};
        if (!CHANNELS.get(channelNO).equals(trustCode)) return new Object[]{"102", "渠道信任码错误"};
        if (!SDK_VERSION.equals(versionNO)) return new Object[]{"103", "SDK版本不支持"};
        return new Object[]{"0", "校验成功"};
    }

    private Object[] validateHosp(String channelNO, String hospId) {
        if (!CHANNELS.containsKey(channelNO)) return new Object[]{"101", "渠道号不存在"};
        if (!channelNO.equals(HOSPITALS.get(hospId))) return new Object[]{"104", "医院不存在或未开通"};
        return new Object[]{"0", "校验成功"};
    }

    private Object[] hospAppCheck(String jsonstr) {
        JsonObject o;
        try {
            o = JsonParser.parseString(jsonstr).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("jsonstr 不是 JSON");
        }
        String channelNO = str(o, "channelNO"), hospId = str(o, "hospId"), social = str(o, "membIdSocial");
        Object[] hosp = validateHosp(channelNO, hospId);
        if (!"0".equals(hosp[0])) return hosp;
        for (String[] m : MEMBERS) {
            if (m[0].equals(social) && m[3].equals(hospId)) {
                Map<String, String> pojo = new LinkedHashMap<>();
                pojo.put("membId", m[1]);
                pojo.put("membName", m[2]);
                pojo.put("hospId", m[3]);
                pojo.put("medAllMoney", m[4]);
                return new Object[]{"0", "校验成功", Collections.singletonList(pojo)};
            }
        }
        return new Object[]{"105", "参保人不存在"};
    }

    private Object[] avoidLogin(String membId, String channelNO, String termUnique) {
        if (!CHANNELS.containsKey(channelNO)) return new Object[]{"101", "渠道号不存在"};
        if (termUnique == null || termUnique.isEmpty()) return new Object[]{"106", "终端标识为空"};
        for (String[] m : MEMBERS) {
            if (m[1].equals(membId)) {
                Map<String, String> pojo = new LinkedHashMap<>();
                pojo.put("membId", m[1]);
                pojo.put("membName", m[2]);
                return new Object[]{"0", "免登录成功", Collections.singletonList(pojo)};
            }
        }
        return new Object[]{"105", "参保人不存在"};
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * A missing parameter gives null and so fails the table checks with an error code. One that is
     * present but will not decrypt aborts the call with a SOAP Fault through the
     * IllegalArgumentException.
     */
    private static String dec(Map<String, String> params, String name) {
        String v = params.get(name), text = v == null ? null : AESUtil.decode(v, TEST_IV, TEST_KEY);
        if (v != null && text == null) throw new IllegalArgumentException("参数无法解密: " + name);
        return text;
    }

    private static void fault(HttpExchange ex, String code, String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, "UTF-8");
        xw.startDocument("UTF-8", null);
        xw.setPrefix("soap", ENV);
        xw.startTag(ENV, "Envelope").startTag(ENV, "Body").startTag(ENV, "Fault");
        xw.startTag("", "faultcode").text(code).endTag("", "faultcode");
        xw.startTag("", "faultstring").text(text).endTag("", "faultstring");
        xw.endTag(ENV, "Fault").endTag(ENV, "Body").endTag(ENV, "Envelope");
        xw.endDocument();
        // Faults go out with HTTP status 500, as SOAP 1.1 faults over HTTP do.
        send(ex, 500, "text/xml;charset=utf-8", bos.toByteArray());
    }

    /** AES with the test key (the app's AESUtil), as hex. */
    private static String enc(String s) {
        return AESUtil.encode(s, TEST_IV, TEST_KEY);
    }

    // ---- hospital-pay pages ----

    /** The page WebActivity posts to; its buttons answer through the "android" bridge. */
    private void page(HttpExchange ex, String name) throws IOException {
        Map<String, String> form = new HashMap<>();
        byte[] body = read(ex.getRequestBody());
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        // ok is the encrypted success code as a quoted JavaScript string, the first argument of
        // each bridge call.
        String ok = "'" + enc("0") + "'";
        String html;
        if (name.equals("Login.jsp") && "N".equals(form.get("OpenCenter"))) {
            String membId = plain(form.get("membId")), money = plain(form.get("medAllMoney"));
            html = html("医保支付", "<p>就诊卡号：" + esc(membId) + "</p><p>金额：" + esc(money) + "</p>"
                    + button("确认支付", "sippspf_sendPayResult(" + ok + ",'" + enc("支付成功") + "')")
                    + button("取消支付", "sippspf_sendCancelPayResult(" + ok + ",'" + enc("已取消") + "')"));
        } else if (name.equals("Login.jsp")) {
            html = html("个人中心", button("返回", "sippspf_jumpCenterBack()"));
        } else if (name.equals("Register.jsp")) {
            String social = form.containsKey("certId") ? "'" + form.get("certId") + "'" : "''";
            html = html("签约", button("签约", "sippspf_SendRegisterResult(" + social + "," + ok + ",'"
                    + enc("签约成功") + "')"));
        } else if (name.equals("ResetPwd2.jsp")) {
            html = html("重置密码", button("重置", "sippspf_SendResetPwdResult(" + ok + ",'"
                    + enc("重置成功") + "')"));
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, "text/html;charset=utf-8", html);
    }

    private static String plain(String hex) {
        String s = hex == null ? null : AESUtil.decode(hex, TEST_IV, TEST_KEY);
        return s == null ? "" : s;
    }

    private static String button(String text, String call) {
        return "<p><button onclick=\"android." + call + "\">" + text + "</button></p>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- plumbing and files ----

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The byte length is declared up front. The JDK server takes a length of 0 as chunked, so
        // an empty body would be sent that way.
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** A small zip in APK form (unsigned): a manifest placeholder and 96 KB of filler. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bos);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("<manifest package=\"com.sz.yuanqu.health\"/>".getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        byte[] filler = new byte[96 * 1024];
        // The fixed seed 7 makes the filler, and so the APK bytes, the same on every run.
        new Random(7).nextBytes(filler);
        zip.write(filler);
        zip.close();
        return bos.toByteArray();
    }

    private static byte[] pdf() {
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** A solid-colour PNG. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
