// Replacement of the app's servers for runs and tests: entry point and HTTP transport. Every port
// listens on 127.0.0.1 and serves every path: 6012 first-level cloud, 6788 second-level service,
// 9090 SOAP (webandroid.asmx), 8090 pages.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TestServer {
    public static final int[] PORTS = {6012, 6788, 9090, 8090};
    static final Gson G = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final List<HttpServer> servers = new ArrayList<HttpServer>();
    private static Store store;

    /** Starts all ports once; later calls do nothing. The store is read on the first start. */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        if (store == null) reset();
        for (int p : PORTS) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
            s.createContext("/", TestServer::handle);
            s.start();
            servers.add(s);
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    /** Reads the data file again (system property server.data, else stubs/server/server/data.json). */
    public static synchronized void reset() throws Exception {
        store = Store.load(System.getProperty("server.data", "stubs/server/server/data.json"));
    }

    public static Store store() {
        return store;
    }

    /** The last SMS a phone received (the code the code request issued). */
    public static String lastSms(String phone) {
        synchronized (store) {
            return store.lastSms(phone);
        }
    }

    private static void handle(HttpExchange x) throws java.io.IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", out;
        try {
            // absolute targets (through a proxy) map by path; "//" in paths collapses to "/"
            String path = x.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "")
                    .replaceAll("[?#].*", "").replaceAll("/+", "/");
            String body = new String(read(x.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (store) {
                if (path.endsWith("/webandroid.asmx")) {
                    type = "text/xml; charset=utf-8";
                    try {
                        out = soap(x.getRequestHeaders().getFirst("SOAPAction"), body);
                    } catch (Exception e) {
                        // as ASMX does: HTTP 500 and a soap:Fault with the exception's message
                        status = 500;
                        out = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
                    }
                } else if (path.startsWith("/api/")) {
                    Object r = Cloud.api(store, path, form(body));
                    out = r == null ? null : G.toJson(r);
                } else {
                    type = "text/html; charset=utf-8";
                    out = store.pages.get(URLDecoder.decode(path, "UTF-8"));
                }
            }
            if (out == null) {
                status = 404;
                out = "Not Found";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e);
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length);
        OutputStream os = x.getResponseBody();
        os.write(b);
        os.close();
    }

    static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** Pairs split on '&', each on its first '='; values url-decoded where they decode. */
    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<String, String>();
        for (String p : body.split("&")) {
            int i = p.indexOf('=');
            if (i < 0) continue;
            String v = p.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // raw value with a stray '%': keep as sent
            }
            m.put(p.substring(0, i), v);
        }
        return m;
    }

    /** SOAP 1.1: <method xmlns="http://tempuri.org/"><Xml>escaped Request</Xml></method>. */
    private static String soap(String action, String body) throws Exception {
        Matcher m = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(\\w+)").matcher(body);
        String method = m.find() ? m.group(1) : String.valueOf(action).replaceAll(".*/|\"", "");
        Matcher v = Pattern.compile("<Xml>(.*?)</Xml>", Pattern.DOTALL).matcher(body);
        String result = Service.soap(store, v.find() ? unesc(v.group(1)) : "");
        return result == null ? null : "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result) + "</" + method
                + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    /** Escapes element text. */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
