/*
 * Requests a verification code for a phone number through the RegistLogin / VerificationCode web
 * API and later checks user input against the stored code and number. The caller must store the
 * received code with setVerification_Code before Input_detection can succeed.
 */
package com.daldevik.ycsfrz.Utils;

import android.app.Activity;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;

public class Verification_code {
    public String Verification_Code = "";               //验证码
    public String phone_number_Verification = "";       //带验证码的手机号
    public String idCard = "";                          //验身份证号

    Activity activity;


    public Verification_code(Activity activity){
        this.activity = activity;
    }

    public void setVerification_Code(String verification_Code){
        Verification_Code=verification_Code;
    }

    /**
     * DetectionExists is sent as its decimal text; the request shows no progress indicator and
     * passes a null uid, so the constructor's login fallback applies.
     */
    public void get_Verification_code(String phoneNum,int DetectionExists,Utils_newWebAPI.Return_result Rr){
        Verification_Code = "";     // 上次的验证码作废, 请求被拒时不再有效
        phone_number_Verification = phoneNum;
        String URL = Activity_Main.MG.IP_first_cloud+"/api/new_Interface/Interface";
        Utils_newWebAPI WAL =
                new Utils_newWebAPI(URL,"RegistLogin","VerificationCode", null);
        WAL.progressHUD_Off();
        WAL.Parameter_List_add("phoneNum",phone_number_Verification);
        WAL.Parameter_List_add("DetectionExists",DetectionExists);
        // idCard is only sent when the caller filled it before this call.
        if(idCard.length()>0){
            WAL.Parameter_List_add("idCard",idCard);
        }
        WAL.WebAPI_Request(activity,Rr);
    }

    public boolean Input_detection(String phoneNum,String iDt_Verification_code){
        // Comparison ignores case, so "aB3" matches "Ab3"; a null input throws.
        if(!Verification_Code.toLowerCase().equals(iDt_Verification_code.toLowerCase())){
            Toast.makeText(activity,"您输入的验证码有误",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Rejects a code that was requested for a different number than the one now entered.
        if(!phone_number_Verification.equals(phoneNum)){
            Toast.makeText(activity,"获取验证码的手机号与当前输入手机号不一致",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
