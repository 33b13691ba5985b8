package com.daldevik.ycsfrz.Utils;

/**
 * 服务器返回的统一格式 {Code, Msg, Data, Data2} (Gson), 字段同 Return_Result
 */
public class BaseDto extends Return_Result {
}
