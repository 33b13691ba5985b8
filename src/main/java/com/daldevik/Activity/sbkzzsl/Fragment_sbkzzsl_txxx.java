/*
 * Collects the contact and insurance details of one application form and stores them on the shared
 * Activity_sbkzzsl.activity. On creation it refills the inputs from values saved there earlier,
 * relabels three fields for one district, and asks the server for that area's insurance type
 * names. It also starts a background thread that parses an asset file into province, city and
 * county lists. The insurance type is picked from a single-choice dialog built from fsxz, and the
 * region is picked from a three-level picker that will not open until that thread sets isLoaded.
 * The confirm button checks the required fields, writes the values back to the activity and calls
 * a_close.
 */
package com.daldevik.Activity.sbkzzsl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.daldevik.Activity.sbkzzsl.bean.JsonBean;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_sbkzzsl_txxx extends Fragment {
    View view;
    Button qr;
    EditText ET_ssxz, ET_sxdq;

    /**
     * Parts of the picked residence region, joined with single spaces into ET_sxdq; they are
     * seeded from the activity's saved values and overwritten by the picker.
     */
    String txxx_szdq_PROVINCE = "", txxx_szdq_CITY = "", txxx_szdq_COUNTY = "";

    /**
     * Default choices for the insurance type dialog; select_dq_lx replaces the whole array only
     * when the server returns a non-empty list.
     */
    String[] fsxz = {"城乡居民医疗保险", "城镇职工医疗保险", "城乡居民社会养老保险", "企业职工养老保险", "机关事业养老保险", "工伤保险", "生育保险", "失业保险"};

    //联动
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Indexed by province position: the city names of that province, in the same order as
     * options1Items.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Indexed [province][city]: that city's area names, holding one "" entry when the city has
     * none, so every city has at least one third-level item.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Loader thread, created once per fragment instance; initdata starts nothing while it is set.
     */
    private Thread thread;
    /**
     * Written by the loader thread and read on the UI thread in szdq_More; volatile makes the
     * write visible there.
     */
    private volatile boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field because the click handlers look up inputs through
        // it later.
        view = inflater.inflate(R.layout.fragment_sbkzzsl_txxx, container, false);


        qr = (Button) view.findViewById(R.id.button_qr);
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Required fields are checked in this order, and the handler stops at the first
                // empty one with a toast: type, insured area, residence region, address, mobile
                // phone.
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText5)).getText().toString().length() <= 0) {
                    // The message takes the label's current text, so after the 临猗县 relabeling it
                    // reads "所属类型不能为空".
                    Toast.makeText(Activity_sbkzzsl.activity, ((TextView) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.textView54)).getText() + "不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText4)).getText().toString().length() <= 0) {
                    Toast.makeText(Activity_sbkzzsl.activity, "参保区域不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimmed because the text is three parts joined by spaces; with all parts empty
                // it is "  ", which trims to length 0 and is rejected.
                if (ET_sxdq.getText().toString().trim().length() <= 0) {
                    Toast.makeText(Activity_sbkzzsl.activity, "所住地区不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText7)).getText().toString().length() <= 0) {
                    Toast.makeText(Activity_sbkzzsl.activity, "通讯地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText8)).getText().toString().length() <= 0) {
                    Toast.makeText(Activity_sbkzzsl.activity, ((TextView) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.textView63)).getText() + "不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Saving starts only after every check passes; editText6 and editText9 are
                // optional and copied only when non-empty, so clearing them leaves the earlier
                // saved value in the activity.
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText5)).getText().length() > 0) {
                    Activity_sbkzzsl.activity.txxx_ssxz = ((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText5)).getText().toString();//所属险种
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText4)).getText().length() > 0) {
                    Activity_sbkzzsl.activity.txxx_cbqy = ((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText4)).getText().toString();//参保区域
                    // The area code comes from Activity_Main.MG.Select_city_id, not from the
                    // displayed text.
                    Activity_sbkzzsl.activity.txxx_cbqy_AREACODE = Activity_Main.MG.Select_city_id;//参保区域ID
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText6)).getText().length() > 0) {
                    Activity_sbkzzsl.activity.txxx_cbdw = ((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText6)).getText().toString();//参保单位
                }
                // Copies the fragment's three region fields rather than parsing ET_sxdq's text.
                if (ET_sxdq.getText().length() > 0) {
                    Activity_sbkzzsl.activity.txxx_szdq_PROVINCE = txxx_szdq_PROVINCE;//所在地区
                    Activity_sbkzzsl.activity.txxx_szdq_CITY = txxx_szdq_CITY;
                    Activity_sbkzzsl.activity.txxx_szdq_COUNTY = txxx_szdq_COUNTY;
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText7)).getText().length() > 0) {
                    Activity_sbkzzsl.activity.txxx_txdz = ((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText7)).getText().toString();//通讯地址
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText8)).getText().length() > 0) {
                    Activity_sbkzzsl.activity.txxx_yddh = ((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText8)).getText().toString();//移动电话
                }
                if (((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText9)).getText().length() > 0) {
                    Activity_sbkzzsl.activity.txxx_gddh = ((EditText) Fragment_sbkzzsl_txxx.this.view.findViewById(R.id.editText9)).getText().toString();//固定电话
                }
                Toast.makeText(Activity_sbkzzsl.activity, "通讯信息保存成功", Toast.LENGTH_SHORT).show();
                // Closing happens right after the save toast, with no server call from this
                // button.
                Activity_sbkzzsl.activity.a_close();
            }
        });

        ((EditText) view.findViewById(R.id.editText4)).setFocusable(false);
        ((EditText) view.findViewById(R.id.editText4)).setText(Activity_sbkzzsl.activity.diqu);//参保区域

        // Not focusable, so a tap opens the choice dialog instead of the keyboard and the text can
        // only come from fsxz.
        ET_ssxz = (EditText) view.findViewById(R.id.editText5);
        ET_ssxz.setFocusable(false);
        ET_ssxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ssxz_More();
            }
        });

        // Starts parsing the region data in the background, so the picker is usually ready by the
        // time the user taps it.
        initdata();
        ET_sxdq = (EditText) view.findViewById(R.id.editText22);//所住地区
        ET_sxdq.setFocusable(false);
        ET_sxdq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                szdq_More();
            }
        });

        // Restores values saved by an earlier confirm; each one is written only when non-empty, so
        // editText4 keeps diqu when no insured area was saved.
        if (Activity_sbkzzsl.activity.txxx_ssxz.length() > 0) {
            ((EditText) view.findViewById(R.id.editText5)).setText(Activity_sbkzzsl.activity.txxx_ssxz);
        }
        if (Activity_sbkzzsl.activity.txxx_cbqy.length() > 0) {
            ((EditText) view.findViewById(R.id.editText4)).setText(Activity_sbkzzsl.activity.txxx_cbqy);
        }
        if (Activity_sbkzzsl.activity.txxx_cbdw.length() > 0) {
            ((EditText) view.findViewById(R.id.editText6)).setText(Activity_sbkzzsl.activity.txxx_cbdw);
        }

        // Restored into the fragment's fields as well as the text, so confirming without reopening
        // the picker saves the same region again.
        if (Activity_sbkzzsl.activity.txxx_szdq_PROVINCE.length() > 0) {
            txxx_szdq_PROVINCE = Activity_sbkzzsl.activity.txxx_szdq_PROVINCE;
        }
        if (Activity_sbkzzsl.activity.txxx_szdq_CITY.length() > 0) {
            txxx_szdq_CITY = Activity_sbkzzsl.activity.txxx_szdq_CITY;
        }
        if (Activity_sbkzzsl.activity.txxx_szdq_COUNTY.length() > 0) {
            txxx_szdq_COUNTY = Activity_sbkzzsl.activity.txxx_szdq_COUNTY;
        }
        // With parts P, C and A this shows "P C A"; with nothing saved it shows two spaces, which
        // the confirm check treats as empty.
        ET_sxdq.setText(txxx_szdq_PROVINCE + " " + txxx_szdq_CITY + " " + txxx_szdq_COUNTY);

        if (Activity_sbkzzsl.activity.txxx_txdz.length() > 0) {
            ((EditText) view.findViewById(R.id.editText7)).setText(Activity_sbkzzsl.activity.txxx_txdz);
        }
        if (Activity_sbkzzsl.activity.txxx_yddh.length() > 0) {
            ((EditText) view.findViewById(R.id.editText8)).setText(Activity_sbkzzsl.activity.txxx_yddh);
        }
        if (Activity_sbkzzsl.activity.txxx_gddh.length() > 0) {
            ((EditText) view.findViewById(R.id.editText9)).setText(Activity_sbkzzsl.activity.txxx_gddh);
        }

        // Only 临猗县 changes labels; 盐湖区 and any other district keep the layout's text.
        switch (Activity_sbkzzsl.activity.diqu) {
            case "运城市盐湖区":
                break;
            case "运城市临猗县":
                ((TextView) view.findViewById(R.id.textView54)).setText("所属类型");
                ((TextView) view.findViewById(R.id.textView64)).setText("备用电话");
                ((TextView) view.findViewById(R.id.textView63)).setText("手机号码");
                break;
        }

        // The reply arrives asynchronously, so a type dialog opened before it arrives lists the
        // defaults.
        select_dq_lx();
        return view;
    }

    //查询该地区的所有保险类型
    private void select_dq_lx() {
        // Request parameters: a select action on the area-insurance-type object, with the current
        // city id as the data.
        SortedMap<String, String> aSortedMap = new TreeMap<String, String>();
        aSortedMap.put("action", "select");
        aSortedMap.put("obname", "insareainsurancetype");
        aSortedMap.put("jsondata", Activity_Main.MG.Select_city_id);

        String url = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";

        // The callback gets the raw response text, or null, which the code treats as a timeout.
        new Utils_WebAPI().WebAPI_Request(Activity_sbkzzsl.activity, url, aSortedMap, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String str) {
                if (str != null) {
                    // A response that does not parse into BaseDto is wrapped with Code 700 and the
                    // raw text as Msg, so it falls into the failure branch and shows that text.
                    BaseDto aBaseDto = (BaseDto) JsonUtils.GetObject(str, BaseDto.class);
                    if (aBaseDto == null) {
                        aBaseDto = new BaseDto();
                        aBaseDto.Code = 700;
                        aBaseDto.Msg = str;
                    }

                    if (aBaseDto.Code == 200) {
                        try {
                            // Data is serialized back to JSON and read as an array; optString
                            // gives "" for an element without insurancetypename.
                            String datastr = JsonUtils.ToJSon(aBaseDto.Data);

                            JSONArray array = new JSONArray(datastr);
                            int length = array.length();
                            // An empty array leaves fsxz unchanged rather than leaving no choices.
                            if (length > 0) {
                                fsxz = new String[length];
                                for (int i1 = 0; i1 < length; i1++) {
                                    JSONObject obj = array.getJSONObject(i1);

                                    String insurancetypename = obj.optString("insurancetypename");//保险类型名称

                                    fsxz[i1] = insurancetypename;
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse failure fsxz may already be replaced by a partly filled
                            // array.
                            MyLog.i("查询开通区域所属类型", "查询开通区域所属类型,解析JSON失败," + "错误:" + e.getMessage());
                            new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("解析JSON失败").setMessage(aBaseDto.Msg).setPositiveButton("确定", null).show();
                        }
                    } else {
                        MyLog.i("查询开通区域所属类型失败", "查询开通区域所属类型失败,Code:" + aBaseDto.Code + "错误内容:" + aBaseDto.Msg);
                        new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("查询开通区域所属类型失败").setMessage(aBaseDto.Msg).setPositiveButton("确定", null).show();
                    }
                } else {
                    MyLog.i("连接超时", "连接超时.");
                    new AlertDialog.Builder(Activity_sbkzzsl.activity).setTitle("查询开通区域所属类型失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                }


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 所属险种-更多操作
     */
    public void ssxz_More() {
        // The dialog is rebuilt on each call from the current fsxz and always preselects the first
        // entry, whatever the field holds; choosing one writes it and dismisses.
        AlertDialog dialog = new AlertDialog.Builder(Activity_sbkzzsl.activity).setSingleChoiceItems(fsxz, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ET_ssxz.setText(fsxz[which]);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();

        //按返回键或菜单键对话框不消失
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Back and Menu are consumed, so the dialog closes only by choosing an item or
            // pressing 取消.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                    return true;

                return false;
            }
        });
        dialog.show();
    }

    /**
     * 联动数据
     */
    private void initdata() {
        // Only the first call starts a thread; later calls on the same instance do nothing, so the
        // lists are not appended to twice.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    initJsonData();
                }
            });
            thread.start();
        }
    }

    /**
     * Runs on the loader thread: reads province.json from assets, parses it, then fills the three
     * parallel lists the picker needs.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(Activity_sbkzzsl.activity, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // Example: a province with cities X and Y, where Y has no areas, adds [X, Y] to
        // options2Items and [[X's areas], [""]] to options3Items.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级)

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            options2Items.add(CityList);//添加城市数据
            options3Items.add(Province_AreaList);//添加地区数据
        }
        // Set only after all three lists are filled, so szdq_More never builds a picker from
        // partial data.
        isLoaded = true;
    }

    /**
     * Each array element is converted to a JsonBean with Gson; any exception is printed and
     * whatever parsed before it is returned, possibly an empty list.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }


    //条件选择器
    public void szdq_More() {
        // Refuses to open while the loader thread is still running.
        if (!isLoaded) {
            Toast.makeText(Activity_sbkzzsl.activity, "数据加载中,请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The three indices select into the parallel lists; for a city without areas the county is
        // "", so the text becomes "P C " with a trailing space.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(Activity_sbkzzsl.activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                txxx_szdq_PROVINCE = options1Items.get(options1).getPickerViewText();//省
                txxx_szdq_CITY = options2Items.get(options1).get(options2);//市
                txxx_szdq_COUNTY = options3Items.get(options1).get(options2).get(options3);//地区

                Toast.makeText(Activity_sbkzzsl.activity, txxx_szdq_PROVINCE + " " + txxx_szdq_CITY + " " + txxx_szdq_COUNTY, Toast.LENGTH_SHORT).show();

                ET_sxdq.setText(txxx_szdq_PROVINCE + " " + txxx_szdq_CITY + " " + txxx_szdq_COUNTY);
            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // A new picker is built on every tap and fed the three lists in matching order.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//添加数据
        pvOptions.show();
    }
}
