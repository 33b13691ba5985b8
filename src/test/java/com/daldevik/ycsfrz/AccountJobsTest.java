package com.daldevik.ycsfrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevik.Activity.Activity_Setting;
import com.daldevik.Activity.Activity_Verification_phone;
import com.daldevik.Activity.Activity_modify_Password;
import com.daldevik.Activity.Activity_modify_User_name;
import com.daldevik.Activity.Activity_modify_phone;
import com.daldevik.Activity.Activity_reset_password;
import com.daldevik.Activity.Guide_Activity;
import com.daldevik.Activity.Login_Activity;
import com.daldevik.Activity.register.Activity_register;
import com.daldevik.Activity.Activity_GPS;
import com.garvorio.SortCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.TestServer;

/** Log in, register, phone verification, account settings and city choice, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    static final String ZS = "110101196001011233";
    static Method_General MG() { return Activity_Main.MG; }

    static void type(Host h, int id, String s) { ((EditText) h.top().findViewById(id)).setText(s); }

    static void click(Host h, int id) { h.top().findViewById(id).performClick(); }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static String dialog() {
        return String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The SMS code the replacement sent to the phone, once the screen has the code request's reply. */
    static String sms(Host h, String phone) throws Exception {
        assertTrue(h.until(() -> TestServer.lastSms(phone) != null));
        h.run(2000);
        return TestServer.lastSms(phone);
    }

    static Map<String, Object> user(String id) { return TestServer.store().one("users", "Id", id); }

    /** The phone's back key on the top screen, then the replies still on their way. */
    static void back(Host h) throws Exception {
        Activity a = h.top();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h.run(1500);
    }

    static <T extends Activity> void open(Host h, Class<T> c) throws Exception {
        assertTrue(c.getSimpleName() + " not open: " + h.texts(), h.until(() -> c.isInstance(h.top())));
    }

    /** Clicks the real My_Button of that name on the top screen. */
    static void clickButton(Host h, String name) {
        View b = Host.button(h.top().getWindow().getDecorView(), name);
        assertNotNull(name, b);
        b.performClick();
    }

    /** Taps a city in the city picker. */
    static void pick(Host h, String city) throws Exception {
        open(h, SortCityActivity.class);
        ListView l = (ListView) Host.find(h.top().getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = l.getAdapter().getCount() - 1; i >= 0; i--)
            if (city.equals(l.getAdapter().getItem(i))) {
                l.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no city " + city);
    }

    /** Logs in with a password on the login screen (opened from the home tab's head button if not open). */
    static void logIn(Host h, String name, String password) throws Exception {
        if (!(h.top() instanceof Login_Activity))
            Activity_Main.main_Activity.f_home.getView().findViewById(R.id.imageButton_home_head).performClick();
        open(h, Login_Activity.class);
        type(h, R.id.editText, name);
        type(h, R.id.editText2, password);
        click(h, R.id.button_login);
        assertTrue(h.texts(), h.until(() -> !(h.top() instanceof Login_Activity) && MG().csi_data.size() > 0));
        h.run(1500);
    }

    @Test
    public void logInByPasswordShowsTheUserSwitchesAccountsAndLogsOut() throws Exception {
        Host host = new Host();
        Activity_Main main = host.start();
        Guide_Activity.Boot_page_id = "-1";
        Guide_Activity.Boot_page_img_bt = null;
        My_Button.Button_Click(3, "登录");
        open(host, Login_Activity.class);
        type(host, R.id.editText, ZS);
        type(host, R.id.editText2, "654321");
        click(host, R.id.button_login);
        host.run(1500);
        assertEquals("用户名或密码错误", dialog());
        assertEquals(0, MG().csi_data.size());
        TestServer.store().one("persons", "IdCard", ZS, "account", "BJ01").put("remotelock", "2");
        type(host, R.id.editText2, "123456");
        click(host, R.id.button_login);
        assertTrue(host.until(() -> main == host.top() && MG().csi_data.size() == 2));
        host.run(2000);
        // accounts, products, status chain and splash image
        assertEquals(ZS, MG().get_Login_name());
        assertEquals("BJ01", MG().get_ACCOUNT_name());
        assertNotNull(MG().csi_data.get(0).pay_module("审核认证"));
        assertEquals(1, MG().csi_data.get(0).idcardverify);
        assertEquals("5001", MG().csi_data.get(0).user_ID_2);
        assertTrue(host.until(() -> MG().csi_data.get(0).register == 1 && MG().csi_data.get(1).register == 0));
        host.run(1000);
        assertEquals(2, MG().remotelock); // the selected account's, not the last looked up
        assertEquals("2", Guide_Activity.Boot_page_id);
        assertNotNull(Guide_Activity.Boot_page_img_bt);
        assertTrue(host.texts().contains("退出\n"));
        main.onTabSelected(3);
        assertTrue(host.until(() -> main.f_personal != null && host.texts().contains("张三")));
        View p = main.f_personal.getView();
        assertEquals("手机号: 13800000001", text(p, R.id.textView_phone));
        assertEquals("登录名: zhangsan", text(p, R.id.textView_name_id));
        // the second account
        p.findViewById(R.id.imageButton_personal_more).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        host.run(1500);
        assertEquals(1, MG().Select_n);
        assertEquals("上海市\n城乡居民养老保险", text(p, R.id.textView_personal_type));
        main.onTabSelected(0);
        assertTrue(host.until(() -> host.texts().contains("[个人缴费]")));
        // log out from the personal tab
        main.onTabSelected(3);
        host.run(1000);
        My_Button.Button_Click(4, "退出登录");
        View q = main.f_personal.getView();
        assertEquals("姓名", text(q, R.id.textView_type_name));
        assertEquals("登录名: ", text(q, R.id.textView_name_id));
        assertEquals(0, MG().csi_data.size());
        assertEquals("", MG().get_Login_name());
    }

    @Test
    public void logInBySmsCodeAndAsStaffWithTheDeviceCode() throws Exception {
        Host host = new Host();
        Activity_Main main = host.start();
        My_Button.Button_Click(3, "登录");
        open(host, Login_Activity.class);
        click(host, R.id.Button_sjdl);
        type(host, R.id.editText, "13800000001");
        click(host, R.id.button_switching2);
        String code = sms(host, "13800000001");
        type(host, R.id.editText3, "000000".equals(code) ? "111111" : "000000");
        click(host, R.id.button_login);
        host.run(500);
        assertEquals("您输入的验证码有误", toast());
        type(host, R.id.editText3, code);
        click(host, R.id.button_login);
        assertTrue(host.until(() -> main == host.top() && MG().csi_data.size() == 2));
        assertEquals(ZS, MG().get_Login_name());
        host.run(1000);
        // staff: the device's registration code must be on file
        main.f_home.getView().findViewById(R.id.imageButton_home_head).performClick();
        assertEquals("", MG().get_Login_name());
        main.f_home.getView().findViewById(R.id.imageButton_home_head).performClick();
        open(host, Login_Activity.class);
        click(host, R.id.imageView_Personnel);
        type(host, R.id.editText, "gzry01");
        type(host, R.id.editText2, "888888");
        click(host, R.id.button_login);
        host.run(1500);
        assertTrue(dialog(), dialog().startsWith("本设备未登记"));
        click(host, R.id.button_register);
        TestServer.store().one("staff", "Name", "gzry01").put("phonecode", dialog());
        click(host, R.id.button_login);
        assertTrue(host.until(() -> main == host.top() && MG().csi_data.size() == 1));
        assertTrue(MG().CSI_Personnel);
        assertEquals("gzry01", MG().get_Login_name());
        assertTrue(host.until(() -> host.texts().contains("[工作人员审核]")));
    }

    @Test
    public void registerThenLogInAndVerifyAnUnverifiedPhone() throws Exception {
        Host host = new Host();
        Activity_Main main = host.start();
        My_Button.Button_Click(3, "登录");
        open(host, Login_Activity.class);
        click(host, R.id.button_register);
        open(host, Activity_register.class);
        host.run(300);
        type(host, R.id.editText_register8, "110102198505054321");
        type(host, R.id.editText_Password3, "246810");
        type(host, R.id.editText_Password_4, "246810");
        click(host, R.id.button_xyb);
        host.run(500);
        assertEquals("输入的身份证号码格式不正确", toast());
        type(host, R.id.editText_register8, ZS);
        click(host, R.id.button_xyb);
        host.run(1500);
        assertEquals("该身份证号已注册", dialog());
        type(host, R.id.editText_register8, "110102198505054320");
        click(host, R.id.button_xyb);
        assertTrue(host.until(() -> host.top().findViewById(R.id.editText_phone) != null));
        type(host, R.id.editText_phone, "13800000009");
        click(host, R.id.gps_button_switching4);
        type(host, R.id.editText_yzm, sms(host, "13800000009"));
        click(host, R.id.button_xyb);
        assertTrue(host.until(() -> host.texts().contains("注册成功")));
        click(host, R.id.button_xyb);
        open(host, Login_Activity.class);
        assertEquals("110102198505054320", text(host.top().getWindow().getDecorView(), R.id.editText));
        type(host, R.id.editText2, "246810");
        click(host, R.id.button_login);
        assertTrue(host.until(() -> main == host.top() && "赵丽".equals(MG().get_user_name())));
        host.run(1000);
        main.f_home.getView().findViewById(R.id.imageButton_home_head).performClick();
        // an account whose phone is not verified opens the verification screen
        logIn(host, "310101197502022346", "654321");
        open(host, Activity_Verification_phone.class);
        // a reply that comes after the user went back shows nothing: a phone bound to another user
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        type(host, R.id.editText_phone, "13800000001");
        click(host, R.id.gps_button_switching4);
        back(host);
        assertTrue(shown == ShadowAlertDialog.getLatestAlertDialog());
        // a code for the own phone, then that phone bound to another user asked for: refused, and the
        // earlier code no longer verifies it
        logIn(host, "310101197502022346", "654321");
        open(host, Activity_Verification_phone.class);
        click(host, R.id.gps_button_switching4);
        type(host, R.id.editText_yzm, sms(host, "13800000002"));
        View resend = host.top().findViewById(R.id.gps_button_switching4);
        host.run(30000);
        assertTrue(host.until(resend::isEnabled));
        type(host, R.id.editText_phone, "13800000001");
        click(host, R.id.gps_button_switching4);
        assertTrue(host.until(() -> "该手机号已被其他用户绑定".equals(Host.message())));
        click(host, R.id.button_xyb);
        assertEquals("您输入的验证码有误", toast());
        assertEquals("13800000002", user("2").get("TelePhone"));
        back(host);
        // the change sent with no connection, and the user goes back before the reply
        logIn(host, "310101197502022346", "654321");
        open(host, Activity_Verification_phone.class);
        click(host, R.id.gps_button_switching4);
        type(host, R.id.editText_yzm, sms(host, "13800000002"));
        String cloud = MG().IP_first_cloud;
        MG().IP_first_cloud = "http://127.0.0.1:1/";
        shown = ShadowAlertDialog.getLatestAlertDialog();
        click(host, R.id.button_xyb);
        back(host);
        MG().IP_first_cloud = cloud;
        assertTrue(shown == ShadowAlertDialog.getLatestAlertDialog());
        logIn(host, "310101197502022346", "654321");
        open(host, Activity_Verification_phone.class);
        click(host, R.id.gps_button_switching4);
        type(host, R.id.editText_yzm, sms(host, "13800000002"));
        click(host, R.id.button_xyb);
        open(host, Login_Activity.class);
        assertEquals("1", user("2").get("PhoneIsVerify"));
        assertEquals("", MG().get_Login_name());
    }

    @Test
    public void settingsChangeNamePhoneAndPasswordAndResetIt() throws Exception {
        Host host = new Host();
        host.start();
        logIn(host, ZS, "123456");
        My_Button.Button_Click(21, "设置");
        open(host, Activity_Setting.class);
        host.run(500);
        clickButton(host, "修改登录名");
        open(host, Activity_modify_User_name.class);
        type(host, R.id.editText_register5, "zs2024");
        click(host, R.id.button_register_ok);
        open(host, Activity_Setting.class);
        assertEquals("zs2024", MG().Login_name_id);
        host.run(2000);
        clickButton(host, "修改手机号码");
        open(host, Activity_modify_phone.class);
        type(host, R.id.editText_register2, "13900000088");
        click(host, R.id.gps_button_switching2);
        type(host, R.id.editText_register6, sms(host, "13900000088"));
        click(host, R.id.button_register_ok);
        open(host, Login_Activity.class);
        assertEquals("", MG().get_Login_name());
        // the new name and phone log in
        logIn(host, "zs2024", "123456");
        assertEquals("13900000088", MG().get_user_phone());
        My_Button.Button_Click(21, "设置");
        open(host, Activity_Setting.class);
        host.run(500);
        clickButton(host, "修改密码");
        open(host, Activity_modify_Password.class);
        type(host, R.id.editText_Password_3, "111111");
        type(host, R.id.editText_Password2, "135790");
        type(host, R.id.editText_Password_, "135790");
        click(host, R.id.button_register_ok);
        assertEquals("旧密码输入错误,请重新输入", toast());
        type(host, R.id.editText_Password_3, "123456");
        click(host, R.id.button_register_ok);
        open(host, Login_Activity.class);
        logIn(host, ZS, "135790");
        My_Button.Button_Click(21, "设置");
        open(host, Activity_Setting.class);
        host.run(2500);
        clickButton(host, "重置密码");
        open(host, Activity_reset_password.class);
        click(host, R.id.gps_button_switching2);
        type(host, R.id.editText_register6, sms(host, "13900000088"));
        click(host, R.id.button_register_ok);
        open(host, Login_Activity.class);
        assertEquals("000000", user("1").get("PassWord"));
    }

    /** The location screen shows the located city, takes a served city from the picker and selects it. */
    @Test
    public void locationScreenSelectsAServedCity() throws Exception {
        Host host = new Host();
        host.start();
        host.login("110101196001011233", "123456");
        My_Button.Button_Click(20, "定位");
        open(host, Activity_GPS.class);
        assertTrue(host.until(() -> host.top().findViewById(R.id.gps_button_switching).isEnabled()));
        click(host, R.id.gps_button_switching);
        open(host, SortCityActivity.class);
        // the picker's first section is the located city
        assertEquals("北京市", ((ListView) Host.find(host.top().getWindow().getDecorView(), v -> v instanceof ListView)).getAdapter().getItem(1));
        pick(host, "上海市");
        open(host, Activity_GPS.class);
        assertEquals("上海市", text(host.top().getWindow().getDecorView(), R.id.textView_City));
        click(host, R.id.gps_button);
        assertTrue(host.until(() -> host.top() instanceof Activity_Main));
        assertEquals("310100", MG().Select_city_id);
    }

    /** A listed city without service falls back to the located one, where the user has no account; a phone code still goes out. */
    @Test
    public void cityWithoutServiceLeavesNoAccountAndAPhoneCodeStillGoesOut() throws Exception {
        Host host = new Host();
        TestServer.store().add("areas", "AREACODE", "", "AREANAME", "天津市", "cardapply", "0");
        user("2").put("PhoneIsVerify", "1");
        Activity_Main main = host.start();
        logIn(host, "310101197502022346", "654321");
        MG().open_city();
        pick(host, "天津市");
        assertTrue(host.until(() -> main == host.top()));
        assertEquals(-1, MG().Select_n);
        My_Button.Button_Click(24, "修改手机号码");
        open(host, Activity_modify_phone.class);
        type(host, R.id.editText_register2, "13900000077");
        click(host, R.id.gps_button_switching2);
        assertNotNull(sms(host, "13900000077"));
    }

    /** GPS off, network location on: start-up locates the city through the network. */
    @Test
    public void startLocatesTheCityByNetworkWithoutGps() throws Exception {
        Host host = new Host();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.start();
        assertEquals("110100", MG().GPS_city_id);
    }

    /**
     * A device without GPS and network location: the login sends the recorded city; a city without SMS codes
     * (上海市, chosen in the city picker) hides the code field and the phone change and the password reset go
     * through without one.
     */
    @Test
    public void cityWithoutSmsCodeOnADeviceWithoutGps() throws Exception {
        Host host = new Host();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity_Main main = host.start();
        assertEquals("空", MG().GPS_city_id);
        MG().open_city();
        pick(host, "上海市");
        open(host, Activity_Main.class);
        assertEquals("310100", MG().Select_city_id);
        logIn(host, ZS, "123456");
        assertEquals("310100", user("1").get("LoginArea"));
        MG().open_city();
        pick(host, "上海市");
        assertTrue(host.until(() -> main == host.top() && host.texts().contains("[个人缴费]")));
        host.run(1500);
        assertEquals("SH01", MG().get_ACCOUNT_name());
        assertFalse(MG().yzm_state);
        My_Button.Button_Click(24, "修改手机号码");
        open(host, Activity_modify_phone.class);
        assertEquals(View.GONE, host.top().findViewById(R.id.editText_register6).getVisibility());
        type(host, R.id.editText_register2, "13900000077");
        click(host, R.id.button_register_ok);
        open(host, Login_Activity.class);
        assertEquals("13900000077", user("1").get("TelePhone"));
        logIn(host, ZS, "123456");
        My_Button.Button_Click(25, "重置密码");
        open(host, Activity_reset_password.class);
        assertEquals(View.GONE, host.top().findViewById(R.id.editText_register6).getVisibility());
        click(host, R.id.button_register_ok);
        open(host, Login_Activity.class);
        assertEquals("000000", user("1").get("PassWord"));
    }
}
