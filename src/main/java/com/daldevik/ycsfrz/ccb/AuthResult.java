package com.daldevik.ycsfrz.ccb;

import java.util.Map;

/**
 * 支付宝授权返回的结果表: resultStatus, 以及 result 中 "&" 分隔的 result_code、auth_code;
 * removeBrackets 为 true 时去掉值两端的引号。
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String kv : result.split("&")) {
            String v = kv.substring(kv.indexOf('=') + 1);
            if (removeBrackets && v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1);
            }
            if (kv.startsWith("result_code=")) {
                resultCode = v;
            } else if (kv.startsWith("auth_code=")) {
                authCode = v;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
