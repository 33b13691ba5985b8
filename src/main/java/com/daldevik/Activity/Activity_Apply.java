/*
 * Runs a screen where the user files an application made of a written reason and a set of photos.
 * On start it asks the server for the user's earlier applications. If none has state "2", it
 * fetches the application types and shows a type picker, and the chosen type adds photo slots to
 * the list. Each slot is filled by camera or album followed by a crop, and its image is kept at
 * three sizes. Submitting first uploads all slot images packed into two length-prefixed blobs,
 * then uses the path the server returns to insert the application record; each request POSTs on a
 * new thread and replies through a Handler made on the UI thread.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.ActionSheetDialog;
import com.daldevik.ycsfrz.Utils.Base64.Base64Encoder;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.PhotoUtil;
import com.daldevik.ycsfrz.Utils.UriPathUtils;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;
import com.daldevik.ycsfrz.xml_utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Apply extends Activity {
    /**
     * Used as the initial title text, as the log tag and as the prefix of failure dialog titles;
     * picking a type replaces only the title text.
     */
    public String name = "个人申请";

    /**
     * One HUD instance is shared by the record query and the upload chain, so each path must
     * dismiss it on every outcome.
     */
    lw_ZProgressHUD progressHUD;
    LinearLayout applyListLayout;
    /**
     * Holds the application reason; it must be non-empty to submit and is sent as the record's
     * remarks in web_sqyy.
     */
    EditText ET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        progressHUD = lw_ZProgressHUD.getInstance(this);
        TextView TextView_CS = findViewById(R.id.textView_check_s);
        TextView_CS.setText(name);

        ImageButton ImageButton_Back = findViewById(R.id.imageButton_return);
        // Reuses a touch listener kept on Activity_Main.MG, so the back button gets the same
        // pressed look as the rest of the app.
        ImageButton_Back.setOnTouchListener(Activity_Main.MG.TouchDark);
        ImageButton_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_close();
            }
        });


        applyListLayout = findViewById(R.id.check_ll);

        ET = findViewById(R.id.idcard_sqcl_explain);

        Button button_tjsqcl = findViewById(R.id.button_tjsqcl);
        button_tjsqcl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ET.clearFocus();
                // Adds one more generic slot on top of those the type picker created; new_data
                // refuses once nine slots exist.
                new_data("添加申请材料");
            }
        });

        Button button_scsq = findViewById(R.id.button_scsq);
        button_scsq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ET.clearFocus();

                // Submission requires a non-empty reason, an image in every slot and a chosen type;
                // otherwise nothing is sent.
                if (ET.getText().length() < 1) {
                    Toast.makeText(Activity_Main.main_Activity, "申请原因为空,请输入申请原因!!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Every slot, including any added by hand, must hold a cropped image, because
                // web_implement_c reads bmp_bt and bmp_bt_mini from each slot without a null
                // check.
                for (int a = 0; a < my_apply.size(); a++) {
                    if (my_apply.get(a).bmp == null) {
                        Toast.makeText(Activity_Main.main_Activity, "有申请材料为空,请添加申请材料!!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // type_n stays -1 until a row in the type dialog is tapped, so this blocks
                // submission when the types never loaded or none was chosen.
                if (type_n < 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有选择申请类型!!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Starts the two-step upload; the toast shows at once while the POST runs in the
                // background.
                web_implement_c();
                Toast.makeText(Activity_Main.main_Activity, "上传申请中请稍后...", Toast.LENGTH_SHORT).show();
            }
        });

        // Only the record query starts here; the type list and picker follow from its reply, so
        // the slots are empty until then.
        web_implement_c_sqjl();
    }

    /**
     * Clears each slot's bitmap and its ImageView before finishing, so the scaled images are no
     * longer held by this screen's views.
     */
    public void a_close() {
        for (int a = 0; a < my_apply.size(); a++) {
            my_apply.get(a).bmp = null;
            my_apply.get(a).img_v.setImageBitmap(null);
        }
        finish();
    }

    /**
     * 重写按返回键的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            a_close();
        }

        // Returns false for every key, including Back after a_close has already been called.
        return false;
    }

    public Handler mHandler_web_api_c_sqjl;

    private void web_implement_c_sqjl() {
        progressHUD.setMessage("正在查询");
        progressHUD.show();

        MyLog.i(name, "进入方法");

        // A Handler built with the no-argument constructor binds to the looper of the thread that
        // creates it, here the UI thread, so handleMessage may show dialogs and update the HUD.
        mHandler_web_api_c_sqjl = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://WEB接口

                        // The HUD is dismissed before the reply is checked, so web_sqlx, which
                        // shows no HUD of its own, runs with none on screen.
                        progressHUD.dismissWithSuccess("正在加载");

                        String err = "";
                        String string_json = (String) msg.obj;
                        // A null reply from WebServiceUtils.HttpRequest is reported as a
                        // connection timeout.
                        if (string_json != null) {
                            //Json转对象
                            BaseDto baseDto = JsonUtils.GetObject(string_json, BaseDto.class);
                            // When the reply is not parseable as a BaseDto, a synthetic code 700
                            // carrying the raw text is used, so it falls to the generic error
                            // branch and the text is shown to the user.
                            if (baseDto == null) {
                                baseDto = new BaseDto();
                                baseDto.Code = 700;
                                baseDto.Msg = string_json;
                            }
                            // Code 201 is treated like an empty record list and goes straight on
                            // to loading the types.
                            if (baseDto.Code == 201) {
                                web_sqlx();
                            } else if (baseDto.Code == 200) {
                                JSONArray jsonArray;
                                try {
                                    // Data is serialized back to JSON text so it can be parsed as
                                    // an org.json array; text under 10 characters, such as "[]",
                                    // counts as no records.
                                    String jsonArrayData = JsonUtils.ToJSon(baseDto.Data);
                                    // A payload under 10 characters, such as "[]", means there are
                                    // no records, so it goes straight to web_sqlx and the type
                                    // dialog is shown.
                                    if (jsonArrayData == null || jsonArrayData == "null" || jsonArrayData.length() < 10) {//无数据
                                        web_sqlx();
                                        return;
                                    }
                                    // A non-array payload makes this throw JSONException, which is
                                    // caught below and shown with the server message.
                                    jsonArray = new JSONArray(jsonArrayData);

                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);

                                            // Numeric states may arrive as "2.0", so the ".0" is
                                            // stripped before matching; for example "2.0" becomes
                                            // "2". Only state "2" changes the flow, and the other
                                            // states fall through to the next record.
                                            switch (obj.optString("state").replace(".0", "")) {
                                                case "0":
                                                    break;
                                                case "1":
                                                    break;
                                                case "2":
                                                    // State "2" is the value web_sqyy writes for a new
                                                    // application, so one pending record blocks a new
                                                    // one: the dialog cannot be cancelled and its only
                                                    // button closes the screen.
                                                    AlertDialog alertDialog = new AlertDialog.Builder(Activity_Apply.this)
                                                            .setTitle(R.string.app_name)
                                                            .setCancelable(false)
                                                            .setMessage("您有未审核的申请\n请等待审核后再提交新的申请")
                                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    a_close();
                                                                }
                                                            })
                                                            .create();

                                                    // Back and Menu are consumed, so the dialog can only
                                                    // be left through its button.
                                                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                        @Override
                                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                            //如果返回值是true，则屏蔽系统键，否则不屏蔽
                                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                                    ||  keyCode ==  KeyEvent.KEYCODE_MENU) {
                                                                return true;
                                                            }
                                                            return  false;
                                                        }
                                                    });
                                                    alertDialog.show();
                                                    // Returning here skips web_sqlx, so the type picker
                                                    // never appears while an application is pending.
                                                    return;
                                                case "3":
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                    }
                                    // Reached when no record has state "2", including an empty
                                    // array.
                                    web_sqlx();
                                } catch (JSONException e) {
                                    MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                                    // The dialog shows baseDto.Msg, not the exception text, which
                                    // goes only to the log.
                                    new android.app.AlertDialog.Builder(Activity_Apply.this).setTitle(name + "失败,解析JSON失败").setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                                }
                            } else {
                                MyLog.i(name, name + "失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                                new android.app.AlertDialog.Builder(Activity_Apply.this).setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            err = "连接超时,稍后再试";
                            MyLog.i("连接超时", "连接超时.");
                            new android.app.AlertDialog.Builder(Activity_Apply.this).setTitle(name + "失败").setMessage(err).setPositiveButton("确定", null).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };

        // The network call blocks, so it runs on its own thread and passes the raw reply (possibly
        // null) back in Message.obj with what = 0, the only case the handler acts on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request body names the server operation and the account, and carries the
                // user id added on the next line.
                xml_utils Body = new xml_utils("select_application_record", Activity_Main.MG.get_ACCOUNT_name());

                Body.no_add("uid", Activity_Main.MG.get_user_ID());

                SortedMap<String, String> formparams = new TreeMap<>();
                formparams.put("action", "interface");
                formparams.put("obname", "invoke");
                formparams.put("jsondata", Body.get_String());

                MyLog.i("web新接口json", formparams.toString());
                // All requests in this class go to the same interface endpoint; only the operation
                // name in jsondata differs.
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

                MyLog.i("web新接口path", path);
                String string = WebServiceUtils.HttpRequest(path, formparams, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = string;

                mHandler_web_api_c_sqjl.sendMessage(message);
            }
        }).start();
    }

    public Handler mHandler_web_api_sqlx;
    SortedMap<String, String> param_sqlx = new TreeMap<>();

    private void web_sqlx() {
        MyLog.i(name, "进入方法");

        // Same reply handling as the record query, except there is no HUD to dismiss.
        mHandler_web_api_sqlx = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://WEB接口

                        String err = "";
                        String string_json = (String) msg.obj;
                        if (string_json != null) {
                            //Json转对象
                            BaseDto baseDto = JsonUtils.GetObject(string_json, BaseDto.class);
                            if (baseDto == null) {
                                baseDto = new BaseDto();
                                baseDto.Code = 700;
                                baseDto.Msg = string_json;
                            }
                            if (baseDto.Code == 200) {
                                JSONArray jsonArray;
                                try {
                                    String jsonArrayData = JsonUtils.ToJSon(baseDto.Data);
                                    // With no types returned the method ends silently: no dialog,
                                    // no picker and no slots appear, and type_n stays -1 so
                                    // submission is refused.
                                    if (jsonArrayData == null || jsonArrayData == "null" || jsonArrayData.length() < 10) {//无数据
                                        return;
                                    }
                                    jsonArray = new JSONArray(jsonArrayData);
                                    final int length = jsonArray.length();

                                    if (length > 0) {
                                        // 创建对象数组
                                        type_name = new String[length];
                                        type_id = new int[length];
                                        type_remarks = new String[length];

                                        for (int i = 0; i < length; i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);

                                            type_name[i] = obj.optString("typename");
                                            // Ids may arrive as "3.0", which becomes 3 after the
                                            // ".0" is stripped.
                                            type_id[i] = Integer.parseInt(obj.optString("id").replace(".0", ""));
                                            type_remarks[i] = obj.optString("remarks");
                                        }

                                        // The picker is shown only when at least one type was
                                        // parsed.
                                        Choice_apply();
                                    }
                                } catch (JSONException e) {
                                    MyLog.i(name, name + "失败,解析JSON失败,错误:" + e.getMessage());
                                    new android.app.AlertDialog.Builder(Activity_Main.main_Activity).setTitle(name + "失败,解析JSON失败").setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                                }
                            } else {
                                MyLog.i(name, name + "失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                                new AlertDialog.Builder(Activity_Apply.this).setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            err = "连接超时,稍后再试";
                            MyLog.i("连接超时", "连接超时.");
                            new android.app.AlertDialog.Builder(Activity_Apply.this).setTitle(name + "失败").setMessage(err).setPositiveButton("确定", null).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };


        xml_utils Body = new xml_utils("select_application_type", Activity_Main.MG.get_ACCOUNT_name());

        // The type query is built into param_sqyy, the map that web_sqyy fills again later with
        // the same three keys before submitting.
        param_sqyy.put("action", "interface");
        param_sqyy.put("obname", "invoke");
        param_sqyy.put("jsondata", Body.get_String());

        MyLog.i("web新接口json", param_sqyy.toString());

        // The body is built on the UI thread; only the POST and message hand-off run on the
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

                MyLog.i("web新接口path", path);
                String string = WebServiceUtils.HttpRequest(path, param_sqyy, "UTF-8", "POST");
                Message message = new Message();
                message.what = 0;
                message.obj = string;

                mHandler_web_api_sqlx.sendMessage(message);
            }
        }).start();
    }

    /**
     * Initial parallel arrays that the type reply overwrites; Choice_apply's switch matches the
     * type name strings, so a server name other than these two gets a single generic slot.
     */
    String[] type_name = {"修改身份证号码", "申请远程认证核查"};
    int[] type_id = {1, 2};
    String[] type_remarks = {"", ""};
    /**
     * -1 means no type chosen; otherwise it indexes type_name and type_id at submit time.
     */
    int type_n = -1;

    /**
     * 选择申请类型
     */
    public void Choice_apply() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("请选择申请类型")
                .setCancelable(false)
                .setSingleChoiceItems(type_name, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Activity_Main.main_Activity, type_name[which], Toast.LENGTH_SHORT).show();

                        // Each tap adds slots and closes the dialog, so one picker showing yields
                        // one set of slots.
                        type_n = which;
                        TextView textView_CS = (TextView) findViewById(R.id.textView_check_s);
                        textView_CS.setText(type_name[which]);

                        // The matched name decides the slots: both named types add four (three
                        // fixed photo slots plus one generic), any other adds one generic slot.
                        switch (type_name[type_n]) {
                            case "修改身份证号码":
                                new_data("添加身份证正面");
                                new_data("添加身份证反面");
                                new_data("添加本人正面");

                                new_data("添加申请材料");
                                break;
                            case "申请远程认证核查":

                                // When Activity_Main.MG.remotelock is 1 or 2 this type is refused
                                // with a dialog that closes the screen.
                                if (Activity_Main.MG.remotelock == 1
                                        || Activity_Main.MG.remotelock == 2) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(Activity_Apply.this)
                                            .setTitle(R.string.app_name)
                                            .setCancelable(false)
                                            .setMessage("已经是远程认证状态,无需再次申请")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    a_close();
                                                }
                                            })
                                            .create();

                                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            //如果返回值是true，则屏蔽系统键，否则不屏蔽
                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                    ||  keyCode ==  KeyEvent.KEYCODE_MENU) {
                                                return true;
                                            }
                                            return  false;
                                        }
                                    });
                                    alertDialog.show();

                                    // This break leaves the switch without adding slots; the
                                    // picker is still dismissed below.
                                    break;
                                }

                                new_data("添加身份证正面");
                                new_data("添加身份证反面");
                                new_data("添加本人正面");

                                new_data("添加申请材料");
                                break;
                            default:
                                new_data("添加申请材料");
                                break;
                        }

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the type choice closes the whole screen, since no application
                        // can be filed without a type.
                        a_close();
                    }
                })
                .create();

        // Back and Menu are swallowed so the picker can only end through a row tap or the cancel
        // button.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //如果返回值是true，则屏蔽系统键，否则不屏蔽
                if (keyCode == KeyEvent.KEYCODE_BACK
                        ||  keyCode ==  KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return  false;
            }
        });
        alertDialog.show();
    }

    /**
     * Slot list in display order; each slot's index here equals its id, which is what apply_n
     * points to.
     */
    public ArrayList<apply_data_c> my_apply = new ArrayList<>();

    /**
     * 添加审核图片
     */
    public void new_data(String str) {
        // Adding is refused once size exceeds 8, so at most nine slots exist: at size 8 one more
        // is added, at size 9 none.
        if (my_apply.size() > 8) {
            Toast.makeText(Activity_Main.main_Activity, "上传材料已经到上限!!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The slot id is taken as the current size before adding, so ids run 0, 1, 2 … and match
        // list positions because slots are never removed.
        my_apply.add(new apply_data_c(str, my_apply.size()));

        // The newest slot's layout is appended to the end of the scrolling list.
        applyListLayout.addView(my_apply.get(my_apply.size() - 1).get_cl());
    }

    /**
     * 审核图片数据结构
     */
    public class apply_data_c {
        /**
         * Index of the slot in my_apply, stored on its button tag so the click can find the slot
         * again.
         */
        public int id = -1;

        ConstraintLayout modularLayout;
        ImageView img_v;

        //缩放后的图片
        Bitmap bmp;
        //原图字节
        byte[] bmp_bt;
        //缩略图字节
        byte[] bmp_bt_mini;

        public apply_data_c(String str, int num) {
            id = num;
            // Inflated with a null root, so the layout is attached only when new_data adds it to
            // applyListLayout.
            View view = getLayoutInflater().inflate(R.layout.activity_apply_modular, null);

            modularLayout = view.findViewById(R.id.modular_apply);

            img_v = view.findViewById(R.id.imageView13);

            Button button_sqcl = view.findViewById(R.id.button_sqcl);
            button_sqcl.setText(str);
            // The tag carries the slot index to the click handler, which parses it back with
            // toString and parseInt.
            button_sqcl.setTag(id);

            button_sqcl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ET.clearFocus();
                    // Records which slot the photo is for; the crop result in onActivityResult
                    // writes into my_apply.get(apply_n).
                    apply_n = Integer.parseInt(v.getTag().toString());

                    options();
                }
            });
        }

        public ConstraintLayout get_cl() {
            return modularLayout;
        }

        public void set_bmp(Bitmap b) {
            // Three forms of one image: a copy fitted inside 720×720 for display, JPEG bytes of
            // the uncropped-size input b for the full upload, and JPEG bytes of a copy fitted
            // inside 200×200 for the thumbnail upload.
            bmp = get_bmp(b, 720, 720);
            bmp_bt = Bitmap2Bytes(b);

            bmp_bt_mini = Bitmap2Bytes(get_bmp(b, 200, 200));

        }
    }

    /**
     * 等比例图片缩放
     *
     * @param bmp 图片
     * @param w   最大宽度
     * @param h   最大高度
     */
    public Bitmap get_bmp(Bitmap bmp, int w, int h) {
        //图片等比例缩放
        if (bmp.getWidth() > w || bmp.getHeight() > h) {
            // Only images larger than the box in either direction are shrunk. The width ratio is
            // used when scaling to width w keeps the height under h, else the height ratio; for
            // example 1440×960 into 720×720 gives 720/1440×960 = 480 < 720, so 0.5 and 720×480,
            // while 960×1440 gives 1080, so 720/1440 = 0.5 and 480×720.
            float proportion = 1;

            //判断宽高
            if ((float) w / bmp.getWidth() * bmp.getHeight() < h) {
                proportion = (float) w / bmp.getWidth();
            } else {
                proportion = (float) h / bmp.getHeight();
            }
            if (proportion > 0) {
                // The same proportion is passed for both axes, keeping the aspect ratio.
                bmp = My_Button.bmp_sf(bmp, proportion, proportion);
            }
        }

        // An image already inside the box is returned as the same object, unscaled.
        return bmp;
    }

    /**
     * 图片转成byte
     */
    byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always JPEG at quality 70, so both upload blobs are JPEG streams regardless of the
        // source format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        return baos.toByteArray();
    }


    /**
     * Target file of the current crop; set when a camera or album result starts the crop and read
     * back when the crop result arrives.
     */
    private String path;

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled camera, album or crop leaves the slot as it was.
        if (resultCode == RESULT_CANCELED) {

            return;
        }

        // Camera result: the photo is read from the file PhotoUtil.imageName names, under external
        // storage when mounted, otherwise under the app's files directory.
        if (requestCode == 1) {

            //拍照返回
            File picture;

            //判断是否挂载了SD卡

            String savePath = "";
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                savePath = Environment.getExternalStorageDirectory() + PhotoUtil.imageName;
                picture = new File(savePath);

                if (!picture.exists()) {
                    savePath = Environment.getExternalStorageDirectory() + PhotoUtil.imageName;
                }
            } else {
                savePath = getFilesDir() + PhotoUtil.imageName;
                picture = new File(savePath);
                if (!picture.exists()) {
                    savePath = getFilesDir() + PhotoUtil.imageName;
                }
            }

            // A fresh path is requested for the cropped output; if none is returned the crop is
            // not started and the slot stays empty.
            path = PhotoUtil.getPath(Activity_Apply.this);

            if (TextUtils.isEmpty(path)) {

                MyLog.i(name, "随机生成的用于存放剪辑后的图片的地址失败");

                return;
            }

            // Crops the saved photo into the file at path; the crop result comes back later as
            // request code 3.
            PhotoUtil.startPhotoZoom(this, Uri.fromFile(picture), UriPathUtils.getUri(Activity_Apply.this, path));
        }

        // Camera and crop results may arrive without an Intent, so the null check comes after the
        // camera branch and exempts code 3; an album result without data is ignored.
        if (data == null && requestCode != 3) {
            return;
        }

        if (requestCode == 2) {

            //从相册选取返回
            path = PhotoUtil.getPath(Activity_Apply.this);

            if (TextUtils.isEmpty(path)) {

                MyLog.i(name, "随机生成的用于存放剪辑后的图片的地址失败");

                return;
            }

            Uri uri = UriPathUtils.getUri(Activity_Apply.this, path);

            // The album result's content Uri is the crop source, and the crop writes to the new
            // path.
            PhotoUtil.startPhotoZoom(Activity_Apply.this, data.getData(), uri);
        }

        if (requestCode == 3) {
            //裁剪返回
            Bitmap bitmap = null;
            // The cropped image is decoded from the file at path, not from the Intent.
            bitmap = PhotoUtil.convertToBitmap(path);
            if (bitmap != null) {
                // The image goes to the slot whose button was last tapped; a null decode leaves
                // that slot unchanged.
                my_apply.get(apply_n).set_bmp(bitmap);
                my_apply.get(apply_n).img_v.setImageBitmap(my_apply.get(apply_n).bmp);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers camera or album for the slot in apply_n; both lead back through onActivityResult.
     */
    protected void options() {
        //弹出actionSheet
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        dialog.setTitle("选择");
        dialog.setCancelable(false);
        dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {//直接调用拍照
                PhotoUtil.photograph(Activity_Apply.this);
            }
        }).addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                PhotoUtil.selectPictureFromAlbum(Activity_Apply.this);
            }
        }).show();
    }

    /**
     * Handler and parameter map for the file upload, the first of the two submit requests.
     */
    public Handler mHandler_web_api_c;
    SortedMap<String, String> param_c = new TreeMap<>();

    private void web_implement_c() {
        MyLog.i(name, "进入方法");
        progressHUD.setMessage("正在上传,请稍后...");
        progressHUD.show();

        mHandler_web_api_c = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://WEB接口

                        String err = "";
                        String string_json = (String) msg.obj;
                        if (string_json != null) {
                            //Json转对象
                            BaseDto baseDto = JsonUtils.GetObject(string_json, BaseDto.class);
                            if (baseDto == null) {
                                baseDto = new BaseDto();
                                baseDto.Code = 700;
                                baseDto.Msg = string_json;
                            }

                            // On success the HUD stays on screen and the returned Data, read as
                            // the upload path, is passed straight to web_sqyy.
                            if (baseDto.Code == 200) {
                                web_sqyy(baseDto.Data.toString());
                            } else {
                                // Each failure branch dismisses the HUD itself, because web_sqyy
                                // will not run to do it.
                                progressHUD.dismissWithSuccess("上传失败");

                                MyLog.i(name, name + "失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                                new android.app.AlertDialog.Builder(Activity_Apply.this).setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            progressHUD.dismissWithSuccess("上传失败");
                            err = "连接超时,稍后再试";
                            MyLog.i("连接超时", "连接超时.");
                            new android.app.AlertDialog.Builder(Activity_Apply.this).setTitle(name + "失败").setMessage(err).setPositiveButton("确定", null).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };


        /**循环合并byte*/
        //原始图byte
        byte[] bmp_b = null;
        //原始图mini
        byte[] bmp_b_mini = null;

        // Each slot becomes a 4-byte little-endian length followed by its JPEG bytes, appended in
        // slot order to two separate blobs; for example minis of 1000 and 1500 bytes give
        // 4+1000+4+1500 = 2508 bytes. With no slots both blobs stay null.
        for (int a = 0; a < my_apply.size(); a++) {
            bmp_b_mini = byteMerger(bmp_b_mini,
                    byteMerger(
                            intToBytes(my_apply.get(a).bmp_bt_mini.length),
                            my_apply.get(a).bmp_bt_mini));

            bmp_b = byteMerger(bmp_b,
                    byteMerger(
                            intToBytes(my_apply.get(a).bmp_bt.length),
                            my_apply.get(a).bmp_bt));
        }

        // The thumbnail blob and the full-size blob are sent as Base64 text inside the request
        // body.
        String bmp_s = Base64Encoder.encode(bmp_b_mini, false);
        String bmp_src_s = Base64Encoder.encode(bmp_b, false);

        xml_utils Body = new xml_utils("file-upload", Activity_Main.MG.get_ACCOUNT_name());
        Body.no_add("filename", "");

        Body.no_add("filepath", "");

        // The type name, not the id, labels the upload; the id is sent later with the record.
        Body.no_add("modular", type_name[type_n]);

        Body.no_add("filedata", bmp_s);

        Body.no_add("filesrcdata", bmp_src_s);

        Body.no_add("filetype", "1");

        Body.no_add("fileuser", Activity_Main.MG.user_ID);

        param_c.put("action", "interface");
        param_c.put("obname", "invoke");
        param_c.put("jsondata", Body.get_String());

        // The body holds the Base64 image data, so it is logged only when the whole map prints in
        // under 500 characters.
        if (param_c.toString().length() < 500) {
            MyLog.i("web新接口json", param_c.toString());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

                MyLog.i("web新接口path", path);
                String string = WebServiceUtils.HttpRequest(path, param_c, "UTF-8", "POST");

                Message message = new Message();
                message.what = 0;
                message.obj = string;

                mHandler_web_api_c.sendMessage(message);
            }
        }).start();
    }

    public Handler mHandler_web_api_sqyy;
    SortedMap<String, String> param_sqyy = new TreeMap<>();

    /**
     * Second submit step: inserts the application record that points at the files just uploaded,
     * then shows a success dialog that closes the screen.
     */
    private void web_sqyy(String uploadPath) {
        MyLog.i(name, "进入方法");

        mHandler_web_api_sqyy = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://WEB接口

                        String err = "";
                        String string_json = (String) msg.obj;
                        if (string_json != null) {
                            //Json转对象
                            BaseDto baseDto = JsonUtils.GetObject(string_json, BaseDto.class);
                            if (baseDto == null) {
                                baseDto = new BaseDto();
                                baseDto.Code = 700;
                                baseDto.Msg = string_json;
                            }
                            if (baseDto.Code == 200) {
                                // The HUD shown by web_implement_c is dismissed here, at the end
                                // of the two-step chain.
                                progressHUD.dismissWithSuccess("上传成功");
                                // The success dialog cannot be cancelled, and its only button
                                // calls a_close, which clears the slot images and finishes.
                                AlertDialog alertDialog = new AlertDialog.Builder(Activity_Apply.this)
                                        .setTitle(R.string.app_name)
                                        .setCancelable(false)
                                        .setMessage("上传申请成功")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                a_close();
                                            }
                                        })
                                        .create();

                                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        //如果返回值是true，则屏蔽系统键，否则不屏蔽
                                        if (keyCode == KeyEvent.KEYCODE_BACK
                                                ||  keyCode ==  KeyEvent.KEYCODE_MENU) {
                                            return true;
                                        }
                                        return  false;
                                    }
                                });
                                alertDialog.show();
                            } else {
                                progressHUD.dismissWithSuccess("上传失败");

                                MyLog.i(name, name + "失败,Code:" + baseDto.Code + "错误内容:" + baseDto.Msg);
                                new AlertDialog.Builder(Activity_Apply.this).setMessage(baseDto.Msg).setPositiveButton("确定", null).show();
                            }
                        } else {
                            progressHUD.dismissWithSuccess("上传失败");

                            err = "连接超时,稍后再试";
                            MyLog.i("连接超时", "连接超时.");
                            new android.app.AlertDialog.Builder(Activity_Apply.this).setTitle(name + "失败").setMessage(err).setPositiveButton("确定", null).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };


        xml_utils Body = new xml_utils("insert_apply", Activity_Main.MG.get_ACCOUNT_name());
        // type_n was checked before submit, so it indexes the same type list the picker showed.
        Body.no_add("typeid", "" + type_id[type_n]);

        // The full-size files are referenced as the returned path plus a "\src" suffix, and the
        // thumbnails by the path itself.
        Body.no_add("filepath", uploadPath + "\\src");

        Body.no_add("remarks", ET.getText().toString());

        // A new record is written with state "2", the state that web_implement_c_sqjl treats as
        // pending and that blocks further applications.
        Body.no_add("state", "2");

        Body.no_add("thumbnailpath", uploadPath);

        Body.no_add("usergroup", Activity_Main.MG.get_ACCOUNT_name());

        Body.no_add("uid", Activity_Main.MG.user_ID);

        // put replaces the values left in param_sqyy by the type query, so the map holds only this
        // request's three keys.
        param_sqyy.put("action", "interface");
        param_sqyy.put("obname", "invoke");
        param_sqyy.put("jsondata", Body.get_String());

        if (param_c.toString().length() < 500) {
            MyLog.i("web新接口json", param_sqyy.toString());
        }

        // Like the other requests, the POST runs on a new thread and replies through the handler
        // made just above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";

                MyLog.i("web新接口path", path);
                String string = WebServiceUtils.HttpRequest(path, param_sqyy, "UTF-8", "POST");

                Message message = new Message();
                message.what = 0;
                message.obj = string;

                mHandler_web_api_sqyy.sendMessage(message);
            }
        }).start();
    }

    //int转 byte[]
    public byte[] intToBytes(int n) {
        // Little-endian order, lowest byte first, matching the length prefixes built in
        // web_implement_c; for example 1000 (0x3E8) becomes {0xE8, 0x03, 0x00, 0x00}.
        byte[] b = new byte[4];
        // No mask is needed here because the byte cast keeps only the low 8 bits of n >> 24.
        b[3] = (byte) (n >> 24);
        b[2] = (byte) (n >> 16 & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[0] = (byte) (n & 0xff);
        return b;
    }

    /**
     * Slot index for the pending camera or album pick; -1 until a slot button is tapped.
     */
    int apply_n = -1;

    /**
     * 把两个byte数组合并
     */
    public byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // Null is treated as empty, so the packing loop can start from null; the other array is
        // returned as-is rather than a new array.
        if (bt1 == null) {
            return bt2;
        }

        if (bt2 == null) {
            return bt1;
        }

        // Copies both inputs into one new array, bt1 first, so each call in the packing loop
        // copies everything accumulated so far.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
}
