// Replacement of the app's servers for runs and tests: the first-level cloud (api/AppLogin/AppInvoke,
// api/AppPay/AppPay, api/new_Interface/Interface), answering from the store.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.s;

final class Cloud {
    private final Store st;
    private final Map<String, Object> j;
    private final String raw;

    private Cloud(Store st, String jsondata) {
        this.st = st;
        raw = jsondata == null ? "" : jsondata.trim();
        j = raw.startsWith("{") ? obj(raw) : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(String json) {
        return TestServer.G.fromJson(json, Map.class);
    }

    private String j(String k) {
        Object v = j.get(k);
        return v == null ? "" : v.toString();
    }

    static Object api(Store st, String path, Map<String, String> f) throws Exception {
        if (path.endsWith("/api/AppPay/AppPay")) return new Cloud(st, f.get("Params")).pay(f);
        if (path.endsWith("/api/new_Interface/Interface"))
            return new Cloud(st, f.get("jsondata")).newApi(f.get("Interface_name") + "/" + f.get("Interface_action"));
        if (path.endsWith("/api/AppLogin/AppInvoke") || path.endsWith("/api/Interfaces/Interface")) {
            String action = f.get("action");
            if ("interface".equals(action)) return Service.invoke(st, f.get("jsondata"));
            return new Cloud(st, f.get("jsondata")).invoke(action + "/" + f.get("obname"));
        }
        return null;
    }

    static Map<String, Object> dto(int code, String msg, Object data, Object data2) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Code", code);
        m.put("Msg", msg);
        m.put("Data", data);
        m.put("Data2", data2);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return dto(200, "成功", data, null);
    }

    static Map<String, Object> no(String msg) {
        return dto(400, msg, null, null);
    }

