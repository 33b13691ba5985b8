/*
 * Shows the logged-in user's pension payment records in a vertical list. initTitleView, the
 * lw_BaseActivity hook overridden here, sets the layout and calls initView. initView prepares the
 * RecyclerView and sends a select_salary XML request carrying the login name as idcard. On a
 * successful reply the parsed records go to salary_Adapter; otherwise a placeholder text view is
 * shown.
 */
package com.daldevik.ycsfrz.lw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Element;
import com.daldevik.ycsfrz.Utils.GsonUtil;
import com.daldevik.ycsfrz.Utils.RecycleViewDivider;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.XmlUtil;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import java.util.ArrayList;
import java.util.HashMap;

public class lw_SalaryActivity extends lw_BaseActivity {
     /**
      * Filled from the reply's Response.data array by gsonUtil; every field, including the
      * amounts, is kept as a String.
      */
     public class salarybean
     {
        /** 月份  **/
        private String ffmonth;
         /** 身份证号 **/
        private String idcard;
         /** 应发金额 **/
        private String wages;
         /** 实发金额 **/
        private String btwages;
         /** 发放机构 **/
        private String createuser;
         /** 发放时间 **/
        private String indate;

         public String getFfmonth() {
             return ffmonth;
         }

         public void setFfmonth(String ffmonth) {
             this.ffmonth = ffmonth;
         }

         public String getIdcard() {
             return idcard;
         }

         public void setIdcard(String idcard) {
             this.idcard = idcard;
         }

         public String getWages() {
             return wages;
         }

         public void setWages(String wages) {
             this.wages = wages;
         }

         public String getBtwages() {
             return btwages;
         }

         public void setBtwages(String btwages) {
             this.btwages = btwages;
         }

         public String getCreateuser() {
             return createuser;
         }

         public void setCreateuser(String createuser) {
             this.createuser = createuser;
         }

         public String getIndate() {
             return indate;
         }

         public void setIndate(String indate) {
             this.indate = indate;
         }

     }
    String methodName="DynamicInvoke";
    GsonUtil gsonUtil = new GsonUtil();
    private RecyclerView recyclerView = null;
    /**
     * Replaced by the parsed list in the web-service callback; the adapter receives that list.
     */
    private ArrayList<salarybean> data = new ArrayList<>();
    /**
     * Only calls the superclass; the layout and the request are set up from initTitleView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initTitleView(Bundle savedInstanceState) {
        // 设置内容布局
        setContentView(R.layout.lw_salary);
        // 界面的初始化配置
        initView();
        // 设置界面标题
        initTitleBar();
        setMidTxt("养老金查询");

    }

    @Override
    protected void onClickLeftBtn() {
        finish();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.salary_view);
        // The default text here is shown only for a successful reply with no rows. Both failure
        // paths replace it before making the view visible.
        TextView list_null=(TextView) findViewById(R.id.salary_null);
        list_null.setText("你没有养老金的记录！");
        LinearLayoutManager ln = new LinearLayoutManager(this);
        ln.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ln);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,R.drawable.lw_divider_mileage));
        HashMap<String, String> rpcConfigs = new HashMap<String, String>();
        Element element = new Element("Request");
        Element node = new Element("data");
        node.addProperty("modular_code","Salary");
        node.addProperty("code","select_salary");
        node.addProperty("group",Activity_Main.MG.get_ACCOUNT_name());
        element.addChild(node);
        Element noNode=new Element("no");
        node.addChild(noNode);
        Element idcard = new Element("idcard");
        // The login name is sent as the idcard value, inside the no node.
        idcard.setNodeText(Activity_Main.MG.get_Login_name());
        noNode.addChild(idcard);
        rpcConfigs.put("Xml",XmlUtil.elementToXml(element));
        String s_url=Activity_Main.MG.get_type_two_Service_port()+"/webandroid.asmx";
        // The request goes to this address, plain HTTP on port 9090 of get_type_IP, rather than to
        // s_url.
        String top_url="http://"+Activity_Main.MG.get_type_IP()+":9090/webandroid.asmx";
        final lw_ZProgressHUD dht=lw_ZProgressHUD.getInstance(this);
        dht.setMessage("加载中");
        dht.show();
        WebServiceUtils.callWebService(top_url, methodName, rpcConfigs, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = XML.toJSONObject(result);
                    Element element= XmlUtil.setRootElement(XmlUtil.get_SYS_RequestToXml(jsonObject));
                    boolean set_type;
                    // A head/head node text of "0" means success; any other value shows the
                    // no-data toast and placeholder.
                    if ("0".equals(element.getChild("head").getChild("head").getNodeText()))
                    {set_type=true;}
                    else{set_type=false;}
                    if (set_type){
                        if(dht!=null){dht.dismiss();}
                        data= gsonUtil.jsonObjectToObject(jsonObject.getJSONObject("Response").get("data"),new TypeToken<ArrayList<salarybean>>() {});
                        // An empty list leaves the RecyclerView without an adapter and reveals the
                        // placeholder instead.
                        if (data.size()>0)
                        {recyclerView.setAdapter(new salary_Adapter(data, lw_SalaryActivity.this));}else{
                            list_null.setVisibility(View.VISIBLE);
                        }



                    }else{if(dht!=null){dht.dismiss();}
                        Toast.makeText(lw_SalaryActivity.this,"没有保险资料！", Toast.LENGTH_LONG).show();
                        list_null.setText("没有保险数据！");
                        list_null.setVisibility(View.VISIBLE);}

                } catch (JSONException e1) {
                    list_null.setText("没有保险数据！");
                    list_null.setVisibility(View.VISIBLE);
                    e1.printStackTrace();
                    if(dht!=null){dht.dismiss();}
                }
            }
        });
    }
}
