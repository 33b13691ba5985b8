package com.daldevik.ycsfrz.lw;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二层服务接口返回的 JSON: exchange_state(调用是否真实成功,"true"), execution_result(执行结果:
 * 加密数据或错误信息), authorization_result(授权结果,"true" 或 "IV_ERROR")。
 */
public class DataExchangeModel {
    private String exchange_state = "";
    private String execution_result = "";
    private String authorization_result = "";

    // 解析失败时保持空串
    public void GetPropertiesFromJsonText(String json) {
        try {
            JSONObject o = new JSONObject(json);
            exchange_state = o.optString("exchange_state");
            execution_result = o.optString("execution_result");
            authorization_result = o.optString("authorization_result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String get_exchange_state() {
        return exchange_state;
    }

    public String get_execution_result() {
        return execution_result;
    }

    public String get_authorization_result() {
        return authorization_result;
    }
}
