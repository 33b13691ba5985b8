// Replacement of the app's servers for runs and tests: each account's second-level service, reached
// as api/Interfaces/Interface (XML <Request> in jsondata, BaseDto reply) and as the SOAP method
// DynamicInvoke of webandroid.asmx (same <Request>, the reply XML or JSON text its callers read).
package server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static server.Cloud.row;
import static server.Store.pick;
import static server.Store.s;

final class Service {
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*['\"]([^'\"]*)['\"]");
    private static final Pattern LEAF = Pattern.compile("<([\\w.-]+)\\s*>([^<]*)</\\1>|<([\\w.-]+)\\s*/>");

    private final Store st;
    private final String code, group;
    private final boolean soap;
    private final Map<String, String> no = new HashMap<String, String>();
    private int rc = 200;
    private String msg = "成功";

    /** Reads <Request><data code='' group=''><no><k>v</k>...</no></data></Request>: the fields are the leaves of <no>. */
    private Service(Store st, String xml, boolean soap) {
        this.st = st;
        this.soap = soap;
        Map<String, String> a = new HashMap<String, String>();
        Matcher d = Pattern.compile("<data\\b([^>]*)>").matcher(xml);
        if (d.find()) for (Matcher m = ATTR.matcher(d.group(1)); m.find(); ) a.put(m.group(1), TestServer.unesc(m.group(2)));
        code = String.valueOf(a.get("code"));
        group = String.valueOf(a.get("group"));
        Matcher f = Pattern.compile("<no>(.*)</no>", Pattern.DOTALL).matcher(xml);
        for (Matcher m = LEAF.matcher(f.find() ? f.group(1) : ""); m.find(); )
            if (m.group(1) != null) no.put(m.group(1), TestServer.unesc(m.group(2)));
            else no.put(m.group(3), "");
    }

    private String n(String k) {
        String v = no.get(k);
        return v == null ? "" : v;
    }

    static Object invoke(Store st, String xml) throws Exception {
        Service sv = new Service(st, xml, false);
        Object data = sv.run();
        return data == Boolean.FALSE ? null : Cloud.dto(sv.rc, sv.msg, data, null);
    }

    /** The text inside <DynamicInvokeResult>. */
    static String soap(Store st, String xml) throws Exception {
        Service sv = new Service(st, xml, true);
        Map<String, Object> a = st.one("accounts", "InsuranceAccount", sv.group);
        // 账户服务已到期: 服务端异常, 以 soap:Fault 应答
        if (a != null && Cloud.ended(a)) throw new IllegalStateException("服务已到期,请续费!");
        Object data = sv.run();
        if (data == Boolean.FALSE) return null;
        boolean ok = sv.rc == 200;
        // 原图 (filepath 以 \src 结尾): <result> 形式, filedata 为业务号, 图片再由 downloadimage 取
        if (sv.code.equals("downimage") && sv.n("filepath").endsWith("\\src")) return result(ok, sv.msg, data);
        switch (sv.code) {
            case "select_salary":
            case "select_application_type": {
                // <Response><head><head>0</head>..</head><data>bean</data>...</Response>; 1 = nothing found
                List<?> l = ok && data instanceof List ? (List<?>) data : new ArrayList<Object>();
                StringBuilder b = new StringBuilder("<Response><head><head>" + (l.isEmpty() ? 1 : 0) + "</head><msg>"
                        + TestServer.esc(sv.msg) + "</msg></head>");
                for (Object o : l) {
                    b.append("<data>");
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                        b.append('<').append(e.getKey()).append('>').append(TestServer.esc(String.valueOf(e.getValue()))).append("</").append(e.getKey()).append('>');
                    b.append("</data>");
                }
                return b.append("</Response>").toString();
            }
            case "select_message":
            case "update_sms_message": {
                // DataExchangeModel JSON; the message list travels AES/CBC encrypted
                String res = sv.code.equals("update_sms_message") ? sv.msg : aes(st, TestServer.G.toJson(data));
                return TestServer.G.toJson(row("exchange_state", String.valueOf(ok), "execution_result", res, "authorization_result", "true"));
            }
            case "file-upload":
            case "errorlog_upload":
                return result(ok, sv.msg, data);
            case "downloadimage":
                // 结果文本即图片的 Base64
                return (String) data;
            default:
                // <Response><head><code/><msg/></head><data><filedata>JSON array</filedata></data></Response>
                return "<Response><head><code>" + (ok ? 0 : sv.rc) + "</code><msg>" + TestServer.esc(sv.msg) + "</msg></head><data><filedata>"
                        + TestServer.esc(TestServer.G.toJson(ok && data != null ? data : new ArrayList<Object>())) + "</filedata></data></Response>";
        }
    }

