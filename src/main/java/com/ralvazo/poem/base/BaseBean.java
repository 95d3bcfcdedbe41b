/*
 * Static helpers read the "result" member of a JSON response text and turn it, through the Gson
 * helpers, into one object, a list, or a list built from an array type. Each helper catches any
 * failure, logs it and returns null, so callers get null rather than an exception on bad or
 * missing input.
 */
package com.ralvazo.poem.base;

import com.ralvazo.poem.utils.GsonUtil;
import com.ralvazo.poem.utils.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class BaseBean {

    public static <T> T parseObject(String response, Class<T> cls){
        T result = null;
        try {
            result = GsonUtil.changeGsonToBean(new JSONObject(response).getString("result"),cls);
        } catch (Exception e) {
            LogUtil.d(e,e.getMessage());
        }
        return result;
    }

    public static <T> List<T> parseList(String response, Class<T> cls){
        List<T> result = null;
        try {
            result = GsonUtil.changeGsonToList(new JSONObject(response).getString("result"),cls);
        } catch (Exception e) {
            LogUtil.d(e,e.getMessage());
        }
        return result;
    }


    /**
     * The array class, for example GiftBean[].class as GiftBean passes it, carries the element
     * type that the generic list type cannot keep at runtime.
     */
    public static <T> List<T> parseArray(String response, Class<T[]> cls){
        List<T> result = null;
        try {
            result = GsonUtil.changeGsonToArray(new JSONObject(response).getString("result"), cls);
        } catch (Exception e) {
            LogUtil.d(e,e.getMessage());
        }
        return result;
    }

}
