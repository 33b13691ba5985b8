package com.daldevik.ycsfrz.Utils;

import android.util.JsonReader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils<T>
{
    private static Gson gson = new Gson();

    /**
     * 获取对象，使用泛型，不用传class
     */
    //得到JAVA类或数组
    public static <T> T GetObject(String jsonData, Type type){
        // On any parse exception the error is swallowed and null is returned, so callers cannot
        // tell bad JSON from a JSON null.
        T json_o = null;
        try{
            json_o = gson.fromJson(jsonData, type);
        }
        catch(Exception e){
        }
        return json_o;
    }

    public static String ToJSon(Object obj)
    {
        String jsonStr = null;
        try{
            jsonStr = gson.toJson(obj);
        }
        catch(Exception e){
        }
        return jsonStr;
    }

    /**
     * 转换成一个List<T>
     */
    //处理列表结构
    public static <T> List<T> ToObjectArray(String jsonStr, Type type){

        // If the parsed value is not a List, the cast throws ClassCastException, which is caught
        // here, so the method returns null.
        List<T> _ArrayList = null;
        try{
            T t = gson.fromJson(jsonStr, type);
            _ArrayList = (List<T>) t;
        }
        catch(Exception e){
        }
        return _ArrayList;
    }

    //将Json数据转换成TreeMap
    public static <T> List<Map<String, Object>> ToJsonSortedMap(String jsonData)
    {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        try {
            BaseDto baseDto = gson.fromJson(jsonData, BaseDto.class);
            JsonReader reader = new JsonReader(new StringReader(jsonData));
            //开始
            reader.beginArray();
            // Expects a top-level array of flat objects. Strings and numbers come back as strings,
            // while a nested object, array, boolean or null value throws.
            while (reader.hasNext())
            {
                reader.beginObject();
                // A TreeMap keeps the keys sorted, and if a key repeats, the later value wins.
                Map<String, Object> _Map = new TreeMap<String, Object>();
                while (reader.hasNext())
                {
                    _Map.put(reader.nextName(), reader.nextString());
                }
                reader.endObject();
                maps.add(_Map);
            }
            //完成
            reader.endArray();
        }
        catch (Exception ex)
        {
            // Any failure discards the rows already read and returns null instead of a partial
            // list.
            maps = null;
        }
        return maps;
    }

    //将Json数据转换成JsonArray
    public static JSONArray ToJsonArray(String jsonData)
    {
        JSONArray jsonArray = null;
        try
        {
            jsonArray = new JSONArray(jsonData);
        }
        catch (JSONException ex)
        {
            jsonArray = null;
        }
        return jsonArray;
    }

    //将Json数据转换成JsonObject
    public static JSONObject ToJsonObject(String jsonData, int index)
    {
        JSONObject JO = null;
        try
        {
            JSONArray jsonArray = new JSONArray(jsonData);
            // An index out of range or a non-object element throws JSONException, so this returns
            // null.
            JO = jsonArray.getJSONObject(index);
        }
        catch (JSONException ex)
        {
            JO = null;
        }
        return JO;
    }

    //把JSon字符串转换成list map类型
    public static<T> List<Map<String,T>> GsonToListMaps(String GsonString)
    {
        List<Map<String,T>> GsonList = null;
        if(gson != null)
        {
            // Unlike the methods above, parse errors here propagate. Because T is erased, values
            // arrive as Gson's default types, so numbers become Double.
            GsonList = gson.fromJson(GsonString, new TypeToken<List<Map<String, T>>>(){}.getType());
        }
        return GsonList;
    }

    //把JSon字符串转换成map类型
    public static<T> Map<String,T> GsonToMaps(String GsonString)
    {
        Map<String,T> GsonMaps = null;
        if(gson != null)
            GsonMaps = gson.fromJson(GsonString, new TypeToken<Map<String, T>>(){}.getType());
        return GsonMaps;
    }

    //把jsonString转换成 列表
    public static <T> List<T> jsonToList(String jsonString, Class<T[]> cls) {
        // Exceptions propagate. The list is fixed-size and backed by the array, so add and remove
        // throw.
        T[] arr = gson.fromJson(jsonString, cls);
        return Arrays.asList(arr);
    }
}