    /** <Response><result><issuccessful/><errorinformation/></result><data><no><filedata/></no></data></Response>. */
    private static String result(boolean ok, String msg, Object data) {
        return "<Response><result><issuccessful>" + (ok ? "True" : "False") + "</issuccessful><errorinformation>" + (ok ? "" : TestServer.esc(msg))
                + "</errorinformation></result><data><no><filedata>" + (data instanceof String ? TestServer.esc((String) data) : "")
                + "</filedata></no></data></Response>";
    }

    private Object fail(int code, String m) {
        rc = code;
        msg = m;
        return null;
    }

    /** The person (ID number) of this account whose second-level user id is pid. */
    private String idOfPid() {
        return s(st.one("persons", "userid", n("pid"), "account", group), "IdCard");
    }

    /** The user id an application belongs to: field k is the user's Id (D family) or ID number (SOAP). */
    private String uid(String k) {
        Map<String, Object> u = st.one("users", "IdCard", n(k));
        return u != null ? s(u, "Id") : n(k);
    }

    /** A new application of this account, not yet reviewed. */
    private void apply(String uid, String typeid, String typename, String remarks, String thumbnailpath, String filepath, String state) {
        st.add("applies", "account", group, "id", st.next(), "uid", uid, "typeid", typeid, "typename", typename, "remarks", remarks,
                "thumbnailpath", thumbnailpath, "filepath", filepath, "state", state, "indate", Store.now(), "reviewdate", "", "nopauseremarks", "");
    }

    private Object run() throws Exception {
        Map<String, Object> p;
        List<Map<String, Object>> l;
        switch (code) {
            case "select_user_verify":
                p = st.one("persons", "IdCard", n("ICCARD"), "account", group);
                return p == null ? fail(400, "没有查询到人员信息") : pick(one(p), "idcardverify,policeverify,userid");
            case "verify_cycle":
                p = st.one("persons", "IdCard", n("ICCARD"), "account", group);
                return p == null ? fail(400, "没有查询到人员信息") : pick(one(p), "return_value,return_msg");
            case "select_failnum":
                p = st.one("persons", "IdCard", n("idcard"), "account", group);
                return p == null ? fail(400, "没有查询到人员信息") : pick(one(p), "remotelock");
            case "select_salary":
                return pick(st.find("salary", "IdCard", no.containsKey("pid") ? idOfPid() : n("idcard"), "account", group), "ffmonth,wages,btwages");
            case "select_account":
                return pick(st.find("acct", "IdCard", n("idcard"), "account", group), "sjxs,grzh");
            case "select_check_recrod":
                return pick(st.find("checks", "IdCard", n("idcard"), "account", group), "id,threshold,way,type,remarks,indate,checkvoid");
            case "select_msg":
                return pick(st.find("notices", "IdCard", n("idcard"), "account", group), "send_indate,msgtype,send_content");
            case "select_application_type":
                return pick(st.find("apptypes", "account", group), "id,typename,remarks");
            case "select_application_record":
                l = st.find("applies", "uid", uid("uid"), "account", group);
                if (l.isEmpty() && !soap) return fail(201, "没有申请记录");
                return pick(l, "id,uid,typeid,typename,remarks,thumbnailpath,filepath,state,indate,reviewdate,nopauseremarks");
            case "file-upload": {
                String path = "upload\\" + group + "\\" + st.next();
                st.files.put(path, frames(n("filedata")));
                st.files.put(path + "\\src", frames(n("filesrcdata")));
                // SOAP 上传即申请 (fileuser 的 modular 类型, 待审核); D 家族之后另送 insert_apply
                if (soap) apply(uid("fileuser"), s(st.one("apptypes", "account", group, "typename", n("modular")), "id"), n("modular"), "", "", path, "0");
                return path;
            }
            case "downimage":
                return downimage();
            case "downloadimage": {
                // 业务号 "路径|序号" (见 downimage) 的原图; 没有时为空
                Matcher m = Pattern.compile("(.*)\\|(\\d+)").matcher(n("ywh"));
                List<byte[]> f = m.matches() ? st.files.get(m.group(1)) : null;
                int i = f == null ? -1 : Integer.parseInt(m.group(2));
                return i >= 0 && i < f.size() ? Base64.getEncoder().encodeToString(f.get(i)) : "";
            }
            case "insert_apply": {
                apply(n("uid"), n("typeid"), s(st.one("apptypes", "account", group, "id", n("typeid")), "typename"), n("remarks"),
                        n("thumbnailpath"), n("filepath"), n("state"));
                msg = "上传申请成功";
                return null;
            }
            case "select_payment_record":
                return pick(st.find("payments", "account", n("account"), "IdCard", n("iccard")), "jfyear,fee,indate");
            case "select_paymentdate":
                return pick(st.find("accounts", "InsuranceAccount", n("account"), "ServerArea", n("areacode")), "currentdate");
            case "insert_payment": {
                String id = idOfPid();
                if (id.isEmpty()) return fail(400, "没有查询到人员信息");
                if (st.one("payments", "account", group, "IdCard", id, "jfyear", n("jfyear")) != null) return fail(201, "当前年份已经缴纳");
                st.add("payments", "account", group, "IdCard", id, "pid", n("pid"), "fee", n("fee"), "jfyear", n("jfyear"), "indate", Store.now());
                msg = "缴费成功";
                return null;
            }
            case "select_card_apply_collect":
                l = st.find("cardapps", "idcard", n("IDCARD"), "name", n("NAME"), "areacode", n("AREACODE"));
                return l.isEmpty() ? null : l;
            case "errorlog_upload":
                st.add("logs", "account", group, "filename", n("filename"), "modular", n("modular"), "fileuser", n("fileuser"),
                        "filedata", n("filedata"), "indate", Store.now());
                msg = "上报日志成功";
                return null;
            case "select_message":
                return pick(st.find("messages", "receiveuser", n("receiveuser"), "account", group, "state", n("state")),
                        "id,typename,receiveuser,receivephone,senduser,sendphone,indate,msgcontent,state");
            case "update_sms_message": {
                int k = 0;
                for (Map<String, Object> m : st.find("messages", "receiveuser", n("receiveuser"), "account", group, "state", "0")) {
                    m.put("state", "1");
                    k++;
                }
                msg = String.valueOf(k);
                return null;
            }
            default:
                return Boolean.FALSE;
        }
    }

