/*
 * Runs the login screen and the static login flow behind it. The user logs in either with an
 * account (ID number, phone or user name) and password, or with a phone number and SMS code. The
 * code builds a form of action, obname and jsondata, sends it to MG.IP_first_cloud, and on a 200
 * reply rebuilds MG.csi_data with one entry per returned account. It then starts follow-up status
 * queries, loads the splash image and closes the screen. The login methods are static and share
 * LA, btn_login, param, str_ip, str_Password and Login_mode, so they also work with no screen
 * open, for example the automatic login in onCreate. Each network call runs on a worker thread and
 * passes its reply back through a Handler or a result callback.
 */
package com.daldevik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galviro.ppdata.PPDataEvent;
import com.galviro.ppdata.PPDataSDK;
import com.daldevik.Activity.register.Activity_register;
import com.daldevik.ycsfrz.Activity_Main;
import com.daldevik.ycsfrz.Base64Object;
import com.daldevik.ycsfrz.CSI_data;
import com.daldevik.ycsfrz.Fragment_home;
import com.daldevik.ycsfrz.MyLog;
import com.daldevik.ycsfrz.My_Button;
import com.daldevik.ycsfrz.R;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI;
import com.daldevik.ycsfrz.Utils.Utils_newWebAPI_Return;
import com.daldevik.ycsfrz.Utils.Verification_code;
import com.daldevik.ycsfrz.Utils.WebServiceUtils;
import com.daldevik.ycsfrz.YY_duxie;
import com.daldevik.ycsfrz.xml_utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the login logic is static so it can run, and report its result, after this screen has
 * been finished. LA being null or set is how that code tells whether a screen is open.
 */
public class Login_Activity extends Activity implements PPDataEvent {

    /**
     * Set to the new instance in onCreate and cleared after a successful login. The static methods
     * use it to read the code field, to pick an owner for dialogs and to send LoginAction "0" or
     * "1".
     */
    public static Login_Activity LA;

    /**
     * Used only in OnLoginEvent, to log out after a failure reported there.
     */
    private PPDataSDK lPpSDK = null;
    private myapp myApp;

    /**
     * Static so the static login callbacks can re-enable it after a reply. It is disabled while a
     * request is in flight and set to null after a successful login, so later callbacks skip it.
     */
    public static Button btn_login;
    Button button_vc;

    /**
     * Password from the last web_login or login_only_city call. The request builders read this
     * field, not their own parameters.
     */
    public static String str_Password = "";
    /**
     * Account string (ID number, phone or user name) from the last login call. It goes into the
     * request as IdCard, TelePhone or name depending on the mode.
     */
    public static String str_ip = "";

    ImageView imageView_Personnel;
    /**
     * Tap counter for the support text. Taps one and two only count, and every tap from the third
     * on opens the server chooser, because the counter is never reset.
     */
    int IP_first_cloud_n = 0;

    /**
     * Built with this activity. Login uses it to check the phone and code pair, and
     * get_Verification_code uses it to request and store a code.
     */
    Verification_code verification_code = new Verification_code(this);

    /**
     * When it is non-empty on resume, its value is copied into the account field once and the
     * field is then cleared, so it fills the field a single time.
     */
    public static String Register_ic = "";

