/*
 * Holds one insured person's record: server addresses, verification flags, the chosen city and a
 * list of paid products, each with a usage status. set_city turns a city id into its name using
 * the two city maps on Activity_Main.MG. The pay_module methods find a product by its name and the
 * current channel csitype. pay_module_b lets a product be used or lowers its status, and
 * pay_module_sure resets a status of -2 to 0. Each change is reported through web_implement_c,
 * which posts the user and product ids on a background thread and shows a dialog when the reply is
 * not code 200.
 */
package com.daldevik.ycsfrz;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CSI_data {
    public String ServerIp,IP_PPD_Server,ServerCMCC,ServerCTCC,ServerCUCC,IsCarrierMsg;
    public boolean IsCarrieroperator;
    public String user_ID_2 = "";

    /**
     * Both start at -1, and the constructor writes the same value again.
     */
    public int idcardverify= -1, policeverify= -1;
    public String Check_msg = "";
    public int register= -1;//注册业务，-1表示未驱动

    public String Id = "", SecondId = "";
    public int PhoneIsVerify = 0;
    public ArrayList<pay_data_c> data_pay = new ArrayList<>();
    /**
     * One request form is shared by every web_implement_c call, and each call overwrites the keys
     * action, obname and jsondata before the worker thread reads the form.
     */
    SortedMap<String, String> param_p_u=new TreeMap<>();


    public String user_name = "";

    public String user_phone = "";
    /**
     * One product entry. Lookups match pname together with csitype, so the same name can occur
     * once per channel. In pay_module_b, status 0 allows use, -1 and -2 deny it, and any other
     * value is decremented and reported.
     */
    public static class pay_data_c{
        public int productid;
        public String pname;
        public double price;
        public int cat_id;
        public String areacode;
        public String remarks;//备注
        public int csitype;
        public int scitype;
        public int status;
        public String startdate;
        public String enddate;
        public pay_data_c(int productid,String pname,double price,int cat_id,String As,String remarks, int csitype,int scitype, int status,String startdate,String enddate){
            this.productid=productid;
            this.pname=pname;
            this.price=price;
            this.cat_id=cat_id;
            this.areacode=As;
            this.remarks=remarks;
            this.csitype= csitype;
            this.scitype= scitype;
            this.status=status;
            this.startdate=startdate;
            this.enddate=enddate;
        }
    }

    public String IP_PPD = "",ACCOUNT_name="",type_name="";
    public String city="",city_id="";
    public String ACCOUNT_PASSWORD = "aaaa",two_Service_port="";
    public String IMEI_message="";
    public boolean IsNeedPay=false;//是否需要信息费支付
    public int csitype=-1;// 代表当前用户所用通道
    public String Ptype="";

    /**
     * Stores city_id, then sets city to the key of the first entry whose value equals the id. It
     * searches Open_cityMap first, then cityMap. If neither map has the id, city and city_id are
     * both cleared, so callers get an empty id rather than an unmatched one. city_id must not be
     * null, since equals is called on it.
     */
    public void set_city(String city_id) {
        this.city = "";
        this.city_id = city_id;
        for (Map.Entry<String, String> entry0 : Activity_Main.MG.Open_cityMap.entrySet()) {
            if (this.city_id.equals(entry0.getValue())) {
                this.city = entry0.getKey();
                break;
            }
        }
        // The full city map is searched only when the open-city map had no match.
        if (city.length() < 1) {
            for (Map.Entry<String, String> entry0 : Activity_Main.MG.cityMap.entrySet()) {
                if (this.city_id.equals(entry0.getValue())) {
                    this.city = entry0.getKey();
                    break;
                }
            }
        }
        if (this.city.length() < 1) {
            this.city = "";
            this.city_id = "";
        }
    }

    public CSI_data() {
        idcardverify= -1;policeverify= -1;
        Check_msg="";
        register= -1;//注册业务，-1表示未驱动
    }

    public void add_pay(int productid,String pname,double price,int cat_id,String As,String remarks,int csitype,int scitype,int status,String startdate,String enddate){
        data_pay.add(new pay_data_c(productid,pname,price,cat_id,As,remarks,csitype,scitype,status,startdate,enddate));
    }
    /**
     * Unless the name contains the marker string, a carrier-operator user is refused at once. Only
     * the first entry matching pname and csitype is checked. Status 0 returns true, and -1 and -2
     * return false. Any other value is decremented in place, posted to the server, and the call
     * still returns false. Example: status 3 becomes 2, the product id is sent, and the result is
     * false. With no match the result is false.
     */
    public boolean pay_module_b(String pname){
        if(pname.indexOf("个人缴费")<0){
            if (IsCarrieroperator) return false;
        }

        for(int i=0;i<data_pay.size();i++){
            if(data_pay.get(i).pname.equals(pname)&&data_pay.get(i).csitype == this.csitype) {
                if(data_pay.get(i).status==0){
                    return true;
                }else if (data_pay.get(i).status==-1){
                    return false;
                }else if (data_pay.get(i).status==-2){
                    return false;
                }else {
                    data_pay.get(i).status--;
                    web_implement_c(data_pay.get(i).productid);
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * Uses the same carrier check and match as pay_module_b, but only a status of -2 changes. It
     * is set to 0 and reported, so the next pay_module_b call returns true. The loop does not
     * break, so every matching entry is visited.
     */
    public void pay_module_sure(String pname){
        if(pname.indexOf("个人缴费")<0){
            if (IsCarrieroperator) return;
        }
        for(int i=0;i<data_pay.size();i++){
            if(data_pay.get(i).pname.equals(pname)&&data_pay.get(i).csitype == this.csitype) {
                if(data_pay.get(i).status==0){
                }else if (data_pay.get(i).status==-1){
                }else if (data_pay.get(i).status==-2){
                    data_pay.get(i).status=0;
                    web_implement_c(data_pay.get(i).productid);
                }
            }
        }
    }
    /**
     * Returns the first entry matching pname and the current csitype, or null when none matches.
     * Changing csitype changes which entry is found.
     */
    public pay_data_c pay_module(String pname){
        for(int i=0;i<data_pay.size();i++){
            if(data_pay.get(i).pname.equals(pname)&&data_pay.get(i).csitype == this.csitype) {
                return data_pay.get(i);
            }
        }
        return null;
    }
    /**
     * Overwrites only the first matching entry and sends nothing to the server.
     */
    public void pay_state(String pname,int p){
        for(int i=0;i<data_pay.size();i++){
            if(data_pay.get(i).pname.equals(pname)&&data_pay.get(i).csitype == this.csitype) {
                data_pay.get(i).status=p;
                break;
            }
        }
    }
    // Reports the product's changed status to the server in a background thread
    private void web_implement_c(int ProductId){
        MyLog.i("减少核查次数","进入方法");
        // A new Handler is assigned on each call, and the worker thread reads this field when it
        // finishes. Code 200 shows nothing. Any other code shows a failure dialog with the server
        // message, and a null reply is treated as a connection timeout.
        mHandler_web_api_p_u = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String s = (String) msg.obj;
                    if (s != null) {
                        BaseDto dto = JsonUtils.GetObject(s, BaseDto.class);
                        // An unparsable reply becomes code 700 with the raw text as its message,
                        // so it takes the failure branch.
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = s;
                        }
                        if (dto.Code == 200) {

                        } else {
                            MyLog.i("减少核查次数","减少核查次数失败,Code:"+dto.Code+"错误内容:"+dto.Msg);
                            new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("减少核查次数失败")
                                    .setMessage(dto.Msg).
                                    setPositiveButton("确定", null).show();
                        }
                    } else {
                        MyLog.i("连接超时","连接超时.");
                        new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("Web注册失败").
                                setMessage("连接超时,稍后再试").
                                setPositiveButton("确定", null).show();
                    }
                }
            }
        };
        param_p_u.put("action","update");
        param_p_u.put("obname","status");
        // The inner JSON carries the current user id and the product id as strings, nested as the
        // jsondata value of the outer form.
        SortedMap<String,String> param=new TreeMap<>();
        param.put("UserId", Activity_Main.MG.get_user_ID());
        param.put("ProductId", ""+ProductId);
        Gson gson=new Gson();
        String json=gson.toJson(param);
        param_p_u.put("jsondata",json);
        MyLog.i("web新接口json",json);
        // The POST runs off the calling thread. Its result, which may be null, is passed back as
        // message what 0 for the handler to interpret.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path=Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path",path);
                String s=WebServiceUtils.HttpRequest(path,param_p_u,"UTF-8","POST");
                Message m = new Message();
                m.what = 0;
                m.obj = s;
                mHandler_web_api_p_u.sendMessage(m);
            }
        }).start();
    }
    public Handler mHandler_web_api_p_u;
}
