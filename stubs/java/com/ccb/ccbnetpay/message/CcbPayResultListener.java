package com.ccb.ccbnetpay.message;

import java.util.Map;

/** Stand-in for CCB's pay SDK: result of a payment. */
public interface CcbPayResultListener {
    void onSuccess(Map<String, String> result);
    void onFailed(String error);
}
