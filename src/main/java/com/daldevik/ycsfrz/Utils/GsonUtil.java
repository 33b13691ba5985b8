package com.daldevik.ycsfrz.Utils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Gson转换, 由 JsonUtils 完成(解析失败时返回null)
 */
public class GsonUtil {

    public <T> T gsonToBean(String json, Class<T> cls) {
        return JsonUtils.GetObject(json, cls);
    }

    /** rows: the XML's repeated element, a JSONArray for several rows and the element itself for one. */
    public <T> T jsonObjectToObject(Object rows, TypeToken<T> typeToken) {
        JSONArray jsonArray = rows instanceof JSONArray ? (JSONArray) rows : new JSONArray().put(rows);
        return JsonUtils.GetObject(jsonArray.toString(), typeToken.getType());
    }

    public <T> ArrayList<T> jsonToArrayList(String json, Class<T> cls) {
        return JsonUtils.GetObject(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }
}