    private Object invoke(String op) throws Exception {
        Map<String, Object> r;
        switch (op) {
            case "select/versionnew":
                return j("packagename").equals(st.cfg.get("packagename")) ? ok(st.cfg.get("version")) : no("未知的应用");
            case "select/msghmacareanew": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> a : st.find("accounts", "nosms", "1"))
                    l.add(row("serverareaid", s(a, "ServerArea"), "insurancename", s(a, "InsuranceAccount")));
                return ok(l);
            }
            case "select/broadcastimages":
                return ok(carousel());
            case "select/loginimages":
                return splash();
            case "login/generaluser":
                return login();
            case "login/enterpriseuser": {
                r = user("staff", j("name"));
                if (r == null || !s(r, "PassWord").equals(j("password"))) return no("用户名或密码错误");
                if (!s(r, "phonecode").equals(j("phonecode"))) return no("本设备未登记,注册码:" + j("phonecode"));
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                Map<String, Object> a = st.one("accounts", "InsuranceAccount", s(r, "InsuranceAccount"));
                if (a != null && !ended(a)) l.add(loginRow(r, a, null, true));
                if (l.isEmpty()) return a == null ? no("没有查询到参保信息") : dto(-5, "服务已到期,请续费!", null, null);
                return dto(200, "成功", l, products(s(r, "Id"), l));
            }
            case "verify/idcardinfor": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                Map<String, Object> u = st.one("users", "IdCard", j("IdCard"));
                for (Map<String, Object> p : st.find("persons", "IdCard", j("IdCard"))) {
                    Map<String, Object> a = st.one("accounts", "InsuranceAccount", s(p, "account"), "ServerArea", j("AreaCode"));
                    if (a != null && !ended(a)) l.add(loginRow(u, a, p, false));
                }
                return l.isEmpty() ? no("没有查询到您在当前城市的参保信息") : dto(200, "成功", l, products(s(u, "Id"), l));
            }
            case "update/telephone":
                if ((r = byId(j("id"))) == null) return no("用户不存在");
                r.put("TelePhone", j("TelePhone"));
                r.put("PhoneIsVerify", "1");
                return ok(new LinkedHashMap<String, Object>());
            case "update/password":
                if ((r = byId(j("id"))) == null) return no("用户不存在");
                r.put("PassWord", j("password"));
                return ok(new LinkedHashMap<String, Object>());
            case "update/username":
                if ((r = byId(j("id"))) == null) return no("用户不存在");
                r.put("Name", j("username"));
                return ok(row("NAME", j("username")));
            case "update/status": {
                r = st.one("status", "UserId", j("UserId"), "ProductId", j("ProductId"));
                int n = r == null ? 0 : Integer.parseInt(s(r, "status"));
                if (n <= 0) return no("没有剩余的核查次数");
                r.put("status", String.valueOf(n - 1));
                return ok(null);
            }
            case "select/status": {
                Map<String, Object> p = st.one("products", "productid", j("ProductId"));
                return p == null ? no("没有该商品") : ok(status(j("UserId"), p));
            }
            case "select/payorders":
                r = st.one("orders", "ordercode", j("ordercode"));
                return r == null ? no("没有该订单") : ok("1".equals(s(r, "paid")));
            case "select/remarks":
                r = st.one("accounts", "InsuranceAccount", j("account"), "ServerArea", j("areacode"));
                return r == null ? no("没有该地区的说明") : dto(200, "成功", s(r, "remarks"), s(r, "payremarks"));
            case "select/persontrades": {
                List<Map<String, Object>> l = st.find("orders", "UserId", raw, "paid", "1");
                Collections.reverse(l);
                return ok(Store.pick(l, "pname,totalamount,updatetime"));
            }
            case "select/modularnew": {
                // 该地区的模块; 送来 account ("a|b", 小写) 时只留这些账户的, 不送时为地区默认列表
                String acc = "|" + j("account").toLowerCase() + "|";
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                // 未选城市或城市无模块时, 为默认列表 (areacode 为空的行)
                String area = st.find("modules", "areacode", j("areacode")).isEmpty() ? "" : j("areacode");
                for (Map<String, Object> m : st.find("modules", "areacode", area))
                    if (j("account").isEmpty() || acc.contains("|" + s(m, "account").toLowerCase() + "|")) l.add(m);
                return ok(Store.pick(l, "position,typename,account,code,name,icon"));
            }
            case "select/usermodular": {
                // 该用户(登录名可为身份证号/手机号/用户名)在账户和地区下的模块状态; IdCard 为空的行对所有人
                r = user("users", j("IdCard"));
                String id = r == null ? j("IdCard") : s(r, "IdCard");
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : st.find("usermodules", "account", j("account"), "areacode", j("areacode")))
                    if (s(m, "IdCard").isEmpty() || s(m, "IdCard").equalsIgnoreCase(id)) l.add(m);
                return ok(Store.pick(l, "code,state"));
            }
            case "select/areainfor":
                return ok(Store.pick(st.rows("areas"), "AREANAME,AREACODE"));
            case "select/baseyear": {
                List<Map<String, Object>> l = st.find("feeyears", "areacode", j("areacode"), "account", j("account"));
                return ok(l.isEmpty() ? null : Store.pick(l, "feeyear"));
            }
            case "select/basefee":
                return ok(Store.pick(st.find("feebase", "areacode", j("areacode"), "account", j("account")), "feebase"));
            case "select/insopnenuparea": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> a : st.find("areas", "cardapply", "1"))
                    l.add(row("areaname", s(a, "AREANAME"), "areacode", s(a, "AREACODE")));
                return ok(l);
            }
            case "select/insareainsurancetype":
                return ok(Store.pick(st.find("instypes", "areacode", raw), "insurancetypename"));
            case "verify/msghmacnew":
                return ok(row("hmac", st.issueCode(j("telephone"))));
            case "cs/cscs_dx":
            case "cs/cscs_pldx":
                st.sms.put(j("Telephone"), j("strMsg"));
                return dto(200, "已发送到" + j("Telephone"), null, null);
            case "inscardapply/insert":
                return Service.cardApply(st, j);
            default:
                return null;
        }
    }

    private Object login() throws Exception {
        Map<String, Object> u;
        if ("1".equals(j("loginway"))) {
            u = st.one("users", "TelePhone", j("TelePhone"));
            String c = st.codes.get(j("TelePhone"));
            if (u == null) return no("该手机号未注册");
            if (c == null || !c.equalsIgnoreCase(j("PhoneHMAC"))) return no("验证码错误");
            st.codes.remove(j("TelePhone"));
        } else {
            u = user("users", j("name"));
            if (u == null || !s(u, "PassWord").equals(j("password"))) return no("用户名或密码错误");
        }
        u.put("LoginArea", j("areacode")); // 登录所在地区 (定位的城市, 无定位时为记录的城市)
        if ("1".equals(j("LoginAction"))) {
            u.put("IMEI", j("IMEI"));
            u.put("IMSI", j("IMSI"));
        }
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        int ended = 0;
        for (Map<String, Object> p : st.find("persons", "IdCard", s(u, "IdCard"))) {
            Map<String, Object> a = st.one("accounts", "InsuranceAccount", s(p, "account"));
            if (a == null) continue;
            if (ended(a)) ended++;
            else l.add(loginRow(u, a, p, false));
        }
        if (l.isEmpty()) return ended > 0 ? dto(-5, "服务已到期,请续费!", null, null) : no("没有查询到您的参保信息");
        return dto(200, "成功", l, products(s(u, "Id"), l));
    }

    /** A user (or staff) whose ID number, phone or login name is the typed name. */
    private Map<String, Object> user(String table, String name) {
        for (Map<String, Object> u : st.rows(table))
            if (name.length() > 0 && (name.equalsIgnoreCase(s(u, "IdCard")) || name.equals(s(u, "TelePhone")) || name.equalsIgnoreCase(s(u, "Name"))))
                return u;
        return null;
    }

    private Map<String, Object> byId(String id) {
        Map<String, Object> u = st.one("users", "Id", id);
        return u != null ? u : st.one("staff", "Id", id);
    }

    /** The account's service has ended when its end date lies before today. */
    static boolean ended(Map<String, Object> a) {
        return s(a, "ServiceEnd").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    private static Map<String, Object> loginRow(Map<String, Object> u, Map<String, Object> a, Map<String, Object> p, boolean staff) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (u != null) {
            r.put("Id", s(u, "Id"));
            r.put("IdCard", s(u, "IdCard"));
            r.put("PassWord", s(u, "PassWord"));
            r.put("Name", s(u, "Name"));
            r.put("TelePhone", s(u, "TelePhone"));
            if (u.containsKey("PhoneIsVerify")) r.put("PhoneIsVerify", s(u, "PhoneIsVerify")); // 工作人员没有此项
            r.put("IMEI", s(u, "IMEI"));
            r.put("IMSI", s(u, "IMSI"));
        }
        if (staff) r.put("AreaCode", s(u, "AreaCode"));
        r.put("UserName", staff ? s(u, "Name") : s(p, "UserName"));
        for (String k : "ServerIp,ServerPort,InsuranceAccount,InsuranceName,ServerArea,InsuranceType".split(",")) r.put(k, s(a, k));
        r.put("IsCarrierMsg", "");
        r.put("IsNeedPay", "true".equals(s(a, "IsNeedPay")));
        r.put("IsCarrieroperator", "true".equals(s(a, "IsCarrieroperator")));
        if (p != null && p.containsKey("Ptype")) r.put("Ptype", s(p, "Ptype"));
        return r;
    }

    /** Products of the accounts' cities, with this user's status. */
    private List<Map<String, Object>> products(String uid, List<Map<String, Object>> rows) {
        Set<String> areas = new HashSet<String>();
        for (Map<String, Object> r : rows) areas.add(s(r, "ServerArea"));
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : st.rows("products")) {
            if (!areas.contains(s(p, "productarea"))) continue;
            Map<String, Object> c = new LinkedHashMap<String, Object>(p);
            c.put("price", Double.valueOf(s(p, "price")));
            c.put("status", status(uid, p));
            l.add(c);
        }
        return l;
    }

    /** A stored status (set by a paid order) or, for none, 0 = must pay when priced, -1 = free. */
    private String status(String uid, Map<String, Object> p) {
        Map<String, Object> r = st.one("status", "UserId", uid, "ProductId", s(p, "productid"));
        return r != null ? s(r, "status") : Double.parseDouble(s(p, "price")) > 0 ? "0" : "-1";
    }

    private Map<String, Object> carousel() throws Exception {
        Map<String, Object> cached = j("imagenames").startsWith("{") ? obj(j("imagenames")) : new LinkedHashMap<String, Object>();
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map<String, Object> r : st.rows("carousel")) {
            if (!wild(r, "AREACODE", j("AREACODE")) || !wild(r, "Account", j("Account"))) continue;
            Map<String, Object> o = row("sort", s(r, "sort"), "href", s(r, "href"), "ver", s(r, "ver"));
            Object c = cached.get(s(r, "key"));
            if (!(c instanceof List && ((List<?>) c).size() > 2 && s(r, "ver").equals(((List<?>) c).get(2))))
                o.put("data", Base64.getEncoder().encodeToString(Store.png(s(r, "color"), 320, 140)));
            out.put(s(r, "key"), o);
        }
        return out;
    }

    private Object splash() throws Exception {
        Map<String, Object> best = null;
        int score = -1;
        for (Map<String, Object> r : st.rows("splash")) {
            if (!wild(r, "AreaCode", j("AreaCode")) || !wild(r, "account", j("account"))) continue;
            int n = s(r, "AreaCode").length() + s(r, "account").length();
            if (n > score) {
                score = n;
                best = r;
            }
        }
        if (best == null || s(best, "id").equals(j("PicCode"))) return ok(null);
        return dto(200, "成功", s(best, "id"), Base64.getEncoder().encodeToString(Store.png(s(best, "color"), 180, 320)));
    }

    /** The row's field is empty (any) or equals the value. */
    private static boolean wild(Map<String, Object> r, String k, String v) {
        return s(r, k).isEmpty() || s(r, k).equals(v);
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** AppPay: an order for the product at its stored price; nothing here pays it. */
    private Object pay(Map<String, String> f) {
        Map<String, Object> p = st.one("products", "productid", f.get("Products"), "productarea", f.get("AreaCode"));
        if (p == null) return no("没有该商品");
        String code = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.next(), price = s(p, "price");
        st.add("orders", "ordercode", code, "UserId", f.get("UserId"), "productid", s(p, "productid"), "pname", s(p, "pname"),
                "totalamount", price, "payaction", f.get("PayAction"), "paid", "0", "updatetime", Store.now());
        switch (String.valueOf(f.get("PayAction"))) {
            case "1":
                return ok("out_trade_no=" + code + "&total_amount=" + price + "&subject=" + s(p, "pname"));
            case "2":
                return dto(200, "成功", "<xml><appid></appid><mch_id></mch_id><prepay_id>" + code + "</prepay_id><nonce_str>" + st.next()
                        + "</nonce_str><timestamp>" + System.currentTimeMillis() / 1000 + "</timestamp><package>Sign=WXPay</package><sign></sign></xml>", code);
            case "4":
                return ok("ORDERID=" + code + "&PAYMENT=" + price + "&REGINFO=" + s(p, "pname") + "&CLIENTIP=" + j("CLIENTIP"));
            default:
                return no("不支持的支付方式");
        }
    }

    /** api/new_Interface/Interface: {"Code","Msg","Parameter_List","Data"}. */
    private Object newApi(String op) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        int code = 200;
        String msg = "成功";
        switch (op) {
            case "RegistLogin/VerificationCode": {
                Map<String, Object> u = st.one("users", "TelePhone", j("phoneNum"));
                if ("1".equals(j("DetectionExists")) && u != null && !s(u, "IdCard").equalsIgnoreCase(j("idCard"))) {
                    code = 400;
                    msg = "该手机号已被其他用户绑定";
                } else params.put("VerificationCode", st.issueCode(j("phoneNum")));
                break;
            }
            case "RegistLogin/IdCardDetectionExists":
                if (st.one("users", "IdCard", j("idCard")) != null) {
                    code = 400;
                    msg = "该身份证号已注册";
                }
                break;
            case "RegistLogin/GeneralUser":
                if (st.one("users", "IdCard", j("idCard")) != null) {
                    code = 400;
                    msg = "该身份证号已注册";
                } else st.add("users", "Id", st.next(), "IdCard", j("idCard"), "PassWord", j("password"), "Name", j("idCard"),
                        "TelePhone", j("phoneNum"), "PhoneIsVerify", j("phoneIsVerify"), "IMEI", j("IMEI"), "IMSI", j("IMSI"));
                break;
            case "Interface_name/Interface_action":
                params.put("bmpbt", j("imgbt"));
                break;
            case "I_service/I_action": {
                int n = 0;
                for (Map<String, Object> p : st.find("persons", "account", j("WorkingGroup"))) {
                    String id = s(p, "IdCard");
                    if (id.length() == 18 && (id.charAt(16) % 2 == 0) == "女".equals(j("cSex"))) n++;
                }
                msg = j("Action") + ": " + n;
                break;
            }
            default:
                return null;
        }
        return row("Code", code, "Msg", msg, "Parameter_List", params, "Data", null);
    }
}