    /**
     * Reads settings, starts in mode 0 and wires every listener. If a login name is already
     * stored, it disables the login button and logs in at once with the stored name and password
     * and an empty neararea.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LA = this;
        setContentView(R.layout.activity_login);
        // -----读取设置
        YY_duxie yyDuxie = new YY_duxie();
        yyDuxie.duqu_shezhi();

        EditText editText = findViewById(R.id.editText);
        // Sets the starting state to ID/password input. This also sets Login_mode to 0, which the
        // automatic login below depends on.
        Login_mode0();
        //使用手机号登陆
        Button btn_SJHDL = findViewById(R.id.Button_sjdl);
        // Switches between the two input modes. Each switch clears the account field, so typed
        // text is lost.
        btn_SJHDL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Login_mode == 0) {
                    Login_mode1();
                } else if (Login_mode == 1) {
                    Login_mode0();
                }
            }
        });
        //登录
        btn_login = findViewById(R.id.button_login);
        //直接登录
        if (Activity_Main.MG.get_Login_name() != null && Activity_Main.MG.get_Login_name().length() > 0) {
            // Keeps the user from starting a second request while the automatic login runs; the
            // reply callback re-enables the button.
            btn_login.setEnabled(false);
            // Login_mode0 above has just set mode 0, so this request goes out as loginway 5 with
            // the stored password.
            web_login(this, Activity_Main.MG.get_Login_name(), Activity_Main.MG.get_Login_Password(), "");
        }

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation starts. Every early return in Login re-enables the
                // button, and a sent request re-enables it in its reply callback.
                btn_login.setEnabled(false);
                Login();
            }
        });

        //注册
        Button btn_Register = findViewById(R.id.button_register);
        btn_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In staff mode (the CSI_Personnel flag, whose screen title reads staff login)
                // this button only shows the device registration code. Otherwise it opens
                // registration after checking that GPS is on.
                if (Activity_Main.MG.CSI_Personnel) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Login_Activity.this)
                            .setTitle("当前手机注册码")
                            .setMessage(Activity_Main.MG.get_registration_code())
                            .setPositiveButton("确定", null)
                            .show();
                } else {
                    //定位
                    LocationManager alm = (LocationManager) Login_Activity.this.getSystemService(Context.LOCATION_SERVICE);
                    // With GPS off, a dialog that cannot be dismissed offers the location settings
                    // (OK) or registration anyway (Cancel). With GPS on, registration opens
                    // directly.
                    if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                        Toast.makeText(Login_Activity.this, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
                        // 转到手机设置界面，用户设置GPS
                        AlertDialog alertDialog = new AlertDialog.Builder(Login_Activity.this)
                                .setTitle(R.string.app_name)
                                .setCancelable(false)
                                .setMessage("请开启GPS导航...")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // Request code 0. When the settings screen closes, the
                                        // user comes back to this login screen.
                                        startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        MyLog.i("取消开启GPS导航", "");
                                        Intent intent = new Intent(Login_Activity.this, Activity_register.class);
                                        startActivity(intent);
                                    }
                                })
                                .create();
                        // Returning true consumes BACK and MENU, so the dialog closes only through
                        // its two buttons.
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
                    } else {
                        Intent intent = new Intent(Login_Activity.this, Activity_register.class);
                        startActivity(intent);
                    }
                }
            }
        });

        //验证码
        button_vc = findViewById(R.id.button_switching2);
        button_vc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vc_time stays above zero while the 30-second countdown runs, so taps during the
                // countdown are ignored.
                if (vc_time <= 0) {
                    EditText edt_vc1 = findViewById(R.id.editText);
                    String phonenumber = edt_vc1.getText().toString();
                    MyLog.i("登陆获取验证码", phonenumber);
                    // getText().toString() does not return null, so in practice any phone number
                    // whose length is not exactly 11 is rejected here.
                    if (phonenumber != null && phonenumber.length() != 11) {
                        Toast.makeText(Login_Activity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    } else {
                        // The countdown starts before the request, so the button stays locked for
                        // 30 seconds even if the request fails.
                        verification_code_b();
                        get_Verification_code(phonenumber);
                    }
                }
            }
        });

        // Staff mode is reset on every creation. The automatic login above has already built its
        // request with the previous value.
        Activity_Main.MG.CSI_Personnel = false;

        //工作人员登录
        imageView_Personnel = findViewById(R.id.imageView_Personnel);
        imageView_Personnel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles staff mode. Entering it forces mode 0, hides the phone-code switch, asks
                // for an ID number, turns Register into show-registration-code and swaps the icon
                // and title. Leaving it restores the normal labels.
                Activity_Main.MG.CSI_Personnel = !Activity_Main.MG.CSI_Personnel;
                if (Activity_Main.MG.CSI_Personnel) {
                    Login_mode0();
                    ((Button) findViewById(R.id.Button_sjdl)).setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.editText)).setHint("请输入身份证号码");
                    ((Button) findViewById(R.id.button_register)).setText("显示注册码");
                    imageView_Personnel.setImageBitmap(My_Button.getButtonImage("login_personnel2"));

                    ((TextView) findViewById(R.id.textView81)).setText("工作人员登录");
                } else {
                    Login_mode0();
                    ((Button) findViewById(R.id.Button_sjdl)).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.button_register)).setText("注    册");
                    imageView_Personnel.setImageBitmap(My_Button.getButtonImage("login_personnel1"));

                    ((TextView) findViewById(R.id.textView81)).setText("");
                }
            }
        });
        //意见建议
        TextView textView_sb = findViewById(R.id.textView_support);
        textView_sb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap counts toward the three-tap server chooser in IP_first_cloud_p.
                IP_first_cloud_p();
            }
        });
        //启用所有模块
        TextView textView_t = findViewById(R.id.textView7);
        textView_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three taps log in with every module enabled; see All_modules.
                All_modules();
            }
        });
        Face_Activity.Login_name_temporary = "";

        // When yzm_state is false, phone-code login is hidden. onResume applies this flag in both
        // directions on each return.
        if (!Activity_Main.MG.yzm_state) {
            ((Button) findViewById(R.id.Button_sjdl)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // newRegister_Activity_ic is copied on every resume while it is non-empty, because it is
        // not cleared here. Register_ic is applied after it, so if both are set Register_ic wins.
        if (newRegister_Activity.newRegister_Activity_ic != null && newRegister_Activity.newRegister_Activity_ic.length() > 0) {
            EditText editText = (EditText) findViewById(R.id.editText);
            editText.setText(newRegister_Activity.newRegister_Activity_ic);
        }
        if (Register_ic != null && Register_ic.length() > 0) {
            EditText editText = (EditText) findViewById(R.id.editText);
            editText.setText(Register_ic);
            Register_ic = "";
        }
        // Rechecked on every resume, so a change to yzm_state made while the screen was hidden
        // takes effect.
        if (!Activity_Main.MG.yzm_state) {
            ((Button) findViewById(R.id.Button_sjdl)).setVisibility(View.GONE);
        } else {
            ((Button) findViewById(R.id.Button_sjdl)).setVisibility(View.VISIBLE);
        }

    }

    //使用身份证号码或手机号
    public static int Login_mode = 0;

    /**
     * Mode 0 input: the account field takes up to 18 characters, the password field is shown, and
     * the code field and get-code button are hidden. Login_mode is static because web_login reads
     * it to choose loginway 5 or 1.
     */
    private void Login_mode0() {
        Login_mode = 0;

        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setHint("身份证号码或手机号或用户名");
        // The 18-character cap also limits user names typed in this mode.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        editText.setText("");
        ((EditText) findViewById(R.id.editText2)).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.editText3)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.button_switching2)).setVisibility(View.GONE);

        ((Button) findViewById(R.id.Button_sjdl)).setText("使用手机号验证码登录");
    }

    //使用手机号
    private void Login_mode1() {
        // Mode 1 input: the 11-character cap matches the length checks in Login and in the
        // get-code handler. The password field is hidden, so only the phone number and code are
        // sent.
        Login_mode = 1;

        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setHint("请输入手机号码");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editText.setText("");
        ((EditText) findViewById(R.id.editText2)).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.editText3)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.button_switching2)).setVisibility(View.VISIBLE);

        ((Button) findViewById(R.id.Button_sjdl)).setText("使用身份证号码或手机号或用户名登录");
    }

    /**
     * Validates the fields for the current mode and sends the login. All_modules_b is cleared
     * first, so only All_modules, which sets it after this returns, turns it on. Any failed check
     * re-enables the button and returns without a request.
     */
    private void Login() {
        //是否启用所有模块
        Activity_Main.MG.All_modules_b = false;

        EditText account = findViewById(R.id.editText);
        EditText password = findViewById(R.id.editText2);
        EditText phoneHMAC = findViewById(R.id.editText3);
        String str_phoneHMAC = phoneHMAC.getText().toString();
        //手机号验证码登陆
        if (Login_mode == 1) {
            // EditText.length() counts characters, so a phone number of any other length stops
            // here with a toast.
            if (account == null || account.length() != 11) {
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                return;
            } else if (str_phoneHMAC == null || str_phoneHMAC.length() <= 0) {
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (!verification_code.Input_detection(account.getText().toString(), str_phoneHMAC)) {
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                return;
            }
        } else {   //一般登陆
            if (account.getText().toString().length() < 1) {
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                return;
            } else if (password.getText().toString().length() < 1) {
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The account is lower-cased, so "ABC123" is sent as "abc123". In mode 1 the password is
        // ignored, because web_login sends an empty one. MG.neararea carries the city chosen by
        // the last successful login.
        web_login(this, account.getText().toString().toLowerCase(), password.getText().toString(), Activity_Main.MG.neararea);
    }

    //--------------连续点击三次后选择一层云---------------------
    private void IP_first_cloud_p() {
        // Trace: taps one and two raise the count to 1 and 2, and the third tap takes the else
        // branch. The count stays at 2, so later taps open the chooser at once.
        if (IP_first_cloud_n < 2) {
            IP_first_cloud_n += 1;
        } else {
            // The label shown at position i selects entry i of IP_first_cloud_cs_new or
            // IP_first_cloud_cs_old, chosen by web_api_k. Those arrays must line up with these
            // three labels.
            final String[] FC_names = new String[]{"rco-o", ".9:9092", ".9"};
            // Preselects the first label; nothing changes until an item is tapped.
            int i_FC = 0;
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("请选择需要使用的一层云")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(FC_names, i_FC, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            if (Activity_Main.MG.web_api_k) {
                                Activity_Main.MG.IP_first_cloud = Activity_Main.MG.IP_first_cloud_cs_new[i];
                            } else {
                                Activity_Main.MG.IP_first_cloud = Activity_Main.MG.IP_first_cloud_cs_old[i];
                            }
                            Toast.makeText(Login_Activity.this, "当前选择一层云: " + FC_names[i], Toast.LENGTH_SHORT).show();
                            dialog.dismiss();//隐藏对话框
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel finishes the whole login activity, not just the dialog.
                            Login_Activity.this.finish();
                        }
                    })
                    .create();
            // Same key handling as the GPS dialog: BACK and MENU are consumed.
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

    private void All_modules() {
        // Three taps are needed, as with the server chooser, and the count is never reset. The
        // flag is set after Login() returns because Login() clears it on entry, so it ends true
        // even if validation failed.
        if (All_modules_n < 2) {
            All_modules_n += 1;
        } else {
            Login();
            Activity_Main.MG.All_modules_b = true;
        }
    }

    @Override
    //程序退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the log directory, calls PPD_Cancel, tells the user that functions are
        // limited without login, and finishes. The method returns false in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyLog.deleteDir();
            Activity_Main.MG.PPD_Cancel();
            Toast.makeText(this, "没有登录,可用功能受到限制", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return false;
    }

    public static String getNormalSDCardPath() {
        // Returns the external storage root path as a string.
        File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        return sdDir.getPath();
    }

    /**
     * 各种云服务
     */
    public static Handler mHandler_web_api;
    /**
     * Shared form for the login requests. Each builder overwrites the same three keys, action,
     * obname and jsondata, so nothing from an earlier request is left behind.
     */
    public static SortedMap<String, String> param = new TreeMap<String, String>();
    /**
     * Tap counter for All_modules; it works the same way as IP_first_cloud_n.
     */
    int All_modules_n = 0;

    /**
     * Stores the credentials and sends a request only when MG.web_api_k is true. Mode 0 goes out
     * as loginway 5 with the password, and mode 1 as loginway 1 with an empty password, because
     * the code is read from the screen. Any other mode sends nothing.
     */
    public static void web_login(Activity activity, String account, String password, String neararea) {
        str_ip = account;
        str_Password = password;
        if (Activity_Main.MG.web_api_k) {
            if (Login_mode == 0) {
                login_only_city(activity, 5, str_ip, str_Password, neararea);
            } else if (Login_mode == 1) {
                login_only_city(activity, 1, str_ip, "", neararea);
            }
        }
    }

    /**
     * Builds the same request as login_only_city, without neararea, and posts it from a worker
     * thread. It records startTime first. The reply goes through mHandler_web_api: a null reply
     * clears the login name and shows a timeout dialog, and any other reply goes to
     * login_Message_processing.
     */
    public static void web_login_new(int Login_mode, String account, String password) {
        MyLog.i("新web方式登录", "进入方法");
        str_ip = account;
        str_Password = password;
        // Replaced on each call. A Handler made with no arguments binds to the calling thread's
        // Looper, so this method must run on a thread that has one.
        mHandler_web_api = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (btn_login != null) {
                        btn_login.setEnabled(true);
                    }
                    String rett = (String) msg.obj;
                    MyLog.i("web新接口得到数据", rett);
                    if (rett != null) {
                        login_Message_processing(rett);
                    } else {
                        Activity_Main.MG.set_Login_name("");
                        MyLog.i("新web方式登录,连接超时", "连接超时");
                        // The dialog belongs to the login screen if it is still open, and
                        // otherwise to the main activity.
                        AlertDialog alertDialog = new AlertDialog.Builder(LA != null ? LA : Activity_Main.main_Activity)
                                .setTitle("登录失败")
                                .setMessage("连接超时,请稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };

        param.put("action", "login");

        SortedMap<String, String> logOnProperty = new TreeMap<String, String>();
        // Staff requests use obname enterpriseuser and send name, password and the phone
        // registration code. They carry no loginway or areacode.
        if (Activity_Main.MG.CSI_Personnel) {
            Activity_Main.MG.CSI_Personnel_name = str_ip;

            param.put("obname", "enterpriseuser");
            logOnProperty.put("name", str_ip);
            logOnProperty.put("password", str_Password);
            logOnProperty.put("phonecode", Activity_Main.MG.get_registration_code());
        } else {
            Activity_Main.MG.CSI_Personnel_name = "";

            param.put("obname", "generaluser");
            // Each mode sends its own loginway and fields. Mode 1 reads the code from LA's field,
            // so LA must be set for a mode 1 login built here.
            if (Login_mode == 1) {
                logOnProperty.put("loginway", "1");
                logOnProperty.put("TelePhone", str_ip);
                EditText edt_vc1 = (EditText) LA.findViewById(R.id.editText3);
                String phoneHMAC = edt_vc1.getText().toString();
                logOnProperty.put("PhoneHMAC", phoneHMAC);
            } else if (Login_mode == 2) {
                logOnProperty.put("loginway", "2");
                logOnProperty.put("IdCard", str_ip);
                logOnProperty.put("password", str_Password);
            } else if (Login_mode == 3) {
                logOnProperty.put("loginway", "3");
                logOnProperty.put("name", str_ip);
                logOnProperty.put("password", str_Password);
            } else if (Login_mode == 5) {
                logOnProperty.put("loginway", "5");
                logOnProperty.put("name", str_ip);
                logOnProperty.put("password", str_Password);
            }
            // "0" marks a login with no screen open (automatic), and "1" one started from this
            // screen.
            logOnProperty.put("LoginAction", LA == null ? "0" : "1");

            String AreaCode = Activity_Main.MG.get_gps_city_id();
            // The GPS city id is used unless it is null, empty or the literal "空". For example, if
            // get_gps_city_id returns "空", the stored Select_city_id is sent instead.
            if (AreaCode == null || AreaCode.length() < 1 || AreaCode.equals("空")) {
                AreaCode = Activity_Main.MG.Select_city_id;
                MyLog.i("web新接口", "城市编码为空,使用记录的城市:" + Activity_Main.MG.Select_city + "编码:" + AreaCode);
            }
            logOnProperty.put("areacode", AreaCode);
        }

        // Sent in both branches. For an automatic login, login_Message_processing compares the
        // values the server returns against these.
        logOnProperty.put("IMEI", Activity_Main.MG.get_IMEI());
        logOnProperty.put("IMSI", Activity_Main.MG.get_IMSI());
        Gson gson = new Gson();
        String jsondata = gson.toJson(logOnProperty);
        param.put("jsondata", jsondata);
        // 日志中不记录密码和验证码
        SortedMap<String, String> logProperty = new TreeMap<String, String>(logOnProperty);
        logProperty.remove("password");
        logProperty.remove("PhoneHMAC");
        MyLog.i("web新接口json", gson.toJson(logProperty));

        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                // Stored in a static field so login_Message_processing can log the time from here
                // to a successful reply.
                startTime = System.currentTimeMillis();
                String rett = WebServiceUtils.HttpRequest(path, param, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = rett;
                mHandler_web_api.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Written by web_login_new just before its request, and read by login_Message_processing to
     * log the elapsed milliseconds.
     */
    public static long startTime;

    /**
     * new web login
     */
    private static void login_new(int Login_mode, String account, String password) {

        param.put("action", "login");

        SortedMap<String, String> logOnProperty = new TreeMap<String, String>();
        if (Activity_Main.MG.CSI_Personnel) {
            Activity_Main.MG.CSI_Personnel_name = str_ip;

            param.put("obname", "enterpriseuser");
            logOnProperty.put("name", str_ip);
            logOnProperty.put("password", str_Password);
            logOnProperty.put("phonecode", Activity_Main.MG.get_registration_code());

        } else {
            Activity_Main.MG.CSI_Personnel_name = "";

            param.put("obname", "generaluser");
            if (Login_mode == 1) {
                logOnProperty.put("loginway", "1");
                logOnProperty.put("TelePhone", str_ip);
                EditText edt_vc1 = (EditText) LA.findViewById(R.id.editText3);
                String phoneHMAC = edt_vc1.getText().toString();
                logOnProperty.put("PhoneHMAC", phoneHMAC);
            } else if (Login_mode == 2) {
                logOnProperty.put("loginway", "2");
                logOnProperty.put("IdCard", str_ip);
                logOnProperty.put("password", str_Password);
            } else if (Login_mode == 3) {
                logOnProperty.put("loginway", "3");
                logOnProperty.put("name", str_ip);
                logOnProperty.put("password", str_Password);
            } else if (Login_mode == 5) {
                logOnProperty.put("loginway", "5");
                logOnProperty.put("name", str_ip);
                logOnProperty.put("password", str_Password);
            }
            logOnProperty.put("LoginAction", LA == null ? "0" : "1");

            String AreaCode = Activity_Main.MG.get_gps_city_id();
            if (AreaCode == null || AreaCode.length() < 1 || AreaCode.equals("空")) {
                AreaCode = Activity_Main.MG.Select_city_id;
                MyLog.i("web新接口", "城市编码为空,使用记录的城市:" + Activity_Main.MG.Select_city + "编码:" + AreaCode);
            }
            logOnProperty.put("areacode", AreaCode);
        }

        logOnProperty.put("IMEI", Activity_Main.MG.get_IMEI());
        logOnProperty.put("IMSI", Activity_Main.MG.get_IMSI());
        Gson gson = new Gson();
        String jsondata = gson.toJson(logOnProperty);
        param.put("jsondata", jsondata);
        String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
        // Sends the same body as login_only_city, without neararea, through Utils_WebAPI with LA
        // as the context. It reads the code field through LA, so LA must be set.
        Utils_WebAPI uWebAPI = new Utils_WebAPI();
        uWebAPI.WebAPI_Request(LA, path, param, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String response) {
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                if (response != null) {
                    login_Message_processing(response);
                } else {
                    MyLog.i("连接超时", "连接超时.");
                    AlertDialog alertDialog = new AlertDialog.Builder(LA)
                            .setTitle("查询社保卡申领进度失败")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
    }

    //新版根据编码查询
    public static void login_only_city(final Activity activity, int Login_mode, String account, String Password, String neararea) {
        // The request is built from these statics, as in the other login builders.
        str_ip = account;
        str_Password = Password;

        param.put("action", "login");

        SortedMap<String, String> logOnProperty = new TreeMap<String, String>();
        if (Activity_Main.MG.CSI_Personnel) {
            Activity_Main.MG.CSI_Personnel_name = str_ip;

            param.put("obname", "enterpriseuser");
            logOnProperty.put("name", str_ip);
            logOnProperty.put("password", str_Password);
            logOnProperty.put("phonecode", Activity_Main.MG.get_registration_code());
        } else {
            Activity_Main.MG.CSI_Personnel_name = "";

            param.put("obname", "generaluser");
            if (Login_mode == 1) {
                logOnProperty.put("loginway", "1");
                logOnProperty.put("TelePhone", str_ip);
                // An automatic login after the login screen has closed (LA is null) has no code to send.
                String phoneHMAC = LA == null ? "" : ((EditText) LA.findViewById(R.id.editText3)).getText().toString();
                logOnProperty.put("PhoneHMAC", phoneHMAC);
            } else if (Login_mode == 2) {
                logOnProperty.put("loginway", "2");
                logOnProperty.put("IdCard", str_ip);
                logOnProperty.put("password", str_Password);
            } else if (Login_mode == 3) {
                logOnProperty.put("loginway", "3");
                logOnProperty.put("name", str_ip);
                logOnProperty.put("password", str_Password);
            } else if (Login_mode == 5) {
                logOnProperty.put("loginway", "5");
                logOnProperty.put("name", str_ip);
                logOnProperty.put("password", str_Password);
            }
            logOnProperty.put("LoginAction", LA == null ? "0" : "1");

            String AreaCode = Activity_Main.MG.get_gps_city_id();
            if (AreaCode == null || AreaCode.length() < 1 || AreaCode.equals("空")) {
                AreaCode = Activity_Main.MG.Select_city_id;
                MyLog.i("web新接口", "城市编码为空,使用记录的城市:" + Activity_Main.MG.Select_city + "编码:" + AreaCode);
            }
            logOnProperty.put("areacode", AreaCode);
        }

        logOnProperty.put("IMEI", Activity_Main.MG.get_IMEI());
        logOnProperty.put("IMSI", Activity_Main.MG.get_IMSI());
        // Login passes MG.neararea and the automatic login passes an empty string. After a
        // success, MG.neararea is set to the selected city id, so the next manual login sends it.
        logOnProperty.put("neararea", neararea);
        Gson gson = new Gson();
        String jsondata = gson.toJson(logOnProperty);
        param.put("jsondata", jsondata);
        // 日志中不记录密码和验证码
        SortedMap<String, String> logProperty = new TreeMap<String, String>(logOnProperty);
        logProperty.remove("password");
        logProperty.remove("PhoneHMAC");
        MyLog.i("----登录jsondata----", gson.toJson(logProperty));
        // The path is joined with no separator, so IP_first_cloud must end with "/".
        String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
        Utils_WebAPI uWebAPI = new Utils_WebAPI();
        if (LA == null) {
            uWebAPI.progressHUD_Off();//没有登录界面时关闭进度提示
        }
        // The given activity is the context for the request and for the timeout dialog. The
        // callback re-enables the button when it still exists, and hands any non-null reply to
        // login_Message_processing.
        uWebAPI.WebAPI_Request(activity, path, param, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String response) {
                if (btn_login != null) {
                    btn_login.setEnabled(true);
                }
                if (response != null) {
                    login_Message_processing(response);
                } else {
                    MyLog.i("连接超时", "连接超时.");
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle("查询社保卡申领进度失败")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
    }


    /**
     * Parses the login reply and, on code 200, replaces MG.csi_data with one entry per returned
     * account. It then aligns the shared fields across entries, checks the device for automatic
     * logins, clamps and saves the selection, starts the module, status, splash and carousel
     * requests, and closes the screen. Any other code, or a JSON error, clears the login name and
     * shows a dialog.
     */
    private static void login_Message_processing(String msg) {

        BaseDto dto = JsonUtils.GetObject(msg, BaseDto.class);
        // A reply that does not parse as BaseDto becomes code 700 with the raw text as Msg, so the
        // user sees the server's raw response in the failure dialog.
        if (dto == null) {
            dto = new BaseDto();
            dto.Code = 700;
            dto.Msg = msg;
        }
        if (dto.Code == 200) {
            try {
                // Data is serialised back to JSON text and parsed as an array. A Data that is not
                // an array throws JSONException and ends in the catch below.
                String jsondata = JsonUtils.ToJSon(dto.Data);
                MyLog.i("-----------------------登录成功后： jsondata---------------------------- ", "---------" + jsondata);
                JSONArray jsonArray = new JSONArray(jsondata);

                // The product list from Data2 is parsed once. Each account then takes the products
                // whose areacode matches its city_id.
                ArrayList<CSI_data.pay_data_c> alc_pay_data = pay_data(dto.Data2);

                String IMEI = "";
                String IMSI = "";
                //添加数据
                int all = jsonArray.length();
                if (all > 0) {
                    // The list is cleared only once an array with at least one record has arrived,
                    // so an empty success keeps the previous accounts.
                    Activity_Main.MG.csi_data.clear();
                    for (int v = 0; v < all; v++) {

                        JSONObject jo = jsonArray.getJSONObject(v);
                        // These are overwritten for every record, so the last record's IdCard and
                        // PassWord stay. With three records, the third one's values are kept.
                        Activity_Main.MG.set_Login_name(jo.optString("IdCard"));
                        Activity_Main.MG.set_Login_Password(jo.optString("PassWord"));

                        Activity_Main.MG.Login_name_id = jo.optString("Name");
                        Activity_Main.MG.AreaCode_l = jo.optString("AreaCode");
                        Activity_Main.MG.user_ID = jo.optInt("Id") + "";

                        // A staff record with an empty IdCard falls back to its Name as the login
                        // name.
                        if (Activity_Main.MG.CSI_Personnel) {
                            if (Activity_Main.MG.get_Login_name().length() <= 0) {
                                Activity_Main.MG.set_Login_name(Activity_Main.MG.Login_name_id);
                            }
                        }

                        // Each record appends a new entry and fills it through the last index.
                        Activity_Main.MG.csi_data.add(new CSI_data());
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).user_name = jo.optString("UserName");
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).user_phone = jo.optString("TelePhone");

                        // IP_PPD is always set (optString gives "" for a missing key), while the
                        // named server fields change only when their key is present. The status
                        // queries build their URLs from IP_PPD and two_Service_port.
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).IP_PPD = jo.optString("ServerIp");
                        if (jo.has("ServerIp")) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).ServerIp = jo.optString("ServerIp");
                        }
                        if (jo.has("ServerCMCC")) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).ServerCMCC = jo.optString("ServerCMCC");
                        }
                        if (jo.has("ServerCUCC")) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).ServerCUCC = jo.optString("ServerCUCC");
                        }
                        if (jo.has("ServerCTCC")) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).ServerCTCC = jo.optString("ServerCTCC");
                        }

                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).ACCOUNT_name = jo.optString("InsuranceAccount");
                        // A "+" in the insurance name becomes a line break, so "A+B" is shown as
                        // "A" and "B" on two lines.
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).type_name = jo.optString("InsuranceName").replace("+", "\n");
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).two_Service_port = jo.optString("ServerPort");

                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).IMEI_message = jo.optString("IsCarrierMsg");
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).IsNeedPay = jo.optBoolean("IsNeedPay");

                        // User accounts take their city from ServerArea, and staff accounts from
                        // AreaCode.
                        if (!Activity_Main.MG.CSI_Personnel) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).set_city(jo.optString("ServerArea"));
                        } else {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).set_city(jo.optString("AreaCode"));
                        }
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).csitype = jo.optInt("InsuranceType");
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).IsCarrieroperator = jo.optBoolean("IsCarrieroperator");
                        Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).IsCarrierMsg = jo.optString("IsCarrierMsg");

                        if (jo.has("Ptype")) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).Ptype = jo.optString("Ptype");
                        }
                        if (jo.has("Id")) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).Id = jo.optString("Id");
                        }
                        if (jo.has("SecondId")) {
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).SecondId = jo.optString("SecondId");
                        }
                        if (jo.has("PhoneIsVerify")) {
                            // A value such as "1.0" becomes "1" before parseInt. Every ".0" is
                            // removed, so "10.0" gives 10.
                            Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).PhoneIsVerify = Integer.parseInt(jo.optString("PhoneIsVerify").replace(".0", ""));
                        }
                        //添加商品
                        if (alc_pay_data != null) {
                            // The same product list is checked for each account, so a product is
                            // attached to every account whose city_id equals its areacode.
                            for (int i = 0; i < alc_pay_data.size(); i++) {
                                if (alc_pay_data.get(i).areacode.equals(Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).city_id)) {
                                    Activity_Main.MG.csi_data.get(Activity_Main.MG.csi_data.size() - 1).add_pay(alc_pay_data.get(i).productid, alc_pay_data.get(i).pname, alc_pay_data.get(i).price,
                                            alc_pay_data.get(i).cat_id, alc_pay_data.get(i).areacode, alc_pay_data.get(i).remarks,
                                            alc_pay_data.get(i).csitype, alc_pay_data.get(i).scitype, alc_pay_data.get(i).status, alc_pay_data.get(i).startdate,
                                            alc_pay_data.get(i).enddate);
                                }
                            }
                        }

                        // Overwritten per record, so the device check below compares the last
                        // record's IMEI and IMSI.
                        IMEI = jo.optString("IMEI");
                        IMSI = jo.optString("IMSI");

                        MyLog.i("web方式登录成功", "第" + v + "条数据:Name " + jo.optString("Name") + " TelePhone " + jo.optString("TelePhone") + " ServerIp " + jo.optString("ServerIp")
                                + " IsCarrieroperator " + (jo.optBoolean("IsCarrieroperator") ? "true" : "false"));
                    }
                    //把各条数据中的姓名、运营商标识和短信标识统一
                    for (int i = 0; i < Activity_Main.MG.csi_data.size(); i++) {
                        if (Activity_Main.MG.csi_data.get(i).user_name.length() > 0) {
                            for (int j = 0; j < Activity_Main.MG.csi_data.size(); j++) {
                                Activity_Main.MG.csi_data.get(j).user_name = Activity_Main.MG.csi_data.get(i).user_name;
                            }
                        }
                        if (!Activity_Main.MG.csi_data.get(i).IsCarrieroperator) {
                            for (int j = 0; j < Activity_Main.MG.csi_data.size(); j++) {
                                Activity_Main.MG.csi_data.get(j).IsCarrieroperator = Activity_Main.MG.csi_data.get(i).IsCarrieroperator;
                            }
                        }
                        if (Activity_Main.MG.csi_data.get(i).IsCarrierMsg.length() > 0) {
                            for (int j = 0; j < Activity_Main.MG.csi_data.size(); j++) {
                                Activity_Main.MG.csi_data.get(j).IsCarrierMsg = Activity_Main.MG.csi_data.get(i).IsCarrierMsg;
                            }
                        }
                    }

                    //检测登陆的IMEI是否正确
                    if (LA == null && !Activity_Main.MG.CSI_Personnel) {
                        String imei = Activity_Main.MG.get_IMEI();
                        String imsi = Activity_Main.MG.get_IMSI();
                        if (!IMEI.equals(imei) || !IMSI.equals(imsi)) {
                            MyLog.i("新web方式登录", "IMEI或IMSI对比失败\nIMEI:" + IMEI + "  " + imei + "\n+IMSI:" + IMSI + "  " + imsi);
                            Toast.makeText(Activity_Main.main_Activity, "IMEI或IMSI对比失败,请手动登录", Toast.LENGTH_SHORT).show();
                            Activity_Main.MG.PPD_Cancel();
                            return;
                        }
                    }
                    MyLog.deleteDir();
                    // Keeps the saved selection in range. With two accounts, Select_n 3 or -1
                    // becomes 0.
                    if (Activity_Main.MG.Select_n > Activity_Main.MG.csi_data.size() - 1 || Activity_Main.MG.Select_n < 0) {
                        Activity_Main.MG.Select_n = 0;
                    }
                    Activity_Main.MG.Select_city = Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).city;
                    Activity_Main.MG.Select_city_id = Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).city_id;
                    // The selected city id becomes neararea for the next manual login.
                    Activity_Main.MG.neararea = Activity_Main.MG.Select_city_id;

                    //写入设置
                    YY_duxie yyDuxie = new YY_duxie();
                    // Written after the selection is fixed, so the saved settings hold this
                    // login's values.
                    yyDuxie.xieru_shezhi();
                } else {
                    // A 200 reply with an empty account array ends here silently. The caller has
                    // already re-enabled the button.
                    return;
                }

                Activity_Main.MG.get_user_Modular(Activity_Main.main_Activity, null);

                //获取账号列表
                String AccountNumber = "";
                for (int i = 0; i < Activity_Main.MG.csi_data.size(); i++) {
                    AccountNumber += Activity_Main.MG.csi_data.get(i).ACCOUNT_name;
                    if (i < Activity_Main.MG.csi_data.size() - 1) {
                        AccountNumber += "|";
                    }
                }
                Activity_Main.MG.get_Modular_new(Activity_Main.main_Activity, AccountNumber.toLowerCase(), null);

                // Starts the per-account status chain at the first account.
                get_user_state(0);

                web_implement_Boot_page();//闪屏页面
                Fragment_home.getSowingMap(Activity_Main.main_Activity, Activity_Main.MG.Select_city_id + Activity_Main.MG.get_ACCOUNT_name());//轮播图图片接口

                // Finishing the screen and clearing LA sends later dialogs to the main activity
                // and makes the LA checks treat logins as having no screen.
                if (LA != null) {
                    LA.finish();
                    LA = null;
                }

                // Set to null so later callbacks do not touch a button on a finished screen.
                btn_login = null;
                long endTime = System.currentTimeMillis();
                MyLog.i("登陆消耗时间", (endTime - startTime) + "毫秒");
            } catch (JSONException e) {
                // A malformed account array clears the login name and shows the server's Msg.
                Activity_Main.MG.set_Login_name("");
                MyLog.i("新web方式登录", "登录失败,解析JSON失败,错误:" + e.getMessage());
                AlertDialog alertDialog = new AlertDialog.Builder(LA != null ? LA : Activity_Main.main_Activity)
                        .setTitle("登录失败,解析JSON失败")
                        .setMessage(dto.Msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        } else {
            Activity_Main.MG.set_Login_name("");
            MyLog.i("新web方式登录", "登录失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
            AlertDialog alertDialog = new AlertDialog.Builder(LA != null ? LA : Activity_Main.main_Activity)
                    .setTitle("登录失败")
                    .setMessage(dto.Msg)
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    //  获取商品模块
    public static ArrayList<CSI_data.pay_data_c> pay_data(Object object) {
        // Turns Data2 into product entries. JSON text of 10 characters or fewer counts as no
        // products and gives null, so "[]" or "null" returns null. A record without pname, price
        // or productarea throws, and the whole list becomes null and is logged.
        JSONArray jsonArray;
        try {
            String json = JsonUtils.ToJSon(object);
            if (json.length() > 10) {
                jsonArray = new JSONArray(json);
            } else {
                jsonArray = null;
            }
            if (jsonArray != null) {
                ArrayList<CSI_data.pay_data_c> payData = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    int productid = jo.optInt("productid");
                    String pname = jo.getString("pname");
                    double price = jo.getDouble("price");
                    int cat_id = jo.optInt("cat_id");
                    String productarea = jo.getString("productarea");
                    String remarks = "";
                    try {
                        // A missing remarks value leaves it as an empty string instead of failing
                        // the record.
                        remarks = jo.getString("remarks");
                    } catch (JSONException e) {
                    }
                    int csitype = jo.optInt("csitype");
                    int scitype = jo.optInt("scitype");
                    int status = jo.optInt("status");
                    String startdate = "";
                    String enddate = "";
                    // 没有开始日期时不读取结束日期
                    try {
                        // The "T" between date and time becomes a space. A missing startdate
                        // leaves both dates empty.
                        startdate = jo.getString("startdate").replace("T", " ");
                        try {
                            enddate = jo.getString("enddate").replace("T", " ");
                        } catch (JSONException e) {
                        }
                    } catch (JSONException e) {
                    }
                    payData.add(new CSI_data.pay_data_c(productid, pname, price, cat_id, productarea, remarks,
                            csitype, scitype, status, startdate, enddate));
                }
                return payData;
            }

        } catch (JSONException e) {
            MyLog.i("商品列表转换错误", "错误内容:" + e.getMessage() + "\n转换内容:" + (object == null ? "null" : object.toString()));
        }
        return null;
    }

    //查询人员认证状态
    public static void get_user_state(final int Index) {
        // Does nothing in staff mode or when get_type_IP is empty. Otherwise it queries
        // select_user_verify for the account at Index and stores its statuses. It then starts
        // get_user_state_Check for that index and moves on to Index+1 only from inside the reply,
        // so the accounts are queried one at a time.
        if (Activity_Main.MG.CSI_Personnel) {
            return;
        }
        if (Activity_Main.MG.get_type_IP().length() < 1) {
            return;
        }
        // A static field replaced on each call. The next call is made only from inside this
        // handler, so just one such query is in flight at a time.
        mHandler_web_api_c_cxryzfzt = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String rett = (String) msg.obj;
                    if (rett != null) {
                        BaseDto dto = JsonUtils.GetObject(rett, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = rett;
                        }
                        if (dto.Code == 200) {
                            try {
                                String jsondata = JsonUtils.ToJSon(dto.Data);
                                // Data shorter than 10 characters returns here and also ends the
                                // chain for the remaining accounts.
                                if (jsondata == null || jsondata == "null" || jsondata.length() < 10) {
                                    return;
                                }
                                JSONArray jsonArray = new JSONArray(jsondata);

                                int all = jsonArray.length();
                                if (all > 0) {
                                    JSONObject jo = jsonArray.getJSONObject(0);

                                    if (jo.has("idcardverify")) {
                                        // Same ".0" stripping as PhoneIsVerify, so "2.0" is stored
                                        // as 2.
                                        Activity_Main.MG.csi_data.get(Index).idcardverify = Integer.parseInt(jo.optString("idcardverify").replace(".0", ""));
                                    }

                                    if (jo.has("policeverify")) {
                                        Activity_Main.MG.csi_data.get(Index).policeverify = Integer.parseInt(jo.optString("policeverify").replace(".0", ""));
                                    }

                                    if (jo.has("userid")) {
                                        Activity_Main.MG.csi_data.get(Index).user_ID_2 = jo.optInt("userid") + "";
                                    }

                                    MyLog.i("查询人员认证状态", "身份证认证状态:" + Activity_Main.MG.csi_data.get(Index).idcardverify + " 公安验证状态:" + Activity_Main.MG.csi_data.get(Index).policeverify);

                                    Activity_Main.MG.get_cs();
                                    get_user_state_Check(Index);
                                    // With three accounts, the chain runs 0, 1, 2 and stops
                                    // because 2 is not less than 2. A JSON error or timeout shows
                                    // a dialog and stops the chain, while a non-200 code skips
                                    // ahead.
                                    if (Index < Activity_Main.MG.csi_data.size() - 1) {
                                        get_user_state(Index + 1);
                                    }

                                }
                            } catch (JSONException e) {
                                MyLog.i("查询人员认证状态", "查询人员认证状态失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                        .setTitle("查询人员认证状态失败,解析JSON失败")
                                        .setMessage(dto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        } else {
                            MyLog.i("查询人员认证状态", "查询人员认证状态失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                            if (Index < Activity_Main.MG.csi_data.size() - 1) {
                                get_user_state(Index + 1);
                            }
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                .setTitle("查询人员认证状态失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };

        // ICCARD is the login name, which after a login is the last returned record's IdCard, for
        // every account queried.
        xml_utils X_Up = new xml_utils("select_user_verify", Activity_Main.MG.csi_data.get(Index).ACCOUNT_name);

        //帐号
        X_Up.no_add("ACCOUNT", Activity_Main.MG.csi_data.get(Index).ACCOUNT_name);
        //身份证号
        X_Up.no_add("ICCARD", Activity_Main.MG.get_Login_name());

        // Cleared and refilled, so each query in the chain sends only its own values.
        param_c_cxryzfzt.clear();
        param_c_cxryzfzt.put("action", "interface");
        param_c_cxryzfzt.put("obname", "invoke");
        param_c_cxryzfzt.put("jsondata", X_Up.get_String());
        MyLog.i("web新接口json", param_c_cxryzfzt.toString());

        //进入线程开始获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "http://" + Activity_Main.MG.csi_data.get(Index).IP_PPD + ":" + Activity_Main.MG.csi_data.get(Index).two_Service_port + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                String rett = WebServiceUtils.HttpRequest(path, param_c_cxryzfzt, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = rett;
                mHandler_web_api_c_cxryzfzt.sendMessage(msg);
            }
        }).start();
    }

    public static Handler mHandler_web_api_c_cxryzfzt;
    public static SortedMap<String, String> param_c_cxryzfzt = new TreeMap<String, String>();

    //查询帐号状态
    public static void get_user_state_Check(final int Index) {
        // Does nothing in staff mode. It queries verify_cycle for the account at Index and writes
        // register and Check_msg for every returned record, so the last record wins. Only the
        // selected account then goes on to get_user_cxrysbcs.
        if (Activity_Main.MG.CSI_Personnel) {
            return;
        }
        // 每个账户的查询用自己的 Handler 和参数, 下一个账户的查询不会覆盖
        final Handler mHandler_web_api_c_cxryhczt = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String rett = (String) msg.obj;
                    if (rett != null) {
                        BaseDto dto = JsonUtils.GetObject(rett, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = rett;
                        }
                        if (dto.Code == 200) {
                            try {
                                String jsondata = JsonUtils.ToJSon(dto.Data);
                                if (jsondata == null || jsondata == "null" || jsondata.length() < 10) {
                                    return;
                                }
                                JSONArray jsonArray = new JSONArray(jsondata);

                                int all = jsonArray.length();
                                if (all > 0) {
                                    for (int v = 0; v < all; v++) {
                                        JSONObject jo = jsonArray.getJSONObject(v);

                                        // "1.0" is stored as 1. Any failure code shows a dialog
                                        // but does not touch the other accounts.
                                        Activity_Main.MG.csi_data.get(Index).register = Integer.parseInt(jo.optString("return_value").replace(".0", ""));
                                        Activity_Main.MG.csi_data.get(Index).Check_msg = jo.optString("return_msg");

                                        MyLog.i("查询人员核查状态", "核查状态:" + Activity_Main.MG.csi_data.get(Index).Check_msg + " 登记状态:" + Activity_Main.MG.csi_data.get(Index).register);
                                    }

                                    // remotelock is the selected account's, so only its lookup sets it
                                    if (Index == Activity_Main.MG.Select_n)
                                        get_user_cxrysbcs(Activity_Main.MG.csi_data.get(Index).ACCOUNT_name);

                                }
                            } catch (JSONException e) {
                                MyLog.i("查询人员核查状态", "查询人员核查状态失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                        .setTitle("查询人员核查状态失败,解析JSON失败")
                                        .setMessage(dto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        } else {
                            MyLog.i("查询人员核查状态", "查询人员核查状态失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                            AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                    .setTitle("查询人员核查状态失败")
                                    .setMessage(dto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                .setTitle("查询人员核查状态失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };

        xml_utils X_Up = new xml_utils("verify_cycle", Activity_Main.MG.csi_data.get(Index).ACCOUNT_name);

        //帐号
        X_Up.no_add("ACCOUNT", Activity_Main.MG.csi_data.get(Index).ACCOUNT_name);
        //身份证号
        X_Up.no_add("ICCARD", Activity_Main.MG.get_Login_name());

        // Local to this call and captured by the thread, like the local handler above, so calls
        // for different accounts keep separate forms.
        final SortedMap<String, String> param_c_cxryhczt = new TreeMap<String, String>();
        param_c_cxryhczt.put("action", "interface");
        param_c_cxryhczt.put("obname", "invoke");
        param_c_cxryhczt.put("jsondata", X_Up.get_String());

        //进入线程开始获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "http://" + Activity_Main.MG.csi_data.get(Index).IP_PPD + ":" + Activity_Main.MG.csi_data.get(Index).two_Service_port + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                String rett = WebServiceUtils.HttpRequest(path, param_c_cxryhczt, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = rett;
                mHandler_web_api_c_cxryhczt.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Callback for the single-ID status query; it receives the first record's message and numeric
     * value.
     */
    public interface Check_adopt {
        void c_adopt(String return_msg, int return_value);
    }

    //按指定身份证号查询人员核查状态
    public static void get_user_state_Check(final Context context, final String iccard, final Check_adopt check_adopt) {
        // Queries verify_cycle for a given ID number against the current account, using the
        // get_type_two_Service_port base. The callback runs only for a 200 reply with an array of
        // at least 10 characters and one or more records; every failure shows a dialog on the
        // given context instead.
        mHandler_web_api_c_cxryhczt = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String rett = (String) msg.obj;
                    if (rett != null) {
                        BaseDto dto = JsonUtils.GetObject(rett, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = rett;
                        }
                        if (dto.Code == 200) {
                            try {
                                String jsondata = JsonUtils.ToJSon(dto.Data);
                                if (jsondata == null || jsondata == "null" || jsondata.length() < 10) {
                                    return;
                                }
                                JSONArray jsonArray = new JSONArray(jsondata);

                                int all = jsonArray.length();
                                if (all > 0) {
                                    JSONObject jo = jsonArray.getJSONObject(0);
                                    // Stripped and parsed as in the other status queries, so "3.0"
                                    // is passed as 3.
                                    int return_value = Integer.parseInt(jo.optString("return_value").replace(".0", ""));
                                    String return_msg = jo.optString("return_msg");
                                    check_adopt.c_adopt(return_msg, return_value);
                                }
                            } catch (JSONException e) {
                                MyLog.i("查询人员核查状态", "查询人员核查状态失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog alertDialog = new AlertDialog.Builder(context)
                                        .setTitle("查询人员核查状态失败,解析JSON失败")
                                        .setMessage(dto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        } else {
                            MyLog.i("查询人员核查状态", "查询人员核查状态失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                            AlertDialog alertDialog = new AlertDialog.Builder(context)
                                    .setTitle("查询人员核查状态失败")
                                    .setMessage(dto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle("查询人员核查状态失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };

        xml_utils X_Up = new xml_utils("verify_cycle", Activity_Main.MG.get_ACCOUNT_name());

        //帐号
        X_Up.no_add("ACCOUNT", Activity_Main.MG.get_ACCOUNT_name());
        //身份证号
        X_Up.no_add("ICCARD", iccard);

        // The static map is not cleared, but the same three keys are overwritten on each call.
        param_c_cxryhczt.put("action", "interface");
        param_c_cxryhczt.put("obname", "invoke");
        param_c_cxryhczt.put("jsondata", X_Up.get_String());
        MyLog.i("web新接口json", param_c_cxryhczt.toString());

        //进入线程开始获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The base comes from get_type_two_Service_port. The per-index version builds its
                // URL from the account's own IP_PPD and port.
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                String rett = WebServiceUtils.HttpRequest(path, param_c_cxryhczt, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = rett;
                mHandler_web_api_c_cxryhczt.sendMessage(msg);
            }
        }).start();
    }

    public static Handler mHandler_web_api_c_cxryhczt;
    public static SortedMap<String, String> param_c_cxryhczt = new TreeMap<String, String>();

    //查询自动审核失败次数
    public static Handler mHandler_web_api_c_cxrysbcs;

    public static void get_user_cxrysbcs(String ACCOUNT) {
        // Does nothing in staff mode. It queries select_failnum with the login name as idcard and
        // stores remotelock, then refreshes the home header if the home fragment exists.
        if (Activity_Main.MG.CSI_Personnel) {
            return;
        }
        mHandler_web_api_c_cxrysbcs = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String rett = (String) msg.obj;
                    if (rett != null) {
                        BaseDto dto = JsonUtils.GetObject(rett, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = rett;
                        }
                        if (dto.Code == 200) {
                            try {
                                String jsondata = JsonUtils.ToJSon(dto.Data);
                                if (jsondata == null || jsondata == "null" || jsondata.length() < 10) {
                                    return;
                                }
                                JSONArray jsonArray = new JSONArray(jsondata);

                                int all = jsonArray.length();
                                if (all > 0) {
                                    JSONObject jo = jsonArray.getJSONObject(0);

                                    // "2.0" becomes 2. An empty value leaves the previous
                                    // remotelock unchanged.
                                    String str_remotelock = jo.optString("remotelock").replace(".0", "");
                                    if (str_remotelock != null && str_remotelock.length() > 0) {
                                        Activity_Main.MG.remotelock = Integer.parseInt(jo.optString("remotelock").replace(".0", ""));
                                    }
                                    MyLog.i("查询自动审核失败次数", "标识:" + Activity_Main.MG.remotelock);
                                    // f_home may still be null, and the refresh is skipped then.
                                    if (Activity_Main.main_Activity.f_home != null) {
                                        Activity_Main.main_Activity.f_home.update_UI_text_home_head();
                                    }
                                }
                            } catch (JSONException e) {
                                MyLog.i("查询自动审核失败次数", "查询自动审核失败次数失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                        .setTitle("查询自动审核失败次数失败,解析JSON失败")
                                        .setMessage(dto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        } else {
                            MyLog.i("查询自动审核失败次数", "查询自动审核失败次数失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                            AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                    .setTitle("查询自动审核失败次数失败")
                                    .setMessage(dto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                .setTitle("查询自动审核失败次数失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };

        xml_utils X_Up = new xml_utils("select_failnum", ACCOUNT);
        //身份证号
        X_Up.no_add("idcard", Activity_Main.MG.get_Login_name());

        final SortedMap<String, String> param_c_cxrysbcs = new TreeMap<String, String>();
        param_c_cxrysbcs.put("action", "interface");
        param_c_cxrysbcs.put("obname", "invoke");
        param_c_cxrysbcs.put("jsondata", X_Up.get_String());
        MyLog.i("web新接口json", param_c_cxrysbcs.toString());

        //进入线程开始获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.get_type_two_Service_port() + "/api/Interfaces/Interface";
                MyLog.i("web新接口path", path);
                String rett = WebServiceUtils.HttpRequest(path, param_c_cxrysbcs, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = rett;
                mHandler_web_api_c_cxrysbcs.sendMessage(msg);
            }
        }).start();


    }

    public static class Student {
        public String IdCard = "";
        public String IMEI = "";

        Student(String n, String p) {
            this.IdCard = n;
            this.IMEI = p;
        }
    }

    public static class P_Student {
        public String Name = "";
        public String TelePhone = "";
        public String IdCard = "";
        public String InsuranceAccount = "";
        public String InsuranceName = "";
        public String ServerIp = "";
        public String ServerPort = "";
        public boolean IsCarrieroperator = false;
        public String IMEI = "";
        public String IsCarrierMsg = "";
    }


    public class user_Modular {
        public int idcardverify;
        public int policeverify;
    }


    public class user_Modular_Check {
        public String return_msg;
        public int return_value;

    }


    /***
     * 闪屏页面
     */
    static SortedMap<String, String> param_Boot_page = new TreeMap<String, String>();

    /**
     * Requests the splash image for the selected city and sends the stored PicCode. On a 200 reply
     * with Data it stores the new id, the bitmap decoded from Data2 and the city, then writes them
     * with xieru_guide. Failures and timeouts are only logged.
     */
    public static void web_implement_Boot_page() {
        MyLog.i("查询闪屏图片", "进入方法");
        //构建Handler
        mHandler_web_api_Boot_page = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String rett = (String) msg.obj;
                    if (rett != null) {
                        BaseDto dto = JsonUtils.GetObject(rett, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = rett;
                        }
                        if (dto.Code == 200) {
                            if (dto.Data != null) {
                                //写入文件
                                YY_duxie yydx = new YY_duxie();
                                Guide_Activity.Boot_page_city_id = Activity_Main.MG.Select_city_id;
                                Guide_Activity.Boot_page_id = dto.Data.toString();
                                // Data2 holds the image as Base64 text, decoded to a Bitmap before
                                // it is stored.
                                Guide_Activity.Boot_page_img_bt = Base64Object.base64ToBitmap(dto.Data2.toString());
                                yydx.xieru_guide();
                            }
                        } else {
                            MyLog.i("查询闪屏图片", "查询闪屏图片失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                    }
                }
            }
        };
        //当前城市和上一次是否一至
        if (!Guide_Activity.Boot_page_city_id.equals(Activity_Main.MG.Select_city_id)) {
            Guide_Activity.Boot_page_id = "-1";
        }

        param_Boot_page.put("action", "select");
        param_Boot_page.put("obname", "loginimages");
        SortedMap<String, String> logOnProperty = new TreeMap<>();
        logOnProperty.put("AreaCode", Activity_Main.MG.Select_city_id);
        logOnProperty.put("PicCode", Guide_Activity.Boot_page_id);
        logOnProperty.put("account", Activity_Main.MG.get_ACCOUNT_name());
        Gson gson = new Gson();
        String jsondata = gson.toJson(logOnProperty);
        param_Boot_page.put("jsondata", jsondata);
        MyLog.i("web新接口json", jsondata);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String rett = WebServiceUtils.HttpRequest(path, param_Boot_page, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = rett;
                mHandler_web_api_Boot_page.sendMessage(msg);
            }
        }).start();
    }

    public static Handler mHandler_web_api_Boot_page;

    /**
     * Base64转成图片
     */
    public static Bitmap convertStringToIcon(String st) {
        // Decodes Base64 with flags 0 and then the image bytes. Malformed Base64 returns null
        // through the catch, and bytes that are not an image make decodeByteArray return null.
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, 0);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    String Verification_Code = "";

    /**
     * 以下是Login接口
     */
    @Override
    public void OnLoginEvent(int errorCode, byte[] extraData, int extraDataLen) {
        // The first four bytes of extraData are a little-endian type and the rest is GBK text.
        // Types 1 and 10 return here with no dialog. Types 12 and 13 replace errorCode with -12 or
        // -13, so the switch shows their text. Any nonzero errorCode ends in a dialog, a logout
        // and a re-enabled button.
        String recvMsg = "";
        // A payload of exactly four bytes carries only a type and no text, so it is skipped.
        if (extraData != null && extraData.length > 4) {
            try {
                // 处理数据包,发送类型不需要处理,只需要处理接收类型的数据即可
                byte[] buf_type = new byte[4];
                System.arraycopy(extraData, 0, buf_type, 0, buf_type.length);
                // Bytes 0C 00 00 00 read as type 12.
                int type = bytesToInt(buf_type, 0);
                if (type == 1) // 通知地址列表
                {
                    byte[] bytes = new byte[extraData.length - buf_type.length];
                    System.arraycopy(extraData, buf_type.length, bytes, 0, bytes.length);
                    recvMsg = new String(bytes, "GBK");
                    String str = "地址列表\n" + recvMsg;

                    // 解析地址
                    String[] array = recvMsg.split("\\|");
                    // An address-list notice returns here whatever errorCode was, so it never
                    // shows a dialog or logs out.
                    return;
                } else if (type == 10) // 通知人员工资已暂停发放
                {
                    byte[] bytes = new byte[extraData.length - buf_type.length];
                    System.arraycopy(extraData, buf_type.length, bytes, 0, bytes.length);
                    recvMsg = new String(bytes, "GBK");
                    String str = "人员工资已暂停发放\n" + recvMsg;
                    return;
                } else if (type == 12) // 通知本次认证已成功
                {
                    byte[] bytes = new byte[extraData.length - buf_type.length];
                    System.arraycopy(extraData, buf_type.length, bytes, 0, bytes.length);
                    recvMsg = new String(bytes, "GBK");
                    errorCode = -12;
                } else if (type == 13) // 通知登录失败
                {
                    byte[] bytes = new byte[extraData.length - buf_type.length];
                    System.arraycopy(extraData, buf_type.length, bytes, 0, bytes.length);
                    recvMsg = new String(bytes, "GBK");
                    errorCode = -13;
                }
            } catch (UnsupportedEncodingException e) {
                MyLog.i("登录返回结果解析错误", "错误代码:" + e.getMessage());
            }
        }

        // The message is chosen by code. Case -10 can only come from the errorCode argument,
        // because type 10 returned earlier, and any unlisted code gets the re-download message.
        if (errorCode != 0) {
            String errorMessage = "";
            switch (errorCode) {
                case -1:
                    errorMessage = "登录失败--远程网络访问超时!";
                    break;
                case -2:
                    errorMessage = "登录失败--身份证号码不存在!";
                    break;
                case -3:
                    errorMessage = " 登录失败--远程账号或密码错误!";
                    break;
                case -4:
                    errorMessage = "登录失败--在线用户数已达授权值!";
                    break;
                case -5:
                    errorMessage = "登录失败--服务已到期,请续费!";
                    break;
                case -6:
                    errorMessage = " 登录失败--已审核通过,不能再次登录!";
                    break;
                case -7:
                    errorMessage = "登录失败--服务器无人员在线，请稍后再试或联系社保中心!";
                    break;
                case -8:
                    errorMessage = "登录失败--已登记,请等待核查通知!";
                    break;
                case -10:
                    errorMessage = "人员工资已暂停发放\n" + recvMsg;
                    break;
                case -12:
                    errorMessage = "本次认证已成功\n" + recvMsg;
                    break;
                case -13:
                    errorMessage = "登陆失败\n" + recvMsg;
                    break;
                default:
                    errorMessage = "登录失败 -- 请重新下载应用";
                    break;
            }

            AlertDialog.Builder msg = new AlertDialog.Builder(this);
            msg.setTitle("提示");
            msg.setMessage(errorMessage);
            msg.setPositiveButton("确认", null);// 创建对话框
            msg.show();

            lPpSDK.Logout();
            btn_login.setEnabled(true);
        }
    }

    /**
     * Reads four bytes from offset as a little-endian int, so offset+3 must be inside the array.
     * The & 0xFF stops sign extension: without it, byte 0xFF would become -1 and fill the higher
     * bits. Bytes 01 02 00 00 give 0x0201, which is 513.
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        int addr = bytes[offset] & 0xFF;
        addr |= ((bytes[offset + 1] & 0xFF) << 8);
        addr |= ((bytes[offset + 2] & 0xFF) << 16);
        addr |= ((bytes[offset + 3] & 0xFF) << 24);
        return addr;
    }


    /**************************************************************
     * 以下是其他接口
     **************************************************************/
    @Override
    public void OnUserInfoEvent(int cid, String userName, int msgLen) {

    }

    /**
     * This and the other PPDataEvent callbacks that follow are empty, so those events are ignored
     * on this screen.
     */
    @Override
    public void OnP2PConnectedEvent(int cid, int errorCode, int apType) {

    }

    @Override
    public void OnP2PDisconnectedEvent(int cid) {

    }

    @Override
    public void OnP2PMsgReceivedEvent(String userName, int cid, int msgLen,
                                      byte[] msg, int extraParam) {

    }

    @Override
    public void OnP2PDataArrivedEvent(int cid, int houseId, int dataType,
                                      int subType, int streamID, byte[] data, int extraDataLen) {

    }

    @Override
    public void OnP2PDataProgressEvent(int cid, int houseid, int index, int subType,
                                       int progress, String room, String extraData) {

    }

    @Override
    public void OnP2PMsgSendedEvent(int cid, String msgID, int destID, int msgType) {

    }

    @Override
    public void OnSelfOfflineEvent(int errorCode, long date, long time) {

    }

    @Override
    public void OnReLoginEvent() {

    }

    @Override
    public void OnUserOnlineEvent(String userName) {

    }

    @Override
    public void OnDebugEvent(String debugInfo) {

    }

    @Override
    public void OnUserOfflineEvent(String userName) {

    }

    @Override
    public void OnUserListEvent(int errorCode, byte[] extraData, String[] fileList) {

    }

    /***
     * 验证码倒计时
     */
    int vc_time = 0;
    /**
     * Handler of the current countdown. Ticks that reach any older handler are ignored because of
     * the identity check in handleMessage.
     */
    Handler mHandler_vc;

    /**
     * Starts a 30-second countdown on the code button: it turns grey, a worker thread sends one
     * tick per second, and each tick lowers vc_time and updates the text. At zero the orange
     * background and original text return. The do/while sends 30 ticks, as left goes 30, 29 … 1,
     * which takes vc_time from 30 to 0.
     */
    public void verification_code_b() {
        vc_time = 30;
        button_vc.setBackgroundColor(0xff808080);
        button_vc.setText("重新获取(" + vc_time + "s)");

        mHandler_vc = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ticks from an earlier countdown thread go to its own handler, which no longer
                // equals mHandler_vc, so they cannot double-count.
                if (msg.what == 0 && this == mHandler_vc) {
                    vc_time -= 1;
                    button_vc.setText("重新获取(" + vc_time + "s)");
                    if (vc_time <= 0) {
                        button_vc.setBackgroundColor(0xFFFF983D);
                        button_vc.setText("获取验证码");
                    }
                }
            }
        };

        // Copied to locals so the thread keeps this run's handler and count even if the fields are
        // replaced.
        final Handler handler = mHandler_vc;
        final int ticks = vc_time;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int left = ticks;
                do {
                    try {
                        // An interrupted sleep sends no tick for that round, though the loop still
                        // counts it.
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (--left > 0);
            }
        }).start();
    }

    /**
     * 新版短信验证码接口
     */
    public Handler mHandler_web_api_dx;
    /**
     * Form for the SMS code request, reused across calls with the same three keys overwritten.
     */
    SortedMap<String, String> param_dx = new TreeMap<String, String>();

    private void web_verify_implement(String phoneHMAC) {
        MyLog.i("新短信验证码接口", "进入方法");
        Verification_Code = "";
        //构建Handler
        mHandler_web_api_dx = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String rett = (String) msg.obj;
                    if (rett != null) {
                        BaseDto dto = JsonUtils.GetObject(rett, BaseDto.class);
                        if (dto == null) {
                            dto = new BaseDto();
                            dto.Code = 700;
                            dto.Msg = rett;
                        }
                        if (dto.Code == 200) {
                            try {
                                MyLog.i("新短信验证码", "成功");
                                String jsondata = JsonUtils.ToJSon(dto.Data);
                                JSONObject jsonObject = new JSONObject(jsondata);
                                Verification_Code = jsonObject.optString("hmac");
                                if (Activity_Main.MG.get_cs()) {
                                    EditText edt_vc1 = (EditText) findViewById(R.id.editText3);
                                    edt_vc1.setText(Verification_Code);
                                }
                            } catch (JSONException e) {
                                MyLog.i("新短信验证码", "新短信验证码失败,解析JSON失败,错误:" + e.getMessage());
                                AlertDialog alertDialog = new AlertDialog.Builder(Activity_Main.main_Activity)
                                        .setTitle("短信验证码失败,解析JSON失败")
                                        .setMessage(dto.Msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        } else {
                            MyLog.i("新短信验证码", "新短信验证码失败,Code:" + dto.Code + "错误内容:" + dto.Msg);
                            AlertDialog alertDialog = new AlertDialog.Builder(Login_Activity.this)
                                    .setTitle("新短信验证码失败")
                                    .setMessage(dto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    } else {
                        MyLog.i("连接超时", "连接超时.");
                        AlertDialog alertDialog = new AlertDialog.Builder(Login_Activity.this)
                                .setTitle("Web注册失败")
                                .setMessage("连接超时,稍后再试")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }
        };
        param_dx.put("action", "verify");
        param_dx.put("obname", "phonehmac");
        SortedMap<String, String> logOnProperty = new TreeMap<String, String>();
        logOnProperty.put("telephone", phoneHMAC);
        com.google.gson.Gson gson_baoming_1 = new com.google.gson.Gson();
        String jsondata = gson_baoming_1.toJson(logOnProperty);
        param_dx.put("jsondata", jsondata);
        MyLog.i("web新接口json", jsondata);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = Activity_Main.MG.IP_first_cloud + "api/AppLogin/AppInvoke";
                MyLog.i("web新接口path", path);
                String rett = WebServiceUtils.HttpRequest(path, param_dx, "UTF-8", "POST");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = rett;
                mHandler_web_api_dx.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 通过Verification_code获取验证码
     */
    public void get_Verification_code(String phone) {
        // Asks verification_code to send a code to the phone. On a 200 reply it stores any
        // VerificationCode entry with setVerification_Code. When get_cs() is true it also fills
        // the code field. Any other code shows the server's Msg.
        verification_code.get_Verification_code(phone, 0, new Utils_newWebAPI.Return_result() {
            @Override
            public void result(Utils_newWebAPI_Return Response) {
                if (Response.Code == 200) {

                    if (Response.Parameter_List != null) {
                        for (Map.Entry<String, Object> entry : Response.Parameter_List.entrySet()) {
                            if (entry.getKey().equals("VerificationCode")) {
                                verification_code.setVerification_Code(entry.getValue().toString());
                            }
                        }
                        if (Activity_Main.MG.get_cs()) {
                            EditText edt_vc1 = (EditText) findViewById(R.id.editText3);
                            edt_vc1.setText(verification_code.Verification_Code);
                        }
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(Login_Activity.this)
                            .setMessage(Response.Msg)
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
    }
}
