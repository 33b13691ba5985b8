// Replacement of the app's servers for runs and tests: the in-memory store, read from data.json.
package server;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public final class Store {
    /** Tables of rows; every value is a string. */
    public final Map<String, List<Map<String, Object>>> t = new HashMap<String, List<Map<String, Object>>>();
    /** Scalars of the data file: version, packagename, aesKey, aesIv. */
    public final Map<String, String> cfg = new HashMap<String, String>();
    /** Pages by path. */
    public final Map<String, String> pages = new HashMap<String, String>();
    /** Last SMS text each phone received, and the code last issued to it. */
    public final Map<String, String> sms = new HashMap<String, String>(), codes = new HashMap<String, String>();
    /** Uploaded pictures by storage path: the frames as sent. */
    public final Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();
    private final Random random = new Random();
    private int seq = 100;

    @SuppressWarnings("unchecked")
    static Store load(String file) throws Exception {
        Store s = new Store();
        Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        Map<String, Object> m = new Gson().fromJson(r, Map.class);
        r.close();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                List<Map<String, Object>> rows = s.rows(e.getKey());
                for (Object o : (List<Object>) v) rows.add(new LinkedHashMap<String, Object>((Map<String, Object>) o));
            } else if (v instanceof Map) {
                for (Map.Entry<String, Object> p : ((Map<String, Object>) v).entrySet()) s.pages.put(p.getKey(), (String) p.getValue());
            } else {
                s.cfg.put(e.getKey(), String.valueOf(v));
            }
        }
        return s;
    }

    public List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> l = t.get(table);
        if (l == null) t.put(table, l = new ArrayList<Map<String, Object>>());
        return l;
    }

    /** Rows whose fields equal the given key/value pairs (case-insensitive, so an ID's x matches X). */
    public List<Map<String, Object>> find(String table, String... kv) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : rows(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= s(r, kv[i]).equalsIgnoreCase(kv[i + 1] == null ? "" : kv[i + 1]);
            if (ok) out.add(r);
        }
        return out;
    }

    public Map<String, Object> one(String table, String... kv) {
        List<Map<String, Object>> l = find(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    public Map<String, Object> add(String table, String... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        rows(table).add(r);
        return r;
    }

    /** The SMS code last issued to a phone, as the phone received it. */
    public String lastSms(String phone) {
        return sms.get(phone);
    }

    String issueCode(String phone) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, c);
        sms.put(phone, c);
        return c;
    }

    String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String s(Map<String, Object> r, String k) {
        Object v = r == null ? null : r.get(k);
        return v == null ? "" : v.toString();
    }

    /** Copies of the rows holding only the named fields. */
    static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String keys) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            for (String k : keys.split(",")) if (r.containsKey(k)) c.put(k, r.get(k));
            out.add(c);
        }
        return out;
    }

    /** A plain picture in the row's colour (the data holds colours, not image files). */
    static byte[] png(String color, int w, int h) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(w / 8, h * 2 / 5, w * 3 / 4, h / 5);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }
}
