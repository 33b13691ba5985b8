/*
 * Holds one parsed web API reply: result code (-1 until set), message, a sorted parameter map, a
 * data object and the raw response text.
 */
package com.daldevik.ycsfrz.Utils;

import java.util.SortedMap;
import java.util.TreeMap;

public class Utils_newWebAPI_Return {
    public int Code = -1;                                               //接口返回值
    public String Msg = "";                                             //返回信息
    public SortedMap<String, Object> Parameter_List = new TreeMap<>();  //参数列表
    public Object Data = null;                                          //数据主体
    /**
     * Set by Utils_newWebAPI to the raw response, whether parsing succeeded or not.
     */
    public String json = "";
}