    private static List<Map<String, Object>> one(Map<String, Object> r) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        l.add(r);
        return l;
    }

    /** Thumbnails (filedata "") or the picture at index filedata, of a path file-upload stored. */
    private Object downimage() throws Exception {
        List<byte[]> f = st.files.get(n("filepath"));
        if (f == null) return fail(400, "没有找到图片");
        List<byte[]> sel = new ArrayList<byte[]>();
        if (n("filedata").isEmpty()) sel.addAll(f);
        else {
            int i = Integer.parseInt(n("filedata"));
            if (i < 0 || i >= f.size()) return fail(400, "没有找到图片");
            sel.add(f.get(i));
            if (soap && n("filepath").endsWith("\\src")) return n("filepath") + "|" + i;
        }
        Base64.Encoder e = Base64.getEncoder();
        if (soap) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (byte[] b : sel) l.add(row("filehandle", e.encodeToString(b)));
            return l;
        }
        if (sel.size() == 1 && !n("filedata").isEmpty()) return e.encodeToString(sel.get(0));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] b : sel) {
            o.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length).array());
            o.write(b);
        }
        return e.encodeToString(o.toByteArray());
    }

    /** Base64 of pictures, each led by its length (4 bytes, little-endian). */
    private static List<byte[]> frames(String b64) {
        byte[] all = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
        List<byte[]> l = new ArrayList<byte[]>();
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() >= 4) {
            byte[] f = new byte[Math.min(Math.max(b.getInt(), 0), b.remaining())];
            b.get(f);
            l.add(f);
        }
        return l;
    }

    private static String aes(Store st, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(st.cfg.get("aesKey").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(st.cfg.get("aesIv").getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** inscardapply/insert: the card application (JSON), kept with lower-case keys and four review flags. */
    static Object cardApply(Store st, Map<String, Object> j) {
        for (Map<String, Object> r : st.find("cardapps", "idcard", String.valueOf(j.get("IDCARD")), "areacode", String.valueOf(j.get("AREACODE"))))
            st.rows("cardapps").remove(r);
        Map<String, Object> r = st.add("cardapps", "communication", "0", "private", "0", "certificate", "0", "iphoto", "0", "replyremarks", "");
        for (Map.Entry<String, Object> e : j.entrySet()) r.put(e.getKey().toLowerCase(), String.valueOf(e.getValue()));
        return Cloud.dto(200, "上传社保卡自助申领材料成功", null, null);
    }
}
