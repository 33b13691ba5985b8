/*
 * Looks up the progress of a card application by name and ID number and shows the result as text
 * plus a four-step process chart. The confirm button checks both inputs and wraps them, with the
 * selected area code, in an XML request. It posts the request through Utils_WebAPI and handles the
 * reply in the callback. A successful reply holding a JSON array becomes a status text and a step
 * number for setProcessImg1, while empty data, error codes and a null reply each end in a dialog.
 */
package com.daldevik.Activity.sbkzzsl;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.ProcessChart;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.IDCard;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.xml_utils;

import java.text.ParseException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请进度
 */
public class Fragment_sbkzzsljd extends Fragment {
    View view;
    Button qr;
    /**
     * Bound to the chart view only when a reply entry is processed, so setProcessImg1 must not be
     * called before that point.
     */
    private ProcessChart processChart1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sbkzzsljd, container, false);
        qr = view.findViewById(R.id.button_qr);
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String xm=  ((EditText)view.findViewById(R.id.editText5)).getText().toString();
                // The ID field is filled from the login name and made non-focusable at the end of
                // onCreateView, so this normally reads that value rather than typed text.
                String sfzh =((EditText)view.findViewById(R.id.editText4)).getText().toString();
                if(xm.length() < 1){
                    Toast.makeText(Activity_sbkzzsl.activity,"请输入姓名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(sfzh.length() < 1){
                    Toast.makeText(Activity_sbkzzsl.activity,"请输入身份证号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A ParseException from IDCard.IDCardValidate is handled like a false result and
                // shows the same format message.
                try {
                    boolean b = IDCard.IDCardValidate(sfzh);
                    if(! b){
                        Toast.makeText(Activity_sbkzzsl.activity,"输入的身份证号码格式不正确",Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    Toast.makeText(Activity_sbkzzsl.activity,"输入的身份证号码格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request carries IDCARD, NAME and AREACODE inside the XML; the XML string
                // then goes into the jsondata field next to the fixed action and obname values.
                xml_utils xml = new xml_utils("select_card_apply_collect",Activity_Main.MG.get_ACCOUNT_name());
                xml.no_add("IDCARD",sfzh);
                xml.no_add("NAME",xm);
                xml.no_add("AREACODE",Activity_Main.MG.Select_city_id);
                // TreeMap keeps the form fields sorted by key.
                SortedMap<String, String> data = new TreeMap<>();
                data.put("action","interface");
                data.put("obname","invoke");
                data.put("jsondata",xml.get_String());
                String url = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

                new Utils_WebAPI().WebAPI_Request(Activity_sbkzzsl.activity,url, data, new Utils_WebAPI.Return_result() {
                    @Override
                    public void result(String r) {
                        // A null result is treated as a timeout and goes to the else branch that
                        // shows the connection dialog.
                        if (r!=null) {
                            BaseDto base_result = (BaseDto) JsonUtils.GetObject(r, BaseDto.class);
                            // When the reply does not parse as BaseDto, Code 700 with the raw text
                            // as Msg sends it to the failure dialog below, which then shows that
                            // raw text.
                            if (base_result== null){
                                base_result = new BaseDto();
                                base_result.Code =700;
                                base_result.Msg = r;
                            }
                            //OK
                            if (base_result.Code == 200) {
                                if (base_result.Data == null){
                                    new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("没有查到当前人员的申请信息")
                                            .setPositiveButton("确定",null).show();

                                    ((TextView)view.findViewById(R.id.textView73)).setText("未申请");
                                }else{
                                    try {
                                        // Data is serialized back to JSON and read as an array; a
                                        // payload that is not an array throws JSONException, which
                                        // is printed and leaves the screen unchanged.
                                        String jd = JsonUtils.ToJSon(base_result.Data);
                                        JSONArray jsonArray = new JSONArray(jd);
                                        int JS = jsonArray.length();
                                        if (JS>0){
                                            // Every entry overwrites textView73 and the chart, so
                                            // when there are several entries only the last one
                                            // stays visible.
                                            for (int i=0;i<JS;i++){
                                                JSONObject j = jsonArray.getJSONObject(i);
                                                // optInt returns 0 for a missing key, so an absent
                                                // flag counts as 0; the branches below treat 1 as
                                                // passed, -1 as failed and 0 as pending.
                                                int ThroughC = j.optInt("communication");
                                                int ThroughP = j.optInt("private");
                                                int Throughc = j.optInt("certificate");
                                                int ThroughI = j.optInt("iphoto");
                                                String sb = "";
                                                // Step shown on the chart: 3 when all four flags are
                                                // 0, otherwise 4, including the mixed case.
                                                int p = 4;
                                                if(ThroughC==0&&ThroughP==0&&Throughc==0&&ThroughI==0) {
                                                    sb += "审核中...";
                                                    p = 3;
                                                }else if (ThroughC==1&&ThroughP==1&&Throughc==1&&ThroughI==1){
                                                    sb += "已通过";
                                                    p = 4;
                                                }else{
                                                    // Mixed flags list only the sections at -1. For
                                                    // example, communication 1, private -1, certificate
                                                    // 1 and iphoto 0 gives just the personal-info line,
                                                    // and a mix of only 0 and 1 adds no line at all.
                                                    if (ThroughC == -1) {
                                                        sb += "" + "通信信息未通过\n";
                                                    }

                                                    if (ThroughP == -1) {
                                                        sb += "个人信息未通过\n";
                                                    }
                                                    if (Throughc == -1) {
                                                        sb += "证件信息未通过\n";
                                                    }
                                                    if (ThroughI == -1) {
                                                        sb += "正面照片信息未通过\n";
                                                    }
                                                }

                                                // Plus signs in the remarks become line breaks, and
                                                // the remarks are appended on a new line after the
                                                // status text.
                                                String msg = j.optString("replyremarks").replace("+","\n");
                                                sb += "\n"+msg;
                                                processChart1  = (ProcessChart)view.findViewById(R.id.p1);
                                                setProcessImg1(p);
                                                ((TextView)view.findViewById(R.id.textView73)).setText(sb);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Any code other than 200, including 700 from an unparsable reply,
                                // is logged and shown with Msg as the dialog text.
                                MyLog.i("查询社保卡申领进度失败","查询社保卡申领进度失败,Code:" + base_result.Code + "错误内容:" + base_result.Msg);
                                new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("查询社保卡申领进度失败")
                                        .setMessage(base_result.Msg)
                                        .setPositiveButton("确定",null).show();
                            }
                        }else{
                            MyLog.i("连接超时","连接超时.");
                            new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("查询社保卡申领进度失败")
                                    .setMessage("连接超时,稍后再试")
                                    .setPositiveButton("确定",null).show();
                        }
                    }
                });
            }
        });
        ((EditText)view.findViewById(R.id.editText4)).setText(Activity_Main.MG.get_Login_name());
        ((EditText)view.findViewById(R.id.editText4)).setFocusable(false);
        return view;
    }
    private void setProcessImg1(int p){
        // The colour string is ARGB, so the leading FF means fully opaque.
        processChart1.setColor(Color.parseColor("#FFFF8C56"));
        // Four steps in total, with step p marked current; p comes from the reply handling as 3 or
        // 4.
        processChart1.setProcess(4,p);
        processChart1.setTitle(1,"已受理");
        processChart1.setTitle(2,"资料处理中");
        processChart1.setTitle(3,"审核中");
        processChart1.setTitle(4,"审核完成");
        // Each step's click shows a toast with its step number.
        processChart1.setClick(1, new ProcessChart.Click() {
            @Override
            public void click() {
                Toast.makeText(Activity_sbkzzsl.activity,"点击第1项",Toast.LENGTH_SHORT).show();
            }
        });
        processChart1.setClick(2, new ProcessChart.Click() {
            @Override
            public void click() {
                Toast.makeText(Activity_sbkzzsl.activity,"点击第2项",Toast.LENGTH_SHORT).show();
            }
        });
        processChart1.setClick(3, new ProcessChart.Click() {
            @Override
            public void click() {
                Toast.makeText(Activity_sbkzzsl.activity,"点击第3项",Toast.LENGTH_SHORT).show();
            }
        });
        processChart1.setClick(4, new ProcessChart.Click() {
            @Override
            public void click() {
                Toast.makeText(Activity_sbkzzsl.activity,"点击第4项",Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void onResume() {
        super.onResume();
    }
}
