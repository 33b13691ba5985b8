/*
 * Shows the summary step of a self-service social security card application, reading applicant
 * data held in the fields of the static Activity_sbkzzsl.activity. onCreateView first derives the
 * applicant's age from the ID number. It then counts finished collection sections, using rules
 * that vary by age and region, marks each one collected and sets collection_ok, which the confirm
 * button's handler checks. Tapping a section row swaps in that section's fragment through
 * Activity_sbkzzsl.QH_fragment. On confirm, all fields and Base64-encoded images are posted as one
 * JSON string through Utils_WebAPI, and the outcome is shown in a dialog.
 */
package com.daldevik.Activity.sbkzzsl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.Base64.Base64Encoder;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

public class Fragment_sbkzzsl_3 extends Fragment {
    /**
     * Inflated layout, kept so set_cjxx can find the status label after onCreateView has returned.
     */
    View view;

    Button qr;
    /**
     * Starts false and is set true only in onCreateView when at least four sections count as
     * collected; the confirm handler submits only while it is true.
     */
    boolean collection_ok=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_sbkzzsl_3, container, false);

        qr = (Button) view.findViewById(R.id.button_qr);

        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four ZT_ flags equal to 1 means the application is already approved, so a
                // repeat submission is refused even when collection is complete.
                if(Activity_sbkzzsl.activity.ZT_txxx==1&&Activity_sbkzzsl.activity.ZT_grxx==1&&
                        Activity_sbkzzsl.activity.ZT_zjxx==1&&Activity_sbkzzsl.activity.ZT_zmxx==1){
                    Toast.makeText(Activity_sbkzzsl.activity, "您的申领已通过,请勿重复申领", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (collection_ok) {

                    // Both maps are TreeMaps, so they iterate in key order and Gson writes the
                    // jsondata keys alphabetically rather than in insertion order.
                    SortedMap<String, String> params = new TreeMap<String, String>();
                    params.put("action","inscardapply");
                    params.put("obname","insert");
                    SortedMap<String, Object> jsondata = new TreeMap<String, Object>();
                    jsondata.put("IDCARD",Activity_sbkzzsl.activity.RY_id);//证件号码
                    jsondata.put("NAME",Activity_sbkzzsl.activity.RY_name);//姓名
                    jsondata.put("TELEPHONE",Activity_sbkzzsl.activity.RY_phone);//个人电话
                    jsondata.put("INSURANCETYPE", Activity_sbkzzsl.activity.txxx_ssxz);//所属险种
                    jsondata.put("AREACODE",Activity_sbkzzsl.activity.txxx_cbqy_AREACODE);//参保区域
                    jsondata.put("INSURANCEUNIT",Activity_sbkzzsl.activity.txxx_cbdw);//所属单位
                    jsondata.put("PROVINCE",Activity_sbkzzsl.activity.txxx_szdq_PROVINCE);//所属省
                    jsondata.put("CITY",Activity_sbkzzsl.activity.txxx_szdq_CITY);//所属城市
                    jsondata.put("COUNTY",Activity_sbkzzsl.activity.txxx_szdq_COUNTY);//所属区县
                    jsondata.put("ADDRESS",Activity_sbkzzsl.activity.txxx_txdz);//详细地址

                    jsondata.put("CTELEPHONE",Activity_sbkzzsl.activity.txxx_yddh);//手机电话
                    jsondata.put("CPHONE",Activity_sbkzzsl.activity.txxx_gddh);//固定电话

                    jsondata.put("CARDVALIDSTARTDATE",Activity_sbkzzsl.activity.grxx_zjqx_qs);//起始日期
                    jsondata.put("CARDVALIDENDDATE",Activity_sbkzzsl.activity.grxx_zjqx_js);//结束日期
                    jsondata.put("NATION",Activity_sbkzzsl.activity.grxx_mz);//民族
                    jsondata.put("GUARDIANRELATION",Activity_sbkzzsl.activity.grxx_jhr_gx);//与监护人关系
                    jsondata.put("GUARDIAN",Activity_sbkzzsl.activity.grxx_jhr_xm);//监护人姓名
                    jsondata.put("GUARDIANCARD",Activity_sbkzzsl.activity.grxx_jhr_zj);//监护人证件
                    jsondata.put("GUARDIANPHONE",Activity_sbkzzsl.activity.grxx_jhr_dh);//监护人电话

                    // A missing image is sent as an empty string rather than left out, so the
                    // payload always carries all five image keys; the same pattern repeats for
                    // each image below.
                    String hk;
                    if(Activity_sbkzzsl.activity.zjxx_hk_bmp_bt==null){
                        hk="";
                    }else {
                        hk=Base64Encoder.encode(Activity_sbkzzsl.activity.zjxx_hk_bmp_bt,false);
                    }
                    // Of the Base64 alphabet only '+' is rewritten, to its percent-encoded form
                    // %2B; '/' and '=' are sent unchanged.
                    hk=hk.replace("+","%2B");
                    jsondata.put("IDCARDSELF",hk);//户口薄

                    String zm;
                    if(Activity_sbkzzsl.activity.zjxx_zm_bmp_bt==null){
                        zm="";
                    }else {
                        zm=Base64Encoder.encode(Activity_sbkzzsl.activity.zjxx_zm_bmp_bt,false);
                    }
                    zm=zm.replace("+","%2B");
                    jsondata.put("IDCARDFRONT",zm);//证件正面

                    String fm;
                    if(Activity_sbkzzsl.activity.zjxx_fm_bmp_bt==null){
                        fm="";
                    }else {
                        fm=Base64Encoder.encode(Activity_sbkzzsl.activity.zjxx_fm_bmp_bt,false);
                    }
                    fm=fm.replace("+","%2B");
                    jsondata.put("IDCARDBACK",fm);//证件反面

                    String zp;
                    if(Activity_sbkzzsl.activity.zpxx_bmp_bt==null){
                        zp="";
                    }else {
                        zp=Base64Encoder.encode(Activity_sbkzzsl.activity.zpxx_bmp_bt,false);
                    }
                    zp=zp.replace("+","%2B");
                    jsondata.put("PHOTO",zp);//照片

                    String zp_back;
                    if(Activity_sbkzzsl.activity.zpxx_bmp_bt_yt==null){
                        zp_back="";
                    }else {
                        zp_back=Base64Encoder.encode(Activity_sbkzzsl.activity.zpxx_bmp_bt_yt,false);
                    }
                    zp_back=zp_back.replace("+","%2B");
                    // BACKPHOTO carries the second photo array, zpxx_bmp_bt_yt, next to PHOTO;
                    // both fall back to empty strings independently.
                    jsondata.put("BACKPHOTO",zp_back);//照片-原图

                    Gson gson = new Gson();
                    String data = gson.toJson(jsondata);
                    // The whole applicant record travels as a single JSON string under the
                    // jsondata parameter, beside the action and obname values.
                    params.put("jsondata",data);

                    // The base address comes from Activity_Main.MG, with the fixed interface path
                    // appended.
                    String ServicePort=Activity_Main.MG.get_type_two_Service_port()
                            +"/api/Interfaces/Interface";
                    Utils_WebAPI webAPI=new Utils_WebAPI();
                    webAPI.WebAPI_Request(Activity_sbkzzsl.activity, ServicePort, params, new Utils_WebAPI.Return_result() {


                        @Override
                        public void result(String data) {
                            // A null response is treated as a connection timeout and goes to the
                            // else branch below.
                            if(data!=null){

                                BaseDto dto = (BaseDto) JsonUtils.GetObject(data, BaseDto.class);
                                // When the body cannot be parsed as a BaseDto, a code of 700 is
                                // substituted with the raw text as its message, so the failure
                                // dialog shows what the server returned.
                                if (dto == null) {
                                    dto = new BaseDto();
                                    dto.Code = 700;
                                    dto.Msg = data;
                                }

                                if (dto.Code == 200) {
                                    // Only code 200 counts as success; pressing OK then closes the
                                    // whole activity via a_close.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_sbkzzsl.activity);
                                    dialog.setTitle("上传社保卡自助申领材料成功")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //关闭当前Activity
                                                    Activity_sbkzzsl.activity.a_close();

                                                }

                                            }).show();
                                } else {
                                    // Every code other than 200, including the substituted 700, is
                                    // logged and its Msg shown in the failure dialog.
                                    MyLog.i("上传社保卡自助申领材料失败", "上传社保卡自助申领材料失败,Code:"+dto.Code + "错误内容:" + dto.Msg);
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_sbkzzsl.activity);
                                    dialog.setTitle("上传社保卡自助申领材料失败")
                                            .setMessage(dto.Msg)
                                            .setPositiveButton("确定", null)
                                            .show();

                                }

                            }else{
                                MyLog.i("连接超时", "连接超时.");
                                AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_sbkzzsl.activity);
                                dialog.setTitle("上传社保卡自助申领材料失败")
                                        .setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                            }
                        }
                    });

                } else {
                    // Reached when fewer than four sections counted as done at the time this view
                    // was built.
                    Toast.makeText(Activity_sbkzzsl.activity, "还有未采集完成的数据", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Indices 6 to 13 of an 18-character ID hold the birth date as yyyyMMdd, for example
        // "20150610", which ConverToDate parses.
        String id = Activity_sbkzzsl.activity.RY_id;
        id=id.substring(6,14);
        // If parsing fails, a toast is shown and activity.age keeps its earlier value, which still
        // drives the age rules below.
        try {
            Activity_sbkzzsl.activity.age=getAgeByBirthday(ConverToDate(id));
        }catch (Exception e){
            Toast.makeText(Activity_sbkzzsl.activity, "年龄转换错误", Toast.LENGTH_SHORT).show();
        }

        // This must run before the completion check: an empty mobile number falls back to the
        // applicant's phone, so the contact section can count as done without one being typed.
        if(Activity_sbkzzsl.activity.txxx_yddh.length()<=0){
            Activity_sbkzzsl.activity.txxx_yddh=Activity_sbkzzsl.activity.RY_phone;
        }

        //通讯信息
        ConstraintLayout txxx = (ConstraintLayout) view.findViewById(R.id.constraintLayout_xxcj1);
        txxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Activity_sbkzzsl.activity, "通讯信息", Toast.LENGTH_SHORT).show();
                // Each section row sets stage_ID to 1 before swapping in its fragment; the four
                // handlers differ only in toast text and target fragment.
                Activity_sbkzzsl.activity.stage_ID=1;
                Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_txxx());
            }
        });

        //个人信息
        ConstraintLayout grxx = (ConstraintLayout) view.findViewById(R.id.constraintLayout_xxcj2);
        grxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Activity_sbkzzsl.activity, "个人信息", Toast.LENGTH_SHORT).show();
                Activity_sbkzzsl.activity.stage_ID=1;
                Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_grxx());
            }
        });

        //证件信息
        ConstraintLayout zjxx = (ConstraintLayout) view.findViewById(R.id.constraintLayout_xxcj3);
        zjxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Activity_sbkzzsl.activity, "证件信息", Toast.LENGTH_SHORT).show();
                Activity_sbkzzsl.activity.stage_ID=1;
                Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_zjxx());
            }
        });


        //照片信息
        ConstraintLayout zpxx = (ConstraintLayout) view.findViewById(R.id.constraintLayout_xxcj4);
        zpxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Activity_sbkzzsl.activity, "照片信息", Toast.LENGTH_SHORT).show();
                Activity_sbkzzsl.activity.stage_ID=1;
                Activity_sbkzzsl.QH_fragment(new Fragment_sbkzzsl_zpxx());
            }
        });

        //获取采集情况

        int wcxs=0;

        // wcxs counts finished sections; each block below adds at most one and turns its status
        // label to 已采集 in the same teal colour.
        if(Activity_sbkzzsl.activity.txxx_ssxz.length()>0
                &&Activity_sbkzzsl.activity.txxx_cbqy.length()>0
                &&Activity_sbkzzsl.activity.txxx_txdz.length()>0
                &&Activity_sbkzzsl.activity.txxx_yddh.length()>0){
            wcxs++;
            TextView textView60=(TextView)view.findViewById(R.id.textView60);
            textView60.setText("已采集");
            textView60.setTextColor(Color.parseColor("#2D8C87"));
        }

        //个人信息
        if(Activity_sbkzzsl.activity.age<=18){//未成年需填写监护人信息
            // Applicants aged 18 or younger must also fill in all four guardian fields before the
            // date check applies.
            if(Activity_sbkzzsl.activity.RY_name.length()>0
                    &&Activity_sbkzzsl.activity.RY_id.length()>0
                    &&Activity_sbkzzsl.activity.grxx_mz.length()>0
                    &&Activity_sbkzzsl.activity.grxx_jhr_gx.length()>0
                    &&Activity_sbkzzsl.activity.grxx_jhr_xm.length()>0
                    &&Activity_sbkzzsl.activity.grxx_jhr_zj.length()>0
                    &&Activity_sbkzzsl.activity.grxx_jhr_dh.length()>0){
                // Which validity fields count depends on diqu: the first case needs both start and
                // end dates, the second needs the single grxx_zjqx value, and for any other region
                // a minor's personal section is never counted.
                switch (Activity_sbkzzsl.activity.diqu){
                    case "运城市临猗县":
                        if(Activity_sbkzzsl.activity.grxx_zjqx_qs.length()>0
                                &&Activity_sbkzzsl.activity.grxx_zjqx_js.length()>0){
                            wcxs++;
                            TextView textView601=(TextView)view.findViewById(R.id.textView601);
                            textView601.setText("已采集");
                            textView601.setTextColor(Color.parseColor("#2D8C87"));
                        }
                        break;
                    case "运城市盐湖区":
                        if(Activity_sbkzzsl.activity.grxx_zjqx.length()>0){
                            wcxs++;
                            TextView textView601=(TextView)view.findViewById(R.id.textView601);
                            textView601.setText("已采集");
                            textView601.setTextColor(Color.parseColor("#2D8C87"));
                        }

                        break;
                }

            }
        }else{
            // Adults need no guardian fields but always need both start and end validity dates,
            // whatever the region.
            if(Activity_sbkzzsl.activity.RY_name.length()>0
                    &&Activity_sbkzzsl.activity.RY_id.length()>0
                    &&Activity_sbkzzsl.activity.grxx_mz.length()>0
                    &&Activity_sbkzzsl.activity.grxx_zjqx_qs.length()>0
                    &&Activity_sbkzzsl.activity.grxx_zjqx_js.length()>0){
                wcxs++;
                TextView textView601=(TextView)view.findViewById(R.id.textView601);
                textView601.setText("已采集");
                textView601.setTextColor(Color.parseColor("#2D8C87"));

            }
        }
        //证件信息
        if(Activity_sbkzzsl.activity.age<=18){

            // Minors must also supply the household register image in addition to both sides of
            // the ID card.
            if(Activity_sbkzzsl.activity.zjxx_hk_bmp_bt!=null
                    &&Activity_sbkzzsl.activity.zjxx_zm_bmp_bt!=null
                    &&Activity_sbkzzsl.activity.zjxx_fm_bmp_bt!=null){
                wcxs++;

                TextView textView602=(TextView)view.findViewById(R.id.textView602);
                textView602.setText("已采集");
                textView602.setTextColor(Color.parseColor("#2D8C87"));
            }
        }else{
            if(Activity_sbkzzsl.activity.zjxx_zm_bmp_bt!=null
                    &&Activity_sbkzzsl.activity.zjxx_fm_bmp_bt!=null){
                wcxs++;

                TextView textView602=(TextView)view.findViewById(R.id.textView602);
                textView602.setText("已采集");
                textView602.setTextColor(Color.parseColor("#2D8C87"));
            }
        }

        //照片信息
        if(Activity_sbkzzsl.activity.zpxx_bmp_bt!=null){
            wcxs++;

            TextView textView604=(TextView)view.findViewById(R.id.textView604);
            textView604.setText("已采集");
            textView604.setTextColor(Color.parseColor("#2D8C87"));
        }


        // At age 6 or under, the photo row is hidden, so the photo fragment cannot be opened from
        // here.
        if(Activity_sbkzzsl.activity.age<=6){
            if(Activity_sbkzzsl.activity.zpxx_bmp_bt==null){
                wcxs++;
            }
            ConstraintLayout xxcj4=(ConstraintLayout)view.findViewById(R.id.constraintLayout_xxcj4);
            xxcj4.setVisibility(View.GONE);
        }


        // There are four sections, each adding at most one. At age 6 or under, the photo section
        // counts as done exactly once, whether or not a photo exists.
        if(wcxs>=4){
            // Example: contact, personal and ID done plus a child aged 5 with no photo gives 3 + 1
            // = 4, which enables submission.
            collection_ok=true;
            String cjxx="采集人："+Activity_sbkzzsl.activity.RY_name+"      状态：采集完成";
            set_cjxx(cjxx);
        }else {
            String cjxx="采集人："+Activity_sbkzzsl.activity.RY_name+"      状态：采集中";
            set_cjxx(cjxx);
        }

        // Checked after the completion status so that an approved application's label overwrites
        // it with 已通过.
        if(Activity_sbkzzsl.activity.ZT_txxx==1&&Activity_sbkzzsl.activity.ZT_grxx==1&&
                Activity_sbkzzsl.activity.ZT_zjxx==1&&Activity_sbkzzsl.activity.ZT_zmxx==1){
            String cjxx="采集人："+Activity_sbkzzsl.activity.RY_name+"      状态：已通过";
            set_cjxx(cjxx);
        }
        return view;
    }

    /**
     * Does nothing beyond the default; section status is computed only when onCreateView runs.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Parses an eight-digit yyyyMMdd string with a new formatter on each call; text that cannot be
     * parsed raises a ParseException, which the caller catches.
     */
    public static Date ConverToDate(String strDate) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.parse(strDate);
    }

    /**
     * Gives whole years completed: the year difference, minus one if this year's birthday has not
     * yet arrived. Example: born in June of year Y, checked in March of year Y+9, gives 9 - 1 = 8.
     */
    public static int getAgeByBirthday(Date birthday) {

        Calendar cal = Calendar.getInstance();

        if (cal.before(birthday)) { //出生日期晚于当前时间，无法计算
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        // The current date is read before cal is reused for the birthday, because setTime
        // overwrites it.
        int yearNow = cal.get(Calendar.YEAR);  //当前年份
        int monthNow = cal.get(Calendar.MONTH)+1;  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期

        cal.setTime(birthday);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH)+1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;   //计算整岁数

        // A later month, or the same month with an earlier day, means the birthday is still ahead
        // this year; on the birthday itself no year is subtracted.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，年龄减一
            }else{
                age--;//当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    /**
     * Writes the collector and status line into textView57; view must already be inflated, so it
     * is called only from onCreateView.
     */
    public  void set_cjxx(String xx){
        TextView textView57=(TextView)view.findViewById(R.id.textView57);
        textView57.setText(xx);
    }
}
