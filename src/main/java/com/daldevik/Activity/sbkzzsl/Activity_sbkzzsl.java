/*
 * Runs the self-service social security card flow. On creation it asks the cloud API which areas
 * have self-service enabled and checks the selected city against that list. It then either refuses
 * with a blocking dialog or places the application or progress-query fragment in
 * ConstraintLayout_d. Screens are swapped through the static QH_fragment, which goes through the
 * static activity reference set in onCreate, so it only works after onCreate. Back and the return
 * button both go through a_close. onActivityResult turns request 1 (a file at PhotoUtil.imageName)
 * or request 2 (the Uri in the returned Intent) into a crop, and passes the cropped bitmap
 * (request 3) to the registered photo screens.
 */
package com.daldevik.Activity.sbkzzsl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Method_General;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.PhotoUtil;
import com.daldevik.ycsfrz.Utils.UriPathUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sbkzzsl extends AppCompatActivity {
    /**
     * Person and form fields start as empty strings rather than null.
     */
    public String RY_name = "";
    public String RY_id = "";
    public String RY_phone = "";

    public String txxx_ssxz = "";
    public String txxx_cbqy = "";
    public String txxx_cbqy_AREACODE = "";
    public String txxx_cbdw = "";
    public String txxx_szdq_PROVINCE = "";
    public String txxx_szdq_CITY = "";
    public String txxx_szdq_COUNTY = "";
    public String txxx_txdz = "";
    public String txxx_yddh = "";
    public String txxx_gddh = "";
    public String grxx_zjqx = "";
    public String grxx_zjqx_qs = "";
    public String grxx_zjqx_js = "";
    public String grxx_mz = "";
    public String grxx_jhr_gx = "";
    public String grxx_jhr_xm = "";
    public String grxx_jhr_zj = "";
    public String grxx_jhr_dh = "";

    public Bitmap zjxx_zm_bmp;          //证件信息正面
    public byte[] zjxx_zm_bmp_bt;       //证件信息正面
    public Bitmap zjxx_fm_bmp;          //证件信息反面
    public byte[] zjxx_fm_bmp_bt;       //证件信息反面
    public Bitmap zjxx_hk_bmp;          //证件信息户口
    public byte[] zjxx_hk_bmp_bt;       //证件信息户口
    public Bitmap zpxx_bmp;             //照片信息
    public Bitmap zpxx_bmp_yt;          //原头像
    public byte[] zpxx_bmp_bt;          //照片信息字节数组
    public byte[] zpxx_bmp_bt_yt;       //原头像字节数组

    /**
     * 0 means the first screen, and only then does a_close finish the activity; any other value
     * makes a_close reset it to 0 and return to Fragment_sbkzzsl_3.
     */
    int stage_ID = 0;
    int age = -1;
    int ZT_txxx = -1;
    int ZT_grxx = -1;
    int ZT_zjxx = -1;
    int ZT_zmxx = -1;
    public String diqu = "";

    public SortedMap<String, String> Open_qx = new TreeMap<String, String>();   //已开通申领的区县

    public static int Business_type = 0;    //0:全部 1:社保卡自助申领 2:进度查询

    /**
     * Assigned in onCreate and used by QH_fragment, the select_dq callback and onActivityResult;
     * because QH_fragment is static and goes through this field, Fragment_sbkzzsl_1 can switch
     * screens by calling Activity_sbkzzsl.QH_fragment.
     */
    public static Activity_sbkzzsl activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbkzzsl);
        // Must be set before select_dq runs, because its request and its dialogs use this static
        // reference.
        activity = this;

        ImageButton imageButton_return = (ImageButton) findViewById(R.id.imageButton_return);
        imageButton_return.setOnTouchListener(Method_General.TouchDark);
        imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close();
            }
        });

        // No fragment is placed until the server reply has been matched in du and lx has run.
        select_dq();
    }

    /**
     * Leaving from a later stage clears the static references of the photo and ID screens, so
     * onActivityResult stops passing cropped bitmaps to them, and then shows Fragment_sbkzzsl_3.
     */
    public void a_close() {
        if (stage_ID == 0) {
            finish();
        } else {
            stage_ID = 0;
            Fragment_sbkzzsl_zpxx.fragment = null;
            Fragment_sbkzzsl_zjxx.fragment = null;
            QH_fragment(new Fragment_sbkzzsl_3());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through a_close at every stage; the method never calls super and returns
        // false for every key.
        if (keyCode == event.KEYCODE_BACK) {
            a_close();
        }
        return false;
    }


    //查询已开通的区域
    private void select_dq() {
        // TreeMap keeps the parameters sorted by name; the request sends the action, the object
        // name and a fixed jsondata text to AppInvoke.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("action", "select");
        params.put("obname", "insopnenuparea");
        params.put("jsondata", "无");
        String strAPIURL = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";

        new Utils_WebAPI().WebAPI_Request(activity, strAPIURL, params, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String rtn) {
                // A null reply is treated as a timeout and only shows a dialog, so the flow stops
                // here.
                if (rtn != null) {
                    // If the reply does not parse as BaseDto, the raw text becomes the message
                    // under code 700, so it falls into the failure branch and is shown to the
                    // user.
                    BaseDto dto = (BaseDto) JsonUtils.GetObject(rtn, BaseDto.class);
                    if (dto == null) {
                        dto = new BaseDto();
                        dto.Code = 700;
                        dto.Msg = rtn;
                    }

                    if (dto.Code == 200) {
                        try {
                            // Data is serialised again and read as an array of objects; optString
                            // gives an empty string for a missing areaname or areacode.
                            String strJson = JsonUtils.ToJSon(dto.Data);
                            JSONArray jsonarr = new JSONArray(strJson);
                            int len = jsonarr.length();

                            if (len > 0) {
                                String areaName = "";
                                String areaCode = "";

                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonobj = jsonarr.getJSONObject(i);
                                    areaName = jsonobj.optString("areaname");
                                    areaCode = jsonobj.optString("areacode");
                                    // Keyed by name, so two rows with the same areaname keep only
                                    // the last code; an empty array leaves the map empty, and du
                                    // then reports the area as not opened.
                                    Open_qx.put(areaName, areaCode);
                                }
                            }
                            du();
                        } catch (JSONException e) {
                            MyLog.i("查询开通社保卡自助申领地区", "查询开通社保卡自助申领地区,解析JSON失败,错误:" + e.getMessage());
                            new AlertDialog.Builder(activity).setTitle("解析JSON失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                        }
                    } else {
                        MyLog.i("查询开通社保卡自助申领地区失败", "查询开通社保卡自助申领地区失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                        new AlertDialog.Builder(activity).setTitle("查询开通社保卡自助申领地区失败").setMessage(dto.Msg).setPositiveButton("确定", null).show();
                    }
                } else {
                    MyLog.i("连接超时", "连接超时.");
                    new AlertDialog.Builder(activity).setTitle("查询开通社保卡自助申领地区失败").setMessage("连接超时,稍后再试").setPositiveButton("确定", null).show();
                }
            }
        });
    }

    //匹配开通的地区
    private void du() {
        // Walks the map in area-name order and stops at the first code equal to Select_city_id, so
        // strValue holds the matched code only when matchtrue is set; for example, with
        // Select_city_id "X1" and entries East→"X2" and West→"X1", it stops at West.
        boolean matchtrue = false;
        String strKey = "";
        String strValue = "";

        Iterator iter = Open_qx.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            strKey = (String) entry.getKey();
            strValue = (String) entry.getValue();
            if (Activity_Main.MG.Select_city_id.equals(strValue)) {
                matchtrue = true;
                break;
            }
        }

        if (matchtrue == true) {
            // diqu takes its name from the app's own city table for the matched code, not from the
            // server's areaname.
            diqu = Activity_Main.MG.City_Code.GetCityName(strValue);
            lx();
        } else {
            // Not cancelable, and its key listener swallows back and menu, so the only way out is
            // the button; stage_ID is still 0 here, so a_close finishes the activity.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage("当前地区没有开通社保卡自助申领")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            a_close();
                        }
                    })
                    .create();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        return true;
                    }
                    return false;
                }
            });
            alertDialog.show();
        }
    }

    //单独选择业务
    private void lx() {
        // 0 asks the user, 1 and 2 skip the dialog, and any other value opens nothing.
        if (Business_type == 0)//选择种类
        {
            String[] sex = new String[]{"自助申领", "进度查询"};
            // Item 0 is preselected, but a fragment opens only when an item is tapped; cancel
            // closes through a_close.
            AlertDialog alertDialog = new AlertDialog.Builder(activity).setCancelable(false).setSingleChoiceItems(sex, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        QH_fragment(new Fragment_sbkzzsl_1());
                    } else {
                        QH_fragment(new Fragment_sbkzzsljd());
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    a_close();
                }
            }).create();

            // Blocks back and menu as in du, so the dialog can only be left by choosing an item or
            // pressing cancel.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        return true;
                    }
                    return false;
                }
            });
            alertDialog.show();
        } else if (Business_type == 1) {
            QH_fragment(new Fragment_sbkzzsl_1());
        } else if (Business_type == 2) {
            QH_fragment(new Fragment_sbkzzsljd());
        } else {
        }
    }

    /**
     * Replaces whatever is in ConstraintLayout_d without adding to the back stack;
     * commitAllowingStateLoss lets it run from network and dialog callbacks even after state has
     * been saved, but then the change may not survive a restore.
     */
    public static void QH_fragment(Fragment fragment) {
        // 代码实现切换
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ConstraintLayout_d, fragment)
                .commitAllowingStateLoss();
    }


    /**
     * Crop output path, set when request 1 or 2 starts cropping and read when request 3 returns,
     * so both steps rely on this same activity instance.
     */
    private String path;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 0 is Activity.RESULT_CANCELED, so any cancelled request ends here.
        if (resultCode == 0) {
            return;
        }

        if (requestCode == 1) {
            File picture = null;
            if (Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState())) {
                picture = new File(Environment.getExternalStorageDirectory()
                        + PhotoUtil.imageName);
                if (!picture.exists()) {
                    picture = new File(Environment.getExternalStorageDirectory()
                            + PhotoUtil.imageName);
                }
            } else {
                picture = new File(activity.getFilesDir() + PhotoUtil.imageName);
                if (!picture.exists()) {
                    picture = new File(activity.getFilesDir()
                            + PhotoUtil.imageName);
                }
            }

            // An empty path aborts before cropping; otherwise the image at picture is cropped into
            // the Uri built from path.
            path = PhotoUtil.getPath(activity);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Uri mImageCaptureUri = UriPathUtils.getUri(activity, path);
            PhotoUtil.startPhotoZoom(activity, Uri.fromFile(picture), mImageCaptureUri);
        }

        // This check comes after request 1 because a camera result may arrive with no Intent.
        // Request 2 needs data; request 3 reads the cropped file at path.
        if (data == null && requestCode != 3) {
            return;
        }

        if (requestCode == 2) {
            path = PhotoUtil.getPath(activity);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Uri mImageCaptureUri = UriPathUtils.getUri(activity, path);
            // Same as request 1, except that the source is the Uri carried by the returned Intent.
            PhotoUtil.startPhotoZoom(activity, data.getData(), mImageCaptureUri);
        }

        if (requestCode == 3) {
            // When convertToBitmap returns null nothing is passed on; otherwise the same bitmap
            // goes to every screen whose static reference is set, which can be both.
            Bitmap bmp = PhotoUtil.convertToBitmap(path);
            if (bmp != null) {
                if (Fragment_sbkzzsl_zpxx.fragment != null) {
                    Fragment_sbkzzsl_zpxx.fragment.set_bmp(bmp);
                }
                if (Fragment_sbkzzsl_zjxx.fragment != null) {
                    Fragment_sbkzzsl_zjxx.fragment.set_bmp(bmp);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
